/*
 * A single shared renderer, started by setRenderStart and stopped by setRenderStop. Its thread
 * polls the decoder every 40 ms into a buffer of width times height times four bytes and turns
 * each full read into a Bitmap. That Bitmap goes to the view linked by HttpVideoView.setRenderer.
 * The latest Bitmap stays in mFrame so setScreenShot can save it. Stopping interrupts the sleep,
 * which ends the loop, and clears mFrame, so a screenshot after stop returns false.
 */
package elvadex.lifecube.view;

import android.content.Context;
import android.graphics.Bitmap;

import elvadex.lifecube.common.FileOpreate;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import JalvaRa.H264VideoWansview;

/**
 * Takes the decoded frames (ARGB, four bytes a pixel) from H264VideoWansview.OutFrameData while
 * started and hands them to the HttpVideoView, upside down when the camera is mounted so. The
 * size is read again whenever bWeigthHeigthFlag is set.
 */
public class CameraRenderer implements Runnable {
	/**
	 * The field is public and static, so any code can make the loop re-read the decoder's size;
	 * the loop clears it once the width is positive.
	 */
	public static boolean bWeigthHeigthFlag = true;

	private static CameraRenderer INSTANCE;

	HttpVideoView mView;
	private Thread mThread;
	private volatile boolean bRender;
	private volatile int mRevers;
	private volatile Bitmap mFrame;
	private int mWidth, mHeight;

	private CameraRenderer() {
	}

	public static synchronized CameraRenderer getInstance(Context context) {
		if (INSTANCE == null)
			INSTANCE = new CameraRenderer();
		return INSTANCE;
	}

	public synchronized void setRenderStart(int revers) {
		mRevers = revers;
		bWeigthHeigthFlag = true;
		// A second start only updates the orientation and the size flag, and the running thread
		// carries on.
		if (bRender)
			return;
		bRender = true;
		mThread = new Thread(this, "CameraRenderer");
		mThread.start();
	}

	public synchronized void setRenderStop() {
		bRender = false;
		if (mThread != null)
			mThread.interrupt();
		mThread = null;
		mFrame = null;
	}

	/** Saves the frame on show as a JPEG under FileOpreate.getShotPath(). */
	public boolean setScreenShot() {
		Bitmap frame = mFrame;
		if (frame == null)
			return false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		FileOpreate file = new FileOpreate();
		return file.writeFile(file.getShotPath(), "shot_" + System.currentTimeMillis() + ".jpg", out.toByteArray());
	}

	@Override
	public void run() {
		byte[] data = new byte[0];
		while (bRender && !Thread.interrupted()) {
			try {
				if (bWeigthHeigthFlag || data.length == 0) {
					mWidth = H264VideoWansview.getWidth();
					mHeight = H264VideoWansview.getHeight();
					data = new byte[mWidth * mHeight * 4];
					// Stays set while the decoder reports no width. An empty buffer, for example
					// from width 0 or height 0, also forces a new read of the size on the next
					// round.
					bWeigthHeigthFlag = mWidth <= 0;
				}
				// Only a read that fills the whole buffer is shown; a short or failed read skips
				// this round.
				if (data.length > 0 && H264VideoWansview.OutFrameData(data) == data.length)
					showFrame(data);
				Thread.sleep(40);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void showFrame(byte[] data) {
		int[] pixels = new int[mWidth * mHeight];
		// ByteBuffer is big-endian by default, so each group of bytes A, R, G, B becomes one ARGB
		// int.
		ByteBuffer.wrap(data).asIntBuffer().get(pixels);
		if (mRevers == 1) {
			// Swaps rows from the outside in: with 5 rows it swaps 0 with 4 and 1 with 3, and
			// leaves row 2 in place.
			for (int top = 0, bottom = mHeight - 1; top < bottom; top++, bottom--) {
				int[] row = new int[mWidth];
				System.arraycopy(pixels, top * mWidth, row, 0, mWidth);
				System.arraycopy(pixels, bottom * mWidth, pixels, top * mWidth, mWidth);
				System.arraycopy(row, 0, pixels, bottom * mWidth, mWidth);
			}
		}
		mFrame = Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
		if (mView != null)
			mView.showFrame(mFrame);
	}
}
