// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine's entry point. The stand-in needs no key: init always succeeds and reports
 * permission state 0 (granted).
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		if (listener != null)
			listener.onGetPermissionState(0);
		return true;
	}
}
