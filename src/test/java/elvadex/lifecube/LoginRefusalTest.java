/*
 * Takes the login screen through each way a login can be refused or warned, each shown as a toast,
 * against the test controller. Refusals come first from empty fields, then from the controller's
 * answers, then from a closed port and from a key the controller does not share. The other tests
 * cover looking up the controller by name and the version checks that warn but let the login go
 * on.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import elvadex.lifecube.activity.Login;
import elvadex.lifecube.activity.LoginDiamond;
import elvadex.lifecube.activity.MainActivityDiamond;
import elvadex.lifecube.common.SingletonCommon;

import java.net.ServerSocket;

import mycity.lite.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class LoginRefusalTest extends AppTest {

	@Test
	public void eachRefusalShowsItsToast() throws Exception {
		LoginDiamond login = start(LoginDiamond.class);
		typeLogin(login, "", "admin", "admin123");
		waitForToast(text(R.string.ip_is_null));
		typeLogin(login, "127.0.0.1", "", "admin123");
		waitForToast(text(R.string.username_is_null));
		typeLogin(login, "127.0.0.1", "admin", "");
		waitForToast(text(R.string.password_is_null));
		typeLogin(login, "127.0.0.1", "nobody", "x");
		waitForToast(text(R.string.user_not_exit));
		typeLogin(login, "127.0.0.1", "admin", "wrong");
		waitForToast(text(R.string.password_is_error));
		typeLogin(login, "127.0.0.1", "guest", "guest123");
		waitForToast(text(R.string.user_is_inactive));

		SingletonCommon prefs = SingletonCommon.getInstance(login);
		// Port 0 asks the system for a free port; the socket closes at the end of the try, so a
		// login to that port finds nothing listening.
		try (ServerSocket closed = new ServerSocket(0)) {
			prefs.saveAppIntData("PORT_NUM", closed.getLocalPort());
		}
		typeLogin(login, "127.0.0.1", "admin", "admin123");
		waitForToast(text(R.string.internet_break));

		prefs.saveAppIntData("PORT_NUM", controller.getPort());
		// A key that differs from the controller's is refused, and the screen then moves on to
		// Login.
		prefs.saveAppStringData("3des_key", "ANOTHER_KEY_OF_24_BYTES!");
		LoginDiamond otherKey = start(LoginDiamond.class);
		typeLogin(otherKey, "127.0.0.1", "admin", "admin123");
		waitForToast(text(R.string.key_is_edit_by_admin));
		assertEquals(Login.class.getName(), nextStarted(otherKey));
	}

	@Test
	public void aControllerNameIsLookedUpAndItsPortUsed() {
		// With PORT_MODE off the address is looked up by name; the HTTP proxy properties send that
		// lookup to the controller, where myhome leads on to the main screen and nohome does not.
		SingletonCommon.getInstance(RuntimeEnvironment.getApplication()).saveAppBoolData("PORT_MODE", false);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(controller.getPort()));
		try {
			LoginDiamond login = start(LoginDiamond.class);
			typeLogin(login, "myhome", "admin", "admin123");
			waitFor(() -> MainActivityDiamond.class.getName().equals(nextStarted(login)));
			typeLogin(login, "nohome", "admin", "admin123");
			waitForToast(text(R.string.internet_break));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void versionRepliesWarnAndCarryOn() throws Exception {
		// release_ver 3002 and 3000 give opposite warnings and the login still goes on; 3001 warns
		// about neither, so only the different server_ver makes the versions unmatched.
		controller.getData().put("release_ver", 3002);
		Activity login = start(LoginDiamond.class);
		typeLogin(login, "127.0.0.1", "admin", "admin123");
		waitForToast(text(R.string.client_version_is_old));
		waitFor(() -> MainActivityDiamond.class.getName().equals(nextStarted(login)));
		// Started intents are cleared so the next wait cannot match this login's start.
		Shadows.shadowOf(login).clearNextStartedActivities();

		controller.getData().put("release_ver", 3000);
		Activity older = start(LoginDiamond.class);
		typeLogin(older, "127.0.0.1", "admin", "admin123");
		waitForToast(text(R.string.server_version_is_old));
		waitFor(() -> MainActivityDiamond.class.getName().equals(nextStarted(older)));

		controller.getData().put("release_ver", 3001).put("server_ver", "Other 1.0");
		Activity unmatched = start(LoginDiamond.class);
		typeLogin(unmatched, "127.0.0.1", "admin", "admin123");
		waitForToast(text(R.string.client_version_is_unmatch));
	}
}
