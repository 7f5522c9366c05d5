/*
 * Copies a source bitmap onto a new RGB_565 bitmap of the same size, then overlays either a faint
 * image near the bottom-right corner or red wrapped text at the bottom-left. Both methods return
 * null for a null source, and also when drawing throws or runs out of memory, so callers must
 * handle null.
 */
package cn.cytenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class WatermarkUtils {
    /**
     * 在图片右下角叠加半透明的水印图片
     */
    public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark) {
        if (src == null) {
            return null;
        }
        try {
            int w = src.getWidth();
            int h = src.getHeight();

            // RGB_565 has no alpha channel, so transparent areas of src are not kept in the
            // result.
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas cv = new Canvas(bmp);
            // 在 0，0坐标开始画入原始位图
            cv.drawBitmap(src, 0, 0, null);
            // 开始加入水印
            Paint paint = new Paint();
            if (watermark != null) {
                int ww = watermark.getWidth();
                int wh = watermark.getHeight();
                // Alpha 50 of 255 draws the watermark at about 20% opacity.
                paint.setAlpha(50);//设置不透明度
                // The watermark's top-left corner is placed at (w - ww + 5, h - wh + 5). For a
                // 1000x800 image and a 200x100 watermark that is (805, 705).
                cv.drawBitmap(watermark, w - ww + 5, h - wh + 5, paint);// 在src的右下角画入水印
            }
            // 保存
            cv.save(Canvas.ALL_SAVE_FLAG);//保存所有图层
            cv.restore();//恢复
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在图片左下角绘制文字水印
     */
    public static Bitmap watermarkBitmap(Context context, Bitmap src, String title) {
        if (src == null) {
            return null;
        }
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas cv = new Canvas(bmp);
            // 在 0，0坐标开始画入原始位图
            cv.drawBitmap(src, 0, 0, null);
            // 开始加入水印
            if (title != null) {
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.RED);
                textPaint.setTextSize(34);
                // The text wraps to the full image width w at 34 px, left-aligned with normal line
                // spacing. A long title becomes several lines and makes the layout taller.
                StaticLayout layout = new StaticLayout(title, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                int wh = layout.getHeight();//文字高度
                //按原图的左下角画水印,同时左跟底部分别-5
                int startx = DensityUtil.dip2px(context, 5);//左边距5dp
                // Moves the origin so the layout's bottom sits one 5 dp margin above the image
                // bottom. For example, h = 800, a layout height of 80 and a margin of 10 px give y
                // = 710.
                cv.translate(startx, h - layout.getHeight() - DensityUtil.dip2px(context, 5));//底部距离5dp
                layout.draw(cv);
            }
            // 保存
            cv.save(Canvas.ALL_SAVE_FLAG);//保存所有图层
            cv.restore();//恢复
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }


}
