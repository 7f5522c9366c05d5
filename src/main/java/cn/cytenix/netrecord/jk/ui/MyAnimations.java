package cn.cytenix.netrecord.jk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * Animations of the round menu: the centre icon turns, the buttons around it grow in and shrink
 * out about their own centres.
 */
public class MyAnimations {

	/**
	 * Turns a view about its centre from fromDegrees to toDegrees and keeps the end angle.
	 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	/**
	 * Shows every child and lets it take clicks again.
	 */
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.startAnimation(getScaleAnimation(0f, 1f, durationMillis));
		}
	}

	/**
	 * Shrinks every child away; they take no clicks until shown again.
	 */
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			child.setClickable(false);
			child.startAnimation(getScaleAnimation(1f, 0f, durationMillis));
		}
	}

	private static Animation getScaleAnimation(float from, float to, int durationMillis) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(from, to));
		set.setDuration(durationMillis);
		set.setFillAfter(true);
		return set;
	}
}
