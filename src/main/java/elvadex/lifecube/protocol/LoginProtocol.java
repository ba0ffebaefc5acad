/*
 * Builds login and heartbeat requests under command 0x2000 (8192) in the one JsonLogin object
 * returned by getLoginJson. The Java field names differ from the wire keys they hold; for example,
 * user_type writes "user_client" and version writes "client_ver".
 */
package elvadex.lifecube.protocol;

import elvadex.lifecube.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private String user_type = "user_client";
	private String user_id = "user_id";
	private String username = "user_name";
	private String password = "user_pwd";
	private String version = "client_ver";
	private JSONObject JsonLogin = new JSONObject(); 
	
	public JSONObject getLoginJson(){
		return JsonLogin;
	}
	
	/**
	 * The caller picks cmd_act, so one method serves whichever login action act names, and the
	 * printout shows the chosen act.
	 */
	public void setLoginJson(short act, String user, String pwd,String Client_Ver){
		try {
			System.out.println("*******act" + act);
			JsonLogin.put(cmd, 0x2000);
			JsonLogin.put(cmd_act, act);			
			JsonLogin.put(username, user);
			JsonLogin.put(password, pwd);		
			JsonLogin.put(user_type, UserData.USER_CLIENT);
			JsonLogin.put(version, Client_Ver);
		}catch (JSONException e) {
			System.out.println("-- Error: setLoginJson JSONException! -- ");
			e.printStackTrace();
		}		
	}
	/**
	 * Heartbeat fixes cmd_act at 19 and adds user_id, which setLoginJson never writes.
	 */
	public void setHeartJson(int userID, String user, String pwd,String Client_Ver){
		try {
			JsonLogin.put(cmd, 0x2000);
			JsonLogin.put(cmd_act, 19);
			JsonLogin.put(user_id, userID);
			JsonLogin.put(username, user);
			JsonLogin.put(password, pwd);	
			JsonLogin.put(user_type, UserData.USER_CLIENT);
			JsonLogin.put(version, Client_Ver);
		}catch (JSONException e) {
			System.out.println("-- Error: setLoginJson JSONException! -- ");
			e.printStackTrace();
		}		
	}
}
