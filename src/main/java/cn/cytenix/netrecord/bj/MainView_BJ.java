/*
 * Extends the main screen with a function-dependent title and a guide that is shown once per guide
 * version, and only when the app is online and has DW or map functions.
 */
package cn.cytenix.netrecord.bj;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import cn.cytenix.netrecord.base.MainView;
import cn.cytenix.netrecord.ui.FuncUtil;

public class MainView_BJ extends MainView {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The offline flag defaults to true, so the guide stays hidden until "false" has been
		// saved under OFFLINE_FLAG.
		boolean isOffline = getSharedPreferences("OFFLINE_CONFIG", Activity.MODE_PRIVATE).getBoolean("OFFLINE_FLAG", true);
		if (!isOffline && (FuncUtil.getInstance().haveDwFuncs() || FuncUtil.getInstance().haveFunc("电子地图"))) {
			SharedPreferences preferences = getSharedPreferences(GuideView.class.getName(), Activity.MODE_PRIVATE);
			//用于取得最后一次保存的guide版本号
			int oldversion = preferences.getInt("version", 0);
			// A missing value reads as 0, so the first eligible start shows the guide. The new
			// version is saved before launching, so each version is shown once.
			if (oldversion < GuideView.Version) {
				//存入数据
				Editor editor = preferences.edit();
				editor.putInt("version", GuideView.Version);
				editor.commit();
				Intent intent = new Intent(this, GuideView.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public Spannable setTitle() {
		// The title is chosen by priority: DW functions first, then the "电子地图" function, otherwise
		// the default title.
		String s = FuncUtil.getInstance().haveDwFuncs() ? getString(R.string.main_title_dw) : (FuncUtil.getInstance().haveFunc("电子地图") ? getString(R.string.main_title_specialty) : getString(R.string.main_title));
		Spannable mSpannable = new SpannableString(s);
		// Characters 0–1 are set to 24dip and index 3 to the end to 18dip, while index 2 keeps the
		// default size. The chosen title needs at least three characters, or setSpan throws.
		mSpannable.setSpan(new AbsoluteSizeSpan(24, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    //设置字体大小 true表示前面的字体大小单位为dip
		mSpannable.setSpan(new AbsoluteSizeSpan(18, true), 3, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    //设置字体大小 true表示前面的字体大小单位为dip
		return mSpannable;
	}
}
