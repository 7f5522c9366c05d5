package cn.cytenix.netrecord.jk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import appserver.AppServer;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.jk.BDLocationUFV;
import cn.cytenix.netrecord.jk.speedtest.HistoryDetail;
import cn.cytenix.netrecord.jk.speedtest.HistoryMap;
import cn.cytenix.netrecord.jk.speedtest.HttpHistoryAdapter;
import cn.cytenix.netrecord.jk.speedtest.SpeedTestOfHttpView;
import cn.cytenix.netrecord.jk.tool.GPSStateMainView;
import cn.cytenix.netrecord.scenestest.ScenesTestHost;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.util.test.SpeedTestService;
import cn.cytenix.util.test.SpeedTestService_Upload;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ScenesTestHost.GpsStatusHost.class, SpeedTestHost.RealSleepClock.class })
public class SpeedTestOfHttpViewTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = JkTestHost.start();
		SpeedTestHost.serve(SpeedTestService.class);
		SpeedTestHost.serve(SpeedTestService_Upload.class);
	}

	/** Opens the jk speed test as the main menu opens its function; the tester puts off the server's newer version. */
	static SpeedTestOfHttpView open() {
		SpeedTestOfHttpView a = Robolectric.buildActivity(SpeedTestOfHttpView.class,
				SpeedTestHost.menuIntent(SpeedTestOfHttpView.class, "集客测速")).setup().get();
		assertTrue(SpeedTestHost.waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本:3.1.0".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return a;
	}

	/**
	 * With a precise fix the test runs ping, download and upload against the stand-in; the result
	 * dialog offers the server's customers and scenes, and OK records the test in the history and
	 * sends it, named for the chosen customer, to the server.
	 */
	@Test
	public void runsAgainstTheStandInAndSendsTheResultForTheChosenCustomer() throws Exception {
		SpeedTestOfHttpView a = open();
		assertTrue(SpeedTestHost.waitFor(5000, () -> GV.getJtnames().size() == 15 && GV.getCjnames().size() == 10));
		JkTestHost.fix(39.98, 116.31, 20f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View start = a.findViewById(R.id.circleprogress);
		assertTrue(start.isEnabled());
		start.performClick();
		assertTrue(SpeedTestHost.waitFor(60000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));

		Dialog result = ShadowDialog.getLatestDialog();
		AutoCompleteTextView customer = (AutoCompleteTextView) result.findViewById(R.id.autoCompleteTextView1);
		customer.setText("样例");
		SpeedTestHost.waitFor(2000, () -> customer.getAdapter().getCount() == 7);
		ListAdapter offered = customer.getAdapter();
		assertEquals(7, offered.getCount());
		for (int i = 0; i < offered.getCount(); i++)
			assertTrue(offered.getItem(i).toString().contains("样例"));
		customer.setText("京华样例科技股份有限公司");
		((AutoCompleteTextView) result.findViewById(R.id.autoCompleteTextView2)).setText("会议室");
		((EditText) result.findViewById(R.id.remark)).setText("三层");
		result.findViewById(R.id.btn_ok).performClick();

		SpeedTestHost.runStartedServices();
		assertTrue(SpeedTestHost.waitFor(10000, () -> !server.store.uploadsTo("/submit/DataSpeedTest.aspx").isEmpty()));
		JSONObject sent = new JSONObject(server.store.uploadsTo("/submit/DataSpeedTest.aspx").get(0).form.get("reqJSONStr"));
		JSONObject general = sent.getJSONObject("general");
		assertEquals("京华样例科技股份有限公司", general.getString("clientname"));
		assertEquals("会议室", general.getString("scenario"));
		assertEquals("三层", general.getString("remark"));
		assertEquals("集客测速", general.getString("type"));
		assertEquals("http://127.0.0.1:18080/files/CD.RAR", sent.getJSONArray("http").getJSONObject(0).getString("url"));
		assertEquals(1, sent.getJSONArray("http_upload").length());

		// the history tab lists the test, opens its detail and offers to clear the history
		assertFalse(a.onPrepareOptionsMenu(null));
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.uINavigationBottom);
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = (ListView) a.findViewById(R.id.historylist);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ib_location).getVisibility());
		history.performItemClick(history.getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(HistoryDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(general.getString("starttime"), detail.getStringExtra("time"));
		HistoryDetail shown = Robolectric.buildActivity(HistoryDetail.class, detail).setup().get();
		assertEquals(1, ((ListView) shown.findViewById(R.id.history_detail_list)).getAdapter().getCount());
		// the map of the tests shows it where it was measured and opens the same detail
		a.findViewById(R.id.ib_location).performClick();
		HistoryMap map = Robolectric.buildActivity(HistoryMap.class, shadowOf(a).getNextStartedActivity()).setup().get();
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		GeoPoint at = new GeoPoint(general.getInt("latitude_baidu_end"), general.getInt("longitude_baidu_end"));
		assertEquals(at.getLatitudeE6(), mv.getMapCenter().getLatitudeE6());
		Point p = mv.getProjection().toPixels(at, null);
		GisTest.tap(mv, p.x, p.y - 4);
		ListView times = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_content)).getChildAt(0);
		assertEquals(1, times.getAdapter().getCount());
		times.performItemClick(null, 0, 0);
		assertEquals(general.getString("starttime"), shadowOf(map).getNextStartedActivity().getStringExtra("time"));

		assertTrue(a.onPrepareOptionsMenu(null));
		shadowOf(a).clickMenuItem(R.id.delete_history_all);
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.historylist_empty).getVisibility());
	}

	/**
	 * With an imprecise position the test asks for a calibration first; the calibration screen saves
	 * only a precise GPS fix, and the next test offers and then uses the saved position.
	 */
	@Test
	public void imprecisePositionAsksForCalibrationAndUsesTheSavedFix() throws Exception {
		SpeedTestOfHttpView a = open();
		JkTestHost.fix(39.90, 116.40, 300f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.pinred, shadowOf(((ImageButton) a.findViewById(R.id.ib_pin)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.circleprogress).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) ask.findViewById(R.id.tv_message)).getText().toString().contains("校准"));
		ask.findViewById(R.id.btn_cancel).performClick(); // labelled 确定
		Intent calibrate = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(GPSStateMainView.class.getName(), calibrate.getComponent().getClassName());

		GPSStateMainView g = Robolectric.buildActivity(GPSStateMainView.class, calibrate).setup().get();
		SharedPreferences saved = g.getSharedPreferences(BDLocationUFV.BDLOCATION, 0);
		g.findViewById(R.id.ib_tick).performClick();
		assertEquals("经纬度信息无效，无法保存!", ShadowToast.getTextOfLatestToast());
		assertFalse(saved.contains(BDLocationUFV.BDLAT));
		JkTestHost.fix(39.9087, 116.458, 8f);
		shadowOf(Looper.getMainLooper()).idle();
		g.findViewById(R.id.ib_tick).performClick();
		assertEquals("经纬度信息保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(39908700, saved.getInt(BDLocationUFV.BDLAT, 0));
		assertEquals(116458000, saved.getInt(BDLocationUFV.BDLNG, 0));

		// the position is imprecise again: the saved calibration is offered and used
		JkTestHost.fix(39.90, 116.40, 300f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.findViewById(R.id.circleprogress).performClick();
		Dialog use = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) use.findViewById(R.id.tv_message)).getText().toString().contains("已保存校准"));
		use.findViewById(R.id.btn_cancel).performClick(); // labelled 确定
		assertTrue(SpeedTestHost.waitFor(60000, () -> ShadowDialog.getLatestDialog() != use && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		SQLiteDatabase db = new SQLiteHelperOfHistoryRecord(a).getReadableDatabase();
		JSONObject general = HistoryDB.querySummury(db, 1).getJSONObject(0).getJSONObject("general");
		db.close();
		assertEquals(39908700, general.getInt("latitude_baidu_end"));
		assertEquals(116458000, general.getInt("longitude_baidu_end"));
	}

	/** The result's rating reads the best average download speed in kbps in every band. */
	@Test
	public void ratesTheDownloadSpeedByItsBand() throws Exception {
		SpeedTestOfHttpView a = open();
		Field speed = SpeedTestOfHttpView.class.getDeclaredField("maxavgspeed_down");
		speed.setAccessible(true);
		speed.setLong(a, 30);
		assertTrue(a.getPJ(), a.getPJ().contains("自行车"));
	}

	/** A history row's icon tells its network: the LTE icon for LTE, the 3G icon for a 3G type. */
	@Test
	public void historyRowsShowTheIconOfTheirNetwork() throws Exception {
		JSONArray rows = new JSONArray()
				.put(new JSONObject("{\"general\":{\"networktype\":\"LTE\",\"starttime\":\"2026-12-13 10:00:00\"},\"http\":[]}"))
				.put(new JSONObject("{\"general\":{\"networktype\":\"WCDMA\",\"starttime\":\"2026-12-13 10:05:00\"},\"http\":[]}"));
		HttpHistoryAdapter adapter = new HttpHistoryAdapter(RuntimeEnvironment.getApplication(), rows, 1);
		int[] icons = new int[2];
		for (int i = 0; i < 2; i++)
			icons[i] = shadowOf(((ImageView) adapter.getView(i, null, null).findViewById(R.id.history_list_item_image))
					.getDrawable()).getCreatedFromResId();
		assertArrayEquals(new int[] { R.drawable.results_icon_lte_jk, R.drawable.results_icon_g3_jk }, icons);
	}
}
