package cn.cytenix.netrecord.downtest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain record of one test result, serialised by getNetRecordJSON; -1 and "" are the defaults
 * until set.
 */
public class NetRecordInfo {

	public String testid;
	public String Testtime = "";
	public double Longitude = -1;
	public double Latitude = -1;
	public double Dl_isStable = 1;
	public double Dl_speed = -1;
	public double Ul_speed = -1;
	public int Ping_response = -1;
	public int Ping_jitter = -1;
	public double Ping_lossrate = -1;
	public String Ping_result = "";
	public String Networktype = "";
	public String Phonenumber = "";
	public String Imei = "";
	public String Imsi = "";
	public String OsVersion = "";
	public String Ap = "";
	public int Ssid = 0;
	public String Ip_in = "";
	public String Ip_ext = "";
	public String Area_name = "";
	public String Website = "";
	public int Lac = -1;
	public int Ci = -1;
	public int SigStrength = -1;
	public String Address = "";
	public String Des = "";
	public String ApMac = "";
	public String MTModel = "";
	public String Mtversion = "";
	public int Errorcode = 0;
	

	/**
	 * These String fields are apart from the public numeric ones and are not written to the JSON;
	 * dl_speed is separate from Dl_speed.
	 */
	private String dl_speed;
	private String dl_spcount;
	private String dl_time;
	private String name;
	private String id;
	
	
	public String getDl_speed() {
		return dl_speed;
	}
	public void setDl_speed(String dl_speed) {
		this.dl_speed = dl_speed;
	}
	public String getDl_spcount() {
		return dl_spcount;
	}
	public void setDl_spcount(String dl_spcount) {
		this.dl_spcount = dl_spcount;
	}
	public String getDl_time() {
		return dl_time;
	}
	public void setDl_time(String dl_time) {
		this.dl_time = dl_time;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Keys are case-sensitive and written as shown; a null testid is left out by JSONObject.put.
	 */
	public JSONObject getNetRecordJSON() throws JSONException{
		
		JSONObject jsonObj=new JSONObject();
		jsonObj.put("Testid", testid);
		jsonObj.put("Testtime", Testtime);
		jsonObj.put("Longitude", Longitude);
		jsonObj.put("Latitude", Latitude);
		jsonObj.put("Dl_isStable", Dl_isStable);
		jsonObj.put("Dl_speed", Dl_speed);
		jsonObj.put("Ul_speed", Ul_speed);
		jsonObj.put("Ping_response", Ping_response);
		jsonObj.put("Ping_jitter", Ping_jitter);
		jsonObj.put("Ping_lossrate", Ping_lossrate);
		jsonObj.put("Ping_result", Ping_result);
		jsonObj.put("Networktype", Networktype);
		jsonObj.put("Phonenumber", Phonenumber);
		jsonObj.put("Imei", Imei);
		jsonObj.put("Imsi", Imsi);
		jsonObj.put("OsVersion", OsVersion);
		jsonObj.put("Ap", Ap);
		jsonObj.put("Ssid", Ssid);
		jsonObj.put("Ip_in", Ip_in);
		jsonObj.put("Ip_ext", Ip_ext);
		jsonObj.put("Area_name", Area_name);
		jsonObj.put("Website", Website);
		jsonObj.put("Lac", Lac);
		jsonObj.put("Ci", Ci);
		jsonObj.put("SigStrength", SigStrength);
		jsonObj.put("Address", Address);
		jsonObj.put("Des", Des);
		jsonObj.put("ApMac", ApMac);
		jsonObj.put("MTModel", MTModel);
		jsonObj.put("Mtversion", Mtversion);
		// Errorcode stays 0 unless set.
		jsonObj.put("Errorcode", Errorcode);
		
		return jsonObj;
		
	}
}
