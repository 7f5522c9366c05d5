/*
 * Runs one timed voice-call test in the background and hands its result on. onCreate listens for
 * call state and binds GeneralService; once bound, startTest resets the buffers and dials the
 * number stored under CALL_PHONENUMBER. When the call goes off-hook, a one-second Timer shows the
 * floating view and samples signal and cell data on each tick. After testLength, or on an early
 * hang-up, it ends the call and runs doneData. doneData summarises the samples, saves a history
 * record unless isLC is set, and queues a finish broadcast that is sent once this app is in front,
 * after which the service stops itself.
 */
package cn.cytenix.netrecord.voice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoVoice;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.ui.VoiceTestFloatView2;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceTestService extends Service {

	/**
	 * Buffers filled during one test and reset by startTest. They hold the serving-cell snapshots
	 * and the neighbour cells. In rxlevs and jarrayRxlev they hold one signal value and one
	 * type/lac/ci/signal object per sample.
	 */
	private JSONArray currentCellArray = new JSONArray();
	private JSONArray nrelCellArray = new JSONArray();
	private JSONObject generalJSONObj = new JSONObject();
	private TestInfoVoice testInfoVoice = new TestInfoVoice();
	private long beginCallTime;
	private String startTime = DateTimeUtil.getCurrDateTimeStr();
	private String address = "";
	private List<Integer> rxlevs = new ArrayList<Integer>();
	private JSONArray jarrayRxlev = new JSONArray();

	private Timer mTimer;
	private boolean mGeneralBound = false;
	private GeneralService mGeneralService;
	private SharedPreferences mPreferences;

	/**
	 * Reported in the finish broadcast; false only when the timer ran the full test length.
	 */
	private boolean isHandUpBySelf = true;
	/**
	 * Taken from the isLC extra; when true, doneData skips writing the history record.
	 */
	private boolean isLC=false;

	/**
	 * The test can only start here, because startTest needs mGeneralService. Later cell changes
	 * also trigger an extra sample on a new thread.
	 */
	private ServiceConnection mGeneralConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			mGeneralService = binder.getService();
			mGeneralService
					.setNumber(GV.getNumber(VoiceTestService.this));
			mGeneralBound = true;
			startTest();

			mGeneralService
					.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {

						@Override
						public void OnCellLocationChanged(int LAC, int CI) {
							new Thread() {
								public void run() {
									collectData();
								};
							}.start();
						}
					});
		}

		public void onServiceDisconnected(ComponentName name) {
			mGeneralBound = false;
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Discards everything collected for a previous test before dialling. The starttime from the
	 * general info becomes the history key and the broadcast's starttime extra.
	 */
	private void startTest() {
		beginCallTime = System.currentTimeMillis();
		currentCellArray = new JSONArray();
		nrelCellArray = new JSONArray();
		rxlevs.clear();
		jarrayRxlev = new JSONArray();
		generalJSONObj = mGeneralService.getGeneralInfo(1);
		startTime = generalJSONObj.optString("starttime");
		testInfoVoice = mGeneralService.getVoiceInfo();

		isHandUpBySelf = true;
		
		// Lets collectData record samples until doneData clears the flag.
		isTestting=true;

		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:"
				+ mPreferences.getString("CALL_PHONENUMBER", "")));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(callIntent);

	}

	/**
	 * Called from timer ticks and from cell-change threads. It posts 10001 so the signal sample is
	 * taken on the handler's thread, and it appends the current and neighbour cell objects
	 * directly. Being synchronized keeps it from interleaving with doneData.
	 */
	synchronized private void collectData() {
		if (mGeneralBound && isTestting) {

			try {
				changeDateHandler.sendEmptyMessage(10001);
				JSONObject cellInfo = mGeneralService.getCellInfo(1);
				JSONObject current = cellInfo.getJSONObject("current");
				currentCellArray.put(current);
				JSONArray nrelInfo = cellInfo.getJSONArray("nrel");
				for (int i = 0; i < nrelInfo.length(); i++) {
					nrelCellArray.put(nrelInfo.getJSONObject(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		phoneStateListener = new IPhoneStateListener();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// The same preferences file holds the number that startTest dials.
		mPreferences = getSharedPreferences("HISTORY_RECORD", 0);
		Intent intent = new Intent(this, GeneralService.class);
		bindService(intent, mGeneralConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent keeps the earlier values. Without a timelength extra the test lasts 15000
		// ms.
		if(intent!=null){
			isLC=intent.getBooleanExtra("isLC", false);
			address=intent.getStringExtra("address");
			testLength=intent.getIntExtra("timelength", 15000);			
			MyLog.d("tester", String.format("是否连测:%s,测试时长:%d秒",isLC?"是":"否",testLength/1000));
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// If the service is stopped mid-call, it ends the call and removes the floating view
		// first. It then tears down the listener, the binding and the timer, each in its own try
		// so one failure does not skip the rest.
		if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			try {
				((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
			changeDateHandler.sendEmptyMessage(10002);
		}

		try {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			unbindService(mGeneralConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(mTimer!=null){
				mTimer.cancel();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Created in a field initializer, so it runs on the thread that constructed the service. 10000
	 * shows the floating view, 10001 takes one signal sample and refreshes the view, and 10002
	 * removes the view.
	 */
	private Handler changeDateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10000) {
				String phonenumber = getSharedPreferences("HISTORY_RECORD", 0)
						.getString("CALL_PHONENUMBER", "10086");
				VoiceTestFloatView2.getInstance(VoiceTestService.this,
						VoiceTestView.class).showFloatView(phonenumber);
			}
			else if (msg.what == 10001) {

				// doneData also reads rxlevs and jarrayRxlev on the timer thread, so appends lock
				// the service.
				synchronized (VoiceTestService.this) {
					rxlevs.add(mGeneralService.getSignalStrength());
				}

				JSONObject signalObj;
				try {
					signalObj = new JSONObject();
					signalObj.put("type",
							mGeneralService.getNetworkType(1));
					signalObj.put("lac", mGeneralService.getLac());
					signalObj.put("ci", mGeneralService.getCi());
					signalObj.put("signal",
							mGeneralService.getSignalStrength());
					
					synchronized (VoiceTestService.this) {
						jarrayRxlev.put(signalObj);
					}
					
					VoiceTestFloatView2.getInstance(VoiceTestService.this,
							VoiceTestView.class).refreshFloatView(
							mGeneralService.getLac(),
							mGeneralService.getCi(),
							mGeneralService.getSignalStrength(),
							mGeneralService.getNetworkType(1),
							beginCallTime);

				} catch (Exception e) {
				}
			}

			else if (msg.what == 10002) {
				VoiceTestFloatView2.getInstance(VoiceTestService.this,
						VoiceTestView.class).removeFloatView();
			}

		};
	};

	private class IPhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			// Only the transition into off-hook starts a timer, so a repeated OFFHOOK callback
			// does not start a second one.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (lastCallState != state) {
					// count starts at -1, so the first tick, which runs with no delay, is tick 0
					// and shows the floating view.
					count = -1;
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
						public void run() {
							count++;
							if (count == 0) {
								changeDateHandler.sendEmptyMessage(10000);
							}

							new Thread() {
								public void run() {
									collectData();
								};
							}.start();

							// With testLength 15000 the test stops on tick 15, about 15 s after
							// pickup. It also stops on the first tick after the call has gone
							// idle.
							if (count == testLength/1000
									|| lastCallState == TelephonyManager.CALL_STATE_IDLE) {
								
								// Hangs up only while the call is still active.
								if (lastCallState != TelephonyManager.CALL_STATE_IDLE) {
									try {
										((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
																
								
								try {
									VoiceTestService.this.mTimer.cancel();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									telephonyManager
											.listen(phoneStateListener,
													PhoneStateListener.LISTEN_NONE);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Reaching the full length gives false; an earlier idle gives
								// true.
								isHandUpBySelf = count==testLength/1000?false:true;
								doneData();
								changeDateHandler.sendEmptyMessage(10002);
							}

						}
					}, 0, 1000);

				}
				break;
			default:
				break;
			}

			lastCallState = state;
		}
	};

	/**
	 * Runs on the timer thread. It summarises the samples, fills the end fields, and builds
	 * resultObj from general, dpt_call, cap_main and cap_nrel. The history copy instead keeps the
	 * per-second samples and the average that VoiceTestReport reads.
	 */
	protected synchronized void doneData() {
		
		isTestting=false;

		JSONObject resultObj = new JSONObject();
		
		JSONObject historyObj=new JSONObject();

		try {
			
			String endtimeStr=DateTimeUtil.getCurrDateTimeStr();

			int avgrxlev = 0;
			int maxrxlev = Integer.MIN_VALUE;
			int minrxlev = Integer.MAX_VALUE;

			// Sums for the average while tracking max and min. Samples -70 and -75 give -145,
			// which integer division below turns into an average of -72.
			for (int i = 0; i < rxlevs.size(); i++) {
				avgrxlev += rxlevs.get(i);
				if (rxlevs.get(i) > maxrxlev) {
					maxrxlev = rxlevs.get(i);
				}
				if (rxlevs.get(i) < minrxlev) {
					minrxlev = rxlevs.get(i);
				}
			}

			// With no samples, all three values fall back to -113 so the record still carries
			// numbers.
			if (rxlevs.size() == 0) {				
				maxrxlev = -113;
				minrxlev = -113;
				avgrxlev = -113;

			}

			if (rxlevs.size() > 0) {
				avgrxlev = avgrxlev / rxlevs.size();
			}
					
			generalJSONObj.put("type", "语音测试");
			generalJSONObj.put("endtime", endtimeStr);			
			generalJSONObj.put("address", address+"");
			generalJSONObj.put("baidu_address_end",mGeneralService.getAddr());
			generalJSONObj.put("longitude_baidu_end",mGeneralService.getBaiduLng());
			generalJSONObj.put("latitude_baidu_end",mGeneralService.getBaiduLat());
			generalJSONObj.put("longitude_wgs84_end",mGeneralService.getWgs84Lng());
			generalJSONObj.put("latitude_wgs84_end",mGeneralService.getWgs84Lat());

			testInfoVoice.setEndtime(endtimeStr);
			testInfoVoice.setCallee(mPreferences
					.getString("CALL_PHONENUMBER", ""));

			testInfoVoice.setMaxrxlev(maxrxlev);
			testInfoVoice.setMinrxlev(minrxlev);

			resultObj.put("general", generalJSONObj);
			resultObj.put("dpt_call", testInfoVoice.getJsonObject());
			resultObj.put("cap_main", currentCellArray);
			resultObj.put("cap_nrel", nrelCellArray);
			
			if(!isLC){
				
				historyObj.put("general", generalJSONObj);
				historyObj.put("dpt_call", testInfoVoice.getJsonObject());
				historyObj.put("rxlevs", jarrayRxlev);
				historyObj.put("avgrxlev", avgrxlev);
						
				
				SQLiteHelperOfHistoryRecord sqlHelper = new SQLiteHelperOfHistoryRecord(
						this);
				SQLiteDatabase db = sqlHelper.getWritableDatabase();
				HistoryDB.insert(db, 5,startTime,
						historyObj.toString());
				db.close();
				
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			// Any failure while building the result stops the service without a broadcast.
			handlerSendBroadcast.sendEmptyMessage(-1);
			return;
		}

		String data = null;
		while (true) {
			try {
				data = resultObj.toString();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				SystemClock.sleep(100);
			}
		}

		Intent intent = new Intent("cn.cytenix.netrecord.voicefinish");
		intent.putExtra("datas", data);
		intent.putExtra("starttime", startTime);
		intent.putExtra("isHandUpBySelf", isHandUpBySelf);		
		intent.putExtra("beginCallTime", beginCallTime);
		Message msg = new Message();
		msg.obj = intent;
		
		// The broadcast goes through handlerSendBroadcast, so the foreground checks run on the
		// handler's thread rather than the timer thread.
		handlerSendBroadcast.sendMessageDelayed(msg, 100);
	}

	private Handler handlerSendBroadcast = new Handler() {
		public void handleMessage(Message msg) {

			// what -1 is the error path from doneData.
			if (msg.what == -1) {
				stopSelf();
			} else {

				if (msg.obj != null) {
					String packagename = "";
					ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					// 获取正在运行的任务
					List<ActivityManager.RunningTaskInfo> infos = activityManager
							.getRunningTasks(1);
					if (infos != null && infos.size() > 0) {
						packagename = infos.get(0).topActivity.getPackageName();
					}

					SharedPreferences pres = getSharedPreferences("VoiceTest",
							Context.MODE_PRIVATE);
					// Waits until the VoiceTest "State" flag is true and this app's package owns
					// the top running task. Otherwise the same intent is re-posted every 100 ms
					// with no retry limit, and the service stays alive meanwhile.
					if (pres.getBoolean("State", false) == true
							&& getPackageName().equals(packagename)) {
						MyLog.d("tester", "发送广播");
						sendBroadcast((Intent) msg.obj);
						stopSelf();
					} else {
						Message msg2 = new Message();
						msg2.obj = msg.obj;
						handlerSendBroadcast.sendMessageDelayed(msg2, 100);
					}

				}
			}
		};
	};

	private IPhoneStateListener phoneStateListener = null;// 电话状态监听器
	private TelephonyManager telephonyManager = null;// 电话管理器

	/**
	 * Tick counter of the running timer, reset to -1 each time a call goes off-hook.
	 */
	private int count = -1;
	private int testLength=15000;
	
	private boolean isTestting=false;
	/**
	 * Last state the listener saw; the timer reads it to notice that the call has ended. -1 means
	 * no state yet.
	 */
	private int lastCallState=-1;

}
