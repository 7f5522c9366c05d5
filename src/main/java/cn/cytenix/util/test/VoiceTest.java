/*
 * Client-side wrapper that holds test settings, binds VoiceService, copies the settings into it
 * once connected, and relays its callbacks. startTest only binds; onServiceConnected configures
 * the service and starts the first round, and the service's OnFinish is forwarded before the
 * wrapper unbinds. Settings are read when the connection arrives, not when startTest is called.
 */
package cn.cytenix.util.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.cytenix.util.MyLog;

/** 语音测试 */
public class VoiceTest {
	private String telephone = "10086";// 电话号码
	private int testlength=15*1000;// 通话时长
	private int testcount=1;// 测试次数
	private int testfreq=1000;// 采集时间间隔
	private boolean startwithcallconnect=false;//是否以接通为开始时间
	private int testtimedex=500;//每次测试之间的间隔
	private Context mContext;
	private boolean showTestCount =true;//是否显示当前测试次数
	/**
	 * Left null, it turns off the service's return-to-front check.
	 */
	private Class<?> mClass =null;//当前活动页面
	public VoiceTest(Context context ,String telephone,int testlength,int testcount,int testfreq,boolean startwithcallconnect,int testtimedex)
	{
		this.mContext=context;
		this.telephone=telephone;
		this.testlength=testlength;
		this.testcount=testcount;
		this.testfreq=testfreq;
		this.startwithcallconnect=startwithcallconnect;
		this.testtimedex=testtimedex;		
	}
 
	/**
	 * Chains through the 8-argument constructor, which chains to the 7-argument one.
	 */
	public VoiceTest(Context context ,String telephone,int testlength,int testcount,int testfreq,boolean startwithcallconnect,int testtimedex,Class<?> mClass,boolean showTestCount)
	{
		this(context,telephone,testlength,testcount,testfreq,startwithcallconnect,testtimedex,mClass);
		this.showTestCount=showTestCount;
		
	}
	public VoiceTest(Context context ,String telephone,int testlength,int testcount,int testfreq,boolean startwithcallconnect,int testtimedex,Class<?> mClass)
	{
		this(context,telephone,testlength,testcount,testfreq,startwithcallconnect,testtimedex);
		this.mClass=mClass;
		
	}

	/**
	 * The field is read at each callback, so a listener set after startTest still receives later
	 * events.
	 */
	public void AddOnTaskListener(OnVoiceListener mOnTaskListener) {// 增加语音的回调事件
		this.mOnTaskListener = mOnTaskListener;
	}
 
	private OnVoiceListener mOnTaskListener = null;
		
	private	  VoiceService mService;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		// The cast works only when the service runs in the same process as the caller.
		public void onServiceConnected(ComponentName name, IBinder service) {
			VoiceService.VioceBinder binder = (VoiceService.VioceBinder) service;
			mService = binder.getService();

			mService.setTestlength(testlength);
			mService.setTestcount(testcount);
			mService.setTestfreq(testfreq);
			mService.setTelephone(telephone);
			mService.setShowTestCount(showTestCount);
 			mService.setStartwithcallconnect(startwithcallconnect);
 			mService.setTesttimedex(testtimedex);			
  			mService.setmClass(mClass);
			mService.addOnVoiceListener(new OnVoiceListener() {
				
				@Override
				public void OnFinish() {
		 			if (mOnTaskListener != null)
					mOnTaskListener.OnFinish();
		 			// Releases the binding once the service reports that every round is done.
		 			stopTest();
				}

				@Override
				public void OnCollectData() {

					if (mOnTaskListener != null)
					mOnTaskListener.OnCollectData();
					
				}

				@Override
				public void OnStageFinish(int stage, int maxrxlev, int minrxlev,
						int avgrxlev, String callnum, String starttime,
						String endtime, boolean hungup) {

					if (mOnTaskListener != null)
					mOnTaskListener.OnStageFinish(stage, maxrxlev, minrxlev, avgrxlev, callnum, starttime, endtime, hungup);
					
					
				} });
			mService.startTest();
 
		}

	};


	public void startTest() {
		Intent intent = new Intent(mContext,VoiceService.class);// 建立Intent
		mContext.bindService(intent,mConnection,Context.BIND_AUTO_CREATE);//绑定服务
	}
	
	/**
	 * Unbinding a connection that is not bound throws, so the exception is caught and logged.
	 */
	public void stopTest( ) {
		
		try {
			mContext.unbindService(mConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyLog.d("awen", "语音测试完成!");
	}

 
}
