/*
 * Exercises the settings screens against the controller's data: the hub opening the log screen,
 * the log list and its tabs, clearing logs by kind, and the lock screen's password and finger
 * paths. The helpers read rows through the list adapter and device states straight from the
 * controller's JSON. Checks therefore see what the controller holds, not only what the screen
 * shows.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import elvadex.lifecube.activity.Setting;
import elvadex.lifecube.activity.SettingBottomSceneBiolock;
import elvadex.lifecube.activity.SettingBottomSceneFinger;
import elvadex.lifecube.activity.SettingLog;
import elvadex.lifecube.data.UserData;

import mycity.lite.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

	/**
	 * Asks the adapter for a fresh view with no recycled view, so the row reflects the adapter's
	 * current data even before the list has laid it out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Searches the controller's device list by device_id and fails the test with an AssertionError
	 * when no device matches.
	 */
	private int state(int deviceId) throws Exception {
		JSONArray devices = controller.getData().getJSONArray("devices");
		for (int i = 0; i < devices.length(); i++)
			if (devices.getJSONObject(i).getInt("device_id") == deviceId)
				return devices.getJSONObject(i).getInt("device_state");
		throw new AssertionError();
	}

	@Test
	public void theHubOpensTheLogs() {
		Setting hub = start(Setting.class);
		assertEquals(text(R.string.main_setting), ((TextView) hub.findViewById(R.id.main_title_name)).getText().toString());
		hub.findViewById(R.id.setting_btn_log).performClick();
		assertEquals(SettingLog.class.getName(), nextStarted(hub));
	}

	@Test
	public void logsShowNewestFirstPerKindAndMarkTheTappedRow() throws Exception {
		// The extra log is added to kind "2" before login, so it is part of the data the app
		// fetches, giving four logs in all.
		controller.getData().getJSONObject("logs").getJSONArray("2").put(new JSONObject()
				.put("log_date", "2026-12-04").put("log_time", "06:00:00").put("log_user", "system").put("log_action", "Window alarm"));
		loginAs("admin", "admin123");
		SettingLog logs = start(SettingLog.class);
		ListView list = (ListView) logs.findViewById(R.id.log_setting_listview);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Rows run newest first, and the bracketed number counts up from the oldest: the added log
		// shows as [004] at the top and the oldest as [001] at the bottom.
		assertEquals("[004]2026-12-04  06:00:00", rowText(list, 0, R.id.listview_log_time));
		assertEquals("[001]2026-12-01  08:00:00", rowText(list, 3, R.id.listview_log_time));
		int[] tabs = { R.id.log_setting_alarm, R.id.log_setting_user, R.id.log_setting_system };
		String[] newest = { "Window alarm", "login", "system time set" };
		// Each tab's first row must show that kind's newest action. The loop value is copied into
		// expected because the lambda needs an effectively final variable.
		for (int i = 0; i < tabs.length; i++) {
			logs.findViewById(tabs[i]).performClick();
			String expected = newest[i];
			waitFor(() -> list.getAdapter().getCount() > 0 && expected.equals(rowText(list, 0, R.id.listview_log_action)));
		}
		logs.findViewById(R.id.log_setting_alarm).performClick();
		// The alarm tab holds kind "2": the log it already had plus the added one.
		waitFor(() -> list.getAdapter().getCount() == 2);
		Shadows.shadowOf(list).performItemClick(1);
		// After the tap, the tapped row's user text is red and the other row's stays white.
		assertEquals(Color.RED, ((TextView) row(list, 1).findViewById(R.id.listview_log_user)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) row(list, 0).findViewById(R.id.listview_log_user)).getCurrentTextColor());
	}

	@Test
	public void clearingEmptiesTheShownKind() throws Exception {
		loginAs("admin", "admin123");
		SettingLog logs = start(SettingLog.class);
		ListView list = (ListView) logs.findViewById(R.id.log_setting_listview);
		logs.findViewById(R.id.log_setting_alarm).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		logs.findViewById(R.id.log_setting_clear_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// Only kind "2", the one shown, is emptied; kind "1" keeps its single entry.
		assertEquals(0, controller.getData().getJSONObject("logs").getJSONArray("2").length());
		assertEquals(1, controller.getData().getJSONObject("logs").getJSONArray("1").length());

		loginAs("user", "user123");
		SettingLog refused = start(SettingLog.class);
		refused.findViewById(R.id.log_setting_clear_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// For a plain user the clear request is refused, and the controller's refusal text appears
		// as a toast.
		waitForToast("only the administrator may clear logs");
	}

	@Test
	public void theLockScreenOpensTheMarkedLockAfterThePassword() throws Exception {
		loginAs("admin", "admin123");
		SettingBottomSceneBiolock locks = start(SettingBottomSceneBiolock.class);
		ListView list = (ListView) locks.findViewById(R.id.listview_setting_bottom_biolock);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Back door lock", rowText(list, 1, R.id.listview_common_set_text));
		Shadows.shadowOf(list).performItemClick(1);
		View open = locks.findViewById(R.id.setting_bottom_biolock_open_btn);
		open.performClick();
		// An empty password and a wrong one each give their own toast. Only the right one changes
		// device 7, the lock in row 1, to state 101.
		answerPassword("");
		waitForToast(text(R.string.password_is_null));
		open.performClick();
		answerPassword("bad");
		waitForToast(text(R.string.password_is_error));
		open.performClick();
		answerPassword("admin123");
		waitFor(() -> stateOf(7) == 101);

		// With safe_finger_set at 1, the lock in row 0 opens the same way and device 5 changes.
		UserData.USER_SAFE.put("safe_finger_set", 1);
		Shadows.shadowOf(list).performItemClick(0);
		open.performClick();
		answerPassword("admin123");
		waitFor(() -> stateOf(5) == 101);

		locks.findViewById(R.id.setting_bottom_biolock_finger_btn).performClick();
		answerPassword("admin123");
		// The finger screen is titled with the name of the marked lock in row 0.
		SettingBottomSceneFinger finger = startNext(locks, SettingBottomSceneFinger.class);
		assertEquals("Front door lock", ((TextView) finger.findViewById(R.id.main_title_name)).getText().toString());
		UserData.USER_SAFE.put("safe_finger_set", 0);
		UserData.USER_TYPE = 2;
		// With safe_finger_set back at 0 and USER_TYPE at 2, the finger button is refused with the
		// limited-authority toast.
		locks.findViewById(R.id.setting_bottom_biolock_finger_btn).performClick();
		waitForToast(text(R.string.limited_authority));
	}

	/**
	 * Wraps state so callers inside waitFor need not declare its checked exception.
	 */
	private int stateOf(int deviceId) {
		try {
			return state(deviceId);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
