// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

/** A geometry with the symbol it is drawn with. */
public class Graphic {
	private final Geometry geometry;
	private final Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}


}
