/*
 * Holds one voice measurement sample: network type, LAC, CI, signal level in dBm, time and
 * coordinates. It also gives a JSON form and a short readable form.
 */
package cn.cytenix.netrecord.base.problem;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This suppresses the lint warning about String.format using the default locale in toString.
 */
@SuppressLint("DefaultLocale")
public class VoiceItem {
    private int longitude;//经纬度
    private int latitude;
    private String time = "";
    /**
     * Until they are set, ci and lac read -1, rxlev reads -200, and network and time are empty
     * strings.
     */
    private int ci = -1;
    private int lac = -1;
    private String network = "";//网络制式
    private int rxlev = -200;  //电平(dBm)

    public int getCi() {
        return ci;
    }

    public int getLac() {
        return lac;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public String getNetwork() {
        return network;
    }

    public int getRxlev() {
        return rxlev;
    }

    public String getTime() {
        return time;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setRxlev(int rxlev) {
        this.rxlev = rxlev;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * This leaves the coordinates at 0 and keeps the other defaults.
     */
    public VoiceItem() {

    }

    /**
     * time is not a parameter here, so it stays an empty string until setTime is called.
     */
    public VoiceItem(String network, int lac, int ci, int rxlev, int longitude,
                     int latitude) {
        this.network = network;
        this.lac = lac;
        this.ci = ci;
        this.rxlev = rxlev;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Writes all seven fields under fixed keys. Any JSONException from put is passed on to the
     * caller.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("network", network);
        jobj.put("lac", lac);
        jobj.put("ci", ci);
        jobj.put("rxlev", rxlev);
        jobj.put("time", time);
        jobj.put("longitude", longitude);
        jobj.put("latitude", latitude);
        return jobj;
    }

    @Override
    public String toString() {
        // Only network, LAC, CI and level are shown; time and coordinates are left out.
        return String.format("网络:%s,LAC:%d,CI:%d,电平:%ddBm", network, lac, ci, rxlev);
    }
}
