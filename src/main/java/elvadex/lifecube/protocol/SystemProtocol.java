/*
 * Puts the safe-flags request, cmd 0x1000 and cmd_act 0x0B, into the JSON object that
 * getSystemJson returns, for the caller to send as built.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private JSONObject JsonSystem = new JSONObject(); 
	
	public JSONObject getSystemJson(){
		return JsonSystem;
	}
	
	public void setSafeReqJson(){
		try {
			JsonSystem.put(cmd, 0x1000);
			JsonSystem.put(cmd_act, 0x0B);   //safe flags
		}catch (JSONException e) {
			System.out.println("-- Error: System setSafeReqJson JSONException! -- ");
			e.printStackTrace();
		}
	}
}
