package cn.cytenix.netrecord.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import cn.cytenix.netrecord.base.R;

/**
 * 界面切换与按钮点击动画
 */
public class SwitchingAnim {

	/** 进入新界面：从右侧推入 */
	public static void forward(Activity activity) {
		activity.overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);
	}

	/** 返回上一界面：关闭界面，向右侧推出 */
	public static void backward(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
	}

	/** 标题栏返回按钮：按钮点击效果，关闭界面并播放返回动画 */
	public static void back(Activity activity, View btn) {
		ClickEffect(activity, btn);
		activity.finish();
		backward(activity);
	}

	/** 组件点击按钮动画 */
	public static void ClickEffect(Context context, View view) {
		if (view != null)
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_alpha));
	}
}
