/*
 * Draws a radar chart with DEFAULT_LONGITUDE_NUM spokes and DEFAULT_LATITUDE_NUM concentric
 * polygon rings. The bands between rings are filled with gradients, each spoke is labelled with a
 * series name, and a translucent polygon of scored values is laid on top. Each constructor sets
 * mContext, builds the paints and then fills datas with seven sample series, which initData can
 * later replace. onDraw derives one base radius from the view size and the widest label.
 * getWebAxisPoints and getPoint turn radii into vertices, while getValue maps each series value
 * onto that radius through its threshold array. Every radius is scaled by DEFAULT_LATITUDE_NUM /
 * DEFAULT_LONGITUDE_NUM before plotting, so the grid and the values stay aligned.
 */
package cn.cytenix.netrecord.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 蜘蛛网控件
 */
@SuppressLint("DrawAllocation")
public class SpiderWebChart_DW extends View {

    // 默认设置维度为5
    public int DEFAULT_LATITUDE_NUM = 5;
    // 默认设置经度为7
    public int DEFAULT_LONGITUDE_NUM = 7;

    private Paint paint_latitude = null;// 纬线
    private Paint paint_longitude = null;// 经线
    private Paint paint_point = null;// 节点画笔
    private TextPaint paint_text = null;// 文本画笔
    private Paint paint_value = null;// 值画笔

    /**
     * Series are plotted one per spoke in list order, and index 0 sits on the top spoke. When the
     * list is non-empty it must hold at least DEFAULT_LONGITUDE_NUM entries, because onDraw reads
     * one name per spoke.
     */
    private List<SpiderWebChartDataInfo> datas = new ArrayList<SpiderWebChartDataInfo>();
    /**
     * Band i of the gradient fill blends colors[i] into colors[i + 1], so this array needs at
     * least DEFAULT_LATITUDE_NUM + 1 entries. The six given here fit the five rings, with index 0
     * at the center.
     */
    private int[] colors = new int[]{Color.rgb(0xff, 0x03, 0x00), Color.rgb(0xec, 0x6a, 0x19), Color.rgb(0xfc, 0xb6, 0x36), Color.rgb(0xfc, 0xfc, 0x41), Color.rgb(0x8e, 0xd4, 0x00), Color.rgb(0x49, 0xb2, 0x35)};
    /**
     * Used for dp-to-pixel conversion. Each constructor assigns it before calling initPaint, which
     * needs it for stroke widths and text size.
     */
    private Context mContext;


    public SpiderWebChart_DW(Context context) {
        super(context);
        mContext = context;
        initPaint();
        test();
    }

    public SpiderWebChart_DW(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
        test();
    }

    public SpiderWebChart_DW(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initPaint();
        test();
    }


    /**
     * Replaces every series, including the samples added by test, and redraws. A null or empty
     * list is ignored, so the previous series stay on screen.
     */
    public void initData(List<SpiderWebChartDataInfo> datas) {
        if (datas != null && datas.size() > 0) {
            this.datas.clear();
            this.datas.addAll(datas);
            invalidate();
        }
    }


    /**
     * Appends seven sample series without clearing first, so a second call leaves fourteen
     * entries.
     */
    public void test() {
        SpiderWebChartDataInfo mInfo1 = new SpiderWebChartDataInfo("DNS时延", 1, 56, new int[]{2000, 400, 260, 100, 40});
        SpiderWebChartDataInfo mInfo2 = new SpiderWebChartDataInfo("PING时延", 1, 60, new int[]{3000, 1500, 400, 200, 100});
        SpiderWebChartDataInfo mInfo3 = new SpiderWebChartDataInfo("HTTP_D速率", 0, 600, new int[]{5, 10, 100, 500, 1024 * 10});
        SpiderWebChartDataInfo mInfo4 = new SpiderWebChartDataInfo("HTTP_U速率", 0, 600, new int[]{5, 10, 100, 500, 1024 * 10});
        SpiderWebChartDataInfo mInfo5 = new SpiderWebChartDataInfo("FTP_D速率", 0, 60, new int[]{5, 10, 100, 500, 1024 * 10});
        SpiderWebChartDataInfo mInfo6 = new SpiderWebChartDataInfo("FTP_U速率", 0, 60, new int[]{5, 10, 100, 500, 1024 * 10});
        SpiderWebChartDataInfo mInfo7 = new SpiderWebChartDataInfo("浏览器速率", 0, 3, new int[]{2, 5, 30, 100, 500});

        datas.add(mInfo1);
        datas.add(mInfo2);
        datas.add(mInfo3);
        datas.add(mInfo4);
        datas.add(mInfo5);
        datas.add(mInfo6);
        datas.add(mInfo7);
    }

