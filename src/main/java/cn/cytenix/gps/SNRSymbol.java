/*
 * Draws a static legend for the signal-to-noise chart: a bold label on the left and, on the right,
 * five coloured bands ticked 00, 10, 20, 30, 40 and 99. The band colours match the bucket paints
 * SNRView.getPaint uses for its bars. All sizes are recomputed in dp from the current view size on
 * each draw.
 */
package cn.cytenix.gps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class SNRSymbol extends View {

	int mWidth,mHeight,mXInterval;
	int mPadding=5,mFontSize=16,mFontSize2=12,mRectHeight = 30;
	float mScale;
	private Paint mPaint,mPaint2,mPaint3;
	public SNRSymbol(Context context)
	{
		super(context);
		initPaint();
	}
	
	public SNRSymbol(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		initPaint();
		
	}
	
	public SNRSymbol(Context context, AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		initPaint();
	}
	
	private void initPaint()
	{
		mScale = getResources().getDisplayMetrics().density;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(5);
		mPaint.setStyle(Style.FILL);
		
		mPaint2 = new Paint();
		mPaint2.setTextAlign(Align.LEFT);
		mPaint2.setColor(Color.BLUE);
		mPaint2.setAntiAlias(true);
		mPaint2.setTextSize(dip2px(mFontSize));
		mPaint2.setTypeface(Typeface.create("Helvetica",Typeface.BOLD));
		
		mPaint3 = new Paint();
		mPaint3.setColor(Color.BLACK);
		mPaint3.setAntiAlias(true);
		mPaint3.setTextSize(dip2px(mFontSize2));
		mPaint3.setTextAlign(Align.CENTER);
		mPaint3.setTypeface(Typeface.create("Helvetica",Typeface.BOLD));
	}
	public void setPaint2Color(int color){
		if(mPaint2 != null ) 
		   mPaint2.setColor(color);
		this.invalidate();
	}
	public void setPaint3Color(int color){
		if(mPaint3 != null) 
			mPaint3.setColor(color);
		this.invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		// The label area reserves four times the label font size; for example, at density 2 that
		// is 32 px times 4, which is 128 px.
		int rightLeft = dip2px(mFontSize)*4;
		int rightTop  = dip2px(mPadding);
		
		mRectHeight = mHeight - dip2px(mFontSize2) - dip2px(mPadding);
		// One tenth of the space right of the label; the first four bands each take one tenth.
		// Example: at width 600 and density 2, (600 - 20 - 128) / 10 gives 45 px.
		mXInterval = ( mWidth - dip2px(mPadding)*2 - rightLeft) / 10;
		
		// Tick text baselines sit one small-font height below the bands, which puts them at the
		// bottom edge of the view.
		int rightBottom  = mRectHeight+rightTop+dip2px(mFontSize2);
		int leftLeft  = dip2px(mPadding);
		int leftTop   = mHeight - dip2px(mFontSize2) - mRectHeight/2+dip2px(mFontSize)/2;
		
		canvas.drawText("信噪比", leftLeft,leftTop , mPaint2);
		
		mPaint.setColor(Color.RED);
		canvas.drawRect(rightLeft,rightTop,mXInterval+rightLeft,mRectHeight+rightTop, mPaint);
		canvas.drawText("00", rightLeft,rightBottom , mPaint3);
		mPaint.setColor(0xFFFF8200);
		
		canvas.drawRect(rightLeft+mXInterval ,rightTop,mXInterval*2+rightLeft,mRectHeight+rightTop, mPaint);
		canvas.drawText("10", rightLeft+mXInterval ,rightBottom , mPaint3);
		mPaint.setColor(Color.YELLOW);
		
		canvas.drawRect(rightLeft+mXInterval*2 ,rightTop,mXInterval*3+rightLeft,mRectHeight+rightTop, mPaint);
		canvas.drawText("20", rightLeft+mXInterval*2 ,rightBottom , mPaint3);
		mPaint.setColor(0xFFDEFF00);
		
		canvas.drawRect(rightLeft+mXInterval*3 ,rightTop,mXInterval*4+rightLeft,mRectHeight+rightTop, mPaint);
		canvas.drawText("30", rightLeft+mXInterval*3 ,rightBottom , mPaint3);
		mPaint.setColor(Color.GREEN);
		
		// The last band stretches from the fifth slot to the right edge minus 10 dp, filling the
		// remaining six tenths.
		canvas.drawRect(rightLeft+mXInterval*4 ,rightTop,
				mWidth-dip2px(mPadding*2),mRectHeight+rightTop, mPaint);
		
		canvas.drawText("40", rightLeft+mXInterval*4 ,rightBottom , mPaint3);
		canvas.drawText("99", mWidth-dip2px(mPadding*2) ,rightBottom , mPaint3);
	}
	private int dip2px(float dpValue) {  
        
        // Adds 0.5 before truncating so the result rounds; for example, at density 1.5, 5 dp gives
        // 7.5 + 0.5, which is 8 px.
        return (int) (mScale * dpValue + 0.5f);  
   } 
}
