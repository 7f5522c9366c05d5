/*
 * Draws a grid with a filled line chart of float values, a marker on the newest point and that
 * point's value as text. init and update copy values into datas, and each requests a redraw.
 * onDraw maps maxvalue to the top edge and the maxvalue-minvalue span to the full height. It
 * places point i at i grid columns from the left margin. The scale, margin, count and color
 * setters only change fields, so their effect shows on the next draw.
 */
package cn.cytenix.netrecord.ui;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图组件
 *
 */
@SuppressLint("DrawAllocation") 
public class LineChartView extends View {
	Paint paint;// 画折线的画笔对象
	Paint paint2;// 用于填充折线下方区域的画笔对象
	Paint paintline;// 画网格的画笔对象
	TextPaint textpaint;// 画文字的画笔对象
	Paint paintpoint;// 画点的画笔对象
	/**
	 * Translucent form of the line color, used for the area under the line.
	 */
	private int color = Color.argb(65, 0, 174, 93);

	/**
	 * Callers' lists are copied element by element into this list, never kept.
	 */
	private List<Float> datas = new ArrayList<Float>();// 存储显示的数据

	/**
	 * update(List,int) can raise this but never lowers it, except when it resets it to 30 on null.
	 */
	private int maxvalue = 30;// y轴最大值
	private int minvalue = 0;// y轴最小值
	
	/**
	 * Left and right plot margins in dp, converted to pixels in onDraw.
	 */
	private int mLeft = 10;
	private int mRight = 10;
	/**
	 * Also the number of columns: point spacing is the plot width divided by Xcount, and the grid
	 * draws Xcount + 1 vertical lines.
	 */
	private int Xcount = 30;// 网格X轴线数
	private int Ycount = 20;// 网格Y轴线数
	
	private Context context;

	public int getMaxvalue() {
		return maxvalue;
	}

	public int getMinvalue() {
		return minvalue;
	}

	public int getXcount() {
		return Xcount;
	}
	
	public int getYcount() {
		return Ycount;
	}

	public LineChartView(Context context) {
		super(context);
		// Must be set before initPaint, which converts dp sizes with it.
		this.context = context;
		initPaint();
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}

	public LineChartView(Context context, List<Float> datas) {
		super(context);
		this.context = context;
		initPaint();
		init(context,datas);
	}
	
	/**
	 * Restores the default 0 to 30 range without invalidate, so the change shows on the next draw.
	 */
	public void retset(){
		maxvalue = 30;
		minvalue = 0;
	}

	private void initPaint() 
	{
		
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
		paintline.setStrokeWidth(DensityUtil.dip2px(context,(float) 0.5)); 
		
		paintpoint = new Paint();
		paintpoint.setStyle(Paint.Style.FILL); 
		paintpoint.setAntiAlias(true);
		paintpoint.setColor(Color.rgb(0, 230, 40));
		paintpoint.setStrokeWidth(DensityUtil.dip2px(context, 2)); 
		
		textpaint = new TextPaint();
		textpaint.setAntiAlias(true);
		textpaint.setTextSize(DensityUtil.dip2px(context, 6));
		textpaint.setColor(Color.YELLOW);
		textpaint.setStrokeWidth(DensityUtil.dip2px(context,1));
	}

	public void init(Context context,List<Float> datas) 
	{
		// A null list leaves the current data unchanged but still requests a redraw.
		if(datas!=null)
		{
			this.datas.clear();
			for(int i=0;i<datas.size();i++)
			{
				this.datas.add(datas.get(i));
			}
		}
		invalidate();
		
	}

	public void setGridColor(int color)
	{
		paintline.setColor(color);
	}
	
	public void setTextColor(int color)
	{
		textpaint.setColor(color);
	}
	

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = this.getWidth();
		int height = this.getHeight();
		
		int Y1width = DensityUtil.dip2px(context, mLeft);
		int Y2width = DensityUtil.dip2px(context, mRight);

		// maxY is the top pixel row and minY the bottom, so larger values map to smaller y.
		float maxY = 0;
		float minY = height;

		float maxX = width - Y2width;
		float minX = Y1width;

		float intervalY = (minY - maxY) / Ycount;
		float intervalX = (maxX - minX) / Xcount;

		for (int i = 0; i < Ycount + 1; i++) 
		{
			canvas.drawLine(minX, (maxY+ i* intervalY), maxX, (maxY + i* intervalY), paintline);
		}
		for (int i = 0; i < Xcount + 1; i++) 
		{
			canvas.drawLine(minX+i*intervalX, minY, minX+i*intervalX, (maxY ), paintline);
		}

