package cn.cytenix.netrecord.speedtest;

import static cn.cytenix.netrecord.speedtest.SpeedTestHost.menuIntent;
import static cn.cytenix.netrecord.speedtest.SpeedTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.downtest.DownTestView;
import cn.cytenix.util.test.SpeedTestService;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The multi-site download test from the menu's 下载测试 entry against the stand-in's download file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class DownTestViewTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = SpeedTestHost.signIn("460001234567104");
		server.store.uploads.clear();
		SpeedTestHost.serve(SpeedTestService.class);
	}

	/** The network drops before any test and comes back: the start button is usable again. */
	@Test
	public void startButtonReturnsWhenTheNetworkComesBack() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("DOWN_CONFIG", 0).edit()
				.putString("DOWN_TEST_CHOSEWZ", "[\"http://127.0.0.1:18080/files/CD.RAR\"]").commit();
		DownTestView view = Robolectric.buildActivity(DownTestView.class, menuIntent(DownTestView.class, "下载测试"))
				.setup().get();
		ConnectivityManager cm = (ConnectivityManager) view.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		waitFor(1500, () -> false);
		assertFalse(view.findViewById(R.id.circleprogress).isEnabled());
		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue(waitFor(3000, () -> view.findViewById(R.id.circleprogress).isEnabled()));
	}

	@Test
	public void downloadsTheChosenSiteThenStoresHistoryAndTheResult() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("DOWN_CONFIG", 0).edit()
				.putString("DOWN_TEST_CHOSEWZ", "[\"http://127.0.0.1:18080/files/CD.RAR\"]").putInt("DOWN_TEST_COUNT", 2)
				.commit();
		DownTestView view = Robolectric.buildActivity(DownTestView.class, menuIntent(DownTestView.class, "下载测试"))
				.setup().get();
		waitFor(1500, () -> false);
		view.findViewById(R.id.circleprogress).performClick();

		assertTrue(waitFor(30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_chart) != null));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) done.findViewById(R.id.addr)).setText("营业厅");
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		SpeedTestHost.runStartedServices();
		assertTrue(waitFor(5000, () -> !server.store.uploadsTo("/submit/DataSpeedTest.aspx").isEmpty()));
		JSONObject result = new JSONObject(server.store.uploadsTo("/submit/DataSpeedTest.aspx").get(0).form
				.get("reqJSONStr"));
		assertEquals("营业厅", result.getJSONObject("general").getString("address"));
		JSONObject http = result.getJSONArray("http").getJSONObject(0);
		assertEquals("http://127.0.0.1:18080/files/CD.RAR", http.getString("url"));
		assertTrue(http.getInt("dl_speed") > 0);

		view.findViewById(R.id.tab_histroy).performClick();
		assertEquals(1, ((ListView) view.findViewById(R.id.historylist)).getAdapter().getCount());
		view.findViewById(R.id.location_btn).performClick();
		Intent map = shadowOf(view).getNextStartedActivity();
		assertEquals(7, map.getIntExtra("type", 1));
		Robolectric.buildActivity(HistoryMap.class, map).setup();
	}
}
