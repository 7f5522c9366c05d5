package cn.cytenix.netrecord.taskschedule;

import static cn.cytenix.netrecord.taskschedule.TaskHost.app;
import static cn.cytenix.netrecord.taskschedule.TaskHost.rows;
import static cn.cytenix.netrecord.taskschedule.TaskHost.run;
import static cn.cytenix.netrecord.taskschedule.TaskHost.started;
import static cn.cytenix.netrecord.taskschedule.TaskHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import appserver.AppServer;

import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.task.DnsService;
import cn.cytenix.netrecord.tasksqlite.SQLiteHelper_Task;
import cn.cytenix.netrecord.tasksqlite.TaskInfoTable;
import cn.cytenix.netrecord.tasksqlite.TaskListTable;
import cn.cytenix.netrecord.tasksqlite.UploadDataDB;
import cn.cytenix.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the scheduled tasks rest on: hours, network type, date window, one run an hour, uploads that fail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class TaskRulesTest {

	@Before
	public void setUp() throws Exception {
		TaskHost.setUp();
		TaskHost.awayFromHourEnd();
	}

	/** A DNS task as the task fetch stores it. */
	private static void task(String id, String hours, String net, String end) {
		TaskListTable.openDb(app());
		TaskListTable.insertTask(id, id, "已发布");
		TaskInfoTable.openDb(app());
		TaskInfoTable.insertTaskInfo(id, "DNS测试", "2024-01-01 00:00:00", end, "1", "1", "1", "1",
				"{\"测试网站\":[\"localhost\"],\"测试次数\":1,\"测试时段\":\"" + hours + "\",\"测试网络类型\":\"" + net + "\"}");
	}

	private static List<String> scheduledDns() {
		app().sendBroadcast(new Intent(app(), ScheduleTaskReceiver.class));
		waitFor(0, () -> true);
		List<String> ids = new ArrayList<>();
		for (Intent i : started(DnsService.class)) {
			ids.add(i.getStringExtra("taskid"));
		}
		return ids;
	}

	@Test
	public void aTaskRunsOnlyInItsHoursWindowAndNetworkTypeAndOnceAnHour() {
		int hour = DateTimeUtil.getHourOfCurrDate();
		String now = hour + "点", other = (hour + 1) % 24 + "点";
		String open = "2099-12-31 23:59:59";
		task("now", "6点," + now, "不限", open);
		task("otherHour", other, "不限", open);
		task("onWlan", now, "WLAN", open);
		task("onLte", now, "LTE", open);
		task("ended", now, "不限", DateTimeUtil.getFormatDate(new Date(System.currentTimeMillis() - 3 * 86400000L), "yyyy-MM-dd HH:mm:ss"));
		task("ranThisHour", now, "不限", open);
		TaskListTable.updateTask("ranThisHour");
		assertEquals(Arrays.asList("now", "onLte"), scheduledDns());

		// no task while a test runs in the foreground
		MtnosBaseApplication.hasForegroundTest = true;
		try {
			assertEquals(Arrays.asList(), scheduledDns());
		} finally {
			MtnosBaseApplication.hasForegroundTest = false;
		}
	}

	@Test
	public void uploadsWaitForTheNetworkAndOnesTheServerRefusesStayQueued() throws Exception {
		SQLiteDatabase db = new SQLiteHelper_Task(app()).getWritableDatabase();
		UploadDataDB.insert(db, app(), null, 1000, "/submit/DataSpeedTest.aspx", "reqJSONStr={\"dns\":[{\"url\":\"localhost\"}]}", 1, 1, true);
		UploadDataDB.insert(db, app(), null, 2000, "/submit/DataSpeedTest.aspx", "reqJSONStr={\"dns\":[", 1, 1, true);
		db.close();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(TaskHost.stopped(run(UploadDataService.class, new Intent(app(), UploadDataService.class)), 5000, () -> true));
		assertEquals(2, rows("select * from T_UploadData").size());
		assertTrue(AppServer.start().store.uploadsTo("/submit/DataSpeedTest.aspx").isEmpty());

		// back online: the result goes, the one the server cannot read is tried until its weight is used up
		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue(TaskHost.stopped(run(UploadDataService.class, new Intent(app(), UploadDataService.class)), 10000, () -> true));
		assertEquals(1, AppServer.start().store.uploadsTo("/submit/DataSpeedTest.aspx").size());
		assertEquals(Arrays.asList(Arrays.asList("2000", "3")), rows("select intime, weight from T_UploadData"));
	}

	@Test
	public void aWlanOnlyUploadGoesOverMobileOnceItsOvertimeHasPassed() throws Exception {
		SQLiteDatabase db = new SQLiteHelper_Task(app()).getWritableDatabase();
		UploadDataDB.insert(db, app(), null, 1000, "/submit/DataSpeedTest.aspx", "reqJSONStr={\"dns\":[{\"url\":\"localhost\"}]}", 2, 1, true);
		db.close();
		assertTrue(TaskHost.stopped(run(UploadDataService.class, new Intent(app(), UploadDataService.class)), 10000, () -> true));
		assertEquals(1, AppServer.start().store.uploadsTo("/submit/DataSpeedTest.aspx").size());
		assertTrue(rows("select * from T_UploadData").isEmpty());
	}
}
