/*
 * Builds fingerprint requests under command 0x1400 (5120), with cmd_act 1 for list, 3 for learn, 5
 * for add, 7 for edit and 9 for delete. All setters write into the one JsonFp object returned by
 * getFingerJson, and fp_exp is always set to an empty string. Keys from an earlier setter are not
 * cleared, so the object reflects every call made on this instance.
 */
package elvadex.lifecube.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintProtocol {
	private String cmd = "cmd";
	private String cmd_act = "cmd_act";
	private String fp_device_id = "fp_device_id";
	private String fp_id = "fp_id";
	private String fp_name = "fp_name";
	private String fp_scene = "fp_scene";
	private String fp_act = "fp_act";
	private String fp_phone = "fp_phone";
	private String fp_exp = "fp_exp";
	private JSONObject JsonFp = new JSONObject(); 
	
	public JSONObject getFingerJson(){
		return JsonFp;
	}
	
	public void setReqJson(){
		try {
			JsonFp.put(cmd, 0x1400);
			JsonFp.put(cmd_act, 1);   //list
			JsonFp.put(fp_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: FingerprintProtocol setReqJson JSONException:" + e);
			e.printStackTrace();
		}
	}
	/**
	 * Learn names only the fingerprint device; this call writes no fp_id, unlike add, edit and
	 * delete.
	 */
	public void setLearnJson(int fp_device){
		try {
			JsonFp.put(cmd, 0x1400);
			JsonFp.put(cmd_act, 3);   //learn
			JsonFp.put(fp_device_id,fp_device); // device id
			JsonFp.put(fp_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: FingerprintProtocol setLearnJson JSONException:" + e);
			e.printStackTrace();
		}
	}
	
	public void setAddJson(int fpdeviceid,int fpid,String fpname,int fpscene,int fpact){
		try {
			JsonFp.put(cmd, 0x1400);
			JsonFp.put(cmd_act, 5);   //add
			JsonFp.put(fp_device_id,fpdeviceid); // device id
			JsonFp.put(fp_id,fpid);
			JsonFp.put(fp_name,fpname);
			JsonFp.put(fp_scene,fpscene);
			JsonFp.put(fp_act,fpact);
			JsonFp.put(fp_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: FingerprintProtocol setAddJson JSONException:" + e);
			e.printStackTrace();
		}
	}
	/**
	 * Edit is the only action that writes fp_phone, and it carries the same device id and fp_id
	 * pair that add and delete write.
	 */
	public void setEditJson(int fpdeviceid,int fpid,String fpname,int fpscene,int fpact,JSONArray phone){
		try {
			JsonFp.put(cmd, 0x1400);
			JsonFp.put(cmd_act, 7);   //edit
			JsonFp.put(fp_device_id,fpdeviceid); // device id
			JsonFp.put(fp_id,fpid);
			JsonFp.put(fp_name,fpname);
			JsonFp.put(fp_scene,fpscene);
			JsonFp.put(fp_phone,phone);
			JsonFp.put(fp_act,fpact);
			JsonFp.put(fp_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: FingerprintProtocol setEditJson JSONException:" + e);
			e.printStackTrace();
		}
	}
	/**
	 * Delete sends only the device id and fp_id pair, with no name, scene or act.
	 */
	public void setDelJson(int fpdeviceid,int fpid){
		try {
			JsonFp.put(cmd, 0x1400);
			JsonFp.put(cmd_act, 0x9);   //delete
			JsonFp.put(fp_device_id,fpdeviceid); // device id
			JsonFp.put(fp_id,fpid);
			JsonFp.put(fp_exp, "");
		}catch (JSONException e) {
			System.out.println("-- Error: FingerprintProtocol setDelJson JSONException:" + e);
			e.printStackTrace();
		}
	}
}
