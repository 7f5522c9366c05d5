/*
 * Draws a recorded sequence of signal samples on the map, either as colored segments with
 * direction arrows or as colored dots, chosen by a boolean resource read in the constructor. Each
 * sample's color comes from its type (LTE, SINR or other) mapped through a PhoneInfoUtil level
 * function to an index into a legend color array. A cell-change marker is added where a sample's
 * ci differs from the previous one. lastGeoPoint and lastCi carry state from one call to the next,
 * and geoPoints holds the accepted samples that onTap searches in screen pixels to report a sample
 * or segment to the listener. Dots and segments go on a GraphicsOverlay, while arrows and markers
 * are items of this overlay itself.
 */
package cn.cytenix.netrecord.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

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
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class OverlayRebackLine extends ItemizedOverlay<OverlayItem>
{
	private List<MGeoPoint>		geoPoints		= new ArrayList<MGeoPoint>();
	/**
	 * These initializers pass resource ids as colors; the constructor replaces both arrays with
	 * resolved colors. The level function must return 0–5 for this array and 0–6 for colors_sinr,
	 * or the lookup throws.
	 */
	private Color				colors_lte[]	= { new Symbol().new Color(R.color.legend_color6),
			new Symbol().new Color(R.color.legend_color5),
			new Symbol().new Color(R.color.legend_color4),
			new Symbol().new Color(R.color.legend_color3),
			new Symbol().new Color(R.color.legend_color2),
			new Symbol().new Color(R.color.legend_color1) };

	private Color				colors_sinr[]	= { new Symbol().new Color(R.color.legend_color6),
			new Symbol().new Color(R.color.legend_color5),
			new Symbol().new Color(R.color.legend_color8),
			new Symbol().new Color(R.color.legend_color7),
			new Symbol().new Color(R.color.legend_color4),
			new Symbol().new Color(R.color.legend_color2),
			new Symbol().new Color(R.color.legend_color1) };

	private OnTouchLineListener	mOnTouchLineListener	= null;
	private MapView				mapView;
	private Context				context;
	/**
	 * Replaced by an integer resource in the constructor; in line mode it is the upper limit in
	 * meters for drawing a segment.
	 */
	private int					validRadius		= 100;
	private GraphicsOverlay		graphicsOverlay;

	/**
	 * -1 means no previous cell, which suppresses the cell-change marker.
	 */
	private int					lastCi			= -1;
	private MGeoPoint			lastGeoPoint	= null;

	private boolean				drawline		= true;

	public OverlayRebackLine(Context _context, Drawable marker, MapView mapView)
	{
		super(marker, mapView);
		drawline = _context.getResources().getBoolean(R.dimen.rebackmethod_drawline);
		this.mapView = mapView;
		this.context = _context;

		colors_lte = new Color[] { new Symbol().new Color(_context.getResources().getColor(R.color.legend_color6)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color5)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color4)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color3)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color2)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color1)) };

		colors_sinr = new Color[] { new Symbol().new Color(_context.getResources().getColor(R.color.legend_color6)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color5)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color8)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color7)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color4)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color2)),
				new Symbol().new Color(_context.getResources().getColor(R.color.legend_color1)) };
		geoPoints.clear();
		graphicsOverlay = new GraphicsOverlay(this.mapView);
		this.mapView.getOverlays().add(graphicsOverlay);

		validRadius = _context.getResources().getInteger(R.integer.covertest_radius);
	}

	public void setOnTouchLineListener(OnTouchLineListener Listener)
	{
		mOnTouchLineListener = Listener;
	}

	public void reset()
	{
		lastCi = -1;
		geoPoints.clear();
		lastGeoPoint = null;
		// removeAll clears this overlay's arrows and markers; the graphics overlay holds the dots
		// and segments.
		removeAll();
		graphicsOverlay.removeAll();
		mapView.refresh();
	}

	public synchronized void drawTrajectory(MGeoPoint mgPoint)
	{
		if (drawline)
			drawLine(mgPoint);
		else
			drawPoint(mgPoint);
	}

	private synchronized void drawPoint(MGeoPoint mgPoint)
	{
		// A sample is skipped as a duplicate when it is under 0.1 m from the last one and in the
		// same known cell; the first sample is always drawn.
		if (lastGeoPoint != null && DistanceUtil.getDistance(mgPoint.getGeoPoint(), lastGeoPoint.getGeoPoint()) < 0.1 && lastCi != -1 && lastCi == mgPoint.getCi())
			return;

		geoPoints.add(mgPoint);

		Geometry pointGeometry = new Geometry();
		pointGeometry.setPoint(mgPoint, DensityUtil.dip2px(context, 5));
		Symbol pointSymbol = new Symbol();
		Color color_line = null;
		if (mgPoint.getType().equals("LTE"))
		{
			color_line = colors_lte[PhoneInfoUtil.getLevel_lte(mgPoint.getRxlev())];
		}
		else if (mgPoint.getType().equals("SINR"))
		{
			int sinr = mgPoint.getRxlev();
			// Integer division truncates toward zero before the lookup: 125 becomes 12 and -15
			// becomes -1.
			sinr /= 10;
			color_line = colors_sinr[PhoneInfoUtil.getLevel_sinr(sinr)];
		}
		else
		{
			color_line = colors_lte[PhoneInfoUtil.getLevel(mgPoint.getRxlev())];
		}
		pointSymbol.setPointSymbol(color_line);
		Graphic lineGraphic = new Graphic(pointGeometry, pointSymbol);
		graphicsOverlay.setData(lineGraphic);

		// 切换基站
		if (lastGeoPoint != null)
		{
			// atan2(dLon, dLat) of last minus new, plus 180, gives the heading from last to new,
			// clockwise from north, on raw E6 values: a point due north gives 180 + 180 = 360 and
			// one due east gives 180 - 90 = 90.
			double angle_tmp1 = 180 + Math.atan2(lastGeoPoint.getLongitudeE6() - mgPoint.getLongitudeE6(), lastGeoPoint.getLatitudeE6() - mgPoint.getLatitudeE6()) * 180.0 / Math.PI;

			if (lastCi != -1)
			{
				if (lastCi != mgPoint.getCi())
				{
					// The marker is placed at the previous sample, where the old cell was last
					// seen.
					OverlayItem overlayItem = new OverlayItem(lastGeoPoint, "", "");
					overlayItem.setAnchor(1);
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cell_change);
					Drawable marker = new BitmapDrawable(context.getResources(), adjustPhotoRotation(bitmap, (int) angle_tmp1));
					overlayItem.setMarker(marker);
					addItem(overlayItem);
				}
			}
		}

		lastGeoPoint = mgPoint.copy();
		lastCi = mgPoint.getCi();
		mapView.refresh();

	}

	private synchronized void drawLine(MGeoPoint mgPoint)
	{
		// The first sample only becomes the anchor and nothing is drawn; lastCi stays -1, so the
		// next segment gets no cell-change marker.
		if (geoPoints.size() == 0)
		{
			geoPoints.add(mgPoint);
			lastGeoPoint = mgPoint.copy();
			return;
		}

		// MAX_VALUE fails the range check, so no segment is drawn without an anchor.
		double d = Double.MAX_VALUE;
		if (lastGeoPoint != null)
			d = DistanceUtil.getDistance(lastGeoPoint.getGeoPoint(), mgPoint.getGeoPoint());
		Log.e("TAG", d + "-------------");
		// Only a move strictly between 3 m and validRadius is drawn. A skipped sample is not added
		// and leaves lastGeoPoint unchanged, so the next one is measured from the same anchor.
		if (d < validRadius && d > 3 && lastGeoPoint != null)
		{
			Geometry lineGeometry = new Geometry();
			lineGeometry.setPolyLine(new GeoPoint[] { lastGeoPoint, mgPoint.getGeoPoint() });
			Symbol lineSymbol = new Symbol();
			Color color_line = null;

			if (mgPoint.getType().equals("LTE"))
			{
				color_line = colors_lte[PhoneInfoUtil.getLevel_lte(mgPoint.getRxlev())];
				lineSymbol.setLineSymbol(color_line, DensityUtil.dip2px(context, 3));
			}
			else if (mgPoint.getType().equals("SINR"))
			{
				int sinr = mgPoint.getRxlev();
				sinr /= 10;
				color_line = colors_sinr[PhoneInfoUtil.getLevel_sinr(sinr)];
				lineSymbol.setLineSymbol(color_line, DensityUtil.dip2px(context, 3));
			}
			else
			{
				color_line = colors_lte[PhoneInfoUtil.getLevel(mgPoint.getRxlev())];
				lineSymbol.setLineSymbol(color_line, DensityUtil.dip2px(context, 3));
			}

			Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
			graphicsOverlay.setData(lineGraphic);

			// 在线段中点画方向箭头
			double angle_tmp = 180 + Math.atan2(lastGeoPoint.getLongitudeE6() - mgPoint.getLongitudeE6(), lastGeoPoint.getLatitudeE6() - mgPoint.getLatitudeE6()) * 180.0 / Math.PI;
			// The arrow sits at the integer average of both endpoints' E6 coordinates.
			OverlayItem overlayItem = new OverlayItem(new GeoPoint((lastGeoPoint.getLatitudeE6() + mgPoint.getLatitudeE6()) / 2, (lastGeoPoint.getLongitudeE6() + mgPoint.getLongitudeE6()) / 2), "", "");
			overlayItem.setAnchor(1);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_mini);
			Drawable marker = new BitmapDrawable(context.getResources(), adjustPhotoRotation(bitmap, (int) angle_tmp));
			overlayItem.setMarker(marker);
			addItem(overlayItem);

			// 切换基站
			if (lastCi != -1)
			{
				if (lastCi != mgPoint.getCi())
				{
					MyLog.d("awen", "change cell");
					overlayItem = new OverlayItem(lastGeoPoint, "", "");
					overlayItem.setAnchor(1);
					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cell_change);
					marker = new BitmapDrawable(context.getResources(), adjustPhotoRotation(bitmap, (int) angle_tmp));
					overlayItem.setMarker(marker);
					addItem(overlayItem);
				}
			}

			// Only drawn samples enter geoPoints, so the consecutive pairs that onTap tests match
			// the drawn segments.
			geoPoints.add(mgPoint);
			lastGeoPoint = mgPoint.copy();
			lastCi = mgPoint.getCi();
			mapView.refresh();

		}
	}

	public void moveToFirstPoint()
	{
		if (geoPoints == null || geoPoints.size() <= 0)
			return;
		// The zoom uses the span from the ItemizedOverlay base, then the map is centered on the
		// first sample.
		mapView.getController().zoomToSpanWithAnimation(getLatSpanE6(), getLonSpanE6(), 300);
		mapView.getController().setCenter(geoPoints.get(0).getGeoPoint());
	}

	private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree)
	{
		Matrix m = new Matrix();
		// Rotates around the bitmap's center.
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
		Bitmap bitmap = null;
		try
		{
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			try
			{
				// The source bitmap is recycled once a separate rotated copy exists; callers must
				// not reuse it.
				if (bitmap != bm)
					bm.recycle();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		catch (OutOfMemoryError ex)
		{
		}
		// On OutOfMemoryError, bitmap stays null and null is returned, and the source is not
		// recycled.
		return bitmap;
	}

	/**
	 * Treats the three points as a triangle with a = segment, b and c = distances to its ends. An
	 * obtuse angle at either end puts the perpendicular foot outside the segment and returns
	 * false; otherwise Heron's area gives the height 2s/a. Example: segment (0,0)-(10,0) and point
	 * (5,3) gives s = 15 and h = 3, which is in range when L = 5. Point (-2,0) gives c² = 144 >
	 * 100 + 4, so it returns false.
	 */
	private boolean pointIsInHotZone(int x, int y, int x1, int y1, int x2, int y2, int L)
	{
		double a, b, c;
		a = lineSpace(x1, y1, x2, y2);
		b = lineSpace(x1, y1, x, y);
		c = lineSpace(x2, y2, x, y);
		// An exact double comparison, so it matches only when the sum rounds exactly.
		if (c + b == a)
			return true;// 点在线段上
		// For a zero-length segment, a is zero and the height would divide by zero, so the
		// distance to the point is used instead.
		if (a <= 0.000001)// 线段退化为一个点
			return (b <= L);
		if (c * c > a * a + b * b)
			return false;
		if (b * b > a * a + c * c)
			return false;
		double p = (a + b + c) / 2;
		double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));
		double h = 2 * s / a;// 点到直线的距离
		return (h <= L);
	}

	private double lineSpace(int x1, int y1, int x2, int y2)
	{
		double lineLength = 0;
		lineLength = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		return lineLength;
	}

	/**
	 * In point mode, the first sample in list order within 10 dp of the tap is reported. In line
	 * mode, the first segment within 5 dp is reported as a new point at its midpoint that copies
	 * the attributes of the segment's end sample. Every path returns true and super.onTap is never
	 * called.
	 */
	@Override
	public boolean onTap(GeoPoint gp, final MapView mapView)
	{
		int i;
		MGeoPoint mgp1, mgp2;
		if (mOnTouchLineListener != null)
		{
			if (!drawline)
			{
				for (i = 0; i < geoPoints.size(); i++)
				{
					MGeoPoint mgp = geoPoints.get(i);
					Projection projection = this.mapView.getProjection();
					android.graphics.Point p1 = new android.graphics.Point();
					projection.toPixels(gp, p1);
					android.graphics.Point p2 = new android.graphics.Point();
					projection.toPixels(mgp.getGeoPoint(), p2);
					if (lineSpace(p1.x, p1.y, p2.x, p2.y) <= DensityUtil.dip2px(context, 10))
					{
						mOnTouchLineListener.OnTouchLine(mgp);
						return true;
					}
				}
			}
			else
			{
				// A segment needs at least two samples.
				if (geoPoints.size() > 1)
				{
					for (i = 1; i < geoPoints.size(); i++)
					{
						mgp1 = geoPoints.get(i - 1);
						mgp2 = geoPoints.get(i);
						Projection projection = this.mapView.getProjection();
						android.graphics.Point p = new android.graphics.Point();
						projection.toPixels(gp, p);
						android.graphics.Point p1 = new android.graphics.Point();
						projection.toPixels(mgp1.getGeoPoint(), p1);
						android.graphics.Point p2 = new android.graphics.Point();
						projection.toPixels(mgp2.getGeoPoint(), p2);
						if (pointIsInHotZone(p.x, p.y, p1.x, p1.y, p2.x, p2.y, DensityUtil.dip2px(context, 5)))
						{
							MyLog.d("awen", i + "---mgp1:" + mgp1.toString());
							MyLog.d("awen", i + "---mgp2:" + mgp2.toString());
							GeoPoint gptmp = new GeoPoint((mgp1.getLatitudeE6() + mgp2.getLatitudeE6()) / 2, (mgp1.getLongitudeE6() + mgp2.getLongitudeE6()) / 2);
							MGeoPoint mgeoPoint = new MGeoPoint(gptmp.getLatitudeE6(), gptmp.getLongitudeE6());
							mgeoPoint.setLac(mgp2.getLac());
							mgeoPoint.setCi(mgp2.getCi());
							mgeoPoint.setRxlev(mgp2.getRxlev());
							mgeoPoint.setNrelString(mgp2.getNrelString());
							mgeoPoint.setNetworktype(mgp2.getNetworktype());
							mgeoPoint.setType(mgp2.getType());

							mOnTouchLineListener.OnTouchLine(mgeoPoint);

							return true;
						}
					}
				}
			}

			// Reached when nothing was hit, including when geoPoints is empty.
			mOnTouchLineListener.OnTouchOutOfLine();
		}
		return true;
	}
}
