/*
 * Holds one route test result (target url and ip, total delay, hops and errorcode) with the ssid
 * and rssi of the link, and exports it through getJsonObject on top of the inherited
 * getJSONObject() result.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoRoute extends TestInfo
{
	private String endtime = "";
	private String ip = "";
	private String ssid = "";
	private String starttime = "";
	private String url = "";

	/**
	 * rssi and the other numeric fields are 0 until set, and 0 is what the JSON then carries;
	 * nothing separates a measured 0 from an unset one.
	 */
	private int rssi = 0;
	private long delay;
	private int errorcode;
	private int hops;
	
	public long getDelay()
	{
		return delay;
	}
	public String getEndtime()
	{
		return endtime;
	}
	public int getErrorcode()
	{
		return errorcode;
	}
	public int getHops()
	{
		return hops;
	}
	public String getIp()
	{
		return ip;
	}
	/**
	 * 返回基本信息和路由信息
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		// Any JSONException from put propagates to the caller instead of yielding a partial
		// object.
		JSONObject obj = getJSONObject();
		obj.put("ssid", ssid);
		obj.put("rssi", rssi);
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("url", url);
		obj.put("ip", ip);
		obj.put("delay", delay);
		obj.put("hops", hops);
		obj.put("errorcode", errorcode);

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
	public void setDelay(long delay)
	{
		this.delay = delay;
	}
	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}
	public void setErrorcode(int errorcode)
	{
		this.errorcode = errorcode;
	}
	public void setHops(int hops)
	{
		this.hops = hops;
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
	public void setUrl(String url)
	{
		this.url = url;
	}
}
