/*
 * Records one video test: start and end time, name and url, and the measured fluency, delay,
 * dl_speed, progresss, elapse and exception, together with the link's ssid, rssi, frequency and
 * channel. getJsonObject copies them onto the inherited getJSONObject() result and swallows any
 * failure, printing its stack trace and returning what was built so far.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONObject;

public class TestInfoVideo extends TestInfo
{
	private String endtime = "";
	private String name = "";
	private String ssid = "";
	private String starttime = "";
	private String url = "";

	private long delay;
	private long dl_speed;
	private long elapse;
	/**
	 * exception is a plain int value written under the key "exception", unrelated to the
	 * exceptions getJsonObject catches.
	 */
	private int exception;
	private int fluency;
	private int frequency;
	private int channelnumber;
	/**
	 * The field, getter, setter and JSON key all use the spelling progresss, so a reader of the
	 * JSON must look for that exact key.
	 */
	private int progresss;
	private int rssi;

	public int getChannelnumber()
	{
		return channelnumber;
	}
	public long getDelay()
	{
		return delay;
	}
	public long getDl_speed()
	{
		return dl_speed;
	}
	public long getElapse()
	{
		return elapse;
	}
	public String getEndtime()
	{
		return endtime;
	}
	public int getException()
	{
		return exception;
	}
	public int getFluency()
	{
		return fluency;
	}
	public int getFrequency()
	{
		return frequency;
	}

	public JSONObject getJsonObject()
	{
		JSONObject obj = getJSONObject();

		// If a put throws, the catch prints the trace and the keys after the failing one are
		// missing from the returned object.
		try
		{
			obj.put("starttime", starttime);
			obj.put("endtime", endtime);
			obj.put("name", name);
			obj.put("url", url);

			obj.put("fluency", fluency);
			obj.put("delay", delay);
			obj.put("dl_speed", dl_speed);
			obj.put("progresss", progresss);
			obj.put("elapse", elapse);
			obj.put("ssid", ssid);
			obj.put("rssi", rssi);
			obj.put("frequency", frequency);
			obj.put("channelnumber", channelnumber);
			obj.put("exception", exception);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;
	}

	public String getName()
	{
		return name;
	}

	public int getProgresss()
	{
		return progresss;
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
	public void setDl_speed(long dl_speed)
	{
		this.dl_speed = dl_speed;
	}
	public void setElapse(long elapse)
	{
		this.elapse = elapse;
	}
	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}
	public void setException(int exception)
	{
		this.exception = exception;
	}
	public void setFluency(int fluency)
	{
		this.fluency = fluency;
	}
	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setProgresss(int progresss)
	{
		this.progresss = progresss;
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
