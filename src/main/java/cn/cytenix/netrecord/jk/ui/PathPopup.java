/*
 * Builds a full-screen popup menu in which six image buttons sit on a ring around a central globe
 * icon, with enter and exit animations. The constructor sizes the window to the display and builds
 * the view tree through init() and the two init* helpers. show(View) puts the popup on screen and
 * then starts the enter animations. Tapping a ring button reports its index 0–5 to the registered
 * OnClickPathItemListener. Tapping the background or the icon runs hide(), which dismisses the
 * window only when the icon's reverse rotation ends.
 */
package cn.cytenix.netrecord.jk.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

public class PathPopup extends PopupWindow {
	/**
	 * Supplies the context for every view built here, for the dp-to-pixel conversions and for the
	 * display size.
	 */
	private Activity mActivity;
	/**
	 * Value held for callers through setTag/getTag; nothing in the popup reads it.
	 */
	private Object tag;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * Root content view; it fills the window so that a tap anywhere off the buttons reaches its
	 * click listener.
	 */
	private RelativeLayout pathMenuLayout;
	private RelativeLayout composerImageButtonsWrapper;// 放置按钮的容器
	private RelativeLayout composerImageButtonsShowHideImageButton;// 展开隐藏按钮的容器
	private ImageView composerImageButtonsShowHideImageButtonIcon;// 展开隐藏按钮


	/**
	 * While this is null, the ring buttons ignore clicks and the popup stays open.
	 */
	private OnClickPathItemListener mOnClickPathItemListener = null;

	public interface OnClickPathItemListener {
		/**
		 * id is the button's position in the ring, 0 to 5; it differs from the view tag, which
		 * runs 1 to 6.
		 */
		void OnClickItem(View view, int id);
	}

	/**
	 * 构造方法
	 */
	public PathPopup(Activity mActivity) {

		super(mActivity);

		this.mActivity = mActivity;

		// The window takes the full display width and height, so the transparent root catches taps
		// anywhere on the screen.
		WindowManager wm = mActivity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setWidth(width);
		this.setHeight(height);
		// The popup background is a transparent ColorDrawable, so nothing shows behind the ring.
		this.setBackgroundDrawable(new ColorDrawable());
		// init() builds its views from mActivity, so that field must be set before this call.
		this.setContentView(init());
	}

