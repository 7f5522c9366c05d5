// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

/** The download state of one city's offline package. */
public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int serversize;
	public int ratio;
	public boolean update;
}
