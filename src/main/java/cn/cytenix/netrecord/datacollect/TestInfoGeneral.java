/*
 * Holds the general record of one test run. It covers the run's identifier and type, start and end
 * times, device and subscriber identifiers, DNS and IP addresses, the Wi-Fi link, start and end
 * positions in two coordinate systems with their addresses, and a configuration string. Setters
 * fill it in any order. getJsonObject then copies every field into the object built by the
 * inherited getJSONObject, one key per field under the field's own name. Together with
 * JSONObject's null handling, the constructor's empty-string defaults decide which keys appear
 * when a field was never set.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONObject;

public class TestInfoGeneral extends TestInfo
{

	private String	address;				//GPS对应的地址信息
	private String	baidu_address_end;		//百度终点地址
	private String	baidu_address_start;	//百度起点地址
	private String	bssid;					//热点ID
	private int		channelnumber;			//信道号
	private String	configinfo;				//配置参数键值对
	private String	dns_1;					//dns地址
	private String	dns_2;					//dns地址
	private String	endtime;				//业务结束时间
	/**
	 * errcode starts at 0 and is always written, so a record with no error set reports 0.
	 */
	private int		errcode;				//错误码
	private int		frequency;				//频点信息
	/**
	 * id gets no default in the constructor, so it is null until setId is called. Until then
	 * getJsonObject leaves the id key out instead of writing it.
	 */
	private String	id;						//流程号
	private String	imei;					//imei
	private String	imsi;					//imsi
	private String	ip_ext;					//外网地址
	private String	ip_int;					//内网地址
	/**
	 * Positions are stored as int and written unchanged. Any conversion from a fractional degree
	 * value has to happen before the setter is called, since nothing here scales or rounds.
	 */
	private int		latitude_baidu_end;		//百度纬度终点
	private int		latitude_baidu_start;	//百度纬度起点
	private int		latitude_wgs84_end;		//wgs84纬度终点
	private int		latitude_wgs84_start;	//纬度起点
	private int		longitude_baidu_end;	//百度经度终点
	private int		longitude_baidu_start;	//百度经度起点
	private int		longitude_wgs84_end;	//wgs84经度终点
	private int		longitude_wgs84_start;	//经度起点
	private String	msisdn;					//手机号码
	private String	mtmodel;				//设备型号
	private String	osversion;				//操作系统版本
	private int		rssi;					//接收信号强度
	private String	softversion;			//软件版本
	private String	ssid;					//热点名称
	private String	starttime;				//业务开始时间
	private String	type;					//流程类型	

	public String getAddress()
	{
		return address;
	}

	public String getBaidu_address_end()
	{
		return baidu_address_end;
	}

	public String getBaidu_address_start()
	{
		return baidu_address_start;
	}

	public String getBssid()
	{
		return bssid;
	}

	public int getChannelnumber()
	{
		return channelnumber;
	}

	public String getConfiginfo()
	{
		return configinfo;
	}

	public String getDns_1()
	{
		return dns_1;
	}

	public String getDns_2()
	{
		return dns_2;
	}

	public String getEndtime()
	{
		return endtime;
	}

	public int getErrcode()
	{
		return errcode;
	}

	public int getFrequency()
	{
		return frequency;
	}

	public String getId()
	{
		return id;
	}

	public String getImei()
	{
		return imei;
	}

	public String getImsi()
	{
		return imsi;
	}

	public String getIp_ext()
	{
		return ip_ext;
	}

	public String getIp_int()
	{
		return ip_int;
	}

	/**
	 * Writes thirty-two keys after the inherited ones. This method declares no exception: anything
	 * thrown inside the try is printed, and the object is returned with only the keys put before
	 * the failure. For example, a failure at "errcode" would leave out errcode and every key after
	 * it.
	 */
	public JSONObject getJsonObject()
	{
		JSONObject obj = getJSONObject();
		// put declares the checked JSONException, which is why the calls sit in a try. Every value
		// here is a String or an int, so none of them meets the non-finite number check that
		// doubles go through.
		try
		{
			// When id is still null, this put removes the key rather than storing a null value.
			obj.put("id", id);
			obj.put("type", type);
			obj.put("starttime", starttime);
			obj.put("endtime", endtime);
			obj.put("mtmodel", mtmodel);
			obj.put("osversion", osversion);
			obj.put("softversion", softversion);
			obj.put("msisdn", msisdn);
			obj.put("imsi", imsi);
			obj.put("imei", imei);
			obj.put("errcode", errcode);
			obj.put("dns_1", dns_1);
			obj.put("dns_2", dns_2);
			obj.put("ip_int", ip_int);
			obj.put("ip_ext", ip_ext);
			obj.put("ssid", ssid);
			obj.put("bssid", bssid);
			obj.put("rssi", rssi);
			obj.put("frequency", frequency);
			obj.put("channelnumber", channelnumber);
			// Start and end positions go out longitude before latitude for each coordinate system.
			// JSONObject keeps no key order, though, so readers must look the values up by name.
			obj.put("longitude_baidu_start", longitude_baidu_start);
			obj.put("latitude_baidu_start", latitude_baidu_start);
			obj.put("longitude_wgs84_start", longitude_wgs84_start);
			obj.put("latitude_wgs84_start", latitude_wgs84_start);
			obj.put("longitude_baidu_end", longitude_baidu_end);
			obj.put("latitude_baidu_end", latitude_baidu_end);
			obj.put("longitude_wgs84_end", longitude_wgs84_end);
			obj.put("latitude_wgs84_end", latitude_wgs84_end);
			obj.put("address", address);
			obj.put("baidu_address_start", baidu_address_start);
			obj.put("baidu_address_end", baidu_address_end);
			obj.put("configinfo", configinfo);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;
	}

	public int getLatitude_baidu_end()
	{
		return latitude_baidu_end;
	}

	public int getLatitude_baidu_start()
	{
		return latitude_baidu_start;
	}

	public int getLatitude_wgs84_end()
	{
		return latitude_wgs84_end;
	}

	public int getLatitude_wgs84_start()
	{
		return latitude_wgs84_start;
	}

	public int getLongitude_baidu_end()
	{
		return longitude_baidu_end;
	}

	public int getLongitude_baidu_start()
	{
		return longitude_baidu_start;
	}

	public int getLongitude_wgs84_end()
	{
		return longitude_wgs84_end;
	}

	public int getLongitude_wgs84_start()
	{
		return longitude_wgs84_start;
	}

	public String getMsisdn()
	{
		return msisdn;
	}

	public String getMtmodel()
	{
		return mtmodel;
	}

	public String getOsversion()
	{
		return osversion;
	}

	public int getRssi()
	{
		return rssi;
	}

	public String getSoftversion()
	{
		return softversion;
	}

	public String getSsid()
	{
		return ssid;
	}

	public String getStarttime()
	{
		return starttime;
	}

	public String getType()
	{
		return type;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setBaidu_address_end(String baidu_address_end)
	{
		this.baidu_address_end = baidu_address_end;
	}

	public void setBaidu_address_start(String baidu_address_start)
	{
		this.baidu_address_start = baidu_address_start;
	}

	public void setBssid(String bssid)
	{
		this.bssid = bssid;
	}

	public void setChannelnumber(int channelnumber)
	{
		this.channelnumber = channelnumber;
	}

	public void setConfiginfo(String configinfo)
	{
		this.configinfo = configinfo;
	}

	public void setDns_1(String dns_1)
	{
		this.dns_1 = dns_1;
	}

	public void setDns_2(String dns_2)
	{
		this.dns_2 = dns_2;
	}

	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}

	public void setErrcode(int errcode)
	{
		this.errcode = errcode;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImei(String imei)
	{
		this.imei = imei;
	}

	public void setImsi(String imsi)
	{
		this.imsi = imsi;
	}

	public void setIp_ext(String ip_ext)
	{
		this.ip_ext = ip_ext;
	}

	public void setIp_int(String ip_int)
	{
		this.ip_int = ip_int;
	}

	public void setLatitude_baidu_end(int latitude_baidu_end)
	{
		this.latitude_baidu_end = latitude_baidu_end;
	}

	public void setLatitude_baidu_start(int latitude_baidu_start)
	{
		this.latitude_baidu_start = latitude_baidu_start;
	}

	public void setLatitude_wgs84_end(int latitude_wgs84_end)
	{
		this.latitude_wgs84_end = latitude_wgs84_end;
	}

	public void setLatitude_wgs84_start(int latitude_wgs84_start)
	{
		this.latitude_wgs84_start = latitude_wgs84_start;
	}

	public void setLongitude_baidu_end(int longitude_baidu_end)
	{
		this.longitude_baidu_end = longitude_baidu_end;
	}

	public void setLongitude_baidu_start(int longitude_baidu_start)
	{
		this.longitude_baidu_start = longitude_baidu_start;
	}

	public void setLongitude_wgs84_end(int longitude_wgs84_end)
	{
		this.longitude_wgs84_end = longitude_wgs84_end;
	}

	public void setLongitude_wgs84_start(int longitude_wgs84_start)
	{
		this.longitude_wgs84_start = longitude_wgs84_start;
	}

	public void setMsisdn(String msisdn)
	{
		this.msisdn = msisdn;
	}

	public void setMtmodel(String mtmodel)
	{
		this.mtmodel = mtmodel;
	}

	public void setOsversion(String osversion)
	{
		this.osversion = osversion;
	}

	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}

	public void setSoftversion(String softversion)
	{
		this.softversion = softversion;
	}

	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}

	public void setStarttime(String starttime)
	{
		this.starttime = starttime;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public TestInfoGeneral()
	{
		// All String fields except id start as "", so their keys appear in the JSON as empty
		// strings until set. The int fields start at 0 and are always written.
		super();
		address = "";
		baidu_address_end = "";
		baidu_address_start = "";
		bssid = "";
		configinfo = "";
		dns_1 = "";
		dns_2 = "";
		endtime = "";
		imei = "";
		imsi = "";
		ip_ext = "";
		ip_int = "";
		msisdn = "";
		mtmodel = "";
		osversion = "";
		softversion = "";
		ssid = "";
		starttime = "";
		type = "";
	}

}
