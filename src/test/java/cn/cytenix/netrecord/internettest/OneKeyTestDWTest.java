package cn.cytenix.netrecord.internettest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.db.WebSiteDB;
import cn.cytenix.netrecord.report.ReportMainView;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.ui.FuncUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.UploadDB;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 上网测试_代维: one round over the sites chosen in its settings, its result screen, history and upload. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyTestDWTest {
	private static final String SITE = "http://127.0.0.1:18080/files/index.html";
	private AppServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = OneKeyHost.device();
		app = RuntimeEnvironment.getApplication();
	}

	private ActivityController<OneKeyTest_DW> open() {
		return Robolectric.buildActivity(OneKeyTest_DW.class,
				OneKeyHost.menu(OneKeyTest_DW.class, "上网测试_代维", "上网测试")).setup();
	}

	/** Ticks the rows of the settings dialog's site list and presses its OK. */
	private static void chooseSites(OneKeyTest_DW screen, int... rows) {
		screen.findViewById(R.id.btn_setting).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.lv_url);
		for (int row : rows) {
			list.getAdapter().getView(row, null, list).performClick();
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The FTP server the round uses on this machine, as MainView stores the configuration's row. */
	private static void ftpServer(SQLiteDatabase db, int port) {
		Config_FTP ftp = new Config_FTP();
		ftp.setIp("127.0.0.1");
		ftp.setPort(port);
		ftp.setUsername("ftptest");
		ftp.setPassword("ftptest");
		ftp.setName("FTP服务器1");
		ftp.setDownload_filename_1("1M.rar");
		ftp.setUpload_filefilesize_1(512);
		FtpAddressInfoDB.insert(db, ftp);
	}

	/**
	 * The stand-in's two pages chosen instead of the first built-in site, then the stand-in's FTP server: the
	 * result screen gets the best values, the round goes to history (type 3), listed in 测试报告's 一键测试 tab,
	 * and through the upload queue to /submit/DataSpeedTest.aspx.
	 */
	@Test
	@Config(shadows = SpeedTestHost.RealSleepClock.class)
	public void roundOverChosenSiteOpensResultAndUploads() throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfConfig(app).getWritableDatabase();
		WebSiteDB.insert(db, "上网测试", "本地门户", SITE);
		WebSiteDB.insert(db, "上网测试", "本地新闻", "http://127.0.0.1:18080/files/news.html");
		ftpServer(db, 18021);
		db.close();

		OneKeyTest_DW screen = open().get();
		chooseSites(screen, 0, 10, 11);
		assertFalse(app.getSharedPreferences("ONEKEYTEST_WEBSITE_SELECTED_LIST", 0).getBoolean("v.ifeng.com", true));

		screen.findViewById(R.id.startBtn).performClick();
		AlertDialog addr = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) addr.findViewById(R.id.et_addr_jz)).setText("海淀基站");
		addr.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		WebView web = screen.findViewById(R.id.webview);
		assertTrue(OneKeyHost.runUntil(120000, web, () -> shadowOf(screen).peekNextStartedActivity() != null
				&& shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()
						.equals(OneKeyTestRsultView_DW.class.getName())));

		LinearLayout dns = screen.findViewById(R.id.dns_linear_layout);
		assertEquals(4, dns.getChildCount());
		assertEquals("127.0.0.1", ((TextView) dns.getChildAt(1).findViewById(R.id.tv_ip)).getText().toString());
		assertEquals(4, ((LinearLayout) screen.findViewById(R.id.website_linear_layout)).getChildCount());

		Intent result = shadowOf(screen).getNextStartedActivity();
		assertTrue(result.getIntExtra("dnsdelay", -2) >= 0);
		OneKeyTestRsultView_DW view = Robolectric.buildActivity(OneKeyTestRsultView_DW.class, result).setup().get();
		assertTrue(((TextView) view.findViewById(R.id.tv_content)).getText().toString().contains("本次测试结果数据业务质量"));

		SQLiteDatabase history = new SQLiteHelperOfHistoryRecord(app).getReadableDatabase();
		assertEquals(1, HistoryDB.querySummury(history, 3).length());
		history.close();
		FuncUtil.getInstance().setFuncPorperty("一键测试", true);
		ListView rounds = Robolectric.buildActivity(ReportMainView.class, OneKeyHost.menu(ReportMainView.class, "测试报告", "测试报告"))
				.setup().get().findViewById(R.id.historylist);
		View row = rounds.getAdapter().getView(0, null, rounds);
		assertTrue(((TextView) row.findViewById(R.id.tv_item_httpspeed)).getText().toString().endsWith("↑"));

		OneKeyHost.upload(server, "/submit/DataSpeedTest.aspx", 1);
		JSONObject sent = new JSONObject(server.store.uploadsTo("/submit/DataSpeedTest.aspx").get(0).form.get("reqJSONStr"));
		assertEquals("上网测试_代维", sent.getJSONObject("general").getString("type"));
		assertTrue(sent.getJSONObject("general").getString("address").startsWith("海淀基站"));
		assertEquals(SITE.substring(7), sent.getJSONArray("dns").getJSONObject(0).getString("url"));
		assertEquals(2, sent.getJSONArray("http").length());
		assertEquals(1, sent.getJSONArray("http_upload").length());
		// the bytes sent, not the number of files
		assertTrue(sent.getJSONArray("ftp").getJSONObject(0).getInt("ul_size") >= 512 * 1024);
		assertEquals(2, sent.getJSONArray("browser").length());
	}

	static String toast() {
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	/**
	 * Own sites are added under "自定义" (an address must start with http://) and join the site list; a round
	 * needs a chosen site; deleting a site drops its choice.
	 */
	@Test
	public void ownSitesAreAddedChosenAndDeleted() throws Exception {
		OneKeyTest_DW screen = open().get();
		chooseSites(screen, 0);
		assertEquals("请选择测试网站", toast());

		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		settings.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent own = shadowOf(screen).getNextStartedActivity();
		assertEquals("上网测试", own.getStringExtra("type"));
		WebSiteSetting sites = Robolectric.buildActivity(WebSiteSetting.class, own).setup().get();
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.websitename)).setText("本地新闻");
		((EditText) add.findViewById(R.id.websiteaddr)).setText("127.0.0.1/news.html");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你输入的网站地址不正确!", toast());
		((EditText) add.findViewById(R.id.websiteaddr)).setText("http://127.0.0.1:18080/files/news.html");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(screen).receiveResult(own, 0, null);
		chooseSites(screen, 10);
		assertEquals("（自）本地新闻", OneKeyTest_DW.webSiteNameList.get(10));
		assertTrue(app.getSharedPreferences("ONEKEYTEST_WEBSITE_SELECTED_LIST", 0).getBoolean("127.0.0.1:18080/files/news.html", false));

		ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) sites.findViewById(R.id.websitebyselflayout))
				.getChildAt(0)).getChildAt(0)).getChildAt(0);
		((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
		assertEquals(0, rows.getChildCount());
		assertFalse(app.getSharedPreferences("ONEKEYTEST_WEBSITE_SELECTED_LIST", 0).contains("127.0.0.1:18080/files/news.html"));
		SQLiteDatabase db = new SQLiteHelperOfConfig(app).getReadableDatabase();
		assertEquals(0, WebSiteDB.query(db, "上网测试").getCount());
		db.close();
	}

	/** Single mode: an emptied count or interval is not read, the saved values stay. */
	@Test
	public void singleModeKeepsSavedCountWhenFieldIsEmpty() throws Exception {
		app.getSharedPreferences("ONEKEYTEST_CONFIG", 0).edit().putInt("OKT_TEST_COUNT", 3).commit();
		OneKeyTest_DW screen = open().get();
		screen.findViewById(R.id.btn_setting).performClick();
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) settings.findViewById(R.id.et_testcount)).setText("");
		((EditText) settings.findViewById(R.id.et_testtimedex)).setText("");
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, app.getSharedPreferences("ONEKEYTEST_CONFIG", 0).getInt("OKT_TEST_COUNT", 1));
		assertEquals(5, app.getSharedPreferences("ONEKEYTEST_CONFIG", 0).getInt("OKT_TEST_TIMEDEX", 0));
	}

	/** Continuous mode: the set number of rounds, each uploaded; no result screen and no history. */
	@Test
	public void continuousModeRunsTheSetRounds() throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfConfig(app).getWritableDatabase();
		WebSiteDB.insert(db, "上网测试", "本地门户", SITE);
		// an FTP server on this machine that does not answer: its part is skipped
		ftpServer(db, 1);
		db.close();
		OneKeyTest_DW screen = open().get();
		screen.findViewById(R.id.btn_setting).performClick();
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.CheckBox) settings.findViewById(R.id.cb_lc)).setChecked(true);
		((EditText) settings.findViewById(R.id.et_testcount)).setText("2");
		((EditText) settings.findViewById(R.id.et_testtimedex)).setText("3");
		ListView list = settings.findViewById(R.id.lv_url);
		list.getAdapter().getView(0, null, list).performClick();
		list.getAdapter().getView(10, null, list).performClick();
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		screen.findViewById(R.id.startBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) screen.findViewById(R.id.tv_title_tip)).getText().toString().startsWith("连测模式(1/2)"));
		SQLiteDatabase queue = new SQLiteHelperOfUploadData(app).getReadableDatabase();
		assertTrue(OneKeyHost.runUntil(60000, screen.findViewById(R.id.webview),
				() -> UploadDB.query(queue).getCount() == 2 && screen.findViewById(R.id.startBtn).getVisibility() == View.VISIBLE));
		queue.close();
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		SQLiteDatabase history = new SQLiteHelperOfHistoryRecord(app).getReadableDatabase();
		assertEquals(0, HistoryDB.querySummury(history, 3).length());
		history.close();
	}
}
