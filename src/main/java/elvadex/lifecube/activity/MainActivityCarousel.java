/*
 * Alternative home screen that lists the six features in a Carousel and opens one when its item is
 * clicked. Each selection saves its position through SingletonCommon under key "pos", and onCreate
 * reads that value into UserData.ExitPos before inflating the layout. Temperature and humidity,
 * with units, refresh at creation, on resume and on packet state 536870961; state 536870962 toasts
 * the packet's error text. onUserCheckClick takes a View, the signature an android:onClick layout
 * attribute requires; nothing in this class calls it.
 */
package elvadex.lifecube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import elvadex.lifecube.adapter.UserCheckAdapter;
import elvadex.lifecube.carousel.Carousel;
import elvadex.lifecube.carousel.CarouselAdapter;
import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.view.MyUserCheckDialog;

import mycity.lite.R;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivityCarousel extends BaseActivity implements CarouselAdapter.OnItemSelectedListener,CarouselAdapter.OnItemClickListener{

	private Carousel carousel;
	
	private TextView mTempTitle;
	private TextView mTempText;
	private TextView mHumitText;
	private TextView mHumitTile;
	private TextView mTitleBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loads ExitPos before setContentView inflates the layout containing the carousel.
		GetExitPosition();
		setContentView(R.layout.activity_main_carousel);
		mTempTitle = (TextView)findViewById(R.id.main_temperature_title);
		mTempText = (TextView)findViewById(R.id.main_temperature);
		mHumitText = (TextView)findViewById(R.id.main_humidity);
		mHumitTile = (TextView)findViewById(R.id.main_humidity_title);
		mTitleBack = (TextView)findViewById(R.id.main_btn_back);
		mTitleBack.setText(getString(R.string.pub_exit));
		
		carousel = (Carousel) this.findViewById(R.id.carousel);
        carousel.setOnItemClickListener(this);
        carousel.setOnItemSelectedListener(this);
        
		initTempHumitShow();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initTempHumitShow();
	}
	
	private void SaveExitPosition(int position){
		SingletonCommon.getInstance(MainActivityCarousel.this).saveAppIntData("pos", position);
	}
	
	/**
	 * Yields 0, the first item, when no position was saved.
	 */
	private void GetExitPosition(){
		UserData.ExitPos = SingletonCommon.getInstance(MainActivityCarousel.this).getAppIntData("pos", 0);
	}
	
	private void initTempHumitShow() {
		if(UserData.TEMPER == -200 ) {
			mTempTitle.setVisibility(View.GONE);
			mTempText.setVisibility(View.GONE);
		} else {
			mTempTitle.setVisibility(View.VISIBLE);
			mTempText.setVisibility(View.VISIBLE);
			mTempText.setText(String.valueOf(UserData.TEMPER) + "\u2103");
		}
		if(UserData.HUMID == -200) {
			mHumitTile.setVisibility(View.GONE);
			mHumitText.setVisibility(View.GONE);
		} else {
			mHumitTile.setVisibility(View.VISIBLE);
			mHumitText.setVisibility(View.VISIBLE);
			mHumitText.setText(String.valueOf(UserData.HUMID) + "%");
		}
	}
	
	private void setClassJump(Intent jumpIntent ) {
		jumpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(jumpIntent);
	}

	@Override
	public void onReceive(Packet recvData) {
		try {
			if (recvData.getState() == 536870961) {
				initTempHumitShow();
			} else if (recvData.getState() == 536870962) {
				String error = recvData.getRecvJson().getString("error");
				SingletonCommon.getInstance(MainActivityCarousel.this).showToast(error,false);
			}
		} catch (JSONException e) {
			System.out.println("-- Error: MainActivity onReceive JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isSetBackground();
		System.gc();
	}

	@Override
	public void onItemClick(CarouselAdapter<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent();
		// Positions map to actions in order: 0 control, 1 defense, 2 music, 3 scene, 4 timer, 5
		// video. Targets are resolved by action string, so each needs a matching intent filter. No
		// password check is made for defense or timer here.
		switch (position) {
		case 0:
			//应用控制
			mIntent.setAction("elvadex.lifecube.activity.MainControl");
			setClassJump(mIntent);
			break;
			
		case 1:
			//安防系统
			mIntent.setAction("elvadex.lifecube.activity.MainDefense");
			setClassJump(mIntent);
			break;
		case 2:
			//音乐播放
			mIntent.setAction("elvadex.lifecube.activity.MusicPlay");
			setClassJump(mIntent);
			break;
		case 3:
			//情景设置
			mIntent.setAction("elvadex.lifecube.activity.MainScene");
			setClassJump(mIntent);
			break;
		case 4:
			//时间定时
			mIntent.setAction("elvadex.lifecube.activity.MainTimer");
			setClassJump(mIntent);
			break;
		case 5:
			//视频监控
			mIntent.setAction("elvadex.lifecube.activity.MainVideo");
			setClassJump(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(CarouselAdapter<?> parent, View view,
			int position, long id) {
		// Only positions 0 to 5 are saved; any other position leaves the stored value unchanged.
		switch (position) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			SaveExitPosition(position);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(CarouselAdapter<?> parent) {
	}
	
	/**
	 * Behaves as in MainActivity: an empty or unreadable online_array shows the
	 * wait-for-server-data toast instead of the dialog.
	 */
	public void onUserCheckClick(View v) {
		JSONArray userArray = new JSONArray();
		try {
			if (!UserData.HeartJson.isNull("online_array")) {
				userArray = UserData.HeartJson.getJSONArray("online_array");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(userArray.length() > 0) {
			MyUserCheckDialog dialog = new MyUserCheckDialog(MainActivityCarousel.this);
			dialog.setContent(new UserCheckAdapter(this,
					SingletonCommon.getInstance(MainActivityCarousel.this).getUserOnlineList(userArray)));
			dialog.show();
		} else {
			SingletonCommon.getInstance(MainActivityCarousel.this).showToast(
					getString(R.string.hint_getting_server_data), false);
		}
	}
}
