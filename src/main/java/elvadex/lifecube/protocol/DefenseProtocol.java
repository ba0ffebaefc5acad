/*
 * Builds the request with cmd 0x7000 and cmd_act 1 in one JSON object. Calling setReqJson again
 * only overwrites those two keys, and a JSONException is only printed.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class DefenseProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private JSONObject JsonDefense = new JSONObject(); 
	
	public JSONObject getDefenseJson(){
		return JsonDefense;
	}
	
	public void setReqJson(){
		try {
			JsonDefense.put(cmd, 0x7000);
			JsonDefense.put(cmd_act, 1);   //list
		}catch (JSONException e) {
			System.out.println("-- Error: Defense setReqJson JSONException! -- ");
			e.printStackTrace();
		}
	}
}
