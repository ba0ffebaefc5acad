/*
 * initDialog sets up the dialog and shows it in one call. colseDialog dismisses only a showing
 * dialog, so repeated closes do no harm. The activity is told of a cancel only if it implements
 * OnCancelListener.
 */
package elvadex.lifecube.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import mycity.lite.R;

/**
 * The wait dialog shown while a request is out; cancelling it tells the activity.
 */
public class MyProgressDialog extends ProgressDialog {
	private final Activity mActivity;

	public MyProgressDialog(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public void initDialog() {
		setMessage(mActivity.getString(R.string.loginning));
		setIndeterminate(true);
		setCancelable(true);
		if (mActivity instanceof DialogInterface.OnCancelListener)
			setOnCancelListener((DialogInterface.OnCancelListener) mActivity);
		show();
	}

	public void colseDialog() {
		if (isShowing())
			dismiss();
	}
}
