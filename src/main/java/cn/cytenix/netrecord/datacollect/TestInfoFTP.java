/*
 * Holds one test record with download (dl_) and upload (ul_) measurements, plus start and end
 * times, a URL, an address and the Wi-Fi link seen during the test. Callers fill the fields
 * through the setters in any order and then call getJsonObject. That method starts from the object
 * returned by the inherited getJSONObject and adds one key per field, each named exactly like its
 * field.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoFTP extends TestInfo
{

	private int		channelnumber;	//信道号
	private int		dl_delay;		//下载时延
	private int		dl_filenum;		//下载useref是1，下载某文件时此字段为下载文件索引
	private int		dl_maxspeed;
	//峰值速率
	private int		dl_size;		//数据量
	private int		dl_speed;		//均值速率
	private double	dl_stable;		//平稳度
	private String	endtime;		//业务结束时间
	private int		frequency;		//频点信息
	private String	ip;				//通用为本机内网ip，samsung为服务器ip
	private int		rssi;			//接收信号强度
	private String	ssid;			//热点名称
	private String	starttime;		//业务开始时间
	private String	url;
	private int		ul_delay;		//上传时延
	private int		ul_filenum;		//上传为文件索引
	private int		ul_maxspeed;
	//上传峰值
	private int		ul_size;		//上传数据量
	private int		ul_speed;		//上传平均速率
	private double	ul_stable;		//上传平稳度

	public int getChannelnumber()
	{
		return channelnumber;
	}

	public int getDl_delay()
	{
		return dl_delay;
	}

	public int getDl_filenum()
	{
		return dl_filenum;
	}

	public int getDl_maxspeed()
	{
		return dl_maxspeed;
	}

	public int getDl_size()
	{
		return dl_size;
	}

	public int getDl_speed()
	{
		return dl_speed;
	}

	public double getDl_stable()
	{
		return dl_stable;
	}

	public String getEndtime()
	{
		return endtime;
	}

	public int getFrequency()
	{
		return frequency;
	}

	public String getIp()
	{
		return ip;
	}

	/**
	 * Adds twenty keys on top of the inherited ones. A String field set to null through its setter
	 * drops its key, because JSONObject.put with a null value removes the key. put throws
	 * JSONException for a NaN or infinite double, so a non-finite dl_stable or ul_stable ends the
	 * method there. The exception then reaches the caller instead of a partly filled object being
	 * returned.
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

		return obj;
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

	public int getUl_delay()
	{
		return ul_delay;
	}

	public int getUl_filenum()
	{
		return ul_filenum;
	}

	public int getUl_maxspeed()
	{
		return ul_maxspeed;
	}

	public int getUl_size()
	{
		return ul_size;
	}

	public int getUl_speed()
	{
		return ul_speed;
	}

	public double getUl_stable()
	{
		return ul_stable;
	}

	public String getUrl()
	{
		return url;
	}

	public void setChannelnumber(int channelnumber)
	{
		this.channelnumber = channelnumber;
	}

	public void setDl_delay(int dl_delay)
	{
		this.dl_delay = dl_delay;
	}

	public void setDl_filenum(int dl_filenum)
	{
		this.dl_filenum = dl_filenum;
	}

	public void setDl_maxspeed(int dl_maxspeed)
	{
		this.dl_maxspeed = dl_maxspeed;
	}

	public void setDl_size(int dl_size)
	{
		this.dl_size = dl_size;
	}

	public void setDl_speed(int dl_speed)
	{
		this.dl_speed = dl_speed;
	}

	public void setDl_stable(double dl_stable)
	{
		this.dl_stable = dl_stable;
	}

	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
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

	public void setUl_delay(int ul_delay)
	{
		this.ul_delay = ul_delay;
	}

	public void setUl_filenum(int ul_filenum)
	{
		this.ul_filenum = ul_filenum;
	}

	public void setUl_maxspeed(int ul_maxspeed)
	{
		this.ul_maxspeed = ul_maxspeed;
	}

	public void setUl_size(int ul_size)
	{
		this.ul_size = ul_size;
	}

	public void setUl_speed(int ul_speed)
	{
		this.ul_speed = ul_speed;
	}

	public void setUl_stable(double ul_stable)
	{
		this.ul_stable = ul_stable;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public TestInfoFTP()
	{
		super();
		// dl_filenum starts at 1, the value the field comment gives for the whole-download case;
		// ul_filenum and the other numbers are left at 0.
		dl_filenum = 1;
		// Strings start as "" rather than null, so getJsonObject still writes each of these keys,
		// as an empty string, when a test never sets them.
		endtime = "";
		ip = "";
		ssid = "";
		starttime = "";
		url = "";
	}
}
