package elvadex.lifecube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import elvadex.lifecube.activity.Login;
import elvadex.lifecube.activity.LoginDiamond;
import elvadex.lifecube.activity.MainActivity;
import elvadex.lifecube.activity.MainActivityDiamond;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.UserData;

import mycity.lite.R;

import org.junit.Test;

public class LoginTest extends AppTest {
	@Test
	public void goodCredentialsOpenTheHomeScreenWithTheControllersData() {
		LoginDiamond login = start(LoginDiamond.class);
		typeLogin(login, "127.0.0.1", "admin", "admin123");
		waitFor(() -> MainActivityDiamond.class.getName().equals(nextStarted(login)));
		assertEquals(1, UserData.USER_TYPE);
		assertEquals(2, MapData.RoomData.size());
		assertEquals(7, MapData.DeviceData.size());
		assertEquals(3, MapData.TimeData.size());
		assertFalse(MapData.SceneData.isEmpty());
		waitFor(() -> UserData.HeartJson.has("online_array"), 25);
		assertTrue(UserData.HeartJson.toString().contains("\"admin\""));
	}

	@Test
	public void theStandardLoginScreenOpensMainActivity() {
		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.text_login_ip)).setText("127.0.0.1");
		((EditText) login.findViewById(R.id.text_login_name)).setText("user");
		((EditText) login.findViewById(R.id.text_login_password)).setText("user123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> MainActivity.class.getName().equals(nextStarted(login)));
		assertEquals(2, UserData.USER_TYPE);
	}
}
