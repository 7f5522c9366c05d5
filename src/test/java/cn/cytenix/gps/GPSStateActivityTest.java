package cn.cytenix.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import cn.cytenix.netrecord.scenestest.GPSView;
import cn.cytenix.netrecord.scenestest.ScenesTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** GPS status, as the scene test's GPS button opens it: on/off, the fix and the satellites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScenesTestHost.GpsStatusHost.class)
public class GPSStateActivityTest {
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
		((ScenesTestHost.GpsStatusHost) Shadow.extract(lm)).satellites(new GnssStatus.Builder()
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
