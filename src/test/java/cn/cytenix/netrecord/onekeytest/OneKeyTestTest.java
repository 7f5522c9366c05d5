package cn.cytenix.netrecord.onekeytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.internettest.OneKeyHost;

import appserver.AppServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 全息测试: the sub-tests of onekeytest_testtype in order against the stand-in, history and upload. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyTestTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = OneKeyHost.device();
	}

	private static OneKeyTest open() throws Exception {
		OneKeyTest screen = Robolectric.buildActivity(OneKeyTest.class, OneKeyHost.menu(OneKeyTest.class, "全息测试", "全息测试"))
				.setup().get();
		OneKeyHost.runUntil(3000, null, () -> screen.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE);
		return screen;
	}

	/** The titles of the queued sub-tests, in order. */
	private static List<String> queue(OneKeyTest screen) {
		LinearLayout list = screen.findViewById(R.id.ll_testlist);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_scenestest_title)).getText().toString());
		}
		return out;
	}

	/** The server's rows of one kind for 全息测试 replaced by rows. */
	private static void rows(JSONObject config, String kind, String... hosts) throws Exception {
		JSONArray kept = new JSONArray();
		JSONArray website = config.getJSONArray("website");
		for (int i = 0; i < website.length(); i++) {
			JSONArray row = website.getJSONArray(i);
			if (!(row.getString(0).equals("全息测试") && row.getString(1).equals(kind))) {
				kept.put(row);
			}
		}
		for (String host : hosts) {
			kept.put(new JSONArray().put("全息测试").put(kind).put(host).put(host).put("1"));
		}
		config.put("website", kept);
	}

	/**
	 * With the stand-in's configuration every sub-test is queued in the array's order; without DNS rows the
	 * site list is empty and DNS, ping and browser fall back to the five built-in sites, ten times each.
	 */
	@Test
	public void queueFollowsTheTypeOrderAndFallsBackToBuiltInSites() throws Exception {
		OneKeyHost.testConfig(server, c -> {
		});
		SQLiteDatabase db = new SQLiteHelperOfConfig(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Config_FTP ftp = new Config_FTP();
		ftp.setIp("127.0.0.1");
		ftp.setPort(18021);
		ftp.setName("FTP服务器1");
		FtpAddressInfoDB.insert(db, ftp);
		db.close();
		assertEquals("[语音测试, 地址解析测试, 时延测试, HTTP测试, FTP测试, 浏览器呈现测试, 视频测试]", queue(open()).toString());

		OneKeyHost.testConfig(server, c -> {
			try {
				rows(c, "DNS测试");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		OneKeyTest screen = open();
		assertEquals("[语音测试, 地址解析测试, 时延测试, HTTP测试, FTP测试, 浏览器呈现测试, 视频测试]", queue(screen).toString());
		LinearLayout list = screen.findViewById(R.id.ll_testlist);
		assertEquals("测试10次", ((TextView) list.getChildAt(1).findViewById(R.id.tv_config)).getText().toString());

		screen.findViewById(R.id.btn_setting).performClick();
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择测试网站", toast());
	}

	static String toast() {
		return ((TextView) ((android.view.ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	/**
	 * A run over the stand-in: a host that does not resolve fails its DNS, ping and page while the queue goes
	 * on; the run is kept as history (type 3) and uploaded to /submit/DataProtocolTest.aspx.
	 */
	@Test
	public void runGoesOnPastAFailedSubTestAndUploads() throws Exception {
		OneKeyHost.testConfig(server, c -> {
			try {
				rows(c, "DNS测试", "127.0.0.1", "nosuchhost.invalid");
				rows(c, "视频测试");
				c.put("call", new JSONArray());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		OneKeyTest screen = open();
		// only one site is chosen at first; the settings choose the other as well
		screen.findViewById(R.id.btn_setting).performClick();
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView sites = (ListView) ((ViewGroup) settings.findViewById(R.id.cb_onekeytest_isusingcustomphonenumber).getParent())
				.getChildAt(((ViewGroup) settings.findViewById(R.id.cb_onekeytest_isusingcustomphonenumber).getParent()).getChildCount() - 1);
		for (int i = 0; i < sites.getAdapter().getCount(); i++) {
			if (!(Boolean) ((Map<?, ?>) sites.getAdapter().getItem(i)).get("img")) {
				sites.getAdapter().getView(i, null, sites).performClick();
			}
		}
		settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[地址解析测试, 时延测试, HTTP测试, 浏览器呈现测试]", queue(screen).toString());
		screen.findViewById(R.id.btn_start).performClick();
		LinearLayout list = screen.findViewById(R.id.ll_testlist);
		WebView web = list.getChildAt(3).findViewById(R.id.webView1);
		assertTrue(OneKeyHost.runUntil(60000, web, () -> screen.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE));

		SQLiteDatabase db = new SQLiteHelperOfHistoryRecord(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertEquals(1, HistoryDB.querySummury(db, 3).length());
		db.close();
		OneKeyHost.upload(server, "/submit/DataProtocolTest.aspx", 1);
		JSONObject sent = new JSONObject(server.store.uploadsTo("/submit/DataProtocolTest.aspx").get(0).form.get("reqJSONStr"));
		assertEquals("全息测试", sent.getJSONObject("general").getString("type"));
		JSONArray dns = sent.getJSONArray("dns");
		assertEquals(2, dns.length());
		for (int i = 0; i < 2; i++) {
			JSONObject lookup = dns.getJSONObject(i);
			boolean local = lookup.getString("url").equals("127.0.0.1");
			assertEquals(local ? "127.0.0.1" : "0.0.0.0", lookup.getString("ip"));
			assertEquals(local, lookup.getInt("delay") >= 0);
		}
		assertEquals(2, sent.getJSONArray("browser").length());
		assertEquals(1, sent.getJSONArray("http").length());
	}
}
