/*
 * Runs the login screen: it checks the entered server address and credentials, keeps up to five
 * addresses in app preferences, and starts the login exchange through BaseActivity's request task.
 * A tap on the login button goes through initLogin, then initValidCheck, then setSaveUserData,
 * which copies the values into the static UserData. After that the login JSON is sent. Replies
 * come back in onReceive: state 3 leads to onLoginBack, which may request all the device data and
 * then sends a heartbeat JSON, and state 536871029 opens a main screen. Failures reach
 * onErrorTask, which shows a toast and then either sends an empty request or carries on through
 * onLoginBack. Shared state lives in the static UserData and MapData, which onCreate and onRestart
 * clear.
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

public class Login extends BaseActivity implements View.OnClickListener {

    private TextView mTextLoginTitle;
    private TextView mTextSaveUserData;
    private Button mBtnExit;
    private Button mBtnLogin;
    private Button mBtnLoginSet;
    private Button mBtnLanguageSet;
    private Button mButtonKeySet;
    private EditText mEditIP;
    private EditText mEditUsername;
    private EditText mEditPassword;
    private CheckBox checkSaveUserData;
    private ImageButton login_ip_button;
    private LoginPullDownList mPullDownList;

    /**
     * These hold the trimmed field text stored by initValidCheck, or the saved slot values loaded
     * by getUserData.
     */
    private String ip;
    private String username;
    private String password;
    /**
     * boolData and mIpListData are scratch state for a single showIpList call, and that method
     * resets both.
     */
    private boolean boolData = false;
    private ArrayList<HashMap<String, Object>> mIpListData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        UserData.Client_Version = "LifeCube3.1";
        clearSystemData();
        // The key is assigned after clearSystemData, so whatever the reset leaves in DES_KEY is
        // replaced by the value stored under "3des_key" or by UserData.DES_KEY_DEFAULT.
        UserData.DES_KEY = SingletonCommon.getInstance(Login.this).getAppStringData("3des_key", UserData.DES_KEY_DEFAULT);

        init();
        getUserData();

    }

    private void clearSystemData() {
        MapData.clearAll();
        UserData.resetDefaultData();
    }

    /**
     * Returning to this screen clears the shared data again and reloads the key. It then sends an
     * empty JSON with request type 4, the same call showLoginError makes.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        clearSystemData();

        UserData.DES_KEY = SingletonCommon.getInstance(Login.this).getAppStringData("3des_key", UserData.DES_KEY_DEFAULT);

        setSendRequestTask(new JSONObject(), 4, false);
    }

    /**
     * Sets UserData.bDiamondLogin and relaunches the app's own launch intent with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void BtnChangeVer(View v) {
        UserData.bDiamondLogin = true;

        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(
                        getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void init() {

        mTextLoginTitle = (TextView) findViewById(R.id.login_title);
        mTextSaveUserData = (TextView) findViewById(R.id.text_sava_user_data);
        mEditIP = (EditText) findViewById(R.id.text_login_ip);
        mEditUsername = (EditText) findViewById(R.id.text_login_name);
        mEditPassword = (EditText) findViewById(R.id.text_login_password);
        checkSaveUserData = (CheckBox) findViewById(R.id.checkbox_save_user_data);
        login_ip_button = (ImageButton) findViewById(R.id.ip_imagebutton);

        mButtonKeySet = (Button) findViewById(R.id.btn_des_key_set);
        mBtnLanguageSet = (Button) findViewById(R.id.btn_language_set);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLoginSet = (Button) findViewById(R.id.btn_login_set);
        mBtnExit = (Button) findViewById(R.id.btn_exit);

        mBtnLogin.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);
        login_ip_button.setOnClickListener(this);
        mButtonKeySet.setOnClickListener(this);
        mBtnLanguageSet.setOnClickListener(this);
        mBtnLoginSet.setOnClickListener(this);
    }

    /**
     * The preference value "index" names the slot that setSaveUserData wrote most recently, and
     * the ip, username and password keys carry that slot number as a suffix. A missing key comes
     * back as null. With no saved data, slot 0 is read.
     */
    public void getUserData() {
        boolean boolCheckSave = SingletonCommon.getInstance(Login.this).getAppBoolData("CheckBox", true);
        checkSaveUserData.setChecked(boolCheckSave);

        int index = SingletonCommon.getInstance(Login.this).getAppIntData("index", 0);
        ip = SingletonCommon.getInstance(Login.this).getAppStringData("ip" + index, null);
        username = SingletonCommon.getInstance(Login.this).getAppStringData("username" + index, null);
        password = SingletonCommon.getInstance(Login.this).getAppStringData("password" + index, null);

        mEditIP.setText(ip);
        mEditUsername.setText(username);
        mEditPassword.setText(password);

    }

    /**
     * The check box state is saved first, and the credentials are copied into UserData before any
     * slot is touched, because initLogin reads UserData.ServerUsername and ServerPassword right
     * after this method returns. There are five slots, numbered 0 to 4. Unchecking the box keeps
     * the address in its slot but deletes that slot's username and password.
     */
    public void setSaveUserData() {
        boolean boolExist = false;

        boolean isChecked = checkSaveUserData.isChecked();
        SingletonCommon.getInstance(Login.this).saveAppBoolData("CheckBox", isChecked);

        UserData.ServerIP = ip;
        UserData.ServerUsername = username;
        UserData.ServerPassword = password;

        // Reuse the slot that already holds this address
        for (int i = 0; i < 5; i++) {
            // The ip.length() > 0 test never fails when this runs from initLogin, because
            // initValidCheck has already rejected an empty address.
            if (ip.equals(SingletonCommon.getInstance(Login.this).getAppStringData("ip" + i, null)) && ip.length() > 0) {
                boolExist = true;
                SingletonCommon.getInstance(Login.this).saveAppStringData("ip" + i, ip);
                SingletonCommon.getInstance(Login.this).saveAppIntData("index", i);
                if (isChecked) {
                    SingletonCommon.getInstance(Login.this).saveAppStringData("username" + i, username);
                    SingletonCommon.getInstance(Login.this).saveAppStringData("password" + i, password);
                } else {
                    SingletonCommon.getInstance(Login.this).deleteAppDate("username" + i);
                    SingletonCommon.getInstance(Login.this).deleteAppDate("password" + i);
                }
                break;
            }
        }

        // Otherwise take the first free slot, or overwrite the last one
        if (!boolExist) {
            // Slots 0 to 3 are filled only when they are empty. When the loop reaches i == 4, the
            // else branch writes slot 4 whether or not it is empty. For example, if slots 0 to 3
            // hold other addresses, a new address always replaces whatever is in slot 4. If slot 1
            // is empty, the address goes into slot 1 and the method returns.
            for (int i = 0; i < 5; i++) {
                if (SingletonCommon.getInstance(Login.this).getAppStringData("ip" + i, null) == null && 4 != i && ip.length() > 0) {
                    SingletonCommon.getInstance(Login.this).saveAppStringData("ip" + i, ip);
                    SingletonCommon.getInstance(Login.this).saveAppIntData("index", i);
                    if (isChecked) {
                        SingletonCommon.getInstance(Login.this).saveAppStringData("username" + i, username);
                        SingletonCommon.getInstance(Login.this).saveAppStringData("password" + i, password);
                    } else {
                        SingletonCommon.getInstance(Login.this).deleteAppDate("username" + i);
                        SingletonCommon.getInstance(Login.this).deleteAppDate("password" + i);
                    }
                    return;
                } else if (4 == i && ip.length() > 0) {
                    SingletonCommon.getInstance(Login.this).saveAppStringData("ip" + i, ip);
                    SingletonCommon.getInstance(Login.this).saveAppIntData("index", i);
                    if (isChecked) {
                        SingletonCommon.getInstance(Login.this).saveAppStringData("username" + i, username);
                        SingletonCommon.getInstance(Login.this).saveAppStringData("password" + i, password);
                    } else {
                        SingletonCommon.getInstance(Login.this).deleteAppDate("username" + i);
                        SingletonCommon.getInstance(Login.this).deleteAppDate("password" + i);
                    }
                }
            }
        }

    }

    /**
     * The fields are checked in the order address, username, password. Only the first empty one
     * gets a toast. The method returns true only when all three are non-empty after trimming, and
     * it stores the trimmed values in the fields as a side effect.
     */
    private boolean initValidCheck() {
        boolean b = false;
        ip = mEditIP.getText().toString().trim();
        username = mEditUsername.getText().toString().trim();
        password = mEditPassword.getText().toString().trim();

        if (ip.equals("")) {
            SingletonCommon.getInstance(Login.this).showToast(getString(R.string.ip_is_null), false);
        } else if (username.equals("")) {
            SingletonCommon.getInstance(Login.this).showToast(getString(R.string.username_is_null), false);
        } else if (password.equals("")) {
            SingletonCommon.getInstance(Login.this).showToast(getString(R.string.password_is_null), false);
        } else {
            b = true;
        }
        return b;
    }

    /**
     * The port comes from the stored "PORT_NUM" only when "PORT_MODE" is true, and otherwise it is
     * UserData.PORT_DEFAULT. The login JSON uses the credentials that setSaveUserData copied into
     * UserData. It is sent with request type 3 and the flag set to true, and onReceive handles
     * state 3.
     */
    private void initLogin() {
        if (initValidCheck()) {
            setSaveUserData();

            UserData.ServerPortMode = SingletonCommon.getInstance(Login.this).getAppBoolData("PORT_MODE", false);
            if (UserData.ServerPortMode) {
                UserData.ServerPort = SingletonCommon.getInstance(Login.this).getAppIntData("PORT_NUM", UserData.PORT_DEFAULT);
            } else {
                UserData.ServerPort = UserData.PORT_DEFAULT;
            }
            UserData.Local_login = SingletonCommon.getInstance(Login.this).getAppBoolData("LOCAL_LOGIN", false);

            LoginProtocol lp = new LoginProtocol();
            lp.setLoginJson((short) 1, UserData.ServerUsername, UserData.ServerPassword, UserData.Client_Version);
            setSendRequestTask(lp.getLoginJson(), 3, true);
        }
    }

    /**
     * Only slots that hold an address are listed, in slot order, each as a map with the key
     * "LIST_IP". When no slot holds one, no popup is shown. The pull-down list is anchored at the
     * IP button and writes the chosen entry into the address field.
     */
    private void showIpList() {
        mIpListData = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String ip = SingletonCommon.getInstance(Login.this).getAppStringData("ip" + i, null);
            if (ip != null) {
                boolData = true;
                HashMap<String, Object> hashmap = new HashMap<>();
                hashmap.put("LIST_IP", ip);
                mIpListData.add(hashmap);
            }
        }
        if (boolData) {
            mPullDownList = new LoginPullDownList(Login.this, login_ip_button, mEditIP, mIpListData);
            mPullDownList.popupWindwShowing();

            // Both are reset so that the next call starts from an empty list and a false flag.
            mIpListData = null;
            boolData = false;
        }
    }

    private void showExitDialog() {
        // The custom layout is set after show(), because showing an AlertDialog installs its own
        // content view, which would replace a layout set earlier.
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();

        window.setContentView(R.layout.dialog_login_exit);

        Button ok = (Button) window.findViewById(R.id.btn_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the dialog ends the whole process, not just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    private void showKeySetDialog() {
        Intent intent = new Intent();
        intent.setClass(Login.this, DesKeySet.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The language list is offered with getLanguageIndex() as the selected entry. After a choice,
     * the visible labels and buttons re-read their string resources. Hints are set again only on
     * fields that are still empty.
     */
    private void setChoseLanguate() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(Login.this);
        dialog.setTitle(R.string.language_set_title);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setSingleChoiceItems(new String[]{"English", "简体中文", "繁体中文",
                "русский", "ภาษาไทย"}, getLanguageIndex(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLanguageIndex(which);
                if (mEditIP.getText().toString().trim().equals(""))
                    mEditIP.setHint(R.string.hint_input_ip);
                if (mEditUsername.getText().toString().trim().equals(""))
                    mEditUsername.setHint(R.string.hint_input_username);
                if (mEditPassword.getText().toString().trim().equals(""))
                    mEditPassword.setHint(R.string.hint_input_password);
                mTextLoginTitle.setText(R.string.title_name);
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
     * The thirteen request JSONs are sent one after another on a new thread, in the order shown.
     * The calling thread then sleeps for 1000 ms after starting that thread, and it does not wait
     * for the sends to finish.
     */
    public void setInfoRequest() {

        new Thread(new Runnable() {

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

                SystemProtocol sp2 = new SystemProtocol();
                sp2.setSafeReqJson();
                setSendRequestTask(sp2.getSystemJson(), 1, false);

                RemoteProtocol rcp = new RemoteProtocol();
                rcp.setReqJson();
                setSendRequestTask(rcp.getRemoteJson(), 1, false);

                AuthorityProtocol ap = new AuthorityProtocol();
                ap.setReqJson();
                setSendRequestTask(ap.getAuthJson(), 1, false);

                PhoneAlarmProtocol a_pp = new PhoneAlarmProtocol();
                a_pp.setReqAlarmJson();
                setSendRequestTask(a_pp.getPhoneJson(), 1, false);

                PanelProtocol pp_2 = new PanelProtocol();
                pp_2.setReqJson();
                setSendRequestTask(pp_2.getPanelJson(), 1, false);
            }
        }).start();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The back key always opens the exit dialog and consumes the event, so this screen never
     * closes through back navigation alone.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ip_imagebutton:
                showIpList();
                break;

            case R.id.btn_login:
                initLogin();
                break;

            case R.id.btn_exit:
                showExitDialog();
                break;

            case R.id.btn_language_set:
                setChoseLanguate();
                break;

            case R.id.btn_des_key_set:
                showKeySetDialog();
                break;

            case R.id.btn_login_set:
                Intent intent = new Intent();
                intent.setClass(Login.this, SettingLogin.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * The full data request is made only when UserData.bIsVersion is set. The heartbeat JSON with
     * UserData.USER_ID and request type 5 is sent in every case.
     */
    private void onLoginBack() {
        if (UserData.bIsVersion) {
            setInfoRequest();
        }

        LoginProtocol lp = new LoginProtocol();
        lp.setHeartJson(UserData.USER_ID, UserData.ServerUsername, UserData.ServerPassword, UserData.Client_Version);
        setSendRequestTask(lp.getLoginJson(), 5, false);
    }

    @Override
    public void onReceive(Packet packet) {

        // Packets with states other than these two are ignored on this screen.
        if (packet.getState() == 3) {
            onLoginBack();
        } else if (packet.getState() == 536871029) {
            if (mProDialog != null && mProDialog.isShowing()) {
                mProDialog.colseDialog();
            }

            // bCarouselMain is cleared once it has been used, so a later login opens MainActivity
            // unless the flag is set again. Clearing bIsVersion stops a repeated packet from
            // opening a main screen a second time.
            if (UserData.bIsVersion) {
                if (UserData.bCarouselMain) {
                    UserData.bCarouselMain = false;
                    Intent intent = new Intent(Login.this, MainActivityCarousel.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Login.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                UserData.bIsVersion = false;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Any progress dialog still showing when the screen comes back to the foreground is
        // closed.
        if (mProDialog != null && mProDialog.isShowing()) {
            mProDialog.colseDialog();
        }

    }

    /**
     * The short toast is followed by an empty JSON with request type 4, the same call onRestart
     * makes.
     */
    private void showLoginError(String str_notice) {
        SingletonCommon.getInstance(Login.this).showToast(str_notice, false);
        setSendRequestTask(new JSONObject(), 4, false);
    }

    /**
     * Unlike showLoginError, this shows a long toast and then carries on with onLoginBack, so the
     * session still continues after these version messages.
     */
    private void showLoginVersionError(String str_notice) {
        SingletonCommon.getInstance(Login.this).showToast(str_notice, true);
        onLoginBack();
    }

    /**
     * Only ErrorType 268435459 is handled here. Within it, each listed MsgType maps to one message
     * string. The last three codes go to showLoginVersionError, and any other MsgType only closes
     * the progress dialog.
     */
    @Override
    public void onErrorTask(int ErrorType, int MsgType) {
        if (ErrorType == 268435459) {

            if (mProDialog != null && mProDialog.isShowing()) {
                mProDialog.colseDialog();
            }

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

                case 536870969:
                    showLoginError(getString(R.string.key_is_false));
                    break;

                case 536871445:
                    showLoginError(getString(R.string.user_is_inactive));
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

                default:
                    break;
            }
        }
    }
}
