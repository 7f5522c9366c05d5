/*
 * Records idle-mode radio measurements for a task into DataCollectionTable, driven by broadcasts
 * and by phone state callbacks. A broadcast that is neither a location update nor a stop condition
 * calls collectData, which registers a phone state listener the first time and reads Wi-Fi
 * details. It then writes one serving-cell row and, when the platform reports neighbours, one
 * neighbour-cell row. The listener keeps the static signal, cell, LTE and call-state fields
 * current and also calls collectData when the cell changes while idle; "IDLE_LOCATION_INFO"
 * broadcasts keep the coordinates current, so each row carries the latest values seen. Low
 * battery, a level under the task minimum, or minute 59 stops the location service and the
 * receiver and unregisters the listener.
 */
package cn.cytenix.netrecord.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.datacollect.TestInfoMCell;
import cn.cytenix.netrecord.datacollect.TestInfoNCell;
import cn.cytenix.netrecord.tasksqlite.DataCollectionTable;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdleCollectionReceiver extends BroadcastReceiver {

    /**
     * Record time format with milliseconds, used for the row timestamps passed to
     * DataCollectionTable.insert.
     */
    private final static String DATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Replaced on every broadcast; listener callbacks pass it to collectData, so they use the last
     * context received.
     */
    private static Context mContext;
    /**
     * Kept across broadcasts: an intent without a "taskid" extra reuses the previous id, and every
     * row is inserted under it.
     */
    private static String taskID = "";

    /**
     * Written as 85 until the first signal-strength callback replaces it.
     */
    private static int mStrength = 85;
    /**
     * Both stay -1 until the first cell location callback.
     */
    private static int mLac = -1;
    private static int mCid = -1;
    /**
     * Set only from a registered LTE CellInfo, and only written as LAC/CI when mDstype is "LTE".
     */
    private static int mLteTac = -1;
    private static int mLteCid = -1;
    private static int mLtePci = 0;
    /**
     * Kept as PhoneInfoUtil returns it and divided by 10 when written, so 125 is stored as 12.5.
     */
    private static int mLteSnr = 0;
    private static String mDstype = "";
    private static String mNetworktype = "";
    private static String mSSID = "";
    private static String mBSSID = "";
    private static int mRSSI = 85;
    private static String mIPAddress = "";
    /**
     * Both stay -1 until an IDLE_LOCATION_INFO broadcast arrives.
     */
    private static double mBaiduLng = -1;
    private static double mBaiduLat = -1;

    /**
     * Static so it outlives receiver instances; null means not registered, and each stop path
     * nulls it so a later collectData registers a new one.
     */
    private static PhoneStateListener mPhoneStateListener;
    private static WifiManager mWifiManager;

    private static int mCallState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Per receiver instance, read by the listener that instance created; starting at -1 makes the
     * first real cell seen while idle trigger a collection.
     */
    private int lastlac = -1, lastci = -1;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        // Opened on every broadcast so collectData can insert.
        DataCollectionTable.openDb(mContext);

        if (intent.getStringExtra("taskid") != null) {
            taskID = intent.getStringExtra("taskid");
        }

        String action = intent.getAction();
        // A low battery, or a level under the task's minimum (extra "battery"), stops the location
        // service and the receiver. The phone state listener is unregistered as well.
        if (action != null && action
                .equals(Intent.ACTION_BATTERY_LOW)
                || Utils.getBatteryLevel(context) < intent.getIntExtra("battery", 0)) {  //低电量，停止录制
            // Because && binds before ||, the battery level test applies to every action, null and
            // IDLE_LOCATION_INFO included; with no "battery" extra the minimum is 0.
            Intent locationInten = new Intent(context, IdleLocationService.class);
            context.stopService(locationInten);
            MyLog.i("c0ming", "IdleCollection >>> ACTION_BATTERY_LOW");
            Utils.stopReceiver(context, IdleCollectionReceiver.class, taskID);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mPhoneStateListener != null) {
                telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                mPhoneStateListener = null;
            }
        } else {
            // Location updates only refresh the coordinates and return before the minute check, so
            // they never collect or stop anything.
            if (action != null && action.equals("IDLE_LOCATION_INFO")) {
                mBaiduLng = intent.getDoubleExtra("lng", -1);
                mBaiduLat = intent.getDoubleExtra("lat", -1);
                MyLog.i("c0ming", "IDLE_LOCATION_INFO >>> " + mBaiduLng + " " + mBaiduLat);
                return;
            }

            /** 在59min停止录制 */
            if (DateTimeUtil.getMinuteOfCurrDate() == 59) {
                // Minute 59 of any hour stops recording: a broadcast at 10:59 stops, one at 10:58
                // collects.
                Intent locationInten = new Intent(context, IdleLocationService.class);
                context.stopService(locationInten);

                MyLog.i("c0ming", "IdleCollection >>> Stop!!! ");
                Utils.stopReceiver(context, intent, taskID);

                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (mPhoneStateListener != null) {
                    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);//不监听状态的改变
                    mPhoneStateListener = null;
                }
            } else {
                MyLog.i("c0ming", "IdleCollection >>> isRunning...");
                collectData(mContext);
            }
        }

    }


    /**
     * Synchronized on the receiver instance because both onReceive and that instance's listener
     * call it. On the first call, the fields read below may still hold their defaults.
     */
    private synchronized void collectData(Context context) {

        if (context == null) {
            return;
        }
        MyLog.d("awen", "空闲模式采集数据>>>" + mLac + "_" + mCid);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Both are refreshed on each call; mDstype decides which LAC/CI pair is written and
        // whether the listener reads LTE values.
        mNetworktype = PhoneInfoUtil.getNetworkType(mContext);
        mDstype = PhoneInfoUtil.getRadioType(telephonyManager.getNetworkType());

        if (mPhoneStateListener == null) {
            mPhoneStateListener = new SysInfoPhoneStateListener();

            // LISTEN_CELL_INFO exists only from API 17, so older devices get no LTE TAC, CI or PCI
            // updates.
            if (Build.VERSION.SDK_INT >= 17) {
                telephonyManager.listen(mPhoneStateListener,
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION
                                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                                | PhoneStateListener.LISTEN_CELL_INFO
                                | PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                telephonyManager.listen(mPhoneStateListener,
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION
                                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                                | PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        if (mWifiManager == null) {
            mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            mSSID = (wifiInfo.getSSID() == null) ? "" : wifiInfo.getSSID();
            mBSSID = (wifiInfo.getBSSID() == null) ? "" : wifiInfo.getBSSID();
            int ip = wifiInfo.getIpAddress();
            // getIpAddress packs the first octet in the low byte, so 0x0100A8C0 formats as
            // 192.168.0.1.
            mIPAddress = String.format(Locale.CHINA, "%d.%d.%d.%d",
                    (ip & 0xFF), (ip >> 8 & 0xFF), (ip >> 16 & 0xFF), (ip >> 24 & 0xFF));
            mRSSI = wifiInfo.getRssi();
        } else {
            // Cleared when there is no connection info, so stale Wi-Fi values are not written
            // again.
            mSSID = "";
            mBSSID = "";
            mIPAddress = "";
            mRSSI = 85;
        }

        // Millisecond id shared by the main row (capid) and every neighbour entry (mid), linking
        // them.
        long id = System.currentTimeMillis();

        /** MainCell Data **/
        String recordTime = DateTimeUtil.getFormatDate(DateTimeUtil.getCurrDate(), DATETIMEFORMAT);
        JSONObject dataJSONObj = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            TestInfoMCell testInfoMCell = new TestInfoMCell();
            testInfoMCell.setCapid(id);
            testInfoMCell.setTime(DateTimeUtil.getCurrDateTimeStr());
            // On LTE, LAC/CI take the TAC/CI from CellInfo; gsmlac and gsmci below always take the
            // cell location values.
            if (mDstype.equals("LTE")) {
                testInfoMCell.setLac(mLteTac);
                testInfoMCell.setCi(mLteCid);
            } else {
                testInfoMCell.setLac(mLac);
                testInfoMCell.setCi(mCid);
            }

            testInfoMCell.setGsmlac(mLac);
            testInfoMCell.setGsmci(mCid);
            testInfoMCell.setRxlev(mStrength);
            testInfoMCell.setLtePci(mLtePci);
            testInfoMCell.setLteSnr(mLteSnr / 10f);
            testInfoMCell.setNetworktype(mNetworktype);
            testInfoMCell.setDstype(mDstype);
            testInfoMCell.setRssi(mRSSI);

            testInfoMCell.setSsid(mSSID);
            testInfoMCell.setBssid(mBSSID);
            testInfoMCell.setLanip(mIPAddress);

            // Scaled by 1e6 and truncated, e.g. 116.404 becomes 116404000 and the unset -1 becomes
            // -1000000.
            testInfoMCell.setLongitude_baidu((int) (mBaiduLng * 1000000));
            testInfoMCell.setLatitude_baidu((int) (mBaiduLat * 1000000));

            jsonArray.put(testInfoMCell.getJsonObject());

            dataJSONObj.put("type", "main");
            dataJSONObj.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException is only printed, so the row is still inserted with whatever dataJSONObj
        // holds; "0" marks main-cell rows.
        DataCollectionTable.insert(taskID, recordTime, "0", dataJSONObj.toString(), "0");

        /** NeighborCell Data **/
        String neighborRecordTime = DateTimeUtil.getFormatDate(DateTimeUtil.getCurrDate(), DATETIMEFORMAT);
        JSONObject neighborDataJSONObj = new JSONObject();
        List<NeighboringCellInfo> neighboringCellInfos = telephonyManager.getNeighboringCellInfo();
        // With no neighbours, only the main row is written for this collection.
        if (neighboringCellInfos == null || neighboringCellInfos.size() == 0) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (NeighboringCellInfo neighboringCellInfo : neighboringCellInfos) {
                TestInfoNCell testInfoNCell = new TestInfoNCell();
                testInfoNCell.setMid(id);
                testInfoNCell.setLac(neighboringCellInfo.getLac());
                // Keeps the low 16 bits for non-negative ids, e.g. 70000 becomes 4464; a negative
                // id stays negative under Java's %.
                testInfoNCell.setCi(neighboringCellInfo.getCid() % 65536);
                testInfoNCell.setRxlev(neighboringCellInfo.getRssi());
                testInfoNCell.setRscp(neighboringCellInfo.getPsc());

                jsonArray.put(testInfoNCell.getJsonObject());
            }
            neighborDataJSONObj.put("type", "cnrel");
            neighborDataJSONObj.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Neighbour rows use "1" where main rows use "0".
        DataCollectionTable.insert(taskID, neighborRecordTime, "1", neighborDataJSONObj.toString(), "0");
    }

    /**
     * Inner class bound to the receiver instance that registered it, whose lastlac, lastci and
     * collectData it uses.
     */
    private class SysInfoPhoneStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // The generic level is read first and overwritten with the LTE level and SNR when the
            // last collection saw "LTE".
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

            // Stored whatever the call state is, so the next row has the current cell even during
            // a call.
            mLac = lac;
            mCid = cid;

            // During a call nothing is collected and lastlac/lastci stay unchanged, so the first
            // change after the call is compared with the cell seen before it.
            if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
                // A change in either value triggers a collection, e.g. 4100/2001 to 4100/2002.
                if (lastlac != lac || lastci != cid) {
                    collectData(mContext);
                }

                lastlac = lac;
                lastci = cid;
            }
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            super.onCellInfoChanged(cellInfo);

            if (cellInfo == null || cellInfo.isEmpty()) {
                return;
            }
            for (CellInfo cell : cellInfo) {
                // Neighbour LTE entries are skipped; if several are registered, the last one wins.
                if (cell instanceof CellInfoLte && cell.isRegistered()) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cell;

                    // Only the registered (serving) LTE entry is used.
                    mLteTac = cellInfoLte.getCellIdentity().getTac();
                    mLteCid = cellInfoLte.getCellIdentity().getCi();
                    mLtePci = cellInfoLte.getCellIdentity().getPci();
                }
            }
        }

        /**
         * Delivered because LISTEN_CALL_STATE is requested; keeps mCallState current.
         */
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            mCallState = state;
        }
    }


}
