/*
 * Custom view that draws a radar chart: concentric polygon rings filled with colour gradients,
 * spokes, a label per spoke, and a translucent polygon marking each series' score. initData or
 * test fills datas, and onDraw turns each entry into a radius through getValue, which maps the raw
 * value onto ring bands using the entry's thresholds, then places it on its spoke with getPoint.
 * Rings, spokes, labels and value points all share the same angle rule and the same pos scale
 * factor, which keeps each value aligned with the rings it is measured against.
 */
package cn.cytenix.netrecord.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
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

@SuppressLint("DrawAllocation")
public class SpiderWebChart extends View 
{
	/**
	 * Number of rings; colors needs at least one more entry than this, because band i blends
	 * colors[i] into colors[i+1], so a value above 5 would index past the array.
	 */
	public int DEFAULT_LATITUDE_NUM=5;	//纬度（横线）个数，使用默认的
	/**
	 * Number of spokes; it is also the divisor of the angle step, so a series at index N or beyond
	 * lands on the same angle as an earlier one.
	 */
	public int DEFAULT_LONGITUDE_NUM=4;	//经度（竖线）个数，使用默认
	private Context mContext;
	private Paint paint_latitude=null;		//用于画网格的纬度线和经度线
	private Paint paint_longitude=null;
	private Paint paint_point=null;		//画圆点
	private TextPaint paint_text=null;		//设置属性名的
	private Paint paint_value=null;		//填充颜色
	private List<SpiderWebChartDataInfo> datas=new ArrayList<SpiderWebChartDataInfo>();					//数据组
	/**
	 * Band colours from the centre outward, red in the middle to green at the rim.
	 */
	private int[] colors={Color.rgb(255, 3, 0),Color.rgb(236, 106, 25),Color.rgb(252, 182, 54),Color.rgb(252, 252, 65),Color.rgb(142, 212, 0),Color.rgb(73, 178, 53)};
	
	public SpiderWebChart(Context context)
	{
		super(context);
		mContext=context;
		initPaint();
	}
	