    /**
     * 初始化画笔
     */
    public void initPaint() {
        paint_latitude = new Paint();
        paint_latitude.setAntiAlias(true);
        paint_latitude.setStyle(Style.STROKE);
        paint_latitude.setStrokeWidth(DensityUtil.dip2px(mContext, 0.5f));
        paint_latitude.setColor(Color.rgb(177, 178, 180));

        paint_longitude = new Paint();
        paint_longitude.setAntiAlias(true);
        paint_longitude.setStyle(Style.STROKE);
        paint_longitude.setStrokeWidth(DensityUtil.dip2px(mContext, 0.5f));
        paint_longitude.setColor(Color.rgb(177, 178, 180));

        paint_text = new TextPaint();
        paint_text.setAntiAlias(true);
        paint_text.setColor(Color.WHITE);
        paint_text.setTextSize(DensityUtil.dip2px(mContext, 10));
        paint_text.setTextAlign(Align.CENTER);

        paint_point = new Paint();
        paint_point.setAntiAlias(true);
        paint_point.setColor(Color.WHITE);
        paint_point.setStrokeWidth(DensityUtil.dip2px(mContext, 2));

        paint_value = new Paint();
        paint_value.setAntiAlias(true);
        paint_value.setStyle(Style.FILL);// 设置为实心
        paint_value.setStrokeWidth(DensityUtil.dip2px(mContext, 0.5f));
        // Alpha 70 out of 255 keeps the value polygon translucent, so the bands and grid stay
        // visible beneath it.
        paint_value.setColor(Color.argb(70, 28, 145, 213));
    }


    /**
     * 获取最大文字长度
     */
    private int getnamemaxlength() {
        // Returns the widest series name in pixels as measured with the label paint, or 0 when
        // there are no series. onDraw reserves this width on both sides for labels.
        int maxlength = 0;
        if (datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                int tmp = (int) paint_text.measureText(datas.get(i).getSeriesname());
                if (tmp > maxlength) {
                    maxlength = tmp;
                }
            }
            return maxlength;
        }
        return maxlength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int maxnamelength = getnamemaxlength() + DensityUtil.dip2px(mContext, 10);
        // The base radius is half the smaller of the leftover width and height. Example at density
        // 1 in a 400 by 300 view with 60 px labels: maxnamelength is 70, so min(400 - 140, 300 -
        // 40) / 2 gives 130.
        int longtitudeLength = Math.min(width - maxnamelength * 2, height - DensityUtil.dip2px(mContext, 20) * 2) / 2;
        Point position = new Point();
        position.x = width / 2;
        position.y = height / 2;


        Paint tmppaint = new Paint();
        tmppaint.setAntiAlias(true);
        tmppaint.setStyle(Style.FILL);
        // This scale is applied to every radius: 5 / 7 ≈ 0.714 with the defaults. A base radius of
        // 130 therefore puts the outer ring at about 93 px.
        float pos_tmp = DEFAULT_LATITUDE_NUM * 1.0f / DEFAULT_LONGITUDE_NUM;

