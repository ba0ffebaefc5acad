/*
 * Stand-in for the home controller: a TCP server on loopback that speaks the controller's frame
 * protocol (16-byte header, 3DES body) and answers every request the app sends from a JSON data
 * file (stubs/data/controller.json), keeping what control, sort, add, edit, delete and clear change.
 * It also answers the HTTP domain lookup of LoginCategory, for the names in the data's "domains",
 * when Java's http.proxyHost/proxyPort point at it, and pushes (push(...)) or typed lines
 * "push CMD JSON" send frames to every client.
 * Settings: controller.port (11001), controller.key (DES_KEY_PLACEHOLDER), controller.data.
 */
package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControllerServer implements Runnable {
	/** list request command -> data key, count field, array field of the reply */
	private static final Map<Integer, String[]> LISTS = Map.ofEntries(
			Map.entry(0x4001, new String[] { "rooms", "room_count", "room_array" }),
			Map.entry(0x3001, new String[] { "devices", "device_count", "device_array" }),
			Map.entry(0x3011, new String[] { "drivers", "driver_count", "driver_array" }),
			Map.entry(0x6001, new String[] { "timers", "timer_count", "timer_array" }),
			Map.entry(0x5001, new String[] { "scenes", "scene_count", "scene_array" }),
			Map.entry(0x7001, new String[] { "defenses", "defense_count", "defense_array" }),
			Map.entry(0x1111, new String[] { "music", "music_locallist_number", "music_locallist" }),
			Map.entry(0x1401, new String[] { "fingerprints", "fp_device_count", "fp_device_array" }),
			Map.entry(0x1301, new String[] { "remotes", "rc_count", "rc_array" }),
			Map.entry(0x1501, new String[] { "authorities", "auth_count", "auth_array" }),
			Map.entry(0x1601, new String[] { "panels", "panel_count", "panel_array" }),
			Map.entry(0x703F, new String[] { "alarm_phones", "list_count", "alarm_phones_array" }));
	/** log request command -> log kind (0 all, 1 login, 2 alarm, 3 system) */
	private static final Map<Integer, String> LOGS = Map.of(0x1201, "0", 0x1203, "2", 0x1205, "3", 0x1207, "1");

	private final JSONObject data;
	private final byte[] key;
	private final ServerSocket server;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	public ControllerServer(int port, String key, JSONObject data) throws IOException {
		this.data = data;
		this.key = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "controller");
		thread.setDaemon(true);
		thread.start();
	}

	/** Starts on the settings' port and key with the shipped data, or the file controller.data. */
	public static ControllerServer start() throws IOException, JSONException {
		String file = System.getProperty("controller.data");
		InputStream in = file != null ? Files.newInputStream(Paths.get(file)) : ControllerServer.class.getResourceAsStream("/controller.json");
		JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		return new ControllerServer(Integer.getInteger("controller.port", 11001),
				System.getProperty("controller.key", "DES_KEY_PLACEHOLDER"), data);
	}

	public static void main(String[] args) throws Exception {
		ControllerServer server = start();
		System.out.println("controller on 127.0.0.1:" + server.getPort() + "; type: push CMD JSON");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			String[] parts = line.trim().split("\\s+", 3);
			if (parts.length == 3 && parts[0].equals("push"))
				server.push(Integer.parseInt(parts[1]), new JSONObject(parts[2]));
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized JSONObject getData() {
		return data;
	}

	public void close() throws IOException {
		server.close();
		for (Session s : sessions)
			s.socket.close();
	}

	/** Sends a frame to every logged-in client. */
	public void push(int cmd, JSONObject body) {
		for (Session s : sessions)
			if (s.user != null)
				s.send(cmd, body);
	}

	/** Pushes an alarm picture in raw blocks (28694), then its completion (28683). */
	public void pushPicture(int pictureId, int pictureIndex, byte[] jpeg, int blockSize) throws JSONException {
		int blocks = (jpeg.length + blockSize - 1) / blockSize;
		for (Session s : sessions) {
			if (s.user == null)
				continue;
			for (int i = 0; i < blocks; i++) {
				byte[] part = Arrays.copyOfRange(jpeg, i * blockSize, Math.min(jpeg.length, (i + 1) * blockSize));
				byte[] body = new byte[16 + part.length];
				int[] head = { blocks, i + 1, pictureId, pictureIndex };
				for (int h = 0; h < 4; h++)
					for (int b = 0; b < 4; b++)
						body[h * 4 + b] = (byte) (head[h] >> (24 - 8 * b));
				System.arraycopy(part, 0, body, 16, part.length);
				// the header's length leaves out the 16 bytes of the block header
				s.write(28694, 0, body, part.length);
			}
			s.send(28683, new JSONObject().put("ret", 1));
		}
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread thread = new Thread(new Session(socket), "controller-session");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private byte[] crypt(int mode, byte[] body) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DESede"));
		return cipher.doFinal(body);
	}

	private class Session implements Runnable {
		final Socket socket;
		JSONObject user;
		String loginTime;
		int client;

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			sessions.add(this);
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] head = new byte[16];
				in.readFully(head, 0, 4);
				if (new String(head, 0, 4, StandardCharsets.US_ASCII).equals("GET ")) {
					answerLookup(in);
					return;
				}
				while (true) {
					in.readFully(head, 4, 12);
					int cmd = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
					int length = ((head[8] & 0xFF) << 24) | ((head[9] & 0xFF) << 16) | ((head[10] & 0xFF) << 8) | (head[11] & 0xFF);
					byte[] body = new byte[length];
					in.readFully(body);
					JSONObject request;
					try {
						request = new JSONObject(new String(crypt(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8));
					} catch (Exception e) {
						write(8216, 3, new byte[0], 0);
						continue;
					}
					try {
						answer(cmd, request);
					} catch (JSONException e) {
						System.out.println("controller: bad request " + cmd + ": " + e);
					}
					in.readFully(head, 0, 4);
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				sessions.remove(this);
			}
		}

		/** Answers a name in the data's "domains" with its addresses; any other name gets none. */
		private void answerLookup(DataInputStream in) throws IOException {
			StringBuilder line = new StringBuilder();
			for (int c; (c = in.read()) > 0 && c != '\n';)
				line.append((char) c);
			Matcher name = Pattern.compile("[?&]user=([^& ]*)").matcher(line);
			JSONObject domains = data.optJSONObject("domains");
			JSONObject domain = domains == null || !name.find() ? null : domains.optJSONObject(name.group(1));
			String xml = "<?xml version=\"1.0\"?><domain>" + (domain == null ? "" : "<last_ip>" + domain.optString("last_ip")
					+ "</last_ip><local_ip>" + domain.optString("local_ip") + "</local_ip><host_port>"
					+ domain.optInt("host_port", getPort()) + "</host_port>") + "</domain>";
			socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + xml.length()
					+ "\r\n\r\n" + xml).getBytes(StandardCharsets.UTF_8));
		}

		synchronized void write(int cmd, int type, byte[] body, int length) {
			byte[] frame = new byte[16 + body.length];
			frame[4] = (byte) (cmd >> 8);
			frame[5] = (byte) cmd;
			frame[7] = (byte) type;
			for (int i = 0; i < 4; i++)
				frame[8 + i] = (byte) (length >> (24 - 8 * i));
			System.arraycopy(body, 0, frame, 16, body.length);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				// the client went away
			}
		}

		void send(int cmd, JSONObject body) {
			try {
				byte[] cipher = crypt(Cipher.ENCRYPT_MODE, body.toString().getBytes(StandardCharsets.UTF_8));
				write(cmd, 3, cipher, cipher.length);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		private void answer(int cmd, JSONObject request) throws JSONException {
			JSONObject reply;
			synchronized (ControllerServer.this) {
				reply = user == null && cmd != 0x2001 ? null : reply(cmd, request);
			}
			if (reply != null)
				send(cmd + 1, reply);
			if (cmd == 0x2001 && user != null && data.has("sensor"))
				send(33563, new JSONObject(data.getJSONObject("sensor").toString()).put("ret", 1));
			if (cmd == 0x3009 && reply != null && reply.getInt("ret") == 1)
				push(33547, new JSONObject(find("devices", "device_id", request.getInt("device_id")).toString()).put("ret", 1));
		}

		private JSONObject reply(int cmd, JSONObject request) throws JSONException {
			JSONObject ok = new JSONObject().put("ret", 1);
			if (cmd == 0x2001)
				return login(request);
			if (cmd == 0x2013) {
				JSONArray online = new JSONArray();
				for (Session s : sessions)
					if (s.user != null)
						online.put(new JSONObject().put("user_name", s.user.getString("user_name"))
								.put("user_ip", s.socket.getInetAddress().getHostAddress())
								.put("user_client", s.client).put("user_time", s.loginTime));
				long now = System.currentTimeMillis();
				return ok.put("server_time", now / 1000).put("server_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)))
						.put("online_array", online);
			}
			if (LISTS.containsKey(cmd)) {
				String[] list = LISTS.get(cmd);
				JSONArray items = data.optJSONArray(list[0]);
				items = items == null ? new JSONArray() : items;
				return ok.put(list[1], items.length()).put(list[2], items).put("country_code", data.optString("country_code", "86"));
			}
			if (cmd == 0x100B) {
				JSONObject safe = new JSONObject(data.optJSONObject("safe") == null ? "{}" : data.getJSONObject("safe").toString());
				return safe.put("ret", 1);
			}
			if (LOGS.containsKey(cmd)) {
				JSONArray logs = logs(LOGS.get(cmd));
				return ok.put("log_number", logs.length()).put("log_array", logs);
			}
			if (cmd == 0x1211) {
				if (user.getInt("user_type") != 1)
					return refuse("only the administrator may clear logs");
				String kind = String.valueOf(request.optInt("log_type"));
				JSONObject logs = data.getJSONObject("logs");
				for (String k : new String[] { "1", "2", "3" })
					if (kind.equals("0") || kind.equals(k))
						logs.put(k, new JSONArray());
				return ok.put("log_type", request.optInt("log_type"));
			}
			if (cmd == 0x3009) {
				JSONObject device = find("devices", "device_id", request.optInt("device_id"));
				if (device == null || !allowed(device.getInt("device_id")))
					return refuse("device not allowed");
				device.put("device_state", request.getInt("device_state"));
				return ok.put("device_id", device.getInt("device_id")).put("device_waittime", 0);
			}
			if (cmd == 0x3019)
				return sort(request.optInt("device_id")) ? ok.put("device_array", data.getJSONArray("devices")) : refuse("no such device");
			if (cmd >= 0x6003 && cmd <= 0x6007)
				return change("timers", "timer_id", cmd - 0x6001, request);
			if (cmd >= 0x3013 && cmd <= 0x3017)
				return change("drivers", "driver_id", cmd - 0x3011, request);
			return refuse("unknown request " + cmd);
		}

		private JSONObject login(JSONObject request) throws JSONException {
			JSONObject found = find("users", "user_name", request.optString("user_name"));
			if (found == null)
				return new JSONObject().put("ret", 0).put("login_state", 1);
			if (!found.getString("user_pwd").equals(request.optString("user_pwd")))
				return new JSONObject().put("ret", 0).put("login_state", 2);
			if (found.optInt("user_state", 1) == 0)
				return new JSONObject().put("ret", 0).put("login_state", 3);
			user = found;
			client = request.optInt("user_client");
			loginTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
			return new JSONObject().put("ret", 1).put("login_state", 8).put("user_type", found.getInt("user_type"))
					.put("user_id", found.getInt("user_id")).put("release_ver", data.get("release_ver"))
					.put("release_date", data.get("release_date")).put("server_ver", data.get("server_ver"));
		}

		private boolean allowed(int deviceId) throws JSONException {
			if (user.getInt("user_type") == 1)
				return true;
			JSONObject auth = find("authorities", "auth_id", user.getInt("user_id"));
			JSONArray devices = auth == null ? new JSONArray() : auth.getJSONArray("device_array");
			for (int i = 0; i < devices.length(); i++)
				if (devices.getInt(i) == deviceId)
					return true;
			return false;
		}

		/** Moves the device (or remote) with that id to the top of its list. */
		private boolean sort(int id) throws JSONException {
			for (String list : new String[] { "devices", "remotes" }) {
				JSONArray items = data.getJSONArray(list);
				String field = list.equals("devices") ? "device_id" : "rc_id";
				for (int i = 0; i < items.length(); i++) {
					if (items.getJSONObject(i).optInt(field) == id) {
						JSONObject item = (JSONObject) items.remove(i);
						JSONArray sorted = new JSONArray().put(item);
						for (int j = 0; j < items.length(); j++)
							sorted.put(items.get(j));
						data.put(list, sorted);
						return true;
					}
				}
			}
			return false;
		}

		/** act 2 add, 4 edit, 6 delete an item of a list, keyed by idField. */
		private JSONObject change(String list, String idField, int act, JSONObject request) throws JSONException {
			JSONArray items = data.getJSONArray(list);
			JSONObject item = new JSONObject(request.toString());
			item.remove("cmd");
			item.remove("cmd_act");
			if (act == 2) {
				int max = 0;
				for (int i = 0; i < items.length(); i++)
					max = Math.max(max, items.getJSONObject(i).getInt(idField));
				items.put(item.put(idField, max + 1));
				return new JSONObject(item.toString()).put("ret", 1);
			}
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).getInt(idField) == request.optInt(idField, -1)) {
					if (act == 4)
						items.put(i, item);
					else
						items.remove(i);
					return new JSONObject(act == 4 ? item.toString() : "{}").put(idField, request.getInt(idField)).put("ret", 1);
				}
			}
			return refuse("no such item");
		}

		private JSONArray logs(String kind) throws JSONException {
			JSONObject logs = data.getJSONObject("logs");
			JSONArray all = new JSONArray();
			for (String k : new String[] { "1", "2", "3" })
				if (kind.equals("0") || kind.equals(k))
					for (int i = 0; logs.optJSONArray(k) != null && i < logs.getJSONArray(k).length(); i++)
						all.put(logs.getJSONArray(k).get(i));
			return all;
		}

		private JSONObject find(String list, String field, Object value) throws JSONException {
			JSONArray items = data.optJSONArray(list);
			for (int i = 0; items != null && i < items.length(); i++)
				if (String.valueOf(items.getJSONObject(i).opt(field)).equals(String.valueOf(value)))
					return items.getJSONObject(i);
			return null;
		}

		private JSONObject refuse(String error) throws JSONException {
			return new JSONObject().put("ret", 0).put("error", error);
		}
	}
}
