/*
 * Keeps a single-line, centered TextView's text inside its width by shrinking the font. Sizes run
 * from maxTextSize down to minTextSize, in pixels. Every width change and every text change calls
 * refitText, which tries sizes on a separate Paint copy and applies only the final size to the
 * view.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

public class FontFitTextView extends TextView {

    private Paint testPaint;
    private float maxTextSize = 14.f;//TextView中字体最大的像素值
    private float minTextSize = 10.f;//TextView中字体最小的像素值

    private final int MINTEXTSIZESP_DEFAULT=10;
    private final int MAXTEXTSIZESP_DEFAULT=12;

    public FontFitTextView(Context context) {
        super(context);
        initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.FontFitTextView);

        // Indexes 0 and 1 follow the attribute order in the FontFitTextView styleable. Unset
        // values default to 10 sp and 12 sp, converted to pixels.
        minTextSize = typedArray.getDimensionPixelSize(0,
                DensityUtil.sp2px(context,MINTEXTSIZESP_DEFAULT));
        maxTextSize = typedArray.getDimensionPixelSize(1,
                DensityUtil.sp2px(context,MAXTEXTSIZESP_DEFAULT));

        setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);

        typedArray.recycle();
    }
    private void initialise() {

        testPaint = new Paint();
        testPaint.set(this.getPaint());

        testPaint.setTypeface(getTypeface());
        this.setSingleLine(true);
        this.setGravity(Gravity.CENTER);
    }

    /* Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private void refitText(String text, int textWidth) {

        // getWidth() is 0 before layout, so text changes before then do nothing, and the first
        // onSizeChanged does the fit.
        if (textWidth > 0) {
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

            float trySize = maxTextSize;


            testPaint.setTextSize(trySize);
            // Example: max 20, min 14, and the text is still too wide at 15. The size drops to 14,
            // the clamp breaks out of the loop, and 14 is applied even though the text may still
            // overflow.
            while ((trySize > minTextSize) && testPaint.measureText(text) > availableWidth) {
                trySize -= 1;
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
                testPaint.setTextSize(trySize);
            }

            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the width bounds a single line, so height-only changes skip the refit.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        refitText(text.toString(), this.getWidth());

    }


}
