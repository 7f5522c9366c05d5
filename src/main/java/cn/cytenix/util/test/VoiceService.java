/*
 * Runs a repeated voice-call test: each round dials a number, samples signal level while the call
 * lasts, hangs up after a set time, reports that round's max, min and average, then schedules the
 * next round until the count is reached. startTest dials and registers MyPhoneStateListener; the
 * OFFHOOK state, or the ACTION_CALL_CONNECT broadcast when startwithcallconnect is set, starts the
 * hang-up delay and the sampling Task; the following IDLE state calls stopTest, which reports the
 * round and posts startTest again. These callbacks share curtestindex, iscalling, mCallState and
 * the signal fields. A floating overlay shows a chart and cell info, and while calling a 100 ms
 * poll brings mClass back to the front.
 */
package cn.cytenix.util.test;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.ProvinceLacInfo;
import cn.cytenix.util.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/** 语音测试 服务 */
@SuppressWarnings("deprecation")
public class VoiceService extends Service {
	AudioManager audioManager;
	/**
	 * Call volume saved by OpenSpeaker before it raises the volume, and restored by CloseSpeaker.
	 */
	int currVolume;
	private Button btn_hf;
	/**
	 * When startwithcallconnect is set, the receiver for this action starts the round's timers
	 * instead of the OFFHOOK state.
	 */
	public static final String ACTION_CALL_CONNECT = "cn.cytenix.ACTION_CALL_CONNECT";
	private VioceBinder mBinder = new VioceBinder();
	/**
	 * Milliseconds from call start to hang-up; shown divided by 1000, so 30*1000 displays as 30
	 * seconds.
	 */
	private int testlength =30*1000;// 单次测试时长
	private int testcount =2;// 测试次数
	/**
	 * Period in milliseconds of the Timer that runs Task.
	 */
	private int testfreq =1000;// 采集间隔
	private String telephone = "10086";// 拨打电话号码
	/**
	 * Delay in milliseconds before the next round; after the last round 100 ms is used instead.
	 */
	private int testtimedex =500;// 测试间隔
	/**
	 * Read in startTest to show or hide tv_content.
	 */
	private boolean showTestCount = true;
	private boolean startwithcallconnect = false;// 是否以接通作为开始时间

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Returns the service object itself, so a bound client in the same process calls its methods
	 * directly.
	 */
	public class VioceBinder extends Binder {
		public VoiceService getService() {
			return VoiceService.this;
		}

	}
	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void addOnVoiceListener(OnVoiceListener mOnTaskListener)
	{
		this.mOnVoiceListener = mOnTaskListener;
		
	}
	public int getTestlength() {
		return testlength;
	}

	public void setTestlength(int testlength) {
		this.testlength = testlength;
	}

	public int getTestcount() {
		return testcount;
	}

	public void setTestcount(int testcount) {
		this.testcount = testcount;
	}

	public int getTestfreq() {
		return testfreq;
	}

	public void setTestfreq(int testfreq) {
		this.testfreq = testfreq;
	}



	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public boolean isStartwithcallconnect() {
		return startwithcallconnect;
	}
	
	public void setStartwithcallconnect(boolean startwithcallconnect) {
		this.startwithcallconnect = startwithcallconnect;
	}


	public int getTesttimedex() {
		return testtimedex;
	}

	public void setTesttimedex(int testtimedex) {
		this.testtimedex = testtimedex;
	}


    public void setmClass(Class<?> mClass) {
		this.mClass = mClass;
	}


	public void setShowTestCount(boolean showTestCount) {
		this.showTestCount = showTestCount;
	}


