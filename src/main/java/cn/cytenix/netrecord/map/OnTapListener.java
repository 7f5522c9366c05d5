/*
 * Callback that receives the GeoPoint of a tap on the map.
 */
package cn.cytenix.netrecord.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface OnTapListener {
	public void OnTap(GeoPoint pt);
}
