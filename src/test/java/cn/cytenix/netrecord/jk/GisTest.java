package cn.cytenix.netrecord.jk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import appserver.AppServer;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.jk.map.GISMapView;
import cn.cytenix.netrecord.jk.map.GIsSearchActivity;
import cn.cytenix.netrecord.jk.speedtest.OverlayItemPD;
import cn.cytenix.netrecord.jk.speedtest.SpeedTestOfHttpView;
import cn.cytenix.netrecord.jk.ui.DetialView;
import cn.cytenix.netrecord.map.MarkerInfo;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.UploadDB;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The GIS tab: the customers on the map with what their tests add up to, and the customer search. */
@RunWith(RobolectricTestRunner.class)
public class GisTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = JkTestHost.start();
	}

	private static OverlayItemPD customers(GISMapView m) {
		for (Overlay o : ((MapView) m.findViewById(R.id.bmapView)).getOverlays())
			if (o instanceof OverlayItemPD)
				return (OverlayItemPD) o;
		return null;
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Two tests for one customer and one for another reach the server; the GIS tab opens the map with
	 * every customer, and a customer's marker shows the averages of its own tests only.
	 */
	@Test
	public void gisTabShowsTheCustomersWithTheirOwnResults() throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfUploadData(RuntimeEnvironment.getApplication()).getWritableDatabase();
		String[][] tests = { { "国贸样例金融中心", "4000", "-80", "1000" }, { "国贸样例金融中心", "2000", "-90", "3000" },
				{ "通州样例商贸城", "9000", "-60", "500" } };
		for (int i = 0; i < tests.length; i++) {
			JSONObject result = new JSONObject()
					.put("general", new JSONObject().put("clientname", tests[i][0]).put("type", "集客测速"))
					.put("http", new JSONArray().put(new JSONObject().put("dl_speed", Integer.parseInt(tests[i][1]))
							.put("dl_maxspeed", Integer.parseInt(tests[i][1]) * 2).put("rxlev", Integer.parseInt(tests[i][2]))))
					.put("http_upload", new JSONArray().put(new JSONObject().put("ul_speed", Integer.parseInt(tests[i][3]))));
			UploadDB.Insert(db, "" + i, "集客测速", "/submit/DataSpeedTest.aspx", "reqJSONStr=" + result, 1);
		}
		db.close();
		// the speed test screen starts the upload queue, which sends them
		SpeedTestOfHttpView speed = SpeedTestOfHttpViewTest.open();
		SpeedTestHost.runStartedServices();
		assertTrue(SpeedTestHost.waitFor(10000, () -> server.store.uploadsTo("/submit/DataSpeedTest.aspx").size() == 3));
		RadioGroup tabs = (RadioGroup) speed.findViewById(R.id.uINavigationBottom);
		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the GIS tab opens the map and the speed page stays selected
		assertTrue(((android.widget.RadioButton) tabs.getChildAt(0)).isChecked());
		Intent gis = shadowOf(speed).getNextStartedActivity();
		assertEquals(GISMapView.class.getName(), gis.getComponent().getClassName());
		GISMapView m = Robolectric.buildActivity(GISMapView.class, gis).setup().get();
		assertTrue(SpeedTestHost.waitFor(5000, () -> customers(m).getItems().size() == 15));

		MarkerInfo guomao = null;
		for (MarkerInfo mi : customers(m).getItems())
			if (mi.getCellname().equals("国贸样例金融中心"))
				guomao = mi;
		MapView map = (MapView) m.findViewById(R.id.bmapView);
		GeoPoint at = new GeoPoint(guomao.getLatitude(), guomao.getLongitude());
		map.getController().setCenter(at);
		android.graphics.Point p = map.getProjection().toPixels(at, null);
		tap(map, p.x, p.y - 4);
		assertEquals("国贸样例金融中心", GISMapView.textviewcellname.getText().toString());
		GISMapView.mPopView.findViewById(R.id.btn_rr).performClick();
		Intent detail = shadowOf(m).getNextStartedActivity();
		DetialView d = Robolectric.buildActivity(DetialView.class, detail).setup().get();
		String top = texts(d.findViewById(R.id.detialviewlayoutTop));
		assertTrue(top, top.contains("-85.0 dbm") && top.contains("3000.0 kbps") && top.contains("2000.0 kbps")
				&& top.contains("8000.0 kbps"));
		assertEquals(View.GONE, d.findViewById(R.id.nothing).getVisibility());
	}

	/** Every text under v, joined. */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * The search pages through the matches ten at a time; the customer picked is shown on the map.
	 */
	@Test
	public void searchPagesThroughTheMatchesAndTheMapGoesToThePickedCustomer() throws Exception {
		GISMapView m = Robolectric.buildActivity(GISMapView.class).setup().get();
		m.findViewById(R.id.ibtn_search).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(m).getNextStartedActivityForResult();
		GIsSearchActivity s = Robolectric.buildActivity(GIsSearchActivity.class, forResult.intent).setup().get();
		s.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());

		((EditText) s.findViewById(R.id.ed_search)).setText("10010000");
		s.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) s.findViewById(R.id.listview);
		assertTrue(SpeedTestHost.waitFor(5000, () -> GIsSearchActivity.ls.size() == 10 && list.getFooterViewsCount() == 1));
		assertEquals("第1/2页", pageText(list));
		// next page: the last five
		pageButton(list, 2).performClick();
		assertTrue(SpeedTestHost.waitFor(5000, () -> GIsSearchActivity.ls.size() == 5 && list.getFooterViewsCount() == 1));
		assertEquals("第2/2页", pageText(list));
		assertFalse(pageButton(list, 2).isEnabled());
		assertTrue(pageButton(list, 0).isEnabled());
		assertEquals("石景山示例医院", GIsSearchActivity.ls.get(0).getCellname());

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(GIsSearchActivity.ACTIVITY_CODE, shadowOf(s).getResultCode());
		MarkerInfo picked = GIsSearchActivity.ls.get(0);
		shadowOf(m).receiveResult(forResult.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		GeoPoint centre = ((MapView) m.findViewById(R.id.bmapView)).getMapCenter();
		assertEquals(picked.getLatitude(), centre.getLatitudeE6());
		assertEquals(picked.getLongitude(), centre.getLongitudeE6());
	}

	/** The page bar under the list: previous, "page x/n", next. */
	private static android.view.ViewGroup footer(ListView list) {
		return (android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String pageText(ListView list) {
		return ((TextView) footer(list).getChildAt(1)).getText().toString();
	}

	private static View pageButton(ListView list, int index) {
		return footer(list).getChildAt(index);
	}
}
