/*
 * Starts LaunchActivity and reads the next started activity to check that UserData.bDiamondLogin
 * chooses between the two login screens.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import elvadex.lifecube.activity.LaunchActivity;
import elvadex.lifecube.activity.Login;
import elvadex.lifecube.activity.LoginDiamond;
import elvadex.lifecube.data.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	/**
	 * bDiamondLogin is static, so it is put back to true, the value the first assertion expects,
	 * for tests that run after this one.
	 */
	@After
	public void tearDown() {
		UserData.bDiamondLogin = true;
	}

	private String launched() {
		LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void opensTheLoginScreenThatTheFlagNames() {
		assertEquals(LoginDiamond.class.getName(), launched());
		UserData.bDiamondLogin = false;
		assertEquals(Login.class.getName(), launched());
	}
}
