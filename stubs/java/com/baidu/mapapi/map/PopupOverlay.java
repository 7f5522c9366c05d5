// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Shows one view above a point of the map (in a PopupWindow over the map view). */
public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private PopupWindow window;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(View view, GeoPoint pt, int yOffset) {
		hidePop();
		if (mapView.getWindowToken() == null)
			return;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClickedPopup(0);
			}
		});
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point p = mapView.getProjection().toPixels(pt, null);
		int[] origin = new int[2];
		mapView.getLocationInWindow(origin);
		window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.showAtLocation(mapView, Gravity.NO_GRAVITY, origin[0] + p.x - view.getMeasuredWidth() / 2,
				origin[1] + p.y - yOffset - view.getMeasuredHeight());
	}

	public void hidePop() {
		if (window != null)
			window.dismiss();
		window = null;
	}
}
