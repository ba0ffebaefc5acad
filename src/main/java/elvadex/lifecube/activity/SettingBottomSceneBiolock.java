/*
 * Lists the biometric locks among the known devices and lets the user open the selected lock or go
 * to its fingerprint setup screen. initAdapterData copies the shared device map, keeps entries
 * whose device_type is 135, and fills two parallel lists: display rows for BiolockAdapter and the
 * matching device JSON objects. Tapping a row stores its index in mCurPos, which both buttons
 * later use to pick the device. When safe_finger_set is 1, each button first asks for the account
 * password through this class's dialog; otherwise opening goes through BaseActivity's password
 * dialog and fingerprint setup starts directly.
 */
package elvadex.lifecube.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.protocol.DeviceProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mycity.lite.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingBottomSceneBiolock extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private TextView mTitleName;
	
	private ListView mListView;
	
	private Button mBtnOpen;
	
	private Button mBtnFinger;
	
	/**
	 * Device JSON objects for the listed locks, in the same order as mAdapterData, so one list
	 * position indexes both.
	 */
	private List<JSONObject> listBiolockData;
					
	private BiolockAdapter mFingerAdapter;
	
	/**
	 * Display rows holding an "img" resource id and a "name" string; the adapter keeps this same
	 * list instance, so it is cleared and refilled, never replaced.
	 */
	private ArrayList<HashMap<String,Object>> mAdapterData;
	
	/**
	 * Sorted copy of MapData.DeviceData made on each refill; rows follow its ascending integer
	 * keys.
	 */
	private Map<Integer,JSONObject> mapDeviceData;
	
	/**
	 * Selected row index; it starts at 0, matching the adapter's default highlight of the first
	 * row.
	 */
	private int mCurPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bottom_scene_biolock);	
		
		mListView = (ListView)findViewById(R.id.listview_setting_bottom_biolock);
		mBtnOpen = (Button)findViewById(R.id.setting_bottom_biolock_open_btn);
		mBtnFinger = (Button)findViewById(R.id.setting_bottom_biolock_finger_btn);
		
		//title
		mTitleName = (TextView)findViewById(R.id.main_title_name);
		mTitleName.setText(getString(R.string.setting_finger_title));
		
		mBtnFinger.setOnClickListener(this);
		mBtnOpen.setOnClickListener(this);
		
		// Must exist before initAdapterData runs, because that method appends matching devices to
		// it.
		listBiolockData = new ArrayList<JSONObject>();
		
		//listAdapter
		mAdapterData = new ArrayList<HashMap<String,Object>>();
		initAdapterData();
		mFingerAdapter = new BiolockAdapter(SettingBottomSceneBiolock.this,mAdapterData);
		mListView.setAdapter(mFingerAdapter);
		
		mListView.setOnItemClickListener(this);
	}
	
	@SuppressWarnings("unchecked")
	private void initAdapterData() 
	{	
		//init listBiolockData
		if(listBiolockData != null && listBiolockData.size() > 0)
		{
			listBiolockData.clear();
		}
		//init adapter data
		if(mAdapterData != null && mAdapterData.size() > 0)
		{
			mAdapterData.clear();
		}
	     
		// The TreeMap constructor copies the shared map, so later changes to MapData.DeviceData do
		// not alter this pass.
		mapDeviceData = new TreeMap<Integer,JSONObject>(MapData.DeviceData);
		Collection<JSONObject> c = mapDeviceData.values(); 
	    Iterator<JSONObject> it = c.iterator();
	    
		try {
		    for (;it.hasNext();) 
		    {  	
		    	JSONObject json = it.next();
		    	HashMap<String,Object> map = new HashMap<String, Object>();

		    	// Entries without an id or type are skipped, and so is a device_id of -1.
		    	if(json.isNull("device_id") || json.isNull("device_type"))
				{		
					continue;
				}
		    	if(json.getInt("device_id") == -1)
				{		
					continue;
				}	
		    	// 135: biometric lock device type
		    	if(json.getInt("device_type") == 135)
		    	{
		    		map.put("img", R.drawable.device_setting_lock);	
		    		// A lock without device_name is listed with an empty name.
		    		map.put("name", json.optString("device_name"));
		    		// Both lists grow together here, keeping them index-aligned.
		    		mAdapterData.add(map);
		    		
		    		listBiolockData.add(json);
		    	}
		    }
		} 
		catch (JSONException e) 
		{ 
			// getInt throws when a value is not numeric; the scan then stops, and rows already
			// added stay listed.
			System.out.println("-- Error: SettingBottomSceneBiolock initAdapterData JSONException:" + e); 
		}
	}
	
	// show input password dialog
	@Override
	public void showInputPasswordDialog(final int act_type,Class dstActivity,final JSONObject json)
	{	
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_input_password, null);
		TextView TextUsername = (TextView) layout.findViewById(R.id.device_control_input_username);
		final EditText TextPassword = (EditText)layout.findViewById(R.id.device_control_input_password);
		TextUsername.setText(UserData.ServerUsername);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.main_input_pwd_notice);
		builder.setView(layout);
		builder.setPositiveButton(R.string.pub_ok, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input is trimmed first, so whitespace-only input counts as empty and surrounding
				// spaces are ignored in the comparison.
				String str_passwrod = TextPassword.getText().toString().trim();
				if(str_passwrod.equals(""))
				{
					SingletonCommon.getInstance(SettingBottomSceneBiolock.this).showToast(getString(R.string.password_is_null), false);
				}
				else if(str_passwrod.equals(UserData.ServerPassword))
				{	
					// CTRL opens the lock, JUMP opens fingerprint setup; any other act_type does nothing
					// after a correct password.
					if(act_type == BASE_DIALOG_ACT_CTRL)
					{
						// Reached only after a correct password; with safe_finger_set at 1,
						// onLockOpenClick then sends the open command without asking again.
						onLockOpenClick();
					}
					else if(act_type == BASE_DIALOG_ACT_JUMP)
					{
						onFingerSetClick();
					}
				}
				else
				{
					SingletonCommon.getInstance(SettingBottomSceneBiolock.this).showToast(getString(R.string.password_is_error), false);
				}
			}		
		});
		// Cancel dismisses the dialog with no action.
		builder.setNegativeButton(R.string.pub_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}		
		});
		builder.create().show();
	}
	
	private void setLockOpen(JSONObject json)
	{
		if(json != null)
		{	
			DeviceProtocol dp = new DeviceProtocol();
			
			// A missing device_id falls back to -1, which is sent as is.
			int device_id = json.optInt("device_id", -1);
	
			dp.setControlJson(101, device_id);
			
			// The control JSON built by DeviceProtocol is sent through BaseActivity's request
			// task.
			setSendRequestTask(dp.getDeviceJson(),1,false);
		}
	}
	
	private void onLockOpenClick()
	{
		if((listBiolockData == null) || (mCurPos < listBiolockData.size()))
		{
			// With no locks listed, mCurPos 0 is not below size 0, so nothing happens.
			JSONObject json = listBiolockData.get(mCurPos);
	
			// A flag of 1 means this call came after this class's password check.
			if(UserData.USER_SAFE.optInt("safe_finger_set", 0) == 1)
			{
				setLockOpen(json);
			}
			else
			{
				// BaseActivity's dialog opens the lock itself once the password is right.
				super.showInputPasswordDialog(BASE_DIALOG_ACT_CTRL,null,json);
			}
		}
	}
	
	private void onFingerSetClick()
	{
		// Only USER_TYPE 1 may open fingerprint setup; any other type gets the limited-authority
		// toast.
		if (UserData.USER_TYPE == 1)
		{	
			if((listBiolockData == null) || (mCurPos < listBiolockData.size()))
			{
				Intent intent = new Intent();
				JSONObject json = listBiolockData.get(mCurPos);
				
				if(json == null || json.isNull("device_id"))
				{
					SingletonCommon.getInstance(this).showToast(getString(R.string.main_json_key_is_null), false);
				}
				else
				{
					int device_id = json.optInt("device_id", -1);
					// The setup screen receives the selected lock's id under FINGER_DEVICE_ID.
					intent.putExtra("FINGER_DEVICE_ID", device_id);
					intent.setClass(SettingBottomSceneBiolock.this,SettingBottomSceneFinger.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
		else
		{
			SingletonCommon.getInstance(SettingBottomSceneBiolock.this).showToast(getString(R.string.limited_authority), false);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		mCurPos = position;
		// Repaints the list so the new row shows the pressed background.
		mFingerAdapter.setSlectedPos(mCurPos);
	}
	
	private class BiolockAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;	
		private int mSlectedPos;			
		private List<HashMap<String,Object>> mListData; 

		public BiolockAdapter(Context context,ArrayList<HashMap<String,Object>> Data)  
	    { 
			this.mListData = Data;
			this.mInflater = LayoutInflater.from(context); 
		 }	
		
		/**
		 * notifyDataSetChanged makes the list call getView again, which compares each position
		 * with this index.
		 */
		public void setSlectedPos(int index)
		{
			mSlectedPos = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mListData in getView, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{		
			HashMap<String,Object> map = mListData.get(position);
			
			ViewHolder mViewHolderContent = null;
			// A new row view is inflated only when there is none to reuse; its ViewHolder is
			// stored as the tag so reused views skip the findViewById lookups.
			if(convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.listview_common_set, null);
				mViewHolderContent = new ViewHolder();
				
				mViewHolderContent.LayoutBackground = (LinearLayout)convertView.findViewById(R.id.listview_common_background);
				mViewHolderContent.ImageView = (ImageView)convertView.findViewById(R.id.listview_common_set_image);
				mViewHolderContent.TextView = (TextView)convertView.findViewById(R.id.listview_common_set_text);
				
				convertView.setTag(mViewHolderContent);
			}
			else
			{
				mViewHolderContent = (ViewHolder)convertView.getTag();
			}

			// Both branches set a background, because a reused view would otherwise keep the
			// highlight of the row it showed before.
			if(mSlectedPos == position)
			{
				mViewHolderContent.LayoutBackground.setBackgroundResource(R.drawable.btn_middle_mobile_press);
			}
			else
			{
				mViewHolderContent.LayoutBackground.setBackgroundResource(R.drawable.btn_middle_mobile_on);
			}

			if(map.containsKey("img"))
			{
				// The drawable id was stored as an Integer; it is read back by parsing its string
				// form.
				mViewHolderContent.ImageView.setBackgroundResource(
						Integer.parseInt(map.get("img").toString()));
			}
			
			if(map.containsKey("name"))
			{
				String str_name = map.get("name").toString().trim();
				mViewHolderContent.TextView.setText(str_name);
			}
			
			return convertView;
		}
		
		/**
		 * in order to save space and improve efficiency,application cache list items
		 */
		class ViewHolder 
		{
			LinearLayout LayoutBackground;
			ImageView ImageView;
			TextView TextView;
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Each button checks safe_finger_set itself, so the same flag decides whether a password
		// is asked before the action.
		switch(v.getId())
		{		
			case R.id.setting_bottom_biolock_open_btn:
				// With the flag at 1, the dialog runs onLockOpenClick after a correct password;
				// otherwise onLockOpenClick shows BaseActivity's dialog itself.
				if(UserData.USER_SAFE.optInt("safe_finger_set", 0) == 1)
				{
					showInputPasswordDialog(BASE_DIALOG_ACT_CTRL,null,null);
				}
				else
				{
					onLockOpenClick();
				}
				break;
				
			case R.id.setting_bottom_biolock_finger_btn:
				// With the flag at 1, fingerprint setup needs the password; otherwise it opens at
				// once.
				if(UserData.USER_SAFE.optInt("safe_finger_set", 0) == 1)
				{
					showInputPasswordDialog(BASE_DIALOG_ACT_JUMP,null,null);
				}
				else
				{
					onFingerSetClick();
				}
				break;
		
			default:
				break;
		}
	}
	

}
