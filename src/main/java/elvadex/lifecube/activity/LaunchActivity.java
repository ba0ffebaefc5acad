/*
 * Picks the login screen from the static flag UserData.bDiamondLogin, starts it and finishes
 * itself so that back does not return here.
 */
package elvadex.lifecube.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import elvadex.lifecube.data.UserData;

/**
 * The launcher: opens LoginDiamond while UserData.bDiamondLogin is set, else Login.
 */
public class LaunchActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, UserData.bDiamondLogin ? LoginDiamond.class : Login.class));
		finish();
	}
}
