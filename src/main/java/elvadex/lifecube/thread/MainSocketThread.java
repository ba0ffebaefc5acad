/*
 * Runs a client session with a server over one TCP socket, and picks its job from the name of the
 * thread that runs it. The "main" thread finds the server address, connects, sends a login frame
 * and then loops in recvData. That loop decodes framed replies and passes them to DataAnalysis.
 * The "heart" thread resends one packet every 10 seconds, and the "video" thread opens an HTTP
 * video stream from a packet's driver settings. The threads share the socket, its streams, the
 * boolean run flags and static fields in UserData and MapData, and closeBackGroundThread stops
 * them all.
 */
package elvadex.lifecube.thread;

import elvadex.lifecube.communication.SocketHandler;
import elvadex.lifecube.data.DataAnalysis;
import elvadex.lifecube.data.DataProcess;
import elvadex.lifecube.data.MapData;
import elvadex.lifecube.data.Packet;
import elvadex.lifecube.data.UserData;
import elvadex.lifecube.protocol.LoginCategory;
import elvadex.lifecube.view.HttpVideoView;

import alnevex.AudioPlay;
import alnevex.HttpVideoWansview;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import wtbee.CheckInnerIP;

//主socket线程
public class MainSocketThread implements Runnable{	
	
	/**
	 * One thread per role, each running this same object; run() tells them apart by the names set
	 * in runMain, runHeart and runVideo.
	 */
	private Thread mainThread;
	private Thread heartThread;
	private Thread videoThread;
	private Thread checkThread;
	/**
	 * Loop flags, each set just before its thread starts and cleared by closeBackGroundThread or
	 * when a cipher-key-change frame arrives.
	 */
	private boolean bHeartThread;
	private boolean bMainThread;
	private boolean bVideoThread;
	private boolean bCheckThread;
	/**
	 * Created anew by checkSocketConnected on every login.
	 */
	private Timer mSocketCheckTimer;
	/**
	 * Replaced on every login; out and in wrap the streams of the current socket.
	 */
	private Socket mServiceSocket = null;	
	/**
	 * Its JSON becomes the login frame, and DataAnalysis is built with it.
	 */
	private Packet mPacket = null;
	private Packet mHeartPacket = null;
	private Packet mVideoPacket = null;
	private DataOutputStream out = null;//定义输入输出流
	private DataInputStream in = null;
	private SocketHandler mHandler;
	private DataAnalysis mDataAnalysis;
	private HttpVideoWansview	mHttpVideoWansview = null;			    	    
	private AudioPlay	mAudioPlay = null;	
	   

	/**
	 * Each check-timer tick sets this, and a frame with command 8212 clears it. A tick that finds
	 * it still set starts a new login.
	 */
	private boolean bCheckSocket;
	//定义包常量
	private static final int ELVADEX_HEAD_LENGTH = 0x10;//16
	/**
	 * Size of the shared receive buffer; a body of this size or more is not read into it.
	 */
	private static final int BUFF_LENGTH = 0x100000;//1M
	/**
	 * Connect timeout in milliseconds for the login socket.
	 */
	private static final int TIMEOUT = 5000;
	
	public MainSocketThread(SocketHandler handler,Packet packet){
		mPacket = packet;
		mHandler = handler;
		mDataAnalysis = new DataAnalysis(mHandler,mPacket);
	}
		
	/**
	 * Stores the driver settings in UserData through setVideoParam, closes any open stream and
	 * then opens a new one with those values. Bad settings and a failed open each post their own
	 * message. When the old stream fails to close, nothing is opened and no message is posted.
	 */
	private void setVideoOpen(Packet packet)
	{
		if (setVideoParam(packet) == false)
		{
			mHandler.SendMessageToMainHandler(268435459, 536870960, new Packet());			
		}
		else
		{		
			if (setVideoClose()) 
			{
				System.out.println("ip:"+UserData.videoip+"port:"+UserData.videoport);
				System.out.println("name:"+UserData.videoUser);
				mHttpVideoWansview = HttpVideoWansview.getInstance();

				mHttpVideoWansview.setVideoParameter(
						UserData.videoip,UserData.videoport,UserData.videoUser,UserData.videoPwd);
				if (mHttpVideoWansview.open() == true) {
					HttpVideoView.initPtz(UserData.videoip, UserData.videoport, UserData.videoUser, UserData.videoPwd);
				} else {				
					mHandler.SendMessageToMainHandler(268435459, 536871216, new Packet());		
				}				
			}
	
		}
	}
	
