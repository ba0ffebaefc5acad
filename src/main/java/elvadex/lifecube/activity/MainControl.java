/*
 * Drives a room-by-room control screen. It takes a sorted snapshot of the shared room map and
 * turns it into a grid of named rooms. For the selected room it fills three device lists from the
 * shared device list and shows one of them through a single DeviceAdapter, whose list reference
 * setSlectBackground swaps. Room taps, onRestart and some incoming packets all rerun initRoomInfo
 * and then initDeviceInfo with tempCurRoomPos, so grid position and room id stay paired. Video,
 * audio and device commands go out through setSendRequestTask, and replies come back through
 * onReceive and onErrorTask.
 */
package elvadex.lifecube.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvadex.lifecube.adapter.RoomGridViewAdapter;
import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.protocol.DeviceProtocol;
import elvadex.lifecube.protocol.RemoteProtocol;
import elvadex.lifecube.view.CameraRenderer;
import elvadex.lifecube.view.HttpVideoView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mycity.lite.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the three device-type tabs and the two video buttons itself, and for room
 * grid taps through onItemClick.
 */
public class MainControl extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView mTitleName;
	private RelativeLayout mLightLyout, mCurtainLayout, mElectLayout;
	private CameraRenderer mRender;
	private Button mVideoSet, mBtnAudio;
	private HttpVideoView mHttpVideoView;
	private ListView mDeviceListView;
	private DeviceAdapter mDeviceAdapter;
	private FloatLightDimmer mLightDimmer;
	private GridView mRoomGridView;
	private RoomGridViewAdapter mRoomGridAdapter;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Pixel height of the horizontal scroll view, read during pre-draw; all grid widths are
	 * derived from it.
	 */
	private int mGridViewHeight;
	/**
	 * False means the next pre-draw pass rebuilds the grid sizing and adapter; that pass sets it
	 * back to true.
	 */
	private boolean hasMeasures = false;
	private TextView mRoomNameText, mRoomNoticeText, mDeviceNoticeText ;
	private TextView mVideoNoticeText;
	/**
	 * One map per named room, with keys img and room_name, kept in the same order as mRoomIdList.
	 */
	private List<Map<String, Object>> mRoomListData;
	private List<JSONObject> mLightListData, mCurtainListData,
			mElectronicListData;
	/**
	 * mDeviceIdList gets the id of every device in the shared list, whatever its room; mRoomIdList
	 * maps grid position to room id.
	 */
	private List<Integer> mDeviceIdList, mRoomIdList;
	private Map<Integer, JSONObject> mapRoomData;
	private boolean isAudioPlay = false;
	/**
	 * Values stored in tempDeviceTypeFlag to remember which tab is shown.
	 */
	private final int TYPE_LIGHT = 1, TYPE_CURTAIN = 2, TYPE_ELEC = 3;
	/**
	 * tempCurRoomPos is a grid position, not a room id, and survives restarts; tempDeviceTypeFlag
	 * stays -1 until a tab is first selected and then keeps the last tab.
	 */
	private int tempCurRoomPos = 0, tempDeviceTypeFlag = -1;
	/**
	 * Room id whose devices are listed; it keeps its previous value when a position is out of
	 * range.
	 */
	private int local_room_id = -1;
	/**
	 * Gate for the row sort buttons: each list rebuild sets it, and one sort request clears it, so
	 * only one sort is sent per rebuild.
	 */
	private boolean boolButtonClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		mLightLyout = (RelativeLayout) findViewById(R.id.btn_device_light_layout);
		mCurtainLayout = (RelativeLayout) findViewById(R.id.btn_device_curtain_layout);
		mElectLayout = (RelativeLayout) findViewById(R.id.btn_device_elec_layout);
		mVideoSet = (Button)this.findViewById(R.id.control_video_btn_set);
		mBtnAudio = (Button)this.findViewById(R.id.control_video_btn_voice);
		mHttpVideoView = (HttpVideoView)findViewById(R.id.control_httpvideo);
		mDeviceListView = (ListView) findViewById(R.id.listview_device);
		mRoomGridView = (GridView) findViewById(R.id.control_gridview_id);
		mRoomNameText = (TextView) findViewById(R.id.text_room_name);
		mRoomNoticeText = (TextView) findViewById(R.id.control_room_notice_text);
		mDeviceNoticeText = (TextView) findViewById(R.id.control_device_notice_text);
		mVideoNoticeText = (TextView) findViewById(R.id.control_video_notice_text);
		mTitleName = (TextView) this.findViewById(R.id.main_title_name);
		mTitleName.setText(getString(R.string.main_control));
		MainVideo.VideoFullScreenTag = 3;

		mVideoSet.setOnClickListener(this);
		mLightLyout.setOnClickListener(this);
		mCurtainLayout.setOnClickListener(this);
		mElectLayout.setOnClickListener(this);
		mBtnAudio.setOnClickListener(this);
		mDeviceIdList = new ArrayList<Integer>();
		mLightListData = new ArrayList<JSONObject>();
		mCurtainListData = new ArrayList<JSONObject>();
		mElectronicListData = new ArrayList<JSONObject>();
		mRoomListData = new ArrayList<Map<String, Object>>();
		mRoomIdList = new ArrayList<Integer>();
		// The adapter starts on the light list; later tab changes hand it another list reference.
		mDeviceAdapter = new DeviceAdapter(this, mLightListData);
		mDeviceListView.setAdapter(mDeviceAdapter);

		// Rooms are built first because initDeviceInfo turns position 0 into a room id through
		// mRoomIdList.
		initRoomInfo(0);

		// With no named room, initDeviceInfo is skipped, so no tab is selected and the device
		// lists stay empty.
		if (mRoomIdList.size() > 0) {
			initDeviceInfo(0);
		}

		mHttpVideoView.setActivity(this);
		mRender = CameraRenderer.getInstance(this);
		mHttpVideoView.setRenderer(mRender);
		// Must come after initRoomInfo, which creates mapRoomData; setFirstVideoOpen reads its
		// size at once.
		setFirstVideoOpen();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Forces the next pre-draw to rebuild the grid, so room changes made while the activity
		// was stopped are shown.
		hasMeasures = false;
		mHttpVideoView.setActivity(this);
		initRoomInfo(tempCurRoomPos);
		initDeviceInfo(tempCurRoomPos);
		// Reopens the camera bound to the remembered room; the audio is then forced off.
		setVideoSwitch(tempCurRoomPos);
		setAudioStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// setVideoClose also stops audio and the renderer, so nothing keeps streaming while the
		// screen is not in front.
		setVideoClose();
	}

	/**
	 * id is the grid position whose room name goes into the title; it is passed on to
	 * initRoomGridView.
	 */
	private void initRoomInfo(int id) {
		// Both lists are emptied before refilling, so repeated calls do not duplicate rooms.
		if (mRoomListData != null && mRoomListData.size() > 0) {
			mRoomListData.clear();
		}
		if (mRoomIdList != null && mRoomIdList.size() > 0) {
			mRoomIdList.clear();
		}
		// The TreeMap copy orders rooms by ascending key, so grid position i is the i-th named room
		// in key order. Later changes to MapData.RoomData are not seen until this runs again.
		mapRoomData = new TreeMap<Integer, JSONObject>(MapData.RoomData);
		Collection<JSONObject> r_c = mapRoomData.values();
		Iterator<JSONObject> r_it = r_c.iterator();
		while (r_it.hasNext()) {
			JSONObject roomjson = r_it.next();
			// Rooms whose room_name is missing or JSON null get no grid entry.
			if (!roomjson.isNull("room_name")) {
				Map<String, Object> r_map = new HashMap<String, Object>();
				r_map.put("img", R.drawable.room_background);
				r_map.put("room_name",
						roomjson.optString("room_name", "null"));
				mRoomListData.add(r_map);
				// Only rooms with a name add a grid entry and an id, so grid position i is the
				// room mRoomIdList.get(i).
				mRoomIdList.add(roomjson.optInt("room_id"));
			}
		}
		// The notice is shown only when no room has a name; the grid is not set up in that case.
		if (mRoomIdList.size() > 0) {
			initRoomGridView(id);
			mRoomNoticeText.setVisibility(View.GONE);
		} else {
			mRoomNoticeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A position past the end of the list leaves the previous title text unchanged.
	 */
	private void initRoomGridView(int pos) {
		if (mRoomListData.size() > 0
				&& pos < mRoomListData.size()) {
			mRoomNameText.setText(mRoomListData.get(pos).get("room_name")
					.toString());
		}

		// Sizing waits for pre-draw because a view's height is still zero before its first layout.
		ViewTreeObserver mViewTreeObserver = getWindow().getDecorView()
				.getViewTreeObserver();

		// Sizes the room grid once the scroll view height is known
		mViewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// This listener is added on every initRoomInfo call and is never removed, so it
				// fires before every frame. The flag makes the sizing run once per reset;
				// onRestart and a room update clear it so the grid is rebuilt for the current
				// room count.
				if (!hasMeasures) {
					mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.control_horizontalscrollview_id);
					mGridViewHeight = mHorizontalScrollView.getHeight();
					// Example: with a height of 120 px and 4 rooms, the grid is 4*120*3/2 = 720 px
					// wide and each column is 120*5/4 = 150 px, so four columns plus three 3 px
					// gaps (609 px) fit.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							mRoomListData.size() * mGridViewHeight * 3 / 2,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					mRoomGridView.setLayoutParams(params);
					mRoomGridView.setColumnWidth(mGridViewHeight * 5 / 4);
					mRoomGridView.setNumColumns(mRoomListData.size());
					mRoomGridView.setStretchMode(GridView.NO_STRETCH);
					mRoomGridView.setGravity(Gravity.CENTER);
					mRoomGridView.setHorizontalSpacing(3);
					mRoomGridAdapter = new RoomGridViewAdapter(MainControl.this,
							mGridViewHeight, mRoomListData);
					mRoomGridView.setAdapter(mRoomGridAdapter);
					// The new adapter is given the remembered selection.
					mRoomGridAdapter.setSlectedPos(tempCurRoomPos);
					hasMeasures = true;
				}
				// By this point it is always true, so the pending frame is drawn.
				return hasMeasures;
			}
		});
		mRoomGridView.setOnItemClickListener(this);
	}

	/**
	 * Opens video for the first room, in ascending key order, whose first bound video id exists in
	 * VideoData. Unlike the grid, this also searches rooms without a name.
	 */
	private void setFirstVideoOpen() {
		if (mapRoomData.size() > 0) {
			// There are three outcomes without a match: no rooms leaves an empty notice, no
			// cameras shows the null notice, and cameras with no binding leave the unbind notice
			// set here.
			if(MapData.VideoData.size() > 0){
				mHttpVideoView.setVisibility(View.GONE);
				mVideoNoticeText.setVisibility(View.VISIBLE);
				mVideoNoticeText.setText(getString(R.string.setting_control_video_unbind_notice));

				Collection<JSONObject> r_c = mapRoomData.values();
				Iterator<JSONObject> r_it = r_c.iterator();
				while (r_it.hasNext()) {
					JSONObject roomjson = r_it.next();
					// Only the first element of room_videoarray is considered; if it is missing or
					// not an object, the id becomes -1.
					if (!roomjson.isNull("room_videoarray")) {
						JSONArray jsonarray = roomjson.optJSONArray("room_videoarray");
						JSONObject jsonobj = jsonarray.optJSONObject(0);
						int bind_video = jsonobj == null ? -1 : jsonobj.optInt("driver_id", -1);
						if (MapData.VideoData.containsKey(bind_video)) {
							JSONObject videojson = MapData.VideoData.get(bind_video);
							setVideoOpen(videojson);
							// Returning at the first match means only one stream is opened.
							return;
						}
					}
				}
			}else{
				mHttpVideoView.setVisibility(View.GONE);
				mVideoNoticeText.setVisibility(View.VISIBLE);
				mVideoNoticeText.setText(getString(R.string.setting_control_video_null_notice));
			}

		}else{
			mHttpVideoView.setVisibility(View.GONE);
			mVideoNoticeText.setVisibility(View.VISIBLE);
			mVideoNoticeText.setText("");
		}
	}

	/**
	 * Rebuilds the light, curtain and electrical lists for grid position pos from
	 * MapData.RoomDataList. The lists are emptied in place, so the adapter sees no change until
	 * initDeviceTypeListShow calls refleshAdapter.
	 */
	private void initDeviceInfo(int pos) {
		if (mDeviceIdList != null && mDeviceIdList.size() > 0) {
			mDeviceIdList.clear();
		}
		if (mLightListData != null && mLightListData.size() > 0) {
			mLightListData.clear();
		}
		if (mCurtainListData != null && mCurtainListData.size() > 0) {
			mCurtainListData.clear();
		}
		if (mElectronicListData != null && mElectronicListData.size() > 0) {
			mElectronicListData.clear();
		}
		Iterator<JSONObject> d_it = MapData.RoomDataList.iterator();
		try {
			// An out-of-range pos keeps the previous local_room_id, so the earlier room's devices
			// are listed again.
			if (mRoomIdList.size() > 0
					&& pos < mRoomIdList.size()) {
				local_room_id = mRoomIdList.get(pos);
			}

			while (d_it.hasNext()) {
				JSONObject devicejson = d_it.next();
				// An entry that has a device_id is treated as a device; any other entry is checked
				// for rc_id.
				if (devicejson.optInt("device_id", -1) != -1) {
					// getInt throws if device_room or device_type is missing. The catch then ends
					// the loop, leaving the lists only partly filled.
					int device_room_id = devicejson.getInt("device_room");
					int device_type = devicejson.getInt("device_type");
					mDeviceIdList.add(devicejson.getInt("device_id"));
					if (local_room_id == device_room_id) {
						// Any type outside these three groups is collected in no list.
						if (device_type == 0x81 || device_type == 0x94) {
							mLightListData.add(devicejson);
						} else if (device_type == 0x82) {
							mCurtainListData.add(devicejson);
						} else if (device_type == 0x83 || device_type == 0x87
								|| device_type == 0x90 || device_type == 0x91 || device_type == 0x89) {
							mElectronicListData.add(devicejson);
						}
					}
				} else {
					// Remote controls are listed with the electrical devices
					if (!devicejson.isNull("rc_id")) {
						int id = devicejson.getInt("rc_id");
						int rc_room_id = devicejson.getInt("rc_room");
						// Remotes with rc_id -1 are left out; a remote without rc_room throws.
						if (rc_room_id == local_room_id && id != -1) {
							mElectronicListData.add(devicejson);
						}
					}
				}
			}

		} catch (JSONException e) {
			System.out.println("-- Error: initDeviceInfo JSONException! -- ");
			System.out.println("-- Error:" + e.getMessage());
			e.printStackTrace();
		}

		// Runs outside the try, so the tab and adapter are refreshed even after a JSON error.
		initDeviceTypeListShow();
	}

	/**
	 * Keeps the last chosen tab. Before any tab is chosen, it picks the first non-empty list in
	 * the order light, curtain, electrical, and falls back to lights if all are empty.
	 */
	private void initDeviceTypeListShow() {
		if (tempDeviceTypeFlag == TYPE_LIGHT) {
			setSlectBackground(true, false, false);
		} else if (tempDeviceTypeFlag == TYPE_CURTAIN) {
			setSlectBackground(false, true, false);
		} else if (tempDeviceTypeFlag == TYPE_ELEC) {
			setSlectBackground(false, false, true);
		} else {
			if (mLightListData.size() > 0) {
				setSlectBackground(true, false, false);
			} else if (mCurtainListData.size() > 0) {
				setSlectBackground(false, true, false);
			} else if (mElectronicListData.size() > 0) {
				setSlectBackground(false, false, true);
			} else {
				setSlectBackground(true, false, false);
			}
		}
		// Re-arms the sort button for the freshly built list.
		boolButtonClick = true;
	}

	/**
	 * Only one flag is honoured, checked in the order light, curtain, elec; if all three are false
	 * nothing changes. The chosen tab is recorded, the adapter points at its list, and the empty
	 * notice shows only when that list is empty.
	 */
	private void setSlectBackground(boolean light, boolean curtain, boolean elec) {
		int resIdPressleft = R.drawable.btn_middle_control_devide_press_left;
		int resIdOn = R.drawable.btn_middle_control_devide_on;
		if (light) {
			tempDeviceTypeFlag = TYPE_LIGHT;
			mLightLyout.setBackgroundResource(resIdPressleft);
			mCurtainLayout.setBackgroundResource(resIdOn);
			mElectLayout.setBackgroundResource(resIdOn);
			mDeviceAdapter.refleshAdapter(mLightListData);
			if (mLightListData.size() > 0) {
				mDeviceNoticeText.setVisibility(View.GONE);
			} else {
				mDeviceNoticeText.setVisibility(View.VISIBLE);
			}
		} else if (curtain) {
			tempDeviceTypeFlag = TYPE_CURTAIN;
			mLightLyout.setBackgroundResource(resIdOn);
			mCurtainLayout.setBackgroundResource(resIdPressleft);
			mElectLayout.setBackgroundResource(resIdOn);
			mDeviceAdapter.refleshAdapter(mCurtainListData);
			if (mCurtainListData.size() > 0) {
				mDeviceNoticeText.setVisibility(View.GONE);
			} else {
				mDeviceNoticeText.setVisibility(View.VISIBLE);
			}
		} else if (elec) {
			tempDeviceTypeFlag = TYPE_ELEC;
			mLightLyout.setBackgroundResource(resIdOn);
			mCurtainLayout.setBackgroundResource(resIdOn);
			mElectLayout.setBackgroundResource(resIdPressleft);
			mDeviceAdapter.refleshAdapter(mElectronicListData);
			if (mElectronicListData.size() > 0) {
				mDeviceNoticeText.setVisibility(View.GONE);
			} else {
				mDeviceNoticeText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sets the flag and icon at once, without waiting for any reply to the code 8 request.
	 */
	private void setAudioPlay(){
		isAudioPlay = true;
		JSONObject json = new JSONObject();
		setSendRequestTask(json,8,false);
		mBtnAudio.setBackgroundResource(R.drawable.btn_middle_voice_on);
	}
	
	private void setAudioStop(){
		isAudioPlay = false;
		JSONObject json = new JSONObject();
		setSendRequestTask(json,9,false);
		mBtnAudio.setBackgroundResource(R.drawable.btn_middle_voice_off);
	}
	
	/**
	 * Toggles on the local flag only, not on any reported player state.
	 */
	private void onAudioPlayClick(){
		if(!isAudioPlay){
			setAudioPlay();
		}else{
			setAudioStop();
		}
	}
	
	/**
	 * json is a VideoData entry. Its driver_revers value, 0 if absent, is handed to the renderer
	 * after the code 6 request is sent.
	 */
	private void setVideoOpen(JSONObject json){
		mHttpVideoView.setVisibility(View.VISIBLE);
		mVideoNoticeText.setVisibility(View.GONE);
		setSendRequestTask(json,6,false);
		mRender.setRenderStart(json.optInt("driver_revers",0));
	}
	
	/**
	 * Stops audio first, then the renderer, then sends the code 7 request; setVideoSwitch and
	 * onVideoConnectFailBack rely on this to clear any running stream.
	 */
	private void setVideoClose(){
		setAudioStop();
		mRender.setRenderStop();
		JSONObject json = new JSONObject();
		setSendRequestTask(json,7,false);
	}
	
	/**
	 * id is a grid position. The current stream is closed before the camera bound to that room is
	 * looked up.
	 */
	private void setVideoSwitch(int id){
		setVideoClose();

		if(id < mRoomIdList.size()){
			int roomid = mRoomIdList.get(id);
			System.out.println("________mRoomIdList.get(id);_________:"+ roomid);
			// mRoomIdList and mapRoomData are built in the same initRoomInfo pass, so a listed
			// room id is always found here.
			JSONObject json = mapRoomData.get(roomid);
			System.out.println("________mapRoomData.get(roomid);_________:"+ json);
			if (!json.isNull("room_videoarray")) {
				JSONArray jsonarray = json.optJSONArray("room_videoarray");
				JSONObject jsonobj = jsonarray.optJSONObject(0);
				System.out.println("________mapRoomData.get(roomid);_________:"+ json);
				int bind = jsonobj == null ? -1 : jsonobj.optInt("driver_id", -1);
				System.out.println("________jsonarray.optJSONObject(0);_________:"+ jsonobj);
				if (MapData.VideoData.containsKey(bind)) {
					JSONObject videojson = MapData.VideoData.get(bind);
					setVideoOpen(videojson);
				} else {
					mHttpVideoView.setVisibility(View.GONE);
					mVideoNoticeText.setVisibility(View.VISIBLE);
					mVideoNoticeText.setText(getString(R.string.setting_control_video_unbind_notice));
				}
			} else {
				mHttpVideoView.setVisibility(View.GONE);
				mVideoNoticeText.setVisibility(View.VISIBLE);
				mVideoNoticeText.setText(getString(R.string.setting_control_video_unbind_notice));
			}
		}else{
			mHttpVideoView.setVisibility(View.GONE);
			mVideoNoticeText.setVisibility(View.VISIBLE);
			mVideoNoticeText.setText("");
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.control_video_btn_voice:
			onAudioPlayClick();
			break;
		// Opens the video settings screen; leaving this one triggers onPause, which closes the
		// stream.
		case R.id.control_video_btn_set:
			Intent intent = new Intent();
			intent.setClass(this,VideoSetting.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// Tab clicks go through setSlectBackground, which records the tab so later rebuilds keep
		// it.
		case R.id.btn_device_light_layout:
			setSlectBackground(true, false, false);
			break;
		case R.id.btn_device_curtain_layout:
			setSlectBackground(false, true, false);
			break;
		case R.id.btn_device_elec_layout:
			setSlectBackground(false, false, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Row adapter over a list of device or remote JSON objects. It shows a name, a state icon, a
	 * sort button and a control button for each row.
	 */
	class DeviceAdapter extends BaseAdapter {

		/**
		 * Holder of the row being bound. getView sets it, and the name and state helpers write
		 * into it, so they must run only inside getView after it is set.
		 */
		private ViewHolder mViewHolder = null;
		private Activity mActivity;
		private List<JSONObject> mListData;

		public DeviceAdapter(Activity context, List<JSONObject> listItems) {
			mActivity = context;
			mListData = listItems;
		}

		/**
		 * Keeps the given reference without copying it, so later in-place clears and refills of
		 * that list are what the rows show.
		 */
		public void refleshAdapter(List<JSONObject> listItems) {
			mListData = listItems;
			DeviceAdapter.this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag instead of calling findViewById
			// again.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.listview_control, null);
				mViewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.list_device_layout);
				mViewHolder.mSetPiror = (Button) convertView.findViewById(R.id.list_btn_set_prior);
				mViewHolder.mDeviceIcon = (ImageView) convertView.findViewById(R.id.list_btn_device_type);
				mViewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.list_text_device_name);
				mViewHolder.mDeviceControl = (Button) convertView.findViewById(R.id.list_btn_device_control);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// The row's JSON is captured final, and all three listeners are reassigned on every
			// bind, so a recycled row never acts on its previous device.
			final JSONObject device_json = mListData.get(position);
			initListInfoShow(device_json);
			/**
			 * Sort button
			 */
			mViewHolder.mSetPiror.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Sets bSortRefresh before the request, then closes the gate until the next
					// list rebuild.
					if (boolButtonClick) {
						UserData.bSortRefresh = true;
						sendDeviceSort(device_json);
						boolButtonClick = false;
					}
				}
			});

			/**
			 * Row click: open/close the device, locks ask for a password first
			 */
			mViewHolder.layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!device_json.isNull("device_type")){
						// 135 is the same value as 0x87, the type that gets the lock icon; those
						// rows go through the password dialog. Rows without device_type ignore the
						// click.
						if(device_json.optInt("device_type") == 135){
							showInputPasswordDialog(BASE_DIALOG_ACT_CTRL, null, device_json);
						}else{
							sendOpenClose(device_json);
						}
					}
				}
			});

			/**
			 * Control button
			 */
			mViewHolder.mDeviceControl.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Device rows act by type: 0x81 only shows a toast, 0x94 toggles the dimmer
					// panel, 0x82 pauses, and other types do nothing. A remote row opens
					// MainControlRemote only when rc_id is above 0.
					if (!device_json.isNull("device_id")) {
						int device_type = device_json.optInt("device_type",-1);
						if (device_type == 0x81) {
							String str_notice = getString(R.string.main_wish);
							SingletonCommon.getInstance(MainControl.this).showToast(str_notice,false);
						} else if (device_type == 0x94) {
							sendLightDimmer(device_json);
						} else if (device_type == 0x82) {
							sendCurtainPause(device_json);
						}
					} else {
						if (!device_json.isNull("rc_id")) {
							final int rc_id = device_json.optInt("rc_id", -1);
							if (rc_id > 0) {
								Intent intent = new Intent();
								intent.putExtra("RC_ID", rc_id);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(MainControl.this,MainControlRemote.class);
								startActivity(intent);
							}
						}
					}
				}
			});
			return convertView;
		}

		private void initListInfoShow(JSONObject json) {
			initDeviceNameShow(json);
			initDeviceStateShow(json);
		}

		/**
		 * Uses device_name first, then rc_name, else clears the text so a recycled row drops its
		 * old name.
		 */
		private void initDeviceNameShow(JSONObject json) {
			if (json != null) {
				if (!json.isNull("device_name")) {
					String name = json.optString("device_name");
					mViewHolder.mDeviceName.setText(name);
				} else if (!json.isNull("rc_name")) {
					String name = json.optString("rc_name");
					mViewHolder.mDeviceName.setText(name);
				} else {
					mViewHolder.mDeviceName.setText("");
				}
			}
		}

		/**
		 * State 101 and any other value except 0, including a missing state (-1), show the on
		 * icon; only 0 shows the off icon. The icon is made visible again first, because
		 * remote-less rows hide it.
		 */
		private void initDeviceStateShow(JSONObject json) {
			if (json != null) {
				mViewHolder.mDeviceIcon.setVisibility(View.VISIBLE);
				if (!json.isNull("device_type")) {
					int device_type = json.optInt("device_type", -1);
					int device_state = json.optInt("device_state", -1);
					// The control button is hidden for 0x81 and shown for 0x94; both use the light
					// control background.
					if (device_type == 0x81 || device_type == 0x94) {
						if (device_type == 0x81) {
							mViewHolder.mDeviceControl.setVisibility(View.GONE);
						} else {
							mViewHolder.mDeviceControl.setVisibility(View.VISIBLE);
						}
						mViewHolder.mDeviceControl.setBackgroundResource(R.drawable.btn_control_light_control_selecter);
						if (device_state == 101) {
							mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_light_on);
						} else if (device_state == 0) {
							mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_light_off);
						} else {
							mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_light_on);
						}
					} else if (device_type == 0x82) {
						mViewHolder.mDeviceControl.setVisibility(View.VISIBLE);
						mViewHolder.mDeviceControl.setBackgroundResource(R.drawable.btn_control_curtain_pause_selecter);
						if (device_state == 101) {
							mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_curtain_on);
						} else if (device_state == 0) {
							mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_curtain_off);
						} else {
							mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_curtain_on);
						}
					} else if (device_type == 0x83 || device_type == 0x90
							|| device_type == 0x91 || device_type == 0x89) {
						mViewHolder.mDeviceControl.setVisibility(View.GONE);
						if (device_state == 101) {
							mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_elec_on);
						} else if (device_state == 0) {
							mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_elec_off);
						} else {
							mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_elec_on);
						}
					} else if(device_type == 0x87){
						mViewHolder.mDeviceControl.setVisibility(View.GONE);
						mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.device_setting_lock);
					}
				} else {
					if (!json.isNull("rc_name")) {
						mViewHolder.mDeviceControl.setVisibility(View.VISIBLE);
						mViewHolder.mDeviceControl.setBackgroundResource(R.drawable.btn_control_remote_selecter);
						mViewHolder.mDeviceIcon.setBackgroundResource(R.drawable.rc_setting_icon);
					} else {
						mViewHolder.mDeviceControl.setVisibility(View.GONE);
						mViewHolder.mDeviceIcon.setVisibility(View.GONE);
					}
				}
			}
		}

		class ViewHolder {
			RelativeLayout layout;
			Button mSetPiror;
			Button mDeviceControl;
			ImageView mDeviceIcon;
			TextView mDeviceName;
		}
	}

	/**
	 * Sends a sort request for the device or remote, then reloads the remote list.
	 */
	private void sendDeviceSort(JSONObject json){
		// Only USER_TYPE 1 may sort; any other user only gets a toast.
		if(UserData.USER_TYPE == 1){
			// The shared device list is emptied before the request goes out, so a fast reply is
			// not wiped. Any initDeviceInfo call made before it is filled again builds empty lists.
			MapData.RoomDataList.clear();
			DeviceProtocol dp = new DeviceProtocol();
			if(!json.isNull("device_id")){
				int device_id = json.optInt("device_id", -1);
				// Devices and remotes are sent the same sort call with their own id.
				dp.setSortJson(device_id,0xEFFF);
				setSendRequestTask(dp.getDeviceJson(),1,false);
			}else if(!json.isNull("rc_id")){
				int rc_id = json.optInt("rc_id",-1);
				dp.setSortJson(rc_id, 0xEFFF);
				setSendRequestTask(dp.getDeviceJson(),1,false);
			}

			// The remote list request is sent even when the entry had neither device_id nor rc_id.
			RemoteProtocol rcp = new RemoteProtocol();
			rcp.setReqJson();
			setSendRequestTask(rcp.getRemoteJson(),1,false);
		}else{
			String str_notice = getString(R.string.limited_authority);
			SingletonCommon.getInstance(this).showToast(str_notice,false);
		}
	}
	
	/**
	 * Toggles the device: off (0) becomes on (101), anything else becomes off.
	 */
	private void sendOpenClose(JSONObject json){
		// A missing device_state requests 0, and a missing device_id is sent as -1.
		if(json != null){
			int reqState = 0;
			DeviceProtocol dp = new DeviceProtocol();
			int device_id = json.optInt("device_id", -1);
			if (!json.isNull("device_state")) {
				int curState = json.optInt("device_state", 0);
				if (curState == 0) {
					reqState = 101;
					dp.setControlJson(reqState, device_id);
				} else {
					reqState = 0;
					dp.setControlJson(reqState, device_id);
				}
			} else {
				reqState = 0;
				dp.setControlJson(reqState, device_id);
			}
			setSendRequestTask(dp.getDeviceJson(),1,false);
		}
	}
	
	/**
	 * Shows or hides the dimmer panel.
	 */
	private void sendLightDimmer(JSONObject json){
		// One FloatLightDimmer is created on first use and reused; a second tap on the control
		// button hides it.
		if(json != null){
			if (mLightDimmer == null)
				mLightDimmer = new FloatLightDimmer(this);
			if (mLightDimmer.isFloatViewShow()) {
				mLightDimmer.removeFloatView();
			} else {
				mLightDimmer.createFloatView(json);
			}
		}
	}
	
	/**
	 * Pauses the curtain.
	 */
	private void sendCurtainPause(JSONObject json){
		if(json != null){
			DeviceProtocol dp = new DeviceProtocol();
			int device_id = json.optInt("device_id", -1);
			dp.setControlJson(104,device_id);
			setSendRequestTask(dp.getDeviceJson(),1,false);
		}
	}
	
	/**
	 * Closes the stream first so the renderer and audio stop, then shows the given message in
	 * place of the video.
	 */
	private void onVideoConnectFailBack(String notice){
		setVideoClose();
		mHttpVideoView.setVisibility(View.GONE);
		mVideoNoticeText.setVisibility(View.VISIBLE);
		mVideoNoticeText.setText(notice);
	}

	@Override
	public void onReceive(Packet packet) {
		// Dispatches on the packet state. One value rebuilds rooms and devices, three others
		// rebuild only the devices, and two show the reply's error text; any other state is
		// ignored.
		int flag = packet.getState();
		if (flag == 536870935) {
			// The room list changed, so the grid is sized again.
			hasMeasures = false;
			initRoomInfo(tempCurRoomPos);
			initDeviceInfo(tempCurRoomPos);
		} else if (flag == 536870945
				|| flag == 536870946
				|| flag == 536871016) {
			initDeviceInfo(tempCurRoomPos);
		}else if(flag == 536870947
				||flag == 536870950){
			// Without an error field, the literal text "null" is shown.
			String error = packet.getRecvJson().optString("error", "null");
			SingletonCommon.getInstance(this).showToast(error,false);
		}
	}

	@Override
	public void onErrorTask(int ErrorType, int MsgType) {
		// Only one error type is handled; its two message types each map to a different notice
		// shown through onVideoConnectFailBack.
		if(ErrorType == 268435459){
			switch(MsgType){
				case 536870960:
					onVideoConnectFailBack(getString(R.string.video_get_info_error));
					break;
				case 536871216:
					onVideoConnectFailBack(getString(R.string.video_connect_error));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so POINTER_UP is matched for any finger. Only
		// touches that no view consumed reach this handler.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_UP:
			// Any such touch dismisses an open dimmer panel; the event is still passed to the
			// superclass.
			if (mLightDimmer != null && mLightDimmer.isFloatViewShow()) {
				mLightDimmer.removeFloatView();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the grid position, not a room id. Rooms are rebuilt before the position is used,
		// and video is switched last so it reads the fresh mRoomIdList.
		tempCurRoomPos = position;
		initRoomInfo(tempCurRoomPos);
		// hasMeasures is not reset here, so the adapter is kept and only its selection is moved.
		mRoomGridAdapter.setSlectedPos(tempCurRoomPos);
		initDeviceInfo(tempCurRoomPos);
		setVideoSwitch(tempCurRoomPos);
	}
}
