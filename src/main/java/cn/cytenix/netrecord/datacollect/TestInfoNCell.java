/*
 * Holds one cell measurement, identified by mid and capid, with lac, ci, rxlev and rscp, and
 * serializes it through getJsonObject.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONException;
import org.json.JSONObject;

public class TestInfoNCell
{
	private long mid;
	private long capid;
	private int lac;
	private int ci;
	private int rscp;
	private int rxlev;
	
	public long getCapid()
	{
		return capid;
	}
	public int getCi()
	{
		return ci;
	}
	public JSONObject getJsonObject() throws JSONException
	{
		// A fresh object rather than a base one, since this class extends nothing; all six fields
		// are primitives, so every key is always present, with 0 for unset values.
		JSONObject obj = new JSONObject();
		obj.put("mid", mid);
		obj.put("capid", capid);
		obj.put("lac", lac);
		obj.put("ci", ci);
		obj.put("rxlev", rxlev);
		obj.put("rscp", rscp);
		return obj;
	}
	
	public int getLac()
	{
		return lac;
	}
	public long getMid()
	{
		return mid;
	}
	public int getRscp()
	{
		return rscp;
	}
	public int getRxlev()
	{
		return rxlev;
	}
	
	public void setCapid(long capid)
	{
		this.capid = capid;
	}
	public void setCi(int ci)
	{
		this.ci = ci;
	}
	public void setLac(int lac)
	{
		this.lac = lac;
	}
	public void setMid(long mid)
	{
		this.mid = mid;
	}
	public void setRscp(int rscp)
	{
		this.rscp = rscp;
	}
	public void setRxlev(int rxlev)
	{
		this.rxlev = rxlev;
	}
}
