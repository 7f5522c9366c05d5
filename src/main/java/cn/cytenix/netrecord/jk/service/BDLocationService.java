/*
 * Runs a bound Android service that owns one Baidu LocationClient: onCreate builds it with options
 * from GeneralService, starts it and requests a fix. Each location or POI result the client
 * delivers is then forwarded to whichever MtnosBDLocationListener was last set. Callers bind,
 * reach the service through the binder's getService, and then call setMtnosBDLocationListener; any
 * results that arrive before that are dropped. onDestroy unregisters the service from the client
 * and stops it.
 */
package cn.cytenix.netrecord.jk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.jk.MtnosBDLocationListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BDLocationService extends Service implements BDLocationListener
{
	private BDLocationBinder binder = new BDLocationBinder();

	private LocationClient	mLocationClient				= null;


	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		try
		{
			// 实例化定位服务
			mLocationClient = new LocationClient(this);
			LocationClientOption option = GeneralService.getLocationClientOption(1000);
			mLocationClient.setLocOption(option);
			// 注册监听器
			mLocationClient.registerLocationListener(this);
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private MtnosBDLocationListener mBLocationListener = null;
	public void setMtnosBDLocationListener(MtnosBDLocationListener mBLocationListener) 
	{
		this.mBLocationListener = mBLocationListener;
	}
	@Override
	public void onDestroy()
	{
		// 服务注销时，注销监听并停止定位
		try
		{
			mLocationClient.unRegisterLocationListener(this);
			mLocationClient.stop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mLocationClient = null;
		}
		super.onDestroy();
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service after it is killed; the intent
		// itself is ignored, because all setup happens in onCreate.
		return START_STICKY;
	}


	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if (mBLocationListener != null)
			mBLocationListener.onReceiveLocation(location);
	}


	@Override
	public void onReceivePoi(BDLocation poiLocation)
	{
		if (mBLocationListener != null)
			mBLocationListener.onReceivePoi(poiLocation);
	}

	public class BDLocationBinder extends Binder
	{
		public BDLocationService getService()
		{
			return BDLocationService.this;
		}
	}
}
