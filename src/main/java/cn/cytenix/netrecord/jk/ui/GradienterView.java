/*
 * Draws a horizontal level indicator: a filled circle whose horizontal position follows an angle,
 * labelled with that angle in whole degrees. The constructors build the paints once. setValue
 * stores the angle and requests a redraw, and onDraw turns the angle into an x offset from the
 * view's centre.
 */
package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

public class GradienterView extends View {
    private Paint paintBall;
    private Paint paintBottom;
    private Paint paintBottomStroke;
    private Paint paintScale;
    private TextPaint textPaint;

    /**
     * Angle in degrees, kept within (-90, 90) by setValue; 0 puts the ball at the horizontal
     * centre.
     */
    private float value = 0;

    public GradienterView(Context context) {
        super(context);
        initPaint();
    }

    public GradienterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paintBall = new Paint();
        paintBall.setAntiAlias(true);
        paintBall.setStyle(Paint.Style.FILL);
        paintBall.setColor(getResources().getColor(R.color.circularringcolorblue));

        paintBottom = new Paint();
        paintBottom.setAntiAlias(true);
        paintBottom.setStyle(Paint.Style.FILL);
        paintBottom.setColor(getResources().getColor(R.color.blue10));

        paintBottomStroke = new Paint();
        paintBottomStroke.setAntiAlias(true);
        paintBottomStroke.setStyle(Paint.Style.FILL);
        paintBottomStroke.setStrokeWidth(DensityUtil.dip2pxf(getContext(), 2));
        paintBottomStroke.setColor(getResources().getColor(R.color.white));

        paintScale = new Paint();
        paintScale.setAntiAlias(true);
        paintScale.setStyle(Paint.Style.FILL);
        paintScale.setStrokeWidth(DensityUtil.dip2pxf(getContext(), 1));
        paintScale.setColor(getResources().getColor(R.color.white));
        paintScale.setAlpha(150);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setStrokeWidth(DensityUtil.dip2pxf(getContext(), 2));
        textPaint.setTextSize(DensityUtil.dip2pxf(getContext(), 6));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        // Java's float remainder keeps the sign of the input, so 100 becomes 10 and -135 becomes
        // -45, while exactly 90 or -90 wraps to 0.
        this.value = value % 90;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // The offset scales linearly with the angle up to half the width: for width 200 and value
        // 45, x = 100 + 100*45/90 = 150, and -45 gives 50. The radius is half the height less half
        // the 2dp stroke width, which keeps the ball inside the view vertically.
        canvas.drawCircle(width / 2 + width / 2 * value / 90,
                height / 2,
                height / 2 - paintBottomStroke.getStrokeWidth() / 2,
                paintBall);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        Rect rect = new Rect();
        textPaint.getTextBounds("测试", 0, 2, rect);
        // CENTER alignment centres the label on the ball, and its baseline sits fontMetrics.bottom
        // below the centre line; %.0f rounds to whole degrees.
        canvas.drawText(String.format("%.0f°", value),
                width / 2 + width / 2 * value / 90,
                height / 2 + fontMetrics.bottom,
                textPaint);
    }
}
