package cn.cytenix.netrecord.voice;

import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static cn.cytenix.netrecord.voice.VoiceHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.bj.MainView_BJ;
import cn.cytenix.netrecord.bj.WelcomeView_BJ;
import cn.cytenix.netrecord.bj.voice.VoiceTestView_DW;
import cn.cytenix.netrecord.bj.voice.VoiceTestView_KF;
import cn.cytenix.netrecord.bj.voice.VoiceTestWithMap_BJ;
import cn.cytenix.netrecord.video.VideoTestMainView;
import cn.cytenix.netrecord.video.VideoTestView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu after login opens each voice and video test under its function name. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMenuTest {
	@Test
	public void theMenuOpensEachVoiceAndVideoTest() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VoiceHost.device();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(VoiceHost.IMSI);
		WelcomeView_BJ welcome = Robolectric.buildActivity(WelcomeView_BJ.class).setup().get();
		assertTrue(waitFor(10000, () -> shadowOf(welcome).peekNextStartedActivity() != null));
		Intent toMain = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainView_BJ.class.getName(), toMain.getComponent().getClassName());
		MainView_BJ main = Robolectric.buildActivity(MainView_BJ.class, toMain).setup().get();
		View menu = main.findViewById(R.id.rl2);
		Object[][] items = { { "语音测试", VoiceTestView.class, "语音测试" },
				{ "语音测试(代维)", VoiceTestView_DW.class, "语音测试_代维" },
				{ "语音测试(客服)", VoiceTestView_KF.class, "语音测试_客服" },
				{ "语音信号采集", VoiceTestWithMap_BJ.class, "语音信号采集" },
				{ "语音监听测试", VoiceListenTestListMainView.class, "语音监听测试" },
				{ "视频测试", VideoTestMainView.class, "视频测试" },
				{ "视频连测", VideoTestView.class, "视频测试_连测" } };
		for (Object[] item : items) {
			View label = withText(menu, (String) item[0]);
			assertNotNull((String) item[0], label);
			while (shadowOf(main).getNextStartedActivity() != null) {
			}
			((View) label.getParent()).performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), open.getComponent().getClassName());
			assertEquals(item[2], open.getStringExtra("funcname"));
			assertEquals(item[0], open.getStringExtra("showname"));
			assertEquals(item[2], open.getStringExtra("datatype"));
		}
	}
}
