/*
 * Serializes the inherited submit fields plus network and vedio into a JSON string stamped with
 * the current time.
 */
package cn.cytenix.netrecord.base.problem;

import cn.cytenix.util.DateTimeUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

class OnlineSubmitResult extends BaseSumbitResult
{
    public int network;
    public int vedio;
    @Override
    public String getsubmitresult()
    {
        // Any exception is only printed, and the keys already put before it are still returned.
        JSONObject o = new JSONObject();
        try
        {
            // The timestamp is taken at serialization time, not when the fields were collected.
            o.put("sbmTime", DateTimeUtil.getCurrDateTimeStr());
            // org.json's put removes the key on a null value, so null fields are left out of the
            // output.
            o.put("longitude", lng);
            o.put("latitude", lat);
            o.put("location", addr);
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
            // Only ip_int is URL-encoded, as UTF-8; a null in_ip throws here, so this key and
            // every later one are missing.
            o.put("ip_int", URLEncoder.encode(in_ip, "UTF-8"));
            o.put("ip_ext", exp_ip);
            o.put("bssid", bssid);
            o.put("ssid", ssid);
            o.put("frequency", frequency);
            o.put("channel", channelMumber);
            o.put("mac", mac);
            o.put("desc", desc);
            
            o.put("network", network);
            o.put("vedio", vedio);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return o.toString();
    }

}
