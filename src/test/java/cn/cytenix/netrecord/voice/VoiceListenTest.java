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
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import appserver.AppServer;
import appserver.Store;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.service.AutoAnswerService;
import cn.cytenix.netrecord.bj.MainView_BJ;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.util.test.VoiceService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The listening numbers of the test configuration: dialled from the list, and answered by AutoAnswerService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceHost.Network.class)
public class VoiceListenTest {
	private static final String NUMBER = "13800000000";
	private Application app;
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = VoiceHost.device();
		SpeedTestHost.serve(VoiceService.class);
		VoiceHost.testConfig(server, c -> {
		});
	}

	private void awaitCall() {
		assertTrue(waitFor(5000, () -> shadowOf(app).peekNextStartedActivity() != null));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + NUMBER, call.getDataString());
		assertTrue(VoiceHost.overlay(RelativeLayout.class) != null);
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
	}

	@Test
	public void retriesACallCutOffAndRecordsOneThatNeverConnects() throws Exception {
		VoiceListenTestListMainView v = Robolectric.buildActivity(VoiceListenTestListMainView.class,
				SpeedTestHost.menuIntent(VoiceListenTestListMainView.class, "语音监听测试")).setup().get();
		click(v.findViewById(R.id.btn_setting));
		AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) set.findViewById(R.id.et_testtimelength)).setText("0");
		click(set.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("测试时长不能为0", VoiceHost.toast());
		((EditText) set.findViewById(R.id.et_testtimelength)).setText("1");
		click(set.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(1, app.getSharedPreferences("VOICELISTENLIST", 0).getInt("VOICELISTENTESTTIMELENGTH", 0));

		ListView list = v.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		awaitCall();
		VoiceHost.CallLogProvider.durations.add(5);
		callState(TelephonyManager.CALL_STATE_IDLE);
		awaitCall();
		VoiceHost.CallLogProvider.durations.add(0);
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(waitFor(10000, () -> VoiceHost.overlay(RelativeLayout.class) == null));

		VoiceHost.runStartedServices();
		assertTrue(waitFor(5000, () -> server.store.uploadsTo("/submit/DataSpeedTest.aspx").size() == 2));
		JSONObject[] byCode = new JSONObject[3];
		for (Store.Upload u : server.store.uploadsTo("/submit/DataSpeedTest.aspx")) {
			JSONObject up = new JSONObject(u.form.get("reqJSONStr"));
			byCode[up.getJSONObject("general").getInt("errcode")] = up;
		}
		assertEquals(1, byCode[2].getJSONArray("dpt_call").length());
		JSONObject never = byCode[1];
		assertEquals(2, never.getJSONArray("dpt_call").length());
		assertEquals(NUMBER, never.getJSONArray("dpt_call").getJSONObject(1).getString("callee"));
		assertEquals("语音监听测试", never.getJSONObject("general").getString("type"));
	}

	@Test
	public void theMenuStartsAutoAnswerWhichAnswersOnlyTheListeningNumbers() throws Exception {
		Robolectric.buildActivity(MainView_BJ.class).setup();
		Intent started, answer = null;
		while ((started = shadowOf(app).getNextStartedService()) != null)
			if (AutoAnswerService.class.getName().equals(started.getComponent().getClassName()))
				answer = started;
		assertNotNull(answer);
		Robolectric.buildService(AutoAnswerService.class, answer).create().startCommand(0, 1);
		callState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
		waitFor(500, () -> VoiceHost.answered > 0);
		assertEquals(0, VoiceHost.answered);
		callState(TelephonyManager.CALL_STATE_IDLE);
		callState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		assertTrue(waitFor(10000, () -> VoiceHost.answered == 1));
		assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, ((TelephonyManager) app.getSystemService(TelephonyManager.class)).getCallState());
	}
}
