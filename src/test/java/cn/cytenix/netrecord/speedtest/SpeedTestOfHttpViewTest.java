package cn.cytenix.netrecord.speedtest;

import static cn.cytenix.netrecord.speedtest.SpeedTestHost.menuIntent;
import static cn.cytenix.netrecord.speedtest.SpeedTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.bj.speedtest.SpeedTestOfHttpView_DW;
import cn.cytenix.netrecord.ui.CircleProgress;
import cn.cytenix.util.test.SpeedTestService;
import cn.cytenix.util.test.SpeedTestService_Upload;

import appserver.AppServer;
import appserver.Store;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The HTTP speed test from the menu's 无线测速_代维 entry against the server stand-in's targets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class SpeedTestOfHttpViewTest {
	private AppServer server;
	private SpeedTestService_Upload upload;

	@Before
	public void setUp() throws Exception {
		server = SpeedTestHost.signIn("460001234567101");
		server.store.uploads.clear();
		SpeedTestHost.serve(SpeedTestService.class);
		upload = SpeedTestHost.serve(SpeedTestService_Upload.class);
	}

	@Test
	public void measuresDelayDownloadAndUploadThenStoresHistoryAndUploadsTheResult() throws Exception {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		RuntimeEnvironment.getApplication().getSharedPreferences("WLCS_CONFIG", 0).edit()
				.putBoolean("WLCS_LC", false).putInt("WLCS_TEST_TIMELENGTH", 2).commit();
		SpeedTestOfHttpView_DW view = Robolectric
				.buildActivity(SpeedTestOfHttpView_DW.class, menuIntent(SpeedTestOfHttpView_DW.class, "无线测速_代维"))
				.setup().get();
		CircleProgress start = (CircleProgress) view.findViewById(R.id.circleprogress);
		assertTrue(waitFor(3000, start::isEnabled));
		start.performClick();

		AlertDialog addr = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) addr.findViewById(R.id.et_addr_jz)).setText("基站A");
		((EditText) addr.findViewById(R.id.et_addr_ly)).setText("一号楼");
		((EditText) addr.findViewById(R.id.et_addr_ly_num)).setText("3");
		((RadioGroup) addr.findViewById(R.id.radioGroup1)).check(R.id.radio2);
		addr.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// the upload's byte count goes past 2 GiB, as a long fast upload's does
		assertTrue(waitFor(20000, () -> upload.revCount.get() > 0));
		upload.revCount.addAndGet(Integer.MAX_VALUE);
		assertTrue(waitFor(20000, () -> start.isEnabled()));
		SpeedTestHost.runStartedServices();
		assertTrue(waitFor(5000, () -> !server.store.uploadsTo("/submit/DataSpeedTest.aspx").isEmpty()));
		List<Store.Upload> sent = server.store.uploadsTo("/submit/DataSpeedTest.aspx");
		JSONObject result = new JSONObject(sent.get(0).form.get("reqJSONStr"));
		assertEquals("基站A|一号楼|3|2", result.getJSONObject("general").getString("address"));
		assertTrue(result.getJSONArray("http").getJSONObject(0).getInt("dl_speed") > 0);
		assertTrue(result.getJSONArray("http_upload").getJSONObject(0).getInt("ul_speed") > 0);
		assertTrue(result.getJSONArray("ping").getJSONObject(0).getInt("delay") >= 0);

		view.findViewById(R.id.tab_pm).performClick();
		view.findViewById(R.id.btn_rank_lte).performClick();
		ListView lte = (ListView) view.findViewById(R.id.listview_rank_lte);
		assertTrue(waitFor(5000, () -> lte.getAdapter() != null && lte.getAdapter().getCount() == 1));
		shadowOf(lte).populateItems();
		shadowOf(lte).performItemClick(0);
		TownRankActivity towns = Robolectric.buildActivity(TownRankActivity.class, shadowOf(view).getNextStartedActivity())
				.setup().get();
		ListView stat = (ListView) towns.findViewById(R.id.listview_stat);
		assertTrue(waitFor(5000, () -> stat.getAdapter() != null && stat.getAdapter().getCount() == 1));

		view.findViewById(R.id.tab_histroy).performClick();
		ListView history = (ListView) view.findViewById(R.id.historylist);
		assertEquals(1, history.getAdapter().getCount());
		shadowOf(history).performItemClick(0);
		Intent detail = shadowOf(view).getNextStartedActivity();
		HistoryDetail shown = Robolectric.buildActivity(HistoryDetail.class, detail).setup().get();
		assertTrue(((ListView) shown.findViewById(R.id.history_detail_list)).getAdapter().getCount() > 0);
		view.findViewById(R.id.location_btn).performClick();
		Robolectric.buildActivity(HistoryMap.class, shadowOf(view).getNextStartedActivity()).setup();
	}

	/** The rating reads the best average download speed in kbps, each band from its lower bound on. */
	@Test
	public void ratesTheDownloadSpeedByItsBand() throws Exception {
		SpeedTestOfHttpView_DW view = Robolectric
				.buildActivity(SpeedTestOfHttpView_DW.class, menuIntent(SpeedTestOfHttpView_DW.class, "无线测速_代维"))
				.setup().get();
		Field speed = SpeedTestOfHttpView.class.getDeclaredField("maxavgspeed_down");
		speed.setAccessible(true);
		speed.setLong(view, 30);
		assertTrue(view.getPJ(), view.getPJ().contains("自行车"));
		speed.setLong(view, 500);
		assertTrue(view.getPJ(), view.getPJ().contains("火箭"));
	}
}
