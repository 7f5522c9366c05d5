package cn.cytenix.netrecord.internettest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.db.AutomationTestConfigDb;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.FtpTestService;
import cn.cytenix.util.test.SpeedTestService;
import cn.cytenix.util.test.SpeedTestService_Upload;

import appserver.AppServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the one-key area's tests: a phone on LTE with a SIM, the app's services bound as the system
 * binds them, a WebView that loads its page (Robolectric's loads none) and time that passes for the screens'
 * delayed work.
 */
public final class OneKeyHost {
	public static final String IMSI = "460001234567801";

	private OneKeyHost() {
	}

	public static AppServer device() throws Exception {
		AppServer server = AppServer.start();
		server.store.uploads.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		SpeedTestHost.serve(GeneralService.class);
		SpeedTestHost.serve(SpeedTestService.class);
		SpeedTestHost.serve(SpeedTestService_Upload.class);
		SpeedTestHost.serve(FtpTestService.class);
		return server;
	}

	/** The extras MainView gives a function's screen. */
	public static Intent menu(Class<?> screen, String funcName, String showName) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("funcname", funcName)
				.putExtra("showname", showName).putExtra("datatype", funcName);
	}

	/**
	 * Runs the main looper, one second of device time a turn, until done holds or ms of real time passed; a web
	 * view's new page is fetched from its server and reported to its client as a device's WebView does.
	 */
	public static boolean runUntil(long ms, WebView web, BooleanSupplier done) throws Exception {
		WebViewClient loadedBy = null;
		String loaded = null;
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			if (done.getAsBoolean()) {
				return true;
			}
			String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
			WebViewClient client = web == null ? null : shadowOf(web).getWebViewClient();
			// a new page: another url, or the same one through the client of another test (about:blank is no page)
			boolean fresh = url != null && (client != loadedBy || !url.equals(loaded));
			if (url != null) {
				loadedBy = client;
				loaded = url;
			}
			if (fresh && url.startsWith("http")) {
				client.onPageStarted(web, url, null);
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					try (InputStream in = c.getInputStream()) {
						in.readAllBytes();
					}
					client.onPageFinished(web, url);
				} catch (Exception e) {
					client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
				}
			}
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	/** Lets the upload queue's service send what is queued, as the screens start it, until path has count uploads. */
	public static void upload(AppServer server, String path, int count) throws Exception {
		Robolectric.buildService(CheckforuploadService.class).create();
		for (int i = 0; i < 200 && server.store.uploadsTo(path).size() < count; i++) {
			Thread.sleep(50);
		}
	}

	/** Queues a result in the app's upload queue, as a test screen does when it ends. */
	public static void queue(String path, JSONObject result) throws Exception {
		SQLiteDatabase db = new SQLiteHelperOfUploadData(RuntimeEnvironment.getApplication()).getWritableDatabase();
		UploadDB.Insert(db, String.valueOf(System.nanoTime()), "", path, "reqJSONStr=" + result, 1);
		db.close();
	}

	/**
	 * The test configuration as the main screen loads it after login: /Test/GetConfig.aspx fetched with the app's
	 * NetWorkUtil for this (registered) phone, edited as another server configuration would be, and handed to
	 * TestConfUtil and AutomationTestConfigDb.
	 */
	public static JSONObject testConfig(AppServer server, Consumer<JSONObject> edit) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = "/Test/GetConfig.aspx";
		String[] reply = new String[1];
		Handler h = new Handler(Looper.getMainLooper(), msg -> {
			reply[0] = msg.what == url.hashCode() && msg.obj != null ? msg.obj.toString() : reply[0];
			return true;
		});
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(app, h, url, null);
		runUntil(5000, null, () -> reply[0] != null);
		JSONObject config = new JSONObject(reply[0]).getJSONObject("Datas");
		edit.accept(config);
		AutomationTestConfigDb.instance().loadConfig(config.getJSONArray("automation_test_config"));
		TestConfUtil.getInstance(app).setmJsonObj(config);
		return config;
	}
}
