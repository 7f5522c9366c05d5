/*
 * Draws live signal curves on a fixed -140 to -20 scale over a 60 by 20 grid. update stores one
 * integer series per argument and invalidates. onDraw draws the grid, then each series through
 * drawLine in a cycling line color, then a blinking marker and value label at each series' last
 * sample. drawLine splits the tinted area under a curve into segments colored by the level from
 * PhoneInfoUtil, using the series' datatypes entry to pick the 2/3G or LTE rule. divideLines is
 * static, so all instances read the same white-line flags.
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

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底层信号图表，画一个直角坐标系图
 * 
 */
public class RxlevChartView extends View {
	Paint paint, paintpoint, paintline, paint2;
	TextPaint textpaint;
	private List<ArrayList<Integer>> datas;
	private List<Integer> datatypes;
	/**
	 * Each constructor appends Xcount + 1 = 61 false flags, so the shared list grows with every
	 * instance; onDraw reads only indices 0 to 60.
	 */
	public static List<Boolean> divideLines = new ArrayList<Boolean>();
	private final int Xcount = 60;// X轴上格子数
	private final int Ycount = 20;// Y轴上格子数
	private final int Left = 5, Right = 5;// 左右两边各空出多少dp
	private final int maxRxlev = -20, minRxlev = -140;// 最大最小值
	private Context context;
	/**
	 * Color resource ids resolved at draw time; series i uses entry i % 5.
	 */
	private int[] linecolors = new int[] { R.color.green6, R.color.blue6,
			R.color.purple6, R.color.yellow6, R.color.red6 };
	/**
	 * Indexed by the level from PhoneInfoUtil, so the level must fall in 0 to 5.
	 */
	private int[] colors = new int[] { Color.argb(90, 0, 255, 255),
			Color.argb(90, 0, 255, 0), Color.argb(90, 149, 209, 0),
			Color.argb(90, 255, 255, 0), Color.argb(90, 252, 151, 11),
			Color.argb(90, 255, 0, 0), };
	private int lastlevel = 0;

	public interface Type {
		int _23G = 0;
		int LTE = 1;
	}

	public RxlevChartView(Context context) {
		super(context);
		// datatypes and context must be set before init, which clears datatypes and builds the
		// paints from context.
		datas = new ArrayList<ArrayList<Integer>>();
		datatypes = new ArrayList<Integer>();
		this.context = context;
		init(context);
		for (int i = 0; i <= Xcount; i++) {
			divideLines.add(false);
		}
	}

	public RxlevChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		datas = new ArrayList<ArrayList<Integer>>();
		datatypes = new ArrayList<Integer>();
		this.context = context;
		init(context);

