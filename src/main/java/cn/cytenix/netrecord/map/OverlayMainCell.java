/*
 * Shows one marker for a main serving cell, plus a straight line from that cell to a second point,
 * drawn in a separate GraphicsOverlay. updateItem is the entry point: it attaches both overlays if
 * needed, moves or creates the single item and redraws the line. removeSelf detaches and clears
 * both overlays.
 */
package cn.cytenix.netrecord.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MyLog;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayMainCell extends ItemizedOverlay<OverlayItem>
{
	/**
	 * The single marker item; null until the first updateItem, or after moving it failed.
	 */
	private OverlayItem oi = null;
	/**
	 * Holds only the one current line; drawLine clears it before each draw.
	 */
	private GraphicsOverlay graphicsOverlay;
	private Drawable marker;
	private MapView mapview;
	private int lineColor;
	private OnTapListener mOnTapListener=null;

	public OverlayMainCell(Drawable drawable, MapView mapView, Drawable draw,
			int line_color)
	{

		super(drawable, mapView);
		marker = draw;
		mapview = mapView;
		lineColor = line_color;
	}

	public void removeSelf()
	{
		if (mapview.getOverlays().contains(OverlayMainCell.this))
		{
			MyLog.d("maplog", "removeSelf");
			mapview.getOverlays().remove(OverlayMainCell.this);
			// Clears the items, but oi keeps its old item, so a later updateItem may try to move
			// an item that is no longer in the overlay.
			removeAll();
			if (graphicsOverlay != null)
			{
				graphicsOverlay.removeAll();
				mapview.getOverlays().remove(graphicsOverlay);
			}
		}
	}

	private void addLineOverlay()
	{
		// A new GraphicsOverlay is made when none exists or when removeSelf has detached the old
		// one.
		if (graphicsOverlay == null
				|| !mapview.getOverlays().contains(graphicsOverlay))
		{
			graphicsOverlay = new GraphicsOverlay(mapview);
			mapview.getOverlays().add(graphicsOverlay);
		}
	}

	private void addItem(Context context, GeoPoint geoPoint)
	{
		oi = new OverlayItem(geoPoint, "", "");
		oi.setMarker(marker);
		oi.setAnchor(1);
		addItem(oi);
	}

	public void updateItem(Context context, GeoPoint geoPointMainCell,
			GeoPoint geoPointE)
	{
		// Re-attaches this overlay after removeSelf, so updateItem can be called at any time.
		if (!mapview.getOverlays().contains(OverlayMainCell.this))
			mapview.getOverlays().add(OverlayMainCell.this);
		addLineOverlay();
		// An existing item is moved only when its E6 coordinates change; a new item is added only
		// when none exists yet.
		if (oi != null
				&& (oi.getPoint().getLatitudeE6() != geoPointMainCell
						.getLatitudeE6() || oi.getPoint().getLongitudeE6() != geoPointMainCell
						.getLongitudeE6()))
		{
			try
			{
				oi.setGeoPoint(geoPointMainCell);
				updateItem(oi);
			} catch (Exception e)
			{
				e.printStackTrace();
				// Dropping oi and clearing the overlay lets the next call re-add a fresh item
				// instead of retrying the move.
				oi=null;
				removeAll();
			}
		} else if (oi == null)
			addItem(context, geoPointMainCell);

		// The line is redrawn on every call, even when the marker did not move.
		drawLine(context, geoPointMainCell, geoPointE);
	}

	private void drawLine(Context context, GeoPoint geoPointMainCell,
			GeoPoint geoPoint)
	{
		graphicsOverlay.removeAll();
		Geometry lineGeometry = new Geometry();
		lineGeometry.setPolyLine(new GeoPoint[]
		{ geoPointMainCell, geoPoint });
		Symbol lineSymbol = new Symbol();
		Symbol.Color color = (new Symbol()).new Color(lineColor);
		// Line width is 2 dp, converted to pixels for the device.
		lineSymbol.setLineSymbol(color,
				DensityUtil.dip2px(context, 2));
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		graphicsOverlay.setData(lineGraphic);
		mapview.refresh();
	}
	  @Override
	  protected   boolean onTap(int index)
		{
			if(mOnTapListener!=null)
			{
				mOnTapListener.OnTap(oi.getPoint());
			}
			// The listener gets oi's point, whatever index was tapped.
			return super.onTap(index);
		}
	  public void setOnTapListener(OnTapListener l)
	  {
		  mOnTapListener=l;
	  }
}
