/*
 * Shows a resource image as a transparent, non-touchable popup next to an anchor view. The
 * constructor builds an ImageView from the resource ID and keeps the ID, because show needs it
 * again. In show, computeWH decodes the image to get its intrinsic width and height. show then
 * shifts the anchor's on-screen top-left corner by that size according to the LocationGravity code
 * plus the caller's offsets, and places the popup at that absolute point.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * 帮助窗口展示
 * */

public class HelperPopupWindow extends PopupWindow {
    private Context context;
    private int resid=-1; // 用来展示PopupWindow的资源图片ID
    /**
     *
     * @param context
     * @param resid PopupWindow显示的资源图片ID
     */
    public HelperPopupWindow(Context context, int resid) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0)); // 透明PopupWindow背景
        setOutsideTouchable(true);
        // The popup itself takes no touches, so the image is for display only.
        setTouchable(false);
        ImageView iv = new ImageView(context);
        this.resid=resid;
        iv.setImageResource(resid);
        setContentView(iv);
    }

    /**
     * 显示PopupWindow
     * @param view 作为显示PopupWindow的参考View（popupWindow的位置就是在该View的位置基础上偏移 x_viewoff,y_viewoff）
     * @param locationgravity PopupWindow 相对 view的位置代码（1、2、4、5、6、8、9、10、16、20、24，其他值不调整位置）
     * @param x_viewoff PopupWindow 在view的X坐标的偏移
     * @param y_viewoff PopupWindow 在view的Y坐标的偏移
     */
    public void show(View view, int locationgravity, int x_viewoff, int y_viewoff)
    {
        try {
            int [] location=new int[2];
            view.getLocationOnScreen(location);
            // wh holds the decoded image's width and height; both stay 0 if no Resources are
            // available.
            int[] wh = computeWH(context.getResources(), resid);
            // Example: LEFT with the anchor at (300, 500), a 100 x 40 image and no offsets gives x
            // = 300 - 100 = 200 and y = 500 - 20 = 480. The image then ends at the anchor's left
            // edge, with its middle on the anchor's top edge.
            switch (locationgravity) {
                case LocationGravity.LEFT:
                    location[1] = location[1] - wh[1] / 2 + y_viewoff;
                    location[0] = location[0] - wh[0] + x_viewoff;
                    break;
                case LocationGravity.RIGHT:
                    location[1] = location[1] - wh[1] / 2 + y_viewoff;
                    location[0] += x_viewoff;
                    break;
                case LocationGravity.TOP:
                    location[1] = location[1] - wh[1] + y_viewoff;
                    location[0] = location[0] - wh[0] / 2 + x_viewoff;
                    break;
                case LocationGravity.LEFT_TOP:
                    location[1] = location[1] - wh[1] + y_viewoff;
                    location[0] = location[0] - wh[0] + x_viewoff;
                    break;
                case LocationGravity.RIGHT_TOP:
                    location[1] = location[1] - wh[1] + y_viewoff;
                    location[0] += x_viewoff;
                    break;
                case LocationGravity.BOTTOM:
                    location[1] += y_viewoff;
                    location[0] = location[0] - wh[0] / 2 + x_viewoff;
                    break;
                case LocationGravity.LEFT_BOTTOM:
                    location[1] += y_viewoff;
                    location[0] = location[0] - wh[0] + x_viewoff;
                    break;
                case LocationGravity.RIGHT_BOTTOM:
                    location[1] += y_viewoff;
                    location[0] += x_viewoff;
                    break;
                // CENTER, TOP_CENTER and BOTTOM_CENTER also use the anchor's width and height; the
                // cases above work from its top-left corner only.
                case LocationGravity.CENTER:
                    location[1] = location[1] + view.getHeight() / 2 - wh[1] / 2 + y_viewoff;
                    location[0] = location[0] + view.getWidth() / 2 - wh[0] / 2 + x_viewoff;
                    break;
                case LocationGravity.TOP_CENTER:
                    location[1] = location[1] - wh[1] + y_viewoff;
                    location[0] = location[0] + view.getWidth() / 2 - wh[0] / 2 + x_viewoff;
                    break;
                case LocationGravity.BOTTOM_CENTER:
                    location[1] = location[1] + view.getHeight() + y_viewoff;
                    location[0] = location[0] + view.getWidth() / 2 - wh[0] / 2 + x_viewoff;
                    break;
                // Unlisted codes leave the anchor's top-left corner as it is, without applying the
                // offsets.
                default:
                    break;
            }

            // NO_GRAVITY makes x and y absolute screen coordinates, matching getLocationOnScreen.
            showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
        }
        catch(Exception e)
        {
            // Any failure in measuring or showing is only printed, and the popup is not shown.
            e.printStackTrace();
        }

    }

    /**
     * Decodes the whole bitmap only to read its size; a null Resources returns {0, 0}.
     */
    public static int[] computeWH(Resources resources, int resourceId) {
        int[] wh = new int[2];
        if (resources != null) {
            // 根据资源ID获取响应的尺寸值
            Bitmap mBitmap = BitmapFactory.decodeResource(resources, resourceId);
            BitmapDrawable bDrawable = new BitmapDrawable(resources, mBitmap);

            wh[0] = bDrawable.getIntrinsicWidth();
            wh[1] = bDrawable.getIntrinsicHeight();
        }
        return wh;
    }
}
