// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A polyline, or a point drawn as a dot of a pixel radius. */
public class Geometry {
	private GeoPoint[] points;
	private int pointRadius;

	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
	}

	public void setPoint(GeoPoint point, int pixelRadius) {
		this.points = new GeoPoint[] { point };
		this.pointRadius = pixelRadius;
	}


}
