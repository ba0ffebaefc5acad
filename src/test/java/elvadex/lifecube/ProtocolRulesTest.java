/*
 * Checks the wire rules of the controller protocol without the UI: DataProcess framing and body
 * encoding, the MainSocketThread reader fed by a local ServerSocket, CheckInnerIP's private-range
 * check, and SocketHandler's routing to the current ISocketCallBackInterface. The tests share
 * static UserData fields, so each one sets DES_KEY and calls DataProcess.initKey before it builds
 * frames.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import elvadex.lifecube.common.GlobalApp;
import elvadex.lifecube.communication.SocketHandler;
import elvadex.lifecube.data.DataProcess;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.interfaces.ISocketCallBackInterface;
import elvadex.lifecube.thread.MainSocketThread;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import wtbee.CheckInnerIP;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
	@Test
	public void framesCarryHeaderFieldsAndA3desBodyPaddedTo8() {
		UserData.DES_KEY = "a key for the frames";
		DataProcess.initKey();
		byte[] json = "{\"cmd\":8192,\"cmd_act\":1}".getBytes(StandardCharsets.UTF_8);
		byte[] frame = DataProcess.preDataSend((short) 8193, (short) 3, json);
		// The frame is a 16-byte header followed by the body. Bytes 0–3 are zero, bytes 4–5 carry
		// the first short, bytes 6–7 carry the second, and bytes 8–11 give the body length.
		int length = DataProcess.BytesToInt(Arrays.copyOfRange(frame, 8, 12));
		assertEquals(8193, DataProcess.TwoBytesToInt(Arrays.copyOfRange(frame, 4, 6)));
		assertEquals(3, DataProcess.TwoBytesToInt(Arrays.copyOfRange(frame, 6, 8)));
		assertEquals(frame.length - 16, length);
		assertEquals(0, length % 8);
		// This JSON is 24 bytes, already a multiple of 8. The body still comes out longer, so
		// padding is added even then, which gives at least 32 bytes.
		assertTrue(length > json.length);
		assertArrayEquals(new byte[4], Arrays.copyOfRange(frame, 0, 4));
		assertArrayEquals(json, DataProcess.preDataRecv(3, Arrays.copyOfRange(frame, 16, frame.length)));
		// TwoBytesToInt reads big-endian and unsigned: the bytes 0xC3, 0x50 give 0xC350 (50000),
		// not a negative short.
		assertEquals(0xC350, DataProcess.TwoBytesToInt(new byte[] { (byte) 0xC3, 0x50 }));

		byte[] raw = { 1, 2, 3 };
		// A second header field of 0 means the body is passed through unchanged.
		assertArrayEquals(raw, DataProcess.preDataRecv(0, raw));
		UserData.DES_KEY = "another key";
		DataProcess.initKey();
		// After a key change the same body no longer decodes, and preDataRecv reports this as an
		// empty array instead of throwing.
		assertEquals(0, DataProcess.preDataRecv(3, Arrays.copyOfRange(frame, 16, frame.length)).length);
	}

	@Test
	public void theReaderTakesASplitHeaderAndEndsWithTheLink() throws Exception {
		List<String> sent = java.util.Collections.synchronizedList(new ArrayList<String>());
		SocketHandler handler = new SocketHandler((GlobalApp) RuntimeEnvironment.getApplication()) {
			@Override
			public void SendMessageToMainHandler(int action, int msgType, Packet packet) {
				sent.add(action + ":" + msgType);
			}
		};
		UserData.DES_KEY = "a key for the frames";
		DataProcess.initKey();
		// Port 0 lets the system pick a free loopback port. That port is then written into
		// UserData so the session connects here.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			UserData.ServerIP = "127.0.0.1";
			UserData.ServerPort = server.getLocalPort();
			Packet login = new Packet();
			login.setSendJson(new JSONObject("{cmd:8192,cmd_act:1}"));
			MainSocketThread session = new MainSocketThread(handler, login);
			session.runMain();
			Thread reader = (Thread) AppTest.field(session, "mainThread");
			List<Throwable> crashes = java.util.Collections.synchronizedList(new ArrayList<Throwable>());
			// Without this handler, an exception in the reader would only be printed; collecting
			// it lets the test fail on it.
			reader.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
			try (Socket link = server.accept()) {
				OutputStream out = link.getOutputStream();
				byte[] time = DataProcess.preDataSend((short) 4100, (short) 3, "{\"ret\":1,\"system_date\":1500}".getBytes());
				// Writing 6 bytes, pausing, and then writing the rest makes the reader receive the
				// header in two pieces and wait for the remainder.
				out.write(time, 0, 6);
				out.flush();
				Thread.sleep(300);
				out.write(time, 6, time.length - 6);
				// a header and part of its body, then the link ends
				out.write(DataProcess.preDataSend((short) 4106, (short) 3, "{\"ret\":0}".getBytes()), 0, 20);
				out.flush();
				Thread.sleep(300);
			}
			reader.join(5000);
			// isAlive is read before closeBackGroundThread. This shows the reader ended because
			// the link closed, not because it was stopped.
			boolean ended = !reader.isAlive();
			session.closeBackGroundThread();
			assertTrue(ended);
			assertEquals(new ArrayList<Throwable>(), crashes);
			// Only the complete first frame is dispatched; the cut-off second frame produces no
			// message.
			assertEquals(Arrays.asList("268435457:536870997"), sent);
			// The system_date of 1500 is stored multiplied by 1000, as 1500000.
			assertEquals(1500000L, UserData.ServerCurTime);
		}
	}

	@Test
	public void innerAddressesAreThePrivateRanges() {
		assertTrue(CheckInnerIP.isInnerIP("10.1.2.3"));
		assertTrue(CheckInnerIP.isInnerIP("172.31.0.1"));
		assertTrue(CheckInnerIP.isInnerIP("192.168.1.20"));
		// 172.31 is inner and 172.32 is not, so the 172 block ends at 31. Loopback and a host name
		// never count as inner.
		assertFalse(CheckInnerIP.isInnerIP("172.32.0.1"));
		assertFalse(CheckInnerIP.isInnerIP("127.0.0.1"));
		assertFalse(CheckInnerIP.isInnerIP("myhome"));
	}

	@Test
	public void theHandlerRoutesEachMessageToItsCallback() {
		GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();
		List<String> calls = new ArrayList<String>();
		boolean[] processing = { true };
		app.setCurRequestActivity(new ISocketCallBackInterface() {
			public void onReceive(Packet packet) { calls.add("receive " + packet.getState()); }
			public void onPopMessage(Packet packet) { calls.add("pop " + packet.getState()); }
			public void onErrorTask(int errorType, int msgType) { calls.add("error " + errorType + " " + msgType); }
			public boolean isProcessing() { return processing[0]; }
			public void setProcessing(boolean value) { processing[0] = value; }
		});
		SocketHandler handler = new SocketHandler(app);
		Packet packet = new Packet();
		packet.setState(7);
		// The three action codes reach onReceive, onPopMessage and onErrorTask, in that order.
		// Delivery happens on the main looper, so nothing arrives until it is idled.
		handler.SendMessageToMainHandler(268435457, 7, packet);
		handler.SendMessageToMainHandler(268435458, 7, packet);
		handler.SendMessageToMainHandler(268435459, 536870915, packet);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("receive 7", "pop 7", "error 268435459 536870915"), calls);

		calls.clear();
		processing[0] = false;
		// With isProcessing false, only the second action code still reaches its callback.
		// Received packets and errors are dropped, whatever order they are sent in.
		handler.SendMessageToMainHandler(268435457, 7, packet);
		handler.SendMessageToMainHandler(268435459, 536870915, packet);
		handler.SendMessageToMainHandler(268435458, 7, packet);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("pop 7"), calls);
	}
}
