/*
 * Checks the camera screens against a local CameraServer, which is started before each test and
 * closed after it. shown reads the bitmap an ImageView holds, redInTopRow counts pure red pixels
 * in the first row, and notice returns a notice's text only while it is visible. Together they
 * tell a drawn frame, its orientation and the screen's error state apart. Other tests call
 * MainSocketThread's camera check and DriverProtocol's add, edit and delete requests straight from
 * code.
 */
package elvadex.lifecube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import elvadex.lifecube.activity.MainControl;
import elvadex.lifecube.activity.MainVideo;
import elvadex.lifecube.activity.VideoSetting;
import elvadex.lifecube.common.FileOpreate;
import elvadex.lifecube.common.GlobalApp;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.interfaces.ISocketCallBackInterface;
import elvadex.lifecube.protocol.DriverProtocol;
import elvadex.lifecube.thread.MainSocketThread;
import elvadex.lifecube.communication.SocketHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import mycity.lite.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.CameraServer;

public class VideoTest extends AppTest {
	private CameraServer camera;

	@Before
	public void startCamera() throws Exception {
		camera = CameraServer.start();
	}

	@After
	public void stopCamera() throws Exception {
		camera.close();
	}

	private static Bitmap shown(View view) {
		ImageView image = (ImageView) view;
		// Returns null until a frame has been set as a BitmapDrawable, which is what the waits
		// poll for.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	private static int redInTopRow(Bitmap frame) {
		int red = 0;
		for (int x = 0; x < frame.getWidth(); x++)
			red += frame.getPixel(x, 0) == 0xFFFF0000 ? 1 : 0;
		return red;
	}

	private static String notice(android.app.Activity screen, int id) {
		TextView notice = (TextView) screen.findViewById(id);
		// A hidden notice counts as no notice, so callers compare the result against null.
		return notice.getVisibility() == View.VISIBLE ? notice.getText().toString() : null;
	}

	@Test
	public void mainVideoShowsTheFirstCameraAndSwitches() {
		loginAs("admin", "admin123");
		java.io.PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Console output is captured while the screen connects, and restored in finally even if
		// the wait fails.
		System.setOut(new java.io.PrintStream(printed, true));
		MainVideo video;
		View view;
		try {
			video = start(MainVideo.class);
			view = video.findViewById(R.id.video_httpvideo);
			waitFor(() -> shown(view) != null);
		} finally {
			System.setOut(console);
		}
		// The log must show the login name but never the camera password cam123.
		assertTrue(printed.toString().contains("name:admin"));
		assertFalse(printed.toString().contains("cam123"));
		assertEquals(CameraServer.WIDTH, shown(view).getWidth());
		// More than half of the top row is red, so the frame is drawn upright and at the camera's
		// full width.
		assertTrue(redInTopRow(shown(view)) > CameraServer.WIDTH / 2);
		assertEquals("Front camera", ((TextView) video.findViewById(R.id.video_name_text)).getText().toString());
		// A drag from (10, 10) to (120, 14) within 50 ms is a mostly horizontal swipe of 110
		// pixels. It must reach the camera as a move to the right.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 120, 14, 0));
		waitFor(() -> camera.requests.contains("/move?dir=right"));

		GridView cells = (GridView) video.findViewById(R.id.VideoGridview);
		assertEquals(2, cells.getAdapter().getCount());
		Shadows.shadowOf(cells).performItemClick(1);
		// The second cell's camera gives no information, so its notice appears.
		waitFor(() -> text(R.string.video_get_info_error).equals(notice(video, R.id.video_browsing_notice_text)));
		Shadows.shadowOf(cells).performItemClick(0);
		assertEquals(View.VISIBLE, view.getVisibility());

		// With no cameras left, a new screen shows the empty-list notice instead of video.
		MapData.VideoData.clear();
		MainVideo none = start(MainVideo.class);
		assertEquals(text(R.string.setting_control_video_null_notice), notice(none, R.id.video_browsing_notice_text));
	}