	public SpiderWebChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext=context;
		initPaint();
	}
	
	public SpiderWebChart(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext=context;
		initPaint();
	}
	
	/**
	 * Copies the entries into the chart's own list; a null or empty argument leaves the previous
	 * data in place and triggers no redraw.
	 */
	public void initData(List<SpiderWebChartDataInfo> datas) {
		if (datas!=null&&datas.size()>0) {
			this.datas.clear();
			this.datas.addAll(datas);
			invalidate();		//需要用此方法才能重新绘制canvas
		}
	}
		
	/**
	 * Appends four sample series without clearing datas or calling invalidate, so it has to run
	 * before the first draw or be followed by a redraw.
	 */
	public void test()
	{
		SpiderWebChartDataInfo mInfo1=new SpiderWebChartDataInfo("DNS时延",1,100,new int[]{2000,400,260,100,40});
		SpiderWebChartDataInfo mInfo2=new SpiderWebChartDataInfo("PING时延",1,50,new int[]{3000,1500,400,200,100});
		SpiderWebChartDataInfo mInfo3=new SpiderWebChartDataInfo("HTTP_D速率",0,600,new int[]{5,10,100,500,10*1024});
		SpiderWebChartDataInfo mInfo4=new SpiderWebChartDataInfo("HTTP_U速率",0,600,new int[]{5,10,100,500,10*1024});
		datas.add(mInfo1);
		datas.add(mInfo2);
		datas.add(mInfo3);
		datas.add(mInfo4);
	}

	public void initPaint()
	{
		paint_latitude=new Paint();
		paint_latitude.setAntiAlias(true);
		paint_latitude.setStyle(Paint.Style.STROKE);
		paint_latitude.setStrokeWidth(DensityUtil.dip2px(mContext, 0.5f));
		paint_latitude.setColor(Color.rgb(177, 178, 180));

		paint_longitude=new Paint();
		paint_longitude.setAntiAlias(true);
		paint_longitude.setStyle(Paint.Style.STROKE);
		paint_longitude.setStrokeWidth(DensityUtil.dip2px(mContext, 0.5f));
		paint_longitude.setColor(Color.rgb(177, 178, 180));
		
		paint_text=new TextPaint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(Color.WHITE);
		paint_text.setTextSize(DensityUtil.dip2px(mContext, 10));
		paint_text.setTextAlign(Paint.Align.CENTER);
		
		paint_point=new Paint();
		paint_point.setAntiAlias(true);
		paint_point.setColor(Color.WHITE);
		paint_point.setStrokeWidth(DensityUtil.dip2px(mContext, 2));
		
		paint_value=new Paint();
		paint_value.setAntiAlias(true);
		paint_value.setStyle(Paint.Style.FILL);
		paint_value.setStrokeWidth(DensityUtil.dip2px(mContext, 0.5f));
		paint_value.setColor(Color.argb(70, 28, 145, 213));
	}
	
	/**
	 * Width in pixels of the widest series name as measured with paint_text, or 0 with no data;
	 * onDraw reserves this much on each side for the labels.
	 */
	private int getnamemaxlength() {
		int maxlength=0;
		if (datas.size()>0) {
			for (int i = 0; i < datas.size(); i++) {
				int tmp=(int) paint_text.measureText(datas.get(i).getSeriesname());
				if (tmp>maxlength) {
					maxlength=tmp;
				}
			}
		}else {
			return maxlength;
		}
		return maxlength;	
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width=this.getWidth();
		int height=this.getHeight();
		int maxnamelength=getnamemaxlength()+DensityUtil.dip2px(mContext, 30);
		// Base radius: the smaller of the width minus both label margins and the height minus 40
		// dp top and bottom, halved; for example, width 1080, height 1200, density 3 and a 150 px
		// name give min(1080 - 480, 1200 - 240) / 2 = 300.
		int longtitudeLength=Math.min(width-maxnamelength*2, height-DensityUtil.dip2px(mContext, 40)*2)/2;					//确定中心点及最大半径
		Point position=new Point();			//圆心点
		position.x=width/2;
		position.y=height/2;
		Paint tmppaint=new Paint();
		tmppaint.setAntiAlias(true);
		tmppaint.setStyle(Paint.Style.FILL);
		// Scale factor applied to every radius (1.25 with the defaults), so the outer ring
		// actually sits at 1.25 times longtitudeLength.
		float pos=DEFAULT_LATITUDE_NUM*1.0f/DEFAULT_LONGITUDE_NUM;
		// For each band, builds the ring just outside it (list2) and the ring just inside it
		// (list1); for band 0 the inner ring collapses to the centre, so each segment is a
		// triangle.
		for (int i = 0; i < DEFAULT_LATITUDE_NUM; i++) {			//画颜色
			List<PointF> list2=getWebAxisPoints(pos, DEFAULT_LONGITUDE_NUM, position, (int)((i+1)*longtitudeLength/DEFAULT_LATITUDE_NUM));
			List<PointF> list1=getWebAxisPoints(pos, DEFAULT_LONGITUDE_NUM, position, (int)(i*longtitudeLength/DEFAULT_LATITUDE_NUM));
			for (int j = 1; j <=list1.size(); j++) {
				if (j<list1.size()) {
					Path path2=new Path();
					path2.moveTo(list2.get(j-1).x, list2.get(j-1).y);
					path2.lineTo(list1.get(j-1).x, list1.get(j-1).y);
					path2.lineTo(list1.get(j).x, list1.get(j).y);
					path2.lineTo(list2.get(j).x, list2.get(j).y);
					path2.close();
					// The gradient runs from the midpoint of the inner edge to the midpoint of the
					// outer edge, so the colour changes with distance from the centre rather than
					// around the ring.
					LinearGradient linearGradient=new LinearGradient((list1.get(j-1).x+list1.get(j).x)/2, (list1.get(j-1).y+list1.get(j).y)/2, (list2.get(j).x+list2.get(j-1).x)/2, (list2.get(j).y+list2.get(j-1).y)/2, colors[i], colors[i+1], Shader.TileMode.MIRROR);
					tmppaint.setShader(linearGradient);
					canvas.drawPath(path2, tmppaint);
				}else {
					Path path2=new Path();
					path2.moveTo(list2.get(j-1).x, list2.get(j-1).y);
					path2.lineTo(list1.get(j-1).x, list1.get(j-1).y);
					path2.lineTo(list1.get(0).x, list1.get(0).y);
					path2.lineTo(list2.get(0).x, list2.get(0).y);
					path2.close();
					LinearGradient linearGradient=new LinearGradient((list1.get(j-1).x+list1.get(0).x)/2, (list1.get(j-1).y+list1.get(0).y)/2, (list2.get(0).x+list2.get(j-1).x)/2, (list2.get(0).y+list2.get(j-1).y)/2, colors[i], colors[i+1], Shader.TileMode.MIRROR);
					tmppaint.setShader(linearGradient);
					canvas.drawPath(path2, tmppaint);
				}
				
			}
		}
		
		// Outlines each ring as a closed polygon through its spoke points.
		for (int i = 0; i < DEFAULT_LATITUDE_NUM; i++) {			//画网格的纬度线
			List<PointF> list=getWebAxisPoints(pos, DEFAULT_LONGITUDE_NUM, position, (int)((i+1)*longtitudeLength/DEFAULT_LATITUDE_NUM));
		    Path mPathInner=new Path();
			for (int j = 0; j < list.size(); j++) {
				PointF pt=list.get(j);
				if (j==0) {
					mPathInner.moveTo(pt.x, pt.y);
				}else {
					mPathInner.lineTo(pt.x, pt.y);
				}
			}
			mPathInner.close();
			canvas.drawPath(mPathInner, paint_latitude);
		}
		
		List<PointF> pointList=getWebAxisPoints(pos, DEFAULT_LONGITUDE_NUM,position,longtitudeLength);		//画网格的经线
		for (int i = 0; i < pointList.size(); i++) {
			PointF pt=pointList.get(i);
			canvas.drawLine(position.x, position.y, pt.x, pt.y, paint_longitude);
		}
		
		// Labels sit 5 dp beyond the outer ring, but that 5 dp is also scaled by pos.
		List<PointF> pointList_text=getWebAxisPoints(pos,DEFAULT_LONGITUDE_NUM, position, DensityUtil.dip2px(mContext, 5)+longtitudeLength);		//画属性名
		for (int i = 0; i < pointList_text.size(); i++) {
			// Alignment keeps labels outside the web: within 5 px of the centre line they are
			// centred, on the right they grow rightward (LEFT) and on the left they grow leftward
			// (RIGHT); the alignment set here stays on paint_text after the draw.
			if (Math.abs(pointList_text.get(i).x-width/2)<5) {
				paint_text.setTextAlign(Paint.Align.CENTER);
			}else {
				if ((pointList_text.get(i).x-width/2)>5) {
					paint_text.setTextAlign(Paint.Align.LEFT);
				}else {
					paint_text.setTextAlign(Paint.Align.RIGHT);
				}
			}
			// Only spokes that have a series get a label; extra spokes stay unlabelled.
			if (i<datas.size()) {
				canvas.drawText(datas.get(i).getSeriesname(), pointList_text.get(i).x,pointList_text.get(i).y, paint_text);
			}
		}
		
		// Series i goes on spoke i, and closing the path joins the last value back to the first.
		if (datas.size()>0) {						//画值的点
			
			Path path=new Path();
			for (int i = 0; i < datas.size(); i++) {
				int realvalue=getValue(datas.get(i), position, longtitudeLength);
				PointF pointF=getPoint(pos, i, position, DEFAULT_LONGITUDE_NUM, realvalue);
				if (i==0) {
					path.moveTo(pointF.x, pointF.y);
				}else {
					path.lineTo(pointF.x, pointF.y);
				}
			}
			path.close();
			canvas.drawPath(path, paint_value);
				
			// Recomputes each radius instead of reusing the ones above, so the dots always match
			// the polygon.
			for (int i = 0; i < datas.size(); i++) {
				int realvalue=getValue(datas.get(i), position, longtitudeLength);
				MyLog.d("SpiderWebChart", "realvalue:"+realvalue+" longtitudeLength:"+longtitudeLength);
				PointF pointF=getPoint(pos, i, position, DEFAULT_LONGITUDE_NUM, realvalue);
				canvas.drawCircle(pointF.x, pointF.y, DensityUtil.dip2px(mContext, 3), paint_point);
			}
		}
	}
	
	/**
	 * Same angle rule as getWebAxisPoints, so a value radius of k bands lands exactly on ring k.
	 */
	protected PointF getPoint(float pos,int index,Point position,int longtitudeNum,int longtitudeLength)
	{
		PointF pt=new PointF();
		float offsetX=(float) (position.x-longtitudeLength*pos*Math.sin(index*2*Math.PI/longtitudeNum));
		float offsetY=(float) (position.y-longtitudeLength*pos*Math.cos(index*2*Math.PI/longtitudeNum));
		pt.set(offsetX, offsetY);
		return pt;
	}
	
	/**
	 * Point at a raw pixel distance along a spoke, without the pos scale that the other helpers
	 * apply.
	 */
	protected PointF getTextPoint(int value,int index,int longtitudeLength,Point position,int longtitudenum) {
		PointF pt=new PointF();
		float offsetX=(float) (position.x-value*Math.sin(index*2*Math.PI/longtitudenum));
		float offsetY=(float) (position.y-value*Math.cos(index*2*Math.PI/longtitudenum));
		pt.set(offsetX, offsetY);
		return pt;
	}
	
	/**
	 * Converts a raw value into a radius in pixels: each threshold fully passed adds one band of
	 * longtitudeLength / DEFAULT_LATITUDE_NUM (integer division), and the first threshold not
	 * passed adds a linear fraction of a band; null info or null thresholds give 0.
	 */
	protected int getValue(SpiderWebChartDataInfo mInfo,Point position,int longtitudeLength) {
		if (mInfo==null) {
			return 0;
		}
		int[] standards=mInfo.getStandard();
		if (standards==null) {
			return 0;
		}
		int returnvalue=0;
		for (int i = 0; i < standards.length; i++) {
			// Type 0 expects ascending thresholds: with band 40, value 600 and thresholds 5, 10,
			// 100, 500, 10240 the first four add 160, and the partial (600 - 500) * 40 / 9740 is
			// about 0.41, which the int += truncates away, leaving 160.
			if (mInfo.getType()==0) {
				if (mInfo.getValue()>=standards[i]) {
					returnvalue+=longtitudeLength/DEFAULT_LATITUDE_NUM;
					continue;
				}else {
					returnvalue+=(mInfo.getValue()-(i==0?0:standards[i-1]))*(longtitudeLength/DEFAULT_LATITUDE_NUM)/(standards[i]-(i==0?0:standards[i-1]));
					return returnvalue;
				}
			}else {
				// Type 1 expects descending thresholds and counts a band when the value is at or
				// below it; a negative value, or one above the first threshold, gives 0.
				if (mInfo.getValue()<0) {
					return 0;
				}
				if (mInfo.getValue()<=standards[i]) {
					returnvalue+=longtitudeLength/DEFAULT_LATITUDE_NUM;
					continue;
				}else {
					if (i!=0) {
						// Interpolates toward the next threshold: with band 40, value 100 and
						// thresholds 2000, 400, 260, 100, 40, four full bands give 160 and the
						// partial (100 - 100) * 40 / 60 adds 0.
						returnvalue+=(standards[i-1]-mInfo.getValue())*(longtitudeLength/DEFAULT_LATITUDE_NUM)/(standards[i-1]-standards[i]);
						return returnvalue;
					}else {
						return 0;
					}
				}
			}
		}
		// Reached only when every threshold is passed, giving one full band per threshold, which
		// with five thresholds is the outer ring.
		return returnvalue;
	}

	/**
	 * Spoke i sits at angle i * 2π / N measured from straight up; subtracting sin and cos moves
	 * the spokes counter-clockwise on screen, so with 4 spokes they point up, left, down and
	 * right.
	 */
	protected List<PointF> getWebAxisPoints(float pos,int longtitudeNum,Point position,int longtitudeLength)
	{
		List<PointF> points=new ArrayList<PointF>();
		for (int i = 0; i < longtitudeNum; i++)//经度线
		{
			PointF pt=new PointF();
			float offsetX=(float) (position.x-longtitudeLength*pos*Math.sin(i*2*Math.PI/longtitudeNum));
			float offsetY=(float) (position.y-longtitudeLength*pos*Math.cos(i*2*Math.PI/longtitudeNum));
			pt.set(offsetX, offsetY);
			points.add(pt);
		}
		return points;
	}
}
