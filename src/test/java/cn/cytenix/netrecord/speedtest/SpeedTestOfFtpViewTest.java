package cn.cytenix.netrecord.speedtest;

import static cn.cytenix.netrecord.speedtest.SpeedTestHost.menuIntent;
import static cn.cytenix.netrecord.speedtest.SpeedTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.ui.CircleProgress;
import cn.cytenix.util.test.FtpTestService;

import appserver.AppServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The FTP speed test from the menu's FTP测速 entry against the stand-in's FTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class SpeedTestOfFtpViewTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = SpeedTestHost.signIn("460001234567102");
		server.store.uploads.clear();
		SpeedTestHost.serve(FtpTestService.class);
		RuntimeEnvironment.getApplication().getSharedPreferences("WLCS_CONFIG_FTP", 0).edit()
				.putInt("WLCS_TEST_TIMELENGTH_FTP", 2).commit();
	}

	private SpeedTestOfFtpView open() {
		SpeedTestOfFtpView view = Robolectric
				.buildActivity(SpeedTestOfFtpView.class, menuIntent(SpeedTestOfFtpView.class, "FTP测速")).setup().get();
		assertTrue(waitFor(3000, () -> view.findViewById(R.id.ftp_circleprogress).isEnabled()));
		return view;
	}

	@Test
	public void downloadsThenUploadsAndStoresHistoryAndTheResult() throws Exception {
		SpeedTestOfFtpView view = open();
		CircleProgress start = (CircleProgress) view.findViewById(R.id.ftp_circleprogress);
		start.performClick();
		assertFalse(start.isEnabled());
		assertTrue(waitFor(30000, () -> "测试完成!提交数据已进入队列".equals(SpeedTestHost.lastToast())));

		SpeedTestHost.runStartedServices();
		assertTrue(waitFor(5000, () -> !server.store.uploadsTo("/submit/DataProtocolTest.aspx").isEmpty()));
		JSONObject ftp = new JSONObject(server.store.uploadsTo("/submit/DataProtocolTest.aspx").get(0).form
				.get("reqJSONStr")).getJSONObject("ftp");
		assertEquals("127.0.0.1", ftp.getString("url"));
		assertTrue(ftp.getInt("dl_speed") > 0);
		assertTrue(ftp.getInt("ul_speed") > 0);

		view.findViewById(R.id.ftp_tab_histroy).performClick();
		assertEquals(1, ((ListView) view.findViewById(R.id.ftp_historylist)).getAdapter().getCount());
	}

	@Test
	public void aRefusedLoginEndsTheTestWithItsMessage() throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfConfig(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Config_FTP refused = FtpAddressInfoDB.query(db, "FTP服务器1");
		refused.setPassword("wrong");
		FtpAddressInfoDB.deleteBytype(db, 0);
		FtpAddressInfoDB.insert(db, refused);
		db.close();
		SpeedTestOfFtpView view = open();
		CircleProgress start = (CircleProgress) view.findViewById(R.id.ftp_circleprogress);
		start.performClick();
		assertTrue(waitFor(10000, () -> "连接FTP服务器失败".equals(SpeedTestHost.lastToast())));
		assertTrue(start.isEnabled());
		assertTrue(server.store.uploadsTo("/submit/DataProtocolTest.aspx").isEmpty());
	}

	@Test
	public void noConfiguredServerRefusesToStart() throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfConfig(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("delete from T_FtpAddress");
		db.close();
		SpeedTestOfFtpView view = open();
		view.findViewById(R.id.ftp_circleprogress).performClick();
		assertEquals("获取FTP服务器地址失败", SpeedTestHost.lastToast());
	}
}
