/*
 * Wraps one SharedPreferences file, "app_data", with typed get and save calls, shows toasts on the
 * application context, hashes text with MD5 and turns a JSON array of online users into list rows.
 * One instance is kept per application context and shared by all callers.
 */
package elvadex.lifecube.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's saved settings (SharedPreferences), its toasts, MD5, and the rows of the online-user
 * list.
 */
public class SingletonCommon {
	/**
	 * Shared by all callers; replaced when asked for with a different application context.
	 */
	private static SingletonCommon INSTANCE;
	private final Context mContext;
	private final SharedPreferences mPreferences;

	private SingletonCommon(Context context) {
		// Holds the application context, not the caller's, so a screen that passes itself is not
		// kept alive.
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences("app_data", Context.MODE_PRIVATE);
	}

	public static synchronized SingletonCommon getInstance(Context context) {
		// synchronized so two threads asking at once still share one instance.
		if (INSTANCE == null || INSTANCE.mContext != context.getApplicationContext())
			INSTANCE = new SingletonCommon(context);
		return INSTANCE;
	}

	public int getAppIntData(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void saveAppIntData(String key, int value) {
		// commit writes before returning, so a read right after sees the new value.
		mPreferences.edit().putInt(key, value).commit();
	}

	public String getAppStringData(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void saveAppStringData(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public boolean getAppBoolData(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void saveAppBoolData(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes the key, so later reads return the caller's default.
	 */
	public void deleteAppDate(String key) {
		mPreferences.edit().remove(key).commit();
	}

	public void showToast(String text, boolean bLong) {
		Toast.makeText(mContext, text, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// BigInteger with signum 1 reads the digest as positive, and %032x pads with leading
			// zeros, so the result always has 32 hex digits even when the digest starts with zero
			// bytes.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/** One row per online user: name, address, client kind and login time. */
	public ArrayList<HashMap<String, Object>> getUserOnlineList(JSONArray array) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject user = array.optJSONObject(i);
			// Entries that are not objects are skipped, so the list may be shorter than the array.
			if (user == null)
				continue;
			HashMap<String, Object> row = new HashMap<String, Object>();
			// optString gives "" for a missing field, so every row has all four keys.
			row.put("user_name", user.optString("user_name"));
			row.put("user_ip", user.optString("user_ip"));
			row.put("user_client", user.optString("user_client"));
			row.put("user_time", user.optString("user_time"));
			list.add(row);
		}
		return list;
	}
}
