/*
 * Draws a rolling signal-strength chart on a fixed grid of 60 by 20 cells, mapping values from -40
 * (top) to -113 (bottom) onto the view height. update copies new samples and triggers a redraw,
 * and onDraw plots one sample per vertical grid line as a stroked line over translucent fills. The
 * fills are split into runs coloured by the level that PhoneInfoUtil.getLevel assigns to each
 * sample. The newest point blinks between two colours on successive draws and is labelled with its
 * value. The static divideLines list is shared by all instances and selects which vertical lines
 * are drawn highlighted.
 */
package cn.cytenix.util.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DrawAllocation", "ViewConstructor" })
public class RxlevChartView extends View {
	Paint paint, paint2, paintline, paintpoint;
	TextPaint textpaint;
	private final int Xcount = 60;//X轴个数
	private final int Ycount = 20;//Y轴个数
	// In dp, converted to pixels in onDraw.
	private final int Left = 5;//左边框宽度
	private final int Right = 5;//右边框宽度
	private final int maxRxlev = -40;//信号强度 区间最大
	private final int minRxlev = -113;//信号强度 区间最小
	private Context context;
	private List<Integer> datas = new ArrayList<Integer>();
	// Indexed by the level from PhoneInfoUtil.getLevel, so that level must be 0 to 5.
	private int[] colors = new int[] { Color.argb(90, 0, 255, 255), Color.argb(90, 0, 255, 0),
			Color.argb(90, 149, 209, 0), Color.argb(90, 255, 255, 0), Color.argb(90, 252, 151, 11),
			Color.argb(90, 255, 0, 0) };
	private int lastlevel = 0;
	// onDraw reads indices 0 to 60, one per vertical line; each constructor appends 61 false
	// entries.
	public static List<Boolean> divideLines = new ArrayList<Boolean>();

	public RxlevChartView(Context context) {
		super(context);
		this.context = context;
		initPaint();
		for(int i=0;i<=60;i++){
			divideLines.add(false);
		}
	}

