/*
 * Shows the music layout and puts the music string in the shared title bar.
 */
package elvadex.lifecube.activity;

import android.os.Bundle;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;

import mycity.lite.R;

/**
 * Music screen: its title and back.
 */
public class MusicPlay extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_play);
		((TextView) findViewById(R.id.main_title_name)).setText(R.string.main_music);
	}
}
