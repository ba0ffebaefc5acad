/*
 * Builds the home screen: six feature buttons with captions, temperature, humidity and PM
 * readouts, and user-online and weather buttons. onCreate binds the views and makes this activity
 * their click listener, then initLocation sizes and places them by screen ratios.
 * initTempHumitShow draws the readouts from static UserData fields at creation, on every resume
 * and when onReceive gets packet state 536870961. onClick opens the feature screens, and for
 * defense and timer asks for a password first when UserData.USER_SAFE turns that on. onDestroy
 * wipes the shared MapData and UserData unless isSetBackground() is true.
 */
package elvadex.lifecube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvadex.lifecube.adapter.UserCheckAdapter;
import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.view.MyUserCheckDialog;

import mycity.lite.R;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	
	/**
	 * Feature buttons; initLocation gives each a square size and margins, and onClick maps their
	 * ids to target screens.
	 */
	private Button mDefenseButton;
	private Button mMusicButton;
	private Button mTimeButton;
	private Button mSceneButton;
	private Button mVideoButton;
	private Button mControlButton;
	
	/**
	 * Captions, placed by initLocation under their matching buttons.
	 */
	private TextView mDefenseText;
	private TextView mTimeText;
	private TextView mMusicText;
	private TextView mSceneText;
	private TextView mVideoText;
	private TextView mControlText;
	private TextView mTitleBack;
	private TextView mTempTitle;
	private TextView mTempText;
	private TextView mHumitText;
	private TextView mHumitTile;
	
	private TextView mPMTitle;
	private TextView mPMText;
	private TextView mLight;
	
	/**
	 * mVoice holds the main_user_online button, which opens the online-user list; mWeather only
	 * shows a toast.
	 */
	private Button mVoice;
	private Button mWeather;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before the findViewById calls below, which otherwise return
		// null.
		setContentView(R.layout.activity_main);
		
		mDefenseButton = (Button)findViewById(R.id.button_defense);
		mMusicButton = (Button)findViewById(R.id.button_music);
		mTimeButton = (Button)findViewById(R.id.button_timer);
		mSceneButton = (Button)findViewById(R.id.button_scene);
		mVideoButton = (Button)findViewById(R.id.button_video);
		mControlButton = (Button)findViewById(R.id.button_control);
		mVoice = (Button)findViewById(R.id.main_user_online);
		
		mWeather = (Button)findViewById(R.id.main_weather);
		
		mTempTitle = (TextView)findViewById(R.id.main_temperature_title);
		mTempText = (TextView)findViewById(R.id.main_temperature);
		mHumitText = (TextView)findViewById(R.id.main_humidity);
		mHumitTile = (TextView)findViewById(R.id.main_humidity_title);
		
		mPMTitle = (TextView) findViewById(R.id.main_pm_title);
		mPMText = (TextView) findViewById(R.id.main_pm);
		mLight = (TextView) findViewById(R.id.main_light);
		
		mDefenseText = (TextView)findViewById(R.id.text_defense);
		mTimeText = (TextView)findViewById(R.id.text_time);
		mMusicText = (TextView)findViewById(R.id.text_music);
		mSceneText = (TextView)findViewById(R.id.text_scene);
		mVideoText = (TextView)findViewById(R.id.text_video);
		mControlText = (TextView)findViewById(R.id.text_control);
		mTitleBack = (TextView)findViewById(R.id.main_btn_back);
		mTitleBack.setText(getString(R.string.pub_exit));
		
		mDefenseButton.setOnClickListener(this);
		mMusicButton.setOnClickListener(this);
		mTimeButton.setOnClickListener(this);
		mSceneButton.setOnClickListener(this);
		mVideoButton.setOnClickListener(this);
		mControlButton.setOnClickListener(this);
		mVoice.setOnClickListener(this);
		mWeather.setOnClickListener(this);
		
		// initLocation replaces each view's layout params with computed ones, overriding positions
		// from the layout XML.
		initTempHumitShow();
		initLocation();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Repeated on resume so readings that changed while another screen was in front are shown
		// on return.
		initTempHumitShow();
	}
	
	/**
	 * For each reading, a sentinel hides the value together with its title: -200 for the integer
	 * TEMPER and HUMID, an empty string for PM. Otherwise both views are shown and the value is
	 * written as plain text with no unit.
	 */
	private void initTempHumitShow() {
		if(UserData.TEMPER == -200 ) {
			mTempText.setText("--");
			mTempTitle.setVisibility(View.GONE);
			mTempText.setVisibility(View.GONE);
		} else {
			mTempTitle.setVisibility(View.VISIBLE);
			mTempText.setVisibility(View.VISIBLE);
			mTempText.setText(String.valueOf(UserData.TEMPER));
		}
		if(UserData.HUMID == -200) {
			mHumitText.setText("--");
			mHumitTile.setVisibility(View.GONE);
			mHumitText.setVisibility(View.GONE);
		} else {
			mHumitTile.setVisibility(View.VISIBLE);
			mHumitText.setVisibility(View.VISIBLE);
			mHumitText.setText(String.valueOf(UserData.HUMID));
		}
		// "".equals keeps a null PM from throwing; a null PM takes the else branch.
		if("".equals(UserData.PM)) {
			mPMText.setText("--");
			mPMTitle.setVisibility(View.GONE);
			mPMText.setVisibility(View.GONE);
		} else {
			mPMTitle.setVisibility(View.VISIBLE);
			mPMText.setVisibility(View.VISIBLE);
			mPMText.setText(UserData.PM);
		}
	}
	
	/**
	 * All positions are RelativeLayout margins computed from display width W and height H with
	 * integer division, so values truncate. For W=854, H=480: button_size 94, row tops 48/120/182,
	 * lefts defense 257, music 488, scene 122, timer 655, video 253, control 499.
	 */
	private void initLocation() {
		
		int ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		System.out.println("-- ScreenWidth854:"+ScreenWidth+" ScreenHeight480:"+ScreenHeight+" --");
		int button_size = ScreenWidth/9;
		System.out.println("*********************button_size"+button_size);
		int line_defense_left =  2*ScreenWidth/7 + ScreenHeight/36;
		System.out.println("*********************line_defense_left"+line_defense_left);
		int line_music_left = ScreenWidth - 2*ScreenWidth/7 - ScreenWidth/8 - ScreenHeight/30;
		System.out.println("*********************line_music_left"+line_music_left);
		
		int line_scene_left = ScreenWidth/7;
		int line_timer_left = ScreenWidth - ScreenWidth/7 - ScreenWidth/11;
		int line_video_left = 2*ScreenWidth/8 + ScreenHeight/12;
		int line_control_left = ScreenWidth - ScreenWidth/4 - ScreenWidth/6;
		// Rows: defense and music on row 1, scene and timer on row 2, control and video on row 3
		// with small extra offsets.
		int line_1_top = ScreenHeight/10;
		System.out.println("*********************line_1_top"+line_1_top);
		int line_2_top = ScreenHeight/6 + ScreenWidth/21;
		int line_3_top = ScreenHeight*8/21;
		
		
		// Light view takes 2/5 of each dimension (341x192 at 854x480) and is pinned top-centre by
		// rules rather than margins.
		RelativeLayout.LayoutParams params_light = new RelativeLayout.LayoutParams(ScreenWidth*2/5, ScreenHeight*2/5);
		params_light.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params_light.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLight.setLayoutParams(params_light);
		
		RelativeLayout.LayoutParams params_defense = new RelativeLayout.LayoutParams(button_size, button_size);
		params_defense.leftMargin = line_defense_left;
		params_defense.topMargin = line_1_top;
		mDefenseButton.setLayoutParams(params_defense);
		
		RelativeLayout.LayoutParams pra_defense_text = new RelativeLayout.LayoutParams(button_size, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pra_defense_text.leftMargin = line_defense_left;
		// Row 1 captions sit W/10 below the row top: 48+85=133 at 854x480.
		pra_defense_text.topMargin = ScreenWidth/10 +line_1_top;
		mDefenseText.setLayoutParams(pra_defense_text);
		
		RelativeLayout.LayoutParams params_music = new RelativeLayout.LayoutParams(button_size, button_size);
		params_music.leftMargin = line_music_left;
		params_music.topMargin = line_1_top;
		mMusicButton.setLayoutParams(params_music);
		
		RelativeLayout.LayoutParams pra_music_text = new RelativeLayout.LayoutParams(button_size, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pra_music_text.leftMargin = line_music_left;
		pra_music_text.topMargin = ScreenWidth/10 +line_1_top;
		mMusicText.setLayoutParams(pra_music_text);
		
		RelativeLayout.LayoutParams params_scene = new RelativeLayout.LayoutParams(button_size, button_size);
		params_scene.leftMargin = line_scene_left;
		params_scene.topMargin = line_2_top;
		mSceneButton.setLayoutParams(params_scene);
		
		RelativeLayout.LayoutParams pra_scene_text = new RelativeLayout.LayoutParams(button_size, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pra_scene_text.leftMargin = line_scene_left;
		// Row 2 captions use their own formula H/5+W/7 rather than line_2_top: 96+122=218 at
		// 854x480.
		pra_scene_text.topMargin = ScreenHeight/5 + ScreenWidth/7;
		mSceneText.setLayoutParams(pra_scene_text);
		
		RelativeLayout.LayoutParams params_time = new RelativeLayout.LayoutParams(button_size, button_size);
		params_time.leftMargin = line_timer_left;
		params_time.topMargin = line_2_top;
		mTimeButton.setLayoutParams(params_time);
		
		// ScreenWidth/9 equals button_size.
		RelativeLayout.LayoutParams pra_time_text = new RelativeLayout.LayoutParams(ScreenWidth/9, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pra_time_text.leftMargin = line_timer_left;
		pra_time_text.topMargin = ScreenHeight/5 + ScreenWidth/7;
		mTimeText.setLayoutParams(pra_time_text);
		
		RelativeLayout.LayoutParams params_control = new RelativeLayout.LayoutParams(button_size, button_size);
		params_control.leftMargin = line_control_left;
		// Control drops W/46 below row 3 (182+18=200), video W/36 (182+23=205).
		params_control.topMargin = ScreenWidth/46 + line_3_top;
		mControlButton.setLayoutParams(params_control);
		
		RelativeLayout.LayoutParams pra_control_text = new RelativeLayout.LayoutParams(button_size, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pra_control_text.leftMargin = line_control_left;
		// Both row 3 captions share 7W/50 + line_3_top: 119+182=301 at 854x480.
		pra_control_text.topMargin = 7*ScreenWidth/50 + line_3_top;
		mControlText.setLayoutParams(pra_control_text);
		
		RelativeLayout.LayoutParams params_video = new RelativeLayout.LayoutParams(button_size, button_size);
		params_video.leftMargin = line_video_left;
		params_video.topMargin = ScreenWidth/36 + line_3_top;
		mVideoButton.setLayoutParams(params_video);
		
		RelativeLayout.LayoutParams pra_video_text = new RelativeLayout.LayoutParams(button_size, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pra_video_text.leftMargin = line_video_left;
		pra_video_text.topMargin = 7*ScreenWidth/50 + line_3_top;
		mVideoText.setLayoutParams(pra_video_text);
	}
	
	private void setClassJump(Intent jumpIntent ) {
		// setFlags replaces any flags already set. With FLAG_ACTIVITY_CLEAR_TOP, a target already
		// in the task has the activities above it closed instead of a second copy being stacked.
		jumpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(jumpIntent);
	}
	
	@Override
	public void onClick(View v) {
		// Only branches that call setClassJump use this Intent.
		Intent pIntent = new Intent();
		
		switch(v.getId()) {
			case R.id.main_weather:
				String str_notice1 = getString(R.string.main_wish );
				SingletonCommon.getInstance(MainActivity.this).showToast(str_notice1, false);
				break;
				
			case R.id.main_user_online:
				onUserCheckClick();
				break;
			case R.id.button_defense:
				// optInt defaults to 0, so a missing safe_defend_key opens the screen directly;
				// only the value 1 routes through showInputPasswordDialog with
				// BASE_DIALOG_ACT_JUMP and the target class.
				if( UserData.USER_SAFE.optInt("safe_defend_key", 0) ==  1) {
					showInputPasswordDialog(BASE_DIALOG_ACT_JUMP,MainDefense.class, null);
				} else {
					pIntent.setClass(MainActivity.this, MainDefense.class);
					setClassJump(pIntent);
				}
				break;
				
			case R.id.button_music:
				pIntent.setClass(MainActivity.this, MusicPlay.class);
				setClassJump(pIntent);
				break;
			case R.id.button_timer:
				// Same gate for the timer screen, keyed by safe_timer_set.
				if( UserData.USER_SAFE.optInt("safe_timer_set", 0) == 1 ) {
					showInputPasswordDialog(BASE_DIALOG_ACT_JUMP,MainTimer.class,  null);
				} else {
					pIntent.setClass(MainActivity.this, MainTimer.class);
					setClassJump(pIntent);
				}
				break;
				
			case R.id.button_scene:
				pIntent.setClass(MainActivity.this, MainScene.class);
				setClassJump(pIntent);
				break;
			case R.id.button_video:
				pIntent.setClass(MainActivity.this, MainVideo.class);
				setClassJump(pIntent);
				break;
				
			case R.id.button_control:   //app控制
				pIntent.setClass(MainActivity.this, MainControl.class);
				setClassJump(pIntent);
				break;
			default:
				break;
		}

	}
	
	/**
	 * Reads online_array from UserData.HeartJson. A missing or null key, or a JSONException,
	 * leaves the empty array, and the wait-for-server-data toast appears. A non-empty array is
	 * converted by SingletonCommon into a list for a MyUserCheckDialog.
	 */
	private void onUserCheckClick() {
		JSONArray userArray = new JSONArray();
		try {
			if (!UserData.HeartJson.isNull("online_array")) {
				userArray = UserData.HeartJson.getJSONArray("online_array");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(userArray.length() > 0) {
			MyUserCheckDialog dialog = new MyUserCheckDialog(MainActivity.this);
			dialog.setContent(new UserCheckAdapter(this,
					SingletonCommon.getInstance(MainActivity.this).getUserOnlineList(userArray)));
			dialog.show();
		} else {
			SingletonCommon.getInstance(MainActivity.this).showToast(
					getString(R.string.hint_getting_server_data), false);
		}
	}
	
	@Override
	public void onReceive(Packet recvData) {
		try {
			if (recvData.getState() == 536870961) {
				initTempHumitShow();
			} else if (recvData.getState() == 536870962) {
				String error = recvData.getRecvJson().getString("error");
				SingletonCommon.getInstance(MainActivity.this).showToast(error,
						false);
			}
		} catch (JSONException e) {
			System.out
					.println("-- Error: MainActivity onReceive JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		
		// super.onDestroy runs first. Then, unless the screen is only reloaded for a new background,
		// the shared static data is wiped: MapData is cleared and UserData is reset to defaults.
		super.onDestroy();
		if (!isSetBackground()) {
			MapData.clearAll();
			UserData.resetDefaultData();
		}
		// System.gc only requests a collection.
		System.gc();
	}
}
