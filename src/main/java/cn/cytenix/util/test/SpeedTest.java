/*
 * Runs an HTTP speed test through the bound SpeedTestService. StartTest binds the service, and
 * onServiceConnected copies the configuration into it, installs listeners that forward to those
 * set on this object, and starts the test. When the service reports OnFinish, StopTest stops the
 * service and unbinds. The forwarders read the user listeners at each callback, so a listener set
 * after StartTest still receives later events.
 */
package cn.cytenix.util.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.cytenix.util.MyLog;

public class SpeedTest
{
	private Context mContext;
	// 测试流量(MB)，-1 时原样传给服务
	private long traffic = -1;

	/**
	 * Both constructors overwrite these four defaults.
	 */
	private int testcount = 1;
	private int testlength = 15000;
	private String testurl = "www.baidu.com";
	private int poolsize = 4;
	private boolean isonlyonce = false;
	/**
	 * Null until onServiceConnected runs; StopTest relies on its catch block when it is called
	 * before then.
	 */
	private SpeedTestService mService = null;
	private OnHttpListener mOnHttpListener = null;
	private OnHttpRemoveDelayListener mOnHttpRemoveDelayListener = null;
	private ServiceConnection mConnection = new ServiceConnection()
	{
		// Intentionally empty; mService keeps its last reference after a disconnect.
		public void onServiceDisconnected(ComponentName name)
		{
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			SpeedTestService.SpeedTestBinder mBinder = (SpeedTestService.SpeedTestBinder) service;
			mService = mBinder.getService();
			// Converts megabytes to bytes, with -1 passed through unchanged: setTraffic(5) sends 5
			// × 1024 × 1024 = 5242880.
			mService.setTraffic(getTraffic() == -1 ? getTraffic()
					: getTraffic() * 1024 * 1024);
			mService.setTestcount(testcount);
			mService.setTestlength(testlength);
			mService.setTesturl(testurl);
			mService.setPoolsize(poolsize);
			mService.setOnlyDownLoadOnce(isonlyonce);
			mService.AddOnHttpListener(new OnHttpListener()
			{
				@Override
				public void OnSpeedListen(int speed, int avgspeed, float loadsize)
				{
					if (mOnHttpListener != null) {
						mOnHttpListener.OnSpeedListen(speed, avgspeed, loadsize);
					}
				}

				@Override
				public void OnFinish(long delay, int avgspeed, int maxspeed,
						int successcount, float loadsize)
				{
					MyLog.d("awen", "SpeedTest finish");
					MyLog.d("awen", String.format("delay:%d,avgspeed:%d,maxspeed:%d,successcount:%d,loadsize:%.2f", delay,
							avgspeed, maxspeed, successcount, loadsize));
					if (mOnHttpListener != null) {
						mOnHttpListener.OnFinish(delay, avgspeed, maxspeed,
								successcount, loadsize);
					}
					// Finishing stops the service and unbinds, so each StartTest yields one
					// result.
					StopTest();
				}

				@Override
				public void OnSpeedListen(int speed)
				{
					if (mOnHttpListener != null) {
						mOnHttpListener.OnSpeedListen(speed);
					}
				}

			});

			mService.setOnHttpRemoveDelayListener(new OnHttpRemoveDelayListener()
			{

				@Override
				public void OnFinish(long delay, int avgspeed, int maxspeed,
						int successcount, float loadsize)
				{
					if (mOnHttpRemoveDelayListener != null) {
						mOnHttpRemoveDelayListener.OnFinish(delay, avgspeed,
								maxspeed, successcount, loadsize);
					}
				}

				@Override
				public void OnSpeedListen(int avgspeed)
				{
					if (mOnHttpRemoveDelayListener != null) {
						mOnHttpRemoveDelayListener.OnSpeedListen(avgspeed);
					}
				}
			});
			// Started only after every setting and listener is in place, so the first callbacks
			// already reach the forwarders.
			mService.StartTest();
		}
	};

	public void AddOnHttpListener(OnHttpListener mOnHttpListener)
	{
		this.mOnHttpListener = mOnHttpListener;
	}

	public void setOnHttpRemoveDelayListener(
			OnHttpRemoveDelayListener mOnHttpRemoveDelayListener)
	{
		this.mOnHttpRemoveDelayListener = mOnHttpRemoveDelayListener;
	}

	public SpeedTest(Context context, int testcount, int testlength,
			String testurl, int poolsize, boolean isonlyonce)
	{
		this(context, testcount, testlength, testurl, poolsize);
		this.isonlyonce = isonlyonce;
	}

	public SpeedTest(Context context, int testcount, int testlength,
			String testurl, int poolsize)
	{
		mContext = context;
		this.testcount = testcount;
		this.testlength = testlength;
		this.testurl = testurl;
		this.poolsize = poolsize;
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed; the test itself starts asynchronously in
	 * onServiceConnected.
	 */
	public void StartTest()
	{
		Intent i = new Intent(mContext, SpeedTestService.class);
		mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Exceptions, such as a null mService before connection or unbinding a connection that is not
	 * bound, are silently ignored.
	 */
	public void StopTest()
	{
		try {
			mService.StopTest();
			mContext.unbindService(mConnection);
		} catch (Exception e) {
		}
	}

	/**
	 * Test traffic in megabytes, converted to bytes when the service connects.
	 */
	public long getTraffic()
	{
		return traffic;
	}

	public void setTraffic(long traffic)
	{
		this.traffic = traffic;
	}
}
