/*
 * Holds one WLAN sample: network identity, signal readings, Wi-Fi opened and connected flags, two
 * coordinate pairs, a location type and a radius. It is a plain bean filled through setters and
 * read through getters. getJsonObject copies all fifteen fields into a new JSONObject under keys
 * spelled exactly like the field names. That method therefore fixes the JSON shape of the record.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoWlan
{
	/**
	 * String fields start as empty strings, so a sample serialized before its setters run carries
	 * "" for these keys rather than leaving them out.
	 */
	private String time = "";
	private String ssid = "";
	private String bssid = "";
	private String encrypttype = "";
	/**
	 * These ints have no initializer and start at zero, which getJsonObject writes out unchanged.
	 * An unset reading therefore looks the same as a measured zero.
	 */
	private int rssi;
	private int frequency;
	private int channelnumber;
	private int wifiopened;
	private int wificonnected;	//wifi是否连接
	private int longitude_baidu;
	private int latitude_baidu;
	private int longitude_wgs84;
	private int latitude_wgs84;
	/**
	 * Explicit zeros here equal the Java defaults, so an unset location type and radius serialize
	 * as 0 and 0.0.
	 */
	private int locationtype 	= 0;
	private double radius 	= 0;
	
	public TestInfoWlan(){}

	public String getBssid()
	{
		return bssid;
	}

	public int getChannelnumber()
	{
		return channelnumber;
	}

	public String getEncrypttype()
	{
		return encrypttype;
	}

	public int getFrequency()
	{
		return frequency;
	}

	/**
	 * Builds a fresh object on every call, so changing the result leaves this bean untouched. Keys
	 * are the field names, and renaming one changes the record format that readers of the JSON
	 * see. org.json's put of a double throws JSONException for NaN or infinity, so a radius set to
	 * either makes this method throw.
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("time", time);
		obj.put("ssid", ssid);
		obj.put("bssid", bssid);
		obj.put("encrypttype", encrypttype);
		obj.put("rssi", rssi);
		obj.put("frequency", frequency);
		obj.put("channelnumber", channelnumber);
		obj.put("wifiopened", wifiopened);
		obj.put("wificonnected", wificonnected);
		obj.put("longitude_baidu", longitude_baidu);
		obj.put("latitude_baidu", latitude_baidu);
		obj.put("longitude_wgs84", longitude_wgs84);
		obj.put("latitude_wgs84", latitude_wgs84);
		obj.put("radius", radius);
		obj.put("locationtype", locationtype);
		return obj;
	}

	public int getLatitude_baidu()
	{
		return latitude_baidu;
	}

	public int getLatitude_wgs84()
	{
		return latitude_wgs84;
	}

	public int getLocationtype()
	{
		return locationtype;
	}

	public int getLongitude_baidu()
	{
		return longitude_baidu;
	}

	public int getLongitude_wgs84()
	{
		return longitude_wgs84;
	}

	public double getRadius()
	{
		return radius;
	}

	public int getRssi()
	{
		return rssi;
	}

	public String getSsid()
	{
		return ssid;
	}

	public String getTime()
	{
		return time;
	}

	public int getWificonnected()
	{
		return wificonnected;
	}

	public int getWifiopened()
	{
		return wifiopened;
	}

	public void setBssid(String bssid)
	{
		this.bssid = bssid;
	}

	public void setChannelnumber(int channelnumber)
	{
		this.channelnumber = channelnumber;
	}

	public void setEncrypttype(String encrypttype)
	{
		this.encrypttype = encrypttype;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	public void setLatitude_baidu(int latitude_baidu)
	{
		this.latitude_baidu = latitude_baidu;
	}

	public void setLatitude_wgs84(int latitude_wgs84)
	{
		this.latitude_wgs84 = latitude_wgs84;
	}

	public void setLocationtype(int locationtype)
	{
		this.locationtype = locationtype;
	}

	public void setLongitude_baidu(int longitude_baidu)
	{
		this.longitude_baidu = longitude_baidu;
	}

	public void setLongitude_wgs84(int longitude_wgs84)
	{
		this.longitude_wgs84 = longitude_wgs84;
	}

	public void setRadius(double radius)
	{
		this.radius = radius;
	}

	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}

	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public void setWificonnected(int wificonnected)
	{
		this.wificonnected = wificonnected;
	}

	public void setWifiopened(int wifiopened)
	{
		this.wifiopened = wifiopened;
	}
}
