package cn.cytenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import appserver.AppServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own client (NetWorkUtil, CheckforuploadService) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppServerClientTest {
	private static final String IMSI = "460001234567890";
	private Application app;
	private AppServer server;
	private final Map<Integer, String> replies = new ConcurrentHashMap<>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = AppServer.start();
		server.store.users.clear();
		server.store.uploads.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
		handler = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.obj != null) {
				replies.put(msg.what, msg.obj.toString());
			}
			return true;
		});
	}

	private JSONObject post(String url, HashMap<String, Object> params) throws Exception {
		replies.remove(url.hashCode());
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(app, handler, url, params);
		for (int i = 0; i < 100 && !replies.containsKey(url.hashCode()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return new JSONObject(replies.get(url.hashCode()));
	}

	@Test
	public void registersLogsInFetchesConfigAndRanksAnUpload() throws Exception {
		assertEquals(4, post("/login/LoginAction.aspx", new HashMap<>()).getInt("success"));

		HashMap<String, Object> reg = new HashMap<>();
		reg.put("username", "13800000001");
		reg.put("phonenumber", "13800000001");
		reg.put("email", "13800000001@139.com");
		reg.put("imsi", IMSI);
		assertEquals(1, post("/userInfo/RegisterAction.aspx", reg).getInt("success"));

		JSONObject login = post("/login/LoginAction.aspx", new HashMap<>());
		assertEquals(1, login.getInt("success"));
		assertEquals("13800000001", login.getString("Msisdn"));
		assertTrue(login.getJSONObject("Datas").getJSONArray("AuthFuncEx").toString().contains("\"无线测速_代维\""));

		JSONObject config = post("/Test/GetConfig.aspx", null).getJSONObject("Datas");
		assertTrue(config.getJSONArray("website").length() > 0);
		assertEquals(18, config.getJSONArray("ftp").getJSONArray(0).length());

		// a speed result measured in Haidian on LTE goes through the upload queue, gzip-compressed (type 1)
		String result = new JSONObject()
				.put("general", new JSONObject().put("networktype", "LTE").put("imsi", IMSI).put("address", "A楼 & 100%")
						.put("latitude_wgs84_end", 39960000).put("longitude_wgs84_end", 116300000))
				.put("http", new JSONArray().put(new JSONObject().put("dl_speed", 2048))).toString();
		SQLiteDatabase db = new SQLiteHelperOfUploadData(app).getWritableDatabase();
		UploadDB.Insert(db, "1", "无线测速", "/submit/DataSpeedTest.aspx", "reqJSONStr=" + result, 1);
		db.close();
		Robolectric.buildService(CheckforuploadService.class).create();
		for (int i = 0; i < 100 && server.store.uploadsTo("/submit/DataSpeedTest.aspx").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(result, server.store.uploadsTo("/submit/DataSpeedTest.aspx").get(0).form.get("reqJSONStr"));

		HashMap<String, Object> lte = new HashMap<>();
		lte.put("net", "lte");
		JSONArray cities = post("/netRecord/CityRanking.aspx", lte).getJSONArray("Datas");
		assertEquals("[[\"北京\",1,1,1,2048]]", cities.toString());
		lte.put("city", "北京");
		assertEquals("海淀区", post("/netRecord/TownRanking.aspx", lte).getJSONArray("Datas").getJSONArray(0).getString(0));
	}
}
