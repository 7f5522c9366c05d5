package cn.cytenix.netrecord.cellservices;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestConfSample;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.datacollect.TestInfoMCell;
import cn.cytenix.netrecord.db.SilentAcquisitionDB;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 占用模式手机信息采集接收器
 * 定时闹钟保持通话状态监听；通话中（摘机）在通话开始、小区变化时，以及按"移动网络_占用"的采集频率
 * 随信号变化记录主小区，通话中由 CallService_Busy 提供百度坐标
 */
public class BusyServiceReceiver extends BroadcastReceiver {

    private static final String DATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /** 每个接收器类（全局占用采集、占用采集任务）各有一个监听器 */
    private static final HashMap<String, PhoneStateListener> mListeners = new HashMap<String, PhoneStateListener>();
    private static int mBaiduLng = -1;
    private static int mBaiduLat = -1;

    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context.getApplicationContext();
        String action = intent.getAction();
        if (action != null && action.equals("LOCATION_INFO_BUSY")) {
            mBaiduLng = intent.getIntExtra("lng", -1);
            mBaiduLat = intent.getIntExtra("lat", -1);
            return;
        }
        if (!isEnabled(intent)) {
            return;
        }
        MyLog.i("awen", "BusyService >>> isRunning...");
        synchronized (mListeners) {
            if (!mListeners.containsKey(getClass().getName())) {
                PhoneStateListener listener = new BusyPhoneStateListener();
                mListeners.put(getClass().getName(), listener);
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE
                        | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }
    }

    /** 是否开启占用采集（闹钟的广播） */
    protected boolean isEnabled(Intent intent) {
        return mContext.getResources().getBoolean(R.dimen.datacollect_busy);
    }

    /** 采集的闹钟是否还在，TimeReceiver.stopDataCollect_Busy 取消后停止监听 */
    protected boolean isRunning() {
        return PendingIntent.getBroadcast(mContext, ServiceUtlis.BUSY_MODE_CODE,
                new Intent(mContext, BusyServiceReceiver.class), PendingIntent.FLAG_NO_CREATE) != null;
    }

    protected void save(String time, String type, String data) {
        SilentAcquisitionDB.openDb(mContext);
        SilentAcquisitionDB.insert(time, type, data, "0");
    }

    protected void onCallStateChanged(boolean inCall) {
        Intent intent = new Intent(mContext, CallService_Busy.class);
        if (inCall) {
            mContext.startService(intent);
        } else {
            mContext.stopService(intent);
        }
    }

    private class BusyPhoneStateListener extends PhoneStateListener {
        private int mCallState = TelephonyManager.CALL_STATE_IDLE;
        private int mStrength = 85;
        private int mLac = -1;
        private int mCid = -1;
        private long mLastTime = 0;

        /** 闹钟已取消则注销监听，返回 false */
        private boolean checkRunning() {
            if (isRunning()) {
                return true;
            }
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            synchronized (mListeners) {
                mListeners.remove(BusyServiceReceiver.this.getClass().getName());
            }
            if (mCallState != TelephonyManager.CALL_STATE_IDLE) {
                BusyServiceReceiver.this.onCallStateChanged(false);
            }
            return false;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (!checkRunning() || state == mCallState) {
                return;
            }
            mCallState = state;
            MyLog.d("awen", "占用采集通话状态>>>" + ServiceUtlis.getCallState(state));
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                BusyServiceReceiver.this.onCallStateChanged(true);
                collectdata();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                BusyServiceReceiver.this.onCallStateChanged(false);
            }
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            int lac = PhoneInfoUtil.getLac(location);
            int cid = PhoneInfoUtil.getCid(location);
            boolean changed = lac != mLac || cid != mCid;
            mLac = lac;
            mCid = cid;
            if (changed && mCallState == TelephonyManager.CALL_STATE_OFFHOOK && checkRunning()) {
                collectdata();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            mStrength = PhoneInfoUtil.getRxlev(signalStrength);
            if (mCallState != TelephonyManager.CALL_STATE_OFFHOOK) {
                return;
            }
            // 通话中按采集频率（秒，默认10）记录
            int frequency = 10;
            TestConfSample confSample = TestConfUtil.getInstance(mContext).getSampleConfs().get(TestConfSample.TEST_CONF_SAMPLE_OCCUPY);
            if (confSample != null && confSample.isValid() && confSample.getSampleFrequency() > 0) {
                frequency = confSample.getSampleFrequency();
            }
            if (System.currentTimeMillis() - mLastTime >= frequency * 1000L && checkRunning()) {
                collectdata();
            }
        }

        private synchronized void collectdata() {
            mLastTime = System.currentTimeMillis();
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String dstype = PhoneInfoUtil.getRadioType(telephonyManager.getNetworkType());
            JSONObject dataJSONObj = new JSONObject();
            try {
                TestInfoMCell testInfoMCell = new TestInfoMCell();
                testInfoMCell.setCapid(mLastTime);
                testInfoMCell.setTime(DateTimeUtil.getCurrDateTimeStr());
                testInfoMCell.setLac(mLac);
                testInfoMCell.setCi(mCid);
                testInfoMCell.setGsmlac(mLac);
                testInfoMCell.setGsmci(mCid);
                testInfoMCell.setRxlev(mStrength);
                testInfoMCell.setNetworktype(PhoneInfoUtil.getNetworkType(mContext));
                testInfoMCell.setDstype(dstype);
                WifiInfo wifiInfo = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if (wifiInfo != null) {
                    testInfoMCell.setSsid(wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID());
                    testInfoMCell.setBssid(wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID());
                    testInfoMCell.setRssi(wifiInfo.getRssi());
                }
                testInfoMCell.setLongitude_baidu(mBaiduLng);
                testInfoMCell.setLatitude_baidu(mBaiduLat);
                JSONObject cellJSONObj = testInfoMCell.getJsonObject();
                // 占用采集的记录带通话状态
                cellJSONObj.put("callstatus", mCallState);
                dataJSONObj.put("type", "main");
                dataJSONObj.put("data", new JSONArray().put(cellJSONObj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.d("awen", "占用采集>>>" + dataJSONObj.toString());
            save(DateTimeUtil.getFormatDate(DateTimeUtil.getCurrDate(), DATETIMEFORMAT), "0", dataJSONObj.toString());
        }
    }
}
