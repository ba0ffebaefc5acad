/*
 * Drives the main screens under Robolectric, usually after logging in to the test controller so
 * they have server data, and checks what each button opens or shows. Screen changes are read from
 * the next started intent, toasts by waiting for their text, and dialogs through Robolectric's
 * shadows. Pushes sent through the controller arrive on the socket thread, so assertions on their
 * effects wait rather than read at once. Static UserData fields such as USER_TYPE, USER_SAFE and
 * ServerPassword are set directly where a test needs a role or a safety setting.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import elvadex.lifecube.activity.AlarmCheck;
import elvadex.lifecube.activity.AlarmWarn;
import elvadex.lifecube.activity.MainActivity;
import elvadex.lifecube.activity.MainActivityCarousel;
import elvadex.lifecube.activity.MainControl;
import elvadex.lifecube.activity.MainDefense;
import elvadex.lifecube.activity.MainScene;
import elvadex.lifecube.activity.MainVideo;
import elvadex.lifecube.activity.MusicPlay;
import elvadex.lifecube.activity.Setting;
import elvadex.lifecube.activity.SettingBottomSceneBiolock;
import elvadex.lifecube.activity.UserGuide;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.DataProcess;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.UserData;

import java.net.Socket;

import mycity.lite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreensTest extends AppTest {

	/**
	 * Fails with a NullPointerException if the id is not in the activity's layout.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void theSixButtonsOpenTheirScreensBehindThePasswordWhereSet() throws Exception {
		// Setting safe_defend_key in the controller's data before login puts the defense button
		// behind a password, while the other four buttons still open at once.
		controller.getData().getJSONObject("safe").put("safe_defend_key", 1);
		loginAs("admin", "admin123");
		MainActivity home = start(MainActivity.class);
		int[] buttons = { R.id.button_music, R.id.button_scene, R.id.button_video, R.id.button_control };
		Class<?>[] screens = { MusicPlay.class, MainScene.class, MainVideo.class, MainControl.class };
		// Robolectric removes each started intent from its queue when it is read, so every pass of
		// the loop sees only its own start.
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			assertEquals(screens[i].getName(), nextStarted(home));
		}
		click(home, R.id.button_defense);
		// An empty password, a wrong one and the right one give two toasts and then the defense
		// screen.
		answerPassword("");
		waitForToast(text(R.string.password_is_null));
		click(home, R.id.button_defense);
		answerPassword("wrong");
		waitForToast(text(R.string.password_is_error));
		click(home, R.id.button_defense);
		answerPassword("admin123");
		assertEquals(MainDefense.class.getName(), nextStarted(home));
		click(home, R.id.main_weather);
		waitForToast(text(R.string.main_wish));
	}

	@Test
	public void theOnlineButtonListsTheHeartbeatsUsers() throws Exception {
		MainActivity before = start(MainActivity.class);
		// Before any login there is no online data, so the click only shows a toast asking to
		// wait.
		click(before, R.id.main_user_online);
		waitForToast(text(R.string.hint_getting_server_data));
		loginAs("admin", "admin123");
		// A second raw client logs in as user with user_client 1, so the controller has two users
		// online when the heartbeat comes.
		try (Socket otherClient = new Socket("127.0.0.1", controller.getPort())) {
			JSONObject login = new JSONObject().put("user_name", "user").put("user_pwd", "user123").put("user_client", 1);
			DataProcess.initKey();
			otherClient.getOutputStream().write(DataProcess.preDataSend((short) 0x2001, (short) 3, login.toString().getBytes()));
			// Waits until a heartbeat reply has put online_array into UserData.HeartJson, which
			// the online dialog lists.
			waitFor(() -> UserData.HeartJson.has("online_array"), 25);
			MainActivity home = start(MainActivity.class);
			click(home, R.id.main_user_online);
			// The dialog's list is found by searching its window's view tree.
			ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			assertEquals(2, list.getAdapter().getCount());
			java.util.Set<String> rows = new java.util.HashSet<String>();
			for (int i = 0; i < 2; i++) {
				View row = list.getAdapter().getView(i, null, list);
				assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.listview_user_check_dialog_user_ip)).getText().toString());
				rows.add(((TextView) row.findViewById(R.id.listview_user_check_dialog_user_name)).getText() + " "
						+ ((TextView) row.findViewById(R.id.listview_user_check_dialog_user_client)).getText());
			}
			// Rows are compared as a set of name and client, so their order is not asserted.
			assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("user 1", "admin 3")), rows);
		}
	}

	/**
	 * Carousel items start activities by action, so the action is compared rather than a component
	 * class.
	 */
	private static String lastAction(Activity activity) {
		android.content.Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		return next.getAction();
	}

	/**
	 * Depth-first search that returns the first ListView in the tree, or null when there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void sensorPushesShowOrHideTheReadings() throws Exception {
		loginAs("admin", "admin123");
		MainActivity home = start(MainActivity.class);
		// These readings come from the controller's data at login.
		assertEquals("23.5", ((TextView) home.findViewById(R.id.main_temperature)).getText().toString());
		assertEquals("55.0", ((TextView) home.findViewById(R.id.main_humidity)).getText().toString());
		assertEquals("35", ((TextView) home.findViewById(R.id.main_pm)).getText().toString());
		// A temperature of -2000 and an empty pm hide those views, while humidity 412 is shown in
		// tenths as 41.2.
		controller.push(33563, new JSONObject().put("ret", 1).put("device_type", 141).put("temperature", -2000).put("humidity", 412).put("pm", ""));
		waitFor(() -> home.findViewById(R.id.main_temperature).getVisibility() == View.GONE);
		assertEquals(View.GONE, home.findViewById(R.id.main_pm).getVisibility());
		assertEquals("41.2", ((TextView) home.findViewById(R.id.main_humidity)).getText().toString());
	}

	@Test
	public void theCarouselStartsAtTheSavedItemSelectsAndOpens() {
		// Position 2 is saved before the screen starts, so the carousel opens with item 2
		// selected.
		SingletonCommon.getInstance(RuntimeEnvironment.getApplication()).saveAppIntData("pos", 2);
		MainActivityCarousel home = start(MainActivityCarousel.class);
		android.view.ViewGroup carousel = (android.view.ViewGroup) home.findViewById(R.id.carousel);
		assertEquals(6, carousel.getChildCount());
		// Clicking the selected item opens it; clicking another item first only selects it and
		// saves its position, and a second click opens it.
		carousel.getChildAt(2).performClick();
		assertEquals("elvadex.lifecube.activity.MusicPlay", lastAction(home));
		carousel.getChildAt(4).performClick();
		assertEquals(4, SingletonCommon.getInstance(home).getAppIntData("pos", -1));
		carousel.getChildAt(4).performClick();
		assertEquals("elvadex.lifecube.activity.MainTimer", lastAction(home));
	}

	@Test
	public void theTitleAndBottomBarButtons() throws Exception {
		UserData.USER_TYPE = 1;
		MainScene screen = start(MainScene.class);
		MainActivity home = start(MainActivity.class);
		click(home, R.id.bottom_btn_finger);
		assertEquals(SettingBottomSceneBiolock.class.getName(), nextStarted(home));
		click(home, R.id.bottom_btn_alarm);
		assertEquals(AlarmCheck.class.getName(), nextStarted(home));
		click(home, R.id.bottom_btn_help);
		assertEquals(UserGuide.class.getName(), nextStarted(home));
		click(home, R.id.bottom_btn_setting);
		assertEquals(Setting.class.getName(), nextStarted(home));
		// Each of these four labelled views only shows the main_wish toast.
		for (String label : new String[] { "Notice", "Community", "Medicine", "Shopping" }) {
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			home.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
			found.get(0).performClick();
			waitForToast(text(R.string.main_wish));
		}
		// With safe_sys_set 1 the settings button asks for a password; ServerPassword is set only
		// after the click and admin123 still passes, so the check happens when the answer is
		// given.
		UserData.USER_SAFE = new JSONObject().put("safe_sys_set", 1);
		click(home, R.id.bottom_btn_setting);
		UserData.ServerPassword = "admin123";
		answerPassword("admin123");
		assertEquals(Setting.class.getName(), nextStarted(home));
		UserData.USER_TYPE = 2;
		click(home, R.id.bottom_btn_setting);
		waitForToast(text(R.string.limited_authority));
		// The title bar's back button finishes the screen.
		click(screen, R.id.main_btn_back);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aChosenBackgroundIsSavedAndReloadsTheScreen() {
		loginAs("admin", "admin123");
		// Built through an ActivityController so the old instance can be paused, stopped and
		// destroyed once the reloaded one has started.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = screen.get();
		click(home, R.id.bottom_btn_background);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picking item 3 saves the bg04 style under theme at once, before the dialog is confirmed.
		Shadows.shadowOf(dialog).clickOnItem(3);
		assertEquals(R.style.bg04, SingletonCommon.getInstance(home).getAppIntData("theme", 0));
		// Confirming finishes the screen and asks for a new MainActivity, which the test then
		// starts by hand.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(home::isFinishing);
		MainActivity reloaded = startNext(home, MainActivity.class);
		screen.pause().stop().destroy();
		// The reloaded screen, and later other screens, take the saved theme's background color.
		assertEquals(0xFFF5F0DC, ((ColorDrawable) reloaded.getWindow().getDecorView().getBackground()).getColor());
		// Destroying the old instance leaves the readings and the two room entries in place for a
		// fresh screen.
		assertEquals("23.5", ((TextView) start(MainActivity.class).findViewById(R.id.main_temperature)).getText().toString());
		assertEquals(2, MapData.RoomData.size());
		MainScene other = start(MainScene.class);
		assertEquals(0xFFF5F0DC, ((ColorDrawable) other.getWindow().getDecorView().getBackground()).getColor());
	}

	@Test
	public void alarmPushesOpenAndCloseTheAlarmScreenAndErrorsShow() throws Exception {
		loginAs("admin", "admin123");
		MainActivity home = start(MainActivity.class);
		// alarm_type 1 opens the alarm screen with the pushed defense name, type and formatted
		// time.
		controller.push(34579, new JSONObject().put("ret", 1).put("alarm_type", 1).put("alarm_id", 1)
				.put("alarm_time", 1700000000L).put("defense_name", "Front door").put("defense_type", "Door sensor"));
		waitFor(() -> AlarmWarn.class.getName().equals(nextStarted(home)));
		AlarmWarn alarm = startNext(home, AlarmWarn.class);
		assertEquals("Front door", ((TextView) alarm.findViewById(R.id.alarm_warn_defense_name)).getText().toString());
		assertEquals("Door sensor", ((TextView) alarm.findViewById(R.id.alarm_warn_defense_type)).getText().toString());
		assertTrue(((TextView) alarm.findViewById(R.id.alarm_warn_time)).getText().toString().startsWith("2023-11-1"));
		// alarm_type 2 for the same alarm_id closes that screen.
		controller.push(34579, new JSONObject().put("ret", 1).put("alarm_type", 2).put("alarm_id", 1).put("alarm_time", 1700000100L));
		waitFor(alarm::isFinishing);
		// A failed push shows its error text as a toast.
		controller.push(34579, new JSONObject().put("ret", 0).put("error", "zone offline"));
		waitForToast("zone offline");

		AlarmWarn again = startNext(home, AlarmWarn.class);
		click(again, R.id.alarm_warn_cancel);
		assertTrue(again.isFinishing());
	}

	@Test
	public void thePlainScreensShowTheirTitleAndGoBack() {
		// screens and titles are parallel arrays; each screen must show its title and finish on
		// back.
		Class<?>[] screens = { MainDefense.class, MusicPlay.class, MainScene.class, AlarmCheck.class, UserGuide.class };
		int[] titles = { R.string.main_defense, R.string.main_music, R.string.main_scene, R.string.main_alarm_check, R.string.main_help };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = start(screens[i].asSubclass(Activity.class));
			assertEquals(text(titles[i]), ((TextView) screen.findViewById(R.id.main_title_name)).getText().toString());
			click(screen, R.id.main_btn_back);
			assertTrue(screen.isFinishing());
		}
	}
}
