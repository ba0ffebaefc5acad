/*
 * Shows the camera settings layout and puts the camera settings string in the shared title bar.
 */
package elvadex.lifecube.activity;

import android.os.Bundle;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;

import mycity.lite.R;

/**
 * Camera settings screen: its title and back.
 */
public class VideoSetting extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_set);
		((TextView) findViewById(R.id.main_title_name)).setText(R.string.video_set_title);
	}
}
