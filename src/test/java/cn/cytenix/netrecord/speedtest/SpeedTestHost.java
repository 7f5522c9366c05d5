package cn.cytenix.netrecord.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The part of a device the speed tests need from the host beyond Robolectric's defaults: services bound
 * the way the system binds them, and a SystemClock.sleep that sleeps.
 */
public final class SpeedTestHost {
	private SpeedTestHost() {
	}

	/**
	 * On a device SystemClock.sleep waits; Robolectric's only moves its clock on, so the engines' timing
	 * loops would run through their test length at once. This one waits for real and moves the clock on
	 * to at least the time the sleeper wakes.
	 */
	@Implements(SystemClock.class)
	public static class RealSleepClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			long wake = SystemClock.uptimeMillis() + millis;
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			synchronized (RealSleepClock.class) {
				long now = SystemClock.uptimeMillis();
				if (now < wake) {
					ShadowPausedSystemClock.sleep(wake - now);
				}
			}
		}
	}

	/** Creates the app's service and hands its binder to whoever binds it, as the system does. */
	public static <T extends Service> T serve(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.setupService(cls);
		Intent intent = new Intent(app, cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
				service.onBind(intent));
		return service;
	}

	/** Runs the main looper until done holds, for at most ms milliseconds; returns whether it holds. */
	public static boolean waitFor(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}
}
