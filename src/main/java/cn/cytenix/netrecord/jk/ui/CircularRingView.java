/*
 * Draws a round gauge: a grey stroked outer ring, a white filled inner disc, the value formatted
 * as centred text, and, when enabled, a red ten-degree arc with an "N" label placed by the value.
 * All sizes are recomputed from the view's current width and height in each onDraw. Every setter
 * stores its value and invalidates, so the next draw picks it up.
 */
package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.cytenix.util.DensityUtil;

public class CircularRingView extends View
{
	private Paint paintOut, paintIn, paintNorth;
	private TextPaint textPaint, nPaint;
	private float value = 0f;
	/**
	 * The default format shows one decimal and a degree sign, e.g. 12.34 draws as "12.3°".
	 */
	private String formatStr = "%.1f°";
	private FontMetrics fontMetrics;

	private boolean showNorth;

	public CircularRingView(Context context)
	{
		super(context);
		initPaint();
	}

	public CircularRingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	public void setOutCircularRingColor(int color)
	{
		this.paintOut.setColor(color);
		this.invalidate();
	}

	private void initPaint()
	{
		paintOut = new Paint();
		paintOut.setAntiAlias(true);
		paintOut.setStyle(Style.STROKE);
		paintOut.setColor(Color.GRAY);

		paintIn = new Paint();
		paintIn.setAntiAlias(true);
		paintIn.setStyle(Style.FILL);
		paintIn.setColor(Color.WHITE);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Align.CENTER);

		paintNorth = new Paint();
		paintNorth.setAntiAlias(true);
		paintNorth.setStyle(Style.STROKE);
		paintNorth.setColor(Color.RED);

		nPaint = new TextPaint();
		nPaint.setAntiAlias(true);
		nPaint.setStyle(Style.FILL);
		nPaint.setColor(Color.WHITE);
		nPaint.setStrokeWidth(DensityUtil.dip2pxf(this.getContext(), 2));
		nPaint.setTextAlign(Align.CENTER);
	}

	public void setValue(float value)
	{
		this.value = value;
		invalidate();
	}

	public void setValue(float value, String formatStr)
	{
		this.value = value;
		this.formatStr = formatStr;
		invalidate();
	}

	public void setShowNorth(boolean showNorth)
	{
		this.showNorth = showNorth;
		invalidate();
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();

		// Integer arithmetic, e.g. a 200x300 view gives 100*19/20 = 95 for outRadius and 95*8/9 =
		// 84 for inRadius, so the ring stroke is 11 px wide.
		int outRadius = Math.min(width, height) / 2 * 19 / 20;
		int inRadius = outRadius * 8 / 9;
		paintOut.setStrokeWidth(outRadius - inRadius);
		paintNorth.setStrokeWidth(outRadius - inRadius);
		nPaint.setTextSize(outRadius - inRadius);
		textPaint.setStrokeWidth((outRadius - inRadius) / 2);
		textPaint.setTextSize(inRadius * 3.1f / 5);
		fontMetrics = textPaint.getFontMetrics();

		Rect rect = new Rect();
		textPaint.getTextBounds("测试", 0, 2, rect);

		// Radius is pulled in by half the stroke so the stroke spans inRadius to outRadius: with
		// 95 and 11 the centre line is at 89.5.
		canvas.drawCircle(width / 2f, height / 2f, outRadius - paintOut.getStrokeWidth() / 2f, paintOut);
		canvas.drawCircle(width / 2f, height / 2f, inRadius, paintIn);
		// The baseline sits at the vertical centre, lowered by the font's bottom metric.
		canvas.drawText(String.format(formatStr, value), width / 2f, height / 2f + fontMetrics.bottom, textPaint);

		if (showNorth)
		{
			drawNorth(canvas, outRadius, width, height);
		}
	}

	private void drawNorth(Canvas canvas, int outRadius, int width, int height)
	{
		RectF rectF = new RectF();
		rectF.left = width / 2 - outRadius + paintNorth.getStrokeWidth() / 2f;
		rectF.right = width - (width - outRadius * 2) / 2 - paintNorth.getStrokeWidth() / 2f;
		rectF.top = height / 2 - outRadius + paintNorth.getStrokeWidth() / 2f;
		rectF.bottom = height / 2 + outRadius - paintNorth.getStrokeWidth() / 2f;

		// Canvas angles run clockwise from three o'clock, so -90 is twelve o'clock; the 10-degree
		// sweep is centred on value degrees counterclockwise from the top, e.g. value 30 covers
		// -125 to -115.
		canvas.drawArc(rectF, -90 - value - 5, 10, false, paintNorth);

		FontMetrics fontMetrics = nPaint.getFontMetrics();
		Path path = new Path();
		// temp shortens the radius so the label runs along the ring rather than at its outer edge.
		float temp = ((-fontMetrics.top + fontMetrics.bottom) / 2 - fontMetrics.bottom) / 2;
		// The path's two ends sit at 180+value-5 and 180+value+5 degrees, with x using sine and y
		// cosine, so for value 0 they lie just right and just left of the top.
		float x = (int) (width / 2 + (outRadius - temp)
				* Math.sin((180 + value - 5) / 360f * 2 * Math.PI));
		float y = (int) (height / 2 + (outRadius - temp)
				* Math.cos((180 + value - 5) / 360f * 2 * Math.PI));
		path.moveTo(
				x, y);
		x = (int) (width / 2 + (outRadius - temp)
				* Math.sin((180 + value + 5) / 360f * 2 * Math.PI));
		y = (int) (height / 2 + (outRadius - temp)
				* Math.cos((180 + value + 5) / 360f * 2 * Math.PI));
		path.lineTo(
				x, y);
		
		canvas.drawTextOnPath("N", path, 0, 0, nPaint);
	}

}