		for (int i = 0; i <= Xcount; i++) {
			divideLines.add(false);
		}
	}

	public RxlevChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		datas = new ArrayList<ArrayList<Integer>>();
		datatypes = new ArrayList<Integer>();
		this.context = context;
		init(context);

		for (int i = 0; i <= Xcount; i++) {
			divideLines.add(false);
		}
	}

	/**
	 * 指定线条样式
	 * 
	 * @param datatypes
	 */
	public void setDataTypes(List<Integer> datatypes) {
		// A null list leaves the types unchanged. Otherwise the list is copied, and no redraw is
		// requested.
		if (datatypes != null) {
			this.datatypes.clear();
			this.datatypes.addAll(datatypes);
		}
	}

	public void init(Context context) {
		this.context = context;
		initPaint();

		// Series i reads datatypes.get(i), so these two defaults cover at most two series unless
		// setDataTypes supplies more.
		datatypes.clear();
		datatypes.add(Type._23G);// 2/3G的
		datatypes.add(Type.LTE);// LTE的
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(68, 180, 0));
		paint.setStrokeWidth(DensityUtil.dip2px(context, 2));

		paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL);
		paint2.setAntiAlias(true);
		paint2.setColor(colors[0]);

		paintline = new Paint();
		paintline.setStyle(Paint.Style.STROKE);
		paintline.setAntiAlias(true);
		paintline.setColor(Color.argb(60, 238, 238, 238));
		paintline.setStrokeWidth(DensityUtil.dip2px(context, 0.5f));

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

	/**
	 * onDraw resets paintline to the translucent grid color after any white divide line, so a
	 * color set here lasts only until then.
	 */
	public void setGridColor(int color) {
		paintline.setColor(color);
	}

	/**
	 * A null array keeps the old series. Each list is stored by reference, so later changes to it
	 * show on the next redraw.
	 */
	public void update(ArrayList<Integer>... datas) {
		if (datas != null) {
			this.datas.clear();
			for (int i = 0; i < datas.length; i++) {
				this.datas.add(datas[i]);
			}
		}
		invalidate();
	}

	/**
	 * 实现绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		int Y1width = DensityUtil.dip2px(context, Left), Y2width = DensityUtil
				.dip2px(context, Right);
		float maxY = 0, minY = height;
		float maxX = width - Y2width, minX = Y1width;
		float intervalY = (minY - maxY) / Ycount;
		float intervalX = (maxX - minX) / Xcount;
		for (int i = 0; i < Ycount + 1; i++) {
			canvas.drawLine(minX, maxY + i * intervalY, maxX, maxY + i
					* intervalY, paintline);
		}
		for (int i = 0; i < Xcount + 1; i++) {
			if (divideLines.get(i)) {
				paintline.setColor(Color.rgb(255, 255, 255));
			}
			canvas.drawLine(minX + i * intervalX, minY, minX + i * intervalX,
					maxY, paintline);
			if (divideLines.get(i)) {
				paintline.setColor(Color.argb(60, 238, 238, 238));
			}
		}

		// Units per pixel. With height 240 this is 120 / 240 = 0.5, so -80 maps to (-20 + 80) /
		// 0.5 = 120 px, the vertical middle.
		float Y1ToScreen = (maxRxlev - minRxlev) / (minY - maxY);
		if (datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				paint.setColor(getResources().getColor(
						linecolors[i % linecolors.length]));
				drawLine(canvas, minX, maxX, minY, maxY, Y1ToScreen,
						intervalX, datas.get(i), datatypes.get(i));
			}
		}
		for (int i = 0; i < datas.size(); i++) {
			// An empty series ends this loop, so later series get no marker. A last value outside
			// -140 to -20 skips only this series.
			if (datas.get(i).size() == 0) {
				break;
			} else if (datas.get(i).get(datas.get(i).size() - 1) < minRxlev
					|| datas.get(i).get(datas.get(i).size() - 1) > maxRxlev) {
				continue;
			}
			// 最后一个点黄绿交替闪烁
			if (paintpoint.getColor() == Color.YELLOW) {
				paintpoint.setColor(Color.GREEN);
				canvas.drawCircle(minX + (datas.get(i).size() - 1)
						* intervalX, (maxRxlev - datas.get(i).get(
						datas.get(i).size() - 1))
						/ Y1ToScreen + maxY,
						DensityUtil.dip2px(context, 2), paintpoint);

			} else {
				paintpoint.setColor(Color.YELLOW);
				canvas.drawCircle(
						minX + (datas.get(i).size() - 1) * intervalX,
						(maxRxlev - datas.get(i).get(datas.get(i).size() - 1))
								/ Y1ToScreen + maxY,
						DensityUtil.dip2px(context, 2), paintpoint);
			}
			canvas.drawText(
					datas.get(i).get(datas.get(i).size() - 1) + "",// 绘画数值
					(datas.get(i).size() - 1)
							* intervalX
							+ minX
							+ DensityUtil.dip2px(
									context,2),
					(maxRxlev - datas.get(i).get(datas.get(i).size() - 1))
							/ Y1ToScreen
							+ maxY
							- DensityUtil.dip2px(
									context,2), textpaint);// 坐标变换
		}
	}

	/**
	 * 画线
	 * 
	 * @param canvas
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 * @param Y1ToScreen
	 * @param intervalX
	 * @param datas
	 */
	private void drawLine(Canvas canvas, float minX, float maxX, float minY,
			float maxY, float Y1ToScreen, float intervalX,
			List<Integer> datas, int type) {
		if (datas == null || datas.size() == 0) {
			return;
		}
		Path pathline = new Path();
		Path path = new Path();
		path.moveTo(minX,
				(maxRxlev - datas.get(0)) / Y1ToScreen + maxY
						- DensityUtil.dip2px(context, 1));
		pathline.moveTo(minX, (maxRxlev - datas.get(0)) / Y1ToScreen + maxY);
		// The starting level, by the 2/3G or LTE rule chosen by type, sets the first segment's
		// color.
		lastlevel = type == Type._23G ? PhoneInfoUtil
				.getLevel(datas.get(0)) : PhoneInfoUtil
				.getLevel_lte(datas.get(0));
		paint2.setColor(colors[lastlevel]);// 前景色
		/** 当前填充区域的起始横坐标 */
		float laststartx = minX;
		for (int i = 1; i < datas.size(); i++) {
			int level = 0;
			if (type == Type._23G) {
				level = PhoneInfoUtil.getLevel(datas.get(i));
			} else {
				level = PhoneInfoUtil.getLevel_lte(datas.get(i));
			}

			if (lastlevel == level) {
				pathline.lineTo(minX + i * intervalX, (maxRxlev - datas.get(i))/ Y1ToScreen + maxY );
			} else {
				// 信号等级变化时，结束当前填充区域并换色开始新的区域
				path.lineTo((i - 1) * intervalX + minX, minY);
				path.lineTo(laststartx, minY);
				path.close();
				// Example: if samples 0 to 3 share a level and sample 4 differs, this segment
				// spans x0 to x3 and the next starts at x3, so neighboring segments share that
				// column.
				canvas.drawPath(path, paint2);
				path = new Path();
				// The new segment starts exactly at the previous point, without the 1dp lift used
				// for other fill points.
				path.moveTo(minX + (i - 1) * intervalX, (maxRxlev - datas.get(i - 1)) / Y1ToScreen + maxY);
				laststartx = minX + (i - 1) * intervalX;
				lastlevel = level;
				paint2.setColor(colors[lastlevel]);
				// On a level change, the line gets the point only when it lies inside -140 to -20;
				// same-level samples are added without this check.
				if (datas.get(i) >= minRxlev && datas.get(i) <= maxRxlev) {
					pathline.lineTo(minX + i * intervalX, (maxRxlev - datas.get(i)) / Y1ToScreen + maxY);
				}
			}
			// Every sample adds a fill point 1dp above the line, whatever its level.
			path.lineTo(minX + i* intervalX,(maxRxlev - datas.get(i))/ Y1ToScreen + maxY - DensityUtil.dip2px(context, 1));
		}
		path.lineTo((datas.size() - 1) * intervalX + minX, minY);
		path.lineTo(laststartx, minY);
		path.close();
		canvas.drawPath(pathline, paint);
		canvas.drawPath(path, paint2);
	}
}
