// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Offline map packages. The map maker's catalogue is the data file offline_cities.csv beside this
 * class (city id, name, package size, province). A started download takes STEP_BYTES of its
 * package every STEP_MS on the main thread and tells the listener (type 0, the city's id) each
 * time, up to 100%; pause stops it where it is, remove drops the package. Packages are kept by
 * this instance only: none is found on storage by scan.
 */
public class MKOfflineMap {
	private static final int TYPE_DOWNLOAD_UPDATE = 0;
	private static final long STEP_MS = 100;
	private static final long STEP_BYTES = 2 << 20;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> packages = new HashMap<Integer, MKOLUpdateElement>();
	private final Map<Integer, Runnable> running = new HashMap<Integer, Runnable>();
	private MKOfflineMapListener listener;

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	/** Imports packages found on storage; returns how many. */
	public int scan() {
		return 0;
	}

	/** The catalogue's cities, each province with its cities as children. */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		Map<Integer, MKOLSearchRecord> byId = new HashMap<Integer, MKOLSearchRecord>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				MKOfflineMap.class.getResourceAsStream("offline_cities.csv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split(",");
				if (line.startsWith("#") || f.length < 4)
					continue;
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = Integer.parseInt(f[0]);
				r.cityName = f[1];
				r.size = Integer.parseInt(f[2]);
				byId.put(r.cityID, r);
				MKOLSearchRecord parent = byId.get(Integer.parseInt(f[3]));
				if (parent == null) {
					list.add(r);
				} else {
					if (parent.childCities == null)
						parent.childCities = new ArrayList<MKOLSearchRecord>();
					parent.childCities.add(r);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return packages.get(cityID);
	}

	public boolean start(final int cityID) {
		MKOLSearchRecord city = find(getOfflineCityList(), cityID);
		if (city == null || running.containsKey(cityID))
			return false;
		MKOLUpdateElement e = packages.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			e.cityName = city.cityName;
			e.serversize = city.size;
			packages.put(cityID, e);
		}
		if (e.ratio == 100)
			return false;
		final MKOLUpdateElement element = e;
		Runnable step = new Runnable() {
			private long done = (long) element.ratio * element.serversize / 100;

			@Override
			public void run() {
				done = Math.min(element.serversize, done + STEP_BYTES);
				element.ratio = (int) (done * 100 / element.serversize);
				if (element.ratio < 100)
					handler.postDelayed(this, STEP_MS);
				else
					running.remove(cityID);
				if (listener != null)
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
			}
		};
		running.put(cityID, step);
		handler.postDelayed(step, STEP_MS);
		return true;
	}

	public boolean pause(int cityID) {
		Runnable step = running.remove(cityID);
		if (step != null)
			handler.removeCallbacks(step);
		return step != null;
	}

	public boolean remove(int cityID) {
		pause(cityID);
		return packages.remove(cityID) != null;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		running.clear();
	}

	private static MKOLSearchRecord find(ArrayList<MKOLSearchRecord> cities, int cityID) {
		for (MKOLSearchRecord r : cities) {
			MKOLSearchRecord found = r.cityID == cityID ? r
					: r.childCities == null ? null : find(r.childCities, cityID);
			if (found != null)
				return found;
		}
		return null;
	}
}
