/*
 * Records one radio service test run (timing, url, delay, downloaded size and speed, and the
 * link's ssid, rssi, frequency and channel) and exports it as JSON. getJsonObject declares no
 * checked exception: it catches any failure while adding keys, prints it, and still returns the
 * object.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONObject;

/**
 * 电台业务测试信息类
 */
public class TestInfoRadio extends TestInfo
{
	private String endtime = "";
	private String ssid = "";
	private String starttime = "";
	private String url = "";
	
	private long delay;
	/**
	 * dl_size is a double and is written with put(String, double), the one put in this class that
	 * org.json rejects for NaN or infinite input.
	 */
	private double dl_size;
	private long dl_speed;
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
		// On an exception the remaining puts are skipped: for example a NaN dl_size leaves
		// starttime, endtime, url and delay in the object but omits dl_size and every key after
		// it.
		try
		{
			jobj.put("starttime", starttime);
			jobj.put("endtime", endtime);
			jobj.put("url", url);
			
			jobj.put("delay", delay);
			jobj.put("dl_size", dl_size);
			jobj.put("dl_speed", dl_speed);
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
	public String getUrl()
	{
		return url;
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
	public void setUrl(String url)
	{
		this.url = url;
	}
	
}