        // 填充相邻两圈纬线之间的渐变色带
        for (int i = 0; i < DEFAULT_LATITUDE_NUM; i++) {
            // Ring radii use integer division, so a base of 130 gives rings at 26, 52, 78, 104 and
            // 130 before scaling. Inner ring 0 has radius 0 and collapses to the center, so the
            // first band is a fan of triangles.
            List<PointF> outerPoints = getWebAxisPoints(pos_tmp, DEFAULT_LONGITUDE_NUM, position, (i + 1) * longtitudeLength / DEFAULT_LATITUDE_NUM);
            List<PointF> innerPoints = getWebAxisPoints(pos_tmp, DEFAULT_LONGITUDE_NUM, position, i * longtitudeLength / DEFAULT_LATITUDE_NUM);

            // Each j fills the sector between spokes j - 1 and j. The last pass, where j equals
            // the spoke count, wraps back to spoke 0 to close the ring.
            for (int j = 1; j <= innerPoints.size(); j++) {
                if (j < innerPoints.size()) {
                    Path path2 = new Path();
                    path2.moveTo(outerPoints.get(j - 1).x, outerPoints.get(j - 1).y);
                    path2.lineTo(innerPoints.get(j - 1).x, innerPoints.get(j - 1).y);
                    path2.lineTo(innerPoints.get(j).x, innerPoints.get(j).y);
                    path2.lineTo(outerPoints.get(j).x, outerPoints.get(j).y);
                    path2.close();

                    // The gradient runs from the midpoint of the inner edge to the midpoint of the
                    // outer edge, so the color changes radially across the band. MIRROR only
                    // affects pixels beyond those two points.
                    float From_x = (innerPoints.get(j - 1).x + innerPoints.get(j).x) / 2;
                    float From_y = (innerPoints.get(j - 1).y + innerPoints.get(j).y) / 2;
                    float To_x = (outerPoints.get(j).x + outerPoints.get(j - 1).x) / 2;
                    float To_y = (outerPoints.get(j).y + outerPoints.get(j - 1).y) / 2;
                    LinearGradient linearGradient = new LinearGradient(From_x, From_y, To_x, To_y, colors[i], colors[i + 1], Shader.TileMode.MIRROR);
                    tmppaint.setShader(linearGradient);

                    canvas.drawPath(path2, tmppaint);
                } else {
                    Path path2 = new Path();
                    path2.moveTo(outerPoints.get(j - 1).x, outerPoints.get(j - 1).y);
                    path2.lineTo(innerPoints.get(j - 1).x, innerPoints.get(j - 1).y);
                    path2.lineTo(innerPoints.get(0).x, innerPoints.get(0).y);
                    path2.lineTo(outerPoints.get(0).x, outerPoints.get(0).y);
                    path2.close();

                    float From_x = (innerPoints.get(j - 1).x + innerPoints.get(0).x) / 2;
                    float From_y = (innerPoints.get(j - 1).y + innerPoints.get(0).y) / 2;
                    float To_x = (outerPoints.get(0).x + outerPoints.get(j - 1).x) / 2;
                    float To_y = (outerPoints.get(0).y + outerPoints.get(j - 1).y) / 2;
                    LinearGradient linearGradient = new LinearGradient(From_x, From_y, To_x, To_y, colors[i], colors[i + 1], Shader.TileMode.MIRROR);
                    tmppaint.setShader(linearGradient);

                    canvas.drawPath(path2, tmppaint);
                }
            }
        }

        // 画纬线
        int i;
        for (i = 0; i < DEFAULT_LATITUDE_NUM; i++) {
            // Outlines each ring as a closed polygon, drawn after the bands so the lines stay
            // visible on top of the fills.
            List<PointF> pointList_lat = getWebAxisPoints(pos_tmp, DEFAULT_LONGITUDE_NUM, position, (i + 1) * longtitudeLength / DEFAULT_LATITUDE_NUM);
            Path mPathInner = new Path();
            for (int j = 0; j < pointList_lat.size(); j++) {
                PointF pt = pointList_lat.get(j);
                if (j == 0) {
                    mPathInner.moveTo(pt.x, pt.y);
                } else {
                    mPathInner.lineTo(pt.x, pt.y);
                }
            }
            mPathInner.close();
            canvas.drawPath(mPathInner, paint_latitude);
        }

