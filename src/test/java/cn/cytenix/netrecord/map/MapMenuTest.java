package cn.cytenix.netrecord.map;

import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static cn.cytenix.netrecord.voice.VoiceHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;

import appserver.AppServer;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.problem.ProblemReportedView;
import cn.cytenix.netrecord.base.problem.ProblemReportedView2;
import cn.cytenix.netrecord.bj.MainView_BJ;
import cn.cytenix.netrecord.bj.WelcomeView_BJ;
import cn.cytenix.netrecord.covertest.CoverTestMainView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu after login opens the map, the coverage test and both problem reports under their names. */
@RunWith(RobolectricTestRunner.class)
public class MapMenuTest {
	@Test
	public void theMenuOpensEachScreenOfTheArea() throws Exception {
		AppServer server = AppServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4202, 10001);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		server.store.users.put("460001234567890", Collections.singletonMap("phonenumber", "13800000001"));
		WelcomeView_BJ welcome = Robolectric.buildActivity(WelcomeView_BJ.class).setup().get();
		// signing in: the splash's login against the stand-in
		for (int i = 0; i < 300 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		Intent toMain = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainView_BJ.class.getName(), toMain.getComponent().getClassName());
		MainView_BJ main = Robolectric.buildActivity(MainView_BJ.class, toMain).setup().get();
		View menu = main.findViewById(R.id.rl2);
		// the menu names the serving cell from the stand-in; the map it opens marks that cell while the menu lives
		assertTrue(waitFor(5000, () -> app.getSharedPreferences("lacciinfo", 0).getString("4202<&_&>10001", "").startsWith("王府井1")));
		Intent map = null;
		Object[][] items = { { "电子地图", BMapView.class, "电子地图" }, { "覆盖测试", CoverTestMainView.class, "覆盖测试" },
				{ "问题上报", ProblemReportedView2.class, "问题上报" },
				{ "问题上报(代维)", ProblemReportedView.class, "问题上报_代维" } };
		for (Object[] item : items) {
			View label = withText(menu, (String) item[0]);
			assertNotNull((String) item[0], label);
			while (shadowOf(main).getNextStartedActivity() != null) {
			}
			((View) label.getParent()).performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), open.getComponent().getClassName());
			assertEquals(item[2], open.getStringExtra("funcname"));
			assertEquals(item[0], open.getStringExtra("showname"));
			map = map == null ? open : map;
		}
		BMapView shown = Robolectric.buildActivity(BMapView.class, map).setup().get();
		assertTrue(waitFor(5000, () -> BMapViewTest.overlay(shown.mMapView, OverlayMainCell.class) != null));
		assertEquals(1, BMapViewTest.items(BMapViewTest.overlay(shown.mMapView, OverlayMainCell.class)));
	}
}
