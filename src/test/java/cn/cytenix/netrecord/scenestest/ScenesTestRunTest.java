package cn.cytenix.netrecord.scenestest;

import static cn.cytenix.netrecord.scenestest.ScenesTestHost.fix;
import static cn.cytenix.netrecord.voice.VoiceHost.toast;
import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import appserver.AppServer;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.util.test.FtpTestService;
import cn.cytenix.util.test.SpeedTestService;
import cn.cytenix.util.test.VoiceService;
import cn.cytenix.netrecord.voice.VoiceHost;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A scene with every kind of test, run one after another against the stand-in and the phone the host plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VoiceHost.Network.class, SpeedTestHost.RealSleepClock.class })
public class ScenesTestRunTest {

	private static ScenesDetail detail(String type, Object config) {
		ScenesDetail d = new ScenesDetail();
		d.setType(type);
		d.setConfig(new Gson().toJson(config));
		return d;
	}

	/** A scene as AddScenesView saves it: a call, a ping, an HTTP download, an FTP server, a page and a clip. */
	private static void scene() {
		Config_Voice voice = new Config_Voice();
		voice.setCallcount(1);
		voice.setCalltimelength(2);
		Config_Ping ping = new Config_Ping();
		ping.setUrls(Arrays.asList("127.0.0.1"));
		ping.setPingcount(2);
		ping.setPingovertime(3);
		Config_Http http = new Config_Http();
		http.setUrls(Arrays.asList(AppServer.url("/files/CD.RAR")));
		http.setTesttimelength(2);
		http.setThreads(2);
		FtpInfo server = new FtpInfo();
		server.setAddr("127.0.0.1");
		server.setPort(18021);
		server.setUsername("ftptest");
		server.setPassword("ftptest");
		server.setDownloadfilename("1M.rar");
		server.setDownloadfilesize(1024);
		server.setUploadfilesize(512);
		server.setTesttimelength(2);
		server.setThreads(1);
		Config_Ftp ftp = new Config_Ftp();
		ftp.setFtpInfos(new ArrayList<>(Arrays.asList(new Gson().toJson(server))));
		Config_Web web = new Config_Web();
		web.setUrls(Arrays.asList(AppServer.url("/files/index.html")));
		Config_Video video = new Config_Video();
		video.setUrls(Arrays.asList(AppServer.url("/files/video.mp4")));
		video.setTesttimelength(10);
		Scenes scenes = new Scenes();
		scenes.setName("全部测试");
		scenes.setType("其他-景区");
		scenes.setDes("语音测试,时延测试,HTTP测试,FTP测试,浏览器呈现测试,视频测试");
		ScenesTestDB.insertscenes(new SQLiteHelperOfConfig(RuntimeEnvironment.getApplication()).getWritableDatabase(), scenes,
				new ArrayList<>(Arrays.asList(detail("语音测试", voice), detail("时延测试", ping), detail("HTTP测试", http),
						detail("FTP测试", ftp), detail("浏览器呈现测试", web), detail("视频测试", video))));
	}

	@Test
	public void anHttpTestWithNoUrlsFinishes() {
		Config_Http http = new Config_Http();
		http.setUrls(new ArrayList<>());
		ScenesTest_Http test = new ScenesTest_Http(RuntimeEnvironment.getApplication(), http, null, null);
		boolean[] finished = { false };
		test.AddOnTestFinishListener(() -> finished[0] = true);
		test.StartTest();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(finished[0]);
	}

	@Test
	public void runsEachKindOfTestInTurnAndUploadsThemAll() throws Exception {
		AppServer server = VoiceHost.device();
		SpeedTestHost.serve(VoiceService.class);
		SpeedTestHost.serve(SpeedTestService.class);
		SpeedTestHost.serve(FtpTestService.class);
		fix(39.9990, 116.3260, 10);
		scene();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ScenesTestView.class).putExtra("id", 1)
				.putExtra("name", "全部测试").putExtra("type", "其他-景区");
		ScenesTestView run = Robolectric.buildActivity(ScenesTestView.class, start).setup().get();
		ViewGroup cards = run.findViewById(R.id.ll_testlist);

		// the host plays the phone network (the call goes off hook), the page renderer and the video player
		Set<Object> served = new HashSet<>();
		long end = System.currentTimeMillis() + 60000;
		while (!toast().equals("测试完成!提交数据已进入队列") && System.currentTimeMillis() < end) {
			Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (call != null && Intent.ACTION_CALL.equals(call.getAction())) {
				VoiceHost.callState(TelephonyManager.CALL_STATE_OFFHOOK);
			}
			WebView page = cards.findViewById(R.id.webView1);
			String url = page == null ? null : shadowOf(page).getLastLoadedUrl();
			if (url != null && url.startsWith("http") && served.add(url)) {
				WebViewClient client = shadowOf(page).getWebViewClient();
				client.onPageStarted(page, url, null);
				client.onPageFinished(page, url);
			}
			VideoView clip = cards.findViewById(R.id.video);
			if (clip != null && shadowOf(clip).getVideoPath() != null && served.add(clip)) {
				VoiceHost.play(clip, 2000);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals("测试完成!提交数据已进入队列", toast());
		assertEquals(6, cards.getChildCount());
		assertEquals(View.VISIBLE, run.findViewById(R.id.back).getVisibility());

		VoiceHost.runStartedServices();
		waitFor(5000, () -> !server.store.uploadsTo("/submit/DataProtocolTest.aspx").isEmpty());
		JSONObject result = new JSONObject(server.store.uploadsTo("/submit/DataProtocolTest.aspx").get(0).form.get("reqJSONStr"));
		List<String> kinds = Arrays.asList("dpt_call", "ping", "http", "ftp", "browser", "video");
		for (String kind : kinds) {
			assertTrue(kind + " in " + result, result.getJSONArray(kind).length() > 0);
		}
		assertEquals(0, result.getJSONArray("ping").getJSONObject(0).getInt("lossrate"));
		assertTrue(result.getJSONArray("http").getJSONObject(0).getLong("dl_speed") > 0);
		// the download's host is looked up, not its whole URL
		assertEquals("127.0.0.1", result.getJSONArray("http").getJSONObject(0).getString("ip"));
		assertEquals(1, VoiceHost.ended);
	}
}
