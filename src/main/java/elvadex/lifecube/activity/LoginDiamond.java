/*
 * Runs the login screen. onCreate clears the shared MapData and UserData state, loads the stored
 * DES key, binds the views and fills the fields from the last used saved slot. On login, the input
 * is checked, saved into one of five preference slots and copied into UserData, and a login
 * request is sent. A reply packet with state 3 triggers onLoginBack, which may queue the follow-up
 * data requests and then sends the heart request; a later packet opens MainActivityDiamond. Errors
 * reported through onErrorTask are shown as toasts and either reset the connection or continue the
 * login.
 */
package elvadex.lifecube.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import elvadex.lifecube.adapter.LoginPullDownList;
import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.protocol.AuthorityProtocol;
import elvadex.lifecube.protocol.DefenseProtocol;
import elvadex.lifecube.protocol.DeviceProtocol;
import elvadex.lifecube.protocol.DriverProtocol;
import elvadex.lifecube.protocol.FingerprintProtocol;
import elvadex.lifecube.protocol.LoginProtocol;
import elvadex.lifecube.protocol.MusicProtocol;
import elvadex.lifecube.protocol.PanelProtocol;
import elvadex.lifecube.protocol.PhoneAlarmProtocol;
import elvadex.lifecube.protocol.RemoteProtocol;
import elvadex.lifecube.protocol.RoomProtocol;
import elvadex.lifecube.protocol.SceneProtocol;
import elvadex.lifecube.protocol.SystemProtocol;
import elvadex.lifecube.protocol.TimeProtocol;

import java.util.ArrayList;
import java.util.HashMap;

import mycity.lite.R;

import org.json.JSONObject;

public class LoginDiamond extends BaseActivity implements View.OnClickListener{

	/**
	 * Kept as fields so setChoseLanguate can reload their texts in place after a language change.
	 */
	private TextView mTextLoginTitle, mTextSaveUserData;
	private EditText mEditIP, mEditUsername, mEditPassword;
	private CheckBox checkSaveUserData;
	private Button mBtnExit, mBtnLogin, mButtonKeySet, mBtnLanguageSet, mBtnLoginSet;
	
	private ImageButton login_ip_button;
	/**
	 * Rebuilt on each showIpList call that finds at least one saved address.
	 */
	private LoginPullDownList mPullDownList;
	