        // 画经线
        List<PointF> pointList_long = getWebAxisPoints(pos_tmp, DEFAULT_LONGITUDE_NUM, position, longtitudeLength);
        for (i = 0; i < pointList_long.size(); i++) {
            PointF pt = pointList_long.get(i);
            canvas.drawLine(position.x, position.y, pt.x, pt.y, paint_longitude);
        }
        // 画标识
        List<PointF> pointList_text = getWebAxisPoints(pos_tmp, DEFAULT_LONGITUDE_NUM, position, DensityUtil.dip2px(mContext, 5) + longtitudeLength);
        int index;
        for (index = 0; index < pointList_text.size(); index++) {
            // Labels within 5 px of the vertical center line are centered. Labels to the right
            // start at their point and labels to the left end at it, so text grows away from the
            // web.
            if (Math.abs(pointList_text.get(index).x - width / 2) < 5) {
                paint_text.setTextAlign(Align.CENTER);
            } else if (pointList_text.get(index).x - width / 2 > 5) {
                paint_text.setTextAlign(Align.LEFT);
            } else {
                paint_text.setTextAlign(Align.RIGHT);
            }
            // Reads datas by spoke index, which is why the list needs at least one entry per
            // spoke.
            if (datas.size() > 0) {
                canvas.drawText(datas.get(index).getSeriesname(), pointList_text.get(index).x, pointList_text.get(index).y, paint_text);
            }

        }

