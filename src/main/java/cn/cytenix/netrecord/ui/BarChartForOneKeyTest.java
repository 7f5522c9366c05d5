/*
 * Draws one vertical bar per data entry, with each bar's height and colour set by where its value
 * falls among that entry's thresholds. The two XML constructors preload seven sample entries
 * through test(), and initData replaces them and forces a redraw. onDraw asks getRectHeight for
 * each entry's height and colour. It then draws a white outline, an inset fill, the value above
 * the bar and the series name below the baseline. The paints are built once in initPaint and
 * reused, with only their colours changed per bar.
 */
package cn.cytenix.netrecord.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MyLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class BarChartForOneKeyTest extends View {
	
	private Context mContext;
	private Paint paint_in,paint_out;
	private TextPaint paint_text_label,paint_text_value;
	private DecimalFormat df = new DecimalFormat("0");
	private DecimalFormat df2 = new DecimalFormat("0");
	private List<SpiderWebChartDataInfo> datas = new ArrayList<SpiderWebChartDataInfo>();
	
	/**
	 * Indexed by the last threshold band getRectHeight examined, so band i is drawn in colour i;
	 * the five-threshold sample entries use the first five colours.
	 */
	private int[] colors = new int[]{
			Color.rgb(255, 3, 0),Color.rgb(236, 106, 25),Color.rgb(252, 182, 54),
			Color.rgb(252, 252, 65),Color.rgb(142, 212, 0),Color.rgb(73, 178, 53)};
	public BarChartForOneKeyTest(Context context) {
		super(context);
		mContext = context;
		initPaint();
	}

	public BarChartForOneKeyTest(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPaint();
		test();
	}

	public BarChartForOneKeyTest(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initPaint();
		test();
	}
	
	/**
	 * Null or empty input is ignored and the current bars stay; otherwise the list contents are
	 * replaced, not the list reference.
	 */
	public void initData(List<SpiderWebChartDataInfo> datas){
		if(datas!=null&&datas.size()>0){
			this.datas.clear();
			this.datas.addAll(datas);
			invalidate();
		}
	}
	
	protected void test(){
		SpiderWebChartDataInfo mInfo1 = new SpiderWebChartDataInfo("DNS时延", 1, 56, new int[]{2000,400,260,100,40});
		SpiderWebChartDataInfo mInfo2 = new SpiderWebChartDataInfo("PING时延", 1, 60, new int[]{3000,1500,400,200,100});
		SpiderWebChartDataInfo mInfo3 = new SpiderWebChartDataInfo("HTTP_D速率", 0, 600, new int[]{5,10,100,500,10240});
		SpiderWebChartDataInfo mInfo4 = new SpiderWebChartDataInfo("HTTP_U速率", 0, 600, new int[]{5,10,100,500,10240});
		SpiderWebChartDataInfo mInfo5 = new SpiderWebChartDataInfo("FTP_D速率", 0, 60, new int[]{5,10,100,500,10240});
		SpiderWebChartDataInfo mInfo6 = new SpiderWebChartDataInfo("FTP_U速率", 0, 60, new int[]{5,10,100,500,10240});
		SpiderWebChartDataInfo mInfo7 = new SpiderWebChartDataInfo("浏览器速率", 0, 3, new int[]{2,5,30,100,500});
		datas.add(mInfo1);datas.add(mInfo2);datas.add(mInfo3);datas.add(mInfo4);
		datas.add(mInfo5);datas.add(mInfo6);datas.add(mInfo7);
	}
	
	protected void initPaint(){
		paint_in = new Paint();
		paint_in.setStyle(Paint.Style.FILL);
		paint_in.setAntiAlias(true);
		
		paint_out = new Paint();
		paint_out.setStyle(Paint.Style.STROKE);
		paint_out.setAntiAlias(true);
		paint_out.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
		paint_out.setColor(Color.WHITE);
		
		paint_text_label = new TextPaint();
		paint_text_label.setAntiAlias(true);
		paint_text_label.setColor(Color.WHITE);
		paint_text_label.setTextAlign(Paint.Align.CENTER);
		paint_text_label.setTextSize(DensityUtil.dip2px(mContext, 8));
		
		paint_text_value = new TextPaint();
		paint_text_value.setAntiAlias(true);
		paint_text_value.setTextAlign(Paint.Align.CENTER);
		paint_text_value.setTextSize(DensityUtil.dip2px(mContext, 8));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		// Keeps 15 dp below the baseline for the series names and 15 dp above a full-height bar
		// for its value text.
		int height = getHeight()-DensityUtil.dip2px(mContext, 30);
		Point Opoint = new Point();
		Opoint.x = 0;
		Opoint.y = getHeight()-DensityUtil.dip2px(mContext, 15);
		if(datas.size()>0){
			// Each entry gets a slot of width/n; the bar is two thirds of it, shifted right by one
			// sixth to centre it. Example: width 700 and 7 entries give a 100 px slot, a 66 px bar
			// and a 16 px offset.
			int rect_width = width/datas.size()*2/3;
			int rect_dx = width/datas.size()*1/6;
			for(int i=0;i<datas.size();i++){
				int[] tmp = getRectHeight(datas.get(i), height);
				if(tmp!=null&&tmp.length==2){
					MyLog.d("lumi", "ddd:"+tmp[0]);
					paint_in.setColor(tmp[1]);
					canvas.drawRect(Opoint.x+i*width/datas.size()+rect_dx, Opoint.y-tmp[0], 
							Opoint.x+i*width/datas.size()+rect_width+rect_dx,
							Opoint.y, paint_out);
					// Inset by 1 dp at the left and top so the outline drawn just before stays
					// visible on those edges.
					canvas.drawRect(Opoint.x+i*width/datas.size()+rect_dx+DensityUtil.dip2px(mContext, 1), 
							Opoint.y-tmp[0]+DensityUtil.dip2px(mContext, 1), 
							Opoint.x+i*width/datas.size()+rect_width+rect_dx, 
							Opoint.y, paint_in);
					paint_text_value.setColor(tmp[1]);
					// Type 0 values are multiplied by 8 before display and type 1 values are shown
					// as stored; both formats drop decimals.
					canvas.drawText(datas.get(i).getType()==0?df.format(datas.get(i).getValue()*8):df2.format(datas.get(i).getValue()),
							(float) (Opoint.x+(i+0.5)*width/datas.size()), 
							Opoint.y-tmp[0]-DensityUtil.dip2px(mContext, 2), paint_text_value);
				}
				canvas.drawText(datas.get(i).getSeriesname(), (float) (Opoint.x+(i+0.5)*width/datas.size()), 
						Opoint.y+DensityUtil.dip2px(mContext, 10), paint_text_label);

			}

		}
	}
	
	/**
	 * Returns {height in px, colour}. Each threshold band adds rect_height/standards.length, so
	 * reaching every threshold fills the drawing area.
	 */
	protected int[] getRectHeight(SpiderWebChartDataInfo mInfo,int rect_height){
		// Type 0 adds a full band for each threshold the value reaches, then a proportional share
		// of the first band it misses, and stops. Example: standards {5,10,100,500,10240}, height
		// 500, value 55 gives bands of 100, so 100+100 for 5 and 10, then (55-10)*100/90 = 50, for
		// 250 px in colour 2.
		if(mInfo != null){
			int[] standards = mInfo.getStandard();
			int realheight = 0,index = -1;
			for(int i=0;i<standards.length;i++){
				index = i;
				if(mInfo.getType()==0){
					if(mInfo.getValue()>=standards[i]){
						realheight += rect_height/standards.length;
					}else{
						realheight += ((mInfo.getValue()-(i==0?0:standards[i-1]))*(rect_height/standards.length))/(standards[i]-(i==0?0:standards[i-1]));
						break;
					}
				}else{
					// Type 1 gives zero for a negative value or one above the first threshold.
					// Otherwise it adds a band for each threshold the value is at or below, plus a
					// share of the first one it exceeds. Example: {3000,1500,400,200,100}, height
					// 500, value 300 gives 300, then (400-300)*100/200 = 50, for 350 px in colour
					// 3.
					if(mInfo.getValue()<0){
						realheight = 0;
						break;
					}else if(mInfo.getValue()<=standards[i]){
						realheight += rect_height/standards.length;
					}else{
						if(i==0){
							realheight = 0;
							break;
						}else{
							realheight += ((standards[i-1]-mInfo.getValue())*(rect_height/standards.length))/(standards[i-1]-standards[i]);
							break;
						}
					}
				}
				
			}
			realheight = realheight > rect_height?rect_height:realheight;
			return new int[]{realheight,colors[index]};
		}
		return new int[2];
	}
	
}
