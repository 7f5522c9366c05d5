/*
 * Holds one route sample, carrying its routeno and routeip alongside the target url and ip, delay,
 * errorcode, ssid and rssi. getJsonObject adds these to the inherited getJSONObject() result.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoRouteSample extends TestInfo
{
	private String endtime = "";
	private String ip = "";
	/**
	 * routeip defaults to "" so the key is written even before setRouteip; a null passed in makes
	 * org.json drop the key.
	 */
	private String routeip = "";
	private String ssid = "";
	private String starttime = "";
	private String url = "";

	private int rssi = 0;
	private long delay;
	private int errorcode;
	/**
	 * routeno is 0 until set, which the JSON cannot tell apart from an explicit 0.
	 */
	private int routeno;
	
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
	public String getIp()
	{
		return ip;
	}
	/**
	 * 返回基本信息和采样结构
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		// Writes the same keys as TestInfoRoute except that routeno and routeip take the place of
		// hops; a JSONException from put propagates.
		JSONObject obj = getJSONObject();
		obj.put("ssid", ssid);
		obj.put("rssi", rssi);
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("url", url);
		obj.put("ip", ip);
		obj.put("delay", delay);
		obj.put("routeno", routeno);
		obj.put("routeip", routeip);
		obj.put("errorcode", errorcode);

		return obj;
	}
	public String getRouteip()
	{
		return routeip;
	}
	public int getRouteno()
	{
		return routeno;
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
	public void setIp(String ip)
	{
		this.ip = ip;
	}
	public void setRouteip(String routeip)
	{
		this.routeip = routeip;
	}
	public void setRouteno(int routeno)
	{
		this.routeno = routeno;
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
