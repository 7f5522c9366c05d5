/*
 * Draws a horizontal bar chart comparing one measured speed against fixed quality bands for five
 * kinds of network use. Each of the lower five rows is split at three ascending thresholds into
 * red, cyan, green and dark-green segments on a linear scale where maxvalue units span the plot
 * width. The sixth, top row is a blue bar for value, with a dashed vertical marker and a numeric
 * label. Below the axis come tick labels and a four-colour legend. In KB/s mode every figure shown
 * is divided by 8; otherwise kbps is shown as is.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.PathEffect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.Tools;

public class SpeedChartView extends View
{
	/**
	 * Number of chart units spread linearly across the plot width; every threshold and tick is
	 * placed at units times _1px.
	 */
	private int maxvalue = 1280;
	private float value = 0.00f;
	/**
	 * Each row's three thresholds must ascend: they are the right edges of the red, cyan and green
	 * segments, and the dark-green segment runs from the last one to xMax.
	 */
	private float[] value_qq = new float[] { 0f, 100f, 800f };
	private float[] value_webpage = new float[] { 50f, 200f, 800f };
	private float[] value_weibo = new float[] { 100f, 200f, 800f };
	private float[] value_file = new float[] { 100f, 300f, 800f };
	private float[] value_video = new float[] { 300f, 500f, 1024f };
	private int width = 0;
	private int height = 0;
	private Paint paint_bad;
	private Paint paint_general;
	private Paint paint_good;
	private Paint paint_perfect;
	private Paint paint_value;
	private TextPaint paint_text;
	private Paint paint_line;
	private Paint paint_xx;
	private Context context;
	
	/**
	 * 0 selects KB/s labels with figures divided by 8; any other value selects kbps. Only the
	 * (Context, float) constructor reads it from preferences, so the XML constructors keep 1.
	 */
	private int unitType=1;
	public SpeedChartView(Context context, float value)
	{
		super(context);
		// context must be set before initPaint, because the dp-to-pixel conversions there read it.
		this.context = context;
		initPaint();
		this.value = value;
		// Mode 0 is the private mode of getSharedPreferences; a missing UNIT key falls back to
		// kbps.
		unitType=this.context.getSharedPreferences("SYS_SETTING_CONFIG_NEW", 0).getInt("UNIT", 1);


	}

	public SpeedChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	public SpeedChartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}

	/**
	 * Every Paint is built once; onDraw later changes only paint_text's size and alignment, so it
	 * resets them before each group of text.
	 */
	protected void initPaint()
	{
		paint_bad = new Paint();
		paint_bad.setAntiAlias(true);
		paint_bad.setColor(Color.RED);
		paint_bad.setStyle(Paint.Style.FILL);

		paint_general = new Paint();
		paint_general.setAntiAlias(true);
		paint_general.setColor(Color.CYAN);
		paint_general.setStyle(Paint.Style.FILL);

		paint_good = new Paint();
		paint_good.setAntiAlias(true);
		paint_good.setColor(Color.GREEN);
		paint_good.setStyle(Paint.Style.FILL);

		paint_perfect = new Paint();
		paint_perfect.setAntiAlias(true);
		paint_perfect.setColor(Color.rgb(0, 153, 0));
		paint_perfect.setStyle(Paint.Style.FILL);

		paint_value = new Paint();
		paint_value.setAntiAlias(true);
		paint_value.setColor(Color.BLUE);
		paint_value.setStyle(Paint.Style.FILL);

		paint_line = new Paint();
		paint_line.setAntiAlias(true);
		paint_line.setColor(Color.LTGRAY);
		paint_line.setStrokeWidth(DensityUtil.dip2px(context, 1.0f));

		paint_text = new TextPaint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(Color.WHITE);
		paint_text.setTextSize(DensityUtil.dip2px(context, 12.0f));
		
		paint_xx = new Paint();
		paint_xx.setAntiAlias(true);
		paint_xx.setStrokeJoin(Join.ROUND);
		paint_xx.setStrokeCap(Cap.ROUND);
		paint_xx.setColor(Color.LTGRAY);
		paint_xx.setStrokeWidth(DensityUtil.dip2px(context, 1.0f));
		
		//虚线样式
		PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
		// Dash lengths are raw pixels, not dp: 5 px on, 5 px off, starting 1 px into the pattern.
		paint_xx.setPathEffect(effects);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Size is reread on every draw so the layout follows the view's current bounds.
		width = getWidth();
		height = getHeight();

		float xOrigin = DensityUtil.dip2px(context, 1.0f);
		// The bottom 40 dp is kept for tick labels and the legend, the right 60 dp for row labels.
		float yOrigin = height - DensityUtil.dip2px(context, 40.0f);
		float xMax = width - DensityUtil.dip2px(context, 60.0f);
		float yMax = 0f;
		// Pixels per chart unit: with xOrigin 2 and xMax 1282, _1px is 1280 / 1280 = 1, so a
		// threshold of 800 lands 800 px right of xOrigin.
		float _1px = (xMax - xOrigin) / maxvalue;
		float drawheight = yOrigin - yMax;
		float rectdx = DensityUtil.dip2px(context, 3.0f);
		// Six rows, each drawrectheight tall with a rectdx gap below. Row k (1 at the bottom)
		// spans yOrigin - k*(rectdx + drawrectheight) to yOrigin - k*rectdx -
		// (k-1)*drawrectheight; with yOrigin 600 and rectdx 6, rows are 94 tall and row 1 spans
		// 500 to 594.
		float drawrectheight = drawheight / 6 - rectdx;

		canvas.drawLine(0, 0, 0, yOrigin, paint_line);
		canvas.drawLine(0, yOrigin, xMax, yOrigin, paint_line);

		paint_text.setTextSize(DensityUtil.dip2px(context, 12.0f));
		paint_text.setTextAlign(Align.LEFT);

		// video
		canvas.drawRect(xOrigin, yOrigin - rectdx - drawrectheight, xOrigin + value_video[0] * _1px, yOrigin - rectdx, paint_bad);
		// Segments go left to right, each starting where the previous ended, so with ascending
		// thresholds the four cover xOrigin to xMax.
		canvas.drawRect(xOrigin + value_video[0] * _1px, yOrigin - rectdx - drawrectheight, xOrigin + value_video[1] * _1px, yOrigin - rectdx, paint_general);
		canvas.drawRect(xOrigin + value_video[1] * _1px, yOrigin - rectdx - drawrectheight, xOrigin + value_video[2] * _1px, yOrigin - rectdx, paint_good);
		canvas.drawRect(xOrigin + value_video[2] * _1px, yOrigin - rectdx - drawrectheight, xMax, yOrigin - rectdx, paint_perfect);
		// Row labels sit 5 dp right of xMax with their baseline on the row's bottom edge.
		canvas.drawText("视频浏览", DensityUtil.dip2px(context, 5.0f) + xMax, yOrigin - rectdx, paint_text);

		// file
		canvas.drawRect(xOrigin, yOrigin - 2 * (rectdx + drawrectheight), xOrigin + value_file[0] * _1px, yOrigin - 2 * rectdx - drawrectheight, paint_bad);
		canvas.drawRect(xOrigin + value_file[0] * _1px, yOrigin - 2 * (rectdx + drawrectheight), xOrigin + value_file[1] * _1px, yOrigin - 2 * rectdx - drawrectheight, paint_general);
		canvas.drawRect(xOrigin + value_file[1] * _1px, yOrigin - 2 * (rectdx + drawrectheight), xOrigin + value_file[2] * _1px, yOrigin - 2 * rectdx - drawrectheight, paint_good);
		canvas.drawRect(xOrigin + value_file[2] * _1px, yOrigin - 2 * (rectdx + drawrectheight), xMax, yOrigin - 2 * rectdx - drawrectheight, paint_perfect);
		canvas.drawText("文件下载", DensityUtil.dip2px(context, 5.0f) + xMax, yOrigin - 2 * rectdx - 1 * drawrectheight, paint_text);

		// weibo
		canvas.drawRect(xOrigin, yOrigin - 3 * (rectdx + drawrectheight), xOrigin + value_weibo[0] * _1px, yOrigin - 3 * rectdx - 2 * drawrectheight, paint_bad);
		canvas.drawRect(xOrigin + value_weibo[0] * _1px, yOrigin - 3 * (rectdx + drawrectheight), xOrigin + value_weibo[1] * _1px, yOrigin - 3 * rectdx - 2 * drawrectheight, paint_general);
		canvas.drawRect(xOrigin + value_weibo[1] * _1px, yOrigin - 3 * (rectdx + drawrectheight), xOrigin + value_weibo[2] * _1px, yOrigin - 3 * rectdx - 2 * drawrectheight, paint_good);
		canvas.drawRect(xOrigin + value_weibo[2] * _1px, yOrigin - 3 * (rectdx + drawrectheight), xMax, yOrigin - 3 * rectdx - 2 * drawrectheight, paint_perfect);
		canvas.drawText("微博刷新", DensityUtil.dip2px(context, 5.0f) + xMax, yOrigin - 3 * rectdx - 2 * drawrectheight, paint_text);

		// webpage
		canvas.drawRect(xOrigin, yOrigin - 4 * (rectdx + drawrectheight), xOrigin + value_webpage[0] * _1px, yOrigin - 4 * rectdx - 3 * drawrectheight, paint_bad);
		canvas.drawRect(xOrigin + value_webpage[0] * _1px, yOrigin - 4 * (rectdx + drawrectheight), xOrigin + value_webpage[1] * _1px, yOrigin - 4 * rectdx - 3 * drawrectheight, paint_general);
		canvas.drawRect(xOrigin + value_webpage[1] * _1px, yOrigin - 4 * (rectdx + drawrectheight), xOrigin + value_webpage[2] * _1px, yOrigin - 4 * rectdx - 3 * drawrectheight, paint_good);
		canvas.drawRect(xOrigin + value_webpage[2] * _1px, yOrigin - 4 * (rectdx + drawrectheight), xMax, yOrigin - 4 * rectdx - 3 * drawrectheight, paint_perfect);
		canvas.drawText("网页浏览", DensityUtil.dip2px(context, 5.0f) + xMax, yOrigin - 4 * rectdx - 3 * drawrectheight, paint_text);

		// qq
		canvas.drawRect(xOrigin, yOrigin - 5 * (rectdx + drawrectheight), xOrigin + value_qq[0] * _1px, yOrigin - 5 * rectdx - 4 * drawrectheight, paint_bad);
		canvas.drawRect(xOrigin + value_qq[0] * _1px, yOrigin - 5 * (rectdx + drawrectheight), xOrigin + value_qq[1] * _1px, yOrigin - 5 * rectdx - 4 * drawrectheight, paint_general);
		canvas.drawRect(xOrigin + value_qq[1] * _1px, yOrigin - 5 * (rectdx + drawrectheight), xOrigin + value_qq[2] * _1px, yOrigin - 5 * rectdx - 4 * drawrectheight, paint_good);
		canvas.drawRect(xOrigin + value_qq[2] * _1px, yOrigin - 5 * (rectdx + drawrectheight), xMax, yOrigin - 5 * rectdx - 4 * drawrectheight, paint_perfect);
		canvas.drawText("手机QQ", DensityUtil.dip2px(context, 5.0f) + xMax, yOrigin - 5 * rectdx - 4 * drawrectheight, paint_text);

		// speed
		paint_text.setTextAlign(Align.CENTER);
		paint_text.setTextSize(DensityUtil.dip2px(context, 8.0f));
		// Above 1024 units the scale is compressed: the width from 1024*_1px to xMax is shared by
		// 1024 to 32768. With _1px 1 and xMax 1282, _1px2 = 258 / 31744, about 0.0081, so a value
		// of 2048 ends near 1032 px.
		float _1px2 = (xMax - 1024 * _1px) / (32768 - 1024);
		// The scale is chosen by whether value + xOrigin exceeds 1024; the bar fills row 6, the
		// top row.
		canvas.drawRect(xOrigin, yOrigin - 6 * (rectdx + drawrectheight), value + xOrigin > 1024 ? 1024 * _1px + (value - 1024) * _1px2 : value * _1px, yOrigin - 6 * rectdx - 5 * drawrectheight, paint_value);
		// Dashed marker at the bar's right end, from the x axis up to the top of the view.
		canvas.drawLine(value + xOrigin > 1024 ? 1024 * _1px + (value - 1024) * _1px2 : value * _1px, yOrigin, value + xOrigin > 1024 ? 1024 * _1px + (value - 1024) * _1px2 : value * _1px, yMax, paint_xx);
		paint_text.setTextAlign(Align.LEFT);
		// If the bar is narrower than the label text, the label starts 5 dp past the bar's end;
		// otherwise it is centred at half the bar's end x. The baseline is 5 dp above the bar's
		// bottom edge, and KB/s mode prints value/8 with two decimals.
		if(value * _1px < Tools.gettextwidth(context,value+(unitType==0?"KB/s":"kbps"),8))
			canvas.drawText(String.format(unitType==0?"%.2fKB/s":"%.0fkbps", unitType==0?value/8:value), (value * _1px + xOrigin + DensityUtil.dip2px(context, 5.0f)) , yOrigin - 6 * rectdx - 5 * drawrectheight - DensityUtil.dip2px(context, 5.0f),
					paint_text);
		else
			canvas.drawText(String.format(unitType==0?"%.2fKB/s":"%.0fkbps", unitType==0?value/8:value), value + xOrigin > 1024 ? (1024 * _1px + (value - 1024) * _1px2) / 2f : value / 2f * _1px, yOrigin - 6 * rectdx - 5 * drawrectheight - DensityUtil.dip2px(context, 5.0f),
					paint_text);

		// Reset because the speed label left paint_text at 8 dp.
		paint_text.setTextSize(DensityUtil.dip2px(context, 12.0f));
		paint_text.setTextAlign(Align.LEFT);
		canvas.drawText("您的速度", DensityUtil.dip2px(context, 6.0f) + xMax, yOrigin - 6 * rectdx - 5 * drawrectheight, paint_text);

		paint_text.setTextAlign(Align.CENTER);
		paint_text.setTextSize(DensityUtil.dip2px(context, 8.0f));
		// speed axis label
		canvas.drawText(unitType==0?"12.5":"100", 100 * _1px + xOrigin, DensityUtil.dip2px(context, 10.0f) + yOrigin, paint_text);
		// Ticks up to 1024 use the linear scale; in KB/s mode each label is the kbps figure
		// divided by 8, for example 300 becomes 37.5.
		canvas.drawText(unitType==0?"25":"200", 200 * _1px + xOrigin, DensityUtil.dip2px(context, 10.0f) + yOrigin, paint_text);
		canvas.drawText(unitType==0?"37.5":"300", 300 * _1px + xOrigin, DensityUtil.dip2px(context, 10.0f) + yOrigin, paint_text);
		canvas.drawText(unitType==0?"62.5":"500", 500 * _1px + xOrigin, DensityUtil.dip2px(context, 10.0f) + yOrigin, paint_text);
		canvas.drawText(unitType==0?"100":"800", 800 * _1px + xOrigin, DensityUtil.dip2px(context, 10.0f) + yOrigin, paint_text);
		canvas.drawText(unitType==0?"128":"1024", 1024 * _1px + xOrigin, DensityUtil.dip2px(context, 10.0f) + yOrigin, paint_text);
		// The last tick sits at xMax, the end of the compressed scale.
		canvas.drawText(unitType==0?"4M":"32M", xMax, DensityUtil.dip2px(context, 10.0f) + yOrigin, paint_text);

		// Legend squares, drawrectheight on each side, sit 5 dp above the bottom at 0, a quarter,
		// half and three quarters of the width, in band order red, cyan, green, dark green.
		canvas.drawRect(0, height - drawrectheight - DensityUtil.dip2px(context, 5f), drawrectheight, height - DensityUtil.dip2px(context, 5f), paint_bad);
		canvas.drawRect(width / 4, height - drawrectheight - DensityUtil.dip2px(context, 5f), width / 4 + drawrectheight, height - DensityUtil.dip2px(context, 5f), paint_general);
		canvas.drawRect(width / 2, height - drawrectheight - DensityUtil.dip2px(context, 5f), width / 2 + drawrectheight, height - DensityUtil.dip2px(context, 5f), paint_good);
		canvas.drawRect(width * 3 / 4, height - drawrectheight - DensityUtil.dip2px(context, 5f), width * 3 / 4 + drawrectheight, height - DensityUtil.dip2px(context, 5f), paint_perfect);

		paint_text.setTextSize(DensityUtil.dip2px(context, 12.0f));
		paint_text.setTextAlign(Align.LEFT);
		// Each legend label starts just right of its square, on the square's bottom edge.
		canvas.drawText("很差", DensityUtil.dip2px(context, 5f) + drawrectheight, height - DensityUtil.dip2px(context, 5f), paint_text);
		canvas.drawText("一般", width / 4 + drawrectheight + DensityUtil.dip2px(context, 5f), height - DensityUtil.dip2px(context, 5f), paint_text);
		canvas.drawText("很好", width / 2 + drawrectheight + DensityUtil.dip2px(context, 5f), height - DensityUtil.dip2px(context, 5f), paint_text);
		canvas.drawText("极速", width * 3 / 4 + drawrectheight + DensityUtil.dip2px(context, 5f), height - DensityUtil.dip2px(context, 5f), paint_text);
	}

}
