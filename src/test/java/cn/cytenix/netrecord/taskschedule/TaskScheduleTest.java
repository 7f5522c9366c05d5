package cn.cytenix.netrecord.taskschedule;

import static cn.cytenix.netrecord.taskschedule.TaskHost.alarms;
import static cn.cytenix.netrecord.taskschedule.TaskHost.app;
import static cn.cytenix.netrecord.taskschedule.TaskHost.fire;
import static cn.cytenix.netrecord.taskschedule.TaskHost.rows;
import static cn.cytenix.netrecord.taskschedule.TaskHost.run;
import static cn.cytenix.netrecord.taskschedule.TaskHost.started;
import static cn.cytenix.netrecord.taskschedule.TaskHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import appserver.AppServer;
import appserver.Store;

import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.task.BrowserService;
import cn.cytenix.netrecord.task.DnsService;
import cn.cytenix.netrecord.task.HttpService;
import cn.cytenix.netrecord.task.PingService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The server's scheduled tasks: fetched hourly, run by the 10-minute scheduler, results queued and uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class TaskScheduleTest {
	private Store store;

	@Before
	public void setUp() throws Exception {
		TaskHost.setUp();
		store = AppServer.start().store;
	}

	private List<Store.Upload> uploads(String path, String taskid, String type) {
		List<Store.Upload> out = new java.util.ArrayList<>();
		for (Store.Upload u : store.uploadsTo(path)) {
			if (taskid.equals(u.form.get("taskid")) && (type == null || type.equals(u.form.get("type")))) {
				out.add(u);
			}
		}
		return out;
	}

	@Test
	public void bootArmsTheHourlyFetchThatStoresTasksAndReportsTheirReceipt() throws Exception {
		TaskHost.bootAndFetchTasks();
		ScheduledAlarm fetch = alarms(TaskReceiver.class).get(0);
		assertEquals(3600000, fetch.interval);
		Calendar hour = Calendar.getInstance();
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		ScheduledAlarm schedule = alarms(ScheduleTaskReceiver.class).get(0);
		assertEquals(600000, schedule.interval);
		assertEquals(hour.getTimeInMillis() + 3 * 60000, schedule.triggerAtTime);
		assertEquals(1800000, alarms(CollectionUploadReceiver.class).get(0).interval);

		assertEquals(Arrays.asList("T0902", "已结束"), rows("select taskid, taskstate from T_TaskList where taskid='T0902'").get(0));
		assertEquals(9, rows("select * from T_TaskList").size());
		assertEquals(Arrays.asList("DNS测试", "1", "1"), rows("select testtype, testfreq, uploadtactics from T_TaskInfo where taskid='T1001'").get(0));
		assertEquals(9, rows("select * from T_UploadData where url='/uep/TaskFeedback.aspx'").size());

		// the cancelled one goes at the next fetch
		cn.cytenix.netrecord.tasksqlite.TaskListTable.insertTask("春节保障DNS", "T0901", "已发布");
		cn.cytenix.netrecord.tasksqlite.TaskInfoTable.insertTaskInfo("T0901", "DNS测试", "2024-01-01 00:00:00",
				"2099-12-31 23:59:59", "1", "1", "1", "1", "{}");
		fire(TaskReceiver.class);
		assertTrue(waitFor(5000, () -> rows("select * from T_TaskList where taskid='T0901'").isEmpty()));
		assertTrue(rows("select * from T_TaskInfo where taskid='T0901'").isEmpty());

		// the upload service sends the receipts
		TaskHost.stopped(run(UploadDataService.class, started(UploadDataService.class).get(0)), 10000, () -> true);
		assertTrue(rows("select * from T_UploadData").isEmpty());
		assertEquals(1, uploads("/uep/TaskFeedback.aspx", "T1005", "1").size());
		assertEquals(9, store.uploadsTo("/uep/TaskFeedback.aspx").size());
	}

	/** Fetches and schedules the tasks, runs the one service of the given class and uploads its result. */
	private JSONObject runTask(Class<? extends android.app.Service> service, String taskid, String key) throws Exception {
		TaskHost.bootAndFetchTasks();
		started(Object.class);
		fire(ScheduleTaskReceiver.class);
		List<Intent> intents = started(service);
		assertEquals(1, intents.size());
		assertEquals(taskid, intents.get(0).getStringExtra("taskid"));
		ServiceController<? extends android.app.Service> running = run(service, intents.get(0));
		assertTrue(TaskHost.stopped(running, 60000, () -> browse(running.get())));
		assertEquals(1, rows("select * from T_UploadData where json like ?", "taskid=" + taskid + "&reqJSONStr=%").size());
		// done this hour: the scheduler's next round leaves it alone
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "",
				rows("select isScheduled from T_TaskList where taskid=?", taskid).get(0).get(0));
		TaskHost.stopped(run(UploadDataService.class, new Intent(app(), UploadDataService.class)), 10000, () -> true);
		assertTrue(waitFor(10000, () -> uploads("/submit/DataSpeedTest.aspx", taskid, null).size() == 1));
		assertEquals(1, uploads("/uep/TaskFeedback.aspx", taskid, "2").size());
		JSONObject result = new JSONObject(uploads("/submit/DataSpeedTest.aspx", taskid, null).get(0).form.get("reqJSONStr"));
		assertTrue(result.getJSONArray("cap_main").length() > 0);
		return result.getJSONArray(key).getJSONObject(0).put("type", result.getJSONObject("general").getString("type"));
	}

	/** Plays the web engine for the browser task: each page it opens loads at once. */
	private static boolean browse(android.app.Service service) {
		if (!(service instanceof BrowserService)) {
			return true;
		}
		try {
			java.lang.reflect.Field f = BrowserService.class.getDeclaredField("mWebView");
			f.setAccessible(true);
			WebView web = (WebView) f.get(service);
			String url = shadowOf(web).getLastLoadedUrl();
			if (url != null && !url.equals(web.getTag())) {
				web.setTag(url);
				shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
				shadowOf(web).getWebViewClient().onPageFinished(web, url);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return true;
	}

	@Test
	public void dnsTaskResolvesItsSitesAndUploads() throws Exception {
		JSONObject dns = runTask(DnsService.class, "T1001", "dns");
		assertEquals("DNS测试", dns.getString("type"));
		assertEquals("localhost", dns.getString("url"));
		assertEquals("127.0.0.1", dns.getString("ip"));
	}

	@Test
	public void pingTaskPingsItsHostAndUploads() throws Exception {
		JSONObject ping = runTask(PingService.class, "T1002", "ping");
		assertEquals("PING测试", ping.getString("type"));
		assertEquals("127.0.0.1", ping.getString("url"));
		assertEquals(0, ping.getInt("lossrate"));
		assertTrue(ping.getString("pingtext").contains("10 received"));
	}

	@Test
	public void httpTaskDownloadsForItsDurationAndUploads() throws Exception {
		JSONObject http = runTask(HttpService.class, "T1003", "http");
		assertEquals("HTTP测速", http.getString("type"));
		assertTrue(http.getInt("dl_speed") > 0);
	}

	@Test
	public void browserTaskLoadsItsPagesAndUploads() throws Exception {
		JSONObject web = runTask(BrowserService.class, "T1004", "browser");
		assertEquals("浏览器呈现", web.getString("type"));
		assertEquals("127.0.0.1:18080/files/index.html", web.getString("url"));
	}
}
