/*
 * Runs a network speed test through a bound SpeedTestService2. StartTest binds to the service.
 * Once the binding completes, the callback pushes the four settings into the service, installs a
 * listener that passes every progress and finish event on to the caller's listener, and then
 * starts the test. The caller's listener is read when each event arrives, so AddOnHttpListener can
 * be called before or after StartTest. Upload completion ends the test by unbinding.
 */
package cn.cytenix.util.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.cytenix.util.MyLog;

public class SpeedTest2
{
	private Context mContext;
	/**
	 * These defaults are overwritten by the only constructor, so every instance uses the values
	 * passed in.
	 */
	private int testlength = 15000;
	private String testurl = "www.baidu.com";
	private int poolsize = 4;
	private String uploadurl = "203.0.113.31:8090/UEPGD/submit/CapturedFile.aspx";
	/**
	 * Stays null until onServiceConnected runs, and nothing here resets it.
	 */
	private SpeedTestService2 mService = null;

	public SpeedTest2(Context context,int testlength,String testurl,int poolsize,String uploadurl)
	{
		mContext = context;
		this.testlength = testlength;
		this.testurl = testurl;
		this.poolsize = poolsize;
		this.uploadurl = uploadurl;
	}
	
	/**
	 * May be null, and each forwarding method checks it first, so events with no listener attached
	 * are only logged or dropped.
	 */
	private OnHttpListener2 mOnHttpListener;
	
	public void AddOnHttpListener(OnHttpListener2 mOnHttpListener){
		this.mOnHttpListener = mOnHttpListener;
	}
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceDisconnected(ComponentName name)
		{
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			SpeedTestService2.SpeedTestBinder mBinder  = (SpeedTestService2.SpeedTestBinder)service;
			mService = mBinder.getService();
			// Settings are copied before StartTest so the run uses this object's values rather
			// than the service's own.
			mService.setTestlength(testlength);
			mService.setTesturl(testurl);
			mService.setPoolsize(poolsize);
			mService.setUploadurl(uploadurl);
			mService.AddOnHttpListener(new OnHttpListener2()
			{
				public void OnFirstDelay( long delay)
				{
					if(mOnHttpListener != null){
						mOnHttpListener.OnFirstDelay( delay);
					}
				}
				public void OnDownLoadSpeedListen( int speed,int avgspeed, float loadsize)
				{
					if(mOnHttpListener != null){
						mOnHttpListener.OnDownLoadSpeedListen( speed, avgspeed, loadsize);
					}
				}
				@Override
				public void OnUpLoadFinish(long delay,int avgspeed, int maxspeed,int loadsuccesscount,float loadsize)
				{
					
					// Upload finishing is treated as the end of the whole test, so after
					// forwarding this event the test unbinds from the service.
					MyLog.d("speedtest","Up SpeedTest finish");
					MyLog.d("speedtest",String.format("delay:%d,avgspeed:%d,maxspeed:%d,successcount:%d,loadsize:%.2f",delay,avgspeed,maxspeed,loadsuccesscount,loadsize));
					if(mOnHttpListener != null){
						mOnHttpListener.OnUpLoadFinish( delay,avgspeed, maxspeed,loadsuccesscount,loadsize);
					}
					
					//如果上传也完了，就结束测试
					StopTest();
				}
				
				@Override
				public void OnUpLoadSpeedListen(int speed,int avgspeed, float loadsize)
				{
					if(mOnHttpListener != null){
						mOnHttpListener.OnUpLoadSpeedListen( speed,avgspeed, loadsize);
					}
				}
				@Override
				public void OnDownLoadFinish(long delay, int avgspeed, int maxspeed,
						int loadsuccesscount, float loadsize){
					if(mOnHttpListener != null){
						mOnHttpListener.OnDownLoadFinish(delay, avgspeed, maxspeed, loadsuccesscount, loadsize);
					}
				}
				@Override
				public void OnDownLoadSpeedListen(int speed){
					if(mOnHttpListener != null){
						mOnHttpListener.OnDownLoadSpeedListen(speed);
					}
					MyLog.d("speedtest","下载速度:"+speed+"kbps");
				}
				@Override
				public void OnUpLoadSpeedListen( int speed){
					if(mOnHttpListener != null){
						mOnHttpListener.OnUpLoadSpeedListen(speed);
					}
					MyLog.d("speedtest","上传速度:"+speed+"kbps");
				}
			});		
			// Called last, after the listener is in place, so the first events are not sent to an
			// empty listener.
			mService.StartTest();
		}
	};
	public void StartTest()
	{	
		// BIND_AUTO_CREATE creates the service if it is not already running.
		mContext.bindService(new Intent(mContext, SpeedTestService2.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	public void StopTest()
	{
		try{
			// unbindService throws IllegalArgumentException when this connection is not bound, for
			// example on a second call, and the catch silently ignores it.
			mContext.unbindService(mConnection);
		}catch(Exception e){
			
		}
		
	}
}
