package cn.cytenix.netrecord.voice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import appserver.AppServer;

import cn.cytenix.netrecord.datacollect.TestConfUtil;
import cn.cytenix.netrecord.speedtest.SpeedTestHost;
import cn.cytenix.util.NetWorkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The part of a phone the voice and video tests need from the host beyond Robolectric's defaults: the
 * network ending a call the app hangs up and taking one it answers, the call log, services started and bound
 * as the system does, this app's task on top, the install-time permissions of a target-22 app, the test
 * configuration the main screen loads, and a video player reading its stream from the server stand-in.
 */
public final class VoiceHost {
	/** Calls the app ended and answered through TelecomManager. */
	public static int ended, answered;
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

		/** TelecomManager.acceptRingingCall: the ringing call is taken, the phone goes off hook. */
		@Override
		@Implementation
		protected void acceptRingingCall() {
			answered++;
			new Handler(Looper.getMainLooper()).post(() -> callState(TelephonyManager.CALL_STATE_OFFHOOK));
		}
	}

	/** The phone's call log: the talk time in seconds of each outgoing call, newest last. */
	public static class CallLogProvider extends ContentProvider {
		public static final List<Integer> durations = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { CallLog.Calls.DURATION });
			for (int i = durations.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] { durations.get(i) });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's call state as the network moves it. */
	public static void callState(int state) {
		callState(state, null);
	}

	/** The phone's call state as the network moves it, with the caller's number while it rings. */
	public static void callState(int state, String number) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's IMSI; the stand-in knows it as registered. */
	public static final String IMSI = "460001234567891";

	/**
	 * The test configuration as the main screen loads it after login: /Test/GetConfig.aspx fetched with the
	 * app's NetWorkUtil for this (registered) phone and kept in TestConfUtil. edit may change it first, as
	 * another configuration on the server would.
	 */
	public static void testConfig(AppServer server, Consumer<JSONObject> edit) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
		String url = "/Test/GetConfig.aspx";
		String[] reply = new String[1];
		Handler h = new Handler(Looper.getMainLooper(), msg -> {
			reply[0] = msg.what == url.hashCode() && msg.obj != null ? msg.obj.toString() : reply[0];
			return true;
		});
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(app, h, url, null);
		waitFor(5000, () -> reply[0] != null);
		JSONObject config = new JSONObject(reply[0]).getJSONObject("Datas");
		edit.accept(config);
		TestConfUtil.getInstance(app).setmJsonObj(config);
	}

	/**
	 * Plays what the VideoView was given as a device's player does: a MediaPlayer (Robolectric's) on the
	 * clip, its length known when prepared, the stream read from the server with the buffered share and the
	 * bytes received (TrafficStats) reported as they come, the clock moving with real time. A stream the
	 * server does not have ends in the error listener.
	 */
	public static void play(VideoView vv, int durationMs) throws Exception {
		ShadowVideoView svv = shadowOf(vv);
		String url = svv.getVideoPath() != null ? svv.getVideoPath() : svv.getVideoURIString();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(url);
		mp.prepare();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getResponseCode() != 200) {
			svv.getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		svv.setDuration(mp.getDuration());
		tick();
		svv.getOnPreparedListener().onPrepared(mp);
		long length = c.getContentLengthLong();
		long got = 0;
		byte[] buf = new byte[32 * 1024];
		try (InputStream in = c.getInputStream()) {
			for (int n; (n = in.read(buf)) > 0;) {
				got += n;
				ShadowTrafficStats.setTotalRxBytes((int) got);
				tick();
				Object l = ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
				if (l == null) {
					break;
				}
				((MediaPlayer.OnBufferingUpdateListener) l).onBufferingUpdate(mp, (int) (got * 100 / length));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets at least a few milliseconds of real time pass and moves the main looper's clock on as much. */
	private static void tick() throws InterruptedException {
		Thread.sleep(5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
	}

	/**
	 * The server stand-in running with no uploads yet; permissions granted at install, this app on top, on mobile
	 * data, GeneralService ready to bind.
	 */
	public static AppServer device() throws Exception {
		AppServer server = AppServer.start();
		server.store.uploads.clear();
		Application app = RuntimeEnvironment.getApplication();
		ended = 0;
		answered = 0;
		CallLogProvider.durations.clear();
		running.clear();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.ANSWER_PHONE_CALLS);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, VoiceTestView.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(new ArrayList<>(Collections.singletonList(top)));
		// on mobile data; the system keeps its connectivity state as a sticky broadcast
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		SpeedTestHost.serve(cn.cytenix.netrecord.datacollect.GeneralService.class);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		return server;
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

	/**
	 * Runs what is due on the main looper until done holds, for up to 100 turns 50 ms apart; its clock stands
	 * still, so only work of other threads moves on. Returns whether done holds.
	 */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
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
		return ShadowToast.getLatestToast() == null ? "" : text(ShadowToast.getLatestToast().getView()).trim();
	}

	/** The first TextView showing text in v or its children, or null. */
	public static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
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