	/**
	 * 初始化
	 */
	private RelativeLayout init() {

		// These three fields must exist before the two init* helpers run, because the helpers
		// configure them and add the icon into its container.
		composerImageButtonsWrapper = new RelativeLayout(mActivity);
		composerImageButtonsShowHideImageButton = new RelativeLayout(mActivity);
		composerImageButtonsShowHideImageButtonIcon = new ImageView(mActivity);
		initComposerImageButtonsShowHideImageButton();
		initComposerImageButtonsWrapper();

		pathMenuLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// RelativeLayout treats any non-zero rule argument as TRUE; -1 is the value of
		// RelativeLayout.TRUE.
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		pathMenuLayout.setLayoutParams(mLayoutParams);
		// Views drawn later sit on top, so the button wrapper, added second, covers the globe disc
		// where they overlap.
		pathMenuLayout.addView(composerImageButtonsShowHideImageButton);
		pathMenuLayout.addView(composerImageButtonsWrapper);
		// A tap on the empty full-screen area closes the menu with the exit animation.
		pathMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PathPopup.this.hide();
			}
		});

		return pathMenuLayout;
	}

	/**
	 * Places six 60dp buttons inside a centred 240dp square, so the buttons' centres lie on a
	 * circle of radius 80dp about the square's centre, 60 degrees apart.
	 */
	private void initComposerImageButtonsWrapper() {

		// wrapper 放置六个按钮的容器
		RelativeLayout.LayoutParams cbwrllp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity,240),
				DensityUtil.dip2px(mActivity,240));
		cbwrllp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		composerImageButtonsWrapper.setLayoutParams(cbwrllp);
		composerImageButtonsWrapper.setBackgroundResource(android.R.color.transparent);
		composerImageButtonsWrapper.setPadding(0, 0, 0, 0);

		// 六个按钮的容器
		// composerButton1 第一个按钮
		ImageButton imagebutton1 = new ImageButton(mActivity);
		// The tags 1 to 6 mark the buttons; the listener receives the separate index passed in
		// each click handler.
		imagebutton1.setTag(1);
		RelativeLayout.LayoutParams imagebuttonParams1 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity,
				60), DensityUtil.dip2px(mActivity,60));
		imagebuttonParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		imagebuttonParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		// Right margin 10 and bottom margin 90 put the centre at x 200, y 120 of the 240dp square:
		// 80dp right of the middle, at the 0-degree point.
		imagebuttonParams1.setMargins(0, 0, DensityUtil.dip2px(mActivity,10), DensityUtil.dip2px(mActivity,90));
		imagebutton1.setLayoutParams(imagebuttonParams1);
		imagebutton1.setBackgroundResource(R.drawable.bg_basedatas);
		imagebutton1.setPadding(0, 0, 0, 0);
		imagebutton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickPathItemListener != null) {
					// The window is dismissed before the listener runs, so anything the listener
					// opens is not covered by this popup.
					PathPopup.this.dismiss();
					mOnClickPathItemListener.OnClickItem(v, 0);
				}
			}
		});
		composerImageButtonsWrapper.addView(imagebutton1);

		// composerButton2 第二个按钮
		ImageButton imagebutton2 = new ImageButton(mActivity);
		imagebutton2.setTag(2);
		RelativeLayout.LayoutParams imagebuttonParams2 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity,
				60), DensityUtil.dip2px(mActivity,60));
		imagebuttonParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		imagebuttonParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		// Right margin 50 gives a centre x of 160 (dx 40); top margin 20.717968 gives a centre y
		// of 50.718 (dy 69.282, which is 40·√3). The distance is √(1600+4800) = 80dp, at the
		// 60-degree point.
		imagebuttonParams2.setMargins(0, DensityUtil.dip2px(mActivity,(float) 20.717968), DensityUtil.dip2px(mActivity,50), 0);
		imagebutton2.setLayoutParams(imagebuttonParams2);
		imagebutton2.setBackgroundResource(R.drawable.bg_nerl);
		imagebutton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickPathItemListener != null) {
					PathPopup.this.dismiss();
					mOnClickPathItemListener.OnClickItem(v, 1);
				}
			}
		});
		composerImageButtonsWrapper.addView(imagebutton2);

		// composerButton3 第三个按钮
		ImageButton imagebutton3 = new ImageButton(mActivity);
		imagebutton3.setTag(3);
		RelativeLayout.LayoutParams imagebuttonParams3 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity,
				60), DensityUtil.dip2px(mActivity,60));
		imagebuttonParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		imagebuttonParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		// Mirror of the second button on the left side: the upper-left point at 120 degrees.
		imagebuttonParams3.setMargins(DensityUtil.dip2px(mActivity,50), DensityUtil.dip2px(mActivity,(float) 20.717968), 0, 0);
		imagebutton3.setLayoutParams(imagebuttonParams3);
		imagebutton3.setBackgroundResource(R.drawable.bg_baseparams);
		imagebutton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickPathItemListener != null) {
					PathPopup.this.dismiss();
					mOnClickPathItemListener.OnClickItem(v, 2);
				}
			}
		});
		composerImageButtonsWrapper.addView(imagebutton3);

		// composerButton4 第四个按钮
		ImageButton imagebutton4 = new ImageButton(mActivity);
		imagebutton4.setTag(4);
		RelativeLayout.LayoutParams imagebuttonParams4 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity,
				60), DensityUtil.dip2px(mActivity,60));
		imagebuttonParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		imagebuttonParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		// Mirror of the first button: the left point at 180 degrees, 80dp left of the centre.
		imagebuttonParams4.setMargins(DensityUtil.dip2px(mActivity,10), 0, 0, DensityUtil.dip2px(mActivity,90));
		imagebutton4.setLayoutParams(imagebuttonParams4);
		imagebutton4.setBackgroundResource(R.drawable.bg_cellperformance);
		imagebutton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickPathItemListener != null) {
					PathPopup.this.dismiss();
					mOnClickPathItemListener.OnClickItem(v, 3);
				}
			}
		});
		composerImageButtonsWrapper.addView(imagebutton4);

		// composerButton5 第五个按钮
		ImageButton imagebutton5 = new ImageButton(mActivity);
		imagebutton5.setTag(5);
		RelativeLayout.LayoutParams imagebuttonParams5 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity,
				60), DensityUtil.dip2px(mActivity,60));
		imagebuttonParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		imagebuttonParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		// Lower-left point at 240 degrees: the second button's offsets mirrored to the left and
		// the bottom.
		imagebuttonParams5.setMargins(DensityUtil.dip2px(mActivity,50), 0, 0, DensityUtil.dip2px(mActivity,(float) 20.717968));
		imagebutton5.setLayoutParams(imagebuttonParams5);
		imagebutton5.setBackgroundResource(R.drawable.bg_netwarn);
		imagebutton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickPathItemListener != null) {
					PathPopup.this.dismiss();
					mOnClickPathItemListener.OnClickItem(v, 4);
				}
			}
		});
		composerImageButtonsWrapper.addView(imagebutton5);

		// composerButton6 第六个按钮
		ImageButton imagebutton6 = new ImageButton(mActivity);
		imagebutton6.setTag(6);
		RelativeLayout.LayoutParams imagebuttonParams6 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity,
				60), DensityUtil.dip2px(mActivity,60));
		imagebuttonParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		imagebuttonParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		// Lower-right point at 300 degrees, which closes the ring of six.
		imagebuttonParams6.setMargins(0, 0, DensityUtil.dip2px(mActivity,50), DensityUtil.dip2px(mActivity,(float) 20.717968));
		imagebutton6.setLayoutParams(imagebuttonParams6);
		imagebutton6.setBackgroundResource(R.drawable.bg_gj);
		imagebutton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickPathItemListener != null) {
					PathPopup.this.hide();
					mOnClickPathItemListener.OnClickItem(v, 5);
				}
			}
		});
		composerImageButtonsWrapper.addView(imagebutton6);
	}

	/**
	 * Builds the centre: a 160dp disc with a background image, centred in the root, holding a 70dp
	 * centred globe icon.
	 */
	private void initComposerImageButtonsShowHideImageButton() {

		// 展开隐藏按钮图标
		RelativeLayout.LayoutParams cbshbirllp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity,70),
				DensityUtil.dip2px(mActivity,70));
		cbshbirllp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		composerImageButtonsShowHideImageButtonIcon.setLayoutParams(cbshbirllp);
		composerImageButtonsShowHideImageButtonIcon.setImageResource(R.drawable.bg_public_globe);
		// A tap on the icon also closes the menu with the reverse rotation.
		composerImageButtonsShowHideImageButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PathPopup.this.hide();
			}
		});

		// 展开隐藏按钮容器
		composerImageButtonsShowHideImageButton.setBackgroundResource(R.drawable.pan_gis_bg);
		RelativeLayout.LayoutParams cbshbrllp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity,160),
				DensityUtil.dip2px(mActivity,160));
		cbshbrllp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		composerImageButtonsShowHideImageButton.setLayoutParams(cbshbrllp);
		composerImageButtonsShowHideImageButton
				.addView(composerImageButtonsShowHideImageButtonIcon);

	}

	/**
	 * Enter animation: the icon turns through 0 to 360 and the wrapper's buttons animate in, both
	 * with the argument 300. It must run after the window is shown.
	 */
	private void show() {

		composerImageButtonsShowHideImageButtonIcon.startAnimation(MyAnimations
				.getRotateAnimation(0, 360, 300));
		MyAnimations.startAnimationsIn(composerImageButtonsWrapper, 300);

	}

	/**
	 * Exit animation; the window is removed only in onAnimationEnd, so the buttons stay visible
	 * until the icon's reverse turn finishes.
	 */
	private void hide() {

		// 动画结束后关闭弹窗
		Animation anim = MyAnimations.getRotateAnimation(0, -360, 300);
		// The listener is attached before startAnimation so that the end callback is not missed.
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PathPopup.this.dismiss();
			}
		});
		composerImageButtonsShowHideImageButtonIcon.startAnimation(anim);
		// The buttons animate out alongside the icon; their animation does not decide when the
		// window is dismissed.
		MyAnimations.startAnimationsOut(composerImageButtonsWrapper, 300);

	}

	/**
	 * Public entry point: view only supplies the window token. The popup is anchored at the
	 * top-left corner, offset 0,0, and fills the screen.
	 */
	public void show(View view) {
		this.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		this.show();
	}

	/**
	 * 设置菜单内容项点击的监听器.
	 * 
	 * @param mOnClickPathItemListener
	 *            事件监听.
	 */
	public void setOnClickPathItemListener(OnClickPathItemListener mOnClickPathItemListener) {
		// Pass null to make the ring buttons do nothing when tapped.
		this.mOnClickPathItemListener = mOnClickPathItemListener;
	}

}