		// Gives value units per pixel. With maxvalue 30, minvalue 0 and a 300px tall view this is
		// 0.1, so a value of 12 sits (30 - 12) / 0.1 = 180px below the top.
		float Y1ToScreen = (float)(maxvalue - minvalue) / (float)(minY - maxY);
		
		Path pathline = new Path();
		Path path = new Path();
		if(datas.size()>0)
		{
			// The fill outline runs 1dp above the stroked line.
			path.moveTo(minX, maxY + (maxvalue - datas.get(0).floatValue())/ Y1ToScreen -DensityUtil.dip2px(context, 1));
			pathline.moveTo(minX, maxY + (maxvalue - datas.get(0).floatValue())/ Y1ToScreen);
			float laststartx = minX;
			for(int i=1;i<datas.size();i++)
			{
				pathline.lineTo(minX+i*intervalX, maxY + (maxvalue - datas.get(i).floatValue())/ Y1ToScreen );
				path.lineTo(minX+i*intervalX, maxY + (maxvalue - datas.get(i).floatValue())/ Y1ToScreen -DensityUtil.dip2px(context, 1));
			}
			// Closes the fill by dropping from the last point to the bottom edge and returning to
			// the left margin.
			path.lineTo((datas.size() - 1) * intervalX + minX, minY);
			path.lineTo(laststartx, minY);
			path.close();
			canvas.drawPath(path, paint2);
			canvas.drawPath(pathline, paint);
		}
		
	    if(datas.size()>0)
	    {
	    	// Flipping the color on every draw makes the last point alternate between yellow and
	    	// green across redraws. The initial point color is neither, so the first draw uses
	    	// yellow.
	    	if(paintpoint.getColor()==Color.YELLOW)
	    	{
	    		paintpoint.setColor(Color.GREEN);
	    		canvas.drawCircle(minX+(datas.size()-1)*intervalX, maxY + (maxvalue -datas.get(datas.size()-1).floatValue())/ Y1ToScreen , DensityUtil.dip2px(context, 2), paintpoint);
	    		
	    	}
	    	else
	    	{
	    		paintpoint.setColor(Color.YELLOW);
	    		canvas.drawCircle(minX+(datas.size()-1)*intervalX, maxY + (maxvalue -datas.get(datas.size()-1).floatValue())/ Y1ToScreen , DensityUtil.dip2px(context, 2), paintpoint);
	    	}
	    	String s = ""+String.valueOf(datas.get(datas.size()-1)) ;
	    	float f = (datas.size() - 1) * intervalX + minX;
	    	// The label sits 2dp right of and 2dp above the last point.
	    	canvas.drawText(s, f+DensityUtil.dip2px(context, 2), maxY + (maxvalue -datas.get(datas.size()-1).floatValue())/ Y1ToScreen -DensityUtil.dip2px(context, 2), textpaint);   
	    }
	}

	public void setMaxvalue(int maxvalue) {
		this.maxvalue = maxvalue;
	}

	public void setMinvalue(int minvalue) {
		this.minvalue = minvalue;
	}

	public void setmLeft(int left) {
		mLeft = left;
	}

	public void setmRight(int right) {
		mRight = right;
	}	

	public void setXcount(int xcount) {
		Xcount = xcount;
	}
	
	public void setYcount(int ycount) {
		Ycount = ycount;
	}

	/**
	 * A null list clears the data and resets maxvalue to 30. Otherwise maxvalue only grows: a
	 * current 50 with an argument of 40 stays 50.
	 */
	public void update(List<Float> datas,int maxvalue) {
		if(datas!=null)
		{
			this.datas.clear();
			for(int i=0;i<datas.size();i++)
			{
				this.datas.add(datas.get(i));
			}
			if(this.maxvalue < maxvalue)this.maxvalue = maxvalue;
		}
		else
		{
			this.maxvalue = 30;
			this.datas.clear();
		}
		invalidate();
	}	
	
	/**
	 * Unlike init, a null list here clears the chart; maxvalue is left untouched.
	 */
	public void update(List<Float> datas) {
		this.datas.clear();
		if(datas!=null)
		{
			
			for(int i=0;i<datas.size();i++)
			{
				this.datas.add(datas.get(i));
			}
		}
		invalidate();
	}


}
