/*
 * Wraps a popup list of saved addresses. Each row shows the "LIST_IP" value of one map. Picking a
 * row copies that value into the edit text and dismisses the popup; the data list is the one
 * shared with the adapter.
 */
package elvadex.lifecube.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import mycity.lite.R;

/**
 * Popup under the address field listing the saved addresses ("LIST_IP"); a pick fills the field.
 */
public class LoginPullDownList implements AdapterView.OnItemClickListener {
	private final EditText mEditText;
	/**
	 * The same list object backs the adapter, so a clicked row's position indexes it directly.
	 */
	private final ArrayList<HashMap<String, Object>> mData;
	private final PopupWindow mPopupWindow;

	public LoginPullDownList(Activity activity, View anchor, EditText editText, ArrayList<HashMap<String, Object>> data) {
		mEditText = editText;
		mData = data;
		View layout = activity.getLayoutInflater().inflate(R.layout.layout_pulldownlist, null);
		ListView list = (ListView) layout.findViewById(R.id.popupwindow_pulldown_list);
		list.setAdapter(new SimpleAdapter(activity, data, R.layout.list_item_popupwindow,
				new String[] { "LIST_IP" }, new int[] { R.id.pull_list_item_text }));
		list.setOnItemClickListener(this);
		// The last argument makes the popup focusable, so it takes key input such as back while it
		// is shown.
		mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void popupWindwShowing() {
		// Drops the list down below the edit text.
		mPopupWindow.showAsDropDown(mEditText);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The value is cast to String, so a "LIST_IP" of any other type throws ClassCastException.
		mEditText.setText((String) mData.get(position).get("LIST_IP"));
		mPopupWindow.dismiss();
	}
}
