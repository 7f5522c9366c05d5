package cn.cytenix.netrecord.jk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import appserver.AppServer;

import cn.cytenix.netrecord.jk.service.BDLocationService;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;

import org.robolectric.RuntimeEnvironment;

/**
 * What the jk screens need beyond the speed tests' host: no results on the server yet, GPS on, the
 * bound location service, and GPS fixes.
 */
final class JkTestHost {
	static final String IMSI = "460001234567891";

	private JkTestHost() {
	}

	static AppServer start() throws Exception {
		AppServer server = SpeedTestHost.signIn(IMSI);
		server.store.uploads.clear();
		SpeedTestHost.serve(BDLocationService.class);
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return server;
	}

	private static org.robolectric.shadows.ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** A GPS fix at lat/lng (WGS84) with the given accuracy in metres. */
	static void fix(double lat, double lng, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		locationManager().simulateLocation(fix);
	}
}
