/*
 * Shows a floating brightness panel for one light device on top of the activity's window, driven
 * by a JSON object that describes the device. createFloatView builds the window parameters, adds
 * the inflated layout to the WindowManager, and then fills the name and slider from the
 * "device_name" and "device_state" fields before wiring the listeners. Dragging the slider updates
 * the percentage label as it moves. Releasing it sends one control request with the final position
 * and the "device_id" through the activity's setSendRequestTask. isShow records whether the panel
 * is attached: createFloatView sets it, and the exit button or removeFloatView clears it.
 */
package elvadex.lifecube.activity;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.protocol.DeviceProtocol;

import mycity.lite.R;

import org.json.JSONObject;

public class FloatLightDimmer {
	private BaseActivity mActivity;
	private WindowManager mWindowManager;
	private LinearLayout mFloatLayout;
	private TextView mTextName;
	private TextView mTextPro;
	private SeekBar mBrightBar;
	private Button mBtnExit;
	private boolean isShow;

	FloatLightDimmer(BaseActivity activity) {
		mActivity = activity;
		isShow = false;
	}

	public boolean isFloatViewShow() {
		return isShow;
	}

	public void createFloatView(JSONObject json) {
		isShow = true;
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		mWindowManager = mActivity.getWindowManager();
		// FLAG_NOT_FOCUSABLE keeps key focus away from the panel, so key input still reaches the
		// windows behind it. The gravity pins the panel to the right edge, centred vertically.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.alpha = 0.98F;
		wmParams.windowAnimations = android.R.anim.slide_in_left;

		mFloatLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.dialog_light_dimmer, null);
		mWindowManager.addView(mFloatLayout, wmParams);

		mBtnExit = (Button) mFloatLayout
				.findViewById(R.id.light_dimmer_exit);
		mTextName = (TextView) mFloatLayout
				.findViewById(R.id.light_dimmer_name);
		mTextPro = (TextView) mFloatLayout
				.findViewById(R.id.light_dimmer_text_progress);
		mBrightBar = (SeekBar) mFloatLayout
				.findViewById(R.id.light_dimmer_seekbar);

		initLightName(json);
		initClickListener();
		initSeekBarListener(json);
	}

	private void initSeekBarListener(final JSONObject json) {
		mBrightBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						mTextPro.setText(progress + "%");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The position is read only when the touch ends, so a whole drag produces
						// a single control request instead of one for each progress step.
						int cur_pos = mBrightBar.getProgress();
						DeviceProtocol dp = new DeviceProtocol();
						// A JSON object without "device_id" sends -1 as the id.
						int device_id = json.optInt("device_id", -1);
						dp.setControlJson(cur_pos, device_id);
						mActivity.setSendRequestTask(dp.getDeviceJson(), 1, false);
					}
				});
		// The bar gets the raw state, while the label is clamped to 0..100; a state of 150
		// therefore shows "100%", and a state of -5 shows "0%".
		int cur_bright = json.optInt("device_state", 0);
		mBrightBar.setProgress(cur_bright);
		if (cur_bright > 100) {
			cur_bright = 100;
		} else if (cur_bright < 0) {
			cur_bright = 0;
		}
		mTextPro.setText(cur_bright + "%");
	}

	private void initLightName(JSONObject json) {
		// A missing name is shown as the literal text "null".
		mTextName.setText(json.optString("device_name", "null"));
	}

	private void initClickListener() {
		mBtnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					isShow = false;
				}
			}
		});
	}

	public void removeFloatView() {
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			isShow = false;
		}
	}
}
