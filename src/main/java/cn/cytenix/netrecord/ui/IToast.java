/*
 * Shows a centered toast whose custom view is a toast_bg panel holding white, centered text at the
 * given sp size.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

public class IToast {
	/**
	 * 信息提示，居中提示信息
	 * 
	 * @param fontsize 单位为sp
	 */
	public static void show(Context context,String msg,float fontsize) {
		RelativeLayout rl = new RelativeLayout(context);
		rl.setBackgroundResource(R.drawable.toast_bg);
		RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.leftMargin=DensityUtil.dip2px(context,10);
		rlp.rightMargin=DensityUtil.dip2px(context,10);
		rl.setLayoutParams(rlp);
		TextView tv=new TextView(context);
		tv.setText(msg);
		tv.setTextColor(Color.WHITE);
		// fontsize is applied as sp, so it follows the user's font scale, unlike the dp margins.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
		tv.setGravity(Gravity.CENTER);
		ViewGroup.MarginLayoutParams valuemlp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams valuelp =new RelativeLayout.LayoutParams(valuemlp);
		valuelp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 20 dp margins on every side keep the background padded around the text.
		valuelp.setMargins((int)DensityUtil.dip2px(context, 20),
				(int)DensityUtil.dip2px(context, 20),
				(int)DensityUtil.dip2px(context, 20),
				(int)DensityUtil.dip2px(context, 20));
		rl.addView(tv, valuelp);

		// The application context keeps the toast from holding on to an activity passed in as
		// context. Each call builds and shows a fresh Toast.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(rl);
		toast.show();
	}
}
