package cn.cytenix.netrecord.map;

import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import cn.cytenix.netrecord.base.R;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

/** 电子地图: the map screen as the main menu opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BMapViewTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4202, 10001);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
	}

	/** How many items an overlay holds. */
	public static int items(ItemizedOverlay<?> o) {
		int n = 0;
		try {
			while (true)
				o.getItem(n++);
		} catch (IndexOutOfBoundsException e) {
			return n - 1;
		}
	}

	static <T> T overlay(MapView map, Class<T> type) {
		for (Overlay o : map.getOverlays())
			if (type.isInstance(o))
				return type.cast(o);
		return null;
	}

	private static List<String> names(List<MarkerInfo> cells) {
		List<String> names = new ArrayList<String>();
		for (MarkerInfo m : cells)
			names.add(m.getCellname());
		return names;
	}

	private BMapView open() {
		Intent intent = new Intent(app, BMapView.class).putExtra("funcname", "电子地图").putExtra("showname", "电子地图")
				.putExtra("datatype", "电子地图");
		ActivityController<BMapView> c = Robolectric.buildActivity(BMapView.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	@Test
	public void showsTheCellsOnScreenAndTheServingCell() throws Exception {
		final BMapView map = open();
		// the grid squares on screen come from the stand-in: the cells around the centre, none from far away
		assertTrue(waitFor(() -> overlay(map.mMapView, OverlayItemGSM.class) != null
				&& names(overlay(map.mMapView, OverlayItemGSM.class).getItems()).contains("王府井1")));
		List<String> gsm = names(overlay(map.mMapView, OverlayItemGSM.class).getItems());
		assertTrue(gsm.contains("东单2"));
		assertTrue(!gsm.contains("通州1"));
		assertTrue(waitFor(() -> overlay(map.mMapView, OverlayItemLTE.class).getItems().size() > 0));
		// the serving cell's position is asked for and kept under LAC<&_&>CI
		assertTrue(waitFor(() -> app.getSharedPreferences("lacciinfo", 0).getString("4202<&_&>10001", "")
				.startsWith("王府井1<&_&>WangFuJing1<&_&>4202<&_&>10001<&_&>")));
		// each signal change moves the one serving-cell marker, and adds none
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		for (int rssi : new int[] { -75, -81, -69 }) {
			shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections
					.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, items(overlay(map.mMapView, OverlayMainCell.class)));
	}

	@Test
	public void searchesACellAndCentresTheMapOnIt() throws Exception {
		BMapView map = open();
		map.findViewById(R.id.ibtn_search).performClick();
		Intent started = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(CellSearchActivity.class.getName(), started.getComponent().getClassName());

		final CellSearchActivity search = Robolectric.buildActivity(CellSearchActivity.class, started).setup().get();
		((EditText) search.findViewById(R.id.ed_search)).setText("雍和宫");
		search.findViewById(R.id.btn_search).performClick();
		final ListView list = (ListView) search.findViewById(R.id.listview);
		assertTrue(waitFor(() -> CellSearchActivity.ls.size() == 10));
		list.performItemClick(list.getChildAt(0), 2, 2);
		assertEquals(CellSearchActivity.ACTIVITY_CODE, shadowOf(search).getResultCode());
		MarkerInfo chosen = CellSearchActivity.ls.get(2);

		shadowOf(map).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(chosen.getLatitude(), map.mMapView.getMapCenter().getLatitudeE6());
		assertEquals(chosen.getLongitude(), map.mMapView.getMapCenter().getLongitudeE6());
		assertNotNull(overlay(map.mMapView, OverlayItemSearch.class));
		CellSearchActivity.clear();
	}

	@Test
	public void measuresTheDistanceBetweenTappedPoints() throws Exception {
		BMapView map = open();
		// zoomed in to the street, where no cell marker takes the taps
		for (int i = 0; i < 5; i++)
			map.findViewById(R.id.ib_zoomup).performClick();
		map.findViewById(R.id.ib_ceju).performClick();
		MapView view = map.mMapView;
		GeoPoint a = view.getProjection().fromPixels(40, 60);
		GeoPoint b = view.getProjection().fromPixels(200, 260);
		tap(view, 40, 60);
		tap(view, 200, 260);
		String expected = String.format("%.2f 米", DistanceUtil.getDistance(a, b));
		assertEquals(expected, ((TextView) map.findViewById(R.id.tv_distance)).getText().toString());
	}

	@Test
	public void listsTheConfiguredCityOfflineAndDownloadsOne() throws Exception {
		BMapView map = open();
		map.onMenuItemSelected(0, new RoboMenuItem(0));
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(OfflineMapDownloadView.class.getName(), started.getComponent().getClassName());
		OfflineMapDownloadView offline = Robolectric.buildActivity(OfflineMapDownloadView.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		// the default city 29 is listed by its cities, none downloaded
		ListView list = (ListView) offline.findViewById(R.id.lv_city);
		List<String> cities = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			cities.add(((MKOLUpdateElement) list.getAdapter().getItem(i)).cityName);
		assertEquals(Arrays.asList("杭州市", "宁波市", "温州市", "嘉兴市", "绍兴市"), cities);
		View row = list.getChildAt(0);
		assertEquals("杭州市(24.00MB)", text(row, R.id.tv_city));
		assertEquals("0%", text(row, R.id.tv_progress));
		assertEquals("开始", text(row, R.id.btn_done));

		row.findViewById(R.id.btn_done).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		row = list.getChildAt(0);
		String half = text(row, R.id.tv_progress);
		assertTrue(half, !half.equals("0%") && !half.equals("100%"));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		row = list.getChildAt(0);
		assertEquals("100%", text(row, R.id.tv_progress));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_done).getVisibility());
		assertEquals("0%", text(list.getChildAt(1), R.id.tv_progress));

		// removed, the city can be downloaded again
		row.findViewById(R.id.btn_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row = list.getChildAt(0);
		assertEquals("0%", text(row, R.id.tv_progress));
		assertEquals("开始", text(row, R.id.btn_done));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(MapView view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
