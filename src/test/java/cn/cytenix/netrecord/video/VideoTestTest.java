package cn.cytenix.netrecord.video;

import static cn.cytenix.netrecord.speedtest.SpeedTestHost.menuIntent;
import static cn.cytenix.netrecord.voice.VoiceHost.click;
import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import appserver.AppServer;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.voice.VoiceHost;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The video tests: the configured clips played from the server stand-in, measured, queued and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class VideoTestTest {
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = VoiceHost.device();
	}

	/** The configuration's 视频测试 clips point at url instead. */
	private static void clipsAt(JSONObject config, String url) {
		JSONArray rows = config.optJSONArray("website");
		for (int i = 0; i < rows.length(); i++) {
			if ("视频测试".equals(rows.optJSONArray(i).optString(0))) {
				try {
					rows.optJSONArray(i).put(3, url);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Submits the end-of-test dialog and returns what reached the server. */
	private JSONObject submit(String address) throws Exception {
		assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) done.findViewById(R.id.addr)).setText(address);
		click(done.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(waitFor(5000, () -> "测试完成!提交数据已进入队列".equals(VoiceHost.toast())));
		assertTrue(waitFor(5000, () -> VoiceHost.runStartedServices() != null
				&& !server.store.uploadsTo("/submit/DataProtocolTest.aspx").isEmpty()));
		return new JSONObject(server.store.uploadsTo("/submit/DataProtocolTest.aspx").get(0).form.get("reqJSONStr"));
	}

	@Test
	public void playsTheConfiguredClipAndQueuesItsDelaySpeedAndFluency() throws Exception {
		VoiceHost.testConfig(server, c -> {
		});
		VideoTestMainView v = Robolectric.buildActivity(VideoTestMainView.class, menuIntent(VideoTestMainView.class, "视频测试"))
				.setup().get();
		assertTrue(waitFor(10000, () -> v.findViewById(R.id.btn_start).isEnabled()));
		click(v.findViewById(R.id.btn_start));
		VideoView vv = v.findViewById(R.id.video);
		String clip = TestConfUtil.getInstance(v).getFuncTestItems("视频测试", "视频测试").get(0).getDestUrl();
		assertEquals(clip, shadowOf(vv).getVideoPath());
		VoiceHost.play(vv, 60000);
		assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		String dialog = VoiceHost.text(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.speed)));
		assertTrue(dialog, dialog.startsWith("速率:") && !dialog.contains("流畅度:0%"));

		JSONObject up = submit("西直门");
		JSONObject general = up.getJSONObject("general");
		assertEquals("视频测试", general.getString("type"));
		assertEquals("西直门", general.getString("address"));
		assertEquals(0, general.getInt("errcode"));
		assertEquals("127.0.0.1", general.getString("ip_ext"));
		JSONObject played = up.getJSONArray("video").getJSONObject(0);
		assertEquals(clip, played.getString("url"));
		assertTrue(played.getInt("progresss") > 0);
		assertTrue(played.getLong("dl_speed") > 0);
		SQLiteDatabase db = new SQLiteHelperOfHistoryRecord(v).getReadableDatabase();
		assertNotNull(HistoryDB.queryDetial(db, general.getString("starttime"), 4));
	}

	@Test
	public void aStreamTheServerDoesNotHaveIsUploadedAsFailed() throws Exception {
		VoiceHost.testConfig(server, c -> clipsAt(c, AppServer.url("/video/missing.mp4")));
		VideoTestMainView v = Robolectric.buildActivity(VideoTestMainView.class, menuIntent(VideoTestMainView.class, "视频测试"))
				.setup().get();
		assertTrue(waitFor(10000, () -> v.findViewById(R.id.btn_start).isEnabled()));
		click(v.findViewById(R.id.btn_start));
		VoiceHost.play(v.findViewById(R.id.video), 60000);
		JSONObject up = submit("");
		assertEquals(-1, up.getJSONObject("general").getInt("errcode"));
		assertEquals(-1004, up.getJSONArray("video").getJSONObject(0).getInt("exception"));
	}
	@Test
	public void playsTheChosenSourcesAndQueuesThem() throws Exception {
		VoiceHost.testConfig(server, c -> {
		});
		VideoTestView v = Robolectric.buildActivity(VideoTestView.class, menuIntent(VideoTestView.class, "视频测试_连测")).setup()
				.get();
		click(v.findViewById(R.id.btn_play));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		click(choose.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("请选择测试网站", VoiceHost.toast());
		shadowOf(choose).clickOnItem(0);
		click(choose.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(v.findViewById(R.id.btn_play).isSelected());
		VideoView vv = v.findViewById(R.id.video);
		String clip = TestConfUtil.getInstance(v).getFuncTestItems("视频测试_连测", "视频测试").get(0).getDestUrl();
		assertEquals(clip, shadowOf(vv).getVideoURIString());
		VoiceHost.play(vv, 60000);
		assertEquals(1, ((ListView) v.findViewById(R.id.listview)).getAdapter().getCount());

		JSONObject up = submit("中关村");
		assertEquals("视频测试_连测", up.getJSONObject("general").getString("type"));
		assertEquals(0, up.getJSONObject("general").getInt("errcode"));
		assertEquals(clip, up.getJSONArray("video").getJSONObject(0).getString("url"));
		assertTrue(up.getJSONArray("video").getJSONObject(0).getInt("fluency") > 0);
	}

	@Test
	public void anExitConfirmedWhileTheClipLoadsLeavesNothingToFireLater() throws Exception {
		VoiceHost.testConfig(server, c -> {
		});
		ActivityController<VideoTestMainView> screen = Robolectric.buildActivity(VideoTestMainView.class,
				menuIntent(VideoTestMainView.class, "视频测试")).setup();
		VideoTestMainView v = screen.get();
		assertTrue(waitFor(10000, () -> v.findViewById(R.id.btn_start).isEnabled()));
		click(v.findViewById(R.id.btn_start));
		click(v.findViewById(R.id.btn_back));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		click(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(v.isFinishing());
		screen.pause().stop().destroy();
		// past the clip's length: nothing goes on playing or asks to submit
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(exit, ShadowAlertDialog.getLatestAlertDialog());
	}
}
