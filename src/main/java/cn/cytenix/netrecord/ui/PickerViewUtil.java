/*
 * Shows or hides a picker view with an animation: up makes the view visible and plays the up
 * animation, while down sets it GONE and then starts the down animation on it.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.cytenix.netrecord.base.R;

public class PickerViewUtil {
	public static void up(View pickerview, Context context) {
		pickerview.setVisibility(View.VISIBLE);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.up);
		pickerview.startAnimation(hyperspaceJumpAnimation);
	}

	public static void down(View pickerview, Context context) {
		pickerview.setVisibility(View.GONE);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.down);
		pickerview.startAnimation(hyperspaceJumpAnimation);

	}

}
