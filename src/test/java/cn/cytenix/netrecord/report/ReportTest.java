package cn.cytenix.netrecord.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.internettest.OneKeyHost;
import cn.cytenix.netrecord.ui.FuncUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 测试报告: a tab per granted test function, each listing its kept results, a row opening its report. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	private static final String[] TABS = { "无线测速", "一键测试", "语音测试", "视频测试" };

	@Before
	public void setUp() {
		// the functions the login granted, as the main screen marks them
		for (String name : TABS) {
			FuncUtil.getInstance().setFuncPorperty(name, true);
		}
	}

	private static ReportMainView open() {
		return Robolectric.buildActivity(ReportMainView.class, OneKeyHost.menu(ReportMainView.class, "测试报告", "测试报告"))
				.setup().get();
	}

	private static JSONObject general(String time) throws Exception {
		return new JSONObject().put("starttime", time).put("networktype", "LTE").put("dstype", "LTE").put("address", "");
	}

	/** With no history every tab shows its empty note. */
	@Test
	public void noHistoryShowsEmptyTabs() {
		ReportMainView screen = open();
		RadioGroup tabs = screen.findViewById(R.id.radioGroup);
		ViewFlipper pages = screen.findViewById(R.id.mViewFlipper);
		assertEquals(TABS.length, tabs.getChildCount());
		for (int i = 0; i < TABS.length; i++) {
			assertEquals(TABS[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
			assertEquals(View.VISIBLE, pages.getChildAt(i).findViewById(R.id.historylist_empty).getVisibility());
		}
	}

	/** Kept speed, voice and video results are listed in their tabs and open their reports. */
	@Test
	public void keptResultsOpenTheirReports() throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfHistoryRecord(RuntimeEnvironment.getApplication()).getWritableDatabase();
		HistoryDB.insert(db, 1, "2026-12-13 10:00:00", new JSONObject().put("general", general("2026-12-13 10:00:00"))
				.put("http", new JSONArray().put(new JSONObject().put("dl_speed", 2048).put("dl_delay", 40)
						.put("starttime", "2026-12-13 10:00:00").put("endtime", "2026-12-13 10:00:15")))
				.toString());
		HistoryDB.insert(db, 5, "2026-12-13 11:00:00", new JSONObject().put("general", general("2026-12-13 11:00:00"))
				.put("dpt_call", new JSONObject().put("starttime", "2026-12-13 11:00:00").put("endtime", "2026-12-13 11:00:15")
						.put("rxlev", -80))
				.put("avgrxlev", -80).put("rxlevs", new JSONArray()
						.put(new JSONObject().put("type", "LTE").put("lac", 6001).put("ci", 25601).put("signal", -80)))
				.toString());
		HistoryDB.insert(db, 4, "2026-12-13 12:00:00", new JSONObject().put("general", general("2026-12-13 12:00:00"))
				.put("video", new JSONArray().put(new JSONObject().put("dl_speed", 800).put("fluency", 95).put("delay", 300)
						.put("elapse", 10000)))
				.toString());
		db.close();

		ReportMainView screen = open();
		ViewFlipper pages = screen.findViewById(R.id.mViewFlipper);
		assertEquals(View.VISIBLE, pages.getChildAt(1).findViewById(R.id.historylist_empty).getVisibility());

		ReportDetial speed = report(screen, pages, 0, SpeedTestReportDetial.class);
		assertTrue(((TextView) speed.findViewById(R.id.tv_comment)).getText().toString().startsWith("下载速率"));
		assertEquals(3, ((RadioGroup) speed.findViewById(R.id.radioGroup)).getChildCount());

		ReportDetial voice = report(screen, pages, 2, VoiceTestReportDetial.class);
		assertEquals("平均信号强度:-80 dBm", ((TextView) voice.findViewById(R.id.tv_comment)).getText().toString());
		assertEquals("6001-25601", ((TextView) voice.findViewById(R.id.tv_cgi)).getText().toString());

		ReportDetial video = report(screen, pages, 3, VideoTestReportDetial.class);
		assertEquals("流畅度:95%", ((TextView) video.findViewById(R.id.tv_fluency)).getText().toString());
		assertEquals("LTE", ((TextView) video.findViewById(R.id.sys_network_type_lte)).getText().toString());
	}

	/** A kept speed result with an upload but no download array is listed and opens its report. */
	@Test
	public void speedResultWithoutDownloadOpensItsReport() throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfHistoryRecord(RuntimeEnvironment.getApplication()).getWritableDatabase();
		HistoryDB.insert(db, 1, "2026-12-13 10:00:00", new JSONObject().put("general", general("2026-12-13 10:00:00"))
				.put("http_upload", new JSONArray().put(new JSONObject().put("ul_speed", 512))).toString());
		db.close();

		ReportMainView screen = open();
		ReportDetial speed = report(screen, screen.findViewById(R.id.mViewFlipper), 0, SpeedTestReportDetial.class);
		assertTrue(((TextView) speed.findViewById(R.id.tv_comment)).getText().toString().startsWith("下载速率"));
	}

	/** Taps the only row of a tab's list and opens the report screen it starts. */
	private static ReportDetial report(ReportMainView screen, ViewFlipper pages, int tab, Class<? extends ReportDetial> cls) {
		ListView list = pages.getChildAt(tab).findViewById(R.id.historylist);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}
}
