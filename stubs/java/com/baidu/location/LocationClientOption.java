// Stand-in for the Baidu location SDK (served by no registry): only the members this app calls.
package com.baidu.location;

/**
 * What LocationClient asks for: the coordinate type of its fixes ("bd09ll", "gcj02" or
 * "wgs84"; gcj02 when unset), the interval between fixes in ms (below 1000: one fix per
 * request), and whether GPS may be used.
 */
public class LocationClientOption {
	private String coorType = "gcj02";
	private int scanSpan;
	private boolean openGps;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setPriority(int priority) {
	}

	/** The stand-in has no reverse geocoder, so no address comes whatever is asked. */
	public void setAddrType(String addrType) {
	}

	public void disableCache(boolean disableCache) {
	}
}
