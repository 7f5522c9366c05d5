package cn.cytenix.netrecord.scenestest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.CheckforuploadService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** What the scene tests need from the device and the host beyond Robolectric's defaults. */
final class ScenesTestHost {
	private ScenesTestHost() {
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

	/** Runs the main looper, its clock moving with real time, until done holds (at most 20 s). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The text of the last toast (IToast shows its text in a TextView of its own view), or "". */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? ""
				: ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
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

	/** Runs the upload queue's service, which the app has started, as the system would. */
	static void runUploads() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!CheckforuploadService.class.getName().equals(started.getComponent().getClassName()));
		Robolectric.buildService(CheckforuploadService.class, started).create().startCommand(0, 1);
	}

	/**
	 * A device keeps the GpsStatus listener API for apps that target API 22, as this one does; Robolectric's
	 * location shadow refuses it on API 31 and later whatever the target, so the host takes the listener.
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusHost extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}
}
