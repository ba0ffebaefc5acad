/*
 * Shows the user's lights, curtains, appliances, scenes and defence zones as a horizontal strip of
 * tiles, and lists the timers attached to the selected tile. initdevicelist sorts the shared
 * MapData tables by key and splits them into per-category lists. The first pre-draw pass measures
 * the grid height and shows the light category. After that, a category button or a tile click runs
 * initdeviceview, initDeviceText and initTimerList in turn. onReceive rebuilds the timer list when
 * the server reports a result. Scene and defence categories can be locked behind the server
 * password, depending on flags in UserData.USER_SAFE.
 */
package elvadex.lifecube.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import elvadex.lifecube.adapter.TimerDeviceGridviewAdapter;
import elvadex.lifecube.adapter.TimerListAdapter;
import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import mycity.lite.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时功能主控制界面，可添加、编辑、删除定时功能
 */
public class MainTimer extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView mTitleName;

	/**
	 * 按钮实例对象：灯光、 窗帘、 电器、 情景、 防区
	 */
	private Button mLightButton;
	private Button mCurtainButton;
	private Button mElectricButton;
	private Button mSceneButton;
	private Button mDefenceButton;

	private GridView mDeviceView;
	private TextView mDeviceType;
	private TextView mDevicePosition;
	private ListView mDeviceTimerList;

	/**
	 * Grid height in pixels, read once in the first pre-draw pass; initDeviceList sizes each tile
	 * column from it, so it is 0 until that pass has run.
	 */
	private int mGridViewHeight;
	private TimerDeviceGridviewAdapter mAdapter = null;

	/** 房间列表数据 **/
	private List<JSONObject> mListRoomData = new ArrayList<JSONObject>();
	/** 灯光数据 **/
	private List<JSONObject> mLightListData = new ArrayList<JSONObject>();
	/** 窗帘数据 **/
	private List<JSONObject> mCurtainListData = new ArrayList<JSONObject>();
	/** 电器数据 **/
	private List<JSONObject> mElectricListData = new ArrayList<JSONObject>();
	/** 情景数据 **/
	private List<JSONObject> mSceneListData = new ArrayList<JSONObject>();
	/** 防区数据 **/
	private List<JSONObject> mDefenseListData = new ArrayList<JSONObject>();

	/** 当前功能界面控制设备集合**/
	private List<JSONObject> mDeviceList = new ArrayList<JSONObject>();

	/** 定时器数据 **/
	public static List<JSONObject> mDeviceTimerData = new ArrayList<JSONObject>();
	/**
	 * Rebuilt on every initTimerList call and given mDeviceId, DEVICETYPE and the current device
	 * list.
	 */
	private TimerListAdapter mTimerListAdapter;

	/** GridView是否完成绘制的标识 **/
	private boolean hasMeasures = false;
	/**
	 * Category of the shown list, passed to TimerListAdapter: 0 for lights, curtains and
	 * appliances, 1 for scenes, 2 for defence zones.
	 */
	private int DEVICETYPE = 0;

	/** 当前选中条目 ***/
	private int mCurPos;
	/**
	 * Id of the selected tile, taken from device_id, scene_id or defense_id by initDeviceText.
	 */
	private int mDeviceId;
	/**服务器返回数据的类型**/
	public static int mServierMessageType=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);

		/** 初始化UI **/
		init();
		mTitleName = (TextView) findViewById(R.id.main_title_name);
		mTitleName.setText(getString(R.string.main_timer));
		initdevicelist();

		/** 确保在Activity的onCreate执行后执行 **/
		ViewTreeObserver mViewTreeObserver = getWindow().getDecorView()
				.getViewTreeObserver();
		// The grid has no height during onCreate, so the first layout pass is awaited before any
		// tiles are built.
		mViewTreeObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener stays registered and runs before every draw; this flag
						// limits the measuring and first fill to one pass. Returning true lets
						// that draw go ahead.
						if (!hasMeasures) {
							mGridViewHeight = mDeviceView.getHeight();
							initdeviceview(mLightListData);
							hasMeasures = true;
						}
						return true;
					}
				});

	}

	@Override
	public void onReceive(Packet packet) {
		// 控制结果返回
		if (packet.getState() == 536870965) {
				// Only message types 1 and 2 rebuild the timer list for the current tile; any
				// other value leaves the screen as it is.
				switch (mServierMessageType) {
				case 1:
					initTimerList(mCurPos);
					Toast.makeText(this, R.string.infomation_set_sucess, 2000)
							.show();
					break;
				case 2:
					initTimerList(mCurPos);
					Toast.makeText(this, R.string.infomation_set_sucess, 2000)
							.show();
					break;
				}
		} else if (packet.getState() == 536870966) {
			// The server's error text is shown as is, or the literal "null" if the packet has no
			// error field.
			String error = packet.getRecvJson().optString("error", "null");
			SingletonCommon.getInstance(this).showToast(error, false);
		}
	}

	private void init() {
		mLightButton = (Button) findViewById(R.id.timer_light);
		mCurtainButton = (Button) findViewById(R.id.timer_curtain);
		mElectricButton = (Button) findViewById(R.id.timer_electric);
		mSceneButton = (Button) findViewById(R.id.timer_scene);
		mDefenceButton = (Button) findViewById(R.id.timer_defense);

		mDeviceView = (GridView) findViewById(R.id.timer_gridview);
		mDeviceTimerList = (ListView) findViewById(R.id.timer_list);
		mDeviceType = (TextView) findViewById(R.id.timer_type_text_id);
		mDevicePosition = (TextView) findViewById(R.id.timer_position_text_id);

		mLightButton.setOnClickListener(this);
		mCurtainButton.setOnClickListener(this);
		mElectricButton.setOnClickListener(this);
		mSceneButton.setOnClickListener(this);
		mDefenceButton.setOnClickListener(this);
		mDeviceView.setOnItemClickListener(this);

		// The light button starts highlighted because the first pre-draw pass fills the grid with
		// light data.
		setButtonBackgroup(mLightButton);
	}

	/**
	 * 将获取的数据添加到集合里
	 */
	private void initdevicelist() {
		// Every list is cleared first, so calling this again rebuilds the lists from MapData
		// without duplicating entries.
		mListRoomData.clear();
		mLightListData.clear();
		mCurtainListData.clear();
		mElectricListData.clear();
		mSceneListData.clear();
		mDefenseListData.clear();

		Collection<JSONObject> mDeviceCollection = new TreeMap<Integer, JSONObject>(
				MapData.DeviceData).values(); // 根据key排序
		// Copying into a TreeMap orders the values by their integer key, which fixes the tile
		// order on screen.
		Iterator<JSONObject> mDeviceIterator = mDeviceCollection.iterator();
		while (mDeviceIterator.hasNext()) {
			JSONObject json = mDeviceIterator.next();
			// Entries whose device_id is -1 are skipped; an entry with no device_id reads as -2
			// and is still sorted by type.
			if (json.optInt("device_id", -2) != -1) {
				int device_type = json.optInt("device_type", -1);
				// Type codes 129 and 148 go to lights, 130 to curtains, and 131, 144 and 145 to
				// appliances; any other type is shown in no category.
				if (device_type == 129
						|| device_type == 148) {
					mLightListData.add(json);
				} else if (device_type == 130) {
					mCurtainListData.add(json);
				} else if (device_type == 131
						|| device_type == 144
						|| device_type == 145) {
					mElectricListData.add(json);
				}
			}
		}

		/** 情景的显示处理 **/
		Collection<JSONObject> mSceneCollection = new TreeMap<Integer, JSONObject>(
				MapData.SceneData).values(); // 根据key排序
		Iterator<JSONObject> mSceneIterator = mSceneCollection.iterator();
		while (mSceneIterator.hasNext()) {
			JSONObject json = mSceneIterator.next();
			mSceneListData.add(json);
		}

		/** 防区的显示处理 **/
		Collection<JSONObject> mDefenseCollection = new TreeMap<Integer, JSONObject>(
				MapData.DefenseData).values(); // 根据key排序
		Iterator<JSONObject> mDefenseIterator = mDefenseCollection.iterator();
		while (mDefenseIterator.hasNext()) {
			JSONObject defenseTempJson = mDefenseIterator.next();
			// A defence entry is listed only if it has both an id and an atype, and that atype is
			// 0 or 1.
			if (!defenseTempJson.isNull("defense_id")
					&& !defenseTempJson.isNull("defense_atype")) {
				int type = defenseTempJson.optInt("defense_atype", 0);
				if (type == 0 || type == 1) {
					mDefenseListData.add(defenseTempJson);
				}
			}
		}

		/** 房间数据 **/
		Collection<JSONObject> c = new TreeMap<Integer, JSONObject>(
				MapData.RoomData).values();
		Iterator<JSONObject> it = c.iterator();
		while (it.hasNext()) {
			JSONObject roomjson = it.next();
			mListRoomData.add(roomjson);
		}

	}

	/**
	 * 分类设备显示到GridView中
	 * 
	 * @param DeviceList
	 *            传入的设备实例集合
	 */
	private void initdeviceview(List<JSONObject> DeviceList) {
		// The list is stored by reference, not copied, so mDeviceList is the category list itself;
		// the selection also goes back to the first tile.
		mDeviceList = DeviceList;
		mCurPos = 0;
		// With an empty category, both labels are cleared and the grid gets zero columns.
		// initTimerList then builds a list holding only its trailing blank row.
		if (mDeviceList.size() == 0) {
			mDeviceType.setText("");
			mDevicePosition.setText("");
			initDeviceList();
			initTimerList(0);
		} else {
			initDeviceText(DeviceList, 0);
			initDeviceList();
			initTimerList(0);
		}
	}

	private void onLightClick() {
		setButtonBackgroup(mLightButton);
		DEVICETYPE = 0;
		initdeviceview(mLightListData);
	}

	private void onCurtainClick() {
		setButtonBackgroup(mCurtainButton);
		DEVICETYPE = 0;
		initdeviceview(mCurtainListData);
	}

	private void onElecClick() {
		setButtonBackgroup(mElectricButton);
		DEVICETYPE = 0;
		initdeviceview(mElectricListData);
	}

	private void onSceneClick() {
		// If the scene-lock flag is 1, the category opens only after a correct password in
		// showInputPasswordDialog(1).
		if (UserData.USER_SAFE.optInt("safe_scene_set", 0) == 1) {
			showInputPasswordDialog(1);
		} else {
			setButtonBackgroup(mSceneButton);
			DEVICETYPE = 1;
			initdeviceview(mSceneListData);
		}
	}

	private void onDefenseClick() {
		if (UserData.USER_SAFE.optInt("safe_defend_key", 0) == 1) {
			showInputPasswordDialog(2);
		} else {
			setButtonBackgroup(mDefenceButton);
			DEVICETYPE = 2;
			initdeviceview(mDefenseListData);
		}
	}

	/**
	 * device_type 1 opens scenes and 2 opens defence zones once the trimmed input equals
	 * UserData.ServerPassword. An empty input or a wrong password only shows a toast, and Cancel
	 * does nothing.
	 */
	public void showInputPasswordDialog(final int device_type) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_input_password, null);
		TextView TextUsername = (TextView) layout
				.findViewById(R.id.device_control_input_username);
		final EditText TextPassword = (EditText) layout
				.findViewById(R.id.device_control_input_password);
		TextUsername.setText(UserData.ServerUsername);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.main_input_pwd_notice);
		builder.setView(layout);
		builder.setPositiveButton(R.string.pub_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leading and trailing spaces are trimmed, so an input of only spaces
						// counts as empty.
						String str_passwrod = TextPassword.getText().toString()
								.trim();
						if (str_passwrod.equals("")) {
							SingletonCommon.getInstance(MainTimer.this)
									.showToast(
											getString(R.string.password_is_null),
											false);
						} else if (str_passwrod
								.equals(UserData.ServerPassword)) {

							if (1 == device_type) {
								setButtonBackgroup(mSceneButton);
								DEVICETYPE = 1;
								initdeviceview(mSceneListData);
							} else if (2 == device_type) {
								setButtonBackgroup(mDefenceButton);
								DEVICETYPE = 2;
								initdeviceview(mDefenseListData);
							}

						} else {
							SingletonCommon.getInstance(MainTimer.this)
									.showToast(
											getString(R.string.password_is_error),
											false);
						}
					}
				});
		builder.setNegativeButton(R.string.pub_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timer_light:
			onLightClick();
			break;
		case R.id.timer_curtain:
			onCurtainClick();
			break;
		case R.id.timer_electric:
			onElecClick();
			break;
		case R.id.timer_scene:
			onSceneClick();
			break;
		case R.id.timer_defense:
			onDefenseClick();
			break;
		}
	}

	/**
	 * 设置控制设备的文字说明
	 * 
	 * @param mDeviceData
	 *            传入的设备实例集合
	 * @param pos
	 *            当前控制设备在集合中位置
	 */
	public void initDeviceText(List<JSONObject> mDeviceData, int pos) {
		try {
			// The item kind is chosen by the first non-null key in the order device_id, scene_id,
			// defense_id. The name goes in the type label and the id into mDeviceId.
			if (!mDeviceData.get(pos).isNull("device_id")) {
				mDeviceType.setText(mDeviceData.get(pos).getString(
						"device_name"));
				// Every room is checked and the last room_id equal to device_room sets the
				// position label. If no room matches, the label keeps its previous text.
				for (int i = 0; i < mListRoomData.size(); i++) {
					if (mListRoomData.get(i).getInt("room_id") == mDeviceData
							.get(pos).getInt("device_room")) {
						mDevicePosition.setText(mListRoomData.get(i).getString(
								"room_name"));
					}
				}
				mDeviceId = mDeviceData.get(pos).getInt("device_id");
			} else if (!mDeviceData.get(pos).isNull("scene_id")) {
				mDeviceType.setText(mDeviceData.get(pos).getString("scene_name"));
				mDevicePosition.setText("");
				mDeviceId = mDeviceData.get(pos).getInt("scene_id");
			} else if (!mDeviceData.get(pos).isNull("defense_id")) {
				mDeviceType.setText(mDeviceData.get(pos).getString(
						"defense_name"));
				mDevicePosition.setText("");
				mDeviceId = mDeviceData.get(pos).getInt("defense_id");
			}
		} catch (JSONException e) {
			System.out.println("MainTimer--initDeviceText()--"+e);
			e.printStackTrace();
		}
	}

	/**
	 * 改变按钮点击和未点击时样式
	 * 
	 * @param TargetButton
	 *            当前接收事件的按钮
	 */
	private void setButtonBackgroup(Button TargetButton) {
		// All five buttons are reset to the normal background before the target is marked, so only
		// one appears pressed.
		mLightButton.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		mCurtainButton.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		mElectricButton.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		mSceneButton.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		mDefenceButton.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		TargetButton.setBackgroundResource(R.drawable.btn_middle_mobile_press);
	}

	/**
	 * 绑定设备控制数据到GridView
	 */
	@TargetApi(8)
	private void initDeviceList() {
		mAdapter = new TimerDeviceGridviewAdapter(this, mGridViewHeight,
				mDeviceList);

		// Each tile is 5/4 of the grid height wide and the grid is made wide enough for all tiles
		// in one row. For example, a height of 80 gives 100-pixel columns, and 3 devices give a
		// 300-pixel-wide grid.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				mDeviceList.size() * mGridViewHeight * 5 / 4,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mDeviceView.setLayoutParams(params);
		mDeviceView.setColumnWidth(mGridViewHeight * 5 / 4);
		mDeviceView.setNumColumns(mDeviceList.size());
		mDeviceView.setAdapter(mAdapter);
	}

	/**
	 * 绑定定时功能的数据到ListView中
	 * 
	 * @param pos
	 *            当前设备位置
	 */
	private void initTimerList(int pos) {
		// Timers come from MapData.TimeData sorted by key. Only those whose timer_device string
		// equals the matching id of the tile at pos are kept.
		Collection<JSONObject> mDeviceTimer = new TreeMap<Integer, JSONObject>(
				MapData.TimeData).values(); // 根据key排序
		Iterator<JSONObject> it = mDeviceTimer.iterator();
		// mDeviceTimerData is a static list shared beyond this instance; it is emptied before each
		// rebuild.
		mDeviceTimerData.clear();
		// An empty device list or an out-of-range pos skips the matching step and leaves only the
		// blank row.
		if (mDeviceList.size() > 0 && pos < mDeviceList.size()) {
			while (it.hasNext()) {
				JSONObject json = it.next();
				try {
					// timer_devicetype picks the id key to compare: 0 uses device_id, 1 uses
					// scene_id, 2 uses defense_id. If the selected item lacks that key, getString
					// throws. For example, a type 1 timer against a light tile is caught and
					// logged, and that timer is skipped.
					switch (json.getInt("timer_devicetype")) {
					case 0:
						if (json.getString("timer_device").equals(mDeviceList.get(
								pos).getString("device_id"))) {
							mDeviceTimerData.add(json);
						}
						break;
					case 1:
						if (json.getString("timer_device").equals(mDeviceList.get(
								pos).getString("scene_id"))) {
							mDeviceTimerData.add(json);
						}
						break;
					case 2:
						if (json.getString("timer_device").equals(mDeviceList.get(
								pos).getString("defense_id"))) {
							mDeviceTimerData.add(json);
						}
						break;
					}
				} catch (JSONException e) {
					System.out.println("MainTimer--initTimerList()"+e);
					e.printStackTrace();
				}
			}
		}
		// An empty JSONObject is always appended as the last row, so the adapter gets at least one
		// entry.
		JSONObject mAddData = new JSONObject();
		mDeviceTimerData.add(mAddData);
		mTimerListAdapter = new TimerListAdapter(this, mDeviceTimerData,
				mDeviceId, DEVICETYPE, mDeviceList, mDeviceTimerList, this);		
		mDeviceTimerList.setAdapter(mTimerListAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tile tap records the position, highlights the tile, updates the labels and mDeviceId,
		// then rebuilds the timer list. initDeviceText must run first so the adapter gets the new
		// id.
		mCurPos = position;
		mAdapter.setSlectedPos(mCurPos);
		initDeviceText(mDeviceList, mCurPos);
		initTimerList(mCurPos);
	}

}
