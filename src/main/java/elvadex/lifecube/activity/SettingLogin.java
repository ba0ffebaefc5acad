/*
 * Edits two connection preferences stored through SingletonCommon: the port mode with a manual
 * port number, and the local-login flag. Two tab buttons swap between a network panel and a
 * login-type panel, and each panel reloads its controls from storage when shown. Port settings are
 * written only when OK passes validation, while the login-type box is saved as soon as it is
 * clicked.
 */
package elvadex.lifecube.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import elvadex.lifecube.common.BaseActivity;
import elvadex.lifecube.common.SingletonCommon;

import mycity.lite.R;

public class SettingLogin extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private LinearLayout mNetworkLayout;
	private LinearLayout mLogintypeLayout;
	private Button mBtnNetwork;		//网络
	private Button mBtnLoginType;	//登入方式
	private Button mBtnOk;
	private Button mBtnBack;
	private RadioButton mCheckAuto;
	private RadioButton mCheckManual;
	private CheckBox mCheckLoginType;
	private EditText mPortEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_login);
		
		mNetworkLayout = (LinearLayout)findViewById(R.id.login_set_network_layout);
		mLogintypeLayout = (LinearLayout)findViewById(R.id.login_set_login_type_layout);
		
		mBtnNetwork = (Button)findViewById(R.id.login_set_network);
		mBtnLoginType = (Button)findViewById(R.id.login_set_login_type);
		mBtnOk = (Button)findViewById(R.id.login_set_ok);
		mBtnBack = (Button)findViewById(R.id.login_set_btn_back);
		mCheckAuto = (RadioButton)findViewById(R.id.login_set_port_auto);
		mCheckManual = (RadioButton)findViewById(R.id.login_set_port_manual);
		mCheckLoginType = (CheckBox)findViewById(R.id.login_set_login_type_check);
		mPortEdit = (EditText)findViewById(R.id.login_set_port_edit);
		
		mBtnNetwork.setOnClickListener(this);
		mBtnLoginType.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mCheckLoginType.setOnClickListener(this);
		mCheckAuto.setOnCheckedChangeListener(this);

		onNetworkClick();// 默认显示网络
		
		// Fills the port field from the stored number whatever the mode, after onNetworkClick has
		// run, so an earlier port still shows when auto is selected; -1 means no port was saved.
		int prePortNum = SingletonCommon.getInstance(SettingLogin.this).getAppIntData("PORT_NUM",-1);
		if(prePortNum == -1){
			mPortEdit.setText("");
		}else{
			mPortEdit.setText(prePortNum+"");
		}
	}

	//保存用户设置
	private void saveUserSet() {
		//网络之端口
		if(mCheckAuto.isChecked()){
			// Auto mode stores only PORT_MODE false and leaves the stored PORT_NUM unchanged.
			SingletonCommon.getInstance(this).saveAppBoolData("PORT_MODE", false);
		}else if(mCheckManual.isChecked()){
			
			// Manual input must be non-empty, at most five characters long and within 1 to 65535.
			// For example, "123456" fails the length check before parsing, while "70000" passes it
			// and then fails the range check. Each failure shows a toast and saves nothing.
			String port_edit = mPortEdit.getText().toString().trim();
			if(port_edit.equals("")){
				SingletonCommon.getInstance(this).showToast(getString(R.string.input_is_null),false);
				return;
			}
			
			if(port_edit.length()>5){
				SingletonCommon.getInstance(this).showToast(getString(R.string.login_set_auto_port_illegal),false);
				return;
			}
			
			int port_num = Integer.parseInt(port_edit);
			if(port_num<=0 || port_num>65535){
				SingletonCommon.getInstance(this).showToast(getString(R.string.login_set_auto_port_illegal),false);
				return;
			}
			
			SingletonCommon.getInstance(this).saveAppBoolData("PORT_MODE", true);
			SingletonCommon.getInstance(this).saveAppIntData("PORT_NUM", port_num);
		}
		
		// Reached after an auto save, after a valid manual save, and also when neither radio
		// button is checked.
		SingletonCommon.getInstance(this).showToast(getString(R.string.infomation_set_sucess),false);
	}
	
	//点击网络
	private void onNetworkClick(){
		mBtnNetwork.setBackgroundResource(R.drawable.btn_middle_mobile_press);
		mBtnLoginType.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		mNetworkLayout.setVisibility(View.VISIBLE);
		mLogintypeLayout.setVisibility(View.GONE);
		
		
		//网络
		boolean bPortCheck = SingletonCommon.getInstance(this).getAppBoolData("PORT_MODE", false);
		// PORT_MODE true means manual mode. Checking mCheckAuto fires onCheckedChanged, which
		// disables the port field.
		if(bPortCheck){
			mCheckManual.setChecked(true);
			int port_num = SingletonCommon.getInstance(this).getAppIntData("PORT_NUM",-1);
			if(port_num == -1){
				mPortEdit.setText("");
			}else{
				mPortEdit.setText(port_num+"");
			}
		}else{
			mCheckAuto.setChecked(true);
		}
	}
	
	//点击登入方式
	private void onLoginTypeClick(){
		mBtnNetwork.setBackgroundResource(R.drawable.btn_middle_mobile_on);
		mBtnLoginType.setBackgroundResource(R.drawable.btn_middle_mobile_press);
		mNetworkLayout.setVisibility(View.GONE);
		mLogintypeLayout.setVisibility(View.VISIBLE);
		
		//登入方式
		boolean bLocalLogin = SingletonCommon.getInstance(this).getAppBoolData("LOCAL_LOGIN", false);
		// The box mirrors the stored LOCAL_LOGIN flag each time this panel opens.
		mCheckLoginType.setChecked(bLocalLogin);
	}
	
	/**
	 * Stores the box's new state right after each click, without waiting for OK.
	 */
	private void onLoginTypeCheck(){
		if(mCheckLoginType.isChecked()){
			SingletonCommon.getInstance(this).saveAppBoolData("LOCAL_LOGIN", true);
		}else{
			SingletonCommon.getInstance(this).saveAppBoolData("LOCAL_LOGIN", false);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_set_btn_back:
			this.finish();
			break;
		case R.id.login_set_network:
			onNetworkClick();
			break;
		case R.id.login_set_login_type:
			onLoginTypeClick();
			break;
		case R.id.login_set_ok:
			saveUserSet();
			break;
		case R.id.login_set_login_type_check:
			onLoginTypeCheck();
			break;
		default:break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!isChecked){
			mPortEdit.setEnabled(true);	
		}else{
			mPortEdit.setEnabled(false);
		}
	}
}
