/*
 * Runs a Baidu location client for as long as the service exists, and sends each fix to
 * IdleServiceReceiver as a broadcast with action "LOCATION_INFO_IDLE". onCreate sets up and starts
 * the client, taking the scan interval from the idle sample configuration. The inner listener
 * turns each fix into integer micro-degrees and broadcasts it. onDestroy unregisters the listener,
 * stops the client and clears both static references.
 */
package cn.cytenix.netrecord.cellservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.cytenix.netrecord.datacollect.TestConfSample;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.util.MyLog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 空闲模式采集 - 百度地图
 * 
 */
public class CallService_Idle extends Service {

    private static LocationClient mLocationClient   = null;
    private static BLocationListener mLocationListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.i("c0ming", "onCreate");
        try {
            mLocationClient = new LocationClient(getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            // If this configuration entry is missing or invalid, the default of 10 seconds is
            // used.
            TestConfSample occupySampleConf = (TestConfSample) TestConfUtil.getInstance(this).getSampleConfs().get("移动网络_空闲");
            int sampleFrequency = 10;
            if (occupySampleConf != null && occupySampleConf.isValid()) {
                sampleFrequency = occupySampleConf.getSampleFrequency();
            }
            // Halves the interval in seconds with integer division, with a floor of 1. For
            // example, 10 becomes 5, which becomes 5000 ms below; 3 becomes 1; 1 or less becomes
            // 1.
            sampleFrequency = sampleFrequency > 1 ? sampleFrequency / 2 : 1;
            option.setScanSpan(sampleFrequency * 1000);
            option.setAddrType("all");
            mLocationClient.setLocOption(option);
            mLocationListener = new BLocationListener();
            mLocationClient.registerLocationListener(mLocationListener);
            mLocationClient.start();
            mLocationClient.requestLocation();
        } catch (Exception e) {
            // Any setup failure is only logged, and the service keeps running without location
            // updates.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLog.i("c0ming", "onStartCommand");
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again and restarts the client.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.i("c0ming", "onDestroy");
        try {
            // The finally block clears both fields even if unregistering or stopping throws.
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLocationClient = null;
            mLocationListener = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.i("c0ming", "onBind");
        return null;
    }

    private class BLocationListener implements BDLocationListener {

        @Override
        public void onReceivePoi(BDLocation poi) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            MyLog.i("c0ming", "onReceiveLocation >>> idle" + location);
            if (location != null) {
                Intent intent_idle = new Intent(CallService_Idle.this.getApplicationContext(), IdleServiceReceiver.class);
                try {
                    // Degrees are scaled by 1e6 and truncated to int, so 116.404 becomes
                    // 116404000. This is the same encoding the receiver uses for its WGS84 fields.
                    intent_idle.putExtra("lng", (int) (location.getLongitude() * 1e6));
                    intent_idle.putExtra("lat", (int) (location.getLatitude() * 1e6));
                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 is also the default the receiver reads when the extras are absent.
                    intent_idle.putExtra("lng", -1);
                    intent_idle.putExtra("lat", -1);
                }
                // The action must match the string IdleServiceReceiver checks. Any other action
                // makes the receiver run a full collection instead of storing the coordinates.
                intent_idle.setAction("LOCATION_INFO_IDLE");
                sendBroadcast(intent_idle);
            }
        }
        
    }
}
