/*
 * Adapts one map per online user to dialog rows showing a running number and the user's name,
 * address, client and login time, all as text.
 */
package elvadex.lifecube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mycity.lite.R;

/**
 * Rows of the online-user dialog: number, name, address, client and login time.
 */
public class UserCheckAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<HashMap<String, Object>> mData;

	public UserCheckAdapter(Context context, List<HashMap<String, Object>> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_user_check_dialog, parent, false);
		HashMap<String, Object> row = mData.get(position);
		// The number is the 1-based position, not a stored value.
		setText(convertView, R.id.listview_user_check_dialog_user_count, String.valueOf(position + 1));
		setText(convertView, R.id.listview_user_check_dialog_user_name, row.get("user_name"));
		setText(convertView, R.id.listview_user_check_dialog_user_ip, row.get("user_ip"));
		setText(convertView, R.id.listview_user_check_dialog_user_client, row.get("user_client"));
		setText(convertView, R.id.listview_user_check_dialog_user_time, row.get("user_time"));
		return convertView;
	}

	/**
	 * String.valueOf turns a missing key into the text "null".
	 */
	private void setText(View row, int id, Object text) {
		((TextView) row.findViewById(id)).setText(String.valueOf(text));
	}
}
