/*
 * Routes each outgoing packet by its state to the one MainSocketThread it keeps. State 3 calls
 * closeBackGroundThread on any current thread, then builds a new one and starts it with runMain.
 * State 4 closes the thread and forgets it. Every other action goes to the current thread. The
 * method is synchronized, so a login and a close never interleave.
 */
package elvadex.lifecube.communication;

import elvadex.lifecube.data.Packet;
import elvadex.lifecube.thread.MainSocketThread;

/**
 * Runs the action in a packet's state on the one session with the controller: 1 send, 3 log in
 * (closing any earlier session), 4 close, 5 heartbeat, 6/7 video open/close, 8/9 sound on/off.
 */
public class CommunicateService {
	private final SocketHandler mHandler;
	private MainSocketThread mSocketThread;

	public CommunicateService(SocketHandler handler) {
		mHandler = handler;
	}

	public synchronized void SendPacket(Packet packet) {
		if (packet.getState() == 3) {
			if (mSocketThread != null)
				mSocketThread.closeBackGroundThread();
			mSocketThread = new MainSocketThread(mHandler, packet);
			mSocketThread.runMain();
			return;
		}
		// With no session, sends, heartbeats, close and media actions are silently ignored.
		if (mSocketThread == null)
			return;
		switch (packet.getState()) {
		case 1:
			mSocketThread.sendDataToService(packet);
			break;
		case 4:
			mSocketThread.closeBackGroundThread();
			mSocketThread = null;
			break;
		case 5:
			mSocketThread.runHeart(packet);
			break;
		case 6:
			mSocketThread.runVideo(packet);
			break;
		case 7:
			mSocketThread.setVideoClose();
			break;
		case 8:
			mSocketThread.setAudioPlay();
			break;
		case 9:
			mSocketThread.setAudioStop();
			break;
		default:
			break;
		}
	}
}
