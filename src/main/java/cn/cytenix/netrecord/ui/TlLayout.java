/*
 * Draws a grid of colored cells, one row per inner list, with each cell's text centered on a
 * background parsed from its color string. White separator lines are drawn over the cells
 * afterwards. Rows split the view height evenly. Within a row, either all cells share the width
 * equally, or the first cell gets a fixed width and the rest split what remains. The constructor
 * loads four sample rows from string resources, and setDatas or setData replace them and choose
 * the column mode.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TlLayout extends View {

    /**
     * A value of -1 means equal-width columns. Any other value is the first column's width in
     * pixels, and the other cells split the rest.
     */
    private int firstColumnWidth = -1;


    /**
     * Each inner list is one row, with its first cell at index 0. Rows may have different lengths.
     */
    private List<ArrayList<TlObj>> datas = new ArrayList<>();

    private Paint paint = new Paint();
    /**
     * Also serves as the pen for the white separator lines.
     */
    private TextPaint textPaint;

    public TlLayout(Context context) {
        this(context, null);
    }


    public TlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);// 设置为实心

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.WHITE);
        test();
    }

    /**
     * Fills four rows from paired text and color string arrays and sets a 50 dp first column. Each
     * color array needs at least as many entries as its text array, and every color must be a
     * string that Color.parseColor accepts.
     */
    public void test() {
        datas.clear();
        firstColumnWidth = DensityUtil.dip2px(getContext(), 50);

        ArrayList<TlObj> list = new ArrayList<>();
        String[] texts = getResources().getStringArray(R.array.tl_gsm_text);
        String[] colors = getResources().getStringArray(R.array.tl_gsm_color);
        for (int i = 0; i < texts.length; i++) {
            TlObj obj = new TlObj();
            obj.setText(texts[i]);
            obj.setColor(colors[i]);
            list.add(obj);
        }
        datas.add(list);


        list = new ArrayList<>();
        texts = getResources().getStringArray(R.array.tl_td_text);
        colors = getResources().getStringArray(R.array.tl_td_color);
        for (int i = 0; i < texts.length; i++) {
            TlObj obj = new TlObj();
            obj.setText(texts[i]);
            obj.setColor(colors[i]);
            list.add(obj);
        }
        datas.add(list);

        list = new ArrayList<>();
        texts = getResources().getStringArray(R.array.tl_lte_text);
        colors = getResources().getStringArray(R.array.tl_lte_color);
        for (int i = 0; i < texts.length; i++) {
            TlObj obj = new TlObj();
            obj.setText(texts[i]);
            obj.setColor(colors[i]);
            list.add(obj);
        }
        datas.add(list);


        list = new ArrayList<>();
        texts = getResources().getStringArray(R.array.tl_lte_sinr_text);
        colors = getResources().getStringArray(R.array.tl_lte_sinr_color);
        for (int i = 0; i < texts.length; i++) {
            TlObj obj = new TlObj();
            obj.setText(texts[i]);
            obj.setColor(colors[i]);
            list.add(obj);
        }
        datas.add(list);
        invalidate();
    }


    public String getRandColor() {
        String R, G, B;
        Random random = new Random();

        // nextInt(256) returns 0 to 255, whose hex form has one or two digits. The padding below
        // adds a leading zero to single digits, so 10 becomes 0A and the result is always #RRGGBB.
        R = Integer.toHexString(random.nextInt(256)).toUpperCase();
        G = Integer.toHexString(random.nextInt(256)).toUpperCase();
        B = Integer.toHexString(random.nextInt(256)).toUpperCase();

        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;

        return "#" + R + G + B;
    }

    public void setDatas(List<ArrayList<TlObj>> datas) {
        // Stores the caller's list itself rather than a copy, and switches to equal-width columns.
        this.datas = datas;
        this.firstColumnWidth = -1;
        invalidate();
    }

    public void setData(List<ArrayList<TlObj>> datas, int firstColumnWidth) {
        this.datas = datas;
        // Works like setDatas but fixes the first column width in pixels; passing -1 still selects
        // equal widths.
        this.firstColumnWidth = firstColumnWidth;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.setBackgroundColor(Color.WHITE);

        if (datas.size() == 0) {
            return;
        }
        float dexHeight, dexWidth, tmpfirstColumnWidth;
        int width = getWidth();
        int height = getHeight();
        dexHeight = height * 1.0f / datas.size();

        // Text size follows row height minus 8 dp. At density 1, a 75 px row clamps to 10 px, a 15
        // px row gets 7 px, and a row under 8 px gets 80% of its height.
        if (dexHeight - DensityUtil.dip2px(getContext(), 8) < 0) {
            textPaint.setTextSize(dexHeight * 0.8f);
        } else if (dexHeight - DensityUtil.dip2px(getContext(), 8) > DensityUtil.dip2px(getContext(), 10)) {
            textPaint.setTextSize(DensityUtil.dip2pxf(getContext(), 10));
        } else {
            textPaint.setTextSize(dexHeight - DensityUtil.dip2px(getContext(), 8));
        }

        for (int i = 0; i < datas.size(); i++) {
            if (firstColumnWidth == -1) {
                dexWidth = width * 1.0f / datas.get(i).size();
            } else {
                // The remaining width is split over size - 1 cells. Example: 400 px wide with a 50
                // px first column and six cells gives 70 px per cell.
                dexWidth = (width - firstColumnWidth) * 1.0f / (datas.get(i).size() - 1);
            }
            // In equal mode the first cell takes the common width, so one cell formula serves both
            // modes.
            tmpfirstColumnWidth = firstColumnWidth == -1 ? dexWidth : firstColumnWidth;

            for (int j = 0; j < datas.get(i).size(); j++) {
                paint.setColor(Color.parseColor(datas.get(i).get(j).getColor()));

                // Cell 0 spans from 0 to the first column width. Cell j spans from first + (j - 1)
                // * dexWidth to first + j * dexWidth.
                canvas.drawRect((j == 0 ? 0 : tmpfirstColumnWidth + (j - 1) * dexWidth), i * dexHeight, (j == 0 ? tmpfirstColumnWidth : tmpfirstColumnWidth + j * dexWidth), (i + 1) * dexHeight, paint);
                textPaint.setTextAlign(Align.CENTER);
                if (j == 0) {
                    textPaint.setColor(Color.WHITE);
                } else {
                    textPaint.setColor(Color.BLACK);
                }
                // Text is centered horizontally in the cell, with its baseline placed one descent
                // below the row's middle.
                canvas.drawText(datas.get(i).get(j).getText(), (j == 0 ? tmpfirstColumnWidth : dexWidth) / 2.0f + (j == 0 ? 0 : (j - 1) * dexWidth + tmpfirstColumnWidth), i * dexHeight + dexHeight / 2f + textPaint.descent(), textPaint);
            }
        }
        // A second pass draws all separators after every fill, so no later cell can paint over a
        // line.
        textPaint.setColor(Color.WHITE);
        for (int i = 0; i < datas.size(); i++) {
            if (firstColumnWidth == -1) {
                dexWidth = width * 1.0f / datas.get(i).size();
            } else {
                dexWidth = (width - firstColumnWidth) * 1.0f / (datas.get(i).size() - 1);
            }

            tmpfirstColumnWidth = firstColumnWidth == -1 ? dexWidth : firstColumnWidth;

            // Draws a vertical line at the left edge of each cell after the first. Every row
            // except the first also gets a horizontal line along its top edge.
            for (int j = 1; j < datas.get(i).size(); j++) {
                canvas.drawLine(tmpfirstColumnWidth + (j - 1) * dexWidth, i * dexHeight, tmpfirstColumnWidth + (j - 1) * dexWidth, (i + 1) * dexHeight, textPaint);
            }
            if (i > 0) {
                canvas.drawLine(0, i * dexHeight, width, i * dexHeight, textPaint);
            }
        }
    }

    /**
     * Holds the text and color string for one cell. Because it is a non-static inner class, each
     * instance needs an enclosing TlLayout.
     */
    public class TlObj {
        private String text;
        private String color;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

}
