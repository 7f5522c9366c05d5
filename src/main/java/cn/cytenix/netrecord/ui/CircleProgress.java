package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 测速仪表上的圆环：点击开始测试，圆环按子进度（百分比）填充。
 * <p>可用时圆心显示“开始”，测试中（不可用）时只显示进度。
 */
public class CircleProgress extends View
{
	private float subProgress = 0;// 子进度（0~100）
	private Paint paintTrack;
	private Paint paintProgress;
	private Paint paintText;
	private RectF oval = new RectF();
	private float density = 1.5f;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setClickable(true);

		paintTrack = new Paint();
		paintTrack.setAntiAlias(true);
		paintTrack.setStyle(Paint.Style.STROKE);
		paintTrack.setStrokeWidth(6 * density);
		paintTrack.setColor(Color.argb(80, 255, 255, 255));

		paintProgress = new Paint(paintTrack);
		paintProgress.setColor(Color.rgb(0, 174, 93));

		paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(18 * density);
		paintText.setTextAlign(Paint.Align.CENTER);
	}

	public float getSubProgress() {
		return subProgress;
	}

	/** 设置子进度（百分比），并重绘 */
	public void setSubProgress(float subProgress) {
		this.subProgress = subProgress;
		postInvalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = paintTrack.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, paintTrack);
		canvas.drawArc(oval, -90, 360 * Math.min(subProgress, 100) / 100f, false, paintProgress);
		if (isEnabled()) {
			canvas.drawText("开始", getWidth() / 2f, getHeight() / 2f + paintText.getTextSize() / 3f, paintText);
		}
	}
}
