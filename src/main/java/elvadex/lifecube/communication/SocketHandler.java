/*
 * Socket threads post results through SendMessageToMainHandler, which puts the action in what, the
 * message type in arg1 and the packet in obj. handleMessage then runs on the main looper and asks
 * GlobalApp for the current screen at that moment, not at posting time. Messages that arrive while
 * no screen is current are dropped.
 */
package elvadex.lifecube.communication;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import elvadex.lifecube.common.GlobalApp;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.interfaces.ISocketCallBackInterface;

/**
 * Carries the socket threads' results to the main thread and hands each to the current screen:
 * 268435457 to onReceive, 268435458 to onPopMessage, 268435459 to onErrorTask. Replies and errors
 * reach a screen only while it is processing; pushes always do.
 */
public class SocketHandler extends Handler {
	private final GlobalApp mGApp;

	public SocketHandler(GlobalApp app) {
		super(Looper.getMainLooper());
		mGApp = app;
	}

	public void SendMessageToMainHandler(int action, int msgType, Packet packet) {
		sendMessage(obtainMessage(action, msgType, 0, packet));
	}

	@Override
	public void handleMessage(Message msg) {
		ISocketCallBackInterface activity = mGApp.getCurRequestActivity();
		if (activity == null)
			return;
		Packet packet = (Packet) msg.obj;
		switch (msg.what) {
		case 268435457:
			if (activity.isProcessing())
				activity.onReceive(packet);
			break;
		case 268435458:
			activity.onPopMessage(packet);
			break;
		case 268435459:
			// The error callback receives the fixed error code together with the message type
			// carried in arg1.
			if (activity.isProcessing())
				activity.onErrorTask(268435459, msg.arg1);
			break;
		default:
			break;
		}
	}
}
