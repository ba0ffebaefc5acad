/*
 * Fills one JSON object with cmd 0x1500 and cmd_act 1. getAuthJson returns that same object, so
 * later puts change what was already handed out.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorityProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private JSONObject JsonAuth = new JSONObject(); 
	
	public JSONObject getAuthJson(){
		return JsonAuth;
	}
	
	public void setReqJson(){
		try {
			JsonAuth.put(cmd, 0x1500);
			JsonAuth.put(cmd_act, 1);   //list
		}catch (JSONException e) {
			System.out.println("-- Error: Authority setReqJson JSONException! -- ");
			e.printStackTrace();
		}
	}
}
