/*
 * Call-test variant of the problem report that adds the call outcome and builds its own JSON.
 */
package cn.cytenix.netrecord.base.problem;

import cn.cytenix.util.DateTimeUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

class CallSubmitResult extends BaseSumbitResult {
	/**
	 * Sent under the key voice.
	 */
	public int callresult;

	@Override
	public String getsubmitresult() {
		// Unlike the base class, this JSON omits address and problemType.
		JSONObject o = new JSONObject();
		try {
			o.put("sbmTime", DateTimeUtil.getCurrDateTimeStr());
			o.put("longitude", this.lng);
			o.put("latitude", this.lat);
			o.put("location", this.addr);
			o.put("phoneNumber", this.phonenumber);
			o.put("imei", this.imei);
			o.put("imsi", this.imsi);
			o.put("mtmodel", this.mtmodel);
			o.put("osversion", this.osversion);
			o.put("sfversion", this.version);
			o.put("netType", this.nettype);
			o.put("lac", this.lac);
			o.put("ci", this.ci);
			o.put("apn", this.apnname);
			o.put("rxlevel", this.level);
			o.put("rssi", this.rssi);
			// The internal IP is URL-encoded as UTF-8, so fe80::1 goes out as fe80%3A%3A1; a null
			// in_ip throws, is caught below, and the later keys are left out.
			o.put("ip_int", URLEncoder.encode(this.in_ip, "UTF-8"));
			o.put("ip_ext", this.exp_ip);
			o.put("bssid", this.bssid);
			o.put("ssid", this.ssid);
			o.put("frequency", this.frequency);
			o.put("channel", this.channelMumber);
			o.put("mac", this.mac);
			o.put("voice", this.callresult);
			o.put("desc", this.desc);
		} catch (Exception e) {
			// Exception rather than JSONException is caught because URLEncoder.encode declares
			// UnsupportedEncodingException.
			e.printStackTrace();
		}
		return o.toString();
	}
}
