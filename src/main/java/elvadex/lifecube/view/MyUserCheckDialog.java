/*
 * The inflated layout's root is cast straight to ListView, so it must be one. setContent can be
 * called again to replace the adapter.
 */
package elvadex.lifecube.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import mycity.lite.R;

/**
 * Dialog listing the users that the controller reports online.
 */
public class MyUserCheckDialog extends Dialog {
	private final ListView mListView;

	public MyUserCheckDialog(Context context) {
		super(context);
		setTitle(R.string.setting_system_system_cur_online_user);
		mListView = (ListView) getLayoutInflater().inflate(R.layout.dialog_user_check, null);
		setContentView(mListView);
	}

	public void setContent(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}
}
