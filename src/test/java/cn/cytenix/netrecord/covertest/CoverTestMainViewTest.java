package cn.cytenix.netrecord.covertest;

import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.widget.ListView;

import appserver.AppServer;
import appserver.Store;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.db.SignalacquisitionDB;
import cn.cytenix.netrecord.map.BMapViewTest;
import cn.cytenix.netrecord.map.BaseMapView;
import cn.cytenix.netrecord.map.OverlayRebackLine;

import com.baidu.mapapi.map.Overlay;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** 覆盖测试: a coverage run sampled, stored, zipped and uploaded, its history and replay, and its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CoverTestMainViewTest.BlockingSleep.class, CoverTestMainViewTest.NoSandboxActivity.class })
public class CoverTestMainViewTest {
	/**
	 * The host's SystemClock.sleep returns at once; on a device it blocks. The run's clock and polling threads
	 * sleep in loops, so here they sleep for real (the main thread keeps the host's own clock).
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class BlockingSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowPausedSystemClock.sleep(ms);
				return;
			}
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The host cannot answer whether an intent is for the SDK sandbox, which launching the embedded real-time map
	 * (LocalActivityManager) asks; on a device an app's own activity never is.
	 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	private Application app;
	private LocationManager lm;
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = AppServer.start().store;
		store.uploads.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4202, 10001);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setSubscriberId("460001234567890");
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the device is on mobile data; the system keeps its connectivity state as a sticky broadcast
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeneralService.class),
				Robolectric.setupService(GeneralService.class).onBind(null));
	}

	private CoverTestMainView open() {
		Intent intent = new Intent(app, CoverTestMainView.class).putExtra("funcname", "覆盖测试")
				.putExtra("showname", "覆盖测试").putExtra("datatype", "覆盖测试");
		CoverTestMainView view = Robolectric.buildActivity(CoverTestMainView.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** Walks north about 30 m a second (fix accuracy 8 m) for the given seconds, or waits as long without a fix. */
	private void walk(int seconds, boolean fixes) throws Exception {
		for (int i = 0; i < seconds; i++) {
			if (fixes) {
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(39.9100 + i * 0.00027);
				fix.setLongitude(116.4000);
				fix.setAccuracy(8f);
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(lm).simulateLocation(fix);
			}
			for (int t = 0; t < 10; t++) {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
			}
		}
	}

	/** Does the host's part for the upload service the finished run starts: creates and starts it. */
	private void runStartedService() throws Exception {
		final Intent[] started = new Intent[1];
		assertTrue(waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().equals(SignalaAcquisitionuploadService.class.getName())));
		Robolectric.buildService(SignalaAcquisitionuploadService.class, started[0]).create().startCommand(0, 1);
	}

	private int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void aRunIsStoredZippedUploadedAndReplayed() throws Exception {
		CoverTestMainView view = open();
		CovertestRealTimeRebackView live = (CovertestRealTimeRebackView) view.getLocalActivityManager()
				.getActivity(CovertestRealTimeRebackView.class.getName());
		view.findViewById(R.id.btn_scan).performClick();
		walk(5, true);
		view.findViewById(R.id.btn_scan).performClick();
		runStartedService();
		assertTrue(waitFor(() -> !store.uploadsTo("/submit/CapturedFile.aspx").isEmpty()));

		// the summary row is kept, marked uploaded; the stand-in got the zip with the run's lines
		Cursor brief = SignalacquisitionDB.Query_brief(app);
		assertTrue(brief.moveToFirst());
		String testid = brief.getString(0);
		assertTrue(brief.getInt(5) > 60);
		brief.close();
		assertTrue(waitFor(() -> count(SignalacquisitionDB.Query_brief_unupload_Top1(app)) == 0));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(store.uploadsTo("/submit/CapturedFile.aspx").get(0).body));
		assertEquals(testid + ".dat", zip.getNextEntry().getName());
		String lines = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(lines.contains("{\"type\":\"main\""));
		String general = lines.substring(lines.indexOf("{\"type\":\"general\""));
		assertEquals("覆盖测试", new JSONObject(general.split("\n")[0]).getJSONObject("data").getString("type"));
		assertTrue(count(SignalacquisitionDB.Query_forreback(app, testid, "23G")) >= 3);
		// the real-time map drew the broadcast points: an arrow on each segment of the track
		assertTrue(track(live) >= 3);

		// history lists it; a tap replays its track
		view.findViewById(R.id.btn_test_history).performClick();
		ListView history = (ListView) view.findViewById(R.id.lv_history);
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(history.getChildAt(0), 0, 0);
		Intent replay = shadowOf(view).getNextStartedActivity();
		assertEquals(testid, replay.getStringExtra("rebackid"));
		CovertestRebackView reback = Robolectric.buildActivity(CovertestRebackView.class, replay).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		assertEquals(track(live), track(reback));
		// the connectivity broadcast the service gets on registering and its start sent the zip once
		assertEquals(1, store.uploadsTo("/submit/CapturedFile.aspx").size());
	}

	@Test
	public void withoutAFixNothingIsPlacedAndLeavingMidRunAsksThenStoresIt() throws Exception {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		CoverTestMainView view = open();
		view.onWindowFocusChanged(true);
		assertEquals("您还没有打开GPS定位功能，是否进入设置界面打开?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		view.findViewById(R.id.btn_scan).performClick();
		walk(3, false);
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您正在采集数据,是否停止采集?", shadowOf(ask).getMessage().toString());
		assertTrue(!view.isFinishing());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(view::isFinishing));

		// the run is kept with no distance and no track, its cell samples zipped for upload
		Cursor brief = SignalacquisitionDB.Query_brief(app);
		assertTrue(brief.moveToFirst());
		String testid = brief.getString(0);
		assertEquals(0, brief.getInt(5));
		assertEquals(1, brief.getInt(6));
		brief.close();
		assertEquals(0, count(SignalacquisitionDB.Query_forreback(app, testid, "23G")));
		ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(app.getFilesDir(), "signalacquisition_zip/" + testid + ".zip")));
		zip.getNextEntry();
		assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("{\"type\":\"main\""));
	}

	private static int track(BaseMapView map) {
		for (Overlay o : map.mMapView.getOverlays())
			if (o instanceof OverlayRebackLine)
				return BMapViewTest.items((OverlayRebackLine) o);
		return -1;
	}
}
