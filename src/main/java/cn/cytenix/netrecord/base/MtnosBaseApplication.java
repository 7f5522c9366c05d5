/*
 * Application that sets up crash reporting, DNS caching and the map engine at launch and, on
 * demand, turns telephony events into callbacks on itself. accessBaseInfo registers a phone-state
 * listener and adds an MtnosBaseInfoObserver to the shared MtnosBaseInfoObservable, with this
 * application as its IMtnosBaseInfoNotify target. Each callback copies the reported value into the
 * application's own MtnosBaseInfo snapshot, which getBaseInfo exposes. That snapshot stays null
 * until accessBaseInfo runs, so the callbacks do nothing before then. The static instance set in
 * onCreate lets the map listener reach the application.
 */
package cn.cytenix.netrecord.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.cytenix.mailmodel.MailTools;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.ScreenManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.security.Security;
import java.util.List;
import java.util.concurrent.Semaphore;

public class MtnosBaseApplication extends Application implements
		IMtnosBaseInfoNotify {
	private static MtnosBaseApplication mInstance = null;
	public static boolean hasForegroundTest = false;
	public static Semaphore mutex = new Semaphore(1);
	/**
	 * Cleared by MyGeneralListener when the map engine reports a non-zero permission state, and
	 * set again on zero.
	 */
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;
	protected boolean mBaseInfoAccessible = false;
	protected MtnosBaseInfoObservable.MtnosBaseInfo mBaseInfo = null;

	@Override
	public boolean onCellLocationChanged(CellLocation location) {
		if (mBaseInfo != null) {
			mBaseInfo.setCellLocation(location);
			MyLog.d("BASEINFO", "In Application onCellLocationChanged:"
					+ location.toString());
		}
		// Every callback returns false; MtnosBaseInfoObserver ignores the result.
		return false;
	}

	@Override
	public boolean onSignalStrengthsChanged(SignalStrength strength) {
		if (mBaseInfo != null) {
			mBaseInfo.setSignalStrength(strength);
			MyLog.d("BASEINFO", "In Application onSignalStrengthsChanged:"
					+ strength.toString());
		}

		return false;
	}

	@Override
	public boolean onCallStateChanged(int state, String incomingNumber) {
		if (mBaseInfo != null) {
			mBaseInfo.setCallState(state);
			mBaseInfo.setIncomingNumber(incomingNumber);
			MyLog.d("BASEINFO", "In Application onCallStateChanged:[CallState:"
					+ state + ",IncomingNumber:" + incomingNumber + "]");
		}

		return false;
	}

	@Override
	public boolean onDataConnectionStateChanged(int state, int networkType) {
		if (mBaseInfo != null) {
			mBaseInfo.setNetWorkState(state);
			mBaseInfo.setNetWorkType(networkType);
			MyLog.d("BASEINFO",
					"In Application onDataConnectionStateChanged:[netWorkState:"
							+ state + ",networkType:" + networkType + "]");
		}

		return false;
	}

	@Override
	public boolean onCellInfoChanged(List<CellInfo> infoList) {
		if (mBaseInfo != null) {
			mBaseInfo.setCellInfoList(infoList);
			MyLog.d("BASEINFO", "In Application onCellInfoChanged:"
					+ infoList.toString());
		}

		return false;
	}

	public boolean isBaseInfoAccessible() {
		return mBaseInfoAccessible;
	}

	public void accessBaseInfo() {
		if (!mBaseInfoAccessible) {
			// The flag is set first, so a second call never registers a second listener or
			// observer.
			mBaseInfoAccessible = true;

			initSysListener();
			// A fresh snapshot bound to the singleton, separate from the observable's own
			// MtnosBaseInfo; only this class's callbacks fill it.
			mBaseInfo = MtnosBaseInfoObservable.getInstance().new MtnosBaseInfo();
			// addObserver replays the observable's current values at once, so the snapshot is
			// seeded before the next system event. new Handler() binds to the calling thread's
			// Looper, so this must run on a thread that has one, such as the main thread.
			MtnosBaseInfoObservable.getInstance().addObserver(
					new MtnosBaseInfoObserver(this, new Handler()));
		}
	}

	public MtnosBaseInfoObservable.MtnosBaseInfo getBaseInfo() {
		return mBaseInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 捕获程序crash日志,发送到制定邮件
		Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler());

		// A TTL of 0 turns off caching of both successful and failed DNS lookups.
		System.setProperty("networkaddress.cache.ttl", "0");
		System.setProperty("networkaddress.cache.negative.ttl", "0");
		Security.setProperty("networkaddress.cache.ttl", "0");
		Security.setProperty("networkaddress.cache.negative.ttl",
				"0");

		AssetsDatabaseManager.initManager(this);
		// Must be set before initEngineManager, because its failure toast and MyGeneralListener
		// both call getInstance().
		mInstance = this;
		// 初始化地图引擎
		initEngineManager(this);
	}

	protected void initSysListener() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_CELL_INFO is requested only from API 17 on; older devices get the other four
		// events.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			telephonyManager.listen(
					new MtnosPhoneStateListener(),
					PhoneStateListener.LISTEN_CELL_INFO
							| PhoneStateListener.LISTEN_CALL_STATE
							| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
							| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
							| PhoneStateListener.LISTEN_CELL_LOCATION);
		} else {
			telephonyManager.listen(new MtnosPhoneStateListener(),
					PhoneStateListener.LISTEN_CALL_STATE
							| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
							| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
							| PhoneStateListener.LISTEN_CELL_LOCATION);
		}
	}

	// 初始化地图引擎
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		// init runs on every call, even when the manager already existed; a false result only
		// shows a toast.
		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(
					MtnosBaseApplication.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}

	}

	public static MtnosBaseApplication getInstance() {
		return mInstance;
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
				MyLog.d("awen", "您的网络出错啦！");
			} else if (iError == 3) {
				MyLog.d("awen", "输入正确的检索条件！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				MyLog.d("awen",
						"请在 IApplication.java文件输入正确的授权Key,并检查您的网络连接是否正常");
				MtnosBaseApplication.getInstance().m_bKeyRight = false;
			} else {
				MtnosBaseApplication.getInstance().m_bKeyRight = true;
				MyLog.d("awen", "key认证成功");
			}
		}

	}

	// 发送异常日志类
	public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String strimsi = "";
			try {
				// A null IMSI, or a SecurityException when the permission is missing, leaves the
				// field empty.
				strimsi = phoneManager.getSubscriberId() == null ? ""
						: phoneManager.getSubscriberId();
			} catch (SecurityException e) {
				strimsi = "";
			}
			String manufacturer = (Build.MANUFACTURER == null) ? ""
					: Build.MANUFACTURER;
			String board = (Build.BOARD == null) ? "" : Build.BOARD;
			String model = (Build.MODEL == null) ? "" : Build.MODEL;
			String release = (Build.VERSION.RELEASE == null) ? ""
					: Build.VERSION.RELEASE;
			String packagename = getPackageName();
			String errorMsg = Log.getStackTraceString(ex);
			if (errorMsg == null) {
				errorMsg = ex.getMessage() == null ? "" : ex.getMessage();
			}
			final SharedPreferences mPreferences = getSharedPreferences(
					"CRASH_INFO", MODE_PRIVATE);
			final String content = String
					.format("MANUFACTURER:%s\r\nBOARD:%s\r\nMODEL:%s\r\nRELEASE:%s\r\nVERSION:V%s\r\nIMSI:%s\r\n包名:%s\r\n\r\n%s",
							manufacturer, board, model, release, getResources()
									.getString(R.string.version), strimsi,
							packagename, errorMsg);
			try {
				// The hash of the report works as a dedup key: mail goes out only when it differs
				// from the hash stored after the last successful send, so a repeated identical
				// crash is not resent.
				final int hashcode = content.hashCode();
				if (mPreferences.getInt("CRASH_CONTENT_HASHCODE", 0) != hashcode) {
					// Sending runs on its own thread to keep network work off the crashing thread.
					// If the send fails or is cut off by the exit below, nothing is stored, and
					// the next crash with the same report tries again.
					new Thread() {
						@Override
						public void run() {
							try {
								String crashtime = DateTimeUtil
										.getCurrDateTimeStr();
								String content_email = crashtime + "\r\n"
										+ content;
								MailTools.sendEmail(getString(R.string.crash_mail_host),
										getString(R.string.crash_mail_port),
										"crash-sender@mail.example",
										"<MAIL_PASSWORD>",
										new String[] { "crash-inbox@mail.example" },
										getResources().getString(
												R.string.app_name)
												+ "bug", content_email, null);
								MyLog.e("awen", "发送异常日志邮件成功...");
								// Saved only after sendEmail returns, which is what makes a failed
								// send retryable.
								mPreferences
										.edit()
										.putString("CRASH_CONTENT", content)
										.putInt("CRASH_CONTENT_HASHCODE",
												hashcode)
										.putString("LASTTIME", crashtime)
										.commit();
							} catch (Exception e) {
								e.printStackTrace();
								MyLog.e("awen", "发送异常日志邮件失败..." + e.getMessage());
							}
						}
					}.start();
				} else {
					MyLog.e("awen", "该异常已发送~~~~");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new Thread() {
				@Override
				public void run() {
					// Toast needs a Looper on the calling thread, so this new thread prepares one
					// and then loops so the toast can show.
					Looper.prepare();

					Toast.makeText(getApplicationContext(),
							"很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();

					Looper.loop();
				}
			}.start();
			// The 3000 ms pause gives the toast and the mail thread time to run before all
			// activities are closed and the process is killed. System.exit(1) follows as a second
			// exit.
			SystemClock.sleep(3000);
			ScreenManager sm = ScreenManager.getScreenManager();
			sm.popAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

}
