/*
 * Adds one name-lookup result to the cell readings: start and end times, the address queried, the
 * IP it resolved to, the delay, and the Wi-Fi SSID and RSSI.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoDNS extends TestInfo{
	/**
	 * These fields have package access, so classes in this package can set them directly as well
	 * as through the setters; endtime and delay are declared at the end of the class.
	 */
	String starttime="";
	String url="";
	String ssid="";
	String ip="";
	int rssi;
	public int getDelay() {
		return delay;
	}
	public String getEndtime() {
		return endtime;
	}
	public String getIp() {
		return ip;
	}
	/**
	 * Same pattern as the other TestInfo subclasses: the parent's cell keys first, then these
	 * seven, with any JSONException passed to the caller.
	 */
	public JSONObject getJsonObject() throws JSONException{
		JSONObject obj = this.getJSONObject();
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("url", url);		
		obj.put("ip", ip);
		obj.put("delay", delay);
		obj.put("ssid", ssid);
		obj.put("rssi", rssi);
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
	public String getUrl() {
		return url;
	}	
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public void setIp(String ip) {
		this.ip = ip;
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
	String endtime="";
	int delay;

}
