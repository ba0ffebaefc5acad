/*
 * Shows the scene layout and puts the scene string in the shared title bar.
 */
package elvadex.lifecube.activity;

import android.os.Bundle;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;

import mycity.lite.R;

/**
 * Scene screen: its title and back.
 */
public class MainScene extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene);
		((TextView) findViewById(R.id.main_title_name)).setText(R.string.main_scene);
	}
}