	/**
	 * Returns true when no stream is open, otherwise the result of close(); the reference is
	 * dropped either way.
	 */
	public boolean setVideoClose()
	{	boolean flag = true;
		if (mHttpVideoWansview != null) {
			flag = mHttpVideoWansview.close();
			mHttpVideoWansview = null;
			System.gc();
		}
		return flag;
	}
	
	/**
	 * Tries driver settings without keeping them. The address is driver_ip when the server IP is
	 * an inner one, otherwise the server IP. Type 2 opens and then closes the HTTP stream, and
	 * type 0 opens a plain socket. Any other type, including the -2 used when driver_type is
	 * absent, sends no feedback.
	 */
	public void setVideoTest(Packet packet)
	{
		JSONObject json = packet.getSendJson();
		String ip = ""; 
		if(CheckInnerIP.isInnerIP(UserData.ServerIP)) {
			ip = json.optString("driver_ip");
		} else {
			ip = UserData.ServerIP;
		}
		
		if (ip.length() < 7) {
			setFeedbackMsg(268435457 , 536870914 , packet);
			return;
		}
		try {
			int drivertype = json.optInt("driver_type", -2);
			if (drivertype == 2) //驱动类型为2时，使用HttpVideoWansview
			{
				if (json.isNull("driver_port") || json.isNull("driver_loginuser") || json.isNull("driver_loginpass")) {
					setFeedbackMsg(268435457 , 536870914 , packet);
					return;
				}
				int port = json.getInt("driver_port");
				String user = json.getString("driver_loginuser");
				String pass = json.getString("driver_loginpass");
				
				if (mHttpVideoWansview == null)
					mHttpVideoWansview = HttpVideoWansview.getInstance();
								
				mHttpVideoWansview.setVideoParameter(ip, port, user, pass);
				
				if (mHttpVideoWansview.open() == true) {
					setFeedbackMsg(268435457 , 536870913 , packet);
				}
				else
					setFeedbackMsg(268435457 , 536870914 , packet);
				
				setVideoClose();
			}			
			else if (drivertype == 0){ //驱动类型为0时，使用socket连接方式
				if (json.isNull("driver_ip") || json.isNull("driver_port")) {
					setFeedbackMsg(268435457 , 536870914 , packet);
					return;
				}
				int port = json.getInt("driver_port");
				ip = json.getString("driver_ip");
				// This constructor connects at once with no timeout; a refused or unknown host
				// throws and ends in the catches below.
				Socket socket = new Socket(ip, port);
				if (socket.isConnected()) {
					setFeedbackMsg(268435457 , 536870913 , packet);
					socket.close();
				}
				else
				{ 
					setFeedbackMsg(268435457 , 536870913 , packet);
					socket.close();
				}
			}
		} catch (JSONException e) {
			setFeedbackMsg(268435457 , 536870914 , packet);
			e.printStackTrace();
		} catch (UnknownHostException e) {
			setFeedbackMsg(268435457 , 536870914 , packet);
			e.printStackTrace();
		} catch (IOException e) {
			setFeedbackMsg(268435457 , 536870914 , packet);
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops any earlier player, then starts the shared instance.
	 */
	public void setAudioPlay()
	{
		if (mAudioPlay!=null)
			mAudioPlay.setPlayStop();			
		
		mAudioPlay = AudioPlay.getInstance();
		mAudioPlay.setPlayStart();
	}
	
	public void setAudioStop()
	{
		if (mAudioPlay!=null)
			mAudioPlay.setPlayStop();
	}
	
	/**
	 * Only the state carries msgtype; the handler message always uses the same two codes, so
	 * receivers must read the outcome from the packet. A null packet posts nothing.
	 */
	private void setFeedbackMsg(int action, int msgtype , Packet packet)
	{		
		if (packet != null)
		{
			packet.setState(msgtype);
			mHandler.SendMessageToMainHandler(268435457, 536870914, packet);
		}
		
	}
	
	/**
	 * Writes address, port, user and password into static UserData fields, which setVideoOpen
	 * reads next. The address is written even when the call then returns false. False comes from
	 * an address under 7 characters, any of the three keys missing or null, or a JSONException,
	 * which may leave some fields already updated.
	 */
	private boolean setVideoParam(Packet packet)
	{
		boolean flag = false;
		JSONObject json = packet.getSendJson();	
		
		if(CheckInnerIP.isInnerIP(UserData.ServerIP)) {
			UserData.videoip = json.optString("driver_ip");
		} else {
			UserData.videoip = UserData.ServerIP;
		}
		
		if (UserData.videoip.length() < 7) 
			return flag;
		
		try {
			if (!json.isNull("driver_port") && !json.isNull("driver_loginuser") && !json.isNull("driver_loginpass")) {
				UserData.videoport = json.getInt("driver_port");
				UserData.videoUser = json.getString("driver_loginuser");
				UserData.videoPwd = json.getString("driver_loginpass");
				flag = true;
			}
		} catch (JSONException e) {
			System.out.println("-- MainSocketThread setVideoParam JSONException!--" +e);
		}
		
		return flag;
	}
	
	//登录活动操作
	private void setLoginRun()
	{						
		// A login again on the same session (the check timer's) first closes the old link, which
		// ends the old reader.
		if (mServiceSocket != null)
			try { mServiceSocket.close(); } catch (IOException e) { }
		// setCheckLoginType may rewrite ServerIP and ServerPort before the connect below uses
		// them.
		mServiceSocket = new Socket();
		try 
		{	
			if (setCheckLoginType() == false) {
				mHandler.SendMessageToMainHandler(268435459, 536870916, new Packet());
			}else{
				mServiceSocket.connect(new InetSocketAddress(UserData.ServerIP,UserData.ServerPort),TIMEOUT);
				if (!mServiceSocket.isConnected()) {
					mHandler.SendMessageToMainHandler(268435459, 536870915, new Packet());
				}
				else {					
					out = new DataOutputStream(mServiceSocket.getOutputStream());
					in = new DataInputStream(mServiceSocket.getInputStream());
					// Sends login frame 8193, starts the check timer, then blocks this thread in
					// recvData until its loop ends.
					sendData((short)8193, (short)3, mPacket.getSendJson());
					checkSocketConnected();
					recvData();	
				}
			}
		} catch (IOException e) {
			System.out.println("-- Error:Login analysis thread IOException error!--" +e);
			mHandler.SendMessageToMainHandler(268435459, 536870915, new Packet());							
		}		
	}
	
	
	private boolean setCheckLoginType()
	{		
		// An address with no dot is a name to resolve. Up to three lookup URLs are tried, and the
		// loop stops at the first parsed reply that holds local_ip (when Local_login is set) or
		// last_ip. An address with a dot passes unchanged.
		if (UserData.ServerIP != null && UserData.ServerIP.indexOf(".") == -1) {//从Adds中取值			
			boolean flag = false;
			for(int index = 0; index < 3; index++)
			{
				String url = LoginCategory.getUrlAdds(UserData.ServerIP, (index + 1));
				String urlback = LoginCategory.getServerFeedback(url);
				
				if (urlback != null)
				{
					Map<String, String> mapData = LoginCategory.parse(urlback);
					if (mapData != null)
					{
						flag = true;		
						
						// The looked-up host_port replaces the port unless ServerPortMode is set.
						// A value outside 1..65535, such as 0 or 70000, makes the method return
						// false.
						if (UserData.ServerPortMode == false)
						{
							if (mapData.get("host_port") != null)
							{
								int port_num = Integer.parseInt(mapData.get("host_port").trim());	
								if (port_num > 0 && port_num <= 65535)
									UserData.ServerPort = port_num;
								else
									return false;
							}								
						}
						
						if (UserData.Local_login)
						{
							if (mapData.get("local_ip") != null) {
								UserData.ServerIP = mapData.get("local_ip").trim();
								break;
							}							
						}
						
						if (mapData.get("last_ip") != null) {
							UserData.ServerIP = mapData.get("last_ip").trim();
							break;
						}
					}					
				}
				
				// When none of the three lookups gives a parsed map, a fixed domain suffix is
				// appended to the name.
				if (index == 2 && flag == false) 
					UserData.ServerIP = UserData.ServerIP +".i-tone.cn";					
			}
		}
		return true;
	}

	//心跳活动操作
	private void setHeartRun()
	{
		// Sleeps before each send, so the first heartbeat goes out 10 seconds after start. An
		// interrupt lands in the catch, and the loop ends because bHeartThread was cleared first.
		while (bHeartThread && (!Thread.interrupted())){	
			try {
				Thread.sleep(10*1000);
				//与服务器保持心跳
				sendDataToService(mHeartPacket); 
			} catch (Exception e) {
				System.out.println("--Error: setHeartRun Exception !--");
			}
				
		}
	}
	
	public void closeBackGroundThread()
	{
		// Each flag is cleared before its thread is interrupted, so loops that swallow the
		// interrupt still exit. Closing the socket makes a blocked readFully in recvData throw and
		// end the main loop. An exception here skips the remaining steps.
		try {
			if (mSocketCheckTimer != null)
				mSocketCheckTimer.cancel();			
						
			if (bCheckThread) {
				bCheckThread = false;
				checkThread.interrupt();
			}
			if (bHeartThread) {
				bHeartThread = false;
				heartThread.interrupt();
			}
			
			if (bMainThread) {
				bMainThread = false;
				mainThread.interrupt();
			}
			
			if (mServiceSocket != null)
			{
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				mServiceSocket.close();
				mServiceSocket = null;
			}
			
			if (bVideoThread) {
				bVideoThread = false;
				videoThread.interrupt();
							
			}	
			
			
			System.gc();
		} catch (Exception e) {
			System.out.println("--Error: closeBackGroundThread Exception:"+e.getMessage());
		}	
	}
	
	//发送数据到服务器	
	public synchronized void sendDataToService(Packet packet)
	{
		// Packets without both cmd and cmd_act are dropped without notice. The frame command is
		// their sum, for example 8192 plus 1 gives 8193, cut to 16 bits by the short cast.
		JSONObject json = packet.getSendJson();
		
		if (!json.isNull("cmd") && !json.isNull("cmd_act"))
		{
			try {
				int command = json.getInt("cmd") + json.getInt("cmd_act");
				sendData((short)command, (short)3, json);
			} catch (JSONException e) {
				System.out.println("--Error: sendDataToService JSONException !--");
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Both send methods lock on this object, so heartbeat and other frames never interleave their
	 * bytes on out. isConnected stays true after a successful connect even once the peer has gone,
	 * so a dead link shows up as an IOException from write.
	 */
	private synchronized void sendData(short cmd, short type, JSONObject json)	{
		
		if (out == null || json==null) return ;
		try {
			if (mServiceSocket != null)
				if (mServiceSocket.isConnected() == false) {
					System.out.println("--Error: SendData Socket connect fail! --");
					return ;
				}
				
				DataProcess.initKey();
				byte OutData[] = null;
				byte data[] = json.toString().getBytes();
				OutData = DataProcess.preDataSend(cmd, type, data);
				out.write(OutData);// 发数据包
					
		} catch (IOException e) {
			System.out.println("--Error: SendData IOException:"+e);
			e.printStackTrace();
		}
	}
	
	//recv协议接收
	public void recvData(){			 
		// Runs until the thread is interrupted, bMainThread is cleared or an IOException ends the
		// link. One 1 MB buffer is reused for every header and body.
		int cmd = 0;
		int data_length = 0;		
		byte buff[] = new byte[BUFF_LENGTH];
		byte BCmd[] = new byte[2];
		byte BType[] = new byte[2];
		byte BCipherLength[] = new byte[4];		
				
		while (!Thread.interrupted() && bMainThread) 
		{	
			try {					
				// Each frame starts with a 16-byte header. Bytes 4-5 hold the command, 6-7 the
				// type and 8-11 the body length. For example, a body length of 64 means the next
				// 64 bytes are read into buff. readFully waits for a header split over reads and
				// throws at the end of the stream.
				in.readFully(buff, 0, ELVADEX_HEAD_LENGTH);
				System.arraycopy(buff,4,BCmd,0,2);	
				System.arraycopy(buff,6,BType,0,2);
				System.arraycopy(buff,8,BCipherLength,0,4);
				cmd 			= DataProcess.TwoBytesToInt(BCmd);
				int type 		= DataProcess.TwoBytesToInt(BType);
				data_length	= DataProcess.BytesToInt(BCipherLength);
				if (type == 3 && data_length< 8 && data_length % 8 != 0) {
					System.out.println("--ERROR: Data lose when transmission!--");
					continue;			
				}
				
				// A changed cipher key ends every loop and the check timer, and sends the
				// user back to login.
				if (cmd == 8216) {
					mSocketCheckTimer.cancel();
					System.out.println("--Note:Cipher Key has changed,back to Login Activity!--");
					Packet packet = new Packet();
					packet.setState(536870969);
					mHandler.SendMessageToMainHandler(268435458, 536870969, packet);
					bCheckThread = false;
					bHeartThread = false;
					bMainThread = false;
					bVideoThread = false;								
				}
				else if (cmd == 28694) {
					// For command 28694 the body is 16 bytes longer than the header says; a header
					// length of 1024 reads 1040 bytes. The body is passed on as raw bytes and not
					// parsed as JSON.
					data_length += 16;
				}
				
				// A length under 8 means no body is read.
				if (data_length >= 8 && data_length<BUFF_LENGTH) 
				{
					// A single read may return fewer bytes than asked for, so readFully
					// keeps reading until the whole body is in buff, or throws at the end
					// of the stream.
					in.readFully(buff, 0, data_length);
					
					byte data[]	= new byte[data_length];
					System.arraycopy(buff, 0, data, 0, data_length);
					byte RecvData[] = DataProcess.preDataRecv(type, data);
					if (cmd == 28694) {
						mDataAnalysis.setAnalysis(cmd, null, RecvData);
					}
					else {
						// recvJson is a shared static that each JSON frame overwrites before
						// analysis.
						MapData.recvJson = new JSONObject(new String(RecvData,"UTF-8"));
						if (cmd == 8212)								
							bCheckSocket = false;		
						
						mDataAnalysis.setAnalysis(cmd,MapData.recvJson,null);
					} 							
				}
			} catch (IOException e) {
				// The link is gone (closed, reset or ended), so the loop ends; while the session
				// lasts, the check timer logs in again.
				System.out.println("--ERROR: recvData IOException!--" +e);
				break;
			} catch (JSONException e) {
				// The frame is already consumed, so the loop goes on with the next header.
				System.out.println("--ERROR1:recvData JSONException!--" +e);
				System.out.println("--ERROR2:Cmd:"+cmd +"*Cmd Hex:"+Integer.toHexString(cmd)+"*data_length:"+data_length);
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("--ERROR: recvData ArrayIndexOutOfBoundsException!--" +e);
			}			
		}		
	}

	private void checkSocketConnected()
	{
		// The first tick comes at 60 s and sets the flag. If no 8212 frame clears it by the tick
		// at 105 s, the timer is cancelled and setLoginRun runs on the timer's own thread, which
		// then stays in recvData there.
		mSocketCheckTimer = new Timer();
		TimerTask timetask = new TimerTask() {
					
			@Override
			public void run()
			{
				if (bCheckSocket == true)
				{
					System.out.println("-- 定时器检测到连接已经断开 ,自动重新登录--");					
					mSocketCheckTimer.cancel();
					Packet packet = new Packet();
					packet.setState(536870914);
					mHandler.SendMessageToMainHandler(268435458, 536870914, packet);					
					setLoginRun();
				}
				else
					bCheckSocket = true;
			}
		};
		
		mSocketCheckTimer.schedule(timetask, 60*1000, 45*1000);
	}
	
	public void runMain()
	{
		// The flag is set before start so the loop sees it true at once.
		mainThread = new Thread(this);
		mainThread.setName("main");
		bMainThread = true;
		mainThread.start();
	}	
	
	public void runHeart(Packet packet)
	{		
		heartThread = new Thread(this);
		heartThread.setName("heart");
		bHeartThread = true;
		// Stored before start so the heart loop never sends a null packet.
		mHeartPacket = packet;
		heartThread.start();
	}
	
	public void runVideo(Packet packet)
	{
		mVideoPacket = packet;
		videoThread = new Thread(this);
		videoThread.setName("video");
		bVideoThread = true;
		videoThread.start();
	}
	
	public void run()
	{				
		// A thread with any other name does nothing.
		if (Thread.currentThread().getName() == "main") {	
			setLoginRun();		
		}
		else if (Thread.currentThread().getName() == "heart")
			
		{
			setHeartRun();
		}
		else if (Thread.currentThread().getName() == "video")
		{
			if (mVideoPacket != null)
				setVideoOpen(mVideoPacket);
		}		
	}
}
