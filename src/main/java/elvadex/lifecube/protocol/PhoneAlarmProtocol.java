/*
 * Asks for the alarm phones with cmd 0x7000 and cmd_act 0x3F; DefenseProtocol uses the same cmd
 * with cmd_act 1. The request lives in the object that getPhoneJson returns.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAlarmProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private JSONObject JsonPhone = new JSONObject(); 
	
	public JSONObject getPhoneJson(){
		return JsonPhone;
	}
	
	public void setReqAlarmJson(){
		try {
			JsonPhone.put(cmd, 0x7000);
			JsonPhone.put(cmd_act, 0x3F);   //alarm phones
		}catch (JSONException e) {
			System.out.println("-- Error: PhoneAlarm setReqAlarmJson JSONException! -- ");
			e.printStackTrace();
		}
	}
}
