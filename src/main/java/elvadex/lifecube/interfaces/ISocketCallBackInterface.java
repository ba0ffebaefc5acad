/*
 * SocketHandler checks isProcessing before passing on replies and errors, so a screen must set it
 * true while it waits.
 */
package elvadex.lifecube.interfaces;

import elvadex.lifecube.data.Packet;

/**
 * What the current screen is handed by SocketHandler: replies, pushes and errors.
 */
public interface ISocketCallBackInterface {
	void onReceive(Packet packet);

	void onPopMessage(Packet packet);

	void onErrorTask(int ErrorType, int MsgType);

	boolean isProcessing();

	void setProcessing(boolean value);
}
