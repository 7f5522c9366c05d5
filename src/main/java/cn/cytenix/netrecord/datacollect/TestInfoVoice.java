/*
 * Holds one voice test, with callee, start and end time, maxrxlev and minrxlev, and exports it
 * through getJsonObject on top of the inherited getJSONObject() result.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoVoice extends TestInfo
{
	/**
	 * The string fields have no initializer and stay null until set; org.json's put removes a key
	 * given null, so an unset callee, starttime or endtime is absent from the JSON rather than
	 * empty.
	 */
	private String callee;
	private String endtime;
	private int maxrxlev;
	private int minrxlev;
	private String starttime;

	public String getCallee()
	{
		return callee;
	}
	public String getEndtime()
	{
		return endtime;
	}
	public JSONObject getJsonObject() throws JSONException
	{
		JSONObject obj = getJSONObject();
		obj.put("starttime", starttime);
		obj.put("endtime", endtime);
		obj.put("callee", callee);
		obj.put("maxrxlev", maxrxlev);
		obj.put("minrxlev", minrxlev);
		return obj;
	}
	public int getMaxrxlev()
	{
		return maxrxlev;
	}
	public int getMinrxlev()
	{
		return minrxlev;
	}
	public String getStarttime()
	{
		return starttime;
	}
	public void setCallee(String callee)
	{
		this.callee = callee;
	}
	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}
	public void setMaxrxlev(int maxrxlev)
	{
		this.maxrxlev = maxrxlev;
	}
	public void setMinrxlev(int minrxlev)
	{
		this.minrxlev = minrxlev;
	}
	public void setStarttime(String starttime)
	{
		this.starttime = starttime;
	}
	

}
