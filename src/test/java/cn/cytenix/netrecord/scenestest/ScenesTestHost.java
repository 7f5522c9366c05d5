package cn.cytenix.netrecord.scenestest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ListView;

import appserver.AppServer;

import cn.cytenix.netrecord.base.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** What the scene tests need from the device and the host beyond Robolectric's defaults (and VoiceHost's). */
public final class ScenesTestHost {
	private ScenesTestHost() {
	}

	/** The server stand-in running with no uploads yet, the app's location permissions, and a GPS fix there. */
	static AppServer device(double lat, double lng, float accuracy) throws Exception {
		AppServer server = AppServer.start();
		server.store.uploads.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		fix(lat, lng, accuracy);
		return server;
	}

	/** A GPS fix (WGS84) with the given accuracy in metres, as the device's location provider gives it. */
	static void fix(double lat, double lng, float accuracy) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of ScenesTestMainView's page whose adapter is of the given type (the pages keep no fixed order). */
	static ListView page(Activity main, Class<?> adapter) {
		ViewGroup pager = main.findViewById(R.id.mViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = pager.getChildAt(i).findViewById(R.id.listView);
			if (adapter.isInstance(l.getAdapter())) {
				return l;
			}
		}
		throw new AssertionError("no page with " + adapter.getSimpleName());
	}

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

		public void satellites(GnssStatus status) {
			satellites = status;
			for (GpsStatus.Listener l : new ArrayList<>(listeners)) {
				l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
			}
		}
	}
}
