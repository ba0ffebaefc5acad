/*
 * Feeds server replies and pushes straight into DataAnalysis.setAnalysis, the way the socket
 * thread would, and checks what lands in the static MapData maps and UserData fields and which
 * messages go to the main handler. A SocketHandler subclass records each message as
 * "action:msgType", so the tests compare messages and their order without any screen running.
 * MapData and UserData are static, so every test starts from cleared maps and default user data.
 * One test pushes a picture through the controller to a registered callback. The last two check
 * CountryCode's parallel arrays and what the timing program prints.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.test.Test_DataStructEffective;

import elvadex.lifecube.common.CountryCode;
import elvadex.lifecube.common.FileOpreate;
import elvadex.lifecube.common.GlobalApp;
import elvadex.lifecube.communication.SocketHandler;
import elvadex.lifecube.data.DataAnalysis;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.interfaces.ISocketCallBackInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** DataAnalysis's rules, fed as the socket thread feeds them, with the messages it sends recorded. */
public class DataRulesTest extends AppTest {
	/**
	 * Messages in the order DataAnalysis sent them; tests clear it between phases so each
	 * assertion sees only its own messages.
	 */
	private final List<String> sent = new ArrayList<String>();
	private DataAnalysis analysis;

	@Before
	public void recordMessages() {
		// MapData and UserData are static and outlive a test, so both are reset before every one;
		// otherwise entries from an earlier test would change the counts and keys checked here.
		MapData.clearAll();
		UserData.resetDefaultData();
		// The overridden SendMessageToMainHandler only records action and msgType, so nothing
		// reaches a real main handler and packet contents are ignored.
		analysis = new DataAnalysis(new SocketHandler((GlobalApp) RuntimeEnvironment.getApplication()) {
			@Override
			public void SendMessageToMainHandler(int action, int msgType, Packet packet) {
				sent.add(action + ":" + msgType);
			}
		}, new Packet());
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	@Test
	public void listsStoreWhatTheirCountsSayAndChangesUpdateThem() throws Exception {
		// user_count decides how many entries are read: with a count of 1 and two users in the
		// array, only user 1 is stored.
		analysis.setAnalysis(8196, json("{ret:1,user_count:1,user_array:[{user_id:1},{user_id:2}]}"), null);
		assertEquals(Arrays.asList(1), new ArrayList<Integer>(MapData.UserData.keySet()));
		MapData.AuthorityData.put(1, json("{auth_id:1}"));
		// A success reply naming target_user_id 1 removes that user and also the authority entry
		// under the same id.
		analysis.setAnalysis(8202, json("{ret:1,target_user_id:1}"), null);
		assertTrue(MapData.UserData.isEmpty() && MapData.AuthorityData.isEmpty());
		analysis.setAnalysis(8210, json("{ret:0,error:'busy'}"), null);
		// The two success replies give the same message type and the failed reply (ret 0) a
		// different one, in call order.
		assertEquals(Arrays.asList("268435457:536870937", "268435457:536870937", "268435457:536870968"), sent);

		sent.clear();
		// A scene_count of 0 still yields one message; a count of 1 stores scene 4 and yields two.
		analysis.setAnalysis(20482, json("{ret:1,scene_count:0}"), null);
		analysis.setAnalysis(20482, json("{ret:1,scene_count:1,scene_array:[{scene_id:4}]}"), null);
		assertEquals(Arrays.asList("268435457:536871029", "268435457:536870976", "268435457:536871029"), sent);
		assertTrue(MapData.SceneData.containsKey(4));

		analysis.setAnalysis(28736, json("{ret:1,list_count:1,alarm_phones_array:[{alarm_phone:'111'}],country_code:'44'}"), null);
		// The reply swaps the old number's key for the new one, so only 222 remains, and its
		// country_code is copied to UserData.CountryCode.
		analysis.setAnalysis(28769, json("{ret:1,alarm_old_phone:'111',alarm_new_phone:'222',country_code:'44'}"), null);
		assertEquals(Arrays.asList("222"), new ArrayList<String>(MapData.AlarmNumberData.keySet()));
		assertEquals("44", UserData.CountryCode);

		// AlarmData is keyed by alarm_time as a Long; both entries share time 5, so the later one
		// (n 2) replaces the first.
		analysis.setAnalysis(28696, json("{ret:1,alarm_count:2,alarm_array:[{alarm_time:5,n:1},{alarm_time:5,n:2}]}"), null);
		assertEquals(2, MapData.AlarmData.get(5L).getInt("n"));
	}

	@Test
	public void devicesKnownOnlyByCodeAndNewDeviceNotices() throws Exception {
		// An entry with device_id -1 is kept by its device_code, so type 133 goes to DefenseData
		// under 77, while device 3 goes to DeviceData under its id; the one list gives four
		// messages.
		analysis.setAnalysis(12290, json("{ret:1,device_count:2,device_array:[{device_id:3,device_type:129},"
				+ "{device_id:-1,device_code:77,device_type:133}]}"), null);
		assertTrue(MapData.DeviceData.containsKey(3));
		assertTrue(MapData.DefenseData.containsKey(77));
		assertEquals(Arrays.asList("268435457:536870963", "268435457:536871016", "268435457:536870945", "268435457:536870949"), sent);

		sent.clear();
		// For notices with device_id -1, type 134 lands in RemoteData with its fields renamed to
		// rc_id and rc_code, and type 129 lands in DeviceData under code 91; the three notices
		// give only two messages.
		analysis.setAnalysis(33548, json("{ret:1,device_id:-1,device_code:90,device_type:134}"), null);
		analysis.setAnalysis(33548, json("{ret:1,device_id:-1,device_code:91,device_type:129}"), null);
		analysis.setAnalysis(33548, json("{ret:1,device_id:-1,device_code:0,device_type:129}"), null);
		assertEquals(json("{rc_id:-1,rc_code:90}").toString(), MapData.RemoteData.get(90).toString());
		assertTrue(MapData.DeviceData.containsKey(91));
		assertEquals(Arrays.asList("268435457:536871272", "268435457:536871201"), sent);
	}

	@Test
	public void aSortedListIsTakenOnlyWhileTheSortFlagIsSet() throws Exception {
		JSONObject sorted = json("{ret:1,device_array:[{device_id:8,device_type:129}]}");
		UserData.bSortRefresh = false;
		// With bSortRefresh off the sorted list is not stored, though a message is still sent.
		analysis.setAnalysis(12314, sorted, null);
		assertTrue(MapData.RoomDataList.isEmpty());
		UserData.bSortRefresh = true;
		// With the flag on the one device is stored in RoomDataList and the flag is cleared, so a
		// later sorted list is ignored until the flag is set again.
		analysis.setAnalysis(12314, sorted, null);
		assertEquals(1, MapData.RoomDataList.size());
		assertFalse(UserData.bSortRefresh);
		assertEquals(Arrays.asList("268435457:536870945", "268435457:536870945"), sent);

		// a state report passes over a remote listed before the device
		MapData.RoomDataList.add(0, json("{rc_id:5}"));
		UserData.USER_TYPE = 1;
		// With a remote entry at index 0 the state report still finds device 8 at index 1 and sets
		// its device_state to 101.
		analysis.setAnalysis(33547, json("{ret:1,device_id:8,device_type:129,device_state:101}"), null);
		assertEquals(101, MapData.RoomDataList.get(1).getInt("device_state"));
		assertEquals("268435457:536870946", sent.get(sent.size() - 1));
	}

	@Test
	public void systemRepliesHeartbeatsAndDebugLogs() throws Exception {
		// system_date is given in seconds and stored in milliseconds: 1500 becomes 1500000.
		analysis.setAnalysis(4100, json("{ret:1,system_date:1500}"), null);
		assertEquals(1500000L, UserData.ServerCurTime);
		analysis.setAnalysis(4108, json("{ret:1,safe_sys_set:1}"), null);
		assertEquals(1, UserData.USER_SAFE.getInt("safe_sys_set"));
		// A failed heartbeat reply leaves HeartJson without its server_time.
		analysis.setAnalysis(8212, json("{ret:0,server_time:9}"), null);
		assertFalse(UserData.HeartJson.has("server_time"));
		analysis.setAnalysis(4106, json("{ret:0,error:'no'}"), null);
		// Four replies give only three messages.
		assertEquals(Arrays.asList("268435457:536870997", "268435457:536871250", "268435457:536870998"), sent);

		// Each log list entry is keyed by log_date, log_time and its array index, so two entries
		// with '01' and '02' become 01020 and 01021 instead of one overwriting the other.
		analysis.setAnalysis(4618, json("{ret:1,log_number:2,log_array:[{log_date:'01',log_time:'02'},{log_date:'01',log_time:'02'}]}"), null);
		// A single pushed log is keyed by date and time alone, as 0304; the second push with the
		// same key replaces the first, as the again field shows.
		analysis.setAnalysis(33067, json("{ret:1,log_date:'03',log_time:'04'}"), null);
		analysis.setAnalysis(33067, json("{ret:1,log_date:'03',log_time:'04',again:1}"), null);
		assertEquals(Arrays.asList("01020", "01021", "0304"), new ArrayList<String>(new java.util.TreeSet<String>(MapData.LogDebugData.keySet())));
		assertTrue(MapData.LogDebugData.get("0304").has("again"));
	}

	@Test
	public void anAlarmPictureIsWrittenFromItsBlocksInOrder() throws Exception {
		// The picture is written to external storage, which must report itself mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<Packet> received = new ArrayList<Packet>();
		loginAs("admin", "admin123");
		((GlobalApp) RuntimeEnvironment.getApplication()).setCurRequestActivity(new ISocketCallBackInterface() {
			public void onReceive(Packet packet) { received.add(packet); }
			public void onPopMessage(Packet packet) { }
			public void onErrorTask(int errorType, int msgType) { }
			public boolean isProcessing() { return true; }
			public void setProcessing(boolean value) { }
		});
		// With 1024-byte blocks the 2500 bytes take three blocks, the last of 452 bytes, so the
		// file matches only if all three arrive and are joined in order.
		byte[] picture = new byte[2500];
		for (int i = 0; i < picture.length; i++)
			picture[i] = (byte) (i * 7);
		controller.pushPicture(9, 3, picture, 1024);
		waitFor(() -> received.stream().anyMatch(r -> r.getState() == 536870983));
		JSONObject done = received.stream().filter(r -> r.getState() == 536870983).findFirst().get().getRecvJson();
		assertEquals("p9.jpg", done.getString("pic_name"));
		assertEquals(3, done.getInt("pic_index"));
		assertArrayEquals(picture, Files.readAllBytes(new File(new FileOpreate().getPicPath(), "p9.jpg").toPath()));
		// FileOpreate.read gives null when its stream throws, rather than passing the IOException
		// on.
		assertEquals(null, new FileOpreate().read(new java.io.InputStream() {
			public int read() throws java.io.IOException {
				throw new java.io.IOException("unreadable");
			}
		}));

		// A reply with ret 0 reaches the callback under a different state.
		controller.push(28683, new JSONObject().put("ret", 0));
		waitFor(() -> received.stream().anyMatch(r -> r.getState() == 536870984));
	}

	@Test
	public void sortedViewsAndClearingOfEntriesWithoutIds() throws Exception {
		// Device 1 sorts under sort_id 30 and remote 5 under 2; key 2 holds remote 5 although
		// device 2 also has id 2, and device 77, known only by code, is absent from both views.
		MapData.DeviceData.put(1, json("{device_id:1,device_exp:{sort_id:30}}"));
		MapData.DeviceData.put(2, json("{device_id:2}"));
		MapData.DeviceData.put(77, json("{device_code:77}"));
		MapData.RemoteData.put(5, json("{rc_id:5,rc_exp:{sort_id:2}}"));
		assertEquals(Arrays.asList(2, 30), new ArrayList<Integer>(MapData.getDeviceSortMap().keySet()));
		assertEquals(5, MapData.getDeviceSortMap().get(2).getInt("rc_id"));
		// getDeviceHashMap joins devices and remotes by id and leaves out entries that have no id.
		assertEquals(new java.util.HashSet<Integer>(Arrays.asList(1, 2, 5)), MapData.getDeviceHashMap().keySet());
		MapData.SceneData.put(1, json("{scene_id:1,scene_exp:{sort_id:9}}"));
		MapData.SceneData.put(2, json("{scene_id:2}"));
		MapData.SceneData.put(3, json("{}"));
		// A scene without sort_id appears under its scene_id (2), and one with neither (3) is left
		// out.
		assertEquals(Arrays.asList(2, 9), new ArrayList<Integer>(MapData.getSceneSortMap().keySet()));

		MapData.DefenseData.put(4, json("{defense_code:4}"));
		MapData.DefenseData.put(6, json("{defense_id:6}"));
		MapData.RemoteData.put(8, json("{rc_code:8}"));
		// Each clear removes the entries that carry only a code and no id: device 77, defense 4
		// and remote 8.
		MapData.clearDeviceNew();
		MapData.clearDefenseNew();
		MapData.clearRemoteNew();
		assertEquals(new java.util.HashSet<Integer>(Arrays.asList(1, 2)), MapData.DeviceData.keySet());
		assertEquals(new java.util.HashSet<Integer>(Arrays.asList(6)), MapData.DefenseData.keySet());
		assertEquals(new java.util.HashSet<Integer>(Arrays.asList(5)), MapData.RemoteData.keySet());
	}

	@Test
	public void countryCodeIBelongsToNameI() {
		// The two lists are parallel, the name at index i going with the code at index i, so their
		// sizes must match.
		List<String> names = CountryCode.getCountryNameList();
		String[] codes = CountryCode.getCountryCodeArray();
		assertEquals(names.size(), codes.length);
		assertEquals("86", codes[names.indexOf("China")]);
		assertEquals("007", codes[names.indexOf("Russia")]);
		assertEquals("1", codes[names.indexOf("Canada")]);
		assertEquals("66", codes[names.indexOf("Thailand")]);
	}

	@Test
	public void theDataStructureTimingProgramPrintsEachPhase() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and put back in finally, so later tests print
		// normally even if main throws.
		System.setOut(new PrintStream(printed));
		try {
			Test_DataStructEffective.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		for (String phase : new String[] { "Init", "Remove", "Edit" })
			assertTrue(printed.toString().contains("-------------" + phase));
		assertTrue(printed.toString().contains("-- Map Edit Total Time:"));
	}
}
