/*
 * Builds log requests under cmd 0x1200 in one shared JSON object, and cmd_act picks the log: 1, 3,
 * 5 and 7 read the all, alarm, system and login logs, and 0x11 clears the log of the given type.
 * Keys are never removed. So a log_type set by setClearLog stays in any later read request built
 * on the same instance.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LogProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private String log_type = "log_type";
	private JSONObject JsonLog = new JSONObject(); 
	
	public JSONObject getLogJson(){
		return JsonLog;
	}
	
	public void setReqAllLog(){
		try {
			JsonLog.put(cmd, 0x1200);
			JsonLog.put(cmd_act, 1);   //all
		}catch (JSONException e) {
			System.out.println("-- Error: Log setReqAllLog JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	public void setReqAlarmLog(){
		try {
			JsonLog.put(cmd, 0x1200);
			JsonLog.put(cmd_act, 3);   //alarm
		}catch (JSONException e) {
			System.out.println("-- Error: Log setReqAlarmLog JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	public void setReqSysLog(){
		try {
			JsonLog.put(cmd, 0x1200);
			JsonLog.put(cmd_act, 5);   //system
		}catch (JSONException e) {
			System.out.println("-- Error: Log setReqSysLog JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	public void setReqLoginLog(){
		try {
			JsonLog.put(cmd, 0x1200);
			JsonLog.put(cmd_act, 7);   //login
		}catch (JSONException e) {
			System.out.println("-- Error: Log setReqLoginLog JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	/**
	 * The type is copied into log_type as given, with no range check.
	 */
	public void setClearLog(int type){
		try {
			JsonLog.put(cmd, 0x1200);
			JsonLog.put(cmd_act, 0x11);   //clear
			JsonLog.put(log_type, type);
		}catch (JSONException e) {
			System.out.println("-- Error: Log setClearLog JSONException! -- ");
			e.printStackTrace();
		}
	}
}
