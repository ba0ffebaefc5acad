/*
 * Shows the saved key in an edit box. OK saves the trimmed text under "3des_key" and closes;
 * cancel closes without saving.
 */
package elvadex.lifecube.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.UserData;

import mycity.lite.R;

/**
 * Edits the key saved as "3des_key" that the login screens frame their requests with.
 */
public class DesKeySet extends BaseActivity implements View.OnClickListener {
	private EditText mEditKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_set);
		mEditKey = (EditText) findViewById(R.id.edit_key_set);
		// Until a key has been saved, UserData.DES_KEY_DEFAULT is shown.
		mEditKey.setText(SingletonCommon.getInstance(this).getAppStringData("3des_key", UserData.DES_KEY_DEFAULT));
		findViewById(R.id.btn_key_set_ok).setOnClickListener(this);
		findViewById(R.id.btn_key_set_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_key_set_ok) {
			String key = mEditKey.getText().toString().trim();
			// A blank entry keeps the screen open with a toast and leaves the saved key as it was.
			if (key.equals("")) {
				SingletonCommon.getInstance(this).showToast(getString(R.string.input_is_null), false);
				return;
			}
			SingletonCommon.getInstance(this).saveAppStringData("3des_key", key);
			SingletonCommon.getInstance(this).showToast(getString(R.string.key_set_success), false);
		}
		// Reached both by cancel and by an OK that saved.
		finish();
	}
}