	@Test
	public void theAudioButtonPlaysTheCamerasSound() throws Exception {
		ByteArrayOutputStream sound = new ByteArrayOutputStream();
		// Writes made only of zero bytes are silence and are not kept, so only the camera's sound
		// is counted.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			for (byte b : data)
				if (b != 0) {
					sound.write(data, 0, data.length);
					return;
				}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			loginAs("admin", "admin123");
			MainVideo video = start(MainVideo.class);
			View audio = video.findViewById(R.id.video_browsing_audio_btn);
			waitFor(() -> shown(video.findViewById(R.id.video_httpvideo)) != null);
			audio.performClick();
			// 320 * 10 waits for ten writes of 320 bytes of sound.
			waitFor(() -> sound.size() >= 320 * 10);
			// The button's background pixel changes with each press, which tells playing from
			// stopped.
			assertEquals(0xFF28B450, ((BitmapDrawable) audio.getBackground()).getBitmap().getPixel(1, 1));
			audio.performClick();
			assertEquals(0xFFB43232, ((BitmapDrawable) audio.getBackground()).getBitmap().getPixel(1, 1));
			int heard = sound.size();
			Thread.sleep(500);
			// After stopping, at most one more write of 320 bytes may arrive within half a second.
			assertTrue(sound.size() <= heard + 320);
			// The camera's tone, 16-bit little-endian as AudioTrack reads it, unbroken from write to write
			byte[] pcm = sound.toByteArray();
			int loudest = 0;
			for (int i = 2; i + 1 < pcm.length; i += 2) {
				// Each sample joins the low byte, taken unsigned, with the high byte, taken
				// signed. For example, the bytes 0x40, 0x1F give 0x1F40, which is 8000.
				int sample = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8), before = (short) ((pcm[i - 2] & 0xFF) | pcm[i - 1] << 8);
				// A step larger than 2800 between neighbouring samples would mean bytes were lost
				// or repeated between writes.
				assertTrue("samples jump at byte " + i, Math.abs(sample - before) <= 2800);
				loudest = Math.max(loudest, Math.abs(sample));
			}
			// The peak must be above 7000 and at most 8000.
			assertTrue(loudest > 7000 && loudest <= 8000);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void theShotButtonSavesTheShownFrame() throws Exception {
		// Storage is marked as mounted so the shot path can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loginAs("admin", "admin123");
		MainVideo video = start(MainVideo.class);
		View view = video.findViewById(R.id.video_httpvideo);
		GridView cells = (GridView) video.findViewById(R.id.VideoGridview);
		waitFor(() -> shown(view) != null);
		Shadows.shadowOf(cells).performItemClick(1);
		// Cell 1's camera fails, so a shot taken now saves nothing: the folder is missing or
		// empty.
		waitFor(() -> text(R.string.video_get_info_error).equals(notice(video, R.id.video_browsing_notice_text)));
		video.findViewById(R.id.video_browsing_shot_btn).performClick();
		File shotPath = new File(new FileOpreate().getShotPath());
		assertTrue(!shotPath.exists() || shotPath.listFiles().length == 0);
		Bitmap before = shown(view);
		Shadows.shadowOf(cells).performItemClick(0);
		// The bitmap reference changes once cell 0's camera draws again, so the wait needs no
		// pixel comparison.
		waitFor(() -> shown(view) != before);
		video.findViewById(R.id.video_browsing_shot_btn).performClick();
		waitForToast(text(R.string.main_screen_shot_ok));
		File[] shots = shotPath.listFiles();
		// Only the second shot is saved, as a non-empty JPEG file.
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
	}

	@Test
	public void theControlPaneFollowsTheChosenRoom() throws Exception {
		loginAs("admin", "admin123");
		MainControl control = start(MainControl.class);
		View view = control.findViewById(R.id.control_httpvideo);
		waitFor(() -> shown(view) != null);
		// Room 1 has no bound camera, so the pane hides the video and shows the unbind notice.
		Shadows.shadowOf((GridView) control.findViewById(R.id.control_gridview_id)).performItemClick(1);
		assertEquals(text(R.string.setting_control_video_unbind_notice), notice(control, R.id.control_video_notice_text));
		assertEquals(View.GONE, view.getVisibility());
		// the closed stream stays closed
		long plays = camera.requests.stream().filter("/play"::equals).count();
		Thread.sleep(1000);
		// An unchanged count of /play requests after one second means no reconnect was attempted.
		assertEquals(plays, camera.requests.stream().filter("/play"::equals).count());
		Shadows.shadowOf((GridView) control.findViewById(R.id.control_gridview_id)).performItemClick(0);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(null, notice(control, R.id.control_video_notice_text));
	}

	@Test
	public void connectionFailuresShowTheirNoticeAndATimeoutReconnects() throws Exception {
		loginAs("admin", "admin123");
		// A stalled camera sends no frame, so the screen must time out and ask for /play again. A
		// second request shows the reconnect; the frame arrives once the stall ends.
		camera.stalled = true;
		MainVideo video = start(MainVideo.class);
		waitFor(() -> camera.requests.stream().filter("/play"::equals).count() >= 2);
		camera.stalled = false;
		waitFor(() -> shown(video.findViewById(R.id.video_httpvideo)) != null);

		// A wrong password for camera 1 gives the connect error notice.
		MapData.VideoData.get(1).put("driver_loginpass", "wrong");
		MainVideo wrong = start(MainVideo.class);
		waitFor(() -> text(R.string.video_connect_error).equals(notice(wrong, R.id.video_browsing_notice_text)));

		// The ServerSocket closes at the end of the block, so nothing is listening on the port
		// given to camera 1.
		try (ServerSocket closed = new ServerSocket(0)) {
			MapData.VideoData.get(1).put("driver_loginpass", "cam123").put("driver_port", closed.getLocalPort());
		}
		MainVideo nobody = start(MainVideo.class);
		waitFor(() -> text(R.string.video_connect_error).equals(notice(nobody, R.id.video_browsing_notice_text)));
	}

