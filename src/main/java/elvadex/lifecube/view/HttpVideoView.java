/*
 * Frames arrive on the renderer's thread and are posted to the UI thread of the activity given to
 * setActivity; without an activity they are dropped. initPtz stores the camera address and login
 * in static fields shared by every instance. Each swipe opens a new socket on a background thread,
 * writes the text from HttpCommand.GetMove and waits for one byte of reply.
 */
package elvadex.lifecube.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.net.Socket;

import alnevex.HttpCommand;

/**
 * Shows the camera frames that CameraRenderer hands it, on the UI thread of the given activity.
 * A swipe asks the camera kept by initPtz to pan or tilt that way.
 */
public class HttpVideoView extends ImageView {
	private static String mPtzIP, mPtzUser, mPtzPass;
	private static int mPtzPort;

	private Activity mActivity;
	private float mDownX, mDownY;

	public HttpVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public static void initPtz(String ip, int port, String user, String pass) {
		mPtzIP = ip;
		mPtzPort = port;
		mPtzUser = user;
		mPtzPass = pass;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setRenderer(CameraRenderer renderer) {
		renderer.mView = this;
	}

	void showFrame(final Bitmap frame) {
		Activity activity = mActivity;
		if (activity != null)
			activity.runOnUiThread(() -> setImageBitmap(frame));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
			// A move needs more than 30 pixels along either axis, and the larger axis picks the
			// direction, so dx 50 with dy -20 gives right.
			if (Math.max(Math.abs(dx), Math.abs(dy)) > 30)
				sendMove(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? "right" : "left") : (dy > 0 ? "down" : "up"));
		}
		// Returning true for the down event is what makes Android deliver the matching up event
		// here.
		return true;
	}

	private void sendMove(final String direction) {
		// Until initPtz has run, swipes do nothing.
		if (mPtzIP == null)
			return;
		new Thread(() -> {
			try (Socket socket = new Socket(mPtzIP, mPtzPort)) {
				socket.getOutputStream().write(new HttpCommand().GetMove(mPtzIP, mPtzPort, mPtzUser, mPtzPass, direction).getBytes());
				socket.getInputStream().read();
			} catch (IOException e) {
				System.out.println("--HttpVideoView move Error:" + e);
			}
		}).start();
	}
}
