package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

/**
 * Vertical wheel of the adapter's items. visibleItems rows are shown with the current item in the
 * middle band; a vertical drag turns the wheel row by row and on release it settles on the row in
 * the band.
 */
public class WheelView extends View {
	/** 每行高度(dp)和文字大小(sp) */
	private static final int ITEM_HEIGHT = 36;
	private static final int TEXT_SIZE = 18;

	private WheelAdapter adapter = null;
	private int visibleItems = 5;
	private int currentItem = 0;
	/** 拖动中未凑满一行的偏移(像素)，向下为正 */
	private float scrollOffset = 0;
	private float lastY;
	private int itemHeight;
	private TextPaint textPaint;
	private Drawable centerDrawable;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemHeight = DensityUtil.dip2px(context, ITEM_HEIGHT);
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.sp2px(context, TEXT_SIZE));
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * A new adapter starts at its first item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽度按最长一项的字数估算，高度为可见行数乘行高
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		int width = (int) (maxLength * textPaint.getTextSize()) + DensityUtil.dip2px(getContext(), 20);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(visibleItems * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null)
			return;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One row more on each side, so rows dragged in from the edge are drawn too.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount())
				continue;
			String text = adapter.getItem(index);
			if (text != null)
				canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + scrollOffset + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// 拖动时不让外层(对话框、列表)抢走事件
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings earlier items into the band, dragging up later ones; past
			// either end the wheel stops half a row out.
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				currentItem--;
				scrollOffset -= itemHeight;
			}
			while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				currentItem++;
				scrollOffset += itemHeight;
			}
			scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
