/*
 * A draggable overlay window that shows live cell data during a voice test: location area, cell
 * id, signal level with an icon, network type and elapsed call time. getInstance creates one
 * shared instance, showFloatView and removeFloatView attach and detach it, and refreshFloatView
 * feeds it new readings. When another app is on top, refreshFloatView also brings the activity
 * class given at creation to the front. Touch handling moves the window, snaps it to the nearer
 * screen edge on release, switches between the left and right layouts, and saves position and side
 * through VoiceTestFloatViewManager for the next instance.
 */
package cn.cytenix.netrecord.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;

import java.text.SimpleDateFormat;

public class VoiceTestFloatView extends RelativeLayout {
	/**
	 * Static and shared by every instance; each constructor run overwrites its fields.
	 */
	private static WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
	/**
	 * removeFloatView resets this to null, so the next getInstance builds a fresh view at the
	 * saved position.
	 */
	private static VoiceTestFloatView voicetestfloatView = null;
	/**
	 * Guards addView and removeView, so a repeated show or remove call does nothing.
	 */
	private boolean isDisplay_voicetest = false;

	private int lac, ci, rxlev;
	long beginCallTime;

	/**
	 * Touch point inside the view at ACTION_DOWN. It is subtracted while moving so the window
	 * keeps the grab offset under the finger.
	 */
	private float mTouchX;
	private float mTouchY;
	private float x;
	private float y;

	private WindowManager windowManager = (WindowManager) getContext()
			.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

	private TextView tv_lac, tv_ci, tv_time, tv_rxlev, tv_nettype;
	private View view;
	private ImageView img;

	private boolean isMove = false;
	private boolean isRight = false;
	private Context context;
	private Class<?> mClass;
	private VoiceTestFloatViewManager mPreferenceManager = null;
	private String netType = "";;
	SimpleDateFormat format = new SimpleDateFormat("hh:MM:ss");

	public static VoiceTestFloatView getInstance(Context context,
			Class<?> aClass) {
		if (voicetestfloatView == null) {
			voicetestfloatView = new VoiceTestFloatView(context, aClass);
		}
		return voicetestfloatView;
	}

private	VoiceTestFloatView(Context context, Class<?> aClass) {
		super(context);
		this.context = context;
		this.mClass = aClass;
		isMove = false;
		isRight = false;
		mPreferenceManager = new VoiceTestFloatViewManager((context));
		// A TYPE_PHONE overlay that never takes focus and passes touches outside its bounds to the
		// windows behind it.
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowManagerParams.format = 1;
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Starts at the last saved position and side; before anything is saved this gives 0, 0 and
		// the left layout.
		windowManagerParams.x = (int) mPreferenceManager.getFloatX();
		windowManagerParams.y = (int) mPreferenceManager.getFloatY();
		windowManagerParams.width = LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;
		isRight = mPreferenceManager.isDisplayRight();
		initview();
	}

	public void showFloatView() {
		if (!isDisplay_voicetest) {
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(voicetestfloatView, windowManagerParams);
			isDisplay_voicetest = true;
		}
	}

	public void removeFloatView() {
		if (isDisplay_voicetest) {
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(voicetestfloatView);
			voicetestfloatView = null;
			isDisplay_voicetest = false;
		}
	}

