/*
 * Records one service test: start and end time, delay, downloaded and uploaded size and speed, and
 * the link's ssid, rssi, frequency and channel. getJsonObject copies them onto the inherited
 * getJSONObject() result; it catches any exception from a put, prints the stack trace and still
 * returns the object.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONObject;

/**
 * weibo测试信息类
 */
public class TestInfoWeibo extends TestInfo
{
	private String endtime = "";
	private String ssid = "";
	private String starttime = "";

	private long delay;
	/**
	 * dl_size and up_size are doubles and go through put(String, double), which in org.json throws
	 * JSONException for NaN or infinite values.
	 */
	private double dl_size;
	private long dl_speed;
	private double up_size;
	private long up_speed;
	private int rssi;
	private int frequency;
	private int channelnumber;
	
	public int getChannelnumber()
	{
		return channelnumber;
	}
	public long getDelay()
	{
		return delay;
	}
	public double getDl_size()
	{
		return dl_size;
	}
	public long getDl_speed()
	{
		return dl_speed;
	}
	public String getEndtime()
	{
		return endtime;
	}
	public int getFrequency()
	{
		return frequency;
	}
	public JSONObject getJsonObject()
	{
		JSONObject jobj = getJSONObject();
		// If dl_size is NaN, starttime, endtime and delay are kept, the catch prints the trace,
		// and dl_size with all later keys, up_size and up_speed included, is absent from the
		// returned object.
		try
		{
			jobj.put("starttime", starttime);
			jobj.put("endtime", endtime);
			jobj.put("delay", delay);
			jobj.put("dl_size", dl_size);
			jobj.put("dl_speed", dl_speed);
			jobj.put("up_size", up_size);
			jobj.put("up_speed", up_speed);
			jobj.put("ssid", ssid);
			jobj.put("rssi", rssi);
			jobj.put("frequency", frequency);
			jobj.put("channelnumber", channelnumber);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return jobj;
	}
	public int getRssi()
	{
		return rssi;
	}
	public String getSsid()
	{
		return ssid;
	}
	public String getStarttime()
	{
		return starttime;
	}
	public double getUp_size()
	{
		return up_size;
	}
	public long getUp_speed()
	{
		return up_speed;
	}
	public void setChannelnumber(int channelnumber)
	{
		this.channelnumber = channelnumber;
	}
	public void setDelay(long delay)
	{
		this.delay = delay;
	}
	public void setDl_size(double dl_size)
	{
		this.dl_size = dl_size;
	}
	public void setDl_speed(long dl_speed)
	{
		this.dl_speed = dl_speed;
	}
	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}
	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}
	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}
	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}
	public void setStarttime(String starttime)
	{
		this.starttime = starttime;
	}
	public void setUp_size(double up_size)
	{
		this.up_size = up_size;
	}
	public void setUp_speed(long up_speed)
	{
		this.up_speed = up_speed;
	}
	
	
}
