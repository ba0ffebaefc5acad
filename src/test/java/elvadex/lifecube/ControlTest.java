/*
 * UI tests for the device control screen. Each test logs in through the diamond screen and opens
 * MainControl. It then checks the room grid, the tabs and the device list, plus each device's
 * state both in MapData and in the controller's own data. Rows are rebuilt from the adapter on
 * every call, so a row taken before an update shows the old state. Authority is changed mid-test
 * by writing UserData.USER_TYPE directly.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import elvadex.lifecube.activity.MainControl;
import elvadex.lifecube.activity.MainControlRemote;
import elvadex.lifecube.common.BaseUtil;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.UserData;

import java.util.List;

import mycity.lite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class ControlTest extends AppTest {
	private MainControl control;

	/**
	 * MainControl is started directly once the login has asked for its next screen, instead of
	 * through that intent.
	 */
	private MainControl open(String user, String password) {
		loginAs(user, password);
		control = start(MainControl.class);
		return control;
	}

	private ListView list() {
		return (ListView) control.findViewById(R.id.listview_device);
	}

	private View row(int position) {
		// A null recycled view makes the adapter build a new row from the current data.
		return list().getAdapter().getView(position, null, list());
	}

	private String name(int position) {
		return ((TextView) row(position).findViewById(R.id.list_text_device_name)).getText().toString();
	}

	private void tab(int id) {
		control.findViewById(id).performClick();
	}

	/**
	 * Reads the controller's own device list, so this checks what the server received; an unknown
	 * id fails the test.
	 */
	private int state(int deviceId) throws Exception {
		List<Object> devices = controllerDevices();
		for (Object device : devices)
			if (((JSONObject) device).getInt("device_id") == deviceId)
				return ((JSONObject) device).getInt("device_state");
		throw new AssertionError("no device " + deviceId);
	}

	private List<Object> controllerDevices() throws Exception {
		org.json.JSONArray devices = controller.getData().getJSONArray("devices");
		java.util.ArrayList<Object> list = new java.util.ArrayList<Object>();
		for (int i = 0; i < devices.length(); i++)
			list.add(devices.get(i));
		return list;
	}

	private static int iconColor(View row) {
		// Samples the pixel at (1, 1) of the type icon's bitmap, which differs between the states
		// compared below.
		return ((BitmapDrawable) row.findViewById(R.id.list_btn_device_type).getBackground()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void roomsAndTabsListTheChosenRoomsDevices() throws Exception {
		open("admin", "admin123");
		GridView rooms = (GridView) control.findViewById(R.id.control_gridview_id);
		// The controller holds two rooms, and the first one shown lists two devices in its default
		// tab.
		assertEquals(2, rooms.getAdapter().getCount());
		assertEquals("Living room", ((TextView) control.findViewById(R.id.text_room_name)).getText().toString());
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("Ceiling light", name(0));
		tab(R.id.btn_device_curtain_layout);
		assertEquals("Window curtain", name(0));
		tab(R.id.btn_device_elec_layout);
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("TV remote", name(2));

		Shadows.shadowOf(rooms).performItemClick(1);
		assertEquals("Bedroom", ((TextView) control.findViewById(R.id.text_room_name)).getText().toString());
		assertEquals("Back door lock", name(0));
		tab(R.id.btn_device_curtain_layout);
		// The bedroom has no curtain, so the empty list brings up the no-device notice, and the
		// light tab hides it again.
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, control.findViewById(R.id.control_device_notice_text).getVisibility());
		assertEquals(text(R.string.setting_control_device_null_notice), ((TextView) control.findViewById(R.id.control_device_notice_text)).getText().toString());
		tab(R.id.btn_device_light_layout);
		assertEquals("Bedside light", name(0));
		assertEquals(View.GONE, control.findViewById(R.id.control_device_notice_text).getVisibility());

		// a room removed while shown leaves one column
		controller.push(33800, new JSONObject().put("ret", 1).put("room_id", 2));
		// The grid changes only after the main looper handles the push, so the test waits rather
		// than asserting at once.
		waitFor(() -> rooms.getNumColumns() == 1);
		// a room with no name sorts first and, like the bedroom now, has an empty video list
		MapData.RoomData.put(0, new JSONObject().put("room_id", 0).put("room_videoarray", new org.json.JSONArray()));
		// MapData is edited directly, and a fresh MainControl is started to build its grid from
		// these entries.
		MapData.RoomData.put(2, new JSONObject().put("room_id", 2).put("room_name", "Bedroom").put("room_videoarray", new org.json.JSONArray()));
		control = start(MainControl.class);
		assertEquals("Ceiling light", name(0));
		// Position 1 is a room whose light tab starts with the bedside light, and its empty
		// room_videoarray brings up the unbound notice.
		Shadows.shadowOf((GridView) control.findViewById(R.id.control_gridview_id)).performItemClick(1);
		assertEquals("Bedside light", name(0));
		assertEquals(text(R.string.setting_control_video_unbind_notice), ((TextView) control.findViewById(R.id.control_video_notice_text)).getText().toString());

		// With no rooms at all, a new MainControl shows the room notice.
		MapData.RoomData.clear();
		MainControl empty = start(MainControl.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.control_room_notice_text).getVisibility());
		assertEquals(text(R.string.setting_control_room_null_notice), ((TextView) empty.findViewById(R.id.control_room_notice_text)).getText().toString());
	}

	@Test
	public void tappingALightSwitchesItAndTheIconFollows() throws Exception {
		open("admin", "admin123");
		// Before the tap the icon has one colour; after device 1 reaches 101 on both sides it has
		// another.
		assertEquals(0xFF6E6E6E, iconColor(row(0)));
		row(0).findViewById(R.id.list_device_layout).performClick();
		// Waits on the app's copy, then checks that the controller also holds 101.
		waitFor(() -> MapData.DeviceData.get(1).optInt("device_state") == 101);
		assertEquals(101, state(1));
		assertEquals(0xFFFAD228, iconColor(row(0)));
		// A second tap returns device 1 to 0, so a tap toggles.
		row(0).findViewById(R.id.list_device_layout).performClick();
		waitFor(() -> MapData.DeviceData.get(1).optInt("device_state") == 0);
	}

	@Test
	public void pushesReachOnlyTheDevicesTheUserMayControl() throws Exception {
		open("user", "user123");
		assertTrue(BaseUtil.hasDeviceAuthority(1));
		assertFalse(BaseUtil.hasDeviceAuthority(5));
		// Both pushes use 33547: the one for device 5 must be ignored and the one for device 4
		// applied.
		controller.push(33547, new JSONObject().put("ret", 1).put("device_id", 5).put("device_type", 135).put("device_state", 101));
		controller.push(33547, new JSONObject().put("ret", 1).put("device_id", 4).put("device_type", 131).put("device_state", 101));
		// Device 4's push goes out after device 5's, so once device 4 shows 101, device 5's push
		// has been handled too.
		waitFor(() -> MapData.DeviceData.get(4).optInt("device_state") == 101);
		assertEquals(0, MapData.DeviceData.get(5).optInt("device_state"));
		// Writing USER_TYPE 1 directly makes hasDeviceAuthority allow device 5 as well.
		UserData.USER_TYPE = 1;
		assertTrue(BaseUtil.hasDeviceAuthority(5));
	}

	@Test
	public void aLockOpensOnlyWithTheRightPassword() throws Exception {
		open("admin", "admin123");
		tab(R.id.btn_device_elec_layout);
		// Row 1 of the electric tab is device 5; tapping it opens the password dialog that is
		// answered below.
		row(1).findViewById(R.id.list_device_layout).performClick();
		// An empty password gets the empty-password toast and a wrong one the error toast, and
		// device 5 stays 0 on the controller.
		answerPassword("");
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.password_is_null));
		row(1).findViewById(R.id.list_device_layout).performClick();
		answerPassword("nope");
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.password_is_error));
		assertEquals(0, state(5));
		row(1).findViewById(R.id.list_device_layout).performClick();
		// The password the admin logged in with opens the lock and takes device 5 to 101.
		answerPassword("admin123");
		waitFor(() -> MapData.DeviceData.get(5).optInt("device_state") == 101);
	}

	@Test
	public void theDimmerPanelSendsTheLevelAndCloses() throws Exception {
		open("admin", "admin123");
		// The row is kept across clicks because its button only toggles the panel and needs no
		// fresh state.
		View dimmerRow = row(1);
		dimmerRow.findViewById(R.id.list_btn_device_control).performClick();
		// The panel is added through the activity's window manager, so it is the last view
		// recorded there.
		List<View> windows = windows(control);
		View panel = windows.get(windows.size() - 1);
		assertEquals("Reading lamp", ((TextView) panel.findViewById(R.id.light_dimmer_name)).getText().toString());
		SeekBar bar = (SeekBar) panel.findViewById(R.id.light_dimmer_seekbar);
		// Starts at 40 for this device, and stopping at 70 sets device_state to 70, so the bar
		// value is sent as it is.
		assertEquals(40, bar.getProgress());
		bar.setProgress(70);
		assertEquals("70%", ((TextView) panel.findViewById(R.id.light_dimmer_text_progress)).getText().toString());
		// setProgress does not raise onStopTrackingTouch, so the test calls that listener itself.
		Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(() -> MapData.DeviceData.get(2).optInt("device_state") == 70);
		// Three ways of closing are checked: the same button again, the exit button, and a touch
		// on the activity.
		dimmerRow.findViewById(R.id.list_btn_device_control).performClick();
		assertFalse(windows(control).contains(panel));
		dimmerRow.findViewById(R.id.list_btn_device_control).performClick();
		panel = windows(control).get(windows(control).size() - 1);
		panel.findViewById(R.id.light_dimmer_exit).performClick();
		assertFalse(windows(control).contains(panel));
		dimmerRow.findViewById(R.id.list_btn_device_control).performClick();
		panel = windows(control).get(windows(control).size() - 1);
		control.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(windows(control).contains(panel));
	}

	private static List<View> windows(MainControl control) {
		// Views that Robolectric recorded as added to the activity's window manager, in the order
		// they were added.
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(control.getWindowManager())).getViews();
	}

	@Test
	public void curtainPauseSortAndRemote() throws Exception {
		open("admin", "admin123");
		tab(R.id.btn_device_curtain_layout);
		// The curtain's control button makes the controller record state 104 for device 3.
		row(0).findViewById(R.id.list_btn_device_control).performClick();
		waitFor(() -> state3() == 104);

		tab(R.id.btn_device_elec_layout);
		// Raising row 1 puts the front door lock first both in the list and in the controller's
		// array; the wait also needs RoomDataList to hold 8 entries again.
		row(1).findViewById(R.id.list_btn_set_prior).performClick();
		waitFor(() -> "Front door lock".equals(name(0)) && MapData.RoomDataList.size() == 8);
		assertEquals(5, controller.getData().getJSONArray("devices").getJSONObject(0).getInt("device_id"));
		assertEquals("Fan", name(1));
		// Raising row 2 leaves the TV remote at position 2, and device 5 stays first on the
		// controller.
		row(2).findViewById(R.id.list_btn_set_prior).performClick();
		waitFor(() -> MapData.RoomDataList.size() == 8 && "TV remote".equals(name(2)));
		assertEquals(5, controller.getData().getJSONArray("devices").getJSONObject(0).getInt("device_id"));

		// The remote's control button starts MainControlRemote, which is built from that intent
		// and titled with the device name.
		row(2).findViewById(R.id.list_btn_device_control).performClick();
		MainControlRemote remote = startNext(control, MainControlRemote.class);
		assertEquals("TV remote", ((TextView) remote.findViewById(R.id.main_title_name)).getText().toString());

		// With USER_TYPE 2, sorting is refused with the limited-authority toast.
		UserData.USER_TYPE = 2;
		row(0).findViewById(R.id.list_btn_set_prior).performClick();
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.limited_authority));
	}

	/**
	 * Wraps state(3) for a lambda, which cannot throw its checked exception.
	 */
	private int state3() {
		try {
			return state(3);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
