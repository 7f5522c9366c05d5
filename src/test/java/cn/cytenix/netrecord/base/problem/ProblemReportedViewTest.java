package cn.cytenix.netrecord.base.problem;

import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.CheckBox;
import android.widget.EditText;

import appserver.AppServer;
import appserver.Store;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.CheckforuploadService;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 问题上报_代维: reports of calls, browsing and the questionnaire reach the stand-in through the upload queue. */
@RunWith(RobolectricTestRunner.class)
public class ProblemReportedViewTest {
	private Application app;
	private Store store;
	private TelephonyManager tm;

	@Before
	public void setUp() throws Exception {
		store = AppServer.start().store;
		store.uploads.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CALL_PHONE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4202, 10001);
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setSubscriberId("460001234567890");
	}

	private ProblemReportedView open() {
		Intent intent = new Intent(app, ProblemReportedView.class).putExtra("funcname", "问题上报_代维")
				.putExtra("showname", "问题上报(代维)").putExtra("datatype", "问题上报_代维");
		return Robolectric.buildActivity(ProblemReportedView.class, intent).setup().get();
	}

	/** Does the host's part for the upload queue the report starts, and waits for the report at the stand-in. */
	private Store.Upload uploaded(int n) throws Exception {
		final Intent[] started = new Intent[1];
		assertTrue(waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null));
		assertEquals(CheckforuploadService.class.getName(), started[0].getComponent().getClassName());
		Robolectric.buildService(CheckforuploadService.class, started[0]).create();
		assertTrue(waitFor(() -> store.uploadsTo("/submit/ProblemReport.aspx").size() == n));
		return store.uploadsTo("/submit/ProblemReport.aspx").get(n - 1);
	}

	@Test
	public void callReportAndQuestionnaireArrive() throws Exception {
		ProblemReportedView view = open();
		// nothing ticked: refused
		view.findViewById(R.id.call_pj_1).performClick();
		assertNull(shadowOf(app).getNextStartedService());

		((CheckBox) view.findViewById(R.id.call_tv5)).setChecked(true);
		((CheckBox) view.findViewById(R.id.call_tv8)).setChecked(true);
		((EditText) view.findViewById(R.id.telpro)).setText("通话中断续");
		view.findViewById(R.id.call_pj_1).performClick();
		Store.Upload call = uploaded(1);
		assertEquals("0", call.form.get("type"));
		JSONObject report = new JSONObject(call.form.get("reqJsonStr"));
		assertEquals(0x10 | 0x80, report.getInt("voice"));
		assertEquals("通话中断续", report.getString("desc"));
		assertEquals("460001234567890", report.getString("imsi"));

		view.findViewById(R.id.problemreported_questionnaire).performClick();
		view.findViewById(R.id.questionnaire_wt1_tv2).performClick();
		view.findViewById(R.id.questionnaire_wt5_tv3).performClick();
		view.findViewById(R.id.questionnaire_pj).performClick();
		Store.Upload questionnaire = uploaded(2);
		assertEquals("2", questionnaire.form.get("type"));
		JSONObject answers = new JSONObject(questionnaire.form.get("reqJSONStr"));
		assertEquals(2, answers.getInt("service"));
		assertEquals(4, answers.getInt("network"));
		assertEquals(8, answers.getInt("client"));
	}

	@Test
	public void callTestCallsTheOperatorAndReportsItsSamples() throws Exception {
		shadowOf(tm).setNetworkOperator("46001");
		ProblemReportedView view = open();
		((CheckBox) view.findViewById(R.id.call_tv3)).setChecked(true);
		view.findViewById(R.id.call_pj_2).performClick();
		Intent call = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10010", call.getDataString());

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		// hung up after 15 s
		shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
		Store.Upload report = uploaded(1);
		assertEquals(4, new JSONObject(report.form.get("reqJsonStr")).getInt("voice"));
		JSONArray items = new JSONArray(report.form.get("items"));
		assertTrue(items.length() >= 1);
		assertEquals(4202, items.getJSONObject(0).getInt("lac"));
	}

	@Test
	public void onlineReportCarriesTheSpeedTestSamples() throws Exception {
		ProblemReportedView view = open();
		view.findViewById(R.id.problemreported_online).performClick();
		view.findViewById(R.id.online_tv2).performClick();
		view.findViewById(R.id.online_vedio_tv3).performClick();
		view.findViewById(R.id.online_pj).performClick();
		ShadowActivity.IntentForResult test = shadowOf(view).getNextStartedActivityForResult();
		assertEquals(DoneDataTest.class.getName(), test.intent.getComponent().getClassName());

		// the speed test loads the stand-in's page that R.string.online_test_url names
		DoneDataTest speed = Robolectric.buildActivity(DoneDataTest.class, test.intent).setup().get();
		for (int i = 0; i < 400 && !speed.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(speed.isFinishing());
		assertEquals(100002, shadowOf(speed).getResultCode());
		shadowOf(view).receiveResult(test.intent, 100002, shadowOf(speed).getResultIntent());

		Store.Upload report = uploaded(1);
		JSONObject online = new JSONObject(report.form.get("reqJsonStr"));
		assertEquals(2, online.getInt("network"));
		assertEquals(4, online.getInt("vedio"));
		JSONArray items = new JSONArray(report.form.get("items"));
		assertTrue(items.length() >= 10);
		assertTrue(items.getJSONObject(0).getDouble("speed") > 0);
	}
}
