// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A text label at a point, shown by TextOverlay. */
public class TextItem {
	public int fontSize;
	public Symbol.Color fontColor;
	public Symbol.Color bgColor;
	public GeoPoint pt;
	public String text;
	public int align;
}
