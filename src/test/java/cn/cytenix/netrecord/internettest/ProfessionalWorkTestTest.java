package cn.cytenix.netrecord.internettest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.bj.MainView_BJ;
import cn.cytenix.netrecord.bj.WelcomeView_BJ;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.ProfessionalWorkTestDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.voice.VoiceHost;

import appserver.AppServer;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 业务测试: the sites the server's configuration lists, each run timed for speed, delay and route, kept and uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class ProfessionalWorkTestTest {
	private static final String SUBMIT = "/submit/DataProtocolTest.aspx";
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = OneKeyHost.device();
	}

	/** Signs in; the main menu stores the test configuration's sites, then its 业务测试 item opens the screen. */
	private ProfessionalWorkTest open() throws Exception {
		WelcomeView_BJ welcome = Robolectric.buildActivity(WelcomeView_BJ.class).setup().get();
		assertTrue(OneKeyHost.runUntil(10000, null, () -> shadowOf(welcome).peekNextStartedActivity() != null));
		MainView_BJ main = Robolectric.buildActivity(MainView_BJ.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		SQLiteDatabase db = new SQLiteHelperOfConfig(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertTrue(OneKeyHost.runUntil(10000, null, () -> ProfessionalWorkTestDB.query(db).size() > 0));
		db.close();
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		((View) VoiceHost.withText(main.findViewById(R.id.rl2), "业务测试").getParent()).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ProfessionalWorkTest screen = Robolectric.buildActivity(ProfessionalWorkTest.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return screen;
	}

	/** A site's cell in the tabs' grids. */
	private static View cell(ProfessionalWorkTest screen, String name) {
		return (View) VoiceHost.withText(screen.findViewById(R.id.viewPager), name).getParent().getParent();
	}

	private static String result(ProfessionalWorkTest screen, String name) {
		return ((TextView) cell(screen, name).findViewById(R.id.tv_result)).getText().toString();
	}

	/** Presses a start button and waits until the run ended and its upload reached the stand-in. */
	private JSONObject run(ProfessionalWorkTest screen, int button, int uploads) throws Exception {
		screen.findViewById(button).performClick();
		assertTrue(SpeedTestHost.waitFor(30000, () -> screen.findViewById(R.id.btn_stop).getVisibility() == View.GONE));
		OneKeyHost.upload(server, SUBMIT, uploads);
		return new JSONObject(server.store.uploadsTo(SUBMIT).get(uploads - 1).form.get("reqJSONStr"));
	}

	/**
	 * The configuration's chosen site of the first tab is timed for route (one hop to 127.0.0.1), speed and
	 * delay; each run is kept in history (type 6) and reaches /submit/DataProtocolTest.aspx.
	 */
	@Test
	public void siteIsTimedKeptAndUploaded() throws Exception {
		ProfessionalWorkTest screen = open();
		assertEquals("", result(screen, "本地门户"));

		JSONObject route = run(screen, R.id.btn_route, 1);
		assertEquals("业务测试", route.getJSONObject("general").getString("type"));
		assertEquals(1, route.getJSONArray("route").getJSONObject(0).getInt("hops"));
		assertEquals(1, route.getJSONArray("routeinfo").length());
		assertTrue(result(screen, "本地门户").endsWith("路由跳数:1"));

		// each run uploads its own parts only
		JSONObject speed = run(screen, R.id.btn_speed, 2);
		assertTrue(speed.getJSONArray("http").getJSONObject(0).getInt("dl_filenum") > 0);
		assertEquals(0, speed.getJSONArray("route").length() + speed.getJSONArray("routeinfo").length());

		JSONObject delay = run(screen, R.id.btn_delay, 3);
		assertEquals("127.0.0.1", delay.getJSONArray("ping").getJSONObject(0).getString("ip"));
		assertTrue(delay.getJSONArray("ping").getJSONObject(0).getInt("delay") >= 0);

		SQLiteDatabase history = new SQLiteHelperOfHistoryRecord(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertEquals(3, HistoryDB.query(history, 6).getCount());
		history.close();
	}

	/** "+" opens the site choice of the tab; an own site added there joins the tab's grid, chosen. */
	@Test
	public void ownSiteJoinsTheGrid() throws Exception {
		ProfessionalWorkTest screen = open();
		ViewGroup row = (ViewGroup) cell(screen, "本地门户").getParent();
		View grid = (View) row.getParent();
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(0, add.getIntExtra("groupid", -1));
		ProfessionalWorkAddTestWebSite adding = Robolectric.buildActivity(ProfessionalWorkAddTestWebSite.class, add).setup().get();
		adding.findViewById(R.id.btn_byself).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_websitename)).setText("本地页面");
		((EditText) dialog.findViewById(R.id.et_websiteurl)).setText("http://127.0.0.1:18080/files/page.html");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());

		shadowOf(screen).receiveResult(add, Activity.RESULT_OK, null);
		assertEquals(grid, cell(screen, "本地页面").getParent().getParent());
		assertTrue(cell(screen, "本地页面").findViewById(R.id.iv_state).isSelected());
	}

	/** Nothing chosen starts nothing; a site that cannot be reached ends its route run as N/A. */
	@Test
	public void noSiteOrUnreachableSite() throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfConfig(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ProfessionalWorkTestDB.insert(db, 0, "无此网站", "nosuchhost.invalid", 2, 0, 1);
		db.close();
		ProfessionalWorkTest screen = open();
		cell(screen, "本地门户").performClick();
		cell(screen, "无此网站").performClick();
		screen.findViewById(R.id.btn_route).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择测试项!", OneKeyTestDWTest.toast());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_stop).getVisibility());

		cell(screen, "无此网站").performClick();
		JSONObject route = run(screen, R.id.btn_route, 1);
		assertEquals(-1, route.getJSONArray("route").getJSONObject(0).getInt("hops"));
		assertEquals("时延:N/A\r\n路由跳数:N/A", result(screen, "无此网站"));
	}
}
