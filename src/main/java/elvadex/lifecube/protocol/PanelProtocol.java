/*
 * Puts the panel list request, cmd 0x1600 and cmd_act 1, into the JSON object that getPanelJson
 * returns. Repeated calls rewrite the same two keys.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private JSONObject JsonPanel = new JSONObject(); 
	
	public JSONObject getPanelJson(){
		return JsonPanel;
	}
	
	public void setReqJson(){
		try {
			JsonPanel.put(cmd, 0x1600);
			JsonPanel.put(cmd_act, 1);   //list
		}catch (JSONException e) {
			System.out.println("-- Error: Panel setReqJson JSONException! -- ");
			e.printStackTrace();
		}
	}
}
