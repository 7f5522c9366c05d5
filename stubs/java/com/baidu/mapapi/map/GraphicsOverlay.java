// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds graphics under the ids setData hands out, so each can be removed again. */
public class GraphicsOverlay extends Overlay {
	private final Map<Long, Graphic> graphics = new LinkedHashMap<Long, Graphic>();
	private long nextId = 1;

	public GraphicsOverlay(MapView mapView) {
	}

	public synchronized long setData(Graphic graphic) {
		long id = nextId++;
		graphics.put(id, graphic);
		return id;
	}

	public synchronized void removeGraphic(long id) {
		graphics.remove(id);
	}

	public synchronized void removeAll() {
		graphics.clear();
	}
}