	/**
	 * Starts one round or ends the whole run. Each call adds one to curtestindex; while it is at
	 * most testcount and no call is off-hook it dials, otherwise it resets the index, reports
	 * OnFinish and removes the overlay. With testcount 2, calls 1 and 2 dial and the third, posted
	 * by stopTest after round 2, finishes the run.
	 */
	public void startTest() {
 		// The chart list is cleared only at the first round, so the chart keeps running across
 		// rounds.
 		if (curtestindex==0)// 当初始时(第一次测试才清空)
 			rxlevlist.clear();// 清空列表
		// Reset each round; only the stop button sets it false.
		hunghup = true;// 挂断结束电话
  		curtestindex++;// 测试次序+1
 		// Zero means no sample yet to onSignalStrengthsChanged.
 		minrxlev=0;maxrxlev=0;
 		sumrxlev.clear();

 		// The 100 ms poll is started once per run: the runnable reposts itself only while
 		// isTesting is true, so checking here keeps a second loop from stacking up each round.
 		if (!isTesting)
 		{
	 		mHandler_checkTop.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (isTesting)
					{
						mHandler_checkTop.sendEmptyMessage(0);
						mHandler_checkTop.postDelayed(this, 100);
					}
				}
			}, 100);}
		isTesting = true;
		MyLog.d("awen", "curtestinde:" + curtestindex + "testcount:" + testcount
				+ "|mCallState:" + mCallState);
		starttime = DateTimeUtil.getCurrDateTimeStr();// 开始时间

		// A call already off-hook also ends the run, since the state listener could not tell the
		// test call apart.
		if (curtestindex <= testcount && mCallState != TelephonyManager.CALL_STATE_OFFHOOK) {// 如果当前次数小于总次数,且没有通话中
 			// The overlay is added only in round 1 and removed when the run ends, because adding
 			// an attached view again fails.
 			if(curtestindex==1)// 如果是第一个测试,才显示界面
 				mWindowManager.addView(mOverlayout, mParams);// 显示界面
 			if (startwithcallconnect)
 			{
 				MyLog.d("awen", "注册接通广播");
 				IntentFilter mFilter = new IntentFilter();
 				// 注册广播接受者(当呼叫电话时的广播Action)
 				mFilter.addAction(ACTION_CALL_CONNECT);
 				// Registered every round and unregistered in stopTest every round, so the pair
 				// stays balanced.
 				registerReceiver(mReceiver, mFilter);
 			}
             // Re-registered each round because stopTest sets LISTEN_NONE.
             mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
 			Intent intent = new Intent(Intent.ACTION_CALL);// 拨叫指定电话号码
			intent.setData(Uri.parse("tel:" + telephone));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		     MyLog.infoWriteFile("呼叫电话...");
 				// Round 1 of 2 at 30000 ms gives "第1次测试,(共2次,每次时长30秒)".
 				tv_content.setText(String.format(strformat, curtestindex, testcount, testlength/1000));
 				tv_content.setVisibility(View.GONE);
 				if(showTestCount)
 				{
 					tv_content.setVisibility(View.VISIBLE);
 				}
 		} else {
			// Resetting to 0 makes the next startTest clear rxlevlist and re-add the overlay.
			curtestindex = 0;
			isTesting = false;
 			if (mOnVoiceListener != null)
				mOnVoiceListener.OnFinish();// 全部任务结束
 			try {
 				// Throws if the overlay was never attached, as when the first round found a call
 				// already off-hook.
 				mWindowManager.removeView(mOverlayout);// 销毁界面
			} catch (Exception e) {
				
				e.printStackTrace();
			}
 
		}
	}
	private Class<?> mClass;
	/**
	 * Called on each 100 ms tick; acts only when mClass is set, the resource flag is true and a
	 * call is in progress. If the top activity of the foreground task belongs to another package,
	 * it starts mClass in a new task to pull the app back over the dialer.
	 */
	private void checkTopActivity()
	{
		boolean isNeedToChange = getResources().getBoolean(R.dimen.voicetest_isneetchecktopactivity);		
		if (mClass!=null&&isNeedToChange)
		{
			if (iscalling)
			{
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
				ActivityManager.RunningTaskInfo cinfo = tasks.get(0);  
				if(!cinfo.topActivity.getPackageName().equals( getApplicationInfo().packageName))
				{					
					MyLog.d("awen", "当前应用为:"+cinfo.topActivity.getPackageName());	
	 				Intent intent = new Intent(Intent.ACTION_MAIN);  
	 				intent.addCategory(Intent.CATEGORY_LAUNCHER);  
	 				intent.setClass(VoiceService.this, mClass);  
	 				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  
	 				 | Intent.FLAG_ACTIVITY_NEW_TASK);  
	 				startActivity(intent);  
				}
			
			}
		}
	}

	/**
	 * Ends the current round: cancels sampling, stops phone-state callbacks, drops the connect
	 * receiver, reports the round's statistics and posts the next startTest.
	 */
	public void stopTest() {// 停止语音测试
  		try {
  			
  		if (mTask != null) {
 			mTask.cancel();
 			mTask = null;
 		}
 		if (mTimer != null) {
 			mTimer.cancel();
 			mTimer = null;
 		}
  	} catch (Exception e) {
  		e.printStackTrace();
  	}
	  	try {
 		mTelephonyManager.listen(mPhoneStateListener,  PhoneStateListener.LISTEN_NONE); 		
	  	} catch (Exception e) {
	  		e.printStackTrace();
	  	}
	  	MyLog.i("awen", "endCall >>> ");
	  	
 		if(startwithcallconnect)
 		{
 			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
 		}
 		if (mOnVoiceListener != null)
		{
 			// Integer average that truncates toward zero: samples -80, -85, -91 sum to -256, and
 			// -256/3 gives -85. With no samples it reports 85, the same value the listener skips.
 			int avgrxlev = 0;
 			for (int i = 0; i < sumrxlev.size(); i++) {
				avgrxlev+=sumrxlev.get(i);
			}
 			if(sumrxlev.size()>0)
 				avgrxlev/=sumrxlev.size();
 			else
 				avgrxlev=85;
 			
			// curtestindex still holds this round's 1-based number, so the reported stage is
			// 0-based.
			mOnVoiceListener.OnStageFinish(curtestindex-1, maxrxlev, minrxlev, avgrxlev, telephone, starttime,
				DateTimeUtil.getCurrDateTimeStr(),hunghup);
		}
  		// The delay is fixed when posted: 100 ms after the last round so the finish branch runs
  		// soon, otherwise testtimedex.
  		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startTest();
			}
		}, curtestindex==testcount?100:testtimedex);// 延迟一定时间后开始新一轮测试
 
	}

	/**
	 * Ends the call through TelecomManager. Any failure is thrown to the caller, and every caller
	 * here catches it.
	 */
	private void stopCall() throws Exception {// 停止通话

		((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();

	}
 
	private TelephonyManager mTelephonyManager = null;
	private MyPhoneStateListener mPhoneStateListener = null;
	/**
	 * 0 between runs, 1..testcount during a round, and testcount+1 briefly in the call that
	 * finishes the run.
	 */
	private int curtestindex = 0;// 当前测试次序
	/**
	 * The previous call state; it is updated only at the end of onCallStateChanged, so the IDLE
	 * branch compares against the old state.
	 */
	private int mCallState = TelephonyManager.CALL_STATE_IDLE;// 当前呼叫状态(IDLE)
   
	private OnVoiceListener mOnVoiceListener =null;
   private class MyPhoneStateListener extends PhoneStateListener {//电话呼叫监听
	    public void onCallStateChanged(int state, String incomingNumber) {// 重写方法,
		// state改变时的回调方法

		super.onCallStateChanged(state, incomingNumber);

		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {// 摘机(拨号或通话中)
			MyLog.i("awen", "CALL_STATE_OFFHOOK");
			
			if(!startwithcallconnect) {// 如果是已拨出作为开始时间

			iscalling = true;
			// Ends the call after testlength; the IDLE that follows runs stopTest.
			mHandler.postDelayed(mRunnable, testlength);// 多少秒后挂断 
			mTimer = new Timer();
			mTask = new Task();
			// First sample after 100 ms, then every testfreq ms.
			mTimer.schedule(mTask, 100, testfreq);
				  } } else if (state == TelephonyManager.CALL_STATE_IDLE) {// 如果当前是电话闲置状态时(没有接收电话也没有通话电话)
			// A round ends if sampling was running, or in connect mode if the call had been
			// off-hook, which covers a call dropped before the connect broadcast. An IDLE with no
			// call before it changes nothing.
			if (iscalling || (startwithcallconnect && mCallState == TelephonyManager.CALL_STATE_OFFHOOK)) {// 如果前一个状态是通话中,则说明通话结束了,需要进行下一次拨号
				iscalling=false;
	 			stopTest();
	  			try {
						// Drops a pending hang-up when the call ended early, so it cannot end the
						// next round's call.
						mHandler.removeCallbacks(mRunnable);
				} catch (Exception e) {
				      e.printStackTrace();
			      }
			}
		}

		mCallState = state;
		MyLog.d("awen", "mCallState:" + mCallState);
	}

	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		// A reading of 85 is skipped for both the label and the round statistics.
		nowrxlev= PhoneInfoUtil.getRxlev(signalStrength);
		if(nowrxlev!=85)
		{
			// Shows the reported network type unless it is "LTE" or "UNKNOWN"; in that case it
			// shows "TD" if the LAC exceeds the province LAC, otherwise "GSM".
			tv_cgi.setText(String.format(strformat_cgi, PhoneInfoUtil.getLac(VoiceService.this),PhoneInfoUtil.getCid(VoiceService.this),nowrxlev,(!PhoneInfoUtil.getMobileNetWorkType(VoiceService.this).equals("LTE")&&!PhoneInfoUtil.getMobileNetWorkType(VoiceService.this).equals("UNKNOWN")?PhoneInfoUtil.getMobileNetWorkType(VoiceService.this):(PhoneInfoUtil.getLac(VoiceService.this)>ProvinceLacInfo.getProvinceLac(VoiceService.this)?"TD":"GSM"))));
 			sumrxlev.add(nowrxlev);
			// maxrxlev still 0 marks the first sample of the round, which sets both bounds.
			if(maxrxlev==0)
				minrxlev=maxrxlev=nowrxlev;
			else
			{
				if(nowrxlev>maxrxlev)
				maxrxlev=nowrxlev;
				if(nowrxlev<minrxlev)
					minrxlev=nowrxlev;
			}
				
		}
		
	}

};

	/**
	 * Runs on the Timer thread and appends the latest level to rxlevlist, dropping the oldest
	 * entry past 58. The view update is handed to a Handler because views can't be touched from
	 * this thread. OnCollectData also runs on this thread.
	 */
	private class Task extends TimerTask {
        @Override
        public void run() {  
        	  MyLog.d("awen", "voicetesttask collect come in");
          	  // With testfreq 1000 the chart holds about the last 58 seconds.
          	  if (rxlevlist.size() >= 58)
              rxlevlist.remove(0);// 超过范围剔除
          	  rxlevlist.add(nowrxlev);
               mHandler_updateview.sendEmptyMessage(0);
               
               if (mOnVoiceListener != null)
      			mOnVoiceListener.OnCollectData();
          
        }

	}

	private Runnable mRunnable = new Runnable() {
		public void run() {
 			try {
				stopCall();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
		
	/**
	 * Handlers built in field initializers use the looper of the thread creating the service, so
	 * checkTopActivity and view updates run there.
	 */
	private Handler mHandler_checkTop = new Handler() {//显示切屏Handler
	    @Override
	    public void handleMessage(Message msg) {
	    	checkTopActivity();
	    };
	};

	private Handler mHandler_updateview = new Handler() {// 刷新界面Handler
	    @Override
	    public void handleMessage(Message msg) {
	    	MyLog.d("awen", rxlevlist.toString());
	    	tv_cgi.setText(String.format(strformat_cgi, PhoneInfoUtil.getLac(VoiceService.this),PhoneInfoUtil.getCid(VoiceService.this),nowrxlev,(!PhoneInfoUtil.getMobileNetWorkType(VoiceService.this).equals("LTE")&&!PhoneInfoUtil.getMobileNetWorkType(VoiceService.this).equals("UNKNOWN")?PhoneInfoUtil.getMobileNetWorkType(VoiceService.this):(PhoneInfoUtil.getLac(VoiceService.this)>ProvinceLacInfo.getProvinceLac(VoiceService.this)?"TD":"GSM"))));
	    	mChartView.update(rxlevlist);
	    }
	};
       
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); // 获得广播Action
			MyLog.d("awen", "接收接通广播");
			if (action.equals(ACTION_CALL_CONNECT)) {
				if(startwithcallconnect) {// 如果是以接通作为开始时间
				iscalling=true;
				mHandler.postDelayed(mRunnable, testlength);// 多少秒后挂断
				mTimer = new Timer();
				mTask = new Task();
				mTimer.schedule(mTask, 100, testfreq); }
			}
		}
	};

	/**
	 * Reported with each round; false only after the stop button.
	 */
	private boolean hunghup =true;
	private String starttime = "";

	/**
	 * True for a whole run; keeps the 100 ms poll alive.
	 */
	private boolean isTesting = false;// 否在测试中

	/**
	 * True from call start until its IDLE or the stop button; it gates checkTopActivity and the
	 * end of a round.
	 */
	private boolean iscalling = false;

	private int maxrxlev;// 最大信号强度
	private int minrxlev;// 最小信号强度
	private Timer mTimer;
	private Task mTask;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams mParams;// 浮动界面参数

	private RelativeLayout mOverlayout = null;// 浮动窗口
 	private TextView tv_title;
 	private TextView tv_content;
 	private RxlevChartView mChartView;// chartview绘图
	private TextView tv_cgi;
	private Button btn_stop;
 
	private String strformat = "第%d次测试,(共%d次,每次时长%d秒)";
	private String strformat_cgi="CGI:%d-%d\t%ddBm\t%s";

    /**
     * Per-round samples from the signal listener, cleared in startTest and averaged in stopTest;
     * rxlevlist is filled by Task and kept across rounds.
     */
    private List<Integer> sumrxlev = new ArrayList<Integer>();
	private Handler mHandler = new Handler();
	private int nowrxlev;//当前信号强度
	private Vector<Integer> rxlevlist = new Vector<Integer>();// 信号值列表
 
	
	@Override
	public void onCreate() {
		super.onCreate();

		
		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);// 获取系统电话服务类
		mPhoneStateListener = new MyPhoneStateListener();
		
 		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		mOverlayout = (RelativeLayout) inflater.inflate(
				R.layout.testtaskvoiceview,// 从xml获取View
				null);
          tv_title=(TextView)mOverlayout.findViewById(R.id.tv_title);
          tv_content=(TextView)mOverlayout.findViewById(R.id.tv_content);
          
         mChartView=(RxlevChartView)mOverlayout.findViewById(R.id.rxlevChartView);
         tv_cgi=(TextView)mOverlayout.findViewById(R.id.tv_cgi);
           btn_stop=(Button)mOverlayout.findViewById(R.id.btn_stop);
           tv_title.setText("语音测试");
           
           // The chart keeps this Vector; rxlevlist is only cleared, never reassigned, so the
           // chart stays in sync.
           mChartView.init(VoiceService.this, rxlevlist);
           // Uses the defaults because setters have not run yet; startTest rewrites it with the
           // configured values.
           tv_content.setText(String.format(strformat, 1, testcount, testlength/1000));
           
   			tv_content.setVisibility(View.GONE);
			if(showTestCount)
 			{
 				tv_content.setVisibility(View.VISIBLE);
 			}

           btn_stop.setOnClickListener(new View.OnClickListener() {//结束测试按钮
 			@Override
			public void onClick(View arg0) {
        	   // Setting the index to testcount makes the startTest posted by stopTest end the run
        	   // after 100 ms.
        	   curtestindex=testcount;			
        	   iscalling=false;
        	   mHandler.removeCallbacks(mRunnable);
        	   hunghup = false;// 不挂上电话
			try {
				stopCall();
 			} catch (Exception e) {
				e.printStackTrace();
			}
        	   stopTest();
        	    
		}
		});
		      Log.i("lgy", "lgy");

		try {
			// A layout without this view gives a null button, and the exception is caught here.
			btn_hf=(Button)mOverlayout.findViewById(R.id.tv_HF);
			btn_hf.setSelected(false);
			btn_hf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_hf.setSelected(!btn_hf.isSelected());
				      Log.i("lgy", "hahaha");
					if(btn_hf.isSelected()){
						OpenSpeaker();
					}
					else{
						CloseSpeaker();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取浮动窗口布局参数
		mWindowManager = (WindowManager) getSystemService("window");
		mParams = new WindowManager.LayoutParams();
		mParams.format = android.graphics.PixelFormat.TRANSLUCENT;// 设置透明
		// A system overlay window that does not take focus and passes touches outside it to the
		// windows below.
		mParams.type = WindowManager.LayoutParams.TYPE_PHONE;// 2,002(非Activity)
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;			
		mParams.width = WindowManager.LayoutParams.MATCH_PARENT;// 布局宽高
		mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	 
		DisplayMetrics dm = new DisplayMetrics();
 		mWindowManager.getDefaultDisplay().getMetrics(dm);
           curtestindex = 0;	
	}
	      /**
	       * Saves the call volume, then turns on the speaker at maximum volume only if it was off.
	       */
	      public void OpenSpeaker() {
			    try {
					   AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					   currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
					  if (!audioManager.isSpeakerphoneOn()) {
					     audioManager.setSpeakerphoneOn(true);
					     audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					    	audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
					    	AudioManager.STREAM_VOICE_CALL);
					   }
					} catch (Exception e) {
						e.printStackTrace();
					}
			 }
			   
			 /**
			  * Turns the speaker off and restores the saved volume; if OpenSpeaker never ran, the
			  * volume is set to 0.
			  */
			 public void CloseSpeaker() {
			     try {
					    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					      if (audioManager != null) {
					             if (audioManager.isSpeakerphoneOn()) {
					            	audioManager.setSpeakerphoneOn(false);
					             audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					                   currVolume,
					                    AudioManager.STREAM_VOICE_CALL);
					            }
					         }
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
	 
	@Override
	public void onDestroy() {
		try {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
 	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if it is killed after being started.
		return START_STICKY;
	}

 

}
