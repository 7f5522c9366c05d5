/*
 * Shows search results on a Baidu MapView as tappable markers, replacing the previous contents on
 * each call instead of appending. updateOverlay copies the given list and gives the i-th result
 * the i-th of ten numbered icons. setData keeps the given list for getItems and gives each result
 * the icon resource the result itself carries. A tap passes the tapped item's point to an optional
 * listener.
 */
package cn.cytenix.netrecord.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.MyLog;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OverlayItemSearch extends ItemizedOverlay<OverlayItem>
{
	 public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	 public List<MarkerInfo> list = new ArrayList<MarkerInfo>();
	 private Drawable[] markers = null;
	 private List<MarkerInfo> ls = new ArrayList<MarkerInfo>();

	 private OnTapListener mOnTapListener = null;
	 
	 private Context mContext;
	 
	 private MapView mapView;

	 /**
	  * Only this constructor loads the ten numbered icons that updateOverlay needs.
	  */
	 public OverlayItemSearch(Drawable marker, Context context, MapView mapView)
	 {
		 super(marker, mapView);
		 this.mContext = context;
		 this.mapView = mapView;
		 markers = new Drawable[] { mContext.getResources().getDrawable(R.drawable.icon_mark1),
					mContext.getResources().getDrawable(R.drawable.icon_mark2),
					mContext.getResources().getDrawable(R.drawable.icon_mark3),
					mContext.getResources().getDrawable(R.drawable.icon_mark4),
					mContext.getResources().getDrawable(R.drawable.icon_mark5),
					mContext.getResources().getDrawable(R.drawable.icon_mark6),
					mContext.getResources().getDrawable(R.drawable.icon_mark7),
					mContext.getResources().getDrawable(R.drawable.icon_mark8),
					mContext.getResources().getDrawable(R.drawable.icon_mark9),
					mContext.getResources().getDrawable(R.drawable.icon_mark10)};
		
		mGeoList.clear();
	 }
	 /**
	  * Loads no icons, so an overlay built this way can be filled through setData but not through
	  * updateOverlay.
	  */
	 public OverlayItemSearch(Drawable drawable, MapView mapview, Context context)
	 {
		super(drawable, mapview);
		this.mContext = context;
		this.mapView = mapview;
	 }

	 public List<MarkerInfo> getItems()
	 {
		 return ls;
	 }

	// 更新图层
	public synchronized void updateOverlay(List<MarkerInfo> list)
	{
		// Clears the overlay and refreshes the map before rebuilding, so the old results disappear
		// even when the new list is empty.
		this.removeAll();
		mapView.refresh();
		this.mGeoList.clear();
		this.list.clear();
		this.list.addAll(list);
		int i = 0;
		for (MarkerInfo markerinfo : this.list)
		{
			GeoPoint point = new GeoPoint(markerinfo.getLatitude(), markerinfo.getLongitude());
			OverlayItem geoItem = new OverlayItem(point, markerinfo.getCellname(), markerinfo.getCellname());
			// The list may hold at most ten entries, since entry i takes markers[i]; the first
			// result gets icon_mark1, the second icon_mark2, and so on.
			geoItem.setMarker(markers[i]);
			i++;
			mGeoList.add(geoItem);
		}
		this.addItem(mGeoList);
		mapView.refresh();
	}

	@Override
	protected boolean onTap(int index)
	{
		MyLog.d("devlog", "GSM->onTap1");
		if (mOnTapListener != null)
		{
			mOnTapListener.OnTap(getItem(index).getPoint());
		}
		// Reports the tap as handled even when no listener is set.
		return true;
	}

	public void setOnTapListener(OnTapListener mOnTapListener)
	{
		this.mOnTapListener = mOnTapListener;
	}
	
	public void setData(List<MarkerInfo> ls)
	{
		// Stores the caller's list itself, not a copy; getItems returns it, and updateOverlay does
		// not change it.
		this.ls = ls;
		this.removeAll();
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		OverlayItem item;
		GeoPoint gp;
		for (MarkerInfo e : ls)
		{
			gp = new GeoPoint(e.getLatitude(), e.getLongitude());
			item = new OverlayItem(gp, e.getCellname(), e.getCellname());
			// e.getIcon() must be a drawable resource id. A fresh drawable is read for each item,
			// and the cell name serves as both title and snippet.
			item.setMarker(mContext.getResources().getDrawable(e.getIcon()));
			items.add(item);
		}
		addItem(items);
		mapView.refresh();
	}
}
