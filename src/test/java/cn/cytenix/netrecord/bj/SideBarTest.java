package cn.cytenix.netrecord.bj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import appserver.AppServer;
import cn.cytenix.mtnos.tools.LTEGSMainView;
import cn.cytenix.mtnos.tools.PDHSMainView;
import cn.cytenix.mtnos.tools.TelPhoneView;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.UpLoadManagerView;
import cn.cytenix.netrecord.base.VersionService;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.setting.HistoryUpdateActivity;
import cn.cytenix.netrecord.setting.SystemOverView;
import cn.cytenix.netrecord.setting.SystemSettingView;
import cn.cytenix.netrecord.share.ShareView;
import cn.cytenix.netrecord.systeminfo.SystemInfo;
import cn.cytenix.netrecord.tools.ToolsMainView;
import cn.cytenix.netrecord.ui.SideFuncUtil;
import cn.cytenix.netrecord.wlan.APDB;
import cn.cytenix.util.MtnosXMLConfigFile;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main menu's side bar and what it opens: settings (and their actions), share, uploads, phone info, tools. */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460005550001111");
		// logged in before, with the coverage test and the WLAN test among the user's functions
		app.getSharedPreferences("OFFLINE_CONFIG", 0).edit().putBoolean("OFFLINE_FLAG", false).commit();
		app.getSharedPreferences("userinfo", 0).edit().putString("funcshownamelists",
				"[{\"FuncName\":\"覆盖测试\",\"ShowName\":\"覆盖测试\",\"OrderId\":1},{\"FuncName\":\"WLAN测试\",\"ShowName\":\"WLAN\",\"OrderId\":2}]")
				.commit();
	}

	private static Intent next(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	@Test
	public void eachSideItemOpensItsScreen() throws Exception {
		MainView_BJ main = Robolectric.buildActivity(MainView_BJ.class).setup().get();
		LinearLayout side = main.findViewById(R.id.ll_sidefunc);
		List<String> opened = new ArrayList<>();
		for (int i = 0; i < side.getChildCount(); i++) {
			side.getChildAt(i).performClick();
			Intent intent = next(main);
			opened.add(intent.getComponent().getClassName());
			Activity screen = open(intent);
			assertFalse(Screens.texts(screen).isEmpty());
		}
		assertEquals(Arrays.asList(SystemSettingView.class.getName(), ShareView.class.getName(), UpLoadManagerView.class.getName(),
				SystemInfo.class.getName(), ToolsMainView.class.getName(), TelPhoneView.class.getName()), opened);

		ToolsMainView tools = open(new Intent(main, ToolsMainView.class));
		tools.findViewById(R.id.rl_ltegusuan).performClick();
		assertEquals(LTEGSMainView.class.getName(), next(tools).getComponent().getClassName());
		tools.findViewById(R.id.rl_pdhuansuan).performClick();
		assertEquals(PDHSMainView.class.getName(), next(tools).getComponent().getClassName());
	}

	/** A stored configuration without the side-bar list (SideFuncsConfig) falls back to the built-in five entries. */
	@Test
	public void theBuiltInSideBarEntriesShowWhenNoListIsStored() throws Exception {
		String config = new String(app.getAssets().open(MtnosXMLConfigFile.FILE_NAME).readAllBytes(), "UTF-8");
		Files.write(new File(app.getFilesDir(), MtnosXMLConfigFile.FILE_NAME).toPath(),
				config.replaceAll("(?s)<section name=\"SideFuncsConfig\">.*?</section>", "").getBytes("UTF-8"));
		Field singleton = SideFuncUtil.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		try {
			MainView_BJ main = Robolectric.buildActivity(MainView_BJ.class).setup().get();
			assertEquals(5, ((LinearLayout) main.findViewById(R.id.ll_sidefunc)).getChildCount());
		} finally {
			singleton.set(null, null);
		}
	}

	@Test
	public void settingsCheckTheVersionLoadTheApListToggleCollectionAndOpenTheirScreens() throws Exception {
		SystemSettingView settings = Robolectric.buildActivity(SystemSettingView.class).setup().get();

		// the server lists 3.1.0, newer than this 3.0.0: 立即更新 downloads its package while VersionService shows the
		// progress, then opens the installer
		settings.findViewById(R.id.rl_app_update).performClick();
		assertTrue(Screens.waitUntil(() -> Screens.dialog() != null && Screens.dialog().contains("发现新版本:3.1.0"), 10000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(VersionService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(VersionService.class, service).create();
		Intent[] install = new Intent[1];
		assertTrue(Screens.waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		try (ZipFile apk = new ZipFile(install[0].getData().getPath())) {
			assertTrue(new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes(), "UTF-8").startsWith("3.1.0"));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Screens.waitUntil(() -> shadowOf(nm).getNotification(0) == null, 5000));

		settings.findViewById(R.id.rl_data_update).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Screens.waitUntil(() -> "下载WLAN的AP信息完成!".equals(Screens.toast()), 10000));
		SQLiteDatabase db = new SQLiteHelperOfConfig(app).getReadableDatabase();
		assertEquals(Arrays.asList("北京西站", "BJX-HALL-AP02"), APDB.queryAP(db, "00:1A:2B:3C:4D:04"));
		db.close();
		assertTrue(app.getSharedPreferences("DBConfig", 0).getBoolean("LoadAPDBFlag", false));

		View collect = settings.findViewById(R.id.iv_setting);
		boolean was = collect.isSelected();
		collect.performClick();
		assertEquals(!was, app.getSharedPreferences("TEST_CONFIG", 0).getBoolean("IDLE_ENABLE", was));
		assertEquals(was ? "后台数据采集服务已停止" : "后台数据采集服务已启动", Screens.toast());

		int[] rows = { R.id.rl_data_history, R.id.rl_over, R.id.rl_share };
		Class<?>[] screens = { HistoryUpdateActivity.class, SystemOverView.class, ShareView.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(settings).getComponent().getClassName());
		}
	}
}
