// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

/** The position MyLocationOverlay shows. */
public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
