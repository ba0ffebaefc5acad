/*
 * Covers the timer screen: a grid of items for the chosen tab, a list of the chosen item's timers,
 * and the dialogs that add, edit and delete timers. Each test sets the timer field before the
 * helpers use it. controllerTimer looks a timer up in the controller's data by timer_id and
 * returns null once it is gone, so the tests can check what the controller actually stored.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import elvadex.lifecube.activity.MainTimer;
import elvadex.lifecube.data.MapData;

import mycity.lite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class TimerTest extends AppTest {
	private MainTimer timer;

	private ListView list() {
		return (ListView) timer.findViewById(R.id.timer_list);
	}

	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	private String rowText(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private String label(int id) {
		return ((TextView) timer.findViewById(id)).getText().toString();
	}

	private JSONObject controllerTimer(int id) throws Exception {
		org.json.JSONArray timers = controller.getData().getJSONArray("timers");
		for (int i = 0; i < timers.length(); i++)
			if (timers.getJSONObject(i).getInt("timer_id") == id)
				return timers.getJSONObject(i);
		return null;
	}

	@Test
	public void eachTabListsItsItemsAndTheChosenItemsTimers() throws Exception {
		// safe_scene_set is changed before login so the fetched data carries it; the scene tab
		// below then asks for the password.
		controller.getData().getJSONObject("safe").put("safe_scene_set", 1);
		loginAs("admin", "admin123");
		timer = start(MainTimer.class);
		GridView grid = (GridView) timer.findViewById(R.id.timer_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Ceiling light", label(R.id.timer_type_text_id));
		assertEquals("Living room", label(R.id.timer_position_text_id));
		assertEquals(2, list().getAdapter().getCount());
		// The first item's first timer is at 07:00, runs every day and switches on.
		assertEquals("07:00", rowText(0, R.id.timer_list_item_time));
		assertEquals(text(R.string.timer_everyday), rowText(0, R.id.timer_list_item_data));
		assertEquals(text(R.string.device_on), rowText(0, R.id.timer_list_item_open));

		// Choosing the second grid item swaps both the labels and the timer list, which then holds
		// one row.
		Shadows.shadowOf(grid).performItemClick(1);
		assertEquals("Reading lamp", label(R.id.timer_type_text_id));
		assertEquals(1, list().getAdapter().getCount());

		timer.findViewById(R.id.timer_scene).performClick();
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) password.findViewById(R.id.device_control_input_password)).setText("admin123");
		password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Home".equals(label(R.id.timer_type_text_id)));
		assertEquals(text(R.string.timer_workday), rowText(0, R.id.timer_list_item_data));

		timer.findViewById(R.id.timer_defense).performClick();
		// The defense tab lists two items, and its first timer runs on Saturday and Sunday.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(text(R.string.timer_date_saturday) + " " + text(R.string.timer_date_sunday), rowText(0, R.id.timer_list_item_data));
	}

	@Test
	public void theAddRowAddsATimerForTheShownItem() throws Exception {
		loginAs("admin", "admin123");
		timer = start(MainTimer.class);
		// The third grid item is chosen before switching to the electric tab; row 0 then carries
		// the add button.
		Shadows.shadowOf((GridView) timer.findViewById(R.id.timer_gridview)).performItemClick(2);
		timer.findViewById(R.id.timer_electric).performClick();
		row(0).findViewById(R.id.timer_add).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
		picker.setHour(6);
		picker.setMinute(15);
		((CheckBox) dialog.findViewById(R.id.timer_list_item_open)).setChecked(true);
		ListView days = dialog.getListView();
		// Days are picked by clicking positions 5 and 6 of the dialog's day list.
		days.performItemClick(days.getAdapter().getView(5, null, days), 5, 5);
		days.performItemClick(days.getAdapter().getView(6, null, days), 6, 6);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(text(R.string.infomation_set_sucess));
		assertEquals(1, MainTimer.mServierMessageType);
		JSONObject added = controllerTimer(4);
		assertEquals("06:15", added.getString("timer_time"));
		// The two picked days and the checked box must reach the controller as timer_day 31 and
		// timer_act 101. The new timer gets id 4, for device 4 of type 0.
		assertEquals(31, added.getInt("timer_day"));
		assertEquals(101, added.getInt("timer_act"));
		assertEquals(4, added.getInt("timer_device"));
		assertEquals(0, added.getInt("timer_devicetype"));
		// The new timer is shown at the top of the list.
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("06:15", rowText(0, R.id.timer_list_item_time));
	}

	@Test
	public void rowsAreEditedAndDeletedAndRefusalsShowTheControllersText() throws Exception {
		loginAs("admin", "admin123");
		timer = start(MainTimer.class);
		// Tapping the on/off text toggles the first timer. The controller then stores timer_act 0,
		// and the screen's message type becomes 2, where it is 1 after an add.
		row(0).findViewById(R.id.timer_list_item_open).performClick();
		waitFor(() -> text(R.string.device_off).equals(rowText(0, R.id.timer_list_item_open)));
		assertEquals(0, controllerTimer(1).getInt("timer_act"));
		assertEquals(2, MainTimer.mServierMessageType);

		row(0).findViewById(R.id.timer_list_item_time).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(8);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the hour was changed, so the minutes stay at 00.
		waitFor(() -> "08:00".equals(rowText(0, R.id.timer_list_item_time)));

		// Removing the timer from the controller first makes the delete fail, and the controller's
		// refusal text is shown.
		controller.getData().getJSONArray("timers").remove(0);
		row(0).findViewById(R.id.timer_list_item_delete).performClick();
		waitForToast("no such item");
		// A copy of MapData.TimeData.get(1) is put back with timer_id 1, so the second delete
		// succeeds and leaves one row.
		controller.getData().getJSONArray("timers").put(new JSONObject(MapData.TimeData.get(1).toString()).put("timer_id", 1));
		row(0).findViewById(R.id.timer_list_item_delete).performClick();
		waitFor(() -> list().getAdapter().getCount() == 1);
		assertEquals(null, controllerTimer(1));
	}
}
