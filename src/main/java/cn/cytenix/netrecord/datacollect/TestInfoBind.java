/*
 * Adds the outcome of a repeated test to the cell readings: start and end times, attempt count,
 * delay, success ratio, and the Wi-Fi access point's SSID, BSSID, RSSI, frequency and channel.
 * getJsonObject merges these with the parent's cell fields into one object.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoBind extends TestInfo{
	
	/**
	 * Strings start empty rather than null, so every key is written as a string even before its
	 * setter is called.
	 */
	private String starttime="";
	private String endtime="";
	private int count;
	private int delay;
	private int succratio;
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
	public int getCount() {
		return count;
	}
	public int getDelay() {
		return delay;
	}
	public String getEndtime() {
		return endtime;
	}
	public int getFrequency() {
		return frequency;
	}
	/**
	 * Starts from the parent's getJSONObject and adds ten keys that do not overlap the cell keys;
	 * a JSONException from put is passed to the caller instead of being caught.
	 */
	public JSONObject getJsonObject() throws JSONException{
		JSONObject obj = this.getJSONObject();
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("count", count);
		obj.put("delay", delay);
		obj.put("succratio", succratio);
		obj.put("ssid", ssid);
		obj.put("bssid", bssid);
		obj.put("rssi", rssi);
		obj.put("frequency", frequency);
		obj.put("channelnumber", channelnumber);	
		return obj;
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
	public int getSuccratio() {
		return succratio;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public void setChannelnumber(int channelnumber) {
		this.channelnumber = channelnumber;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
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
	public void setSuccratio(int succratio) {
		this.succratio = succratio;
	}	
}
