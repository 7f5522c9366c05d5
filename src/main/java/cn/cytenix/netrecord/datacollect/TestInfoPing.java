/*
 * Holds the result of one dial test (target url and ip, delay, jitter, lossrate, the raw pingtext,
 * and the ssid and rssi at test time) and exports it as JSON. Setters fill the fields, then
 * getJsonObject adds them to the inherited getJSONObject() result.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨测结果信息
 */
public class TestInfoPing extends TestInfo
{
	/**
	 * Strings default to "" so an unset value is still written under its key; passing null to a
	 * setter makes org.json's put drop that key instead.
	 */
	private String endtime = "";
	private String ip = "";
	private String pingtext = "";
	private String ssid = "";
	private String starttime = "";
	private String url = "";

	private int delay;
	private int jitter;
	/**
	 * lossrate is an int, so any fraction must be rounded by the caller before setLossrate.
	 */
	private int lossrate;
	private int rssi;

	public int getDelay()
	{
		return delay;
	}
	public String getEndtime()
	{
		return endtime;
	}
	public String getIp()
	{
		return ip;
	}
	public int getJitter()
	{
		return jitter;
	}
	/**
	 * 返回得到json对象，该对象包含基本信息和业务信息
	 * @return JSONObject
	 * @throws JSONException
	 */
	public JSONObject getJsonObject() throws JSONException
	{
		// Adds the test keys to the base object; a JSONException from any put propagates to the
		// caller, and no partial object is returned.
		JSONObject obj = getJSONObject();
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("url", url);
		obj.put("ip", ip);
		obj.put("delay", delay);
		obj.put("jitter", jitter);
		obj.put("lossrate", lossrate);
		obj.put("pingtext", pingtext);
		obj.put("ssid", ssid);
		obj.put("rssi", rssi);
		return obj;
	}
	public int getLossrate()
	{
		return lossrate;
	}
	public String getPingtext()
	{
		return pingtext;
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
	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}
	public void setIp(String ip)
	{
		this.ip = ip;
	}
	public void setJitter(int jitter)
	{
		this.jitter = jitter;
	}
	public void setLossrate(int lossrate)
	{
		this.lossrate = lossrate;
	}
	public void setPingtext(String pingtext)
	{
		this.pingtext = pingtext;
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
