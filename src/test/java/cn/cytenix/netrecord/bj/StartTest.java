package cn.cytenix.netrecord.bj;

import static cn.cytenix.netrecord.voice.VoiceHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.RegisterView;
import cn.cytenix.netrecord.bj.speedtest.SpeedTestOfHttpView_DW;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/** The start: splash and login, registration, offline entry, the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static int sims;
	private AppServer server;
	private Application app;
	private String imsi;
	private ProxySelector proxies;

	@Before
	public void setUp() throws Exception {
		server = AppServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		imsi = "46000" + (1000000000L + ++sims);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setDeviceId("860000000000009");
		shadowOf(tm).setLine1Number("+8613912345678");
	}

	@After
	public void networkBack() {
		if (proxies != null) {
			ProxySelector.setDefault(proxies);
		}
	}

	private static Intent next(Activity a, long millis) throws Exception {
		Intent[] next = new Intent[1];
		Screens.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	@Test
	public void newSimRegistersThenTheMenuShowsTheGrantedFunctionsAndATapOpensOne() throws Exception {
		WelcomeView_BJ welcome = Robolectric.buildActivity(WelcomeView_BJ.class).setup().get();
		Intent toRegister = next(welcome, 10000);
		assertEquals(RegisterView.class.getName(), toRegister.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		RegisterView register = open(toRegister);
		assertEquals("13912345678", ((EditText) register.findViewById(R.id.register_phone)).getText().toString());
		withText(register.getWindow().getDecorView(), "注册").performClick();
		Intent toMain = next(register, 10000);
		// registration lands on the main screen the splash names, as a login does
		assertEquals(MainView_BJ.class.getName(), toMain.getComponent().getClassName());
		assertEquals("13912345678", server.store.users.get(imsi).get("phonenumber"));
		assertFalse(app.getSharedPreferences("OFFLINE_CONFIG", 0).getBoolean("OFFLINE_FLAG", true));

		MainView_BJ main = open(toMain);
		assertEquals("北京 代维测试", ((TextView) main.findViewById(R.id.mainview_title)).getText().toString());
		View menu = main.findViewById(R.id.rl2);
		assertNotNull(withText(menu, "无线测速(代维)"));
		assertNull("the default group grants the 代维 functions, not the others", withText(menu, "语音测试(客服)"));
		assertNull("phone info sits in the swipe-up row", withText(menu, "手机信息"));
		assertNotNull(withText(main.findViewById(R.id.ll_hidden_container), "手机信息"));
		assertEquals(GuideView.class.getName(), next(main, 1000).getComponent().getClassName());
		// the test configuration is fetched and stored: its FTP servers in config.db
		SQLiteDatabase config = new SQLiteHelperOfConfig(app).getReadableDatabase();
		assertTrue(Screens.waitUntil(() -> FtpAddressInfoDB.query(config, "FTP服务器1") != null, 10000));
		assertEquals(18021, FtpAddressInfoDB.query(config, "FTP服务器1").getPort());
		config.close();

		((View) withText(menu, "无线测速(代维)").getParent()).performClick();
		Intent speed = next(main, 1000);
		assertEquals(SpeedTestOfHttpView_DW.class.getName(), speed.getComponent().getClassName());
		assertEquals("无线测速_代维", speed.getStringExtra("funcname"));
		assertEquals("无线测速(代维)", speed.getStringExtra("showname"));
		assertEquals("无线测速_代维", speed.getStringExtra("datatype"));
	}

	@Test
	public void aKnownSimGoesStraightToTheMenuWithItsFunctionsStored() throws Exception {
		server.store.users.put(imsi, Collections.singletonMap("phonenumber", "13912345678"));
		WelcomeView_BJ welcome = Robolectric.buildActivity(WelcomeView_BJ.class).setup().get();
		// the menu opens a second after the answer, so the splash shows
		assertTrue(Screens.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null, 10000));
		assertEquals(MainView_BJ.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences userinfo = app.getSharedPreferences("userinfo", 0);
		assertEquals("13912345678", userinfo.getString("phonenumber", ""));
		// a user the server's data does not place is in its default group
		assertEquals("代维测试", userinfo.getString("usergroup", ""));
		assertTrue(userinfo.getString("funcshownamelists", "").contains("\"ShowName\":\"语音测试(代维)\""));
		assertFalse(userinfo.getString("funcshownamelists", "").contains("语音测试_客服"));
		assertEquals(imsi, app.getSharedPreferences("OFFLINE_CONFIG", 0).getString("IMSI", ""));
	}

	@Test
	public void theServingCellPanelFollowsThePhone() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4301, 1201);
		shadowOf(tm).setCellLocation(cell);
		CellInfoLte lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(4301).setCi(123457).setPci(77).build())
				.setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-92).build()).build();
		shadowOf(tm).setAllCellInfo(Collections.singletonList(lte));
		app.getSharedPreferences("OFFLINE_CONFIG", 0).edit().putBoolean("OFFLINE_FLAG", false).commit();
		MainView_BJ main = Robolectric.buildActivity(MainView_BJ.class).setup().get();
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-77).build(), lte.getCellSignalStrength())).build());
		shadowOf(Looper.getMainLooper()).idle();
		String panel = Screens.texts(main);
		// CGI from the SIM's MCC/MNC, LAC and CI; the LTE cell's TAC, eNodeB-cell and PCI; both levels
		assertTrue(panel, panel.contains(imsi.substring(0, 3) + "-" + imsi.substring(3, 5) + "-4301-1201"));
		assertTrue(panel, panel.contains("4301-482-65 | PCI:77"));
		assertTrue(panel, panel.contains("-77 dBm"));
		assertTrue(panel, panel.contains("-92dBm"));

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("office");
		shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setRssi(-58);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_wlan).getVisibility());
		panel = Screens.texts(main);
		assertTrue(panel, panel.contains("office | AA:BB:CC:DD:EE:FF"));
		assertTrue(panel, panel.contains("-58 dBm"));
	}

	@Test
	public void theGuideClosesOnlyFromItsLastPage() {
		GuideView guide = Robolectric.buildActivity(GuideView.class).setup().get();
		View button = guide.findViewById(R.id.button);
		assertFalse(button.isEnabled());
		ViewPager pager = guide.findViewById(R.id.viewPager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(button.isEnabled());
		button.performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void refusedOrPendingLoginsShowTheirDialogAndExit() throws Exception {
		// users the stand-in's data lists: one without permission, one awaiting review, one whose account is closed
		String[][] cases = { { "460000000000003", "您没有权限。" }, { "460000000000007", "请等待审核通过。" },
				{ "460000000000000", "系统出现错误" } };
		for (String[] c : cases) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(c[0]);
			WelcomeView_BJ welcome = Robolectric.buildActivity(WelcomeView_BJ.class).setup().get();
			assertTrue(c[0], Screens.waitUntil(() -> Screens.dialog() != null && Screens.dialog().contains(c[1]), 10000));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(welcome.isFinishing());
			assertNull(shadowOf(welcome).getNextStartedActivity());
		}
	}

	@Test
	public void noAnswerEntersOfflineOnlyForTheSimThatLoggedInBefore() throws Exception {
		// the server can't be reached: its requests go to a port where nothing listens
		proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
		SharedPreferences offline = app.getSharedPreferences("OFFLINE_CONFIG", 0);

		// another SIM logged in last time: the timeout dialog, then exit
		offline.edit().putString("LAST_LOGIN_TIME", "2016-03-01 10:00:00").putString("IMSI", "460009999999999").commit();
		WelcomeView_BJ welcome = Robolectric.buildActivity(WelcomeView_BJ.class).setup().get();
		assertTrue(Screens.waitUntil(() -> Screens.dialog() != null && Screens.dialog().contains("网络连接超时"), 15000));
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// this SIM logged in last time: offline mode, where functions that need the server are refused
		offline.edit().putString("IMSI", imsi).commit();
		welcome = Robolectric.buildActivity(WelcomeView_BJ.class).setup().get();
		WelcomeView_BJ splash = welcome;
		assertTrue(Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 15000));
		assertEquals("网络连接超时,即将进入离线模式", Screens.toast());
		assertTrue(offline.getBoolean("OFFLINE_FLAG", false));
		app.getSharedPreferences("userinfo", 0).edit()
				.putString("funcshownamelists", "[{\"FuncName\":\"无线测速\",\"ShowName\":\"测速\",\"OrderId\":1}]").commit();
		MainView_BJ main = open(shadowOf(welcome).getNextStartedActivity());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_offline).getVisibility());
		((View) withText(main.findViewById(R.id.rl2), "测速").getParent()).performClick();
		assertEquals("当前是离线模式，无法使用无线测速", Screens.toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aBadPhoneNumberIsRefusedBeforeAnythingIsSent() throws Exception {
		RegisterView register = Robolectric.buildActivity(RegisterView.class,
				new Intent().putExtra("mainview", MainView_BJ.class.getName())).setup().get();
		((EditText) register.findViewById(R.id.register_phone)).setText("1231234567");
		withText(register.getWindow().getDecorView(), "注册").performClick();
		assertEquals("手机号码有误!", Screens.toast());
		Screens.waitUntil(() -> false, 300);
		assertFalse(server.store.users.containsKey(imsi));
	}
}
