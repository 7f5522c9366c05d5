/*
 * Draws a signal chart from floats given to reload: a translucent grid, a green line with a tinted
 * area under it, a blinking marker and dBm label on the last value, and white vertical separators
 * at given indices. reload swaps in the lists and invalidates. onDraw spreads the values evenly
 * across the width and maps them linearly, with maxvalue at the top edge and minvalue at the
 * bottom. The paints are built once in the constructor and reused on every draw.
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

/**
 * 报告的语音信号图
 *
 */
public class ReportVoiceRxLevelChart extends View {
    private List<Float> datas = new ArrayList<Float>();// 数据
    /**
     * Each index is a point position, drawn at minX + index * intervalX.
     */
    private List<Integer> switchIndexs = new ArrayList<Integer>();// 需要画分隔竖线的点索引

    private Paint paint, paintline, paint2, paintpoint;
    private TextPaint textpaint;
    /**
     * Replaced by the real display density in the constructor; margins, stroke widths and text
     * size are dp values multiplied by it.
     */
    private float density = 1.5f;

    private int maxvalue = -50;// 默认展示的最大值
    private int minvalue = -110;// 默认展示的最小值

    private int mLeft = 10, mRight = 10;// 左右两边各空出多少dp

    /**
     * reload sets this to the number of values, so n points span n intervals and the last point
     * sits one interval short of the right edge.
     */
    private int Xcount = 30;// 默认展示的最大点数量
    private int Ycount = 20;// Y轴上格子数

    public ReportVoiceRxLevelChart(Context context) {
        this(context, null);
    }

    /**
     * Restores the -50 to -110 range but does not invalidate, so the change appears on the next
     * draw.
     */
    public void retset() {
        maxvalue = -50;
        minvalue = -110;
    }

    public ReportVoiceRxLevelChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        initPaint();

    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 174, 93));
        paint.setStrokeWidth(2 * density);

        paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.argb(65, 0, 174, 93));

        paintline = new Paint();
        paintline.setStyle(Paint.Style.STROKE);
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        int Y1width = (int) (mLeft * density), Y2width = (int) (mRight * density);

        float maxY = 0, minY = height;

        float maxX = width - Y2width, minX = Y1width;

        float intervalY = (minY - maxY) / Ycount;// 每一个点的高度
        float intervalX = (maxX - minX) / Xcount;// 每一个点的宽度

        // 网格
        for (int i = 0; i < Ycount + 1; i++) {
            canvas.drawLine(minX, maxY + i * intervalY, maxX,
                    maxY + i * intervalY, paintline);
        }
        for (int i = 0; i < Xcount + 1; i++) {
            canvas.drawLine(minX + i * intervalX, minY, minX + i * intervalX,
                    maxY, paintline);
        }

        // Value units per pixel. With height 300 this is 60 / 300 = 0.2, so -80 maps to (-50 + 80)
        // / 0.2 = 150 px, halfway down. Values outside the range are not clamped and fall off the
        // plot.
        float Y1ToScreen = (maxvalue - minvalue) / (minY - maxY);// Y1端距离对应到屏幕画布上的pix值

        Path pathline = new Path();
        Path path = new Path();

        if (datas.size() > 0) {

            // The fill outline runs 1dp above the stroke line, then drops to the bottom edge at
            // the last point and returns to minX, tinting the area under the curve.
            path.moveTo(minX, (maxvalue - datas.get(0)) / Y1ToScreen + maxY
                    - (1 * density));
            pathline.moveTo(minX,
                    (maxvalue - datas.get(0)) / Y1ToScreen + maxY);
            float laststartx = minX;

            for (int i = 1; i < datas.size(); i++) {
                pathline.lineTo(minX + i * intervalX,
                        (maxvalue - datas.get(i)) / Y1ToScreen + maxY);
                path.lineTo(minX + i * intervalX,
                        (maxvalue - datas.get(i)) / Y1ToScreen + maxY
                                - (1 * density));
            }

            path.lineTo((datas.size() - 1) * intervalX + minX, minY);
            path.lineTo(laststartx, minY);

            path.close();

            canvas.drawPath(path, paint2);
            canvas.drawPath(pathline, paint);

        }
        if (datas.size() > 0) {
            // 最后一个点黄绿交替闪烁
            if (paintpoint.getColor() == Color.YELLOW) {
                paintpoint.setColor(Color.GREEN);
                canvas.drawCircle(
                        minX + (datas.size() - 1) * intervalX,
                        (maxvalue - datas.get(datas.size() - 1)) / Y1ToScreen
                                + maxY, 2 * density, paintpoint);

            } else {
                paintpoint.setColor(Color.YELLOW);
                canvas.drawCircle(
                        minX + (datas.size() - 1) * intervalX,
                        (maxvalue - datas.get(datas.size() - 1)) / Y1ToScreen
                                + maxY, 2 * density, paintpoint);
            }

            // Example: -87.4 becomes "-87dBm", drawn 2dp right of and 2dp above the last point.
            String s = String.format("%.0fdBm",
                    datas.get(datas.size() - 1));
            float f = minX + (datas.size() - 1) * intervalX;

            canvas.drawText(s, f + (2 * density),
                    (maxvalue - datas.get(datas.size() - 1)) / Y1ToScreen
                            + maxY - (2 * density), textpaint);
        }
        // paintline is shared with the grid, so its translucent color is restored after the
        // separators; otherwise the next frame's grid would be white.
        paintline.setColor(Color.WHITE);
        for (int i = 0; i < switchIndexs.size(); i++) {
            canvas.drawLine(minX + switchIndexs.get(i) * intervalX, minY, minX
                    + switchIndexs.get(i) * intervalX, maxY, paintline);
        }
        paintline.setColor(Color.argb(60, 238, 238, 238));
    }

    /**
     * 刷新数据
     *
     * @param data
     */
    public void reload(List<Float> data, List<Integer> indexs) {
        // A null list clears the points but keeps the previous Xcount.
        if (data != null) {
            datas = data;
            Xcount = data.size();
        } else {
            datas = new ArrayList<Float>();
        }

        if (indexs != null) {
            switchIndexs = indexs;
        } else {
            switchIndexs = new ArrayList<Integer>();
        }

        invalidate();

    }

}
