/*
 * Decides whether the logged-in user may control a device id, from the static user type and user
 * id in UserData and the user's authority entry.
 */
package elvadex.lifecube.common;

import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.UserData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Whether the logged-in user may control a device: user type 1 may control all, others the
 * devices that MapData.AuthorityData lists for their user id.
 */
public class BaseUtil {
	public static boolean hasDeviceAuthority(int deviceId) {
		if (UserData.USER_TYPE == 1)
			return true;
		// Users with no entry, or an entry without "device_array", may control nothing.
		JSONObject auth = MapData.AuthorityData.get(UserData.USER_ID);
		JSONArray devices = auth == null ? null : auth.optJSONArray("device_array");
		if (devices == null)
			return false;
		for (int i = 0; i < devices.length(); i++) {
			// optInt(i, -1) gives -1 for an entry that is not a number, so such an entry matches
			// only device id -1.
			if (devices.optInt(i, -1) == deviceId)
				return true;
		}
		return false;
	}
}
