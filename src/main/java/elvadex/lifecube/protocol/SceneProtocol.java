/*
 * Puts the scene list request, cmd 0x5000 and cmd_act 1, into the JSON object that getSceneJson
 * returns. Calling setReqJson twice leaves the same content.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private JSONObject JsonScene = new JSONObject(); 
	
	public JSONObject getSceneJson(){
		return JsonScene;
	}
	
	public void setReqJson(){
		try {
			JsonScene.put(cmd, 0x5000);
			JsonScene.put(cmd_act, 1);   //list
		}catch (JSONException e) {
			System.out.println("-- Error: Scene setReqJson JSONException! -- ");
			e.printStackTrace();
		}
	}
}
