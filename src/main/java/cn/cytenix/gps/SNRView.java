/*
 * Draws a bar chart of satellite signal strength, with one slot per entry of mData. loadData fills
 * it with maps keyed snr, prn and used. onDraw derives slot width and plot height from the view
 * size, draws three dashed guide lines, then for each entry a bar whose height is snr as a
 * percentage of the plot. Each bar has its SNR value above it and its PRN below. Used satellites
 * get a bucket-coloured bar and text in the used colour, while others get a grey bar and the
 * unused colour.
 */
package cn.cytenix.gps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SNRView extends View
{
	int mWidth, mHeight, mXInterval, mYInterval;
	float mScale;
	private Paint mPaint1 = null,   // 背景虚线
			mPaint2 = null,  // 0-10 
			mPaint3 = null,  // 10-20
			mPaint4 = null,  // 20-30 
			mPaint5 = null,  // 30-40
			mPaint6 = null,  // 40-99  
			mPaint7 = null,
			mPaint8 = null;	
	/**
	 * The text paint's colour is reset from these two values for every entry in onDraw, so
	 * setTextColor takes effect on the next draw.
	 */
	private int mpaint8_color_used = Color.BLUE,
				mpaint8_color_unused = Color.BLACK;
	int mPaddingTop = 20,mPaddingBottom = 30,mPaddingLeft = 10,mPaddingRight = 10;
	private ArrayList<HashMap<String, Integer>> mData;

	public SNRView(Context context)
	{
		super(context);
		// init must run before initPaint, because dip2px in initPaint reads mScale, which init
		// sets.
		init();
		initPaint();
	}

	public SNRView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
		initPaint();
	}

	public SNRView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
		initPaint();
	}

	public void setTextColor(int usedcolor,int unusedcolor){
		mpaint8_color_unused = unusedcolor;
		mpaint8_color_used = usedcolor;
	    this.invalidate();
	}
	private void init()
	{
		mScale = getResources().getDisplayMetrics().density;
		mData = new ArrayList<HashMap<String, Integer>>();
	}

	private void initPaint()
	{
		mPaint1 = new Paint();
		mPaint1.setAntiAlias(true);
		mPaint1.setColor(0xFFAAAAAA);
		mPaint1.setStrokeWidth(2);
		mPaint1.setStrokeJoin(Join.ROUND);
		mPaint1.setStyle(Style.STROKE);
		mPaint1.setPathEffect(new DashPathEffect(new float[]
		{ 10, 5 }, 0));

		mPaint2 = new Paint();
		mPaint2.setColor(Color.RED);
		mPaint2.setAntiAlias(true);
		mPaint2.setStrokeWidth(5);
		mPaint2.setStyle(Style.FILL);

		mPaint3 = new Paint();
		mPaint3.setColor(0xFFFF8200);
		mPaint3.setAntiAlias(true);
		mPaint3.setStrokeWidth(5);
		mPaint3.setStyle(Style.FILL);

		mPaint4 = new Paint();
		mPaint4.setColor(Color.YELLOW);
		mPaint4.setAntiAlias(true);
		mPaint4.setStrokeWidth(5);
		mPaint4.setStyle(Style.FILL);

		mPaint5 = new Paint();
		mPaint5.setColor(0xFFDEFF00);
		mPaint5.setAntiAlias(true);
		mPaint5.setStrokeWidth(5);
		mPaint5.setStyle(Style.FILL);

		mPaint6 = new Paint();
		mPaint6.setColor(Color.GREEN);
		mPaint6.setAntiAlias(true);
		mPaint6.setStrokeWidth(5);
		mPaint6.setStyle(Style.FILL);
		
		mPaint7 = new Paint();
		mPaint7.setColor(0xFFDDDDDD);
		mPaint7.setAntiAlias(true);
		mPaint7.setStrokeWidth(5);
		mPaint7.setStyle(Style.FILL);
		
		mPaint8 = new Paint();
		mPaint8.setTextAlign(Align.CENTER);
		mPaint8.setColor(mpaint8_color_unused);
		mPaint8.setAntiAlias(true);
		mPaint8.setTextSize(dip2px(12));
		mPaint8.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
	}

	/**
	 * Fills mData with 15 random entries: snr from 0 to 99 and prn from 0 to 35, so some PRNs
	 * exceed 32 and get the highlighted label background.
	 */
	protected void test()
	{
		Random snr = new Random();
		Random prn = new Random();
		Random used = new Random();
		this.mData.clear();
		for (int i = 0; i < 15; i++)
		{
			int snrvalue = snr.nextInt(100);
			int prnvalue = prn.nextInt(36);
			boolean usedvalue = used.nextBoolean();
			HashMap<String, Integer> tmp = new HashMap<String, Integer>();
			tmp.put("snr", snrvalue);
			tmp.put("prn", prnvalue);
			tmp.put("used", (usedvalue ? 1 : 0));
			this.mData.add(tmp);
		}

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		
		// Divides the width by the entry count, but never by fewer than 10, so sparse data still
		// gets fixed-width slots. Example: 720 px at density 2 minus 40 px of padding gives 680 /
		// 10, which is 68 px.
		mXInterval = (mWidth - this.dip2px(mPaddingLeft+mPaddingRight)) / (mData.size()<10?10:mData.size());
		// Half the plot height; the three dashed lines mark 0%, 50% and 100% of the bar range.
		mYInterval = (mHeight - this.dip2px(mPaddingTop+mPaddingBottom)) / 2;
		int topY = this.dip2px(mPaddingTop);
		canvas.drawLine(0, topY, this.mWidth, topY, mPaint1);
		canvas.drawLine(0, topY + mYInterval, this.mWidth, topY + mYInterval, mPaint1);
		canvas.drawLine(0, topY + 2*mYInterval, this.mWidth, topY + 2*mYInterval, mPaint1);
		for (int i = 0; i < mData.size(); i++)
		{
			HashMap<String, Integer> map = mData.get(i);
			
			int snr = map.get("snr");
			int prn = map.get("prn");
			Rect tmp = getRect(i * mXInterval+this.dip2px(mPaddingLeft), snr);
			// PRNs above 32 get a background rectangle behind their PRN label, drawn before the
			// text so the label stays visible.
			if (prn > 32) {
				
				Rect textRect = getBackgroundRect(i * mXInterval+this.dip2px(mPaddingLeft));
				canvas.drawRect(textRect,mPaint6); 
			}
			// The SNR label sits 5 dp above the bar top, clamped to y 0 when a tall bar would push
			// it off the view.
			int snry = (tmp.top - this.dip2px(5)) < 0 ? 0 : (tmp.top - this.dip2px(5));
            int prny = this.dip2px(mPaddingTop) +mYInterval*2 + this.dip2px(12+4); 
			
			if (map.get("used") == 1)
			{
				mPaint8.setColor(this.mpaint8_color_used);
			}
			else
			{
				mPaint8.setColor(this.mpaint8_color_unused);
			}
			
			 canvas.drawText(""+snr, (tmp.left+tmp.right)/2, snry , mPaint8);
			 canvas.drawText(""+prn, (tmp.left+tmp.right)/2,prny , mPaint8);
			 
			
			
			// The bar is drawn after both labels, so it covers the SNR label when a bar would
			// overlap it.
			canvas.drawRect(tmp, map.get("used") == 1 ? getPaint(snr) : mPaint7);
		}
		
		
	}
	
	public void loadData(ArrayList<HashMap<String, Integer>> data)
	{

		// A null list keeps the previous entries, but the view is still invalidated.
		if (data != null)
		{
			mData.clear();
			mData.addAll(data);
		}
		invalidate();
	}

	/**
	 * Buckets by tens: below 10, then 10 to 19, 20 to 29 and 30 to 39, with 40 and above sharing
	 * the last paint. This matches the legend bands in SNRSymbol.
	 */
	private Paint getPaint(int signal)
	{
		Paint paint = null;
		if(signal < 10) {
			paint = mPaint2;
		}else if(signal >= 10 && signal < 20) {
			paint = mPaint3;
		}else if(signal >= 20 && signal < 30) {
			paint = mPaint4;
		}else if(signal >= 30 && signal < 40) {
			paint = mPaint5;
		}else{
			paint = mPaint6;
		}
		return paint;
	}

	private Rect getBackgroundRect(int xOrigin)
	{
		Rect rect;
		// The right edge leaves a gap of one tenth of the slot; for a 68 px slot, the bar is 62 px
		// wide.
		int width = mXInterval + xOrigin-mXInterval/10;
		int height = this.dip2px(mPaddingTop) + mYInterval*2 + this.dip2px(5);
		int heightend = height + this.dip2px(12+4);
		rect = new Rect(xOrigin, height, width, heightend);
		return rect;
	}
	private Rect getRect(int xOrigin, int y)
	{
		Rect rect;
		int width = mXInterval + xOrigin-mXInterval/10;
		// Multiplication happens before the integer division. Example: with mYInterval 100 and snr
		// 40, the top is topY + 200 * 60 / 100, which is topY + 120. An snr above 100 places the
		// top above topY.
		int height = this.dip2px(mPaddingTop) + mYInterval*2*(100-y) / (100);
		int heightend = this.dip2px(mPaddingTop) + mYInterval * 2;
		rect = new Rect(xOrigin, height, width, heightend);
		return rect;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dip2px(float dpValue)
	{

		return (int) (mScale * dpValue + 0.5f);
	}
}
