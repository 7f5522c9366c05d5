/*
 * Collects one capture's link readings (speeds, ssid, bssid, encrypttype, rssi, frequency,
 * channelnumber, lanip) and a position held both as Baidu and as WGS84 coordinates, and turns them
 * into one JSONObject. Callers fill the fields through the setters, then call getJsonObject, which
 * adds these values to the object returned by the inherited getJSONObject(). String fields start
 * as empty strings, so an unset one is written as "" instead of being left out.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无线小区信息类
 */
public class TestInfoMCell extends TestInfo
{
	private long capid;
	private String time = "";

	private int dl_speed;
	private int ul_speed;
	private String ssid = "";
	private String bssid = "";
	private String encrypttype = "";
	private int rssi;
	private int frequency;
	private int channelnumber;
	private String lanip = "";

	/**
	 * Coordinates are int, so a caller with fractional degrees has to scale or round them before
	 * the setter; they are stored and written unchanged.
	 */
	private int longitude_baidu;
	private int latitude_baidu;
	private int longitude_wgs84;
	private int latitude_wgs84;

	/**
	 * Goes out through put(String, double), which in org.json throws JSONException for NaN or
	 * infinite values; getJsonObject lets that exception reach its caller.
	 */
	private double radius;
	/**
	 * Stays 0 until setLocationtype is called, and 0 is then what the JSON carries.
	 */
	private int locationtype = 0;

	private String wanip = "";
	
	/**
	 * 返回基本信息和小区信息
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		// Builds on the base object; put replaces any value already under the same key, so a base
		// entry sharing one of these names would be overwritten.
		JSONObject obj = getJSONObject();
		obj.put("capid", capid);
		obj.put("time", time);
		
		// callid and callstatus are written as fixed zeros; no field here feeds them.
		obj.put("callid", 0);
		obj.put("callstatus", 0);
		obj.put("dl_speed", dl_speed);
		obj.put("ul_speed", ul_speed);
		obj.put("ssid", ssid);
		obj.put("bssid", bssid);
		obj.put("encrypttype", encrypttype);
		obj.put("rssi", rssi);
		obj.put("frequency", frequency);
		obj.put("channelnumber", channelnumber);
		obj.put("lanip", lanip);
		
		obj.put("longitude_baidu", longitude_baidu);
		obj.put("latitude_baidu", latitude_baidu);
		obj.put("longitude_wgs84", longitude_wgs84);
		obj.put("latitude_wgs84", latitude_wgs84);
		obj.put("radius", radius);
		obj.put("locationtype", locationtype);

		return obj;
	}
	
	public String getBssid()
	{
		return bssid;
	}
	public long getCapid()
	{
		return capid;
	}
	public int getChannelnumber()
	{
		return channelnumber;
	}
	public int getDl_speed()
	{
		return dl_speed;
	}
	public String getEncrypttype()
	{
		return encrypttype;
	}
	public int getFrequency()
	{
		return frequency;
	}
	public String getLanip()
	{
		return lanip;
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
	public int getUl_speed()
	{
		return ul_speed;
	}
	public String getWanip()
	{
		return wanip;
	}
	public void setBssid(String bssid)
	{
		this.bssid = bssid;
	}
	public void setCapid(long capid)
	{
		this.capid = capid;
	}
	public void setChannelnumber(int channelnumber)
	{
		this.channelnumber = channelnumber;
	}
	public void setDl_speed(int dl_speed)
	{
		this.dl_speed = dl_speed;
	}
	public void setEncrypttype(String encrypttype)
	{
		this.encrypttype = encrypttype;
	}
	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}
	public void setLanip(String lanip)
	{
		this.lanip = lanip;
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
	public void setUl_speed(int ul_speed)
	{
		this.ul_speed = ul_speed;
	}
	public void setWanip(String wanip)
	{
		this.wanip = wanip;
	}

}
