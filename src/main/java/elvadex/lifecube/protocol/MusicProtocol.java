/*
 * Builds the local music list request, cmd 0x1100 with cmd_act 0x11, in one JSON object that
 * getMusicJson returns by reference. A JSONException is only printed.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private JSONObject JsonMusic = new JSONObject(); 
	
	public JSONObject getMusicJson(){
		return JsonMusic;
	}
	
	public void setLocalReadJson(){
		try {
			JsonMusic.put(cmd, 0x1100);
			JsonMusic.put(cmd_act, 0x11);   //local list
		}catch (JSONException e) {
			System.out.println("-- Error: Music setLocalReadJson JSONException! -- ");
			e.printStackTrace();
		}
	}
}
