/*
 * Shared base for the app's screens: it applies the stored background theme, registers itself with
 * the app object as the activity that receives socket callbacks, and reacts to pushed packets by
 * their numeric state. Outgoing requests are wrapped in a Packet and passed to the app's
 * communication service, optionally behind a progress dialog that any reply or a cancel closes. A
 * password dialog gates opening Setting and sending a lock command. The background picker saves a
 * theme choice, and reload restarts the activity so onCreate applies it.
 */
package elvadex.lifecube.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvadex.lifecube.activity.AlarmCheck;
import elvadex.lifecube.activity.AlarmWarn;
import elvadex.lifecube.activity.Login;
import elvadex.lifecube.activity.Setting;
import elvadex.lifecube.activity.SettingBottomSceneBiolock;
import elvadex.lifecube.activity.UserGuide;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.interfaces.ISocketCallBackInterface;
import elvadex.lifecube.protocol.DeviceProtocol;
import elvadex.lifecube.view.MyProgressDialog;

import mycity.lite.R;

import org.json.JSONObject;

public class BaseActivity extends GlobalBaseActivity implements ISocketCallBackInterface, DialogInterface.OnCancelListener
{
	/**
	 * Action codes for showInputPasswordDialog: CTRL sends the lock command for the given JSON,
	 * JUMP opens the given activity.
	 */
	public final int BASE_DIALOG_ACT_CTRL = 1;
	public final int BASE_DIALOG_ACT_JUMP = 2;
	
	/**
	 * Created by SendRequest only when a dialog is asked for; onReceive and onCancel close it.
	 */
	protected MyProgressDialog mProDialog;	
	private ProgressDialog mSearchDialog;
	
	private String[] bgItems;
	
	/**
	 * Default used when no "theme" value is stored; onResume compares it with the stored value to
	 * detect a change made elsewhere.
	 */
	protected int mTheme = R.style.bg01;
	protected int mBackgroup = R.drawable.bg01;
	/**
	 * Set true in onResume when the app object exists, set false when the request progress dialog
	 * is cancelled, and read or written by the callback interface through isProcessing and
	 * setProcessing.
	 */
	private boolean bProcessing = false;  
	/**
	 * True only on an instance that has started reload; the restarted instance resets it in
	 * onCreate.
	 */
	private boolean bSetBackground = false;  
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        bSetBackground = false;
        // The theme has to be set before any layout is inflated, or it has no effect on the views.
        mTheme = SingletonCommon.getInstance(this).getAppIntData("theme", mTheme);
        setTheme(mTheme);
        
