// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

/**
 * Common base of everything a MapView holds in getOverlays().
 */
public abstract class Overlay {
}