        if (datas.size() > 0) {
            Path path = new Path();
            for (index = 0; index < datas.size(); index++) {
                // Each vertex lies on spoke index at the score returned by getValue, scaled by
                // pos_tmp like the rings. A score equal to the base radius therefore lands on the
                // outer ring.
                int realvalue = getValue(datas.get(index), position, longtitudeLength);
                PointF pointF = getPoint(pos_tmp, index, position, DEFAULT_LONGITUDE_NUM, realvalue);
                if (index == 0) {
                    path.moveTo(pointF.x, pointF.y);
                } else {
                    path.lineTo(pointF.x, pointF.y);
                }
            }
            path.close();

            // The fill is drawn after the grid and labels so it covers them; the dots below are
            // drawn last, on top of the fill.
            canvas.drawPath(path, paint_value);

            for (index = 0; index < datas.size(); index++) {
                int realvalue = getValue(datas.get(index), position, longtitudeLength);
                MyLog.d("SpiderWebChart", "realvalue:" + realvalue + " longtitudeLength:" + longtitudeLength);
                PointF pointF = getPoint(pos_tmp, index, position, DEFAULT_LONGITUDE_NUM, realvalue);
                canvas.drawCircle(pointF.x, pointF.y, DensityUtil.dip2px(mContext, 3), paint_point);
            }
        }
    }


    /**
     * Returns the vertex at distance longtitudeLength * pos along spoke index. Angle 0 points
     * straight up, and higher indexes move counter-clockwise because x subtracts the sine. With 7
     * spokes, index 1 is about 51 degrees left of vertical.
     */
    protected PointF getPoint(float pos, int index, Point position, int longtitudeNum, int longtitudeLength) {
        PointF pt = new PointF();
        float offsetX = (float) (position.x - longtitudeLength * pos * Math.sin(index * 2 * Math.PI / longtitudeNum));
        float offsetY = (float) (position.y - longtitudeLength * pos * Math.cos(index * 2 * Math.PI / longtitudeNum));
        pt.set(offsetX, offsetY);
        return pt;
    }

    /**
     * Uses the same spoke geometry as getPoint but places the point at the raw distance value,
     * with no pos scaling.
     */
    protected PointF getTextPoint(int value, int index, int longtitudeLength, Point position, int longtitudenum) {
        PointF pt = new PointF();

        double radian = index * 2 * Math.PI / longtitudenum;
        float offsetX = (float) (position.x - value * Math.sin(radian));
        float offsetY = (float) (position.y - value * Math.cos(radian));
        pt.set(offsetX, offsetY);
        return pt;
    }

    /**
     * 根据数值 获取实际长度
     */
    protected int getValue(SpiderWebChartDataInfo mInfo, Point position, int longtitudeLength) {
        // Converts a series value into a radius from 0 to longtitudeLength. Each threshold met
        // adds one ring step, longtitudeLength / DEFAULT_LATITUDE_NUM in integer math. The first
        // threshold not met adds a linear fraction of a step and stops the loop. The result is 0
        // for a null series or null thresholds, and meeting all five thresholds gives the full
        // base radius.
        int returnvalue = 0;
        if (mInfo != null) {

            int[] standards = mInfo.getStandard();
            if (standards != null) {
                for (int index = 0; index < standards.length; index++) {
                    // 正向指标
                    if (mInfo.getType() == 0) {
                        // Type 0 means higher is better and the thresholds ascend; the segment
                        // below standards[0] starts from 0. Example with step 40, thresholds {5,
                        // 10, 100, 500, 10240} and value 600: four steps give 160. The last
                        // segment then adds (600 - 500) * 40 / 9740, which is under one pixel, so
                        // the result is 160.
                        if (mInfo.getValue() >= standards[index]) {
                            returnvalue += longtitudeLength / DEFAULT_LATITUDE_NUM;
                        } else {
                            returnvalue = (int) (returnvalue + (mInfo.getValue() - (index == 0 ? 0 : standards[index - 1])) * (longtitudeLength / DEFAULT_LATITUDE_NUM) / (standards[index] - (index == 0 ? 0 : standards[index - 1])));
                            break;
                        }
                    } else {
                        // Any other type means lower is better and the thresholds descend. A
                        // negative value scores 0.
                        if (mInfo.getValue() < 0) {
                            returnvalue = 0;
                            break;
                        }
                        if (mInfo.getValue() <= standards[index]) {
                            returnvalue += longtitudeLength / DEFAULT_LATITUDE_NUM;
                        } else {

                            // A value above standards[0] scores 0; otherwise the value is
                            // interpolated between the previous and current thresholds. Example
                            // with step 40, thresholds {2000, 400, 260, 100, 40} and value 56:
                            // four steps give 160, then (100 - 56) * 40 / 60 adds 29, for a total
                            // of 189.
                            if (index != 0) {
                                returnvalue = (int) (returnvalue + (standards[index - 1] - mInfo.getValue()) * (longtitudeLength / DEFAULT_LATITUDE_NUM) / (standards[index - 1] - standards[index]));
                            } else {
                                returnvalue = 0;
                            }
                            break;
                        }
                    }


                }
            }
        }
        return returnvalue;
    }

    /**
     * 根据经线和维度产生想要的点集合
     *
     * @return 经线上点集合/多边形顶点集合
     */
    protected List<PointF> getWebAxisPoints(float pos, int longtitudeNum, Point position, int longtitudeLength) {
        // Returns one vertex per spoke in spoke order, using the same formula as getPoint. Entry i
        // of this list matches getPoint for spoke i at the same radius.
        List<PointF> points = new ArrayList<PointF>();
        for (int i = 0; i < longtitudeNum; i++) {
            PointF pt = new PointF();
            float offsetX = (float) (position.x - longtitudeLength * pos * Math.sin(i * 2 * Math.PI / longtitudeNum));
            float offsetY = (float) (position.y - longtitudeLength * pos * Math.cos(i * 2 * Math.PI / longtitudeNum));
            pt.set(offsetX, offsetY);
            points.add(pt);
        }
        return points;
    }

}
