/*
 * Builds timer requests under command 0x6000 (24576), with cmd_act 1 for list, 3 for add, 5 for
 * edit and 7 for delete, all written into the one JsonTime object returned by getTimeJson.
 * timer_exp is always set to an empty string, and keys from an earlier setter on the same instance
 * are never removed.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeProtocol {
	
		private String cmd = "cmd";
		private String cmd_act = "cmd_act";
		private String timer_devicetype = "timer_devicetype";
		private String timer_id = "timer_id";
		private String timer_device = "timer_device";
		private String timer_act = "timer_act";
		private String timer_day = "timer_day";
		private String timer_time = "timer_time";
		private String timer_exp = "timer_exp";
		private JSONObject JsonTime = new JSONObject(); 
		
		public JSONObject getTimeJson(){
			return JsonTime;
		}
		
		public void setReqJson(){
			try {
				JsonTime.put(cmd, 0x6000);
				JsonTime.put(cmd_act, 1);   //list
				JsonTime.put(timer_exp, "");
			}catch (JSONException e) {
				System.out.println("-- Error: Time setReqJson JSONException! -- ");
				e.printStackTrace();
			}
		}
		
		/**
		 * ObjId goes out as timer_device and type as timer_devicetype, so the pair names what the
		 * timer acts on. week goes out as timer_day, and time is sent as the string given,
		 * unchecked.
		 */
		public void setAddJson(int ObjId, int act,int week,String time,int type){
			try {
				JsonTime.put(cmd, 0x6000);
				JsonTime.put(cmd_act, 3);   //add
				JsonTime.put(timer_devicetype, type);
				JsonTime.put(timer_device, ObjId);
				JsonTime.put(timer_act, act);
				JsonTime.put(timer_day, week);
				JsonTime.put(timer_time, time);
				JsonTime.put(timer_exp, "");
			}catch (JSONException e) {
				System.out.println("-- Error: Time setAddJson JSONException! -- ");
				e.printStackTrace();
			}
		}
		
		/**
		 * Writes the same fields as add plus timer_id, which picks the existing timer being
		 * changed.
		 */
		public void setEditJson(int timeId,int objId,int act,int week,String time,int type){
			try {
				JsonTime.put(cmd, 0x6000);
				JsonTime.put(cmd_act, 5);   //edit
				JsonTime.put(timer_devicetype,type);
				JsonTime.put(timer_id, timeId);
				JsonTime.put(timer_device, objId);
				JsonTime.put(timer_act, act);
				JsonTime.put(timer_day, week);
				JsonTime.put(timer_time, time);
				JsonTime.put(timer_exp, "");
			}catch (JSONException e) {
				System.out.println("-- Error: Time setEditJson JSONException! -- ");
				e.printStackTrace();
			}
		}
		
		public void setDelJson(int timeId){
			try {
				JsonTime.put(cmd, 0x6000);
				// Delete is sent with only timer_id beside the command codes.
				JsonTime.put(cmd_act, 7);
				JsonTime.put(timer_id, timeId);
				JsonTime.put(timer_exp, "");
			}catch (JSONException e) {
				System.out.println("-- Error: Time setDelJson JSONException! -- ");
				e.printStackTrace();
			}
		}
}
