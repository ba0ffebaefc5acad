/*
 * Builds the JSON request bodies for driver management under command code 0x3000, with one setter
 * per action: list, add, edit and delete. Every setter writes into the single JsonDriver object
 * that getDriverJson hands out, so a caller fills it with one setter and then reads it back to
 * send. Keys written by an earlier setter stay in the object because put only overwrites the keys
 * it names. After setAddJson then setReqJson, the list request still carries the name, ip and
 * credentials.
 */
package elvadex.lifecube.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverProtocol {
	
	/**
	 * These fields hold the wire key names, not values, and each setter uses them as keys in
	 * JsonDriver.
	 */
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private String driver_id = "driver_id";
	private String driver_name = "driver_name";
	private String driver_type = "driver_type";
	private String driver_subtype = "driver_subtype";
	private String driver_ip = "driver_ip";
	private String driver_port = "driver_port";
	private String driver_loginuser = "driver_loginuser";
	private String driver_loginpass = "driver_loginpass";
	private String driver_revers = "driver_revers";
	private String driver_exp = "driver_exp";
	/**
	 * Shared by every setter and returned by reference from getDriverJson, so later setter calls
	 * change an object the caller may already hold.
	 */
	private JSONObject JsonDriver = new JSONObject(); 
	
	public JSONObject getDriverJson(){
		return JsonDriver;
	}
	
	public void setReqJson(){
		try {		
			JsonDriver.put(cmd, 0x3000);//12288, driver
			JsonDriver.put(cmd_act, 0x11);  //17, list
			JsonDriver.put(driver_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: Driver setReqJson JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	public void setDeleteJson(int id){
		try {		
			JsonDriver.put(cmd, 0x3000);//12288, driver
			JsonDriver.put(cmd_act, 0x17);  //23, delete
			JsonDriver.put(driver_id, id);
			JsonDriver.put(driver_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: Driver setDeleteJson JSONException! -- ");
			e.printStackTrace();
		}
	}
	public void setAddJson(String name,int type,String ip,int port,String user,String pwd,int revers,int subtype){
		try {		
			JsonDriver.put(cmd, 0x3000);//12288, driver
			JsonDriver.put(cmd_act, 0x13);  //19, add
			JsonDriver.put(driver_name, name);
			JsonDriver.put(driver_type, type);
			JsonDriver.put(driver_ip, ip);
			JsonDriver.put(driver_port, port);
			JsonDriver.put(driver_loginuser, user);
			JsonDriver.put(driver_loginpass, pwd);
			JsonDriver.put(driver_revers, revers);	
			JsonDriver.put(driver_subtype, subtype);	
			
			JsonDriver.put(driver_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: Driver setAddJson JSONException! -- ");
			e.printStackTrace();
		}
	}
	
	public void setEditJson(String name,int deviceId,int type,String ip,int port,String user,String pwd,int revers,int subtype){
		try {		
			JsonDriver.put(cmd, 0x3000);//12288, driver
			JsonDriver.put(cmd_act, 0x15);  //21,edit
			JsonDriver.put(driver_name, name);
			JsonDriver.put(driver_type, type);
			JsonDriver.put(driver_ip, ip);
			JsonDriver.put(driver_port, port);
			JsonDriver.put(driver_loginuser, user);
			JsonDriver.put(driver_loginpass, pwd);
			JsonDriver.put(driver_revers, revers);	
			JsonDriver.put(driver_subtype, subtype);	
			JsonDriver.put(driver_id, deviceId);
			JsonDriver.put(driver_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: Device setEditJson JSONException! -- ");
			e.printStackTrace();
		}
	}

}
