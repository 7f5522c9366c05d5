/*
 * Serialises one problem report into a JSON string for submission. The device, network and
 * location fields are inherited from BaseSumbitResult, and the five category codes are declared
 * here. getsubmitresult stamps the current time when it is called, so every call produces a new
 * timestamp.
 */
package cn.cytenix.netrecord.base.problem;

import cn.cytenix.util.DateTimeUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

class ProblemReportResult extends BaseSumbitResult {
    /**
     * These category codes are copied into the JSON unchanged under keys of the same names.
     */
    public int service;
    public int client;
    public int device;
    public int voice;
    public int network;

    @Override
    public String getsubmitresult() {
        JSONObject o = new JSONObject();
        try {
            o.put("sbmTime", DateTimeUtil.getCurrDateTimeStr());// 投诉时间
            o.put("longitude", this.lng);// 经度
            o.put("latitude", this.lat);// 纬度
            o.put("location", this.addr);// 地点名称
            o.put("phoneNumber", this.phonenumber);// 用户号码
            o.put("imei", this.imei);// 手机imei号
            o.put("imsi", this.imsi);// 手机Imsi号
            o.put("mtmodel", this.mtmodel);// 手机型号
            o.put("osversion", this.osversion);// 手机Android版本
            o.put("sfversion", this.version);// 客户端版本
            o.put("netType", this.nettype);// 数据连接类型
            o.put("lac", this.lac);// lac码
            o.put("ci", this.ci);// ci码
            o.put("apn", this.apnname);// apn接入点
            o.put("rxlevel", this.level);// 信号强度
            o.put("rssi", this.rssi);// 信号强度
            // Only the internal IP is URL-encoded as UTF-8; if encoding throws, the catch below
            // swallows the exception, and the keys after this one are missing from the output.
            o.put("ip_int", URLEncoder.encode(this.in_ip, "UTF-8"));// 内网IP
            o.put("ip_ext", this.exp_ip);// 外网IP
            o.put("bssid", this.bssid);// 无线信号的ＢＳＳＩＤ
            o.put("ssid", this.ssid);// 无线信号的ＳＳＩＤ
            o.put("frequency", this.frequency);// 无线信号频率
            o.put("channel", this.channelMumber);// 无线信号信道id
            o.put("mac", this.mac);// 无线信号MAC地址
            o.put("service", service);// 服务情况
            o.put("client", client);// 客户端
            o.put("device", this.device);// 设备
            o.put("voice", this.voice);// 通话
            o.put("desc", this.desc);// 描述
            o.put("network", this.network);// 网络
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o.toString();
    }


}
