package cn.cytenix.netrecord.voice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The part of a phone the voice and video tests need from the host beyond Robolectric's defaults: the
 * network ending a call the app hangs up, services started and bound as the system does, this app's task on
 * top, and the install-time permissions of a target-22 app.
 */
public final class VoiceHost {
	/** Calls the app ended through TelecomManager. */
	public static int ended;
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

	private VoiceHost() {
	}

	/** TelecomManager.endCall: the network drops the call, so the phone goes idle (on the main thread). */
	@Implements(TelecomManager.class)
	public static class Network extends ShadowTelecomManager {
		@Override
		@Implementation
		public boolean endCall() {
			ended++;
			new Handler(Looper.getMainLooper()).post(() -> callState(TelephonyManager.CALL_STATE_IDLE));
			return true;
		}
	}

	/** The phone's call state as the network moves it. */
	public static void callState(int state) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
	}

	/** Permissions granted at install, this app on top, GeneralService ready to bind. */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		ended = 0;
		running.clear();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.ANSWER_PHONE_CALLS);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, VoiceTestView.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(new ArrayList<>(Collections.singletonList(top)));
		serve(cn.cytenix.netrecord.datacollect.GeneralService.class);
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

	/**
	 * Starts the services the app asked to start since the last call, as the system does: a service still
	 * running gets the new start command, others are created. Returns the class names started.
	 */
	public static List<String> runStartedServices() {
		List<String> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> c = running.get(name);
			if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
				try {
					c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				running.put(name, c);
			}
			c.withIntent(intent).startCommand(0, started.size() + 1);
			started.add(name);
		}
		return started;
	}

	/** Waits until the app has started service cls (running it); false if it has not within ms. */
	public static boolean started(Class<? extends Service> cls, long ms) {
		return waitFor(ms, () -> runStartedServices().contains(cls.getName()));
	}

	/**
	 * Runs the main looper until done holds, for at most ms milliseconds, moving its clock on with real time
	 * as a device's does (messages posted with a delay come due); returns whether done holds.
	 */
	public static boolean waitFor(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The window of type cls the app added (an overlay), or null. */
	public static View overlay(Class<?> cls) {
		Application app = RuntimeEnvironment.getApplication();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (cls.isInstance(v)) {
				return v;
			}
		}
		return null;
	}

	/** Taps v, then lets the main looper run what the tap posted (dialog buttons post their listener). */
	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast (IToast puts it in a TextView of its own view). */
	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView());
	}

	/** All text of a view and its children, one line each. */
	public static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
