/*
 * Collects idle-mode phone and network samples into SilentAcquisitionDB. onReceive either stores
 * Baidu coordinates sent by CallService_Idle or, for any other action, runs collectdata.
 * collectdata checks a resource switch, the IDLE_ENABLE preference and the TimeReceiver window;
 * outside the window it tears down the listeners and returns. Otherwise it registers a phone-state
 * listener and a location listener once, starts CallService_Idle and reads Wi-Fi details. It then
 * writes a "main" serving-cell row and, when neighbours are reported, a "cnrel" row. State is kept
 * in static fields so that listener callbacks and later broadcasts see it across receiver
 * instances.
 */
package cn.cytenix.netrecord.cellservices;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoMCell;
import cn.cytenix.netrecord.datacollect.TestInfoNCell;
import cn.cytenix.netrecord.db.SilentAcquisitionDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空闲模式手机信息采集接收器
 * 
 */
public class IdleServiceReceiver extends BroadcastReceiver {

    /**
     * Format of the record time stored with each inserted row.
     */
    private static final String DATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Holds the context from the latest onReceive; the phone-state listener passes it to
     * collectdata.
     */
    private static Context mContext;

    private static PhoneStateListener mPhoneStateListener;
    private static WifiManager mWifiManager;

    /**
     * Defaults that are stored until a listener callback fills them: 85 for signal and Wi-Fi RSSI,
     * -1 for cell ids, 0 for PCI and SNR.
     */
    private static int mStrength = 85;
    private static int mLac = -1;
    private static int mCid = -1;
    private static int mLteTac = -1;
    private static int mLteCid = -1;
    private static int mLtePci = 0;
    private static int mLteSnr = 0;
    private static String mDstype = "";
    private static String mNetworktype = "";
    private static String mSSID = "";
    private static String mBSSID = "";
    private static int mRSSI = 85;
    private static String mIPAddress = "";
    /**
     * Written only by onCallStateChanged; only the value 0 lets a cell change trigger a
     * collection.
     */
    private static int mCallState = 0; // 0 - idle; 1 - ringing; 2 - offHook

    private static LocationManager mLocationManager = null;
    private static GLocationListener mLocationListener = null;
    /**
     * Coordinates in micro-degrees, with -1 meaning none. The Baidu pair comes from the
     * CallService_Idle broadcast, and the WGS84 pair from GLocationListener.
     */
    private static int mBaiduLng = -1;
    private static int mBaiduLat = -1;
    private static int mWgs84Lng = -1;
    private static int mWgs84Lat = -1;

