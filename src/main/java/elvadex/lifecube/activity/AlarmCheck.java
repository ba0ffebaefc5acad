/*
 * Shows the alarm record layout and puts the alarm check string in the shared title bar.
 */
package elvadex.lifecube.activity;

import android.os.Bundle;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;

import mycity.lite.R;

/**
 * Alarm record screen: its title and back.
 */
public class AlarmCheck extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_check);
		((TextView) findViewById(R.id.main_title_name)).setText(R.string.main_alarm_check);
	}
}
