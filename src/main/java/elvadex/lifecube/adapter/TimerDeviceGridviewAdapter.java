/*
 * Adapts a list of JSON items to grid cells showing one name each. setSlectedPos stores one index
 * and redraws so that only that cell is highlighted.
 */
package elvadex.lifecube.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mycity.lite.R;

import org.json.JSONObject;

/**
 * Cells of the timer screen's grid: the name of each device, scene or defense zone; the chosen one
 * is marked.
 */
public class TimerDeviceGridviewAdapter extends BaseAdapter {
	private final List<JSONObject> mDeviceList;
	private final LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first item is highlighted until another is chosen.
	 */
	private int mSlectedPos;

	public TimerDeviceGridviewAdapter(Context context, int gridViewHeight, List<JSONObject> deviceList) {
		mDeviceList = deviceList;
		mInflater = LayoutInflater.from(context);
	}

	public void setSlectedPos(int index) {
		mSlectedPos = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.device_item, parent, false);
		JSONObject item = mDeviceList.get(position);
		// The name falls back from device_name to scene_name to defense_name, so one adapter
		// serves all three kinds. For example, {"scene_name":"Home"} shows Home, and an item with
		// none of the three shows empty text.
		String name = item.optString("device_name", item.optString("scene_name", item.optString("defense_name")));
		((TextView) convertView.findViewById(R.id.timer_listbutton_name)).setText(name);
		// The background is set in both cases, so a recycled cell loses an old highlight.
		convertView.findViewById(R.id.timer_listbuttonbg).setBackgroundColor(position == mSlectedPos ? 0xFF9FA8DA : Color.TRANSPARENT);
		return convertView;
	}
}