    /**
     * These are instance fields, unlike the rest. They belong to the receiver instance whose
     * listener was registered, so only that listener's cell changes update them.
     */
    private int lastlac = -1;
    private int lastci = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // The database is opened on every broadcast, including location-only ones.
        SilentAcquisitionDB.openDb(mContext);
        String action = intent.getAction();
        // Only this exact action is treated as a location update; every other action, including a
        // null one, runs a collection.
        if (action != null && action.equals("LOCATION_INFO_IDLE")) {
            mBaiduLng = intent.getIntExtra("lng", -1);
            mBaiduLat = intent.getIntExtra("lat", -1);
            MyLog.i("awen", "LOCATION_INFO IDLE >>> " + mBaiduLng + " " + mBaiduLat);
        } else {
            MyLog.i("awen", "IdleService >>> isRunning...");
            collectdata(mContext);
        }
    }

    /**
     * The lock covers this receiver instance only. The phone-state listener calls this method on
     * the instance that registered it.
     */
    private synchronized void collectdata(Context context) {
        if (context == null) {
            return;
        }
        MyLog.d("awen", "空闲模式采集数据>>>" + mLac + "_" + mCid);
        Resources res = context.getResources();
        /* 信息是否需要采集 */
        boolean isEnable = res.getBoolean(R.dimen.datacollect_idle);
        if (!isEnable) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("TEST_CONFIG", Context.MODE_PRIVATE);
        /* 空闲模式采集全局开关 */
        boolean isLaunch = mSharedPreferences.getBoolean("IDLE_ENABLE", res.getBoolean(R.dimen.datacollect_default));
        // The time window is checked only if collection is disabled or both start and end hours
        // are set (-1 means unset). The start is inclusive and the end exclusive. With
        // 08:30–18:00, 08:15 falls outside (same hour, 15<30), 18:00 falls outside (0>=0) and
        // 12:40 falls inside. When collection is disabled, this always tears down.
        if (!isLaunch || (TimeReceiver.getTimeStart_Hour(mContext) != -1 && TimeReceiver.getTimeEnd_Hour(mContext) != -1)) {
            int nowtime_hour = DateTimeUtil.getHourOfCurrDate();
            int nowtime_mins = DateTimeUtil.getMinuteOfCurrDate();
            if (!isLaunch || (nowtime_hour < TimeReceiver.getTimeStart_Hour(mContext) || (nowtime_hour == TimeReceiver.getTimeStart_Hour(mContext) && nowtime_mins < TimeReceiver
                    .getTimeStart_Mins(mContext)))
                    || (nowtime_hour > TimeReceiver.getTimeEnd_Hour(mContext) || (nowtime_hour == TimeReceiver.getTimeEnd_Hour(mContext) && nowtime_mins >= TimeReceiver
                            .getTimeEnd_Mins(mContext)))) {
                try {
                    // Clearing the static listener makes the next in-window run register a fresh
                    // one.
                    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                    mPhoneStateListener = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (mLocationListener != null) {
                        mLocationManager.removeUpdates(mLocationListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mLocationListener = null;
                    mLocationManager = null;
                }
                MyLog.d("awen", "非采集时段关闭空闲监听...");
                return;
            }
        }
        // Refreshed on every run; mDstype decides whether LTE or GSM identifiers fill lac and ci.
        mNetworktype = PhoneInfoUtil.getNetworkType(mContext);
        mDstype = PhoneInfoUtil.getRadioType(telephonyManager.getNetworkType());
        // Registered only while the static field is null, so at most once per enabled period.
        // LISTEN_CELL_INFO is added only on API 17 and later; before that onCellInfoChanged is not
        // requested and the LTE fields keep their defaults.
        if (mPhoneStateListener == null) { // 注册监听器
            mPhoneStateListener = new SysInfoPhoneStateListener();
            int sdkIntVersion = Build.VERSION.SDK_INT;
            if (sdkIntVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                telephonyManager.listen(mPhoneStateListener, (PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CALL_STATE
                        | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO));
            } else {
                telephonyManager.listen(mPhoneStateListener, (PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS));
            }
        }
        if (mLocationManager == null) {
            try {
                mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                mLocationListener = new GLocationListener();
                boolean isGPSEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // The provider is chosen once, at registration. GPS is used if enabled, otherwise
                // the network provider, with a 5 s minimum interval and no distance threshold.
                if (isGPSEnable) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0.0F, mLocationListener);
                } else { // 没开GPS的话，基站定位
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 0.0F, mLocationListener);
                }
                // CallService_Idle is started only alongside a new location registration, so it
                // starts on the first run and after each teardown.
                mContext.startService(new Intent(mContext, CallService_Idle.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            mSSID = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID();
            mBSSID = wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
            int ipAddress = wifiInfo.getIpAddress();
            mIPAddress = String
                    .format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            mRSSI = wifiInfo.getRssi();
        } else {
            mSSID = "";
            mBSSID = "";
            mIPAddress = "";
            mRSSI = 85;
        }
        /* main */
        long id = System.currentTimeMillis();
        String recordTimeType1 = DateTimeUtil.getFormatDate(DateTimeUtil.getCurrDate(), DATETIMEFORMAT);
        JSONObject dataJSONObj = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            TestInfoMCell testInfoMCell = new TestInfoMCell();
            testInfoMCell.setCapid(id);
            testInfoMCell.setTime(DateTimeUtil.getCurrDateTimeStr());
            {
                // On LTE, the TAC and CI from onCellInfoChanged go into lac and ci; on other
                // networks the CellLocation values are used. The GSM pair is always stored
                // separately as well.
                if (mDstype.equals("LTE")) {
                    testInfoMCell.setLac(mLteTac);
                    testInfoMCell.setCi(mLteCid);
                } else {
                    testInfoMCell.setLac(mLac);
                    testInfoMCell.setCi(mCid);
                }
                testInfoMCell.setGsmlac(mLac);
                testInfoMCell.setGsmci(mCid);
            }
            testInfoMCell.setRxlev(mStrength);
            testInfoMCell.setLtePci(mLtePci);
            // The stored SNR is divided by 10, so 125 becomes 12.5.
            testInfoMCell.setLteSnr(((float) mLteSnr) / 10);
            testInfoMCell.setNetworktype(mNetworktype);
            testInfoMCell.setDstype(mDstype);
            testInfoMCell.setRssi(mRSSI);
            testInfoMCell.setSsid(mSSID);
            testInfoMCell.setBssid(mBSSID);
            testInfoMCell.setLanip(mIPAddress);
            testInfoMCell.setLongitude_baidu(mBaiduLng);
            testInfoMCell.setLatitude_baidu(mBaiduLat);
            testInfoMCell.setLongitude_wgs84(mWgs84Lng);
            testInfoMCell.setLatitude_wgs84(mWgs84Lat);
            jsonArray.put(testInfoMCell.getJsonObject());
            dataJSONObj.put("type", "main");
            dataJSONObj.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.d("awen", "空闲采集>>>" + dataJSONObj.toString());
        // The second argument separates row kinds: "0" for main rows and "1" for the cnrel rows
        // below.
        SilentAcquisitionDB.insert(recordTimeType1, "0", dataJSONObj.toString(), "0");
        /* cnrel */
        String recordTimeType2 = DateTimeUtil.getFormatDate(DateTimeUtil.getCurrDate(), DATETIMEFORMAT);
        JSONObject dataJSONObj2 = new JSONObject();
        @SuppressWarnings("deprecation")
        List<NeighboringCellInfo> neighboringCellInfos = telephonyManager.getNeighboringCellInfo();
        // With no neighbour list, only the main row is written for this run.
        if (neighboringCellInfos == null || neighboringCellInfos.size() == 0) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (NeighboringCellInfo neighboringCellInfo : neighboringCellInfos) {
                TestInfoNCell testInfoNCell = new TestInfoNCell();
                testInfoNCell.setMid(id);
                testInfoNCell.setLac(neighboringCellInfo.getLac());
                // Keeps the remainder modulo 65536, so 70000 becomes 4464. A negative id such as
                // -1 stays -1 because Java's % keeps the sign.
                testInfoNCell.setCi(neighboringCellInfo.getCid() % 65536);
                testInfoNCell.setRxlev(neighboringCellInfo.getRssi());
                // The neighbour's primary scrambling code is stored in the rscp field, and its
                // RSSI in rxlev.
                testInfoNCell.setRscp(neighboringCellInfo.getPsc());
                jsonArray.put(testInfoNCell.getJsonObject());
            }
            dataJSONObj2.put("type", "cnrel");
            dataJSONObj2.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SilentAcquisitionDB.insert(recordTimeType2, "1", dataJSONObj2.toString(), "0");
    }

    /**
     * Stores each WGS84 fix as micro-degrees in static fields, which the next collectdata writes
     * out; a null location resets them to -1.
     */
    private class GLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            MyLog.i("awen", "onLocationChanged");
            if (location != null) {
                String gpsInfo = String.format("Lng: %.6f  Lat: %.6f", location.getLongitude(), location.getLatitude());
                MyLog.i("awen", gpsInfo);
                mWgs84Lng = (int) (location.getLongitude() * 1e6);
                mWgs84Lat = (int) (location.getLatitude() * 1e6);
            } else {
                mWgs84Lng = -1;
                mWgs84Lat = -1;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            MyLog.i("awen", "onStatusChanged >>> " + provider + " " + status);
        }
    }

    private class SysInfoPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // The generic level is taken first, then replaced by the LTE level and SNR when the
            // last collectdata found an LTE radio type.
            mStrength = PhoneInfoUtil.getRxlev(signalStrength);
            if (mDstype.equals("LTE")) {
                mStrength = PhoneInfoUtil.getLteRxlev(signalStrength);
                mLteSnr = PhoneInfoUtil.getLteSnr(signalStrength);
            }
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            int lac = PhoneInfoUtil.getLac(location);
            int cid = PhoneInfoUtil.getCid(location);
            mLac = lac;
            mCid = cid;
            // A changed cell triggers an immediate extra collection only when the call state is 0.
            // During a call the last cell is not updated, so a later change is compared against
            // the cell seen before the call.
            if (mCallState == 0) {
                if (lastlac != lac || lastci != cid) {
                    collectdata(mContext);
                }
                lastlac = lac;
                lastci = cid;
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // The raw state is stored; 0 is TelephonyManager.CALL_STATE_IDLE.
            mCallState = state;
        }

        @SuppressLint("NewApi")
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            super.onCellInfoChanged(cellInfo);
            if (cellInfo == null || cellInfo.isEmpty()) {
                return;
            }
            // Non-LTE entries leave earlier LTE values in place. If several registered LTE entries
            // appear, the last one in the list wins.
            for (CellInfo cellinfo : cellInfo) {
                if (cellinfo instanceof CellInfoLte && cellinfo.isRegistered()) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cellinfo;
                    // Only the registered (serving) LTE cell is used.
                    mLteTac = cellInfoLte.getCellIdentity().getTac();
                    mLteCid = cellInfoLte.getCellIdentity().getCi();
                    mLtePci = cellInfoLte.getCellIdentity().getPci();
                }
            }
        }
    }

}
