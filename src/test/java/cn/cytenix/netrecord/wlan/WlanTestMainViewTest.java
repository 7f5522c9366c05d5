package cn.cytenix.netrecord.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import appserver.WlanRoutes;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.ui.FuncItem;
import cn.cytenix.netrecord.ui.FuncUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.SpeedTestService;
import cn.cytenix.util.test.SpeedTestService_Upload;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The WLAN test screen on a device whose Wi-Fi is Robolectric's shadow and whose hotspot is the
 * server stand-in's captive portal: web requests to the probe site go through the portal's gateway.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class WlanTestMainViewTest {
	private static final String BSSID = "00:1a:2b:3c:4d:01";
	private Application app;
	private ShadowWifiManager wifi;
	private ProxySelector proxies;
	private ActivityController<WlanTestMainView> controller;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		WlanRoutes.online.clear();
		WlanRoutes.portalLog.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		manager.setWifiEnabled(true);
		wifi = shadowOf(manager);
		ScanResult ap = new ScanResult();
		ap.SSID = "CMCC";
		ap.BSSID = BSSID;
		ap.capabilities = "[ESS]";
		ap.level = -52;
		ap.frequency = 2437;
		ScanResult other = new ScanResult();
		other.SSID = "office";
		other.BSSID = "00:1a:2b:3c:4d:99";
		other.capabilities = "[WPA2-PSK-CCMP][ESS]";
		other.level = -80;
		other.frequency = 2412;
		wifi.setScanResults(Arrays.asList(other, ap));
		// the hotspot's gateway catches web requests until the portal signs the client in
		proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return "www.baidu.com".equals(uri.getHost())
						? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", WlanRoutes.GATEWAY_PORT)))
						: Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		TestConfUtil.getInstance(app).setmJsonObj(new JSONObject(AppServer.data("core/config.json")));
		SpeedTestHost.serve(GeneralService.class);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		ProxySelector.setDefault(proxies);
	}

	/** Opens the screen as the main menu's WLAN item does and picks the CMCC hotspot in the AP list. */
	private WlanTestMainView openAndPickAp() {
		FuncItem item = FuncUtil.getInstance().getMapFuncs().get(FuncUtil.Func_wlancs);
		assertEquals(WlanTestMainView.class.getName(), item.getTargetClass());
		controller = Robolectric.buildActivity(WlanTestMainView.class, new Intent(app, WlanTestMainView.class)
				.putExtra("funcname", item.getName()).putExtra("showname", item.getShowName()).putExtra("datatype", item.getDataType()))
				.setup();
		WlanTestMainView view = controller.get();
		view.findViewById(R.id.ib_ap_select).performClick();
		Intent pick = shadowOf(view).getNextStartedActivityForResult().intent;
		Activity scan = Robolectric.buildActivity(WifiScanActivity.class, pick).setup().get();
		ListView list = (ListView) scan.findViewById(R.id.lv_wifi);
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		shadowOf(view).receiveResult(pick, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		return view;
	}

	private void connectTo(String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CMCC");
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setRssi(-52);
		shadowOf(info).setFrequency(2437);
		wifi.setConnectionInfo(info);
	}

	private static android.view.View page(WlanTestMainView view, Class<?> cls) {
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (cls.isInstance(pager.getChildAt(i))) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private boolean idle(WlanTestMainView view) {
		return "开始测试".contentEquals(((Button) view.findViewById(R.id.btn_test)).getText());
	}

	private JSONObject queued(String funcname) throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfUploadData(app).getReadableDatabase();
		Cursor c = UploadDB.query(db);
		String json = null;
		while (c.moveToNext()) {
			if (funcname.equals(c.getString(1))) {
				json = c.getString(3);
			}
		}
		c.close();
		db.close();
		return new JSONObject(json.substring("reqJSONStr=".length()));
	}

	@Test
	public void associationTestJoinsTheApEachRoundAndQueuesTheResult() throws Exception {
		WlanTestMainView view = openAndPickAp();
		Button test = (Button) view.findViewById(R.id.btn_test);
		assertEquals(android.view.View.VISIBLE, test.getVisibility());
		test.performClick();
		// the AP answers each join the test asks for
		final Pair<?, ?>[] seen = { null };
		assertTrue(SpeedTestHost.waitFor(20000, () -> {
			Pair<Integer, Boolean> enabled = wifi.getLastEnabledNetwork();
			if (enabled != null && enabled != seen[0]) {
				seen[0] = enabled;
				// the join takes a while: a CONNECTED at the very time of the request counts as none
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
				connectTo(BSSID);
				NetworkInfo state = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
				app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, state));
			}
			return seen[0] != null && idle(view);
		}));
		assertEquals("100", ((TextView) view.findViewById(R.id.avg_associatesuccess_rate)).getText().toString());
		// four rows and the lines between them
		assertEquals(7, ((LinearLayout) page(view, WlanTestGLLayout.class).findViewById(R.id.ll_testlist)).getChildCount());
		JSONObject bind = queued("覆盖测试_关联").getJSONObject("bind");
		assertEquals(4, bind.getInt("count"));
		assertEquals(100, bind.getInt("succratio"));
		assertEquals(BSSID, bind.getString("bssid"));
		assertEquals("CMCC", bind.getString("ssid"));
	}

	/** Saves the portal account and round counts the way the settings screen does. */
	private void saveAccount(String user, String pwd) {
		Activity settings = Robolectric.buildActivity(WlanTestSettingView.class).setup().get();
		((EditText) settings.findViewById(R.id.et_user)).setText(user);
		((EditText) settings.findViewById(R.id.et_pwd)).setText(pwd);
		((EditText) settings.findViewById(R.id.et_rzcount)).setText("2");
		settings.findViewById(R.id.btn_save).performClick();
		assertTrue(settings.isFinishing());
	}

	private WlanTestMainView runPage(int index) {
		WlanTestMainView view = openAndPickAp();
		((ViewPager) view.findViewById(R.id.viewPager)).setCurrentItem(index);
		view.findViewById(R.id.btn_test).performClick();
		assertTrue(SpeedTestHost.waitFor(90000, () -> idle(view)));
		return view;
	}

	@Test
	public void authenticationTestSignsInAndOutAtThePortalEachRound() throws Exception {
		saveAccount("13800000001", "cmcc2024");
		connectTo(BSSID);
		WlanTestMainView view = runPage(1);
		assertEquals(Arrays.asList("login 13800000001 UE,Android,6.9.0731", "logout 13800000001",
				"login 13800000001 UE,Android,6.9.0731", "logout 13800000001"), WlanRoutes.portalLog);
		assertTrue(WlanRoutes.online.isEmpty());
		LinearLayout rows = (LinearLayout) page(view, WlanTestRZLayout.class).findViewById(R.id.ll_testlist);
		assertEquals(3, rows.getChildCount());
		// the log gives each round's portal delay
		String log = ((TextView) page(view, WlanTestRZLayout.class).findViewById(R.id.tv_log)).getText().toString();
		assertTrue(log, log.matches("(?s).*Portal认证时延\\(ms\\): \\d+.*Portal认证时延\\(ms\\): \\d+.*"));
		JSONArray auth = queued("覆盖测试_认证").getJSONArray("auth");
		assertEquals(2, auth.length());
		for (int i = 0; i < 2; i++) {
			assertEquals(1, auth.getJSONObject(i).getInt("login_result"));
			assertEquals(1, auth.getJSONObject(i).getInt("logout_result"));
			assertEquals(BSSID, auth.getJSONObject(i).getString("bssid"));
		}
	}

	/** With no account the portal page refuses to start and the pager keeps its three pages on the portal page. */
	@Test
	public void portalPageWithoutAccountRefusesAndKeepsThePages() throws Exception {
		WlanTestMainView view = openAndPickAp();
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
		pager.setCurrentItem(1);
		view.findViewById(R.id.btn_test).performClick();
		assertEquals("请先设置帐号", SpeedTestHost.lastToast());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	/** The gateway stops answering once the portal has signed the client in: the round fails at the timeout instead of hanging. */
	@Test
	public void aGatewayThatStopsAnsweringFailsTheRoundInsteadOfHanging() throws Exception {
		saveAccount("13800000001", "cmcc2024");
		app.getSharedPreferences("CMCCInfo", 0).edit().putInt("rzcount", 1).commit();
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			ProxySelector gateway = ProxySelector.getDefault();
			ProxySelector.setDefault(new ProxySelector() {
				@Override
				public List<Proxy> select(URI uri) {
					return "www.baidu.com".equals(uri.getHost()) && !WlanRoutes.portalLog.isEmpty()
							? Collections.singletonList(new Proxy(Proxy.Type.HTTP, silent.getLocalSocketAddress()))
							: gateway.select(uri);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
				}
			});
			connectTo(BSSID);
			runPage(1);
		}
		assertEquals(Arrays.asList("login 13800000001 UE,Android,6.9.0731"), WlanRoutes.portalLog);
		JSONArray auth = queued("覆盖测试_认证").getJSONArray("auth");
		assertEquals(1, auth.length());
		assertEquals(0, auth.getJSONObject(0).getInt("login_result"));
	}

	/** The portal refuses a wrong password: each round fails, nothing signs in, the failures are queued. */
	@Test
	public void refusedSignInIsRecordedAsFailedRounds() throws Exception {
		saveAccount("13800000001", "wrong");
		connectTo(BSSID);
		runPage(1);
		assertEquals(Arrays.asList("refused 13800000001", "refused 13800000001"), WlanRoutes.portalLog);
		JSONArray auth = queued("覆盖测试_认证").getJSONArray("auth");
		assertEquals(2, auth.length());
		assertEquals(0, auth.getJSONObject(0).getInt("login_result"));
	}

	@Test
	public void speedTestSignsInMeasuresBothWaysAndSignsOut() throws Exception {
		SpeedTestHost.serve(SpeedTestService.class);
		SpeedTestHost.serve(SpeedTestService_Upload.class);
		saveAccount("13800000002", "wlan8888");
		connectTo(BSSID);
		runPage(2);
		assertTrue(SpeedTestHost.waitFor(5000, () -> WlanRoutes.portalLog.size() == 2));
		assertEquals(Arrays.asList("login 13800000002 UE,Android,6.9.0731", "logout 13800000002"), WlanRoutes.portalLog);
		JSONObject result = queued("WLAN测试_无线测速");
		assertTrue(result.getJSONArray("http").getJSONObject(0).getInt("dl_speed") > 0);
		assertEquals(1, result.getJSONArray("http_upload").length());
		assertEquals("127.0.0.1", result.getJSONObject("general").getString("ip_ext"));
	}
}
