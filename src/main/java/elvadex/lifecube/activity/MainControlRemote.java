/*
 * Looks up the remote whose id came in the intent and shows its name as the screen title.
 */
package elvadex.lifecube.activity;

import android.os.Bundle;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.data.MapData;

import mycity.lite.R;

import org.json.JSONObject;

/**
 * Remote screen: titled with the name of the remote handed in "RC_ID".
 */
public class MainControlRemote extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_remote);
		// A missing "RC_ID" gives -1. Whenever the lookup returns null, the title falls back to
		// the fixed remote control string.
		JSONObject remote = MapData.RemoteData.get(getIntent().getIntExtra("RC_ID", -1));
		TextView title = (TextView) findViewById(R.id.main_title_name);
		title.setText(remote == null ? getString(R.string.setting_remote_control_control_title) : remote.optString("rc_name"));
	}
}