	/**
	 * The readings are stored in fields before initdate runs, so touch-driven rebuilds through
	 * initview also show the newest values.
	 */
	public void refreshFloatView(int lac, int ci, int rxlev, String netType,
			long beginCallTime) {
		this.lac = lac;
		this.ci = ci;
		this.rxlev = rxlev;
		this.netType = netType;
		this.beginCallTime = beginCallTime;

		initdate();

		if (mClass != null) {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top task is checked. If it belongs to another package, the given activity
			// class is launched. FLAG_ACTIVITY_NEW_TASK is needed because context need not be an
			// Activity.
			ActivityManager.RunningTaskInfo cinfo = mActivityManager
					.getRunningTasks(1).get(0);
			if (cinfo.topActivity.getPackageName().equals(
					context.getApplicationInfo().packageName)) {
			} else {
				MyLog.d("awen", "当前应用为:" + cinfo.topActivity.getPackageName());

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(context, mClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
			}
		}
	}

	private void initview() {

		// The previous content is removed first, so a rebuild after a side change leaves only one
		// layout attached.
		if (view != null) {
			this.removeView(view);
		}
		// isRight, which is updated on touch release, picks the layout for the left or right edge.
		if (!isRight) {
			view = View.inflate(context, R.layout.call_overlay_left, null);
		} else {
			view = View.inflate(context, R.layout.call_overlay_right, null);
		}
		tv_lac = (TextView) view.findViewById(R.id.tv_lac);
		tv_ci = (TextView) view.findViewById(R.id.tv_ci);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_rxlev = (TextView) view.findViewById(R.id.tv_rxlev);
		tv_nettype = (TextView) view.findViewById(R.id.tv_type);
		img = (ImageView) view.findViewById(R.id.imageView);

		initdate();

		this.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initdate() {
		View view = this.view;
		try {
			// Nothing is filled in before the first inflation. Any exception while setting the
			// fields is only printed.
			if (view != null) {
				tv_lac.setText("LAC:" + lac);
				tv_ci.setText("CI:" + ci);
				// Elapsed ms since call start; 125000 ms gives h=0, m=2, s=5 and shows "00:02:05".
				long t = System.currentTimeMillis() - beginCallTime;
				long h = t / 1000 / 3600;
				long m = t / 1000 / 60 % 60;
				long s = t / 1000 % 60;
				// Seconds are zero-padded by hand: 5 s appends 5 after "00:00:0".
				if (s < 10) {
					tv_time.setText(String.format("%02d:%02d:0", h, m) + s);
				} else {
					tv_time.setText(String.format("%02d:%02d:", h, m) + s);
				}
				tv_rxlev.setText(rxlev + "");
				tv_nettype.setText(netType);
				// (rxlev + 113) / 2 inverts dBm = 2·ASU − 113, so -85 dBm becomes 14 before the
				// level lookup picks the icon index.
				img.setImageResource(GV.rxlev_imgs[PhoneInfoUtil
						.getGsmSignalLevel((rxlev + 113) / 2, 5)]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame serves as the status bar height, so y matches window
		// coordinates under TOP gravity.
		int statusBarHeight = frame.top;
		x = event.getRawX();
		y = event.getRawY() - statusBarHeight;
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

		switch (event.getAction()) {// 判断触屏类型
		case MotionEvent.ACTION_DOWN: // 触笔落下
			mTouchX = event.getX();
			mTouchY = event.getY();
			isMove = false;
			initview();
			break;
		case MotionEvent.ACTION_MOVE: // 触笔移动
			// Move events within 35 px of either screen edge are ignored and do not count as
			// dragging.
			if (x > 35 && screenWidth - x > 35) {
				isMove = true;
				updateViewPosition();
			}
			break;
		case MotionEvent.ACTION_UP: // 触笔抬起
			if (isMove) { // 判断View是否处于移动状态
				isMove = false;
				// Release snaps to the nearer edge. On a 1080 px screen, x 700 is past 540, so x
				// becomes 1080 and the right layout is used.
				if (x <= screenWidth / 2) {
					x = 0;
					isRight = false;
				} else {
					x = screenWidth;
					isRight = true;
				}
				// The content is rebuilt for the new side before repositioning, so the window is
				// placed with the matching layout.
				initview();
				updateViewPosition();
				// The snapped x, y and side are saved here, and the constructor reads them back as
				// the next start position.
				mPreferenceManager.setFloatX(x);
				mPreferenceManager.setFloatY(y);
				mPreferenceManager.setDisplayRight(isRight);
			} else {
				// A tap without dragging only rebuilds the content in place.
				initview();
			}
			mTouchY = mTouchX = 0;
			break;
		default:
			break;
		}
		// Every event is consumed; claiming ACTION_DOWN is what makes the later MOVE and UP events
		// arrive here.
		return true;
	}

	private void updateViewPosition() {
		try {
			// Window x and y are the raw touch point minus the grab offset. A failed layout update
			// is only printed.
			windowManagerParams.x = (int) (x - mTouchX);
			windowManagerParams.y = (int) (y - mTouchY);
			windowManager.updateViewLayout(this, windowManagerParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
