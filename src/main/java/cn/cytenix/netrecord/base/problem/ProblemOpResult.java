/*
 * Serializes the inherited submit fields plus rank and content into a JSON string stamped with the
 * current time.
 */
package cn.cytenix.netrecord.base.problem;

import cn.cytenix.util.DateTimeUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

class ProblemOpResult extends BaseSumbitResult
{
    public int rank;
    public String content;
    @Override
    public String getsubmitresult()
    {
        // Exceptions are printed and swallowed, so a failure returns only the keys put before it.
        JSONObject o = new JSONObject();
        try
        {
            // The time recorded is when this method runs.
            o.put("sbmTime", DateTimeUtil.getCurrDateTimeStr());
            // A null value passed to org.json's put removes the key instead of storing it.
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
            // ip_int is the only URL-encoded value; a null in_ip throws, dropping the rest,
            // including rank and content.
            o.put("ip_int", URLEncoder.encode(in_ip, "UTF-8"));
            o.put("ip_ext", exp_ip);
            o.put("bssid", bssid);
            o.put("ssid", ssid);
            o.put("frequency", frequency);
            o.put("channel", channelMumber);
            o.put("mac", mac);
            
            o.put("rank", rank);
            o.put("content", content);
            
         }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return o.toString();
    }

}
