/*
 * A ScrollView whose touch handling can be switched off. While scrolling is disabled it neither
 * intercepts nor consumes touch events, so gestures pass on to its children and its parent.
 * Otherwise it behaves like a normal ScrollView.
 */
package cn.cytenix.netrecord.base.problem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ProblemScrollView extends ScrollView {
    private boolean isScrollable = true;

    public ProblemScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

    /**
     * Both shorter constructors delegate to the three-argument one, with null attributes and
     * default style 0.
     */
    public ProblemScrollView(Context context) {
        this(context, null);
    }

    public ProblemScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScrollable)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScrollable)
            return false;
        return super.onTouchEvent(ev);
    }
}
