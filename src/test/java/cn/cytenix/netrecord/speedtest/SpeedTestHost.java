package cn.cytenix.netrecord.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.util.NetWorkUtil;

import appserver.AppServer;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The part of a device the speed tests need from the host beyond Robolectric's defaults: services bound
 * the way the system binds them, and a SystemClock.sleep that sleeps.
 */
public final class SpeedTestHost {
	private SpeedTestHost() {
	}

	/**
	 * On a device SystemClock.sleep waits; Robolectric's only moves its clock on, so the engines' timing
	 * loops would run through their test length at once. This one waits for real and moves the clock on
	 * to at least the time the sleeper wakes.
	 */
	@Implements(SystemClock.class)
	public static class RealSleepClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			long start = SystemClock.uptimeMillis();
			long wake = start + millis;
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			synchronized (RealSleepClock.class) {
				long now = SystemClock.uptimeMillis();
				// a clock that went back was reset for the next test: a thread left over from the one before
				// must not move it on
				if (now >= start && now < wake) {
					ShadowPausedSystemClock.sleep(wake - now);
				}
			}
		}
	}

	/** Creates the app's service and hands its binder to whoever binds it, as the system does. */
	public static <T extends Service> T serve(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.setupService(cls);
		Intent intent = new Intent(app, cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
				service.onBind(intent));
		return service;
	}

	/**
	 * What the phone and the main menu give a test screen: a SIM, the app's permissions, a user the server
	 * knows, the test configuration fetched and stored as the main menu stores it (the FTP rows in
	 * T_FtpAddress), and the bound GeneralService.
	 */
	public static AppServer signIn(String imsi) throws Exception {
		AppServer server = AppServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		HashMap<String, Object> reg = new HashMap<>();
		reg.put("username", "13800000009");
		reg.put("phonenumber", "13800000009");
		post(app, "/userInfo/RegisterAction.aspx", reg);
		app.getSharedPreferences("OFFLINE_CONFIG", 0).edit().putBoolean("OFFLINE_FLAG", false).commit();
		JSONObject datas = post(app, "/Test/GetConfig.aspx", null).getJSONObject("Datas");
		TestConfUtil.getInstance(app).setmJsonObj(datas);
		SQLiteDatabase db = new SQLiteHelperOfConfig(app).getWritableDatabase();
		FtpAddressInfoDB.deleteBytype(db, 0);
		JSONArray ftp = datas.getJSONArray("ftp");
		for (int i = 0; i < ftp.length(); i++) {
			JSONArray row = ftp.getJSONArray(i);
			Config_FTP c = new Config_FTP();
			c.setType(0);
			c.setIp(row.getString(0));
			c.setPort(row.getInt(1));
			c.setUsername(row.getString(2));
			c.setPassword(row.getString(3));
			c.setUpload(row.getString(4));
			c.setName(row.getString(5));
			c.setDownload_filename_1(row.getString(6));
			c.setDownload_filesize_1(row.getLong(7));
			c.setUpload_filefilesize_1(row.getLong(8));
			FtpAddressInfoDB.insert(db, c);
		}
		db.close();
		serve(GeneralService.class);
		return server;
	}

	private static JSONObject post(Context context, String url, HashMap<String, Object> params) throws Exception {
		Message msg = Message.obtain();
		NetWorkUtil.getInstance().request(context, url, params, msg, 0);
		return new JSONObject(String.valueOf(msg.obj));
	}

	/** The text of the last toast shown, IToast's among them (they carry their text in a view). */
	public static String lastToast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null) {
			return "";
		}
		if (toast.getView() instanceof android.view.ViewGroup
				&& ((android.view.ViewGroup) toast.getView()).getChildAt(0) instanceof android.widget.TextView) {
			return ((android.widget.TextView) ((android.view.ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
		}
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The extras the main menu gives a function's screen. */
	public static Intent menuIntent(Class<?> screen, String funcName) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("funcname", funcName)
				.putExtra("showname", funcName).putExtra("datatype", funcName);
	}

	/** Runs the services the app started, as the system does (the upload queue's consumer among them). */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(cls, started).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper (its clock moving on as time passes) until done holds, for at most ms milliseconds; returns whether it holds. */
	public static boolean waitFor(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}
}
