// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds marker items. A tap on the map is hit-tested against the items' markers (at least 24 dp
 * square) and reported to onTap(int) with the index of the topmost item hit.
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final List<T> items = new ArrayList<T>();
	private final Drawable defaultMarker;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public synchronized void addItem(T item) {
		items.add(item);
	}

	public synchronized void addItem(List<T> list) {
		items.addAll(list);
	}

	/** The item was changed in place; false when it is not in this overlay. */
	public synchronized boolean updateItem(T item) {
		return items.contains(item);
	}

	public synchronized void removeAll() {
		items.clear();
	}

	public synchronized T getItem(int index) {
		return items.get(index);
	}

	public synchronized int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (T item : items) {
			min = Math.min(min, item.getPoint().getLatitudeE6());
			max = Math.max(max, item.getPoint().getLatitudeE6());
		}
		return items.isEmpty() ? 0 : max - min;
	}

	public synchronized int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (T item : items) {
			min = Math.min(min, item.getPoint().getLongitudeE6());
			max = Math.max(max, item.getPoint().getLongitudeE6());
		}
		return items.isEmpty() ? 0 : max - min;
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		int hit = -1;
		synchronized (this) {
			Point tap = mapView.getProjection().toPixels(pt, null);
			int min = (int) (24 * mapView.getResources().getDisplayMetrics().density);
			for (int i = items.size() - 1; i >= 0 && hit < 0; i--) {
				T item = items.get(i);
				Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
				int w = Math.max(min, marker == null ? 0 : marker.getIntrinsicWidth());
				int h = Math.max(min, marker == null ? 0 : marker.getIntrinsicHeight());
				Point p = mapView.getProjection().toPixels(item.getPoint(), null);
				int top = item.getAnchor() == OverlayItem.ALIGN_CENTER ? p.y - h / 2 : p.y - h;
				if (Math.abs(tap.x - p.x) <= w / 2 && tap.y >= top && tap.y <= top + h)
					hit = i;
			}
		}
		return hit >= 0 && onTap(hit);
	}
}
