/*
 * Base class for the app's UI tests. Before each test it starts a ControllerServer and saves its
 * port in the PORT_MODE and PORT_NUM settings. After each test it ends the session with a state 4
 * packet and closes the server. Replies from the socket threads are handled only when the main
 * looper is idled, which waitFor and nextStarted do by hand.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import elvadex.lifecube.common.GlobalApp;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.Packet;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ControllerServer;

/** Runs the app under Robolectric against the stand-in controller on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ControllerServer controller;

	@Before
	public void startController() throws Exception {
		// The port actually in use is read back with getPort below, so no test relies on a fixed
		// number.
		System.setProperty("controller.port", "0");
		controller = ControllerServer.start();
		SingletonCommon prefs = SingletonCommon.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveAppBoolData("PORT_MODE", true);
		prefs.saveAppIntData("PORT_NUM", controller.getPort());
	}

	@After
	public void stopController() throws Exception {
		Packet close = new Packet();
		// State 4 makes CommunicateService close the session and drop it, so the next test starts
		// with none.
		close.setState(4);
		((GlobalApp) RuntimeEnvironment.getApplication()).getCommunicateService().SendPacket(close);
		controller.close();
	}

	/** Lets the main looper run until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10);
	}

	/** Lets the main looper run until the condition holds, for at most the given seconds. */
	protected static void waitFor(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling each round lets SocketHandler handle the messages the socket threads posted.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle and check after the loop means a condition that became true on the last
		// round still passes, and a timeout fails with the message.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	/** A private field's value, for the session's sockets, threads and timer. */
	static Object field(Object owner, String name) {
		try {
			// getDeclaredField sees only fields of the owner's own class, not inherited ones.
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Types the password into the latest password dialog and presses OK. */
	protected static void answerPassword(String password) {
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(mycity.lite.R.id.device_control_input_password)).setText(password);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	protected static void waitForToast(String text) {
		// Only the latest toast counts, so an earlier toast with the same text is ignored once
		// another one was shown.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> type) {
		// setup takes the activity through create, start and resume before it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		return controller.get();
	}

	/** Types the address, user and password on the diamond login screen and presses login. */
	protected static void typeLogin(Activity login, String ip, String user, String password) {
		((EditText) login.findViewById(mycity.lite.R.id.text_login_ip_diamond)).setText(ip);
		((EditText) login.findViewById(mycity.lite.R.id.text_login_name_diamond)).setText(user);
		((EditText) login.findViewById(mycity.lite.R.id.text_login_password_diamond)).setText(password);
		View button = login.findViewById(mycity.lite.R.id.btn_login_diamond);
		button.performClick();
	}

	/** Logs in on the diamond screen and waits until it opens the home screen. */
	protected static void loginAs(String user, String password) {
		Activity login = start(elvadex.lifecube.activity.LoginDiamond.class);
		// Clears earlier start requests so that nextStarted sees only the one the login causes.
		Shadows.shadowOf(login).clearNextStartedActivities();
		typeLogin(login, "127.0.0.1", user, password);
		// Done once the login screen asks for any next activity, which it does only after the
		// reply has been handled.
		waitFor(() -> nextStarted(login) != null);
	}

	/** Starts the activity that the given one started last, with its intent. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// Called first so a pending start is recorded before it is peeked.
		nextStarted(from);
		return Robolectric.buildActivity(type, Shadows.shadowOf(from).peekNextStartedActivity()).setup().get();
	}

	/** The class of the activity started last, after letting the main looper run; its intent stays. */
	protected static String nextStarted(Activity activity) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Peeking leaves the intent queued, so startNext can still read it afterwards.
		android.content.Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}
}