	/**
	 * Trimmed input copied in by initValidCheck, or values loaded by getUserData; setSaveUserData
	 * reads these fields, not the views.
	 */
	private String ip, username, password;
	/**
	 * Set to true by showIpList when it finds a saved address, and reset to false once the list is
	 * shown.
	 */
	private boolean boolData = false;
	private ArrayList<HashMap<String, Object>> mIpListData = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_diamond);
		
		UserData.Client_Version = "ZLF1.1";
		
		clearSystemData();
		
		// Falls back to UserData.DES_KEY_DEFAULT when no "3des_key" preference has been saved.
		UserData.DES_KEY = SingletonCommon.getInstance(this).getAppStringData("3des_key", UserData.DES_KEY_DEFAULT);
		init();
		getUserData();
	}

	private void clearSystemData(){
		MapData.clearAll();
		UserData.resetDefaultData();
	}
	
	/**
	 * Clears the bDiamondLogin flag, then restarts the app's launch activity with
	 * FLAG_ACTIVITY_CLEAR_TOP so the launch activity can pick which login screen to show.
	 */
	public void BtnChangeVerDiamond(View view){
		UserData.bDiamondLogin = false;
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());      
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		startActivity(intent);
	}
	@Override
	public void onRestart() {
		 super.onRestart();
		 
		 clearSystemData();
		 UserData.DES_KEY = SingletonCommon.getInstance(this).getAppStringData("3des_key", UserData.DES_KEY_DEFAULT);
		 setSendRequestTask(new JSONObject(), 4, false);
	}
	
	public void init(){
		mTextLoginTitle = (TextView)findViewById(R.id.login_title_diamond);
		mTextSaveUserData = (TextView)findViewById(R.id.text_sava_user_data_diamond);

		mEditIP = (EditText)findViewById(R.id.text_login_ip_diamond);
		mEditUsername = (EditText)findViewById(R.id.text_login_name_diamond);
		mEditPassword = (EditText)findViewById(R.id.text_login_password_diamond);
		checkSaveUserData = (CheckBox)findViewById(R.id.checkbox_save_user_data_diamond);
		login_ip_button = (ImageButton)findViewById(R.id.ip_imagebutton_diamond);
		mButtonKeySet = (Button)findViewById(R.id.btn_des_key_set_diamond);
		mBtnLanguageSet = (Button)findViewById(R.id.btn_language_set_diamond);
		mBtnLogin = (Button)findViewById(R.id.btn_login_diamond);
		mBtnLoginSet = (Button)findViewById(R.id.btn_login_set_diamond);
		mBtnExit = (Button)findViewById(R.id.btn_exit_diamond);
	
		mTextLoginTitle.setText(R.string.title_name_mycitylite);
		
		mBtnLogin.setOnClickListener(this);
		mBtnExit.setOnClickListener(this);
		login_ip_button.setOnClickListener(this);
		mButtonKeySet.setOnClickListener(this);
		mBtnLanguageSet.setOnClickListener(this);
		mBtnLoginSet.setOnClickListener(this);
	}
	
	/**
	 * Loads the slot saved under "index" (default 0). Missing strings come back as null, and
	 * setText(null) leaves the field empty. The save check box defaults to checked.
	 */
	public void getUserData(){
		boolean boolCheckSave = SingletonCommon.getInstance(this).getAppBoolData("CheckBox", true);
		checkSaveUserData.setChecked(boolCheckSave);
		
		int index = SingletonCommon.getInstance(this).getAppIntData("index", 0);
		ip 			= SingletonCommon.getInstance(this).getAppStringData("ip" + index, null);
		username 	= SingletonCommon.getInstance(this).getAppStringData("username" + index, null);
		password 	= SingletonCommon.getInstance(this).getAppStringData("password" + index, null);
		
		mEditIP.setText(ip);
		mEditUsername.setText(username);
		mEditPassword.setText(password);
	}
	
	/**
	 * The saved addresses live in slots 0 to 4 under the keys "ipN", "usernameN" and "passwordN",
	 * and "index" points to the slot used last. The first loop reuses the slot that already holds
	 * this address. The second loop takes the first empty slot from 0 to 3. For example, with
	 * slots 0 and 1 in use, a new address goes to slot 2 and "index" becomes 2. When the check box
	 * is cleared, the slot keeps only the address, and its username and password are deleted.
	 */
	public void setSaveUserData(){
		boolean boolExist = false;
		boolean isChecked = checkSaveUserData.isChecked();
		SingletonCommon.getInstance(this).saveAppBoolData("CheckBox", isChecked);
		
		// These globals are the source of the credentials that initLogin passes to LoginProtocol.
		UserData.ServerIP = ip;
		UserData.ServerUsername = username;
		UserData.ServerPassword = password;
		
		for(int i = 0; i < 5; i++){
			String ip_data = SingletonCommon.getInstance(this).getAppStringData("ip" + i, null);
			// The ip field is never null here, because initValidCheck always sets it to trimmed
			// text before this method runs.
			if(ip.equals(ip_data) && ip.length() > 0){
				boolExist = true;
				SingletonCommon.getInstance(this).saveAppStringData("ip" + i, ip);
				SingletonCommon.getInstance(this).saveAppIntData("index",i);
				
				if(isChecked){
					SingletonCommon.getInstance(this).saveAppStringData("username" + i, username);
					SingletonCommon.getInstance(this).saveAppStringData("password" + i, password);
				}else{
					SingletonCommon.getInstance(this).deleteAppDate("username" + i);
					SingletonCommon.getInstance(this).deleteAppDate("password" + i);
				}
				
				break;
			}
		}
		
		if(boolExist == false){
			for(int i = 0; i < 5; i++){
				String ip_data = SingletonCommon.getInstance(this).getAppStringData("ip" + i, null);
				
				// The 4 != i test keeps slot 4 out of this branch, so slot 4 is reached only after
				// slots 0 to 3 all hold addresses.
				if(ip_data == null && 4 != i && ip.length() > 0){
					SingletonCommon.getInstance(this).saveAppStringData("ip" + i, ip);
					SingletonCommon.getInstance(this).saveAppIntData("index",i);
					
					if(isChecked){
						SingletonCommon.getInstance(this).saveAppStringData("username" + i, username);
						SingletonCommon.getInstance(this).saveAppStringData("password" + i, password);
						break;
					}else{
						SingletonCommon.getInstance(this).deleteAppDate("username" + i);
						SingletonCommon.getInstance(this).deleteAppDate("password" + i);
						break;
					}
				}else if(4 == i && ip.length() > 0){
					// Last slot is reused once all others are taken
					SingletonCommon.getInstance(this).saveAppStringData("ip" + i, ip);
					SingletonCommon.getInstance(this).saveAppIntData("index",i);
					
					if(isChecked){
						SingletonCommon.getInstance(this).saveAppStringData("username" + i, username);
						SingletonCommon.getInstance(this).saveAppStringData("password" + i, password);
						break;
					}else{
						SingletonCommon.getInstance(this).deleteAppDate("username" + i);
						SingletonCommon.getInstance(this).deleteAppDate("password" + i);
					}
				}
			}
		}
	}
	/**
	 * Copies the trimmed input into the fields. Only the first empty field gets a toast, checked
	 * in the order address, username, password, and the method returns true only when all three
	 * are non-empty.
	 */
	private boolean initValidCheck() {
		boolean wasSuccessful = false;
		
		ip = mEditIP.getText().toString().trim();
		username 	= mEditUsername.getText().toString().trim();
		password 	= mEditPassword.getText().toString().trim();

		if(ip.equals(""))
			SingletonCommon.getInstance(this).showToast(getString(R.string.ip_is_null), false);
		else if(username.equals(""))
			SingletonCommon.getInstance(this).showToast(getString(R.string.username_is_null), false);
		else if(password.equals(""))
			SingletonCommon.getInstance(this).showToast(getString(R.string.password_is_null), false);
		else
			wasSuccessful = true;
		
		return wasSuccessful;
	}
	
	/**
	 * The port comes from "PORT_NUM" only when the "PORT_MODE" preference is true. Otherwise
	 * UserData.PORT_DEFAULT is used.
	 */
	private void initLogin(){
		if(initValidCheck()){
			setSaveUserData();
			
			UserData.ServerPortMode = SingletonCommon.getInstance(this).getAppBoolData("PORT_MODE", false);
			if(UserData.ServerPortMode)
				UserData.ServerPort = SingletonCommon.getInstance(this).getAppIntData("PORT_NUM", UserData.PORT_DEFAULT);
			else
				UserData.ServerPort = UserData.PORT_DEFAULT;
			
			UserData.Local_login = SingletonCommon.getInstance(this).getAppBoolData("LOCAL_LOGIN", false);
			
			LoginProtocol lp = new LoginProtocol();
			// The credentials are read from UserData, which setSaveUserData filled just above.
			// This call must therefore stay after setSaveUserData.
			lp.setLoginJson((short) 1, UserData.ServerUsername, UserData.ServerPassword, UserData.Client_Version);
			setSendRequestTask(lp.getLoginJson(), 3, true);
		}
	}
	
	/**
	 * Collects each non-null saved address from slots 0 to 4 under the key "LIST_IP" and opens a
	 * drop-down anchored to the arrow button that writes into the address field. When no address
	 * is saved, nothing is shown.
	 */
	private void showIpList(){
		mIpListData = new ArrayList<HashMap<String,Object>>();
		for(int i = 0; i < 5; i++){
			String ip = SingletonCommon.getInstance(this).getAppStringData("ip" + i, null);
			if(ip != null){
				boolData = true;
				
				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("LIST_IP", ip);
				mIpListData.add(hashmap);
			}
		}
		
		if(boolData){
			mPullDownList = new LoginPullDownList(this, login_ip_button, mEditIP, mIpListData);
			mPullDownList.popupWindwShowing();
			
			mIpListData = null;
			boolData = false;
		}
	}
	
	private void showExitDialog(){
        // The custom layout is set on the window after show(), once the dialog's window has been
        // built.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_login_exit);
        
        final Button ok = (Button) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Kills the whole app process instead of just finishing this activity.
            	android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        
        final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
	}
	
    private void showKeySetDialog(){
		Intent intent = new Intent();
		intent.setClass(this, DesKeySet.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }
	/**
	 * Opens a single-choice list with the current language pre-selected through getLanguageIndex.
	 * Choosing an item saves it through setLanguageIndex, then reloads the title, label and button
	 * texts from resources. A field gets its hint reloaded only when it is empty, so typed values
	 * stay on screen. The negative button has no listener and only closes the dialog.
	 */
	private void setChoseLanguate(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.language_set_title);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		
		final String[] strSetList = {"English", "简体中文", "繁体中文", "русский", "ภาษาไทย"};
		
		dialog.setSingleChoiceItems(strSetList, getLanguageIndex(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setLanguageIndex(which);
						
						if(mEditIP.getText().toString().trim().equals(""))
							mEditIP.setHint(R.string.hint_input_ip);
						if(mEditUsername.getText().toString().trim().equals(""))
							mEditUsername.setHint(R.string.hint_input_username);
						if(mEditPassword.getText().toString().trim().equals(""))
							mEditPassword.setHint(R.string.hint_input_password);
						
						mTextLoginTitle.setText(R.string.title_name_mycitylite);
						mTextSaveUserData.setText(R.string.remember_user_ip);

						mBtnLogin.setText(R.string.sign_in);
						mBtnExit.setText(R.string.pub_exit);

						dialog.dismiss();
					}
				});

		dialog.setNegativeButton(R.string.pub_exit, null);
		dialog.setCancelable(true);
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Starts a background thread that sends thirteen data requests, each with type 1, one after
	 * another: rooms, devices, drivers, defense, timers, scenes, music, fingerprints, system
	 * safety, remotes, authority, phone alarm and panels.
	 */
	private void setInfoRequest(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				RoomProtocol rp = new RoomProtocol();
				rp.setReqJson();
				setSendRequestTask(rp.getRoomJson(), 1, false);

				DeviceProtocol dp = new DeviceProtocol();
				dp.setReqJson();
				setSendRequestTask(dp.getDeviceJson(), 1, false);

				DriverProtocol driverp = new DriverProtocol();
				driverp.setReqJson();
				setSendRequestTask(driverp.getDriverJson(), 1, false);
				
				DefenseProtocol defensep = new DefenseProtocol();
				defensep.setReqJson();
				setSendRequestTask(defensep.getDefenseJson(), 1, false);

				TimeProtocol tp = new TimeProtocol();
				tp.setReqJson();
				setSendRequestTask(tp.getTimeJson(), 1, false);

				SceneProtocol sp = new SceneProtocol();
				sp.setReqJson();
				setSendRequestTask(sp.getSceneJson(), 1, false);

				MusicProtocol mp = new MusicProtocol();
				mp.setLocalReadJson();
				setSendRequestTask(mp.getMusicJson(), 1, false);

				FingerprintProtocol fp = new FingerprintProtocol();
				fp.setReqJson();
				setSendRequestTask(fp.getFingerJson(), 1, false);

				SystemProtocol systemProtocol = new SystemProtocol();
				systemProtocol.setSafeReqJson();
				setSendRequestTask(systemProtocol.getSystemJson(), 1, false);

				RemoteProtocol rcp = new RemoteProtocol();
				rcp.setReqJson();
				setSendRequestTask(rcp.getRemoteJson(), 1, false);

				AuthorityProtocol ap = new AuthorityProtocol();
				ap.setReqJson();
				setSendRequestTask(ap.getAuthJson(), 1, false);

				PhoneAlarmProtocol phoneAlarmProtocol = new PhoneAlarmProtocol();
				phoneAlarmProtocol.setReqAlarmJson();
				setSendRequestTask(phoneAlarmProtocol.getPhoneJson(), 1, false);

				PanelProtocol panelProtocol = new PanelProtocol();
				panelProtocol.setReqJson();
				setSendRequestTask(panelProtocol.getPanelJson(), 1, false);
			}
		}).start();
		// Blocks the calling thread for one second after starting the thread, so the heart request
		// in onLoginBack is sent only after this pause.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog, and returning true stops the default finish of the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	showExitDialog();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip_imagebutton_diamond:
			showIpList();
			break;
		case R.id.btn_login_diamond:
			initLogin();
			break;
		case R.id.btn_exit_diamond:
			showExitDialog();
			break;
		case R.id.btn_language_set_diamond:
			setChoseLanguate();
			break;
			
		case R.id.btn_des_key_set_diamond:
			showKeySetDialog();
			break;
			
		case R.id.btn_login_set_diamond:
			Intent intent = new Intent();
			intent.setClass(this, SettingLogin.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Called after a state-3 packet or after a version error. The data requests are queued only
	 * while UserData.bIsVersion is true. The heart request with type 5 is always sent, and it uses
	 * the USER_ID and credentials held in UserData.
	 */
	private void onLoginBack(){
		if(UserData.bIsVersion){
			setInfoRequest();
		}
		
		LoginProtocol lp = new LoginProtocol();
		lp.setHeartJson(UserData.USER_ID, UserData.ServerUsername, UserData.ServerPassword, UserData.Client_Version);
		setSendRequestTask(lp.getLoginJson(), 5, false);
	}
	
	@Override
	public void onReceive(Packet packet) {
		// Any other state apart from these two is ignored.
		if(packet.getState() == 3){
			onLoginBack();
		}else if(packet.getState() == 536871029){
			if(mProDialog != null && mProDialog.isShowing())
				mProDialog.colseDialog();
			
			// The flag is cleared after the launch, so a repeated packet with the same state does
			// not open MainActivityDiamond a second time.
			if(UserData.bIsVersion){
				Intent intent = new Intent(this, MainActivityDiamond.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				UserData.bIsVersion = false;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes a progress dialog that may still be open when this screen comes back into view.
		if(mProDialog != null && mProDialog.isShowing()){
			mProDialog.colseDialog();
		}
	}
	
	/**
	 * Shows the notice, then sends the empty type-4 request, the same one onRestart sends.
	 */
	private void showLoginError(String str_notice){
		SingletonCommon.getInstance(this).showToast(str_notice, false);
		setSendRequestTask(new JSONObject(), 4, false);
	}
	
	/**
	 * A version mismatch does not stop the login. The notice is shown with the true flag, then the
	 * flow carries on through onLoginBack as a successful reply would.
	 */
	private void showLoginVersionError(String str_notice){
		SingletonCommon.getInstance(this).showToast(str_notice, true);
		onLoginBack();
	}
	
	@Override
	public void onErrorTask(int ErrorType, int MsgType) {
		// Only this error type is handled, and any other type is ignored. The progress dialog is
		// closed before a message is chosen.
		if(ErrorType == 268435459){
			if(mProDialog != null && mProDialog.isShowing())
				mProDialog.colseDialog();
			

			switch (MsgType) {
			case 536870915:
				showLoginError(getString(R.string.internet_break));
				break;
			case 536870916:
				showLoginError(getString(R.string.login_address_is_illegal));
				break;
			case 536870932:
				showLoginError(getString(R.string.user_not_exit));
				break;
			case 536870933:
				showLoginError(getString(R.string.password_is_error));
				break;
			case 536871445:
				showLoginError(getString(R.string.user_is_inactive));
				break;
			case 536870969:
				showLoginError(getString(R.string.key_is_false));
				break;
			case 536871701:
				showLoginVersionError(getString(R.string.client_version_is_old));
				break;
			case 536871957:
				showLoginVersionError(getString(R.string.server_version_is_old));
				break;
			case 536875797:
				showLoginVersionError(getString(R.string.client_version_is_unmatch));
				break;
			
			// Message types not listed here only close the dialog, with no toast and no further
			// request.
			default:
				break;
			}
		}
	}
}
