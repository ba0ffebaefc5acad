/*
 * Drives login through the app's screens against the controller and checks what each login leaves
 * in the shared static UserData and MapData. The first two tests fill the login form and wait
 * until the next activity has started. The third uses reflection to reach into the running
 * MainSocketThread and replays a repeated login on a separate thread. It checks that the old
 * socket and its reader end, and that once controller message 8216 arrives the login call returns
 * and the check timer is left cancelled.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import elvadex.lifecube.activity.Login;
import elvadex.lifecube.activity.LoginDiamond;
import elvadex.lifecube.activity.MainActivity;
import elvadex.lifecube.activity.MainActivityDiamond;
import elvadex.lifecube.common.GlobalApp;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.thread.MainSocketThread;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import mycity.lite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {
	@Test
	public void goodCredentialsOpenTheHomeScreenWithTheControllersData() {
		LoginDiamond login = start(LoginDiamond.class);
		typeLogin(login, "127.0.0.1", "admin", "admin123");
		// Login runs asynchronously, so the test polls until the started activity is the home
		// screen before it reads the shared data.
		waitFor(() -> MainActivityDiamond.class.getName().equals(nextStarted(login)));
		assertEquals(1, UserData.USER_TYPE);
		assertEquals(2, MapData.RoomData.size());
		assertEquals(7, MapData.DeviceData.size());
		assertEquals(3, MapData.TimeData.size());
		assertFalse(MapData.SceneData.isEmpty());
		// The heartbeat answer arrives after the login data, so this wait uses the longer limit of
		// 25.
		waitFor(() -> UserData.HeartJson.has("online_array"), 25);
		assertTrue(UserData.HeartJson.toString().contains("\"admin\""));
	}

	@Test
	public void theStandardLoginScreenOpensMainActivity() {
		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.text_login_ip)).setText("127.0.0.1");
		((EditText) login.findViewById(R.id.text_login_name)).setText("user");
		((EditText) login.findViewById(R.id.text_login_password)).setText("user123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> MainActivity.class.getName().equals(nextStarted(login)));
		assertEquals(2, UserData.USER_TYPE);
	}

	@Test
	public void aLoginAgainClosesTheOldLinkAndAKeyChangeStopsTheCheckTimer() throws Exception {
		loginAs("admin", "admin123");
		MainSocketThread session = (MainSocketThread) field(((GlobalApp) RuntimeEnvironment.getApplication()).getCommunicateService(), "mSocketThread");
		Socket old = (Socket) field(session, "mServiceSocket");
		Thread oldReader = (Thread) field(session, "mainThread");
		// as the check timer does when no heartbeat answer came: it cancels itself and logs in again
		((Timer) field(session, "mSocketCheckTimer")).cancel();
		Method login = MainSocketThread.class.getDeclaredMethod("setLoginRun");
		login.setAccessible(true);
		// Resetting USER_TYPE to 0 lets the wait below see the new login set it back to 1.
		UserData.USER_TYPE = 0;
		// setLoginRun runs on its own thread because it does not return until message 8216
		// arrives; the join after the push checks that it then ends.
		Thread check = new Thread(() -> {
			try {
				login.invoke(session);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		check.start();
		waitFor(() -> UserData.USER_TYPE == 1);
		oldReader.join(5000);
		assertTrue(old.isClosed());
		assertFalse(oldReader.isAlive());

		controller.push(8216, new JSONObject());
		check.join(5000);
		assertFalse(check.isAlive());
		Timer timer = (Timer) field(session, "mSocketCheckTimer");
		// A cancelled Timer throws IllegalStateException on schedule, so reaching the
		// AssertionError means the timer was never cancelled.
		try {
			timer.schedule(new TimerTask() {
				public void run() { }
			}, 60000);
			timer.cancel();
			throw new AssertionError("the check timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
