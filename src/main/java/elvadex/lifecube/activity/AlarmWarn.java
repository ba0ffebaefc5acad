/*
 * Reads the alarm JSON from the intent that started the screen, fills three text views from it and
 * closes when cancel is pressed.
 */
package elvadex.lifecube.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import mycity.lite.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the alarm handed in "ALARMJSON": defense name, defense type and time; cancel closes it.
 */
public class AlarmWarn extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_warn);
		JSONObject alarm;
		try {
			alarm = new JSONObject(getIntent().getStringExtra("ALARMJSON"));
		} catch (JSONException | NullPointerException e) {
			alarm = new JSONObject();
		}
		((TextView) findViewById(R.id.alarm_warn_defense_name)).setText(alarm.optString("defense_name"));
		((TextView) findViewById(R.id.alarm_warn_defense_type)).setText(alarm.optString("defense_type"));
		// alarm_time is read as seconds since the epoch, hence the multiplication by 1000. A
		// missing value gives 0, so the start of the epoch is shown in the device's time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(alarm.optLong("alarm_time") * 1000));
		((TextView) findViewById(R.id.alarm_warn_time)).setText(time);
		findViewById(R.id.alarm_warn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
