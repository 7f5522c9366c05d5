package cn.cytenix.netrecord.scenestest;

import static cn.cytenix.netrecord.scenestest.ScenesTestHost.fix;
import static cn.cytenix.netrecord.scenestest.ScenesTestHost.page;
import static cn.cytenix.netrecord.voice.VoiceHost.toast;
import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static cn.cytenix.netrecord.voice.VoiceHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import appserver.AppServer;
import appserver.Store;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.bj.MainView_BJ;
import cn.cytenix.netrecord.bj.WelcomeView_BJ;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.ui.MySpinner;
import cn.cytenix.netrecord.voice.VoiceHost;
import cn.cytenix.util.test.FtpTestService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server's scene-test tasks: the list by distance from the fix, a task's detail, sign-in, run and upload. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTestTasksTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		// the device stands about 60 m from task 1001 (天安门广场)
		server = ScenesTestHost.device(39.9170, 116.3975, 20);
	}

	/** The task list of a new ScenesTestMainView, once the server's reply is in. */
	private static ListView tasks(ScenesTestMainView main) throws InterruptedException {
		ListView list = page(main, SimpleAdapter.class);
		waitFor(20000, () -> list.getAdapter().getCount() == 3);
		return list;
	}

	private static TaskSummaryInfo task(ListView list, int row) {
		return (TaskSummaryInfo) list.getAdapter().getItem(row);
	}

	@Test
	public void listsOpenTasksNearestFirst() throws Exception {
		// the task that ended in 2023 is not listed
		ListView list = tasks(Robolectric.buildActivity(ScenesTestMainView.class).setup().get());
		assertEquals(3, list.getAdapter().getCount());
		// the next fix (5 s on) labels each located task with its distance and sorts the list again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		fix(39.9171, 116.3975, 20);
		assertEquals("广场覆盖测试", task(list, 0).getTaskname());
		assertTrue(task(list, 0).getTestaddr(), task(list, 0).getTestaddr().matches("天安门广场\\(\\d+米\\)"));
		assertTrue(task(list, 1).getTestaddr().matches("外滩\\(1\\d{3}\\.\\d\\d公里\\)"));
		assertEquals("任意地点", task(list, 2).getTestaddr());
	}

	/** Taps the task of the list with the given name and returns the detail screen it opens. */
	private static ScenesTestDetialView openTask(String name) throws Exception {
		return openTask(Robolectric.buildActivity(ScenesTestMainView.class).setup().get(), name);
	}

	private static ScenesTestDetialView openTask(ScenesTestMainView main, String name) throws Exception {
		ListView list = tasks(main);
		int row = 0;
		while (!name.equals(task(list, row).getTaskname())) {
			row++;
		}
		list.performItemClick(null, row, row);
		waitFor(20000, () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ScenesTestDetialView.class.getName(), detail.getComponent().getClassName());
		return Robolectric.buildActivity(ScenesTestDetialView.class, detail).setup().get();
	}

	@Test
	public void signInNeedsTheTaskPlaceAndAnAccurateFix() throws Exception {
		// 外滩 is some 1000 km from the device
		ScenesTestDetialView far = openTask("外滩商场测试");
		far.findViewById(R.id.btn_marker).performClick();
		assertEquals("当前位置不是测试地点，\n请移步到测试地点!", toast());
		assertEquals(View.GONE, far.findViewById(R.id.ll_start).getVisibility());
		far.findViewById(R.id.btn_start).performClick();
		assertEquals("您尚未签到,请先签到!", toast());

		// at the place of 广场覆盖测试, but with a fix only good to 300 m
		fix(39.9170, 116.3975, 300);
		ScenesTestDetialView near = openTask("广场覆盖测试");
		near.findViewById(R.id.btn_marker).performClick();
		assertEquals("您当前定位误差过大,无法签到!", toast());
		assertEquals("未签到", ((Button) near.findViewById(R.id.btn_marker)).getText().toString());
	}

	@Test
	@Config(shadows = ScenesTestHost.GpsStatusHost.class)
	public void gpsButtonShowsTheSatelliteState() throws Exception {
		ScenesTestDetialView detail = openTask("自选地点测试");
		// a task without sign-in shows its start panel at once
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_start).getVisibility());
		detail.findViewById(R.id.btn_gps).performClick();
		GPSView gps = Robolectric.buildActivity(GPSView.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("开启", ((TextView) gps.findViewById(R.id.tv_gps_state)).getText().toString());
		assertTrue(gps.findViewById(R.id.sNRView1).isShown());
	}

	@Test
	@Config(shadows = SpeedTestHost.RealSleepClock.class)
	public void fromTheMainMenuATaskIsSignedInRunUploadedAndCounted() throws Exception {
		// a phone the server lists in a group granting 场景测试: the splash logs in and the menu fetches the test configuration (its FTP servers)
		String imsi = "460001234500011";
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId(imsi);
		WelcomeView_BJ welcome = Robolectric.buildActivity(WelcomeView_BJ.class).setup().get();
		waitFor(20000, () -> shadowOf(welcome).peekNextStartedActivity() != null);
		MainView_BJ menu = Robolectric.buildActivity(MainView_BJ.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		SQLiteDatabase config = new SQLiteHelperOfConfig(RuntimeEnvironment.getApplication()).getReadableDatabase();
		waitFor(20000, () -> FtpAddressInfoDB.query(config, "FTP服务器1") != null);
		shadowOf(menu).clearNextStartedActivities();
		((View) withText(menu.findViewById(R.id.rl2), "场景测试").getParent()).performClick();
		Intent scenes = shadowOf(menu).getNextStartedActivity();
		assertEquals("场景测试", scenes.getStringExtra("funcname"));

		ScenesTestDetialView detail = openTask(Robolectric.buildActivity(ScenesTestMainView.class, scenes).setup().get(),
				"广场覆盖测试");
		// the task's look-ups and the FTP server the configuration names are shown as cards; its scenes (of the
		// server's scene types) and purpose are preset
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_testdetial)).getChildCount());
		assertEquals("广场", ((MySpinner) detail.findViewById(R.id.sp_scenestype2)).getSelectedItem());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_start).getVisibility());
		detail.findViewById(R.id.btn_marker).performClick();
		assertEquals("签到成功!", toast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_start).getVisibility());
		((EditText) detail.findViewById(R.id.et_locationnumber)).setText("A-01");
		((EditText) detail.findViewById(R.id.et_addr)).setText("广场东侧");
		detail.findViewById(R.id.btn_start).performClick();

		SpeedTestHost.serve(GeneralService.class);
		SpeedTestHost.serve(FtpTestService.class);
		Robolectric.buildActivity(ScenesTestView.class, shadowOf(detail).getNextStartedActivity()).setup();
		waitFor(40000, () -> toast().equals("测试完成!提交数据已进入队列"));
		VoiceHost.runStartedServices();
		waitFor(20000, () -> !server.store.uploadsTo("/submit/DataProtocolTest.aspx").isEmpty());
		Store.Upload sent = server.store.uploadsTo("/submit/DataProtocolTest.aspx").get(0);
		assertEquals("1001", sent.form.get("taskid"));
		JSONObject result = new JSONObject(sent.form.get("reqJSONStr"));
		JSONObject general = result.getJSONObject("general");
		assertEquals("场景测试", general.getString("type"));
		assertEquals("其他-广场", general.getString("scenario"));
		assertEquals("本网", general.getString("testpurpose"));
		assertEquals("A-01", general.getString("locationcode"));
		assertEquals("广场东侧", general.getString("address"));
		assertEquals(2, result.getJSONArray("dns").length());
		assertEquals("127.0.0.1", result.getJSONArray("dns").getJSONObject(1).getString("ip"));
		assertTrue(result.getJSONArray("ftp").toString(), result.getJSONArray("ftp").toString().contains("127.0.0.1"));

		// the server counts it for the task
		assertEquals("3次(已完成1次)", task(tasks(Robolectric.buildActivity(ScenesTestMainView.class).setup().get()), 0)
				.get("testcount_label"));
	}
}
