/*
 * Binds one timer per row plus a final add row, and turns taps into controller requests. Tapping
 * the time opens a dialog to edit it, the on/off label toggles it, and delete removes it. Each
 * request is built by a TimeProtocol and tagged through the static MainTimer.mServierMessageType,
 * which must be set before setSendRequestTask. The list itself is never changed here, so rows
 * update only when the caller changes mTimerData and refreshes.
 */
package elvadex.lifecube.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import elvadex.lifecube.activity.MainTimer;
import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.protocol.TimeProtocol;

import java.util.List;
import java.util.Locale;

import mycity.lite.R;

import org.json.JSONObject;

/**
 * Timer rows of the chosen item (time, days, on or off, delete) and the last "add" row. Adding,
 * editing and deleting go to the controller through TimeProtocol; MainTimer.mServierMessageType
 * tells MainTimer which kind of change its reply answers (1 add, 2 edit or delete).
 * timer_day holds one bit a day, Monday (bit 0) to Sunday (bit 6).
 */
public class TimerListAdapter extends BaseAdapter {
	/**
	 * All seven day bits are set, Monday to Sunday.
	 */
	private static final int EVERYDAY = 0x7F;
	/**
	 * Bits 0 to 4, Monday to Friday.
	 */
	private static final int WORKDAY = 0x1F;
	/**
	 * Ordered by bit number, so DAY_NAMES[i] names bit i.
	 */
	private static final int[] DAY_NAMES = { R.string.timer_date_monday, R.string.timer_date_tuesday,
			R.string.timer_date_wednesday, R.string.timer_date_thurday, R.string.timer_date_friday,
			R.string.timer_date_saturday, R.string.timer_date_sunday };

	private final Context mContext;
	/**
	 * The last entry is always drawn as the add row, and its content is not shown.
	 */
	private final List<JSONObject> mTimerData;
	/**
	 * Sent with every add and edit request, together with mDeviceType.
	 */
	private final int mDeviceId;
	private final int mDeviceType;
	private final BaseActivity mActivity;

	public TimerListAdapter(Context context, List<JSONObject> timerData, int deviceId, int deviceType,
			List<JSONObject> deviceList, ListView listView, BaseActivity activity) {
		mContext = context;
		mTimerData = timerData;
		mDeviceId = deviceId;
		mDeviceType = deviceType;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mTimerData.size();
	}

