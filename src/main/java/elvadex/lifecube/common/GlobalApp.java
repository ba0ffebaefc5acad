/*
 * The application object. It creates one CommunicateService at startup and holds the screen that
 * replies are delivered to.
 */
package elvadex.lifecube.common;

import android.app.Application;

import elvadex.lifecube.communication.CommunicateService;
import elvadex.lifecube.communication.SocketHandler;
import elvadex.lifecube.interfaces.ISocketCallBackInterface;

/**
 * The application: holds the communicate service and the screen that replies go to.
 */
public class GlobalApp extends Application {
	private CommunicateService mCommunicateService;
	/**
	 * Null until a screen registers; screens set it to receive replies.
	 */
	private ISocketCallBackInterface mCurRequestActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler gets the application, so it can reach the registered screen later.
		mCommunicateService = new CommunicateService(new SocketHandler(this));
	}

	public CommunicateService getCommunicateService() {
		return mCommunicateService;
	}

	public ISocketCallBackInterface getCurRequestActivity() {
		return mCurRequestActivity;
	}

	public void setCurRequestActivity(ISocketCallBackInterface activity) {
		mCurRequestActivity = activity;
	}
}
