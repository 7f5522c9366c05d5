package cn.cytenix.netrecord.cellservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.datacollect.TestConfSample;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.util.MyLog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 占用模式采集 - 百度地图，通话中运行，定位结果交给 BusyServiceReceiver
 */
public class CallService_Busy extends Service {

    private LocationClient mLocationClient = null;
    private BDLocationListener mLocationListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.i("c0ming", "CallService_Busy >>> onCreate");
        // 定位间隔与"移动网络_占用"的采集频率相同，默认10秒
        int sampleFrequency = 10;
        TestConfSample occupySampleConf = TestConfUtil.getInstance(this).getSampleConfs().get(TestConfSample.TEST_CONF_SAMPLE_OCCUPY);
        if (occupySampleConf != null && occupySampleConf.isValid() && occupySampleConf.getSampleFrequency() > 0) {
            sampleFrequency = occupySampleConf.getSampleFrequency();
        }
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.setLocOption(GV.getLocationClientOption(sampleFrequency * 1000));
        mLocationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    Intent intent = new Intent(getApplicationContext(), BusyServiceReceiver.class);
                    intent.setAction("LOCATION_INFO_BUSY");
                    intent.putExtra("lng", (int) (location.getLongitude() * 1e6));
                    intent.putExtra("lat", (int) (location.getLatitude() * 1e6));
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
    public void onDestroy() {
        super.onDestroy();
        MyLog.i("c0ming", "CallService_Busy >>> onDestroy");
        mLocationClient.unRegisterLocationListener(mLocationListener);
        mLocationClient.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
