package cn.cytenix.netrecord.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.internettest.OneKeyHost;
import cn.cytenix.util.DateTimeUtil;

import appserver.AppServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ranking screens, computed by the stand-in from the results the app uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PmTest {
	private static final double[] HAIDIAN = { 39.96, 116.30 }, TIANJIN = { 39.117, 117.215 };
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = OneKeyHost.device();
	}

	private static JSONObject result(String type, String net, String imsi, double[] at) throws Exception {
		return new JSONObject().put("general", new JSONObject().put("type", type).put("networktype", net)
				.put("imsi", imsi).put("address", imsi + "楼").put("starttime", DateTimeUtil.getCurrDateTimeStr())
				.put("latitude_wgs84_end", (int) (at[0] * 1e6)).put("longitude_wgs84_end", (int) (at[1] * 1e6)));
	}

	private static JSONObject speed(String type, String net, String imsi, double[] at, int kbps) throws Exception {
		return result(type, net, imsi, at).put("http", new JSONArray().put(new JSONObject().put("dl_speed", kbps)));
	}

	private void uploadResults() throws Exception {
		OneKeyHost.queue("/submit/DataSpeedTest.aspx", speed("无线测速", "LTE", OneKeyHost.IMSI, HAIDIAN, 2048));
		OneKeyHost.queue("/submit/DataSpeedTest.aspx", speed("无线测速_代维", "GSM", "B", TIANJIN, 512));
		OneKeyHost.queue("/submit/DataProtocolTest.aspx", speed("全息测试", "LTE", OneKeyHost.IMSI, HAIDIAN, 1000));
		OneKeyHost.queue("/submit/DataSpeedTest.aspx",
				result("语音测试", "GSM", "B", HAIDIAN).put("dpt_call", new JSONObject().put("rxlev", -75)));
		OneKeyHost.queue("/submit/DataSpeedTest.aspx", speed("上网测试_代维", "GSM", "B", HAIDIAN, 100));
		OneKeyHost.queue("/submit/DataSpeedTest.aspx", speed("无线测速", "", "C", HAIDIAN, 300));
		OneKeyHost.upload(server, "/submit/DataSpeedTest.aspx", 5);
	}

	private static String row(ListView list, int position, int column) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(column)).getText().toString();
	}

	/**
	 * Every tab ranks its own kind of result (the one-key tab reads Datas7), fastest first; the network popup
	 * keeps one network; a row opens the city's town ranking.
	 */
	@Test
	public void cityRankingFiltersByNetworkAndOpensTowns() throws Exception {
		uploadResults();
		PmMainView screen = Robolectric.buildActivity(PmMainView.class).setup().get();
		ListView speed = screen.findViewById(R.id.listview_wlcs);
		assertTrue(OneKeyHost.runUntil(5000, null, () -> speed.getAdapter().getCount() == 2));
		assertEquals("北京", row(speed, 0, R.id.text2));
		assertEquals("2048 kbps", row(speed, 0, R.id.text6));
		assertEquals("天津", row(speed, 1, R.id.text2));
		ListView oneKey = screen.findViewById(R.id.listview_oneKey);
		assertEquals(1, oneKey.getAdapter().getCount());
		assertEquals("1000 kbps", row(oneKey, 0, R.id.text6));
		assertEquals("-75", row((ListView) screen.findViewById(R.id.listview_voice), 0, R.id.text6));
		assertEquals("100 kbps", row((ListView) screen.findViewById(R.id.listview_swcs), 0, R.id.text6));

		screen.findViewById(R.id.btn_netType).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView nets = popup.getContentView().findViewById(R.id.title_list);
		assertEquals(5, nets.getAdapter().getCount());
		nets.performItemClick(null, 0, 0);
		assertEquals("测试排名(GSM)", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, speed.getAdapter().getCount());
		assertEquals("天津", row(speed, 0, R.id.text2));

		nets.performItemClick(null, 4, 4);
		speed.performItemClick(null, 0, 0);
		Intent town = shadowOf(screen).getNextStartedActivity();
		assertEquals("北京", town.getStringExtra("city"));
		assertEquals("无线测速", town.getStringExtra("type"));
		assertEquals("全部", town.getStringExtra("net"));
		PmDetaiyView detail = Robolectric.buildActivity(PmDetaiyView.class, town).setup().get();
		ListView towns = detail.findViewById(R.id.listview_detaiy);
		assertTrue(OneKeyHost.runUntil(5000, null, () -> towns.getAdapter() != null));
		assertEquals(1, towns.getAdapter().getCount());
		assertEquals("海淀区", row(towns, 0, R.id.text2));
		assertEquals("2048 kbps", row(towns, 0, R.id.text6));
		assertEquals("平均速率", ((TextView) detail.findViewById(R.id.testValueType)).getText().toString());
	}

	/** The personal rank counts this month's tests of each tester: one ahead, one behind. */
	@Test
	public void personalRankShowsPlaceAndGaps() throws Exception {
		Map<String, String> user = new HashMap<>();
		user.put("phonenumber", "13800000001");
		server.store.users.put(OneKeyHost.IMSI, user);
		OneKeyHost.queue("/submit/DataSpeedTest.aspx", speed("无线测速", "LTE", OneKeyHost.IMSI, HAIDIAN, 900));
		OneKeyHost.queue("/submit/DataSpeedTest.aspx", speed("无线测速", "LTE", OneKeyHost.IMSI, HAIDIAN, 800));
		for (int i = 0; i < 3; i++) {
			OneKeyHost.queue("/submit/DataSpeedTest.aspx", speed("无线测速", "GSM", "B", TIANJIN, 100 + i));
		}
		OneKeyHost.queue("/submit/DataSpeedTest.aspx", speed("无线测速", "GSM", "C", TIANJIN, 50));
		OneKeyHost.upload(server, "/submit/DataSpeedTest.aspx", 6);

		PmMainView_DY screen = Robolectric.buildActivity(PmMainView_DY.class).setup().get();
		TextView rank = screen.findViewById(R.id.paiming);
		assertTrue(OneKeyHost.runUntil(5000, null, () -> rank.getText().length() > 0));
		assertEquals("13800000001", ((TextView) screen.findViewById(R.id.username)).getText().toString());
		assertEquals("2 次", ((TextView) screen.findViewById(R.id.total)).getText().toString());
		assertEquals("第 2 名", rank.getText().toString());
		assertEquals("1 次", ((TextView) screen.findViewById(R.id.lastone)).getText().toString());
		assertEquals("1 次", ((TextView) screen.findViewById(R.id.nextone)).getText().toString());
	}
}
