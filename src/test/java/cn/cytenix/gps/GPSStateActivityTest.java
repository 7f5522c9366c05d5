package cn.cytenix.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import cn.cytenix.netrecord.scenestest.GPSView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;

/** GPS status, as the scene test's GPS button opens it: on/off, the fix and the satellites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPSStateActivityTest.GpsStatusHost.class)
public class GPSStateActivityTest {
	/**
	 * A device keeps the GpsStatus API for apps that target API 22, as this one does; the host refuses it from
	 * API 31 on, so here the host keeps the listeners and answers getGpsStatus from the satellites it last saw.
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusHost extends ShadowLocationManager {
		private final List<GpsStatus.Listener> listeners = new ArrayList<>();
		private GnssStatus satellites;

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			listeners.add(listener);
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			listeners.remove(listener);
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			return GpsStatus.create(satellites, 0);
		}

		void satellites(GnssStatus status) {
			satellites = status;
			for (GpsStatus.Listener l : new ArrayList<>(listeners))
				l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}

	private static String text(GPSView view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsStateFixAndSatellites() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GPSView view = Robolectric.setupActivity(GPSView.class);
		assertEquals("开启", text(view, R.id.tv_gps_state));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		fix.setAccuracy(6.5f);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		// three GPS satellites, two used in the fix; a PRN above 32 is left out
		((GpsStatusHost) Shadow.extract(lm)).satellites(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 31f, 40f, 120f, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 24.6f, 30f, 200f, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 20, 9f, 10f, 300f, true, true, false, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GLONASS, 70, 35f, 50f, 20f, true, true, true, false, 0, false, 0)
				.build());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("经度: 116.407400", text(view, R.id.tv_gps_lng));
		assertEquals("纬度: 39.904200", text(view, R.id.tv_gps_lat));
		assertEquals("6.5 米", text(view, R.id.tv_gps_accuracy));
		assertEquals("总共: 3个", text(view, R.id.tv_gps_total));
		assertEquals("有效: 2个", text(view, R.id.tv_gps_used));
	}
}