	public RxlevChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
		for(int i=0;i<=60;i++){
			divideLines.add(false);
		}
	}

	public RxlevChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
		for(int i=0;i<=60;i++){
			divideLines.add(false);
		}
	}

	public RxlevChartView(Context context, List<Integer> datas) {
		super(context);
		this.context = context;
		// init sets context before initPaint, which needs it for dp conversion.
		init(context, datas);
		for(int i=0;i<=60;i++){
			divideLines.add(false);
		}
	}

	public void init(Context context, List<Integer> datas) {
		this.context = context;
		if (datas != null) {
			this.datas.clear();
			for (int i = 0; i < datas.size(); i++) {
				this.datas.add(datas.get(i));				
			}
		}
		initPaint();
	}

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

	// Copies the samples, so later changes to the caller's list do not affect the chart; a null
	// list keeps the old data but still redraws.
	public void update(List<Integer> datas) {
		if (datas != null) {
			this.datas.clear();
			for (int i = 0; i < datas.size(); i++) {
				this.datas.add(datas.get(i));				
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		int Y1width = DensityUtil.dip2px(context, Left);
		int Y2width = DensityUtil.dip2px(context, Right);

		float maxY = 0, minY = height;// 前者屏幕最大高，后者屏幕最小高
		float maxX = width - Y2width, minX = Y1width;// 前者屏幕最右宽（当前宽度-右侧y轴距离），后者屏幕最左宽（左侧y轴距离）
		float intervalY = (minY - maxY) / Ycount;// y轴刻度单位 (左侧y轴的)
		float intervalX = (maxX - minX) / Xcount;// x轴刻度单位
		for (int i = 0; i < Ycount+1; i++) {
			canvas.drawLine(minX, (maxY + i * intervalY), maxX, (maxY + i * intervalY), paintline);
		}
		for (int i = 0; i < Xcount + 1; i++) {
			// Marked lines are drawn white, then the shared paint is restored to the normal grid
			// colour.
			if(divideLines.get(i)){
				paintline.setColor(Color.rgb(255, 255, 255));
			}
			canvas.drawLine(minX + i * intervalX, minY, minX + i * intervalX, maxY, paintline);
			if(divideLines.get(i)){
				paintline.setColor(Color.argb(60, 238, 238, 238));
			}
		}

		// Value units per pixel: with height 730, 73/730 = 0.1, so -60 lands 20/0.1 = 200 px from
		// the top and -113 at the bottom. Values outside the range plot beyond the view edges.
		float Y1ToScreen = (maxRxlev - minRxlev) / (minY - maxY);// 左侧y轴与屏幕的换算,左侧刻度差 / 屏幕差
		Path pathline = new Path();
		Path path = new Path();
		if (datas.size() > 0) {
			// The fill outline sits 1 dp above the line so the stroke stays visible.
			path.moveTo(minX, maxY + (maxRxlev - datas.get(0).intValue()) / Y1ToScreen - DensityUtil.dip2px(context, 1));
			pathline.moveTo(minX, maxY + (maxRxlev - datas.get(0).intValue()) / Y1ToScreen);
			lastlevel = PhoneInfoUtil.getLevel(datas.get(0).intValue());
			paint2.setColor(colors[lastlevel]);
			float laststartx = minX;
			// Sample i is drawn at grid line i, so 61 samples fill the width and later ones fall
			// right of maxX.
			for (int i = 1; i < datas.size(); i++) {
				int level = PhoneInfoUtil.getLevel(datas.get(i));
				if (lastlevel == level) {
					pathline.lineTo(minX + i * intervalX, maxY + (maxRxlev - datas.get(i).intValue()) / Y1ToScreen);
				}
				else {
					// On a level change, the current fill is closed down to the baseline at the
					// previous sample and back to where the run began, then drawn in the old
					// colour. A new fill starts at the previous sample so adjacent runs meet
					// without a gap.
					path.lineTo(minX + (i - 1) * intervalX, minY);
					path.lineTo(laststartx, minY);
					path.close();
					canvas.drawPath(path, paint2);

					path = new Path();
					path.moveTo(minX + (i - 1) * intervalX, maxY + (maxRxlev - datas.get(i - 1).intValue()) / Y1ToScreen);
					laststartx = minX + (i - 1) * intervalX;
					lastlevel = level;
					paint2.setColor(colors[lastlevel]);
					pathline.lineTo(minX + i * intervalX, maxY + (maxRxlev - datas.get(i).intValue()) / Y1ToScreen);
				}
				path.lineTo(minX + i * intervalX, maxY + (maxRxlev - datas.get(i).intValue()) / Y1ToScreen - DensityUtil.dip2px(context, 1));
			}
			// Closes and draws the last run; the line is stroked only once, over all samples.
			path.lineTo(minX + (datas.size() - 1) * intervalX, minY);
			path.lineTo(laststartx, minY);
			path.close();
			canvas.drawPath(pathline, paint);
			canvas.drawPath(path, paint2);
		}

		if (datas.size() > 0) {
			// The paint colour persists between draws, so each redraw swaps yellow and green,
			// making the newest point blink; the initial colour is neither, so the first draw uses
			// yellow.
			if(paintpoint.getColor()==Color.YELLOW){
				paintpoint.setColor(Color.GREEN);
				canvas.drawCircle(minX + (datas.size() - 1) * intervalX, maxY + (maxRxlev - datas.get(datas.size() - 1).intValue()) / Y1ToScreen,
						DensityUtil.dip2px(context, 2), paintpoint);
			}
			else{
				paintpoint.setColor(Color.YELLOW);
				canvas.drawCircle(minX + (datas.size() - 1) * intervalX, maxY + (maxRxlev - datas.get(datas.size() - 1).intValue()) / Y1ToScreen,
						DensityUtil.dip2px(context, 2), paintpoint);
			}

			
			canvas.drawText("" + String.valueOf(datas.get(datas.size() - 1)), minX + (datas.size() - 1) * intervalX + DensityUtil.dip2px(context, 2),
					maxY + (maxRxlev - datas.get(datas.size() - 1).intValue()) / Y1ToScreen-DensityUtil.dip2px(context, 2), textpaint);
		}
	}
}
