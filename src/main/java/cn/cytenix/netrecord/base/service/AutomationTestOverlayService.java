/*
 * Shows a floating button over other apps, telling the user that an automated test is running, for
 * as long as the service lives. onCreate builds the window parameters, inflates the layout and
 * adds it to the window manager. The touch listener moves the window under the finger by changing
 * those same shared parameters and re-applying them. onDestroy removes the view. The service
 * cannot be bound, and the click handler does nothing.
 */
package cn.cytenix.netrecord.base.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.cytenix.netrecord.base.R;

public class AutomationTestOverlayService extends Service {
	private static final String TAG = "AutomationTestOverlayService";
	Button btnInfo;
	LinearLayout mFloatLayout;
	LayoutParams wmParams;
	WindowManager mWindowManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "   onCreate");
		createFloatView();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, " onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	private void createFloatView() {
		wmParams = new LayoutParams();
		// "window" is the value of Context.WINDOW_SERVICE.
		mWindowManager = (WindowManager) getApplication().getSystemService("window");
		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		// 设置window type
		wmParams.type = LayoutParams.TYPE_PHONE;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// 设置Window flag
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		wmParams.x = 0;
		wmParams.y = 0;

		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.automation_test_overlay_info, null);
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);
		btnInfo = (Button) mFloatLayout.findViewById(R.id.btn_info);
		btnInfo.setText("正在进行自动化测试！");
		// Measuring with UNSPECIFIED specs gives the button measured sizes, which the touch
		// handler uses to centre the window on the finger.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		btnInfo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取相对屏幕的坐标，即以屏幕左上角为原点
				wmParams.x = (int) event.getRawX() - btnInfo.getMeasuredWidth() / 2;
				wmParams.y = (int) event.getRawY() - btnInfo.getMeasuredHeight() / 2 - 25;
				// 刷新
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				// Returning false leaves the event unconsumed, so the button still gets its click
				// handling.
				return false;
			}
		});

		btnInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "AutomationTestOverlayService onDestroy");
		super.onDestroy();
		// mWindowManager is assigned before mFloatLayout in createFloatView, so it is set whenever
		// the layout is.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}
}
