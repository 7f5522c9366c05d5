/*
 * Declares Wi-Fi control: turning Wi-Fi off, checking, connecting and disconnecting networks by
 * SSID, and CMCC connect and disconnect.
 */
package cn.cytenix.netrecord.cmcc;

//wifi管理类
public interface IWIFIAdmin {

    void closeWifi();

    boolean disconnectCurWifi();

    //开启wifi并连接指定wifi
    boolean connectWifiBySSID(String ssid);

    //断开指定wifi
    boolean disconnectWifiBySSID(String ssid);

    //检测指定ssid的wifi是否可用
    boolean checkWifiIfAvailable(String ssid);

    //连接中国移动wifi
    boolean connectCMCC();

    //断开中国移动wifi
    boolean disconnectCMCC();
}
