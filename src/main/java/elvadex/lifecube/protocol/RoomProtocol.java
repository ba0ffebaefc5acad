/*
 * Builds room requests under command 0x4000 (16384), with cmd_act 1 for list, 3 for add, 5 for
 * edit and 7 for delete, all written into the one JsonRoom object returned by getRoomJson. Keys
 * from an earlier call persist, so a list request sent after an edit on the same instance still
 * carries room_id, room_name and room_videoarray.
 */
package elvadex.lifecube.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private String room_id = "room_id";
	private String room_name = "room_name";
	private String room_videoarray = "room_videoarray";
	private String room_exp = "room_exp";
	
	private JSONObject JsonRoom = new JSONObject(); 
	
	public JSONObject getRoomJson(){
		return JsonRoom;
	}
	
	public void setReqJson(){
		try {
			JsonRoom.put(cmd, 0x4000);
			JsonRoom.put(cmd_act, 1);   //list
			JsonRoom.put(room_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: Room setReqJson JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Delete needs only room_id; no name or video array is written by this call.
	 */
	public void setDeleteJson(int id){
		try {
			JsonRoom.put(cmd, 0x4000);
			JsonRoom.put(cmd_act, 7);   //delete
			JsonRoom.put(room_id, id);
			JsonRoom.put(room_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: Room setDeleteJson JSONException! -- ");
			e.printStackTrace();
		}
	}
	/**
	 * Add carries no room_id, while edit writes the same name and video array plus the room_id of
	 * the room to change.
	 */
	public void setAddJson(String name,JSONArray videoarray){
		try {
			JsonRoom.put(cmd, 0x4000);
			JsonRoom.put(cmd_act, 3);   //add
			JsonRoom.put(room_name, name);
			JsonRoom.put(room_videoarray,videoarray);
			JsonRoom.put(room_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: Room setAddJson JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	public void setEditJson(int id,String name,JSONArray videoarray){
		try {
			JsonRoom.put(cmd, 0x4000);
			JsonRoom.put(cmd_act, 5);   //edit
			JsonRoom.put(room_id, id);
			JsonRoom.put(room_name, name);
			JsonRoom.put(room_videoarray,videoarray);
			JsonRoom.put(room_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: Room setEditJson JSONException! -- ");
			e.printStackTrace();
		}
	}

}
