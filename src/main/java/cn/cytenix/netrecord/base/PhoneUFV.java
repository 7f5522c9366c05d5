/*
 * Holds one set of 3G cell readings (cell and area codes, signal value, CPID, UARFCN and network
 * type) behind plain getters and setters. It is shared through the static instance that
 * getInstance creates on first use.
 */
package cn.cytenix.netrecord.base;

/**
 * 3G所需 UP1  FOE 值
 *
 */
public class PhoneUFV
{

	private String cid;//UCID
	private String lac;//3G   LAC
	private int rscp;//RSCP+FOE 
	private int cpid;//CPID
	private String uarfcn ;//uarfcn
	private String networktype;
	/**
	 * Backing field for getInstance; the instance setter below writes this same static field, so
	 * calling it on any object replaces what getInstance returns.
	 */
	private static PhoneUFV phoneUFV;
	public PhoneUFV getPhoneUFV()
	{
		return phoneUFV;
	}
	public void setPhoneUFV(PhoneUFV phoneUFV)
	{
		this.phoneUFV = phoneUFV;
	}
	public String getNetworktype()
	{
		return networktype;
	}
	public void setNetworktype(String networktype)
	{
		this.networktype = networktype;
	}
	public String getUarfcn()
	{
		return uarfcn;
	}
	public void setUarfcn(String uarfcn)
	{
		this.uarfcn = uarfcn;
	}
	public int getCpid()
	{
		return cpid;
	}
	public void setCpid(int cpid)
	{
		this.cpid = cpid;
	}
	public int getRscp()
	{
		return rscp;
	}
	public void setRscp(int rscp)
	{
		this.rscp = rscp;
	}
	public String getLac()
	{
		return lac;
	}
	public void setLac(String lac)
	{
		this.lac = lac;
	}
	public String getCid()
	{
		return cid;
	}
	public void setCid(String cid)
	{
		this.cid = cid;
	}
	/**
	 * Lazily creates the one shared PhoneUFV; repeated calls return the same instance.
	 */
	public static PhoneUFV getInstance() 
	{
		
		// 如果第一次被调用，则生成一个新
		if (phoneUFV == null)
		{
			phoneUFV = new PhoneUFV();
		}
		
		return phoneUFV;		}

}
