/*
 * Adds the result of a login and logout test over Wi-Fi to the cell readings: start and end times,
 * the address used, login and logout delay and result, an rz_delay value, and the access point's
 * SSID, BSSID, RSSI, frequency and channel. getJsonObject builds on the parent's JSON, so one
 * object carries both the cell fields and these.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoAuth extends TestInfo{
	
	/**
	 * Strings start empty rather than null, so they still appear as JSON strings if never set; the
	 * int fields start at 0.
	 */
	private String starttime="";
	private String endtime="";
	private String url="";
	private int login_delay;
	private int login_result;
	private int logout_delay;
	private int logout_result;
	private int rz_delay;
	
	public int getRz_delay() {
		return rz_delay;
	}
	public void setRz_delay(int rz_delay) {
		this.rz_delay = rz_delay;
	}
	private String ssid="";
	private String bssid="";
	private int rssi;
	private int frequency;
	private int channelnumber;
	
	
	public String getBssid() {
		return bssid;
	}
	public int getChannelnumber() {
		return channelnumber;
	}
	public String getEndtime() {
		return endtime;
	}
	public int getFrequency() {
		return frequency;
	}
	/**
	 * Starts from the parent's getJSONObject, so the cell keys are already present, and none of
	 * the keys added here overlap them. Unlike the parent method, this one lets a JSONException
	 * from put reach the caller.
	 */
	public JSONObject getJsonObject() throws JSONException{
		JSONObject obj = this.getJSONObject();
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("url", url);
		obj.put("login_delay", login_delay);
		obj.put("login_result", login_result);
		obj.put("logout_delay", logout_delay);
		obj.put("logout_result", logout_result);
		obj.put("ssid", ssid);
		obj.put("bssid", bssid);
		obj.put("rssi", rssi);
		obj.put("frequency", frequency);
		obj.put("channelnumber", channelnumber);
		obj.put("rz_delay", rz_delay);
		return obj;
	}
	public int getLogin_delay() {
		return login_delay;
	}
	public int getLogin_result() {
		return login_result;
	}
	public int getLogout_delay() {
		return logout_delay;
	}
	public int getLogout_result() {
		return logout_result;
	}
	public int getRssi() {
		return rssi;
	}
	public String getSsid() {
		return ssid;
	}
	public String getStarttime() {
		return starttime;
	}
	public String getUrl() {
		return url;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public void setChannelnumber(int channelnumber) {
		this.channelnumber = channelnumber;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public void setLogin_delay(int login_delay) {
		this.login_delay = login_delay;
	}
	public void setLogin_result(int login_result) {
		this.login_result = login_result;
	}
	public void setLogout_delay(int logout_delay) {
		this.logout_delay = logout_delay;
	}
	public void setLogout_result(int logout_result) {
		this.logout_result = logout_result;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
