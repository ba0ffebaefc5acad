/*
 * Builds device requests under cmd 0x3000 in one shared JSON object: the list with cmd_act 1,
 * control with an id and a state (9), and sort with an id and a sort value (0x19). Keys are added
 * or overwritten but never removed. So reusing the object after setControlJson still carries
 * device_id and device_state into a later list or sort request.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private String device_id = "device_id";
	private String device_state = "device_state";
	private String device_sort = "device_sort";
	private JSONObject JsonDevice = new JSONObject(); 
	
	public JSONObject getDeviceJson(){
		return JsonDevice;
	}
	
	public void setReqJson(){
		try {
			JsonDevice.put(cmd, 0x3000);
			JsonDevice.put(cmd_act, 1);   //list
		}catch (JSONException e) {
			System.out.println("-- Error: Device setReqJson JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the state first and the id second, the reverse of setSortJson, which takes the id
	 * first.
	 */
	public void setControlJson(int state, int id){
		try {
			JsonDevice.put(cmd, 0x3000);
			JsonDevice.put(cmd_act, 9);   //control
			JsonDevice.put(device_id, id);
			JsonDevice.put(device_state, state);
		}catch (JSONException e) {
			System.out.println("-- Error: Device setControlJson JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	public void setSortJson(int id, int sort){
		try {
			JsonDevice.put(cmd, 0x3000);
			JsonDevice.put(cmd_act, 0x19);   //sort
			JsonDevice.put(device_id, id);
			JsonDevice.put(device_sort, sort);
		}catch (JSONException e) {
			System.out.println("-- Error: Device setSortJson JSONException! -- ");
			e.printStackTrace();
		}
	}
}