	@Override
	public Object getItem(int position) {
		return mTimerData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two kinds of row, timer rows and the add row, so a recycled view is only reused for a
		// row of the same kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// An empty list has no last position, so nothing is drawn.
		return position == mTimerData.size() - 1 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (getItemViewType(position) == 1) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.listview_timer_last_item, parent, false);
			// A listener is set on every bind because the view may be recycled.
			convertView.findViewById(R.id.timer_add).setOnClickListener(v -> showTimerDialog(null));
			return convertView;
		}
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listview_timer_item, parent, false);
		final JSONObject timer = mTimerData.get(position);
		// timer_act 0 means off; any other value counts as on.
		final int act = timer.optInt("timer_act");
		TextView time = (TextView) convertView.findViewById(R.id.timer_list_item_time);
		time.setText(timer.optString("timer_time"));
		time.setOnClickListener(v -> showTimerDialog(timer));
		((TextView) convertView.findViewById(R.id.timer_list_item_data)).setText(getDaysText(timer.optInt("timer_day")));
		TextView open = (TextView) convertView.findViewById(R.id.timer_list_item_open);
		open.setText(act == 0 ? R.string.device_off : R.string.device_on);
		// Toggles while keeping the day and time: off sends 101 and on sends 0, so act 101 sends
		// 0.
		open.setOnClickListener(v -> sendEdit(timer, act == 0 ? 101 : 0, timer.optInt("timer_day"), timer.optString("timer_time")));
		convertView.findViewById(R.id.timer_list_item_delete).setOnClickListener(v -> {
			TimeProtocol tp = new TimeProtocol();
			tp.setDelJson(timer.optInt("timer_id"));
			// Set before sending so that MainTimer treats the reply as one for an edit or delete.
			MainTimer.mServierMessageType = 2;
			mActivity.setSendRequestTask(tp.getTimeJson(), 1, false);
		});
		return convertView;
	}

	/**
	 * Exactly 0x7F and 0x1F get their own words. Any other mask lists its days Monday first,
	 * separated by spaces: 0x41 (bits 0 and 6) gives Monday Sunday, and 0 gives empty text.
	 */
	private String getDaysText(int days) {
		if (days == EVERYDAY)
			return mContext.getString(R.string.timer_everyday);
		if (days == WORKDAY)
			return mContext.getString(R.string.timer_workday);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if ((days & (1 << i)) != 0)
				text.append(text.length() > 0 ? " " : "").append(mContext.getString(DAY_NAMES[i]));
		}
		return text.toString();
	}

	/**
	 * Sends the timer's own id together with this adapter's device id and type; the reply is
	 * tagged as an edit.
	 */
	private void sendEdit(JSONObject timer, int act, int days, String time) {
		TimeProtocol tp = new TimeProtocol();
		tp.setEditJson(timer.optInt("timer_id"), mDeviceId, act, days, time, mDeviceType);
		MainTimer.mServierMessageType = 2;
		mActivity.setSendRequestTask(tp.getTimeJson(), 1, false);
	}

	/** Time, days and on or off of a new timer (timer null) or of the given one. */
	private void showTimerDialog(final JSONObject timer) {
		// A null timer means a new timer; otherwise the dialog starts from that timer's values.
		View layout = LayoutInflater.from(mContext).inflate(R.layout.time_picker, null);
		final TimePicker picker = (TimePicker) layout.findViewById(R.id.time_picker);
		final CheckBox on = (CheckBox) layout.findViewById(R.id.timer_list_item_open);
		picker.setIs24HourView(true);
		// Held in an array so the dialog's lambda can change it; one flag per weekday bit.
		final boolean[] checked = new boolean[DAY_NAMES.length];
		String[] names = new String[DAY_NAMES.length];
		// A new timer starts with every day checked.
		int days = timer == null ? EVERYDAY : timer.optInt("timer_day");
		for (int i = 0; i < DAY_NAMES.length; i++) {
			names[i] = mContext.getString(DAY_NAMES[i]);
			checked[i] = (days & (1 << i)) != 0;
		}
		if (timer != null) {
			// Expects "HH:mm". Text without a colon, or with non-numeric parts, throws when
			// parsed.
			String[] hm = timer.optString("timer_time", "00:00").split(":");
			picker.setHour(Integer.parseInt(hm[0].trim()));
			picker.setMinute(Integer.parseInt(hm[1].trim()));
			on.setChecked(timer.optInt("timer_act") != 0);
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.timer_timesetting).setView(layout)
				.setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
				.setPositiveButton(R.string.pub_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds the mask from the checks: Monday and Wednesday checked give 1 |
						// 4 = 5.
						int week = 0;
						for (int i = 0; i < checked.length; i++)
							week |= checked[i] ? 1 << i : 0;
						// Zero-padded with Locale.US so the digits stay ASCII in any app language;
						// 7:05 gives 07:05.
						String time = String.format(Locale.US, "%02d:%02d", picker.getHour(), picker.getMinute());
						// 101 and 0 are the same values the row toggle sends.
						int act = on.isChecked() ? 101 : 0;
						if (timer != null) {
							// An existing timer goes out as an edit with the same id.
							sendEdit(timer, act, week, time);
							return;
						}
						TimeProtocol tp = new TimeProtocol();
						tp.setAddJson(mDeviceId, act, week, time, mDeviceType);
						// Tags the reply as one for an add.
						MainTimer.mServierMessageType = 1;
						mActivity.setSendRequestTask(tp.getTimeJson(), 1, false);
					}
				}).setNegativeButton(R.string.pub_cancel, null).show();
	}
}
