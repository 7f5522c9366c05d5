/*
 * Builds one row of a list of user-added websites: the name, the address, a delete button and a
 * one-pixel divider along the bottom. setItem returns the row for the caller to add, and it does
 * not add the row to this view. The delete button removes the entry from the database through
 * WebSiteDB, takes the row out of the LinearLayout passed to setItem and removes the site's key
 * from the selection preferences. The list view subclass uses this class as its base.
 */
package cn.cytenix.netrecord.internettest;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.WebSiteDB;
import cn.cytenix.util.DensityUtil;

public class WebSiteByselfItemView extends RelativeLayout {
    public WebSiteByselfItemView(Context context) {
        super(context);
    }
    /**
     * Replaced by a new helper on every delete click.
     */
    private SQLiteHelperOfConfig sqlHelper;
    /**
     * linearLayout is used only by the delete handler to remove the row, so the caller must add
     * the returned row to that same layout.
     */
    public RelativeLayout setItem(final Context context,
                                  final LinearLayout linearLayout, String WebSiteName,
                                  String WebSite) {
        final RelativeLayout rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 60));
        rl.setLayoutParams(rlp);

        // site name
        final TextView tvwebsitename = new TextView(context);
        tvwebsitename.setText(WebSiteName);
        tvwebsitename.setTextColor(context.getResources().getColor(
                R.color.white));
        // Shrinks the font until the name fits the 100 dp width of its label.
        tvwebsitename.setTextSize(GetFitFontSize(context,
                tvwebsitename.getText().toString(),
                DensityUtil.dip2px(context, 100)));
        ViewGroup.MarginLayoutParams wp = new ViewGroup.MarginLayoutParams(DensityUtil.dip2px(
                context, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams websitenamelp = new RelativeLayout.LayoutParams(
                wp);
        // The name sits 10 dp from the top and the address 35 dp from the top, stacking both in
        // the 60 dp row.
        websitenamelp.setMargins(DensityUtil.dip2px(context, 10),
                DensityUtil.dip2px(context, 10), 0, 0);
        rl.addView(tvwebsitename, websitenamelp);

        // site address
        final TextView tvwebsite = new TextView(context);
        tvwebsite.setText(WebSite);
        tvwebsite.setSingleLine(true);
        tvwebsite.setEllipsize(TextUtils.TruncateAt.END);
        tvwebsite.setTextColor(context.getResources()
                .getColor(R.color.lightgray));
        wp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams websitelp = new RelativeLayout.LayoutParams(
                wp);
        // The 40 dp right margin leaves room for the 30 dp delete button and its 8 dp margin.
        websitelp.setMargins(DensityUtil.dip2px(context, 10),
                DensityUtil.dip2px(context, 35),
                DensityUtil.dip2px(context, 40), 0);
        rl.addView(tvwebsite, websitelp);

        Button btndelete = new Button(context);
        btndelete.setWidth(DensityUtil.dip2px(context, 30));
        btndelete.setHeight(DensityUtil.dip2px(context, 30));
        btndelete.setBackgroundResource(R.drawable.btn_close2);

        wp = new ViewGroup.MarginLayoutParams(DensityUtil.dip2px(context, 30),
                DensityUtil.dip2px(context, 30));
        wp.setMargins(0, 0, DensityUtil.dip2px(context, 8), 0);
        RelativeLayout.LayoutParams deletelp = new RelativeLayout.LayoutParams(
                wp);
        deletelp.addRule(RelativeLayout.CENTER_VERTICAL);
        deletelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addView(btndelete, deletelp);

        View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(
                R.color.blue_line));
        RelativeLayout.LayoutParams rlp_line = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        rlp_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(view, rlp_line);

        btndelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // remove the site from the database
                sqlHelper = new SQLiteHelperOfConfig(context);
                SQLiteDatabase db = sqlHelper.getReadableDatabase();
                // The entry is matched by name and address as read from the labels when the button
                // is clicked.
                WebSiteDB.delete(db, tvwebsitename.getText().toString(),
                        tvwebsite.getText().toString());
                db.close();
                // remove the row from the list
                linearLayout.removeView(rl);
                // drop its selection state
                SharedPreferences sp = context.getSharedPreferences(
                        "ONEKEYTEST_WEBSITE_SELECTED_LIST", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(tvwebsite.getText().toString()
                        .replace("http://", ""));
                editor.commit();
            }
        });
        return rl;
    }

    // largest font size (from 16 down) at which str fits in widght pixels
    private static int GetFitFontSize(Context context, String str, int widght) {
        int fontsize = 16;
        TextView tv = new TextView(context);
        tv.setTextSize(fontsize);
        Paint paint = new Paint();
        paint = tv.getPaint();
        float lenght = paint.measureText(str);
        while (lenght > widght) {
            fontsize--;
            tv.setTextSize(fontsize);
            lenght = paint.measureText(str);
        }
        return fontsize;
    }
}
