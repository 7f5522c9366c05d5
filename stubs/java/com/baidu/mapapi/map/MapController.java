// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Moves and zooms its MapView. Animated calls report onMapAnimationFinish, the others
 * onMapMoveFinish (the stand-in does not animate; the view simply changes).
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}

	public void setCenter(GeoPoint pt) {
		mapView.moveTo(pt, mapView.getZoomLevel(), false);
	}

	public void animateTo(GeoPoint pt) {
		mapView.moveTo(pt, mapView.getZoomLevel(), true);
	}

	public float setZoom(float zoom) {
		mapView.moveTo(mapView.getMapCenter(), zoom, false);
		return mapView.getZoomLevel();
	}

	public boolean zoomIn() {
		float zoom = mapView.getZoomLevel();
		mapView.moveTo(mapView.getMapCenter(), zoom + 1, true);
		return mapView.getZoomLevel() != zoom;
	}

	public boolean zoomOut() {
		float zoom = mapView.getZoomLevel();
		mapView.moveTo(mapView.getMapCenter(), zoom - 1, true);
		return mapView.getZoomLevel() != zoom;
	}

	/** Zooms to the largest whole level that shows the given spans. */
	public void zoomToSpanWithAnimation(int latSpanE6, int lonSpanE6, int time) {
		float zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (mapView.spanE6(zoom, true) < latSpanE6
				|| mapView.spanE6(zoom, false) < lonSpanE6))
			zoom--;
		mapView.moveTo(mapView.getMapCenter(), zoom, true);
	}
}
