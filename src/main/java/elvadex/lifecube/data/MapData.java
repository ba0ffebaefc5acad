/*
 * Holds the app's shared state as static, thread-safe maps of JSON records keyed by ID, one map
 * per kind of data, plus a copy-on-write room list. Other code fills and reads these fields
 * directly. The synchronized methods here wipe everything, build sorted or plain merged views of
 * devices and remotes, sort scenes, and drop records that lack an ID field. They lock on the
 * class, so they run one at a time with each other, but direct field access from elsewhere takes
 * no such lock.
 */
package elvadex.lifecube.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class MapData {
	
	/**
	 * Holds a single JSON object, and clearAll leaves it untouched.
	 */
	public static JSONObject recvJson; 
	
	// 所有视频队列
	public static Map<Integer, JSONObject> VideoData = new ConcurrentHashMap<Integer, JSONObject>();	

    // 用户列表
	public static Map<Integer, JSONObject> UserData = new ConcurrentHashMap<Integer, JSONObject>();
	
	// 房间列表
	public static Map<Integer, JSONObject> RoomData = new ConcurrentHashMap<Integer, JSONObject>();
	
	// 房间列表
	public static List<JSONObject> RoomDataList = new CopyOnWriteArrayList<JSONObject>();
	
	// 设备列表
	public static Map<Integer, JSONObject> DeviceData = new ConcurrentHashMap<Integer, JSONObject>();
	
	// 时间控制
	public static Map<Integer, JSONObject> TimeData = new ConcurrentHashMap<Integer, JSONObject>();
	
	// 情景列表
	public static Map<Integer, JSONObject> SceneData = new ConcurrentHashMap<Integer, JSONObject>();
	
	// 防区列表
	public static Map<Integer, JSONObject> DefenseData = new ConcurrentHashMap<Integer, JSONObject>();
	
	// 遥控列表
	public static Map<Integer, JSONObject> RemoteData = new ConcurrentHashMap<Integer, JSONObject>();
	
	// 告警列表
	public static Map<Long, JSONObject> AlarmData = new ConcurrentHashMap<Long, JSONObject>();
	
	// 日志列表
	public static Map<String, JSONObject> LogAllData = new ConcurrentHashMap<String, JSONObject>();
	public static Map<String, JSONObject> LogAlarmData = new ConcurrentHashMap<String, JSONObject>();
	public static Map<String, JSONObject> LogSysData = new ConcurrentHashMap<String, JSONObject>();
	public static Map<String, JSONObject> LogLoginData = new ConcurrentHashMap<String, JSONObject>();
	public static Map<String, JSONObject> LogDebugData = new ConcurrentHashMap<String, JSONObject>();
	
	// USB音乐列表
	public static Map<Integer, JSONObject> MusicUsbData = new ConcurrentHashMap<Integer, JSONObject>();
	// 本地音乐列表
	public static Map<Integer, JSONObject> MusicLocalData = new ConcurrentHashMap<Integer, JSONObject>();
	// 音乐播放
	public static Map<Integer, JSONObject> MusicPlayData = new ConcurrentHashMap<Integer, JSONObject>();
	// MMS 号码列表
	public static Map<String, JSONObject> MmsNumberData = new ConcurrentHashMap<String, JSONObject>();
	// 报警电话列表
	public static Map<String, JSONObject> AlarmNumberData = new ConcurrentHashMap<String, JSONObject>();
	// 门禁
	public static Map<Integer, JSONObject> FingerPrintData = new ConcurrentHashMap<Integer, JSONObject>();
	// 用户权限列表
	public static Map<Integer, JSONObject> AuthorityData = new ConcurrentHashMap<Integer, JSONObject>();
	// 智能面板
	public static Map<Integer, JSONObject> PanelData = new ConcurrentHashMap<Integer, JSONObject>();
	
	// 清空所有数据
	public synchronized static void clearAll() {
		// Every collection field is emptied here, including the room list; recvJson is the only
		// static field of this class that keeps its value.
		VideoData.clear();
    	UserData.clear();
		RoomData.clear();
		DeviceData.clear();
		DefenseData.clear();
		RemoteData.clear();
		AlarmData.clear();
		SceneData.clear();
		TimeData.clear();
		MusicUsbData.clear();
		MusicLocalData.clear();
		MusicPlayData.clear();
		MmsNumberData.clear();
		AlarmNumberData.clear();
		LogAllData.clear();
		LogAlarmData.clear();
		LogSysData.clear();
		LogLoginData.clear();
		LogDebugData.clear();
		FingerPrintData.clear();
		AuthorityData.clear();
		PanelData.clear();
		RoomDataList.clear();
	}
	
	// 更新设备数据列表，会进行排序
	public synchronized static Map<Integer, JSONObject> getDeviceSortMap() {
		
		// A TreeMap keeps the result ordered by ascending integer key, so callers that iterate it
		// see records in sort order.
		Map<Integer, JSONObject> SortMap = new TreeMap<Integer, JSONObject>();
		
		Collection<JSONObject> c1 = DeviceData.values();
		if (DeviceData.values() != null)
		{
			for(Iterator<JSONObject> it = c1.iterator(); it.hasNext();)
			{
				JSONObject json_device = it.next();
				System.out.println("&&&:" + json_device);
				// A record whose device_id is absent or not an integer gets -1 from optInt and is
				// left out.
				int id = json_device.optInt("device_id", -1);
				if (id != -1)
				{
					JSONObject json_exp = json_device.optJSONObject("device_exp");
					// isNull is true both when sort_id is missing and when it is JSON null, so
					// either case falls back to the device ID as the key.
					if (json_exp != null && json_exp.isNull("sort_id") == false)
					{
						System.out.println("put sort_id");
						// The key is sort_id, or the device ID if sort_id is not an integer. For
						// example, device 5 with sort_id 2 lands at key 2 and device 7 with no
						// device_exp lands at key 7, so device 5 is listed first. When two records
						// share a key, only the one put last is kept.
						SortMap.put(json_exp.optInt("sort_id", id),json_device);
					}
					else
					{
						System.out.println("put _id");
						SortMap.put(id, json_device);
					}
				}
			}
			// Remotes go into the same map after all devices, so a remote whose key equals a
			// device key replaces that device.
			Collection<JSONObject> c2 = RemoteData.values();
			for(Iterator<JSONObject> it = c2.iterator(); it.hasNext();)
			{
				JSONObject json_rc = it.next();
				int id = json_rc.optInt("rc_id", -1);
				if (id != -1)
				{
					// Remotes read their sort_id from rc_exp instead of device_exp, with the same
					// fallback to rc_id.
					JSONObject json_exp = json_rc.optJSONObject("rc_exp");
					if (json_exp != null && json_exp.isNull("sort_id") == false)
					{
						SortMap.put(json_exp.optInt("sort_id", id), json_rc);
					}
					else
					{
						SortMap.put(id, json_rc);
					}
				}
			}
			return SortMap;
		}
		else
		{
			return SortMap;
		}
	}
	
	// 更新设备数据列表，按 ID 存放，不排序
	public synchronized static Map<Integer, JSONObject> getDeviceHashMap() {
		
		// Same merge as getDeviceSortMap, but keyed only by device_id and rc_id with sort_id
		// ignored, in a HashMap whose iteration order is unspecified. A remote that shares an ID
		// with a device overwrites it.
		Map<Integer, JSONObject> SortMap = new HashMap<Integer, JSONObject>();
		Collection<JSONObject> c1 = DeviceData.values();
		if (DeviceData.values() != null)
		{
			for(Iterator<JSONObject> it = c1.iterator(); it.hasNext();)
			{
				JSONObject json_device = it.next();
				System.out.println("&&&:" + json_device);
				int id = json_device.optInt("device_id", -1);
				if (id != -1)
				{
					SortMap.put(id, json_device);
				}
			}
		}
		Collection<JSONObject> c2 = RemoteData.values();
		for(Iterator<JSONObject> it = c2.iterator(); it.hasNext();)
		{
			JSONObject json_rc = it.next();
			int id = json_rc.optInt("rc_id", -1);
			if (id != -1)
			{
				SortMap.put(id, json_rc);
			}
		}
		return SortMap;
	}
	// 更新情景数据列表，会进行排序
	public synchronized static Map<Integer, JSONObject> getSceneSortMap() {
		
		Map<Integer, JSONObject> SortMap = new TreeMap<Integer, JSONObject>();
		
		Collection<JSONObject> c1 = SceneData.values();
		for(Iterator<JSONObject> it = c1.iterator(); it.hasNext();)
		{
			JSONObject json_scene = it.next();
			// Scenes follow the same rule as devices. A scene is skipped when scene_id is missing,
			// keyed by scene_exp.sort_id when present, and otherwise keyed by scene_id. For
			// example, scene 3 with sort_id 1 sorts before scene 2 without one.
			int id = json_scene.optInt("scene_id", -1);
			if (id != -1)
			{
				JSONObject json_exp = json_scene.optJSONObject("scene_exp");
				if (json_exp != null && json_exp.isNull("sort_id") == false)
				{
					SortMap.put(json_exp.optInt("sort_id", id),json_scene);
				}
				else
				{
					SortMap.put(id, json_scene);
				}
			}
		}
		return SortMap;
	}
	
	// 清除错误设备
	public synchronized static void clearDeviceNew() {
		
		// Removing through the values iterator deletes the whole entry from the ConcurrentHashMap.
		// Its weakly consistent iterator lets this loop remove entries without a
		// ConcurrentModificationException.
		Collection<JSONObject> c = DeviceData.values();
		for(Iterator<JSONObject> it = c.iterator(); it.hasNext();)
		{
			JSONObject json_device = it.next();
			int id = json_device.optInt("device_id", -1);
			// Any record without an integer device_id is removed; records with a valid ID stay,
			// whatever their map key is.
			if (id == -1)
			{
				it.remove();
			}
		}
	}
	
	// 清除错误防区
	public synchronized static void clearDefenseNew() {
		
		// Same filtering for defense records, based on defense_id.
		Collection<JSONObject> c = DefenseData.values();
		for(Iterator<JSONObject> it = c.iterator(); it.hasNext();)
		{
			JSONObject json_defense = it.next();
			int id = json_defense.optInt("defense_id", -1);
			if (id == -1)
			{
				it.remove();
			}
		}
	}
	// 清除错误遥控
	public synchronized static void clearRemoteNew() {
		
		// Same filtering for remote records, based on rc_id.
		Collection<JSONObject> c = RemoteData.values();
		for(Iterator<JSONObject> it = c.iterator(); it.hasNext();)
		{
			JSONObject json_rc = it.next();
			int id = json_rc.optInt("rc_id", -1);
			if (id == -1)
			{
				it.remove();
			}
		}
	}

}
