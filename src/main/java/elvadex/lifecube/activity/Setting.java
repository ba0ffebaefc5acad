/*
 * Shows the settings layout with its title and sends taps on the log button to the SettingLog
 * screen.
 */
package elvadex.lifecube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;

import mycity.lite.R;

/**
 * Settings hub: its log button opens SettingLog.
 */
public class Setting extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.main_title_name)).setText(R.string.main_setting);
		findViewById(R.id.setting_btn_log).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the log button registers this listener, so the check filters nothing else today. A
		// new button must be added both here and in onCreate.
		if (v.getId() == R.id.setting_btn_log)
			startActivity(new Intent(this, SettingLog.class));
	}
}
