/*
 * Lets the user measure a path on the map by tapping points while ranging is enabled. Each tap
 * adds a grey segment from the previous point to a line overlay and redraws every point on a
 * separate point overlay. delPoint undoes the last tap, reset clears everything, and getDistance
 * sums the segment lengths. gplist and overlayids change together, so when gplist is non-empty
 * overlayids holds exactly one fewer entry.
 */
package cn.cytenix.netrecord.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MyLog;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.Symbol.Color;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OverlayRanging extends ItemizedOverlay<OverlayItem>
{
	private MapView						mMapView;
	private Context						context;

	private GraphicsOverlay				graphicsOverlay_line;
	private GraphicsOverlay				graphicsOverlay_point;

	private List<GeoPoint>				gplist	= new ArrayList<GeoPoint>();
	/**
	 * Ids returned by the line overlay's setData, one per segment; entry k is the segment from
	 * point k to point k+1.
	 */
	private List<Long>					overlayids	= new ArrayList<Long>();
	/**
	 * Starts false, so taps add nothing until setRanding(true) is called.
	 */
	private boolean						canRanging	= false;

	private OnTapListener				mOnTapListener	= null;

	public OverlayRanging(Drawable marker, MapView mapView, Context context)
	{
		super(marker, mapView);

		mMapView = mapView;
		// Segments are kept and removed one at a time by id, while the point overlay is rebuilt on
		// every change because start and end colors move.
		graphicsOverlay_line = new GraphicsOverlay(mMapView);
		graphicsOverlay_point = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(graphicsOverlay_line);
		mMapView.getOverlays().add(graphicsOverlay_point);
		this.context = context;
	}

	public void setRanding(boolean flag)
	{
		this.canRanging = flag;
	}

	public void reset()
	{
		gplist.clear();
		overlayids.clear();
		graphicsOverlay_line.removeAll();
		graphicsOverlay_point.removeAll();
		mMapView.refresh();
	}

	private void addPoint(GeoPoint gp)
	{
		long s = SystemClock.elapsedRealtime();
		// The first point has no segment; each later point is joined to the current last point
		// before it is appended.
		if (gplist.size() > 0)
		{
			Geometry lineGeometry = new Geometry();
			lineGeometry.setPolyLine(new GeoPoint[] {gplist.get(gplist.size() - 1), gp });
			Symbol lineSymbol = new Symbol();
			Color lineColor = lineSymbol.new Color();
			lineColor.alpha = 200;
			lineColor.red = 100;
			lineColor.green = 100;
			lineColor.blue = 100;
			lineSymbol.setLineSymbol(lineColor, DensityUtil.dip2px(context, 2));
			Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);

			long overlayid = graphicsOverlay_line.setData(lineGraphic);
			overlayids.add(overlayid);
		}
		gplist.add(gp);
		// Every point is redrawn because the previous end point changes from red to blue.
		drawPoint();
		mMapView.refresh();

		MyLog.d("awen", "测距耗时(添加):" + (SystemClock.elapsedRealtime() - s));
	}

	private void drawPoint()
	{
		graphicsOverlay_point.removeAll();
		for (int i = 0; i < gplist.size(); i++)
		{
			Geometry pointGeometry = new Geometry();
			pointGeometry.setPoint(gplist.get(i), DensityUtil.dip2px(context, 4));
			Symbol pointSymbol = new Symbol();
			Color pointColor = pointSymbol.new Color();
			// Start is green, last is red, others blue; a single point takes the i == 0 branch and
			// shows green.
			if (i == 0)
				pointColor = pointSymbol.new Color(context.getResources().getColor(R.color.green5));
			else if (i == gplist.size() - 1)
				pointColor = pointSymbol.new Color(context.getResources().getColor(R.color.red5));
			else
				pointColor = pointSymbol.new Color(context.getResources().getColor(R.color.blue5));

			pointSymbol.setPointSymbol(pointColor);
			Graphic pointGraphic = new Graphic(pointGeometry, pointSymbol);
			graphicsOverlay_point.setData(pointGraphic);

			// A white dot of half the radius is drawn over each colored dot, so each point looks
			// like a ring.
			Geometry pointGeometry_in = new Geometry();
			pointGeometry_in.setPoint(gplist.get(i), DensityUtil.dip2px(context, 2));
			Symbol pointSymbol_in = new Symbol();
			Color pointColor_in = pointSymbol_in.new Color();
			pointColor_in.red = 255;
			pointColor_in.green = 255;
			pointColor_in.blue = 255;
			pointColor_in.alpha = 255;
			pointSymbol_in.setPointSymbol(pointColor_in);
			Graphic pointGraphic_in = new Graphic(pointGeometry_in, pointSymbol_in);
			graphicsOverlay_point.setData(pointGraphic_in);
		}

	}

	public void delPoint()
	{
		long s = SystemClock.elapsedRealtime();
		if (gplist.size() > 0)
		{
			// A single point has no segment and overlayids is empty, so only the point is removed.
			if (gplist.size() > 1)
			{
				graphicsOverlay_line.removeGraphic(overlayids.get(overlayids.size() - 1));
				overlayids.remove(overlayids.size() - 1);
			}
			gplist.remove(gplist.size() - 1);
			drawPoint();
		}
		mMapView.refresh();
		MyLog.d("awen", "测距耗时(删除):" + (SystemClock.elapsedRealtime() - s));
	}

	public String getDistance()
	{
		double distance = 0;
		// Starting at 1 sums consecutive pairs; with zero or one point the loop is skipped and the
		// distance is 0.
		for (int i = 1; i < gplist.size(); i++)
		{
			distance += DistanceUtil.getDistance(gplist.get(i - 1), gplist.get(i));
		}
		// Below 1000 m the value is shown in meters, otherwise in kilometres: 640.5 gives "640.50
		// 米" and 1500 gives "1.50 公里".
		if (distance < 1000)
			return String.format("%.2f 米", distance);
		else
			return String.format("%.2f 公里", distance / 1000.0);
	}


	@Override
	public boolean onTap(GeoPoint gp, MapView mapView)
	{
		if (canRanging)
		{
			addPoint(gp);

			// The listener is called only after the point has been added and drawn, and only while
			// ranging is on.
			if (mOnTapListener != null)
				mOnTapListener.OnTap(gp);
		}

		return super.onTap(gp, mapView);
	}

	public void setOnTapListener(OnTapListener mOnTapListener)
	{
		this.mOnTapListener = mOnTapListener;
	}
}
