// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

/** A point of interest on the base map; the stand-in draws none, so none is ever clicked. */
public class MapPoi {
}
