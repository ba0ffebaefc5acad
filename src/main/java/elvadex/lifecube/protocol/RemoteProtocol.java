/*
 * Puts the remote list request, cmd 0x1300 and cmd_act 1, into one JSON object returned by
 * getRemoteJson. If the first put fails, the error is printed and cmd_act is never added.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private JSONObject JsonRemote = new JSONObject(); 
	
	public JSONObject getRemoteJson(){
		return JsonRemote;
	}
	
	public void setReqJson(){
		try {
			JsonRemote.put(cmd, 0x1300);
			JsonRemote.put(cmd_act, 1);   //list
		}catch (JSONException e) {
			System.out.println("-- Error: Remote setReqJson JSONException! -- ");
			e.printStackTrace();
		}
	}
}
