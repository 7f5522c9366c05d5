/*
 * Holds one problem report's location, device, cellular and Wi-Fi readings as public fields and
 * turns them into a JSON string for submission. Callers fill the fields directly,
 * getsubmitresult() serializes them, and BToE copies most fields from another instance.
 * CallSubmitResult extends it and builds its own JSON.
 */
package cn.cytenix.netrecord.base.problem;

import cn.cytenix.util.DateTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSumbitResult {
	/**
	 * Not written by getsubmitresult(), which stamps the current time instead.
	 */
	public String submittime = "";
	/**
	 * Stored as an int, so whatever scale the caller uses is sent unchanged.
	 */
	public int lng;// 经度
	public int lat;// 纬度
	public String addr = "";// 地理位置
	public String address = "";
	public String phonenumber = "";// 手机号码
	public String imei = "";
	public String imsi = "";
	public String mtmodel = "";// 手机型号
	public String osversion = "";// OS版本
	public String version = "";// 软件版本
	public String nettype = "";// 网络类型
	public int lac;// lac
	public int ci;// ci
	public String apnname = "";
	public int level;// 级别
	public int rssi;// 强度
	public String in_ip = "";
	public String exp_ip = "";
	public String bssid = "";
	public String ssid = "";
	public double frequency;// 频率
	public int channelMumber;// 频道号
	public String mac = "";
	public String desc = "";
	public int problemType;// 问题分类

	/**
	 * Some JSON keys differ from the field names: version goes out as sfversion, level as rxlevel,
	 * in_ip as ip_int, exp_ip as ip_ext, and channelMumber as channel.
	 */
	public String getsubmitresult() {
		JSONObject o = new JSONObject();
		try {
			// sbmTime is taken at call time, so two calls on the same object can yield different
			// times.
			o.put("sbmTime", DateTimeUtil.getCurrDateTimeStr());
			o.put("longitude", lng);
			o.put("latitude", lat);
			o.put("location", addr);
			o.put("address", address);
			o.put("phoneNumber", phonenumber);
			o.put("imei", imei);
			o.put("imsi", imsi);
			o.put("mtmodel", mtmodel);
			o.put("osversion", osversion);
			o.put("sfversion", version);
			o.put("netType", nettype);
			o.put("lac", lac);
			o.put("ci", ci);
			o.put("apn", apnname);
			o.put("rxlevel", level);
			o.put("rssi", rssi);
			o.put("ip_int", in_ip);
			o.put("ip_ext", exp_ip);
			o.put("bssid", bssid);
			o.put("ssid", ssid);
			// A NaN or infinite frequency makes put throw JSONException; the catch keeps the keys
			// added so far and the rest are left out.
			o.put("frequency", frequency);
			o.put("channel", channelMumber);
			o.put("mac", mac);
			o.put("desc", desc);
			o.put("problemType", problemType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();

	}

	/**
	 * Copies field by field from the given instance; address and problemType are not copied and
	 * keep this object's values. A null argument throws NullPointerException.
	 */
	public void BToE(BaseSumbitResult mBaseSumbitResult) {
		this.submittime = mBaseSumbitResult.submittime;
		this.lng = mBaseSumbitResult.lng;// 经度
		this.lat = mBaseSumbitResult.lat;// 纬度
		this.addr = mBaseSumbitResult.addr;// 地理位置
		this.phonenumber = mBaseSumbitResult.phonenumber;// 手机号码
		this.imei = mBaseSumbitResult.imei;
		this.imsi = mBaseSumbitResult.imsi;
		this.mtmodel = mBaseSumbitResult.mtmodel;// 手机型号
		this.osversion = mBaseSumbitResult.osversion;// OS版本
		this.version = mBaseSumbitResult.version;// 软件版本
		this.nettype = mBaseSumbitResult.nettype;// 网络类型
		this.lac = mBaseSumbitResult.lac;// lac
		this.ci = mBaseSumbitResult.ci;// ci
		this.apnname = mBaseSumbitResult.apnname;
		this.level = mBaseSumbitResult.level;// 级别
		this.rssi = mBaseSumbitResult.rssi;// 强度
		this.in_ip = mBaseSumbitResult.in_ip;
		this.exp_ip = mBaseSumbitResult.exp_ip;
		this.bssid = mBaseSumbitResult.bssid;
		this.ssid = mBaseSumbitResult.ssid;
		this.frequency = mBaseSumbitResult.frequency;// 频率
		this.channelMumber = mBaseSumbitResult.channelMumber;// 频道号
		this.mac = mBaseSumbitResult.mac;
		this.desc = mBaseSumbitResult.desc;
	}

}
