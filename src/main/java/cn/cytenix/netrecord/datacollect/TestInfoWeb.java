/*
 * Holds one web test (url, start and end time, delay, duration, dl_size, dl_filenum, ssid and
 * rssi) and exports it through getJsonObject on top of the inherited getJSONObject() result.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页结构类
 */
public class TestInfoWeb extends TestInfo
{
	/**
	 * Fields have package access, so other classes in this package can write them without the
	 * setters; getJsonObject reads the fields directly either way.
	 */
	String endtime = "";
	String starttime = "";
	String url = "";
	int delay;
	int duration;
	int dl_size;
	int dl_filenum;
	int rssi;
	/**
	 * ssid, unlike the other strings, has no initializer, so until setSsid gives it a value the
	 * null makes org.json omit the ssid key.
	 */
	String ssid;

	public int getDelay()
	{
		return delay;
	}
	public int getDl_filenum()
	{
		return dl_filenum;
	}
	public int getDl_size()
	{
		return dl_size;
	}
	public int getDuration()
	{
		return duration;
	}
	public String getEndtime()
	{
		return endtime;
	}
	/**
	 * 返回基本信息和业务信息
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		JSONObject obj = getJSONObject();
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("url", url);

		obj.put("delay", delay);
		obj.put("duration", duration);
		obj.put("dl_size", dl_size);
		obj.put("dl_filenum", dl_filenum);
		obj.put("ssid", ssid);
		obj.put("rssi", rssi);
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
	public String getUrl()
	{
		return url;
	}
	public void setDelay(int delay)
	{
		this.delay = delay;
	}
	public void setDl_filenum(int dl_filenum)
	{
		this.dl_filenum = dl_filenum;
	}
	public void setDl_size(int dl_size)
	{
		this.dl_size = dl_size;
	}
	public void setDuration(int duration)
	{
		this.duration = duration;
	}
	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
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
