/*
 * Holds one scenario test record: the scenario name, start and end times, how long a dropped link
 * took to recover, the total data moved, the measured speed and the Wi-Fi link. Setters fill it,
 * and getJsonObject adds these ten fields to the object from the inherited getJSONObject, under
 * keys equal to the field names.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONObject;

public class TestInfoGuide extends TestInfo
{

	private int		channelnumber;			//信道号
	private long	delay;					//掉线恢复耗时
	private double	dl_size;				//数据传送总量
	private long	dl_speed;				//测试速度 bps
	private String	endtime;				//业务结束时间
	private int		frequency;				//频点
	private String	guidename;				//场景名称
	private int		rssi;					//接收信号强度
	private String	ssid;					//目标热点
	private String	starttime;				//业务开始时间

	public String getStarttime()
	{
		return starttime;
	}

	public void setStarttime(String starttime)
	{
		this.starttime = starttime;
	}

	public String getEndtime()
	{
		return endtime;
	}

	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}

	public String getGuidename()
	{
		return guidename;
	}

	public void setGuidename(String guidename)
	{
		this.guidename = guidename;
	}

	public long getDelay()
	{
		return delay;
	}

	public void setDelay(long delay)
	{
		this.delay = delay;
	}

	public double getDl_size()
	{
		return dl_size;
	}

	public void setDl_size(double dl_size)
	{
		this.dl_size = dl_size;
	}

	public long getDl_speed()
	{
		return dl_speed;
	}

	public void setDl_speed(long dl_speed)
	{
		this.dl_speed = dl_speed;
	}

	public String getSsid()
	{
		return ssid;
	}

	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}

	public int getRssi()
	{
		return rssi;
	}

	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}

	public int getFrequency()
	{
		return frequency;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	public int getChannelnumber()
	{
		return channelnumber;
	}

	public void setChannelnumber(int channelnumber)
	{
		this.channelnumber = channelnumber;
	}

	/**
	 * Only the four String fields get "" defaults here; delay, dl_size, dl_speed and the link
	 * numbers start at 0.
	 */
	public TestInfoGuide()
	{
		starttime = "";
		endtime = "";
		guidename = "";
		ssid = "";
	}

	/**
	 * Errors are printed, not thrown. dl_size is a double, and if it is NaN or infinite, put
	 * throws. The returned object then holds starttime, endtime, guidename and delay, but none of
	 * dl_size, dl_speed, ssid, rssi, frequency or channelnumber.
	 */
	public JSONObject getJsonObject()
	{
		JSONObject jobj = getJSONObject();
		try
		{
			jobj.put("starttime", starttime);
			jobj.put("endtime", endtime);
			jobj.put("guidename", guidename);
			jobj.put("delay", delay);
			jobj.put("dl_size", dl_size);
			jobj.put("dl_speed", dl_speed);
			jobj.put("ssid", ssid);
			jobj.put("rssi", rssi);
			jobj.put("frequency", frequency);
			jobj.put("channelnumber", channelnumber);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return jobj;
	}
}
