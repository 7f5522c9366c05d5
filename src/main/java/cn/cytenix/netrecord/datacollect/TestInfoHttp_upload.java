/*
 * Holds one upload test record: upload delay, average and peak speed, stability, data volume and
 * file index, plus times, URL, address and the Wi-Fi link. Fields are filled through setters in
 * any order. getJsonObject writes all fourteen into the inherited object, keyed by field name, and
 * passes any JSONException to the caller.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoHttp_upload extends TestInfo
{

	private int		channelnumber;	//信道号
	private int		ul_delay;		//上传时延
	private int		ul_filenum;		//上传为文件索引
	/**
	 * ul_maxspeed and ul_size are doubles while ul_speed is an int; a fractional average must be
	 * rounded or cut by the caller before setUl_speed.
	 */
	private double	ul_maxspeed;	//上传峰值
	private double	ul_size;		//上传数据量
	private int		ul_speed;		//上传平均速率
	private double	ul_stable;		//上传平稳度
	private String	url;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getChannelnumber()
	{
		return channelnumber;
	}

	public void setChannelnumber(int channelnumber)
	{
		this.channelnumber = channelnumber;
	}

	public int getUl_delay()
	{
		return ul_delay;
	}

	public void setUl_delay(int ul_delay)
	{
		this.ul_delay = ul_delay;
	}

	public int getUl_filenum()
	{
		return ul_filenum;
	}

	public void setUl_filenum(int ul_filenum)
	{
		this.ul_filenum = ul_filenum;
	}

	public double getUl_maxspeed()
	{
		return ul_maxspeed;
	}

	public void setUl_maxspeed(double ul_maxspeed)
	{
		this.ul_maxspeed = ul_maxspeed;
	}

	public double getUl_size()
	{
		return ul_size;
	}

	public void setUl_size(double ul_size)
	{
		this.ul_size = ul_size;
	}

	public int getUl_speed()
	{
		return ul_speed;
	}

	public void setUl_speed(int ul_speed)
	{
		this.ul_speed = ul_speed;
	}

	public double getUl_stable()
	{
		return ul_stable;
	}

	public void setUl_stable(double ul_stable)
	{
		this.ul_stable = ul_stable;
	}

	private String	endtime;		//业务结束时间
	private int		frequency;		//频点信息
	private String	ip;				//通用为本机内网ip，samsung为服务器ip
	private int		rssi;			//接收信号强度
	private String	ssid;			//热点名称

	private String	starttime;		//业务开始时间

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

	/**
	 * ul_filenum starts at 1, and endtime, ip, ssid and starttime start as "". url has no default,
	 * so it stays null until setUrl is called, and until then its key is left out of the JSON.
	 */
	public TestInfoHttp_upload()
	{
		super();
		ul_filenum = 1;
		endtime = "";
		ip = "";
		ssid = "";
		starttime = "";
	}

	/**
	 * A NaN or infinite ul_maxspeed, ul_stable or ul_size makes put throw. That ends the method
	 * before the remaining keys are added, and the JSONException propagates. url is put last;
	 * while it is null, that call removes the key rather than adding it.
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		JSONObject obj = getJSONObject();
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("ip", ip);
		obj.put("ul_delay", ul_delay);
		obj.put("ul_speed", ul_speed);
		obj.put("ul_maxspeed", ul_maxspeed);
		obj.put("ul_stable", ul_stable);
		obj.put("ul_size", ul_size);
		obj.put("ul_filenum", ul_filenum);
		obj.put("ssid", ssid);
		obj.put("rssi", rssi);
		obj.put("frequency", frequency);
		obj.put("channelnumber", channelnumber);
		obj.put("url", url);
		return obj;
	}

}
