package cn.cytenix.netrecord.cellservices;

import static cn.cytenix.netrecord.taskschedule.TaskHost.alarms;
import static cn.cytenix.netrecord.taskschedule.TaskHost.app;
import static cn.cytenix.netrecord.taskschedule.TaskHost.fire;
import static cn.cytenix.netrecord.taskschedule.TaskHost.fix;
import static cn.cytenix.netrecord.taskschedule.TaskHost.run;
import static cn.cytenix.netrecord.taskschedule.TaskHost.started;
import static cn.cytenix.netrecord.taskschedule.TaskHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import appserver.AppServer;
import appserver.Store;

import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.db.SilentAcquisitionDB;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.netrecord.taskschedule.TaskHost;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Collection the app runs by itself from boot: idle and busy cells into silentAcquisition.db, and their upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class CellServicesTest {

	@Before
	public void setUp() throws Exception {
		TaskHost.setUp();
		TaskHost.awayFromHourEnd();
		// the operator's configuration collects idle data all day
		JSONObject config = new JSONObject(AppServer.data("core/config.json"));
		config.put("captimedata", new JSONArray("[[\"移动网络_空闲\",\"0,23\"],[\"移动网络_占用\",\"0,23\"]]"));
		TestConfUtil.getInstance(app()).setmJsonObj(config);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(0, () -> true);
	}

	private static List<JSONObject> recorded() throws Exception {
		List<JSONObject> out = new ArrayList<>();
		SilentAcquisitionDB.openDb(app());
		Cursor c = SilentAcquisitionDB.queryWithLimit(100);
		while (c.moveToNext()) {
			if (c.getString(1).equals("0")) {
				out.add(new JSONObject(c.getString(2)).getJSONArray("data").getJSONObject(0));
			}
		}
		c.close();
		return out;
	}

	@Test
	public void bootStartsIdleCollectionAtTheConfiguredFrequency() throws Exception {
		assertEquals(60000, alarms(IdleServiceReceiver.class).get(0).interval);
		fire(IdleServiceReceiver.class);
		List<JSONObject> cells = recorded();
		assertTrue(cells.size() >= 1);
		assertEquals(12345, cells.get(cells.size() - 1).getInt("gsmci"));
	}

	@Test
	public void idleCollectionSwitchedOffRecordsNothing() throws Exception {
		app().getSharedPreferences("TEST_CONFIG", Context.MODE_PRIVATE).edit().putBoolean("IDLE_ENABLE", false).commit();
		fire(IdleServiceReceiver.class);
		assertTrue(recorded().isEmpty());
	}

	@Test
	public void bootOnLowBatteryStartsNoCollection() throws Exception {
		TaskHost.battery(10);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(0, () -> true);
		assertTrue(alarms(IdleServiceReceiver.class).isEmpty());
		TaskHost.battery(80);
	}

	@Test
	public void busyCollectionRecordsCallsWithTheirPositionUntilCollectionEnds() throws Exception {
		assertEquals(1800000, alarms(BusyServiceReceiver.class).get(0).interval);
		fire(BusyServiceReceiver.class);
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		List<Intent> located = started(CallService_Busy.class);
		assertEquals(1, located.size());
		run(CallService_Busy.class, located.get(0));
		fix(39.9042, 116.4074);
		shadowOf(tm).setCellLocation(TaskHost.cell(4101, 22222));
		List<JSONObject> cells = recorded();
		assertEquals(2, cells.size());
		assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, cells.get(0).getInt("callstatus"));
		assertEquals(-1, cells.get(0).getInt("longitude_baidu"));
		assertEquals(22222, cells.get(1).getInt("ci"));
		assertEquals(116420046, cells.get(1).getInt("longitude_baidu"), 2);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(CallService_Busy.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		// the day's collection ends: calls are no longer recorded
		TimeReceiver.stopDataCollect(app());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(2, recorded().size());
		assertTrue(started(CallService_Busy.class).isEmpty());
	}

	@Test
	public void collectedCellsGoUpOnceTenAreKeptAndWifiConnects() throws Exception {
		for (int i = 0; i < 5; i++) {
			fire(IdleServiceReceiver.class);
		}
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi);
		app().sendBroadcast(connected);
		Store store = AppServer.start().store;
		Thread.sleep(300);
		waitFor(0, () -> true);
		assertTrue(store.uploadsTo("/submit/CapturedFile.aspx").isEmpty());

		for (int i = 0; i < 5; i++) {
			fire(IdleServiceReceiver.class);
		}
		app().sendBroadcast(connected);
		assertTrue(waitFor(10000, () -> store.uploadsTo("/submit/CapturedFile.aspx").size() == 1));
		assertTrue(waitFor(5000, () -> SilentAcquisitionDB.queryRecordCount() == 0));
		Store.Upload upload = store.uploadsTo("/submit/CapturedFile.aspx").get(0);
		assertEquals(TaskHost.IMSI, upload.form.get("imsi"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.body));
		zip.getNextEntry();
		String text = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(text.split("\n").length >= 11);
		assertTrue(text.contains("\"type\":\"被动测试\""));
	}
}
