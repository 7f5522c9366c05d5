package cn.cytenix.netrecord.pm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 可横向滚动的标签栏：手指抬起后每100ms检查一次滚动位置，位置不再变化时告知滚动已停止，
 * 以及停在左边、右边还是中间
 */
public class ScrollViewCustom extends HorizontalScrollView
{
	private Runnable scrollerTask;
	private int initialPosition;
	private int checkInterval = 100;
	private OnScrollStopListner onScrollStopListner;

	public interface OnScrollStopListner
	{
		void onScrollStoped();

		void onScrollToLeftEdge();

		void onScrollToRightEdge();

		void onScrollToMiddle();
	}

	public ScrollViewCustom(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		scrollerTask = new Runnable()
		{
			public void run()
			{
				int newPosition = getScrollX();
				// 位置和上次检查时一样，滚动已停止；否则记下位置，100ms后再查
				if (initialPosition - newPosition == 0)
				{
					if (onScrollStopListner != null)
					{
						onScrollStopListner.onScrollStoped();
						View child = getChildAt(0);
						if (newPosition <= 0)
						{
							onScrollStopListner.onScrollToLeftEdge();
						} else if (child == null
								|| newPosition + getWidth() >= child.getWidth())
						{
							onScrollStopListner.onScrollToRightEdge();
						} else
						{
							onScrollStopListner.onScrollToMiddle();
						}
					}
				} else
				{
					initialPosition = getScrollX();
					postDelayed(scrollerTask, checkInterval);
				}
			}
		};
	}

	public void setOnScrollStopListner(OnScrollStopListner listner)
	{
		onScrollStopListner = listner;
	}

	public void startScrollerTask()
	{
		initialPosition = getScrollX();
		postDelayed(scrollerTask, checkInterval);
	}
}
