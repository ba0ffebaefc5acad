/*
 * Adapts a list of room maps to grid cells. Each cell gets the map's "img" drawable id and its
 * "room_name" text. setSlectedPos stores one index and redraws the grid so that only that cell is
 * highlighted.
 */
package elvadex.lifecube.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mycity.lite.R;

/**
 * Room cells of the control screen: the room's picture ("img") and name ("room_name"); the chosen
 * room is marked.
 */
public class RoomGridViewAdapter extends BaseAdapter {
	private final List<Map<String, Object>> mRoomData;
	private final LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first room is highlighted until another is chosen. An index outside the
	 * list highlights none.
	 */
	private int mSlectedPos;

	public RoomGridViewAdapter(Context context, int gridViewHeight, List<Map<String, Object>> roomData) {
		mRoomData = roomData;
		mInflater = LayoutInflater.from(context);
	}

	public void setSlectedPos(int index) {
		mSlectedPos = index;
		// Rebinds the visible cells so the old highlight is cleared.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRoomData.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoomData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.gridview_control_room, parent, false);
		// "img" must hold an Integer resource id; null fails when unboxed and another type fails
		// the cast.
		Map<String, Object> room = mRoomData.get(position);
		((ImageView) convertView.findViewById(R.id.gridview_control_room_image)).setImageResource((Integer) room.get("img"));
		((TextView) convertView.findViewById(R.id.gridview_control_room_name)).setText(String.valueOf(room.get("room_name")));
		// The background is set in both cases, so a recycled cell that was highlighted is cleared.
		convertView.findViewById(R.id.gridview_control_room_bg).setBackgroundColor(position == mSlectedPos ? 0xFF9FA8DA : Color.TRANSPARENT);
		return convertView;
	}
}
