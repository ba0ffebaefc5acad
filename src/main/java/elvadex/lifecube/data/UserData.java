/*
 * Keeps session-wide settings as static fields: flags, the logged-in user's identity, server and
 * video connection details, and the latest temperature, humidity, PM2.5 and heartbeat data.
 * resetDefaultData puts the readings, the heartbeat object and the country code back to their
 * initial values.
 */
package elvadex.lifecube.data;

import org.json.JSONObject;

public class UserData {
	
	// 是否捕捉异常
	public final static boolean bCatchException = true;
	// 是否打印日志
	public final static boolean bPrintLog = false;
	
	// 设备常量
	public static final int USER_CLIENT = 3;

	
	public static boolean bCarouselMain = false;	// 主页轮播
	public static boolean bDiamondLogin = true;		// 快捷登陆方式：工程、普通、预览
	public static boolean bIsVersion = false;		// 是否同时发送版本号比较数据
	public static boolean bSortRefresh = false;		// 排序是否进行了修改
	
	// 本地登陆
	public static boolean Local_login;
	
	/**
	 * Client_Version is a mutable string while ClientVersion is a fixed integer constant; the two
	 * are set separately.
	 */
	public static String Client_Version = "ZLF1.1";
	public static final int ClientVersion = 3001;
	
	// 连接登录后，改变服务器端口模式
	public static boolean ServerPortMode;
	
	// 自身
	public static int USER_ID;
	public static int USER_TYPE;
	public static int ExitPos;
	public static JSONObject USER_SAFE = new JSONObject();
	
	// 服务器
	public static String ServerUsername;
	public static String ServerPassword;
	public static String ServerIP;
	public static int ServerPort;
	
	// 服务器时间
	public static long ServerCurTime = System.currentTimeMillis();
	
	// 公共域名后缀
	public static final String ELVADEX_ADDRESS = ".controller.example";
	
	public static final String DES_KEY_DEFAULT = "DES_KEY_PLACEHOLDER";
	public static String DES_KEY;
	
	//video服务器
	public static String videoip;
	public static String videoUser;
	public static String videoPwd;
	public static int videoport;
	public static final int PORT_DEFAULT = 11001;
	
	// 温度
	public static double TEMPER = -200.0;
	// 湿度
	public static double HUMID = -200.0;
	// PM2.5
	public static String PM = "";
	
	/**
	 * HeartJson starts as an empty object, so readers get an empty JSONObject rather than null
	 * before any assignment.
	 */
	public static JSONObject HeartJson = new JSONObject();
	
	public static String CountryCode = "86";
	
	public static void resetDefaultData()
	{
		// These values match the field initializers, so after a reset the readings are the same as
		// at class load.
		TEMPER = -200.0;
		HUMID = -200.0;
		PM = "";
		CountryCode = "86";
		// A fresh object replaces HeartJson, so code that still holds the old reference keeps
		// seeing the old contents.
		HeartJson = new JSONObject();
	}

}
