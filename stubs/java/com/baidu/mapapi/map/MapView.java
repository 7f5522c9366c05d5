// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view. The stand-in draws no map: it keeps the centre, zoom level, overlays and
 * listener, projects on a spherical Mercator of 2^(18 - zoom) metres per pixel, pans on drag,
 * passes taps to the itemized overlays (topmost first), and calls onMapLoadFinish once it has a
 * size, then onMapMoveFinish / onMapAnimationFinish after each move.
 */
public class MapView extends View {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;
	private static final double EARTH_RADIUS = 6378137.0;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new MercatorProjection();
	private MKMapViewListener listener;
	private boolean loadFinished;
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private float zoom = 12;
	boolean clickEnabled = true;
	private float downX, downY;
	private GeoPoint downCenter;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void showScaleControl(boolean show) {
	}

	public MapController getController() {
		return controller;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
		fireLoadFinish();
	}

	public float getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public int getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());
	}

	public int getLatitudeSpan() {
		return spanE6(zoom, true);
	}

	public int getLongitudeSpan() {
		return spanE6(zoom, false);
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		listener = null;
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("mapview_lat", center.getLatitudeE6());
		state.putInt("mapview_lng", center.getLongitudeE6());
		state.putFloat("mapview_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("mapview_zoom")) {
			center = new GeoPoint(state.getInt("mapview_lat"), state.getInt("mapview_lng"));
			zoom = state.getFloat("mapview_zoom");
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fireLoadFinish();
	}

	private void fireLoadFinish() {
		if (!loadFinished && listener != null && getWidth() > 0 && getHeight() > 0) {
			loadFinished = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null)
						listener.onMapLoadFinish();
				}
			});
		}
	}

	void moveTo(GeoPoint pt, float newZoom, final boolean animated) {
		center = new GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		invalidate();
		if (loadFinished)
			post(new Runnable() {
				@Override
				public void run() {
					if (listener == null)
						return;
					if (animated)
						listener.onMapAnimationFinish();
					else
						listener.onMapMoveFinish();
				}
			});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downCenter = center;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
				dragging = true;
				center = fromPixels(downCenter, width() / 2 - (int) (event.getX() - downX),
						height() / 2 - (int) (event.getY() - downY));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging)
				moveTo(center, zoom, false);
			else if (clickEnabled) {
				GeoPoint pt = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					Overlay o = overlays.get(i);
					if (o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).onTap(pt, this))
						break;
				}
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Width and height in pixels; before layout, the screen's. */
	private int width() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	/** The whole world's width in pixels at a zoom level. */
	private static double worldPixels(float zoom) {
		return 2 * Math.PI * EARTH_RADIUS / Math.pow(2, 18 - zoom);
	}

	private static double mercX(int lngE6, double world) {
		return (lngE6 / 1e6 + 180) / 360 * world;
	}

	private static double mercY(int latE6, double world) {
		double s = Math.sin(Math.toRadians(latE6 / 1e6));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}

	/** The point at pixel (x, y) of a view of this size centred on c. */
	private GeoPoint fromPixels(GeoPoint c, int x, int y) {
		double world = worldPixels(zoom);
		double mx = mercX(c.getLongitudeE6(), world) + x - width() / 2;
		double my = mercY(c.getLatitudeE6(), world) + y - height() / 2;
		double lng = mx / world * 360 - 180;
		double lat = 90 - 360 * Math.atan(Math.exp((my / world - 0.5) * 2 * Math.PI)) / Math.PI;
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
	}

	/** The latitude or longitude span (E6) the view shows at a zoom level. */
	int spanE6(float atZoom, boolean latitude) {
		double world = worldPixels(atZoom);
		if (!latitude)
			return (int) Math.round(width() * 360e6 / world);
		double y = mercY(center.getLatitudeE6(), world);
		double top = 90 - 360 * Math.atan(Math.exp(((y - height() / 2.0) / world - 0.5) * 2 * Math.PI)) / Math.PI;
		double bottom = 90 - 360 * Math.atan(Math.exp(((y + height() / 2.0) / world - 0.5) * 2 * Math.PI)) / Math.PI;
		return (int) Math.round((top - bottom) * 1e6);
	}

	private class MercatorProjection implements Projection {
		@Override
		public GeoPoint fromPixels(int x, int y) {
			return MapView.this.fromPixels(center, x, y);
		}

		@Override
		public Point toPixels(GeoPoint gp, Point out) {
			if (out == null)
				out = new Point();
			double world = worldPixels(zoom);
			out.x = (int) Math.round(mercX(gp.getLongitudeE6(), world) - mercX(center.getLongitudeE6(), world) + width() / 2.0);
			out.y = (int) Math.round(mercY(gp.getLatitudeE6(), world) - mercY(center.getLatitudeE6(), world) + height() / 2.0);
			return out;
		}
	}
}
