/*
 * Shows the device's operation log in a list, with four tab buttons choosing between all, alarm,
 * login and system entries. Each tab switch copies the matching cached map from MapData into
 * mAdapterData, redraws at once from that cache, and sends a LogProtocol request. onReceive
 * rebuilds the same list when fresh data or a clear confirmation arrives. mCurLogType links the
 * tabs, the clear dialog and the reply handling, using the codes 0 for all, 1 for login, 2 for
 * alarm and 3 for system. The adapter holds a reference to mAdapterData, which is cleared and
 * refilled in place, so a notify after each rebuild is enough.
 */
package elvadex.lifecube.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.protocol.LogProtocol;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import mycity.lite.R;

import org.json.JSONException;
import org.json.JSONObject;

	public class SettingLog extends BaseActivity implements View.OnClickListener{

	private LinkedList<HashMap<String,Object>> mAdapterData; 	//LIST的总内容
	/**
	 * Sorted copy of the current source map, rebuilt on every initAdapterData call with its keys
	 * in descending order.
	 */
	private Map<String,JSONObject> mapLogData;
	private Button mDisplayAll;		//显示所有日志
	private Button mAlarmDeal;		//报警处理日志
	private Button mUserLogin;		//用户登入日志
	private Button mSystemSet;		//系统设定日志
	private Button mClearBtn;
	private ListView mListView;
	private TextView mTitleName;
	
	private LogCheckAdapter mLogAdapter;
	/**
	 * Last tapped row; it starts at 0 to match the adapter's initial selected position, so row 0
	 * is drawn red before any tap.
	 */
	private int mListIndexRecord = 0;
	/**
	 * Type code of the shown tab, also sent with a clear request, so the clear acts on whichever
	 * tab is active when OK is pressed.
	 */
	private int mCurLogType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_log);
		
		mDisplayAll = (Button)findViewById(R.id.log_setting_all);
		mAlarmDeal = (Button)findViewById(R.id.log_setting_alarm);
		mUserLogin = (Button)findViewById(R.id.log_setting_user);
		mSystemSet = (Button)findViewById(R.id.log_setting_system);
		mClearBtn = (Button)findViewById(R.id.log_setting_clear_btn);
		mListView = (ListView)findViewById(R.id.log_setting_listview);
		
		mDisplayAll.setBackgroundResource(R.drawable.btn_middle_mobile_press);
		
		//标题
		mTitleName = (TextView)findViewById(R.id.main_title_name);
		mTitleName.setText(getString(R.string.setting_log_title));
		
		mDisplayAll.setOnClickListener(this);
		mAlarmDeal.setOnClickListener(this);
		mUserLogin.setOnClickListener(this);
		mSystemSet.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		
		mAdapterData = new LinkedList<HashMap<String ,Object>>();
		// Fills the list before the adapter is created, because the adapter takes this same list
		// object in its constructor.
		initAdapterData(MapData.LogAllData);
		mLogAdapter = new LogCheckAdapter(SettingLog.this, mAdapterData);
		
		mListView.setAdapter(mLogAdapter);
		setListViewOnItemClickListener();
		
		// Marks the all tab as pressed and requests a fresh full log when the screen opens.
		onButtonClick(mDisplayAll,0);
	}
	
	/**
	 * Rebuilds mAdapterData in place from one cached log map. The reversed comparator sorts keys
	 * descending, so keys "a", "b", "c" give rows c, b, a. An entry is kept only if all four
	 * fields are present, non-null and non-empty; any other entry is skipped silently. An empty
	 * input map leaves an empty list.
	 */
	private void initAdapterData(Map<String, JSONObject> mapdata) {
		if(mAdapterData != null && !mAdapterData.isEmpty()){
			mAdapterData.clear();
		}
		
		mapLogData = new TreeMap<String, JSONObject>(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return (rhs.compareTo(lhs));
			}
		});
		mapLogData.putAll(mapdata);
		
		// 得到Value集合
		Collection<JSONObject> r_c = mapLogData.values();
		Iterator<JSONObject> r_it = r_c.iterator();
		
		while (r_it.hasNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject json = r_it.next();
			
			// isNull is also true for a missing key, so once this check passes the "null"
			// fallbacks below are not used.
			if(!json.isNull("log_date") && !json.isNull("log_time") 
					&& !json.isNull("log_user") && !json.isNull("log_action")){
				String log_date = json.optString("log_date", "null");
				String log_time = json.optString("log_time", "null");
				String log_user = json.optString("log_user", "null");
				String log_action = json.optString("log_action", "null");
				
				if (log_date.length() > 0 && log_time.length() > 0 
						&& log_user.length() > 0 && log_action.length() > 0) {
					map.put("date", log_date);
					map.put("time",log_time);
					map.put("user", log_user);
					map.put("action", log_action);
					mAdapterData.add(map);
				}
			}
		}
	}
	
	private void setListViewOnItemClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already selected skips the redraw.
				if (mListIndexRecord != position) {
					mLogAdapter.setSlectedPos(position);
					mLogAdapter.notifyDataSetChanged();
				}
				mListIndexRecord = position;
			}
		});
	}
	
	/**
	 * Asks for confirmation before clearing. The local cache is not touched here; it is emptied
	 * only when the clear reply arrives in onReceive.
	 */
	private void onClearLogClick(){
		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_log_clear, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.log_setting_clear_title);
		builder.setView(layout);
		builder.setPositiveButton(R.string.pub_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LogProtocol lp = new LogProtocol();
					lp.setClearLog(mCurLogType);
					setSendRequestTask(lp.getLogJson(), 1, false);
				}
		});
		builder.setNegativeButton(R.string.pub_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.log_setting_all:
			onButtonClick(mDisplayAll,0);
			break;
		case R.id.log_setting_alarm:
			onButtonClick(mAlarmDeal,2);
			break;
		case R.id.log_setting_user:
			onButtonClick(mUserLogin,1);
			break;
		case R.id.log_setting_system:
			onButtonClick(mSystemSet,3);
			break;
		case R.id.log_setting_clear_btn:
			onClearLogClick();
			break;
		default:break;
		}
	}

	/**
	 * Marks the given button as pressed and resets the other three. It then shows the cached
	 * entries for type right away, so the list is not blank while the request is pending, and asks
	 * for fresh ones.
	 */
	private void onButtonClick(Button button, int type){
		mCurLogType = type;
		
		mDisplayAll.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		mAlarmDeal.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		mUserLogin.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		mSystemSet.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		
		button.setBackgroundResource(R.drawable.btn_middle_mobile_press);
		
		LogProtocol lp = new LogProtocol();
		if(mCurLogType == 0){
			lp.setReqAllLog();
			initAdapterData(MapData.LogAllData);
		}else if(mCurLogType == 2){
			lp.setReqAlarmLog();
			initAdapterData(MapData.LogAlarmData);
		}else if(mCurLogType == 1){
			lp.setReqLoginLog();
			initAdapterData(MapData.LogLoginData);
		}else if(mCurLogType == 3){
			lp.setReqSysLog();
			initAdapterData(MapData.LogSysData);
		}
		
		mLogAdapter.refleshAdapter(mAdapterData);
		setSendRequestTask(lp.getLogJson(), 1, false);
	}
	
	
	
	

	
	/**
	 * Row adapter that draws an index with the date and time, plus the user and action. The
	 * selected row is drawn in red and all others in white.
	 */
	private class LogCheckAdapter extends BaseAdapter{
		private LayoutInflater inflater = null;
		private LinkedList<HashMap<String,Object>> mListData;
		/**
		 * Shared holder field that getView sets for each row before calling initViewShow, which
		 * reads it. Those two steps must stay in that order.
		 */
		private ViewHolder mViewHolder;
		private int mSlectedPos;
		
		public LogCheckAdapter(Context context,LinkedList<HashMap<String,Object>> data){
			inflater = LayoutInflater.from(context);
			mListData = data;
		}
		
		public void refleshAdapter(LinkedList<HashMap<String,Object>> data){
			mListData = data;
			notifyDataSetChanged();
		}
		
		public void setSlectedPos(int index){
			mSlectedPos = index;
		}
		
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag, so it is not inflated or
			// searched again.
			if(convertView == null){
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_log_check, null);
				
				mViewHolder.mTextViewTime = (TextView)convertView.findViewById(R.id.listview_log_time);
				mViewHolder.mTextViewUser = (TextView)convertView.findViewById(R.id.listview_log_user);
				mViewHolder.mTextViewAction = (TextView)convertView.findViewById(R.id.listview_log_action);
				
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Both colours are set on every call, because a recycled view may still carry the
			// other colour.
			if(mSlectedPos == position){
				mViewHolder.mTextViewTime.setTextColor(Color.RED);
				mViewHolder.mTextViewUser.setTextColor(Color.RED);
				mViewHolder.mTextViewAction.setTextColor(Color.RED);
			}else{
				mViewHolder.mTextViewTime.setTextColor(Color.WHITE);
				mViewHolder.mTextViewUser.setTextColor(Color.WHITE);
				mViewHolder.mTextViewAction.setTextColor(Color.WHITE);
			}
			
			initViewShow(position);
			
			return convertView;
		}
		
		private void initViewShow(int pos) {
			if (mListData.get(pos).containsKey("date") && mListData.get(pos).containsKey("time")) {
				String log_index;
				// Numbers rows from the end of the list, padded to three digits. With 3 rows,
				// position 0 shows "[003]" and position 2 shows "[001]". With 150 rows, position 0
				// shows "[150]". Counts of 1000 or more are not padded.
				int number = mListData.size() - pos;
				
				if(number < 10){
					log_index = "[00" + number + "]";
				}else if(number < 100){
					log_index = "[0" + number + "]";
				}else{
					log_index = "[" + number + "]";
				}
				
				String log_date = mListData.get(pos).get("date").toString();
				String log_time = mListData.get(pos).get("time").toString();
				
				mViewHolder.mTextViewTime.setText(log_index + log_date + "  " +log_time);
			}
			
			if (mListData.get(pos).containsKey("user") && mListData.get(pos).containsKey("action")) {
				String log_user = mListData.get(pos).get("user").toString();
				String log_action = mListData.get(pos).get("action").toString();
				
				mViewHolder.mTextViewUser.setText(log_user);
				mViewHolder.mTextViewAction.setText(log_action);
			}
		}
		
		class ViewHolder{
			private TextView mTextViewTime;
			private TextView mTextViewUser;
			private TextView mTextViewAction;
		}
		
		
		
	}
	
	
	@Override
	public void onReceive(Packet packet) {
		// log data received
		if(packet.getState() == 536871026){
			
			// Rebuilds only the shown tab's list from its cached map.
			if(mCurLogType == 0){
				initAdapterData(MapData.LogAllData);
			}else if(mCurLogType == 2){
				initAdapterData(MapData.LogAlarmData);
			}else if(mCurLogType == 1){
				initAdapterData(MapData.LogLoginData);
			}else if(mCurLogType == 3){
				initAdapterData(MapData.LogSysData);
			}

			mLogAdapter.refleshAdapter(mAdapterData);
		// log cleared
		}else if(packet.getState() == 536871282){
			
			// The cleared type is read from the reply, not taken from mCurLogType. When the key is
			// absent the value is -1, which matches no branch, so the list is just redrawn
			// unchanged.
			int log_type = packet.getRecvJson().optInt("log_type",-1);
			if(log_type == 0){
				MapData.LogAllData.clear();
				initAdapterData(MapData.LogAllData);
			}else if(log_type == 2){
				MapData.LogAlarmData.clear();
				initAdapterData(MapData.LogAlarmData);
			}else if(log_type == 1){
				MapData.LogLoginData.clear();
				initAdapterData(MapData.LogLoginData);
			}else if(log_type == 3){
				MapData.LogSysData.clear();
				initAdapterData(MapData.LogSysData);
			}
			
			mLogAdapter.refleshAdapter(mAdapterData);
		// error response
		}else if(packet.getState() == 536871027){
			try{
				// getString throws JSONException when "error" is missing, which the catch below
				// handles.
				String error = packet.getRecvJson().getString("error");
				SingletonCommon.getInstance(SettingLog.this).showToast(error,false);
			}catch(JSONException e){
				System.out.println("-- Error: LogCheck onReceive JSONException! -- ");
				e.printStackTrace();
			}		
		}
	}
	
	
}
