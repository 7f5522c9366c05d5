package cn.cytenix.netrecord.voice;

import static cn.cytenix.netrecord.voice.VoiceHost.callState;
import static cn.cytenix.netrecord.voice.VoiceHost.click;
import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appserver.AppServer;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.bj.voice.VoiceTestWithMap_BJ;
import cn.cytenix.netrecord.covertest.SignalaAcquisitionuploadService;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.db.SignalacquisitionDB;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.util.test.VoiceService;

import com.baidu.mapapi.map.MapView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** 语音信号采集: a call made while walking, its signal placed on the track, rated, zipped, uploaded and replayed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceHost.Network.class)
public class VoiceTestWithMapTest {
	private Application app;
	private AppServer server;
	private LocationManager lm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4202, 10001);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		server = VoiceHost.device();
		SpeedTestHost.serve(VoiceService.class);
	}

	/** Walks north about 30 m a second with GPS fixes (8 m accurate) for the given seconds. */
	private void walk(int seconds) {
		for (int i = 0; i < seconds; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.9100 + i * 0.00027);
			fix.setLongitude(116.4000);
			fix.setAccuracy(8f);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(fix);
			waitFor(1000, () -> false);
		}
	}

	@Test
	public void placesTheCallsSignalOnTheWalkUploadsItAndReplaysIt() throws Exception {
		VoiceTestWithMap v = Robolectric.buildActivity(VoiceTestWithMap_BJ.class,
				SpeedTestHost.menuIntent(VoiceTestWithMap_BJ.class, "语音信号采集")).setup().get();
		assertEquals("15秒", ((TextView) v.findViewById(R.id.tv_item1_value)).getText().toString());
		assertEquals("1秒", ((TextView) v.findViewById(R.id.tv_item2_value)).getText().toString());
		waitFor(1000, () -> false);
		((EditText) v.findViewById(R.id.phone_number)).setText("");
		click(v.findViewById(R.id.btn_call));
		assertEquals("请输入测试号码", VoiceHost.toast());
		for (int key : new int[] { R.id.pone, R.id.pzero, R.id.pzero, R.id.peight, R.id.psix }) {
			click(v.findViewById(key));
		}
		click(v.findViewById(R.id.btn_call));
		assertTrue(waitFor(10000, () -> shadowOf(app).peekNextStartedActivity() != null));
		assertEquals("tel:10086", shadowOf(app).getNextStartedActivity().getDataString());
		assertNotNull(VoiceHost.overlay(RelativeLayout.class));
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		walk(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(1, VoiceHost.ended);

		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本次测试15秒已结束,自动挂断。", ((TextView) rate.findViewById(R.id.tv_type)).getText().toString());
		((RadioGroup) rate.findViewById(R.id.radioGroup)).check(R.id.radio1);
		click(rate.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(VoiceTestReport.class.getName(), report.getComponent().getClassName());
		SQLiteDatabase db = new SQLiteHelperOfHistoryRecord(app).getReadableDatabase();
		assertTrue(HistoryDB.queryDetial(db, report.getStringExtra("time"), 5).getJSONArray("rxlevs").length() >= 3);
		db.close();

		assertTrue(VoiceHost.started(SignalaAcquisitionuploadService.class, 5000));
		assertTrue(waitFor(5000, () -> !server.store.uploadsTo("/submit/CapturedFile.aspx").isEmpty()));
		ZipInputStream zip = new ZipInputStream(
				new ByteArrayInputStream(server.store.uploadsTo("/submit/CapturedFile.aspx").get(0).body));
		String testid = zip.getNextEntry().getName().replace(".dat", "");
		String lines = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(lines.contains("{\"type\":\"dpt_call\""));
		JSONObject general = new JSONObject(lines.substring(lines.indexOf("{\"type\":\"general\"")).split("\n")[0])
				.getJSONObject("data");
		assertEquals("语音信号采集", general.getString("type"));
		assertEquals("非常满意", general.getString("address"));

		Cursor track = SignalacquisitionDB.Query_forreback(app, testid, "23G");
		assertTrue(track.getCount() >= 3);
		track.moveToFirst();
		int firstLat = (int) (track.getDouble(6) * 1E6);
		track.close();
		click(v.findViewById(R.id.btn_test_history));
		ListView history = v.findViewById(R.id.lv_history);
		assertEquals(1, history.getAdapter().getCount());
		shadowOf(history).performItemClick(0);
		Intent replay = shadowOf(app).getNextStartedActivity();
		assertEquals(testid, replay.getStringExtra("rebackid"));
		VoiceTestRebackView map = Robolectric.buildActivity(VoiceTestRebackView.class, replay).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(firstLat, ((MapView) map.findViewById(R.id.bmapView)).getMapCenter().getLatitudeE6());
		// the connectivity broadcast the service gets on registering and its start sent the zip once
		assertEquals(1, server.store.uploadsTo("/submit/CapturedFile.aspx").size());
	}
}
