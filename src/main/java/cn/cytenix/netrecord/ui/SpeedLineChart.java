/*
 * Custom view that plots a series of float readings as a filled line graph over a fixed grid,
 * scaling the vertical axis to the data's peak plus headroom. Callers pass a list to reload or
 * reloadAll, which set datas, recompute maxvalue and call invalidate; onDraw then reads datas,
 * Xcount, maxvalue and minvalue to lay out the grid, the filled area, the line and a marker
 * showing the newest value. Both reload methods keep the caller's list, or a subList view of it,
 * instead of copying it, so later changes to that list show on the next draw.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpeedLineChart extends View
{

	private Paint paint;
	private Paint paint2;
	private Paint paintline;
	private Paint paintpoint;
	private TextPaint textpaint;
	private List<Float> datas = new ArrayList<Float>();
	/**
	 * Pixels per dp; the constructor replaces 1.5 with the display density before initPaint, since
	 * every stroke width and text size is scaled by it.
	 */
	private float density = 1.5f;
	/**
	 * Value drawn at the top edge, while minvalue lands on the bottom edge.
	 */
	private int maxvalue = 30;
	private int minvalue = 0;
	private int mLeft = 10;// 用于存放距离组件左侧距离（单位为DP）
	private int mRight = 10;// 用于存放距离组件右侧距离（单位为DP）
	/**
	 * Number of grid columns; points are one column apart, so Xcount + 1 points span the plot
	 * width.
	 */
	private int Xcount = 30;
	private int Ycount = 20;

	public SpeedLineChart(Context context) {
		this(context, null);
	}

	public SpeedLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.density = context.getResources().getDisplayMetrics().density;
		initPaint();
	}

	/**
	 * Restores the default 0..30 scale without redrawing; the next reload or reloadAll recomputes
	 * maxvalue anyway.
	 */
	public void retset() {
		maxvalue = 30;
		minvalue = 0;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);// 设置画笔空心
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0, 174, 93));
		paint.setStrokeWidth(2 * density);

		paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL);
		paint2.setAntiAlias(true);
		paint2.setColor(Color.argb(65, 0, 174, 93));

		paintline = new Paint();
		paintline.setStyle(Paint.Style.STROKE);// 设置画笔空心
		paintline.setAntiAlias(true);
		paintline.setColor(Color.argb(60, 238, 238, 238));
		paintline.setStrokeWidth(0.5f * density);

		paintpoint = new Paint();
		paintpoint.setStyle(Paint.Style.FILL);
		paintpoint.setAntiAlias(true);
		paintpoint.setColor(Color.rgb(0, 230, 40));
		paintpoint.setStrokeWidth(2 * density);

		textpaint = new TextPaint();
		textpaint.setAntiAlias(true);
		textpaint.setTextSize(6 * density);
		textpaint.setColor(Color.YELLOW);
		textpaint.setStrokeWidth(1 * density);
	}

	public void setGridColor(int color)
	{
		paintline.setColor(color);
	}

	public void setTextColor(int color)
	{
		textpaint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Only the side margins are converted from dp; X2Param is the left plot edge, X1Param the
		// right one, Y1Param the top and Y2Param the bottom.
		int Y1width = (int)(mLeft * density);
		int Y2width = (int)(mRight * density);
		float Y1Param = 0;
		float Y2Param = height;
		float X1Param = width - Y2width;
		float X2Param = Y1width;
		float Ysize = (Y2Param - Y1Param) / Ycount;
		float Xsize = (X1Param - X2Param) / Xcount;
		for (int i = 0; i < Ycount + 1; i++)// 绘制横线
		{
			canvas.drawLine(X2Param, i * Ysize + Y1Param, X1Param, i * Ysize + Y1Param, paintline);
		}
		for (int i = 0; i < Xcount + 1; i++)// 绘制竖线
		{
			canvas.drawLine(i * Xsize + X2Param, Y2Param, i * Xsize + X2Param, Y1Param, paintline);
		}

		// Value units per pixel, used as a divisor below: with height 300 and maxvalue 36, y1 is
		// 0.12, so a reading of 12 sits (36 - 12) / 0.12 = 200 px below the top.
		float y1 = (maxvalue - minvalue) / (Y2Param - Y1Param);
		Path pathline = new Path();
		Path path = new Path();
		if (datas.size() > 0)
		{
			// The fill outline runs 1 dp above the stroked line so the translucent area does not
			// cover it.
			path.moveTo(X2Param, Y1Param + (maxvalue - (datas.get(0))) / y1 - 1 * density);
			pathline.moveTo(X2Param, Y1Param + (maxvalue - (datas.get(0))) / y1);
			float laststartx = X2Param;
			for (int i = 1; i < datas.size(); i++) {
				pathline.lineTo(X2Param + Xsize * i, Y1Param + (maxvalue - (datas.get(i))) / y1);
				path.lineTo(X2Param + Xsize * i, Y1Param + (maxvalue - (datas.get(i))) / y1 - 1 * density);
			}
			// Drops from the last point to the bottom edge and back to the first x, closing the
			// area under the curve.
			path.lineTo(X2Param + Xsize * (datas.size() - 1), Y2Param);
			path.lineTo(laststartx, Y2Param);
			path.close();
			canvas.drawPath(path, paint2);
			canvas.drawPath(pathline, paint);
		}
		if (datas.size() > 0) {
			// The marker colour alternates between yellow and green on every draw, so each redraw
			// makes the newest point blink; the initial colour is neither, so the first draw uses
			// yellow.
			if (paintpoint.getColor() == Color.YELLOW) {
				paintpoint.setColor(Color.GREEN);
				canvas.drawCircle(X2Param + Xsize * (datas.size() - 1),
						Y1Param + (maxvalue - (datas.get(datas.size() - 1))) / y1, 2 * density, paintpoint);
			} else {
				paintpoint.setColor(Color.YELLOW);
				canvas.drawCircle(X2Param + Xsize * (datas.size() - 1),
						Y1Param + (maxvalue - (datas.get(datas.size() - 1))) / y1, 2 * density, paintpoint);
			}
			// The newest value is printed with no decimals, 2 dp right of and above its marker.
			String strdata = String.format("%.0f", datas.get(datas.size() - 1));
			canvas.drawText(strdata, X2Param + Xsize * (datas.size() - 1) + 2 * density,
					Y1Param + (maxvalue - (datas.get(datas.size() - 1))) / y1 - 2 * density, textpaint);
		}
	}

	/**
	 * Keeps at most Xcount entries (a subList view when the list is longer); null becomes an empty
	 * list.
	 */
	public void reload(List<Float> data)// 刷新线条数据
	{
		if (data != null) {
			int count = data.size();
			if (count > Xcount) {
				datas = data.subList(count - Xcount - 1, data.size() - 1);
			} else {
				datas = data;
			}
		} else {
			datas = new ArrayList<Float>();
		}
		// Restores the 30-column layout, undoing the column count a previous reloadAll set.
		Xcount = 30;
		maxvalue = 0;
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i) > maxvalue) {
				maxvalue = datas.get(i).intValue();
			}
		}
		// Adds 20% headroom: a peak of 25.7 truncates to 25 and becomes 30; an all-zero list gives
		// minvalue + 1, so y1 in onDraw is never zero.
		maxvalue = Math.max((int)(maxvalue + maxvalue / 5.0), minvalue + 1);
		invalidate();
	}

	/**
	 * Shows every entry by setting one column per entry, so the whole list is squeezed into the
	 * plot width.
	 */
	public void reloadAll(List<Float> data)// 刷新全部数据
	{
		if (data != null) {
			datas = data;
			Xcount = data.size();
		} else {
			datas = new ArrayList<Float>();
			Xcount = 30;
		}
		maxvalue = 0;
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i) > maxvalue) {
				maxvalue = datas.get(i).intValue();
			}
		}
		maxvalue = Math.max((int)(maxvalue + maxvalue / 5.0), minvalue + 1);
		invalidate();
	}
}
