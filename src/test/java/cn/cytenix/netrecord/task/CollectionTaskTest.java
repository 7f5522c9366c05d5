package cn.cytenix.netrecord.task;

import static cn.cytenix.netrecord.taskschedule.TaskHost.alarms;
import static cn.cytenix.netrecord.taskschedule.TaskHost.app;
import static cn.cytenix.netrecord.taskschedule.TaskHost.fire;
import static cn.cytenix.netrecord.taskschedule.TaskHost.fix;
import static cn.cytenix.netrecord.taskschedule.TaskHost.rows;
import static cn.cytenix.netrecord.taskschedule.TaskHost.run;
import static cn.cytenix.netrecord.taskschedule.TaskHost.started;
import static cn.cytenix.netrecord.taskschedule.TaskHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import appserver.AppServer;
import appserver.Store;

import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.taskschedule.CollectionUploadReceiver;
import cn.cytenix.netrecord.taskschedule.ScheduleTaskReceiver;
import cn.cytenix.netrecord.taskschedule.TaskHost;
import cn.cytenix.netrecord.tasksqlite.AppUsageTable;
import cn.cytenix.util.DateTimeUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The collection tasks: idle and busy collection, app and network usage, and their upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class CollectionTaskTest {
	private TelephonyManager tm;

	@Before
	public void setUp() throws Exception {
		TaskHost.setUp();
		TaskHost.awayFromHourEnd();
		tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		TaskHost.bootAndFetchTasks();
		started(Object.class);
		fire(ScheduleTaskReceiver.class);
	}

	private static List<JSONObject> collected(String taskid, String type) throws Exception {
		List<JSONObject> out = new java.util.ArrayList<>();
		for (List<String> row : rows("select data from T_DataCollection where taskid=? and type=?", taskid, type)) {
			out.add(new JSONObject(row.get(0)).getJSONArray("data").getJSONObject(0));
		}
		return out;
	}

	@Test
	public void idleCollectionRecordsTheCellWhereTheLocationServiceLastFoundThePhone() throws Exception {
		assertEquals(10000, alarms(IdleCollectionReceiver.class).get(0).interval);
		run(IdleLocationService.class, started(IdleLocationService.class).get(0));
		fix(39.9042, 116.4074);
		fire(IdleCollectionReceiver.class);
		// the alarm's record (one more when the cell listener is first registered)
		List<JSONObject> cells = collected("T1005", "0");
		JSONObject cell = cells.get(cells.size() - 1);
		assertEquals(4100, cell.getInt("gsmlac"));
		assertEquals("LTE", cell.getString("dstype"));
		// Baidu coordinates of the fix, in millionths of a degree
		assertEquals(116420046, cell.getInt("longitude_baidu"), 2);
	}

	@Test
	public void lowBatteryEndsIdleCollection() throws Exception {
		// under the task's minimum (30%): nothing is recorded and the collection stops
		TaskHost.battery(20);
		fire(IdleCollectionReceiver.class);
		assertTrue(collected("T1005", "0").isEmpty());
		assertTrue(alarms(IdleCollectionReceiver.class).isEmpty());
		assertEquals(IdleLocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		// the system's low-battery broadcast ends it too
		TaskHost.battery(80);
		fire(ScheduleTaskReceiver.class);
		assertEquals(1, alarms(IdleCollectionReceiver.class).size());
		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		waitFor(0, () -> true);
		assertTrue(alarms(IdleCollectionReceiver.class).isEmpty());
	}

	@Test
	public void busyCollectionRecordsTheCellDuringCalls() throws Exception {
		assertEquals(3600000, alarms(BusyCollectionReceiver.class).get(0).interval);
		fire(BusyCollectionReceiver.class);
		shadowOf(tm).setCellLocation(TaskHost.cell(4100, 12399));
		assertTrue(collected("T1006", "0").isEmpty());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCellLocation(TaskHost.cell(4101, 22222));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(tm).setCellLocation(TaskHost.cell(4100, 12345));
		List<JSONObject> cells = collected("T1006", "0");
		assertEquals(2, cells.size());
		assertEquals(12399, cells.get(0).getInt("ci"));
		assertEquals(22222, cells.get(1).getInt("ci"));
		assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, cells.get(1).getInt("callstatus"));
	}

	private static ActivityManager.RunningTaskInfo front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		return task;
	}

	@Test
	public void appUsageRecordsHowLongEachAppWasInFront() throws Exception {
		assertEquals(15000, alarms(AppUsageReceiver.class).get(0).interval);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(front("com.example.news")));
		fire(AppUsageReceiver.class);
		Thread.sleep(50);
		fire(AppUsageReceiver.class);
		shadowOf(am).setTasks(Collections.singletonList(front("com.example.maps")));
		fire(AppUsageReceiver.class);
		List<List<String>> used = rows("select date, app_name, time, taskid from T_AppUsage");
		assertEquals(1, used.size());
		assertEquals(Arrays.asList(DateTimeUtil.getCurrDateStr(), "com.example.news"), used.get(0).subList(0, 2));
		assertTrue(Long.parseLong(used.get(0).get(2)) >= 50);
		assertEquals("T1007", used.get(0).get(3));
	}

	private static void network(int type, NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		waitFor(0, () -> true);
	}

	@Test
	public void networkUsageRecordsConnectedTimePerNetwork() throws Exception {
		fire(NetworkUsageReceiver.class);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		Thread.sleep(50);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		List<List<String>> used = rows("select date, type, time, taskid from T_NetworkUsage");
		assertEquals(1, used.size());
		assertEquals(Arrays.asList(DateTimeUtil.getCurrDateStr(), "WIFI"), used.get(0).subList(0, 2));
		assertTrue(Long.parseLong(used.get(0).get(2)) >= 50);
		assertEquals("T1008", used.get(0).get(3));
	}

	@Test
	public void shutdownAfterADisconnectRecordsNoSecondRow() throws Exception {
		fire(NetworkUsageReceiver.class);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		waitFor(0, () -> true);
		assertEquals(1, rows("select * from T_NetworkUsage").size());
	}

	@Test
	public void collectedDataGoesUpAsOneZipPerTaskWhenOnline() throws Exception {
		fire(IdleCollectionReceiver.class);
		// yesterday's app use is summed up before the upload
		AppUsageTable.openDb(app());
		AppUsageTable.insert(DateTimeUtil.getFormatDate(new Date(System.currentTimeMillis() - 86400000L), "yyyy-MM-dd"),
				"com.example.news", 90000, "T1007");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		fire(CollectionUploadReceiver.class);
		Thread.sleep(200);
		assertTrue(AppServer.start().store.uploadsTo("/submit/CapturedFile.aspx").isEmpty());
		assertTrue(!collected("T1005", "0").isEmpty());

		shadowOf(cm).setActiveNetworkInfo(online);
		fire(CollectionUploadReceiver.class);
		Store store = AppServer.start().store;
		assertTrue(waitFor(10000, () -> store.uploadsTo("/submit/CapturedFile.aspx").size() == 2));
		assertTrue(waitFor(5000, () -> rows("select * from T_DataCollection").isEmpty()));
		for (Store.Upload upload : store.uploadsTo("/submit/CapturedFile.aspx")) {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.body));
			assertNotNull(zip.getNextEntry());
			String[] lines = new String(zip.readAllBytes(), StandardCharsets.UTF_8).split("\n");
			JSONObject general = new JSONObject(lines[lines.length - 1]).getJSONObject("data");
			assertEquals(TaskHost.IMSI, general.getString("imsi"));
			if (upload.form.get("taskid").equals("T1005")) {
				assertEquals("main", new JSONObject(lines[0]).getString("type"));
				assertEquals("被动测试", general.getString("type"));
			} else {
				assertEquals("T1007", upload.form.get("taskid"));
				assertEquals(90, new JSONObject(lines[0]).getJSONArray("data").getJSONObject(0).getInt("duration"));
				assertEquals("应用使用监测", general.getString("type"));
			}
		}
	}
}
