// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Converts between screen pixels of a map view and geographic points, for the view's current
 * centre and zoom level.
 */
public interface Projection {
	GeoPoint fromPixels(int x, int y);

	Point toPixels(GeoPoint gp, Point out);
}
