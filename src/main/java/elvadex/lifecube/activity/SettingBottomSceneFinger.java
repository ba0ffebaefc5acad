/*
 * Looks up the lock whose device id came in the intent and uses its device name as the screen
 * title.
 */
package elvadex.lifecube.activity;

import android.os.Bundle;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.data.MapData;

import mycity.lite.R;

import org.json.JSONObject;

/**
 * Fingerprint screen of a lock: titled with the name of the lock handed in "FINGER_DEVICE_ID".
 */
public class SettingBottomSceneFinger extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bottom_scene_finger);
		// A missing "FINGER_DEVICE_ID" gives -1. Whenever the lookup returns null, the title falls
		// back to the fixed fingerprint string.
		JSONObject lock = MapData.DeviceData.get(getIntent().getIntExtra("FINGER_DEVICE_ID", -1));
		TextView title = (TextView) findViewById(R.id.main_title_name);
		title.setText(lock == null ? getString(R.string.setting_finger_title) : lock.optString("device_name"));
	}
}
