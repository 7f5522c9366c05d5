// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Holds text labels placed at points. */
public class TextOverlay extends Overlay {
	private final List<TextItem> texts = new ArrayList<TextItem>();

	public TextOverlay(MapView mapView) {
	}

	public synchronized void addText(TextItem item) {
		texts.add(item);
	}

	public synchronized void removeAll() {
		texts.clear();
	}
}
