/*
 * Holds one download test record: start and end times, the URL and address involved, download
 * delay, average and peak speed, stability, data volume, a file index and the Wi-Fi link. Once the
 * setters have run, getJsonObject writes each field into the inherited object under its own name
 * and lets JSONException reach the caller.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoHttp extends TestInfo
{

	private int		channelnumber;	//信道号
	private int		dl_delay;		//下载时延
	private int		dl_filenum;		//下载useref是1，下载某文件时此字段为下载文件索引
	/**
	 * dl_maxspeed and dl_size are doubles while dl_speed is an int, so a fractional average has to
	 * be rounded or cut by the caller before setDl_speed.
	 */
	private double	dl_maxspeed;	//峰值速率
	private double	dl_size;		//数据量
	private int		dl_speed;		//均值速率
	private double	dl_stable;		//平稳度
	private String	endtime;		//业务结束时间
	private int		frequency;		//频点信息
	private String	ip;				//通用为本机内网ip，samsung为服务器ip
	private int		rssi;			//接收信号强度
	private String	ssid;			//热点名称
	private String	starttime;		//业务开始时间
	private String	url;

	public int getChannelnumber()
	{
		return channelnumber;
	}

	public void setChannelnumber(int channelnumber)
	{
		this.channelnumber = channelnumber;
	}

	public int getDl_delay()
	{
		return dl_delay;
	}

	public void setDl_delay(int dl_delay)
	{
		this.dl_delay = dl_delay;
	}

	public int getDl_filenum()
	{
		return dl_filenum;
	}

	public void setDl_filenum(int dl_filenum)
	{
		this.dl_filenum = dl_filenum;
	}

	public double getDl_maxspeed()
	{
		return dl_maxspeed;
	}

	public void setDl_maxspeed(double dl_maxspeed)
	{
		this.dl_maxspeed = dl_maxspeed;
	}

	public double getDl_size()
	{
		return dl_size;
	}

	public void setDl_size(double dl_size)
	{
		this.dl_size = dl_size;
	}

	public int getDl_speed()
	{
		return dl_speed;
	}

	public void setDl_speed(int dl_speed)
	{
		this.dl_speed = dl_speed;
	}

	public double getDl_stable()
	{
		return dl_stable;
	}

	public void setDl_stable(double dl_stable)
	{
		this.dl_stable = dl_stable;
	}

	public String getEndtime()
	{
		return endtime;
	}

	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}

	public int getFrequency()
	{
		return frequency;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public int getRssi()
	{
		return rssi;
	}

	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}

	public String getSsid()
	{
		return ssid;
	}

	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}

	public String getStarttime()
	{
		return starttime;
	}

	public void setStarttime(String starttime)
	{
		this.starttime = starttime;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * dl_filenum defaults to 1 and the String fields to "", so a record built and serialized
	 * without any setter still writes every key, with 1 as the file index.
	 */
	public TestInfoHttp()
	{
		dl_filenum = 1;
		endtime = "";
		ip = "";
		ssid = "";
		starttime = "";
		url = "";
	}

	/**
	 * Adds fourteen keys. Three come from doubles: dl_maxspeed, dl_stable and dl_size. A NaN or
	 * infinite value in any of them makes put throw JSONException, which ends the method and
	 * propagates, so the caller gets no object at all. A String set to null through its setter
	 * leaves its key out.
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		JSONObject obj = getJSONObject();
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("url", url);
		obj.put("ip", ip);
		obj.put("dl_delay", dl_delay);
		obj.put("dl_speed", dl_speed);
		obj.put("dl_maxspeed", dl_maxspeed);
		obj.put("dl_stable", dl_stable);
		obj.put("dl_size", dl_size);
		obj.put("dl_filenum", dl_filenum);
		obj.put("ssid", ssid);
		obj.put("rssi", rssi);
		obj.put("frequency", frequency);
		obj.put("channelnumber", channelnumber);

		return obj;
	}
}