        // Labels are in the same order as the bg01..bg10 index mapping used in onBackgroundClick.
        bgItems = new String[]{getString(R.string.bg01),
				   getString(R.string.bg02),
				   getString(R.string.bg03),
				   getString(R.string.bg04),
				   getString(R.string.bg05),
				   getString(R.string.bg06),
				   getString(R.string.bg07),
				   getString(R.string.bg08),
				   getString(R.string.bg09),
				   getString(R.string.bg10)};
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();  
    	if(mGApp != null)
    	{
	    	mGApp.setCurRequestActivity(this);
	    	bProcessing = true;
    	
			// If another screen saved a different theme while this one was paused, the activity
			// restarts to pick it up.
			if(mTheme != SingletonCommon.getInstance(this).getAppIntData("theme", mTheme))
			{
				reload();
			}
    	}
    }
    
	@Override
	public void onReceive(Packet packet) 
	{
		// Any incoming packet closes the request progress dialog, whatever its state.
		if(mProDialog != null)
			mProDialog.colseDialog();
	}
      
    protected boolean isSetBackground()
    {
    	return bSetBackground;
    }
	
    /**
     * Restarts the activity with its own launching intent. Transitions are suppressed both around
     * finish and on the new start, so the swap to the new theme shows no animation.
     */
    private void reload()
	{
    	bSetBackground = true;
		Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
	}
	
	/**
	 * Dispatches pushed packets by state value; states not listed here are ignored.
	 */
	@Override
	public void onPopMessage(Packet packet) 
	{
		//push data    
		if(packet.getState() == 536870981)
		{
			// When this screen is already AlarmWarn, it finishes before starting a fresh
			// AlarmWarn, so the open alarm screen is replaced by one carrying this packet's JSON.
			if(getClass().equals(AlarmWarn.class))
			{
				this.finish();
			}
			Intent mIntent = new Intent();
	    	mIntent.putExtra("ALARMJSON", packet.getRecvJson().toString());
			mIntent.setClass(this, AlarmWarn.class);
			startActivity(mIntent); 
		}
		else if(packet.getState() == 536870982)
		{
			if(getClass().equals(AlarmWarn.class))
			{
				this.finish();
			}
		}
		else if(packet.getState() == 536870980)
		{
			// A packet without an "error" field shows the "--error--" text instead.
			String error = packet.getRecvJson().optString("error", "--error--");
			SingletonCommon.getInstance(this).showToast(error, false);
		}
		else if(packet.getState() == 536870969)   
		{
			SingletonCommon.getInstance(this).showToast(getString(R.string.key_is_edit_by_admin), false);
			// Returns to Login with CLEAR_TOP unless the current screen is already Login.
			if(!getClass().equals(Login.class))
			{
				Intent intent = new Intent();
				intent.setClass(this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
			}
	 	}
		else if(packet.getState() == 536870914)
		{
			SingletonCommon.getInstance(this).showToast(getString(R.string.loginning), true);
		}
	}
	
	@Override
	public void onErrorTask(int ErrorType, int MsgType) {
		// Only the one error type and message type pair below shows a toast; all other errors are
		// ignored here.
		if(ErrorType == 268435459) 
		{  
			switch(MsgType)
			{ 
				case 536870915: 
				SingletonCommon.getInstance(this).showToast(getString(R.string.internet_break),false);
				break;
				default:
					break;
			}
		}
	}
	@Override
	public boolean isProcessing() {
		return bProcessing;
	}
	@Override
	public void setProcessing(boolean value) {
		this.bProcessing = value;
	}
	protected Packet getPacketData()  
    {
    	Packet packet = new Packet();
    	return packet;
    }
    
    /**
     * The dialog cannot be dismissed with the back key; cancelSearchDialog closes it.
     */
    protected void showSearchDialog()
    {
    	mSearchDialog = new ProgressDialog(this);
    	mSearchDialog.setMessage(getString(R.string.setting_control_is_searching));
    	mSearchDialog.setIndeterminate(true);
    	mSearchDialog.setCancelable(false);
    	mSearchDialog.setOnCancelListener(this);
    	mSearchDialog.show();
    }
    
    protected void cancelSearchDialog()
    {
    	// The guard allows calls before showSearchDialog has run, or after the dialog is already
    	// gone.
    	if(mSearchDialog != null && mSearchDialog.isShowing())
    	{
    		mSearchDialog.cancel();
    	}
    }
    
    private void setLockOpen(JSONObject json)
    {
		if(json != null)
		{
			DeviceProtocol dp = new DeviceProtocol();
			// A missing "device_id" sends -1. The command goes out as action 1 with no progress
			// dialog.
			int device_id = json.optInt("device_id", -1);
			dp.setControlJson(101, device_id);
			setSendRequestTask(dp.getDeviceJson(), 1, false);
		}
    }
    
    private void setActivitySwitch(Class dstActivity)
    {
    	if(dstActivity != null)
    	{
			Intent intent = new Intent();
			intent.setClass(this, dstActivity);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);
		}
    }
    
    /**
     * Compares the trimmed input with UserData.ServerPassword. An empty entry or a mismatch shows
     * a toast, and a match runs the action chosen by act_type. json is used only for CTRL, and
     * dstActivity only for JUMP.
     */
    public void showInputPasswordDialog(final int act_type, final Class dstActivity, final JSONObject json)
    {
    	LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_input_password, null);
    	TextView TextUsername = (TextView) layout.findViewById(R.id.device_control_input_username);
    	final EditText TextPassword = (EditText) layout.findViewById(R.id.device_control_input_password);
    	TextUsername.setText(UserData.ServerUsername);
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.main_input_pwd_notice);
		builder.setView(layout);
		builder.setPositiveButton(R.string.pub_ok, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//获取输入密码
				String str_passwrod = TextPassword.getText().toString().trim();					
				if(str_passwrod.equals(""))
				{
					SingletonCommon.getInstance(BaseActivity.this).showToast(getString(R.string.password_is_null), false);
				}	
				else if(str_passwrod.equals(UserData.ServerPassword))  
				{	
					if(act_type == BASE_DIALOG_ACT_CTRL)
					{
						setLockOpen(json);
					}
					else if(act_type == BASE_DIALOG_ACT_JUMP)
					{
						setActivitySwitch(dstActivity);
					}
				}						
				else
				{ 
					SingletonCommon.getInstance(BaseActivity.this).showToast(getString(R.string.password_is_error), false);
				} 
			}
		});
		builder.setNegativeButton(R.string.pub_cancel, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
    }
    
    public void setSendRequestTask(JSONObject data, int action,boolean dialog)
	{
		Packet packet = new Packet();
		// The action code travels as the packet's state.
		packet.setState(action); 
		packet.setSendJson(data);
		
		SendRequest(packet,dialog); 
	}
	
	public void SendRequest(Packet packet, boolean bDialog)   
	{
		// The dialog is created before the send, so onReceive or onCancel can close it.
		if(bDialog)
		{
			mProDialog = new MyProgressDialog(this);
			mProDialog.initDialog(); 
		}
		
		// If the app object or its communication service is missing, the packet is dropped and
		// only logged. Exceptions thrown by the service are logged and swallowed.
		if(mGApp != null)
    	{
			try 
			{
				if (mGApp.getCommunicateService() != null)
				{
					mGApp.getCommunicateService().SendPacket(packet);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				System.out.println("-- 其他异常1 --" + e);
			}
    	}
    	else
    	{
    		System.out.println("-- 其他异常2 mGApp == null --");
    	}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Only a cancel of the request progress dialog clears bProcessing.
		if(dialog instanceof MyProgressDialog && dialog.equals(mProDialog))  
    	{   
    		bProcessing = false;
    		mProDialog.colseDialog();
    	}				
	}
	
	public void onBackClick(View view) 
	{ 
		finish();
	}
	
	/**
	 * The notice, community, medicine and shopping handlers all show the same main_wish toast.
	 */
	public void onNoticeClick(View view) 
	{
		String str_notice = getString(R.string.main_wish);
		SingletonCommon.getInstance(this).showToast(str_notice, false);
	}
	
	public void onFingerClick(View view) 
	{
		Intent intent = new Intent();    
		intent.setClass(this, SettingBottomSceneBiolock.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
	}
	
	public void onCommunityClick(View view) 
	{
		String str_notice = getString(R.string.main_wish);
		SingletonCommon.getInstance(this).showToast(str_notice, false);
	}
	
	public void onMedicineClick(View view) 
	{
		String str_notice = getString(R.string.main_wish);
		SingletonCommon.getInstance(this).showToast(str_notice, false);
	}
	
	public void onShoppingClick(View view) 
	{
		String str_notice = getString(R.string.main_wish);
		SingletonCommon.getInstance(this).showToast(str_notice, false);
	}
	
	public void onAlarmCheckClick(View view) 
	{
		Intent intent = new Intent();
		intent.setClass(this, AlarmCheck.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);	
	}
	
	public void onSettingClick(View view) 
	{   
		// Only USER_TYPE 1 may open Setting. With "safe_sys_set" equal to 1 a password is required
		// first, and nothing happens when the current screen is already Setting. Any other value
		// opens Setting directly.
		if(UserData.USER_TYPE == 1)   
		{
	    	if(UserData.USER_SAFE.optInt("safe_sys_set" , 0) == 1)
	    	{
	    		if(!getClass().equals(Setting.class))
	    		{
	    			showInputPasswordDialog(BASE_DIALOG_ACT_JUMP, Setting.class, null);
	    		}
	    	}
	    	else
	    	{
	    		Intent intent = new Intent();    
				intent.setClass(this, Setting.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
	    	}
		}
		else 
		{
			SingletonCommon.getInstance(this).showToast(getString(R.string.limited_authority), false);
		}
	}
	
	public void onBackgroundClick(View view)   
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_background);
		// Maps the current theme to a list index 0..9. A theme outside bg01..bg10 preselects index
		// 0.
		int currentPos = 0;
		if(mTheme == R.style.bg01)
		{
			currentPos = 0;
		}
		else if(mTheme == R.style.bg02)
		{
			currentPos = 1;
		}
		else if(mTheme == R.style.bg03)
		{
			currentPos = 2;
		}
		else if(mTheme == R.style.bg04)
		{
			currentPos = 3;
		}
		else if(mTheme == R.style.bg05)
		{
			currentPos = 4;  
		}
		else if(mTheme == R.style.bg06)
		{
			currentPos = 5;
		}
		else if(mTheme == R.style.bg07)
		{
			currentPos = 6;
		}
		else if(mTheme == R.style.bg08)
		{
			currentPos = 7;
		}
		else if(mTheme == R.style.bg09)
		{
			currentPos = 8;
		}
		else if(mTheme == R.style.bg10)
		{
			currentPos = 9;
		}
		builder.setSingleChoiceItems(bgItems, currentPos, new DialogInterface.OnClickListener()  
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// A choice is saved as soon as it is tapped, before OK. Cancel does not undo it,
				// so the next onResume finds a different stored theme and reloads.
				switch(which)
				{
				case 0:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg01);
					break;
				case 1:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg02);
					break;
				case 2:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg03);
					break;
				case 3:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg04);
					break;
				case 4:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg05);
					break;
				case 5:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg06);
					break;
				case 6:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg07);
					break;
				case 7:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg08);
					break;
				case 8:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg09);
					break;
				case 9:
					SingletonCommon.getInstance(BaseActivity.this).saveAppIntData("theme", R.style.bg10);
					break;
				
				}
			}
		});
		builder.setPositiveButton(R.string.pub_ok,  new DialogInterface.OnClickListener()  
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK restarts the activity so onCreate applies the saved theme.
				reload();
			}
		});
		builder.setNegativeButton(R.string.pub_cancel,  null);
		builder.create();
		builder.show(); 
	}
	
	public void onHelpClick(View view)   
	{
		Intent intent = new Intent();
		intent.setClass(this, UserGuide.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
	}
}
