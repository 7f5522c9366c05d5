/*
 * Custom view that plots a series of integer signal levels, in the range -140 to -20, as a filled
 * line chart over a 60 by 20 grid. update() copies the new series and requests a redraw. onDraw
 * draws the grid, then a translucent filled area and a solid line through the points. If the
 * newest value is in range, it also marks that value with a dot that switches between yellow and
 * green on each draw, and labels it with its number.
 */
package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.cytenix.util.DensityUtil;

import java.util.ArrayList;

public class RxlevChartView extends View {
	/**
	 * Sample i is drawn on vertical grid line i, so 61 values span the full width.
	 */
	private final int Xcount = 60;
	private final int Ycount = 20;
	private final int Left = 0;
	private final int Right = 0;
	/**
	 * maxRxlev maps to the top edge and minRxlev to the bottom edge of the chart.
	 */
	private final int maxRxlev = -20;
	private final int minRxlev = -140;
	/**
	 * Owned copy of the series; update() replaces its contents rather than keeping the caller's
	 * list.
	 */
	private ArrayList<Integer> datas = new ArrayList<Integer>();
	private Context context;
	/**
	 * Translucent form of the line colour, used to fill the area under the curve.
	 */
	private int color = Color.argb(65, 0, 174, 93);
	Paint paint, paint2, paintline, paintpoint;
	TextPaint textpaint;

	public RxlevChartView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public RxlevChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public RxlevChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	public void init(Context context) {
		this.context = context;

		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0, 174, 93));
		paint.setStrokeWidth(DensityUtil.dip2px(context, 2));

		paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL);
		paint2.setAntiAlias(true);
		paint2.setColor(color);

		paintline = new Paint();
		paintline.setStyle(Paint.Style.STROKE);
		paintline.setAntiAlias(true);
		paintline.setColor(Color.argb(60, 238, 238, 238));
		paintline.setStrokeWidth(DensityUtil.dip2px(context, (float) 0.5));

		paintpoint = new Paint();
		paintpoint.setStyle(Paint.Style.FILL);
		paintpoint.setAntiAlias(true);
		paintpoint.setColor(Color.rgb(0, 230, 40));
		paintpoint.setStrokeWidth(DensityUtil.dip2px(context, 2));

		textpaint = new TextPaint();
		textpaint.setAntiAlias(true);
		textpaint.setTextSize(DensityUtil.dip2px(context, 6));
		textpaint.setColor(Color.YELLOW);
		textpaint.setStrokeWidth(DensityUtil.dip2px(context, 1));
	}

	public void setGridColor(int color) {
		paintline.setColor(color);
	}

	public void setTextColor(int color) {
		this.textpaint.setColor(color);
	}

	/**
	 * 更新数据，并重绘
	 * 
	 * @param datas
	 *            数据
	 */
	public void update(ArrayList<Integer> datas) {
		// A null list keeps the previous data, but the view still redraws.
		if (datas != null) {
			this.datas.clear();
			this.datas.addAll(datas);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		// Left and Right are both 0, so the plot spans the view's whole width.
		int Y1width = DensityUtil.dip2px(context, Left);
		int Y2width = DensityUtil.dip2px(context, Right);

		// 绘制背景网格
		float maxY = (float) 0, minY = (float) height, maxX = (float) (width - Y2width), minX = (float) Y1width;// 曲线图起始位置x，起始位置y(距离上方高度)
		float intervalY = (minY - maxY) / (float) Ycount;
		float intervalX = (maxX - minX) / (float) Xcount;
		int i;
		for (i = 0; i < Ycount + 1; i++)// 画横线
		{
			canvas.drawLine(minX, maxY + i * intervalY, maxX, maxY + i * intervalY, paintline);
		}
		// 画竖线
		for (i = 0; i < Xcount + 1; i++) {
			canvas.drawLine(minX + i * intervalX, minY, minX + i * intervalX, maxY, paintline);
		}

		// 绘制数据
		float Y1ToScreen = (maxRxlev - minRxlev) / (minY - maxY);
		Path pathline = new Path();
		Path path = new Path();

		if (datas.size() > 0) {
			// The fill path sits 1dp higher than the stroke, so the fill's top edge runs just
			// under the line's centre.
			path.moveTo(minX, maxY + (maxRxlev - datas.get(0)) / Y1ToScreen - DensityUtil.dip2px(context, 1));
			pathline.moveTo(minX, maxY + (maxRxlev - datas.get(0)) / Y1ToScreen);

			float laststartx = minX;
			for (i = 1; i < datas.size(); i++) {
				pathline.lineTo(minX + i * intervalX, maxY + (maxRxlev - datas.get(i)) / Y1ToScreen);
				path.lineTo(minX + i * intervalX, maxY + (maxRxlev - datas.get(i)) / Y1ToScreen - DensityUtil.dip2px(context, 1));
			}
			// Drops from the last sample to the bottom edge and back to the left start, which
			// closes the area under the curve for filling.
			path.lineTo((datas.size() - 1) * intervalX + minX, minY);
			path.lineTo(laststartx, minY);
			path.close();

			canvas.drawPath(path, paint2);
			canvas.drawPath(pathline, paint);
		}
		// No marker or label is drawn when the list is empty or the newest value lies outside -140
		// to -20; the line itself is still drawn.
		if(datas.size() == 0 || datas.get(datas.size() - 1)<minRxlev || datas.get(datas.size() - 1)>maxRxlev)
			return;
		
		// The colour switches on every draw, so repeated redraws make the newest point blink
		// between yellow and green.
		if (paintpoint.getColor() == Color.YELLOW) {
			paintpoint.setColor(Color.GREEN);
			canvas.drawCircle(minX + (datas.size() - 1) * intervalX, maxY + (maxRxlev - datas.get(datas.size() - 1)) / Y1ToScreen, DensityUtil.dip2px(context, 2), paintpoint);
		} else {
			paintpoint.setColor(Color.YELLOW);
			canvas.drawCircle(minX + (datas.size() - 1) * intervalX, maxY + (maxRxlev - datas.get(datas.size() - 1)) / Y1ToScreen, DensityUtil.dip2px(context, 2), paintpoint);
		}
		String s = "" + String.valueOf(datas.get(datas.size() - 1));
		float f = (datas.size() - 1) * intervalX + minX;
		// The label is drawn 2dp right of and 2dp above the newest point.
		canvas.drawText(s, DensityUtil.dip2px(context, 2) + f, maxY + (maxRxlev - datas.get(datas.size() - 1))
				/ Y1ToScreen - DensityUtil.dip2px(context, 2), textpaint);
	}
}
