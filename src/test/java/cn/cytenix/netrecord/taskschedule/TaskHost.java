package cn.cytenix.netrecord.taskschedule;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import appserver.AppServer;

import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.db.SilentAcquisitionDB;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.tasksqlite.AppUsageTable;
import cn.cytenix.netrecord.tasksqlite.DataCollectionTable;
import cn.cytenix.netrecord.tasksqlite.NetworkUsageTable;
import cn.cytenix.netrecord.tasksqlite.SQLiteHelper_Task;
import cn.cytenix.netrecord.tasksqlite.TaskInfoTable;
import cn.cytenix.netrecord.tasksqlite.TaskListTable;
import cn.cytenix.util.DateTimeUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The host side of the background jobs: the phone (an LTE cell, battery level), the server stand-in and its test
 * configuration, alarms fired and services run the way the system does it.
 */
public final class TaskHost {
	public static final String IMSI = "460001234567890";

	private TaskHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone in a fresh state; the tables the app keeps open across runs start over. */
	public static void setUp() throws Exception {
		AppServer.start().store.uploads.clear();
		Application app = app();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setCellLocation(cell(4100, 12345));
		battery(80);
		MtnosBaseApplication.mutex = new Semaphore(1);
		for (Class<?> table : new Class<?>[] { TaskListTable.class, TaskInfoTable.class, DataCollectionTable.class,
				AppUsageTable.class, NetworkUsageTable.class, SilentAcquisitionDB.class }) {
			table.getMethod("closeDb").invoke(null);
		}
		TestConfUtil.getInstance(app).setmJsonObj(new JSONObject(AppServer.data("core/config.json")));
		SpeedTestHost.serve(GeneralService.class);
	}

	public static GsmCellLocation cell(int lac, int cid) {
		GsmCellLocation location = new GsmCellLocation();
		location.setLacAndCid(lac, cid);
		return location;
	}

	/** A GPS fix at lat/lng (no accuracy given), delivered to the app's location listeners. */
	public static void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(0, () -> true);
	}

	public static void battery(int percent) {
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	/** The alarms armed for a receiver. */
	public static List<ScheduledAlarm> alarms(Class<?> receiver) {
		List<ScheduledAlarm> out = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
				out.add(alarm);
			}
		}
		return out;
	}

	/** Fires a receiver's alarms once and delivers them. */
	public static void fire(Class<?> receiver) {
		AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : alarms(receiver)) {
			shadowOf(manager).fireAlarm(alarm);
		}
		waitFor(0, () -> true);
	}

	/** The services started since the last call, by class. */
	public static List<Intent> started(Class<?> service) {
		List<Intent> out = new ArrayList<>();
		for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				out.add(i);
			}
		}
		return out;
	}

	/** Starts a service with the intent the app sent, as the system would. */
	public static <T extends Service> ServiceController<T> run(Class<T> service, Intent intent) {
		return Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}

	/** Waits until the service stops itself, then destroys it as the system would; returns whether it stopped. */
	public static boolean stopped(ServiceController<? extends Service> service, long ms, BooleanSupplier meanwhile) {
		boolean done = waitFor(ms, () -> meanwhile.getAsBoolean() && shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		return done;
	}

	/** Runs the main looper until done holds, for at most ms milliseconds, its clock kept up with real time. */
	public static boolean waitFor(long ms, BooleanSupplier done) {
		long start = System.currentTimeMillis();
		long clock = SystemClock.uptimeMillis();
		while (true) {
			long behind = clock + System.currentTimeMillis() - start - SystemClock.uptimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() - start > ms) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Rows of taskschedule.db. */
	public static List<List<String>> rows(String sql, String... args) {
		List<List<String>> out = new ArrayList<>();
		Cursor c = new SQLiteHelper_Task(app()).getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			List<String> row = new ArrayList<>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.add(c.getString(i));
			}
			out.add(row);
		}
		c.close();
		return out;
	}

	/** Jobs that end a period at minute 59 behave otherwise then: wait that minute out. */
	public static void awayFromHourEnd() throws InterruptedException {
		while (DateTimeUtil.getMinuteOfCurrDate() == 59) {
			Thread.sleep(1000);
		}
	}

	/** Boots the phone and fetches the server's tasks through the armed hourly alarm. */
	public static void bootAndFetchTasks() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(0, () -> true);
		fire(TaskReceiver.class);
		waitFor(10000, () -> rows("select * from T_TaskInfo").size() == 9);
	}
}
