/*
 * Connects to a network camera over HTTP and feeds its video stream into the H264VideoWansview
 * decoder. open closes any current session, then StartConnect opens three command sockets through
 * SocketConnect, checks one reply for a marker string, sends two more requests, opens a fourth
 * socket for the stream, sends the play request, initialises the decoder and starts a receive
 * thread. That thread passes each chunk read from the socket to H264VideoWansview.PackData until
 * close clears the static volatile flag_isOpen, reads stall, or a read error reopens the session.
 * setVideoParameter must be called before open, since every request is built from those values.
 */
package alnevex;

import JalvaRa.H264VideoWansview;

import elvadex.lifecube.view.CameraRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class HttpVideoWansview implements Runnable
{
	/**
	 * Only the first 64 KiB of this buffer is used, since each pass clears it and puts one 64 KiB
	 * read array into it.
	 */
	private static final int RECV_BUFFER_SIZE =0x100000;
	private static final String THREAD_NAME = "Thread_Video_RecvData";
	
	private static HttpVideoWansview INSTANCE = null;
	
	
	private String  IP;	
	private String  UserName;
	private String  PassWord;
	private  int Port;
	
	/**
	 * Static and volatile so the receive thread sees close() clearing it; the receive loop, isOpen
	 * and close all test it.
	 */
	private static volatile boolean flag_isOpen; 	// 视频连接标志
	private OutputStream out_data;	// 输出数据流	
	private InputStream in_data;	// 输入数据流
  
	private Socket VideoDataSocket; // 视频socket
	
	private HttpCommand httpcommand=null;  // http 接口
	private SocketConnect socketconnect;
	 
	/**
	 * Volatile because closeVideo clears it from the caller's thread while the receive thread
	 * compares itself against it before reconnecting.
	 */
	private volatile Thread recvThread;	// 接收数据线程
	
	private HttpVideoWansview() 
	{			 	
		if (httpcommand == null) 
			httpcommand = new HttpCommand();			
	}
	
	/**
	 * Lazily builds the single instance; synchronized so two first calls cannot each create one.
	 */
	public static synchronized HttpVideoWansview getInstance() 
	{
		if (INSTANCE == null)
			INSTANCE = new HttpVideoWansview();
		return INSTANCE;
	}
	
	public synchronized void setVideoParameter(String IP, int Port, String User, String Pass) 
	{
		this.IP=IP;
		this.Port=Port;
		this.UserName=User;
		this.PassWord=Pass;
	}
	
	public boolean open() 
	{
		
		// An open session is torn down first, so its sockets and decoder are released before new
		// ones are made.
		if (flag_isOpen==true)
			close();
		
		return (StartConnect());
	}
	
	public boolean close() 
	{
		try
		{
			boolean flag = false;
			// Clearing the flag before closing sockets ends the receive loop; a session that is
			// not open returns false and does not finalise the decoder a second time.
			if (flag_isOpen==true)
			{
				flag_isOpen=false;
				flag = closeVideo();
				H264VideoWansview.finit();
			}
			return flag;
		}
		catch (Exception e) 
		{
			System.out.println("--Exception:HttpVideoWansview close():"+e);
			return false;
		}
		
	}
	
	public boolean isOpen() 
	{
		return flag_isOpen;
	}
	
	private boolean GetFtpInfo()
	{
		
		// Fixed marker that must appear in the reply; without it StartConnect closes instead of
		// requesting the stream.
		String FtpInfo="ft_username=\"YWRtaW4\"";
		String cmd=null;
		String result=null;
		
		// Socket 1 of the SocketConnect set carries this query, and only its reply is read back;
		// the requests on sockets 2 and 3 are sent without reading.
		Socket socket=socketconnect.getSocket(1);	
				
		cmd=httpcommand.GetFtp(IP, UserName, PassWord);		
		socketconnect.SendRequest(socket, cmd);
		System.out.println("*********GetFtpInfo() string cmd:"+cmd);	
		try 
		{
			result = socketconnect.receiveMessage(socket);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	
		if (result.contains(FtpInfo)==true) 
		{
			System.out.println("*********GetFtpInfo():return true");
			return true;
		}
		else
		{
			System.out.println("*********GetFtpInfo():return false");
			return false;
		}		
	}
	
	private void SendGetIdentify()
	{
		Socket socket=socketconnect.getSocket(2);
		String cmd=null;	
		cmd=httpcommand.GetIdentify(IP, Port, UserName, PassWord);		
		socketconnect.SendRequest(socket, cmd);
	}
	
	private void SendGetDisplayAttr()
	{
		Socket socket=socketconnect.getSocket(3);
		String cmd=null;	
		cmd=httpcommand.GetDisplayAttr(IP, Port, UserName, PassWord);		
		socketconnect.SendRequest(socket, cmd);
	}
	
	/**
	 * Written on the data socket's own stream, so this only works after StartConnect has set
	 * out_data; a write failure is just logged.
	 */
	private void SendGetPlay()
	{
		String cmd=null;	
		cmd=httpcommand.GetPlay(IP, Port, UserName, PassWord);	
		try 
		{
			out_data.write(cmd.getBytes());
		} catch (IOException e) 
		{
			System.out.println("--Send Play Error:"+e);
			e.printStackTrace();
		}	
	}	
	
	
	
	private boolean closeVideo()
	{
		boolean flag;
		try 
		{
			if (VideoDataSocket!= null)
			{
				// Closing this socket makes a read blocked in the receive thread fail with an
				// IOException; since flag_isOpen is already false, that thread then exits without
				// reopening.
				VideoDataSocket.shutdownInput();
				VideoDataSocket.shutdownOutput();
				VideoDataSocket.close();
				VideoDataSocket.close();	//连续关两次
			}		
			if (in_data != null)
				in_data.close();
			if (out_data != null)
				out_data.close();
			socketconnect.CloseSocket();
			
			recvThread = null;
			
			flag = true;
			System.out.println("-- Video close sucess!--");
		} catch (Exception e) 
		{
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	
	private boolean StartConnect() 
	{
		try
		{
			socketconnect = new SocketConnect(IP,Port);	    
			// close() does nothing unless flag_isOpen is set, so during a fresh connect this check
			// does not stop the attempt.
			if (socketconnect.getSocket(1).isConnected()==false 
					|| socketconnect.getSocket(2).isConnected()==false 
					|| socketconnect.getSocket(3).isConnected()==false) 
			{
				close();
			}
			
			if (GetFtpInfo())
			{		
				SendGetIdentify();		
				System.out.println("************(Startconnect)VideoDataSocket 第一次发请求 ");
				
				SendGetDisplayAttr();
				System.out.println("************(Startconnect)VideoDataSocket 第二次发请求 ");
							
				VideoDataSocket = new Socket(IP,Port);
				// With a 2000 ms read timeout, a stream that goes silent raises an IOException in
				// run, which reopens the session there.
				VideoDataSocket.setSoTimeout(2000);
				if (VideoDataSocket.isConnected()==false)
				{
					flag_isOpen=false;
					return flag_isOpen;
				}			
				in_data = VideoDataSocket.getInputStream();
				out_data = VideoDataSocket.getOutputStream();	 
				SendGetPlay();
				System.out.println("************(Startconnect)VideoDataSocket 第三次发请求 ");
				System.out.println("***解码器初始化    ***!");
				// The decoder is initialised before flag_isOpen is set and the receive thread
				// starts, because run feeds it at once and close calls finit only while the flag
				// is set.
				H264VideoWansview.init();
				System.out.println("***解码器初始化   OK ***!");
				
				flag_isOpen=true;
				
				// run checks both this name and the flag, so running it any other way returns at
				// once.
				recvThread = new Thread(this);
				recvThread.setName(THREAD_NAME);
				recvThread.start();
						
			}
			else
			{
				close();
				System.out.println("-- The Camera is not product by elvadex !");
			}		
		}
		catch (Exception e) 
		{
			close();
            System.out.println("-- Exception: HttpVideoWansview StartConnect():"+ e);
		}
		return flag_isOpen;
	}
	
	public void run()
	{
		if (flag_isOpen==true && (Thread.currentThread().getName()==(THREAD_NAME)) )
		{
				byte[] msg_socket_byte = new byte[0x10000];
				byte[] msg_data = new byte[0x10000];

				ByteBuffer byte_buffer = ByteBuffer.allocate(RECV_BUFFER_SIZE);
				int zeroCount = 0;											
				while (flag_isOpen==true && !Thread.interrupted()) 
				{
					try 
					{
						((Buffer) byte_buffer).clear();
						// Blocks for at most the 2 s timeout; len is the number of bytes received,
						// or -1 at end of stream.
						int len = in_data.read(msg_socket_byte);
						byte_buffer.put(msg_socket_byte);
						if (len > 0) 
						{
							zeroCount = 0;								
							((Buffer) byte_buffer).flip();
							// msg_data receives the whole 64 KiB read array; len tells PackData
							// how many leading bytes are fresh, e.g. a 1400-byte read passes 1400.
							byte_buffer.get(msg_data);									
							H264VideoWansview.PackData(msg_data, len);	
						} 
						else if (++zeroCount > 200) 
						{									
							break;
						}
					} catch (IOException e) 
					{
						System.out.println("-- Exception: HttpVideoWansview run():" + e);
						CameraRenderer.bWeigthHeigthFlag=true;
						// A read that times out on the current stream reconnects: open() closes
						// this session and starts a new receive thread, so this one must break. A
						// read ended by close() (flag cleared, recvThread cleared or replaced)
						// leaves it closed.
						if (flag_isOpen && recvThread == Thread.currentThread())
							open();		
						break; 
					} 
				}	
		}
	}
}
