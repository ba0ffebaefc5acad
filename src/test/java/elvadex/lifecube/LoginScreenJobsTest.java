/*
 * Exercises the login screens' side jobs: saving and offering past addresses, the login settings
 * screen, the key screen, the language choice, the exit dialog and the switch between the two
 * login screens. Settings are kept through SingletonCommon preferences and read back both directly
 * and by starting a fresh screen, which shows what a new screen prefills. Where a screen must
 * reread its settings, the test takes it through a lifecycle restart before logging in.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import elvadex.lifecube.activity.DesKeySet;
import elvadex.lifecube.activity.LaunchActivity;
import elvadex.lifecube.activity.Login;
import elvadex.lifecube.activity.LoginDiamond;
import elvadex.lifecube.activity.MainActivityDiamond;
import elvadex.lifecube.activity.SettingLogin;
import elvadex.lifecube.common.SingletonCommon;
import elvadex.lifecube.data.UserData;

import mycity.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class LoginScreenJobsTest extends AppTest {

	private static String field(LoginDiamond login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	@Test
	public void addressesAreSavedInFiveSlotsAndPrefillTheForm() {
		LoginDiamond login = start(LoginDiamond.class);
		typeLogin(login, "127.0.0.1", "admin", "admin123");
		// A new screen prefills address, name and password from the last saved login.
		LoginDiamond again = start(LoginDiamond.class);
		assertEquals("127.0.0.1", field(again, R.id.text_login_ip_diamond));
		assertEquals("admin", field(again, R.id.text_login_name_diamond));
		assertEquals("admin123", field(again, R.id.text_login_password_diamond));

		((CheckBox) again.findViewById(R.id.checkbox_save_user_data_diamond)).setChecked(false);
		// With the save box unchecked the address is still kept, but the name is not, and the box
		// stays unchecked on the next screen.
		typeLogin(again, "127.0.0.2", "user", "user123");
		LoginDiamond third = start(LoginDiamond.class);
		assertEquals("127.0.0.2", field(third, R.id.text_login_ip_diamond));
		assertEquals("", field(third, R.id.text_login_name_diamond));
		assertFalse(((CheckBox) third.findViewById(R.id.checkbox_save_user_data_diamond)).isChecked());

		for (int i = 3; i <= 6; i++)
			typeLogin(third, "127.0.0." + i, "admin", "admin123");
		SingletonCommon prefs = SingletonCommon.getInstance(third);
		assertEquals("127.0.0.4", prefs.getAppStringData("ip3", null));
		assertEquals("127.0.0.6", prefs.getAppStringData("ip4", null));
		assertEquals(4, prefs.getAppIntData("index", -1));

		// The standard Login screen keeps its own fields; the last login, with the box unchecked,
		// leaves only its address to prefill.
		Login standard = start(Login.class);
		String[][] logins = { { "127.0.0.7", "user", "true" }, { "127.0.0.8", "admin", "false" } };
		for (String[] next : logins) {
			((CheckBox) standard.findViewById(R.id.checkbox_save_user_data)).setChecked(Boolean.parseBoolean(next[2]));
			((EditText) standard.findViewById(R.id.text_login_ip)).setText(next[0]);
			((EditText) standard.findViewById(R.id.text_login_name)).setText(next[1]);
			((EditText) standard.findViewById(R.id.text_login_password)).setText(next[1] + "123");
			standard.findViewById(R.id.btn_login).performClick();
		}
		Login prefilled = start(Login.class);
		assertEquals("127.0.0.8", ((TextView) prefilled.findViewById(R.id.text_login_ip)).getText().toString());
		assertEquals("", ((TextView) prefilled.findViewById(R.id.text_login_name)).getText().toString());
		assertEquals("", ((TextView) prefilled.findViewById(R.id.text_login_password)).getText().toString());
		assertEquals(text(R.string.title_name), ((TextView) prefilled.findViewById(R.id.login_title)).getText().toString());
	}

	@Test
	public void theAddressListFillsTheFieldWithAPick() {
		LoginDiamond empty = start(LoginDiamond.class);
		// With no saved addresses the list button opens no popup.
		empty.findViewById(R.id.ip_imagebutton_diamond).performClick();
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		typeLogin(empty, "127.0.0.1", "admin", "admin123");
		typeLogin(empty, "127.0.0.2", "admin", "admin123");
		empty.findViewById(R.id.ip_imagebutton_diamond).performClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popupwindow_pulldown_list);
		assertEquals(2, list.getAdapter().getCount());
		// Picking the first row fills the address field and closes the popup.
		Shadows.shadowOf(list).performItemClick(0);
		assertEquals("127.0.0.1", field(empty, R.id.text_login_ip_diamond));
		assertFalse(popup.isShowing());
	}

	@Test
	public void loginSettingsCheckThePortAndTheNextLoginUsesIt() {
		SingletonCommon prefs = SingletonCommon.getInstance(RuntimeEnvironment.getApplication());
		// PORT_MODE off and no PORT_NUM put the settings in a known starting state.
		prefs.saveAppBoolData("PORT_MODE", false);
		prefs.deleteAppDate("PORT_NUM");
		ActivityController<LoginDiamond> screen = Robolectric.buildActivity(LoginDiamond.class).setup();
		LoginDiamond login = screen.get();
		login.findViewById(R.id.btn_login_set_diamond).performClick();
		// The login screen is paused and stopped as it would be with settings open over it, so it
		// can be restarted afterwards.
		screen.pause().stop();
		SettingLogin settings = startNext(login, SettingLogin.class);
		((RadioButton) settings.findViewById(R.id.login_set_port_manual)).setChecked(true);
		EditText port = (EditText) settings.findViewById(R.id.login_set_port_edit);
		// Empty input and the values 123456, 65536 and 0 are each refused with a toast and leave
		// PORT_MODE off.
		String[][] cases = { { "", text(R.string.input_is_null) }, { "123456", text(R.string.login_set_auto_port_illegal) },
				{ "65536", text(R.string.login_set_auto_port_illegal) }, { "0", text(R.string.login_set_auto_port_illegal) } };
		for (String[] c : cases) {
			port.setText(c[0]);
			settings.findViewById(R.id.login_set_ok).performClick();
			waitForToast(c[1]);
			assertFalse(prefs.getAppBoolData("PORT_MODE", false));
		}
		// The controller's port is accepted, so the next login connects to it.
		port.setText(String.valueOf(controller.getPort()));
		settings.findViewById(R.id.login_set_ok).performClick();
		waitForToast(text(R.string.infomation_set_sucess));
		settings.findViewById(R.id.login_set_login_type).performClick();
		settings.findViewById(R.id.login_set_login_type_check).performClick();
		assertTrue(prefs.getAppBoolData("LOCAL_LOGIN", false));
		settings.findViewById(R.id.login_set_btn_back).performClick();
		// Restarting the login screen makes it read the new port and login type before the login.
		screen.restart().start().resume();

		typeLogin(login, "127.0.0.1", "admin", "admin123");
		waitFor(() -> MainActivityDiamond.class.getName().equals(nextStarted(login)));
		// UserData.ServerPort and Local_login show that the saved settings were used.
		assertEquals(controller.getPort(), UserData.ServerPort);
		assertTrue(UserData.Local_login);
	}

	@Test
	public void theKeyScreenSetsTheKeyTheNextLoginFramesWith() {
		LoginDiamond login = start(LoginDiamond.class);
		login.findViewById(R.id.btn_des_key_set_diamond).performClick();
		DesKeySet keySet = startNext(login, DesKeySet.class);
		EditText key = (EditText) keySet.findViewById(R.id.edit_key_set);
		// An empty key is refused; a new key is accepted and closes the screen.
		key.setText("");
		keySet.findViewById(R.id.btn_key_set_ok).performClick();
		waitForToast(text(R.string.input_is_null));
		key.setText("A NEW KEY FOR THE LINK");
		keySet.findViewById(R.id.btn_key_set_ok).performClick();
		assertTrue(keySet.isFinishing());

		// The screen goes through a full stop and restart, after which UserData.DES_KEY holds the
		// new key.
		LoginDiamond restarted = Robolectric.buildActivity(LoginDiamond.class).setup().pause().stop().restart().start().resume().get();
		assertEquals("A NEW KEY FOR THE LINK", UserData.DES_KEY);
		typeLogin(restarted, "127.0.0.1", "admin", "admin123");
		// The controller keeps its own key, so a login with the new one is refused.
		waitForToast(text(R.string.key_is_edit_by_admin));
	}

	@Test
	public void theLanguageChoiceRelabelsTheScreenAndHolds() {
		LoginDiamond login = start(LoginDiamond.class);
		login.findViewById(R.id.btn_language_set_diamond).performClick();
		// Item 1 relabels the open screen at once, and a screen started afterwards keeps the
		// choice.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("登录", field(login, R.id.btn_login_diamond));
		assertEquals("家居控制", field(login, R.id.login_title_diamond));
		LoginDiamond next = start(LoginDiamond.class);
		assertEquals(1, next.getLanguageIndex());
		assertEquals("记住我", field(next, R.id.text_sava_user_data_diamond));
		// The language is set back to index 0 so the choice does not carry into screens started
		// later.
		next.setLanguageIndex(0);
	}

	@Test
	public void exitAsksFirstAndOkEndsTheProcess() {
		LoginDiamond login = start(LoginDiamond.class);
		login.findViewById(R.id.btn_exit_diamond).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel only closes the exit dialog.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		Login standard = start(Login.class);
		// On both login screens the back key opens the exit dialog instead of finishing the
		// screen.
		for (android.app.Activity screen : new android.app.Activity[] { standard, login }) {
			screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
			assertFalse(screen.isFinishing());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		// OK in that dialog kills the process.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void theSwitchRelaunchesOnTheOtherLoginScreen() {
		LoginDiamond diamond = start(LoginDiamond.class);
		// The switch starts the launcher again, which then opens the standard Login screen; from
		// there the same switch brings back LoginDiamond.
		diamond.findViewById(R.id.text_changeVer_diamond).performClick();
		assertEquals(LaunchActivity.class.getName(), nextStarted(diamond));
		LaunchActivity launcher = Robolectric.setupActivity(LaunchActivity.class);
		assertEquals(Login.class.getName(), nextStarted(launcher));
		Login login = start(Login.class);
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		login.getWindow().getDecorView().findViewsWithText(found, "Quick login screen", android.view.View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		assertEquals(LaunchActivity.class.getName(), nextStarted(login));
		assertEquals(LoginDiamond.class.getName(), nextStarted(Robolectric.setupActivity(LaunchActivity.class)));
	}
}
