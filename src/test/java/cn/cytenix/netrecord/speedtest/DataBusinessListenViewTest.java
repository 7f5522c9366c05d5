package cn.cytenix.netrecord.speedtest;

import static cn.cytenix.netrecord.speedtest.SpeedTestHost.menuIntent;
import static cn.cytenix.netrecord.speedtest.SpeedTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import cn.cytenix.netrecord.base.R;

import appserver.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The data-service listening test from the menu's 数据业务监听 entry: repeated FTP downloads until stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class DataBusinessListenViewTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = SpeedTestHost.signIn("460001234567103");
		server.store.uploads.clear();
	}

	@Test
	public void downloadsUntilStoppedThenUploadsEachDownloadWithItsCode() throws Exception {
		DataBusinessListenView view = Robolectric
				.buildActivity(DataBusinessListenView.class, menuIntent(DataBusinessListenView.class, "数据业务监听"))
				.setup().get();
		Button test = (Button) view.findViewById(R.id.btn_test);
		View countdown = (View) view.findViewById(R.id.tv_countdown).getParent();
		test.performClick();
		assertEquals("停止测试", test.getText().toString());
		// a finished download shows the countdown to the next one
		assertTrue(waitFor(10000, () -> countdown.getVisibility() == View.VISIBLE));
		test.performClick();
		assertEquals("开始测试", test.getText().toString());

		assertTrue(waitFor(5000, () -> "测试数据已进入提交队列!".equals(SpeedTestHost.lastToast())));
		SpeedTestHost.runStartedServices();
		assertTrue(waitFor(5000, () -> !server.store.uploadsTo("/submit/DataSpeedTest.aspx").isEmpty()));
		JSONArray ftp = new JSONObject(server.store.uploadsTo("/submit/DataSpeedTest.aspx").get(0).form
				.get("reqJSONStr")).getJSONArray("ftp");
		JSONObject done = null;
		for (int i = 0; i < ftp.length(); i++) {
			if (ftp.getJSONObject(i).getInt("exception") == 0) {
				done = ftp.getJSONObject(i);
			}
		}
		assertEquals("127.0.0.1", done.getString("url"));
		assertTrue(done.getInt("dl_size") > 0);
	}
}
