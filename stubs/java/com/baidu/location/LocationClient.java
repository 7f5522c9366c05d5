// Stand-in for the Baidu location SDK (served by no registry): only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers the device's own fixes from Android's LocationManager (GPS when the option opens it,
 * and the network provider) to the registered listeners, on the looper of the thread that
 * started it, converted to the option's coordinate type. With a scan span of 1000 ms or more
 * fixes come at that interval; with less, one fix comes per start or request.
 */
public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private Handler handler;

	private final LocationListener fixes = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started)
			return;
		started = true;
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		handler = new Handler(looper);
		for (String provider : providers()) {
			try {
				if (option.getScanSpan() >= 1000)
					manager.requestLocationUpdates(provider, option.getScanSpan(), 0, fixes, looper);
				else
					manager.requestSingleUpdate(provider, fixes, looper);
			} catch (RuntimeException e) {
				// provider missing or location permission not granted: no fixes from it
			}
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(fixes);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Delivers the newest fix the providers already have, if any. Returns 0 when asked, 1 when
	 * the client is not started.
	 */
	public int requestLocation() {
		if (!started)
			return 1;
		Location last = null;
		for (String provider : providers()) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			} catch (RuntimeException e) {
				// as in start
			}
		}
		final Location fix = last;
		if (fix != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		return 0;
	}

	public int requestOfflineLocation() {
		return requestLocation();
	}

	private List<String> providers() {
		List<String> all = manager.getAllProviders();
		List<String> use = new java.util.ArrayList<String>();
		if (option.isOpenGps() && all.contains(LocationManager.GPS_PROVIDER))
			use.add(LocationManager.GPS_PROVIDER);
		if (all.contains(LocationManager.NETWORK_PROVIDER))
			use.add(LocationManager.NETWORK_PROVIDER);
		return use;
	}

	private void deliver(Location l) {
		if (!started)
			return;
		double lat = l.getLatitude(), lng = l.getLongitude();
		String type = option.getCoorType() == null ? "gcj02" : option.getCoorType().toLowerCase();
		if (!type.equals("wgs84")) {
			double[] p = CoordinateConvert.wgs84ToGcj02(lat, lng);
			if (type.equals("bd09ll"))
				p = CoordinateConvert.gcj02ToBd09(p[0], p[1]);
			lat = p[0];
			lng = p[1];
		}
		BDLocation location = new BDLocation(lat, lng, l.hasAccuracy() ? l.getAccuracy() : 0,
				l.hasBearing() ? l.getBearing() : 0,
				LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation
						: BDLocation.TypeNetWorkLocation);
		for (BDLocationListener listener : listeners)
			listener.onReceiveLocation(location);
	}
}
