// Stand-in for the Baidu location SDK (served by no registry): only the members this app calls.
package com.baidu.location;

/** A position fix, in the coordinate type the client's option asked for. */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;
	private final int locType;

	BDLocation(double latitude, double longitude, float radius, float direction, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** Direction of travel in degrees. */
	public float getDerect() {
		return direction;
	}

	/** The address; the stand-in has no reverse geocoder, so there is none. */
	public String getAddrStr() {
		return null;
	}

	public int getLocType() {
		return locType;
	}
}
