package cn.cytenix.netrecord.bj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import appserver.AppServer;
import cn.cytenix.mtnos.tools.TelPhoneView;
import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.VersionService;
import cn.cytenix.netrecord.setting.HistoryUpdateActivity;
import cn.cytenix.netrecord.setting.SystemOverView;
import cn.cytenix.netrecord.share.ShareView;
import cn.cytenix.netrecord.systeminfo.SystemInfo;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The screens the side bar and the settings open: phone info, share, version history, coverage overview, update notice. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
	private static final String IMSI = "460007654321000";
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setLine1Number("+8613800000002");
	}

	@Test
	public void phoneInfoShowsTerminalAndWifi() {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("office");
		shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setRssi(-61);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		String texts = Screens.texts(Robolectric.buildActivity(SystemInfo.class).setup().get());
		assertTrue(texts, texts.contains("IMSI:" + IMSI));
		assertTrue(texts, texts.contains("手机号码:13800000002"));
		assertTrue(texts, texts.contains("SSID:office"));
		assertTrue(texts, texts.contains("BSSID:AA:BB:CC:DD:EE:FF"));
		assertTrue(texts, texts.contains("RSSI:-61 dBm"));
	}

	@Test
	public void shareSendsTheDownloadAddressByTextOnlyToAPhoneNumber() {
		ShareView share = Robolectric.buildActivity(ShareView.class).setup().get();
		EditText person = share.findViewById(R.id.et_share_person);
		person.setText("12345");
		share.findViewById(R.id.btn_share).performClick();
		assertEquals("手机号码有误!", Screens.toast());
		assertNull(shadowOf(share).getNextStartedActivity());

		person.setText("13900000003");
		share.findViewById(R.id.btn_share).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000003", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://127.0.0.1:18080/version/netrecord.apk"));
	}

	@Test
	public void versionHistoryComesFromTheServerNewestFirstThenFromTheCache() throws Exception {
		HistoryUpdateActivity history = Robolectric.buildActivity(HistoryUpdateActivity.class).setup().get();
		ListView list = history.findViewById(R.id.listView);
		// one header row plus the server's versions of this client type
		assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 5, 10000));
		String texts = Screens.texts(history);
		assertTrue(texts, texts.indexOf("版本:v3.1.0") < texts.indexOf("版本:v3.0.0"));
		assertTrue(texts, texts.contains("2016-03-01"));

		// the list is kept for this version of the app and shown again without asking the server
		HistoryUpdateActivity again = Robolectric.buildActivity(HistoryUpdateActivity.class).setup().get();
		assertEquals(5, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void coverageOverviewShowsTheCoverageTestSettings() {
		app.getSharedPreferences("SIGNALACQUISITION_COVERTEST_CONFIG", 0).edit().putInt("ACQUISITION_FREQUENCY", 2000)
				.putString("ACQUISITIONDATA_SUBMISSION", "仅WIFI").commit();
		String texts = Screens.texts(Robolectric.buildActivity(SystemOverView.class).setup().get());
		assertTrue(texts, texts.contains("采集频率 | 2秒"));
		assertTrue(texts, texts.contains("采集时长 | 30分钟"));
		assertTrue(texts, texts.contains("仅WIFI"));
	}

	@Test
	public void telephonyProbeSendsTheInterfacesAndOnAskAReading() throws Exception {
		AppServer server = AppServer.start();
		server.store.uploads.clear();
		TelPhoneView probe = Robolectric.buildActivity(TelPhoneView.class).setup().get();
		// five seconds after it opens the screen sends what the phone's telephony classes offer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Screens.waitUntil(() -> !server.store.uploadsTo("/mng/TelephoneManagerInfo.aspx").isEmpty(), 10000));
		Map<String, String> info = server.store.uploadsTo("/mng/TelephoneManagerInfo.aspx").get(0).form;
		assertEquals(IMSI, info.get("imsi"));
		assertTrue(info.get("info").contains("TelephonyManager:"));

		probe.findViewById(R.id.btntest).performClick();
		assertTrue(Screens.waitUntil(() -> "信息已经提交成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("小区/获取信号强度", server.store.uploadsTo("/mng/TelephoneManagerTest.aspx").get(0).form.get("testtype"));
	}

	@Test
	public void updateNoticeFollowsTheDownloadAndGoesWhenItEnds() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		BaseActivity.loadingProcess = 40;
		Robolectric.buildService(VersionService.class).create();
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		assertEquals(R.layout.notification_version, n.contentView.getLayoutId());

		BaseActivity.loadingProcess = 100;
		assertTrue(Screens.waitUntil(() -> shadowOf(nm).getNotification(0) == null, 5000));
	}
}
