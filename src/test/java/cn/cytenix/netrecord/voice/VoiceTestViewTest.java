package cn.cytenix.netrecord.voice;

import static cn.cytenix.netrecord.speedtest.SpeedTestHost.menuIntent;
import static cn.cytenix.netrecord.voice.VoiceHost.callState;
import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import appserver.AppServer;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.bj.voice.VoiceTestView_DW;
import cn.cytenix.netrecord.bj.voice.VoiceTestView_KF;
import cn.cytenix.netrecord.ui.VoiceTestFloatView2;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The voice call test as the main menu opens it: dial, follow the call, hang up, rate, queue, report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceHost.Network.class)
public class VoiceTestViewTest {
	private Application app;
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = VoiceHost.device();
	}

	private void dial(VoiceTestView v, String number) {
		v.findViewById(R.id.pc).performClick();
		for (char c : number.toCharArray()) {
			int id = new int[] { R.id.pzero, R.id.pone, R.id.ptwo, R.id.pthree, R.id.pfour, R.id.pfive, R.id.psix,
					R.id.pseven, R.id.peight, R.id.pnine }[c - '0'];
			v.findViewById(id).performClick();
		}
	}

	@Test
	public void placesTheCallEndsItAtItsLengthAndQueuesTheRatedResult() throws Exception {
		VoiceTestView v = Robolectric.buildActivity(VoiceTestView.class, menuIntent(VoiceTestView.class, "语音测试")).setup().get();
		assertEquals("语音测试", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
		dial(v, "10086");
		VoiceHost.click(v.findViewById(R.id.btn_call));
		assertEquals(15000, shadowOf(app).peekNextStartedService().getIntExtra("timelength", 0));
		assertTrue(VoiceHost.started(VoiceTestService.class, 10000));
		waitFor(10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(waitFor(10000, () -> VoiceHost.overlay(VoiceTestFloatView2.class) != null));
		assertTrue(waitFor(20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(1, VoiceHost.ended);
		assertNull(VoiceHost.overlay(VoiceTestFloatView2.class));

		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本次测试15秒已结束,自动挂断。",
				((TextView) rate.findViewById(R.id.tv_type)).getText().toString());
		VoiceHost.click(rate.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("请评价本次通话质量!", VoiceHost.toast());
		assertTrue(rate.isShowing());
		((RadioGroup) rate.findViewById(R.id.radioGroup)).check(R.id.radio2);
		VoiceHost.click(rate.getButton(DialogInterface.BUTTON_POSITIVE));

		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(VoiceTestReport.class.getName(), report.getComponent().getClassName());
		VoiceHost.runStartedServices();
		assertTrue(waitFor(5000, () -> !server.store.uploadsTo("/submit/DataSpeedTest.aspx").isEmpty()));
		JSONObject up = new JSONObject(server.store.uploadsTo("/submit/DataSpeedTest.aspx").get(0).form.get("reqJSONStr"));
		assertEquals("满意", up.getJSONObject("general").getString("address"));
		assertEquals("语音测试", up.getJSONObject("general").getString("type"));
		assertEquals("10086", up.getJSONObject("dpt_call").getString("callee"));
		assertEquals(report.getStringExtra("time"), up.getJSONObject("general").getString("starttime"));

		VoiceTestReport r = Robolectric.buildActivity(VoiceTestReport.class, report).setup().get();
		assertEquals(report.getStringExtra("time"), ((TextView) r.findViewById(R.id.tv_time)).getText().toString());
		assertTrue(((TextView) r.findViewById(R.id.tv_comment)).getText().toString().endsWith(" dBm"));
	}

	@Test
	public void dwAsksTheAddressAndReportsACallTheFarEndEnds() throws Exception {
		VoiceTestView v = Robolectric.buildActivity(VoiceTestView_DW.class, menuIntent(VoiceTestView_DW.class, "语音测试_代维"))
				.setup().get();
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_lc).getVisibility());
		dial(v, "10010");
		VoiceHost.click(v.findViewById(R.id.btn_call));
		AlertDialog addr = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) addr.findViewById(R.id.et_addr_jz)).setText("海淀一号站");
		((EditText) addr.findViewById(R.id.et_addr_ly)).setText("A座");
		((EditText) addr.findViewById(R.id.et_addr_ly_num)).setText("3");
		((RadioGroup) addr.findViewById(R.id.radioGroup1)).check(R.id.radio3);
		VoiceHost.click(addr.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("海淀一号站|A座|3|3", app.getSharedPreferences("HISTORY_RECORD", 0).getString("ADDR_RECORD_DW", ""));

		assertTrue(VoiceHost.started(VoiceTestService.class, 10000));
		waitFor(10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("tel:10010", shadowOf(app).getNextStartedActivity().getDataString());
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(waitFor(10000, () -> VoiceHost.overlay(VoiceTestFloatView2.class) != null));
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(waitFor(10000, () -> shadowOf(app).peekNextStartedActivity() != null));
		assertEquals(VoiceTestReport.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("测试完成!", VoiceHost.toast());
		assertEquals(0, VoiceHost.ended);

		VoiceHost.runStartedServices();
		assertTrue(waitFor(5000, () -> !server.store.uploadsTo("/submit/DataSpeedTest.aspx").isEmpty()));
		JSONObject general = new JSONObject(server.store.uploadsTo("/submit/DataSpeedTest.aspx").get(0).form.get("reqJSONStr"))
				.getJSONObject("general");
		assertEquals("海淀一号站|A座|3|3", general.getString("address"));
		assertEquals("语音测试_代维", general.getString("type"));
	}

	@Test
	public void kfRepeatsTheCallsItIsSetToAndTheOverlayHangsUp() throws Exception {
		VoiceTestView v = Robolectric.buildActivity(VoiceTestView_KF.class, menuIntent(VoiceTestView_KF.class, "语音测试_客服"))
				.setup().get();
		VoiceHost.click(v.findViewById(R.id.btn_setting));
		AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) set.findViewById(R.id.cb_lc)).setChecked(true);
		((EditText) set.findViewById(R.id.et_testcount)).setText("0");
		((EditText) set.findViewById(R.id.et_testtimedex)).setText("1");
		VoiceHost.click(set.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("测试次数不能小于等于0", VoiceHost.toast());
		assertTrue(set.isShowing());
		((EditText) set.findViewById(R.id.et_testcount)).setText("2");
		VoiceHost.click(set.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(((CheckBox) v.findViewById(R.id.cb_lc)).isChecked());

		dial(v, "10000");
		VoiceHost.click(v.findViewById(R.id.btn_call));
		AlertDialog addr = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) addr.findViewById(R.id.et_scenestype1)).setText("商场");
		((EditText) addr.findViewById(R.id.et_addr)).setText("西单大悦城");
		((EditText) addr.findViewById(R.id.et_scenestype2)).setText("地下一层");
		VoiceHost.click(addr.getButton(DialogInterface.BUTTON_NEGATIVE));
		for (int call = 1; call <= 2; call++) {
			int n = call;
			assertTrue(VoiceHost.started(VoiceTestService.class, 10000));
			waitFor(10000, () -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals("tel:10000", shadowOf(app).getNextStartedActivity().getDataString());
			callState(TelephonyManager.CALL_STATE_OFFHOOK);
			assertTrue(waitFor(10000, () -> VoiceHost.overlay(VoiceTestFloatView2.class) != null));
			VoiceHost.click(VoiceHost.overlay(VoiceTestFloatView2.class).findViewById(R.id.btn_stop));
			assertTrue(waitFor(10000, () -> app.getSharedPreferences("VOICE_CONFIG", 0).getInt("VOICE_TESTINDEX", 0) == n
					&& VoiceHost.overlay(VoiceTestFloatView2.class) == null));
			assertEquals(call, VoiceHost.ended);
		}
		assertTrue(waitFor(5000, () -> "测试完成!".equals(VoiceHost.toast())));
		assertNull(shadowOf(app).getNextStartedActivity());
		VoiceHost.runStartedServices();
		assertTrue(waitFor(5000, () -> server.store.uploadsTo("/submit/DataSpeedTest.aspx").size() == 2));
		JSONObject general = new JSONObject(server.store.uploadsTo("/submit/DataSpeedTest.aspx").get(1).form.get("reqJSONStr"))
				.getJSONObject("general");
		assertEquals("西单大悦城|商场|地下一层|", general.getString("address"));
	}

	@Test
	public void withoutANumberNoCallIsPlaced() throws Exception {
		app.getSharedPreferences("HISTORY_RECORD", 0).edit().remove("CALL_PHONENUMBER").commit();
		VoiceTestView v = Robolectric.buildActivity(VoiceTestView.class, menuIntent(VoiceTestView.class, "语音测试")).setup().get();
		VoiceHost.click(v.findViewById(R.id.btn_call));
		assertEquals("请输入正确的手机号码！", VoiceHost.toast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aServiceDestroyedBeforeItsCallGoesOffHookNoLongerFollowsCalls() throws Exception {
		Robolectric.buildService(VoiceTestService.class).create().destroy();
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		waitFor(2000, () -> VoiceHost.overlay(VoiceTestFloatView2.class) != null);
		assertNull(VoiceHost.overlay(VoiceTestFloatView2.class));
	}
}
