// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