	@Test
	public void theVideoTestCallReportsWhetherACameraAnswers() throws Exception {
		List<Integer> results = new ArrayList<Integer>();
		GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();
		app.setCurRequestActivity(new ISocketCallBackInterface() {
			public void onReceive(Packet packet) { results.add(packet.getState()); }
			public void onPopMessage(Packet packet) { }
			public void onErrorTask(int errorType, int msgType) { }
			public boolean isProcessing() { return true; }
			public void setProcessing(boolean value) { }
		});
		UserData.ServerIP = "127.0.0.1";
		// runMain is never called on this thread; setVideoTest alone runs each check and reports
		// through the handler to the current callback.
		MainSocketThread thread = new MainSocketThread(new SocketHandler(app), new Packet());
		int closedPort;
		try (ServerSocket closed = new ServerSocket(0)) {
			closedPort = closed.getLocalPort();
		}
		// There are four cases: type 2 with the right password, type 2 with a wrong one, type 0 on
		// the live port, and type 0 on a closed port.
		JSONObject[] drivers = {
				new JSONObject().put("driver_type", 2).put("driver_ip", "127.0.0.1").put("driver_port", camera.getPort()).put("driver_loginuser", "admin").put("driver_loginpass", "cam123"),
				new JSONObject().put("driver_type", 2).put("driver_ip", "127.0.0.1").put("driver_port", camera.getPort()).put("driver_loginuser", "admin").put("driver_loginpass", "bad"),
				new JSONObject().put("driver_type", 0).put("driver_ip", "127.0.0.1").put("driver_port", camera.getPort()),
				new JSONObject().put("driver_type", 0).put("driver_ip", "127.0.0.1").put("driver_port", closedPort) };
		for (JSONObject driver : drivers) {
			Packet packet = new Packet();
			packet.setSendJson(driver);
			thread.setVideoTest(packet);
		}
		waitFor(() -> results.size() == 4);
		// The right password and the live port report one state, the wrong password and the closed
		// port report the other, in the order the checks were made.
		assertEquals(java.util.Arrays.asList(536870913, 536870914, 536870913, 536870914), results);
	}

	@Test
	public void anAddedCameraReachesTheListAndTheScreenRefreshes() {
		loginAs("admin", "admin123");
		MainVideo video = start(MainVideo.class);
		DriverProtocol dp = new DriverProtocol();
		dp.setAddJson("Porch camera", 2, "127.0.0.1", camera.getPort(), "admin", "cam123", 1, 0);
		// The request goes through the screen's own send path, and the wait below covers the
		// reply.
		video.setSendRequestTask(dp.getDriverJson(), 1, false);
		waitForToast(text(R.string.infomation_set_sucess));
		assertEquals(3, MapData.VideoData.size());
		// The new camera is expected under key 3, after the two existing ones.
		assertEquals("Porch camera", MapData.VideoData.get(3).optString("driver_name"));

		DriverProtocol edit = new DriverProtocol();
		edit.setEditJson("Porch", 3, 2, "127.0.0.1", camera.getPort(), "admin", "cam123", 1, 0);
		video.setSendRequestTask(edit.getDriverJson(), 1, false);
		// The edit targets id 3 and only changes the name; the wait covers the reply arriving
		// after the request returns.
		waitFor(() -> "Porch".equals(MapData.VideoData.get(3).optString("driver_name")));
		DriverProtocol delete = new DriverProtocol();
		delete.setDeleteJson(3);
		video.setSendRequestTask(delete.getDriverJson(), 1, false);
		waitFor(() -> MapData.VideoData.size() == 2);
	}

	@Test
	public void anUpsideDownCameraIsShownTurnedAndTheSetButtonOpensSettings() throws Exception {
		loginAs("admin", "admin123");
		// driver_revers 1 marks camera 1 to be shown turned.
		MapData.VideoData.get(1).put("driver_revers", 1);
		MainVideo video = start(MainVideo.class);
		View view = video.findViewById(R.id.video_httpvideo);
		// Turned, the red must show in the bottom row 7 pixels right or left of the centre, and
		// none may remain in the top row.
		waitFor(() -> shown(view) != null && shown(view).getPixel(CameraServer.WIDTH / 2 + 7, CameraServer.HEIGHT - 1) == 0xFFFF0000
				|| shown(view) != null && shown(view).getPixel(CameraServer.WIDTH / 2 - 7, CameraServer.HEIGHT - 1) == 0xFFFF0000);
		assertFalse(redInTopRow(shown(view)) > 0);
		video.findViewById(R.id.video_browsing_set_btn).performClick();
		// The set button starts VideoSetting, recognised by its title.
		VideoSetting settings = startNext(video, VideoSetting.class);
		assertEquals(text(R.string.video_set_title), ((TextView) settings.findViewById(R.id.main_title_name)).getText().toString());
	}
}
