package cn.cytenix.netrecord.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.util.MyLog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 空闲采集任务的定位服务 - 百度地图，把每次定位结果交给 IdleCollectionReceiver
 */
public class IdleLocationService extends Service {

    private LocationClient mLocationClient = null;
    private BDLocationListener mLocationListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.i("c0ming", "IdleLocationService >>> onCreate");
        mLocationClient = new LocationClient(getApplicationContext());
        // 每5秒定位一次，百度坐标
        mLocationClient.setLocOption(GV.getLocationClientOption(5000));
        mLocationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    Intent intent = new Intent(getApplicationContext(), IdleCollectionReceiver.class);
                    intent.setAction("IDLE_LOCATION_INFO");
                    intent.putExtra("lng", location.getLongitude());
                    intent.putExtra("lat", location.getLatitude());
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onReceivePoi(BDLocation poi) {
            }
        };
        mLocationClient.registerLocationListener(mLocationListener);
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.i("c0ming", "IdleLocationService >>> onDestroy");
        mLocationClient.unRegisterLocationListener(mLocationListener);
        mLocationClient.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
