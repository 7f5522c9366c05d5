// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import java.util.ArrayList;

/**
 * Offline map packages. Their catalogue and downloads come from the map maker's servers, which
 * the stand-in has not got: the city list is empty and no package exists, so nothing can be
 * started, paused or removed and there is no update info for any city.
 */
public class MKOfflineMap {

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		return true;
	}

	/** Imports packages found on storage; returns how many. */
	public int scan() {
		return 0;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>();
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return null;
	}

	public boolean start(int cityID) {
		return false;
	}

	public boolean pause(int cityID) {
		return false;
	}

	public boolean remove(int cityID) {
		return false;
	}

	public void destroy() {
	}
}
