/*
 * Plays one camera stream at a time, chosen from a horizontal strip of video sources. The source
 * list is the driver_type 2 entries of MapData.VideoData, sorted by key. Switching, pausing or an
 * error sends a close request before anything new is opened. Open, close, audio-on and audio-off
 * requests go out through setSendRequestTask with codes 6, 7, 8 and 9, while the CameraRenderer
 * singleton starts, stops and captures frames. The grid is sized in a pre-draw pass gated by
 * hasMeasures, which is reset whenever the data is reloaded.
 */
package elvadex.lifecube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvadex.lifecube.adapter.VideoGridViewAdapter;
import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.view.CameraRenderer;
import elvadex.lifecube.view.HttpVideoView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

import mycity.lite.R;

import org.json.JSONObject;

public class MainVideo extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private HttpVideoView mHttpVideoView;
	/**
	 * Static flag set to 1 when the screen is created.
	 */
	public static int VideoFullScreenTag = 0;

	private TextView mTitleName;
	private TextView mVideoName;
	private TextView mVideoNoticeText;
	private Button mBtnVideoSet;
	private Button mBtnShot;
	private Button mBtnAudio;

	private ArrayList<JSONObject> mAdapterData;
	private GridView mGridView;
	private VideoGridViewAdapter mGridViewAdapter;
	private int mGridViewHeight;

	private LinearLayout mLinearLayout;
	private CameraRenderer mRenderer;

	/**
	 * Index of the shown source; it survives pause and resume, so onResume reopens the same
	 * source.
	 */
	private int mCurPos = 0;
	/**
	 * Cleared before each reload so that the next pre-draw pass rebuilds the grid for the new list
	 * size.
	 */
	private boolean hasMeasures = false;
	private boolean isAudioPlay = false; // 是否语言呼叫打开标志

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_browsing);

		mHttpVideoView = (HttpVideoView) findViewById(R.id.video_httpvideo);
		mBtnVideoSet = (Button) findViewById(R.id.video_browsing_set_btn);
		mBtnShot = (Button) findViewById(R.id.video_browsing_shot_btn);
		mBtnAudio = (Button) findViewById(R.id.video_browsing_audio_btn);

		mGridView = (GridView) findViewById(R.id.VideoGridview);
		mVideoName = (TextView) findViewById(R.id.video_name_text);
		mVideoNoticeText = (TextView) findViewById(R.id.video_browsing_notice_text);
		mLinearLayout = (LinearLayout) findViewById(R.id.gridview_layout);
		mTitleName = (TextView) findViewById(R.id.main_title_name);
		mTitleName.setText(getString(R.string.main_video));

		mBtnVideoSet.setOnClickListener(this);
		mBtnShot.setOnClickListener(this);
		mBtnAudio.setOnClickListener(this);

		VideoFullScreenTag = 1;
		mAdapterData = new ArrayList<JSONObject>();
		// One shared renderer instance is attached to the video view.
		mRenderer = CameraRenderer.getInstance(this);
		mHttpVideoView.setRenderer(mRenderer);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The source list may have changed while paused, so layout is forced to run again before
		// the current source is reopened.
		hasMeasures = false;
		/** 选择视频的Activity **/
		mHttpVideoView.setActivity(this);
		initVideoData();
		/*** 初始化显示视频 **/
		initVideoShow(mCurPos);
		// An audio-stop request is always sent on resume, so the talk button starts in its off
		// state.
		setAudioStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops audio and rendering and sends the close request.
		setVideoClose();
	}

	/**
	 * 获取所有视频列表
	 */
	private void initVideoData() {
		if (mAdapterData != null && mAdapterData.size() > 0) {
			mAdapterData.clear();
		}
		Collection<JSONObject> c = new TreeMap<Integer, JSONObject>(
				MapData.VideoData).values();
		Iterator<JSONObject> it = c.iterator();
		while (it.hasNext()) {
			JSONObject dj = it.next();
			// Only driver_type 2 entries are kept; other entries are not shown as sources.
			if (dj.optInt("driver_type", -1) == 2) { // 视频类型
				mAdapterData.add(dj);
			}
		}
	}

	private void initVideoShow(int index) {
		initVideoGridView(index);
		/** 根据得到的实例数据，初始化视频连接 **/
		if (mAdapterData.size() > 0 && index < mAdapterData.size()) {
			JSONObject json = mAdapterData.get(index);
			setVideoOpen(json);
		} else {
			// No sources, or a stored index past the end of a shorter list, hides the player and
			// shows the empty-list notice.
			mHttpVideoView.setVisibility(View.GONE);
			mVideoNoticeText.setVisibility(View.VISIBLE);
			mVideoNoticeText
					.setText(R.string.setting_control_video_null_notice);
		}
	}

	/**
	 * 绑定视频列表
	 * 
	 * @param index
	 */
	private void initVideoGridView(int index) {
		/** 显示当前视频名称 **/
		if (mAdapterData.size() > 0 && index < mAdapterData.size()) {
			// The name label is updated only for a valid index; otherwise it keeps its previous
			// text.
			mVideoName.setText(mAdapterData.get(index).optString("driver_name",
					"null"));
		}

		/** 确保在Activity的onCreate执行后执行 **/
		ViewTreeObserver mViewTreeObserver = getWindow().getDecorView()
				.getViewTreeObserver();
		// Each call registers another pre-draw listener. All of them share hasMeasures, so only
		// the first one to run after a reset lays out the grid.
		mViewTreeObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!hasMeasures) {
							mGridViewHeight = mLinearLayout.getHeight();
							// Columns are square, each as wide as the container is high. For
							// example, 4 sources in a 120-pixel-high container give a
							// 480-pixel-wide grid.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									/* 使总宽度为视频个数乘以视频高度 */
									mAdapterData.size() * mGridViewHeight,
									LinearLayout.LayoutParams.MATCH_PARENT);
							mGridView.setLayoutParams(params);
							mGridView.setColumnWidth(mGridViewHeight);
							mGridView.setNumColumns(mAdapterData.size());
							// The adapter is created only inside this pass, so it stays null until
							// the first layout has run.
							mGridViewAdapter = new VideoGridViewAdapter(
									MainVideo.this, mGridView.getHeight(),
									mAdapterData);
							mGridView.setAdapter(mGridViewAdapter);
							mGridViewAdapter.setSlectedPos(mCurPos);
							hasMeasures = true;
						}
						return true;
					}
				});
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * 发送视频请求连接并打开视频
	 * 
	 * @param json
	 */
	private void setVideoOpen(JSONObject json) {
		if (json != null) {
			mHttpVideoView.setVisibility(View.VISIBLE);
			mVideoNoticeText.setVisibility(View.GONE);
			System.out.println("*************发送视频连接请求");
			// The open request is sent before rendering starts; the entry's driver_revers value, 0
			// if absent, is passed to the renderer.
			setSendRequestTask(json, 6, false); // 发送视频请求连接。。
			mRenderer.setRenderStart(json.optInt("driver_revers", 0));
		}
	}

	private void setVideoClose() {
		setAudioStop();
		mRenderer.setRenderStop();
		JSONObject json = new JSONObject();
		// The close request carries an empty JSON body.
		setSendRequestTask(json, 7, false);
	}

	private void setAudioPlay() {
		isAudioPlay = true;
		JSONObject json = new JSONObject();
		setSendRequestTask(json, 8, false);
		mBtnAudio.setBackgroundResource(R.drawable.btn_middle_voice_on);
	}

	private void setAudioStop() {
		isAudioPlay = false;
		JSONObject json = new JSONObject();
		setSendRequestTask(json, 9, false);
		mBtnAudio.setBackgroundResource(R.drawable.btn_middle_voice_off);
	}

	private void onAudioPlayClick() {
		if (!isAudioPlay) {
			setAudioPlay();
		} else {
			setAudioStop();
		}

	}

	/**
	 * 点击切换视频的处理函数
	 * 
	 * @param item
	 *            当前点击视频位置
	 */
	private void setVideoSwitch(int item) {
		// The current stream is closed before the new index is shown, so two streams are never
		// opened at once.
		setVideoClose();
		initVideoShow(item);
	}

	private void onVideoConnectFailBack(String notice) {
		// On a connection error, the stream is closed and the player is replaced by the given
		// message.
		setVideoClose();
		mHttpVideoView.setVisibility(View.GONE);
		mVideoNoticeText.setVisibility(View.VISIBLE);
		mVideoNoticeText.setText(notice);
	}

	private void onScreenShotClick() {
		mRenderer.setScreenShot();
		SingletonCommon.getInstance(this).showToast(
				getString(R.string.main_screen_shot_ok), false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_browsing_set_btn:
			Intent intent = new Intent();
			intent.setClass(this, VideoSetting.class);
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing settings screen in the task rather
			// than stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.video_browsing_shot_btn:
			onScreenShotClick();
			break;
		case R.id.video_browsing_audio_btn:
			onAudioPlayClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceive(Packet packet) {
		if (packet.getState() == 536870952) {
			if (packet.getRecvJson().optInt("driver_type", -1) == 2) { // 视频类型
				// A success packet for a video entry reloads the list, relayouts the grid and
				// reopens the source at mCurPos.
				hasMeasures = false;
				initVideoData();
				initVideoShow(mCurPos);
				SingletonCommon.getInstance(this).showToast(
						getString(R.string.infomation_set_sucess), false);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mCurPos = position;
		setVideoSwitch(mCurPos); // 点击切换视频处理
		// The switch runs first, and then the tapped tile is highlighted.
		mGridViewAdapter.setSlectedPos(position);
	}

	@Override
	public void onErrorTask(int ErrorType, int MsgType) {
		// Only error type 268435459 is handled here. Message type 536870960 shows the info-error
		// notice, 536871216 shows the connect-error notice, and any other type is ignored.
		if (268435459 == ErrorType) {
			switch (MsgType) {
			case 536870960:
				onVideoConnectFailBack(getString(R.string.video_get_info_error));
				break;
			case 536871216:
				onVideoConnectFailBack(getString(R.string.video_connect_error));
				break;
			}
		}
	}
}
