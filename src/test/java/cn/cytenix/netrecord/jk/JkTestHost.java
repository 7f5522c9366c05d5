package cn.cytenix.netrecord.jk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import appserver.AppServer;

import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.util.NetWorkUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The device and server state the jk screens need: a registered user on the server stand-in, the
 * permissions an install on target 22 grants, GPS on, fixes, and the test configuration.
 */
final class JkTestHost {
	static final String IMSI = "460001234567891";

	private JkTestHost() {
	}

	static AppServer start() throws Exception {
		AppServer server = AppServer.start();
		server.store.uploads.clear();
		HashMap<String, String> user = new HashMap<>();
		user.put("phonenumber", "13800000001");
		server.store.users.put(IMSI, user);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return server;
	}

	/** The test configuration from the server, kept as the main menu keeps it after login. */
	static void loadTestConfig() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] reply = new String[1];
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == "/Test/GetConfig.aspx".hashCode() && msg.obj != null)
				reply[0] = msg.obj.toString();
			return true;
		});
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(app, handler, "/Test/GetConfig.aspx", null);
		SpeedTestHost.waitFor(5000, () -> reply[0] != null);
		TestConfUtil.getInstance(app).setmJsonObj(new JSONObject(reply[0]).getJSONObject("Datas"));
	}

	/** A GPS fix at lat/lng (WGS84) with the given accuracy in metres. */
	static void fix(double lat, double lng, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
	}
}
