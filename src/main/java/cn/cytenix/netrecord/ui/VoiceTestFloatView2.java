/*
 * A full-screen overlay shown during a voice test call. It displays the dialled number, network
 * type, location area and cell id, elapsed time, a chart of every signal reading so far, and a
 * button that ends the call. Like VoiceTestFloatView, it is a shared instance from getInstance,
 * attached by showFloatView and detached by removeFloatView. Each refreshFloatView call updates
 * the display and relaunches the given activity class when another app is in front.
 */
package cn.cytenix.netrecord.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VoiceTestFloatView2 extends RelativeLayout {
	/**
	 * Static and shared; each constructor run sets it to a full-screen window at 0, 0.
	 */
	private static WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
	private static VoiceTestFloatView2 voicetestfloatView = null;
	private boolean isDisplay_voicetest = false;

	long beginCallTime;

	private FontFitTextView fftv_phonenumber;
	private TextView tv_other;
	private TextView tv_time;
	private RxlevChartView chartView;
	private Button btn_stopcall;

	private View view;

	private Context context;
	private Class<?> mClass;

	/**
	 * Every rxlev passed to refreshFloatView, in arrival order. The chart always receives the
	 * whole list, and removeFloatView empties it.
	 */
	private ArrayList<Integer> rxlevs = new ArrayList<Integer>();
	SimpleDateFormat format = new SimpleDateFormat("hh:MM:ss");

	public static VoiceTestFloatView2 getInstance(Context context,
			Class<?> aClass) {
		if (voicetestfloatView == null) {
			voicetestfloatView = new VoiceTestFloatView2(context, aClass);
		}
		return voicetestfloatView;
	}

	private VoiceTestFloatView2(Context context, Class<?> aClass) {
		super(context);
		this.context = context;
		this.mClass = aClass;
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowManagerParams.format = 1;
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManagerParams.x = 0;
		windowManagerParams.y = 0;
		windowManagerParams.width = LayoutParams.MATCH_PARENT;
		windowManagerParams.height = LayoutParams.MATCH_PARENT;
		initview();
	}

	/**
	 * The number is written after the window is attached. While the window is already shown, a
	 * call changes nothing, including the number.
	 */
	public void showFloatView(String phonenumber) {
		if (!isDisplay_voicetest) {
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(voicetestfloatView, windowManagerParams);
			fftv_phonenumber.setText(phonenumber);
			isDisplay_voicetest = true;
		}
	}

	public void removeFloatView() {
		if (isDisplay_voicetest) {
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(voicetestfloatView);
			rxlevs.clear();
			// Clearing the static instance makes the next getInstance build a new view with an
			// empty chart.
			voicetestfloatView = null;
			isDisplay_voicetest = false;
		}
	}

	public void refreshFloatView(int lac, int ci, int rxlev, String netType,
			long beginCallTime) {

		// Only the start time is kept in a field; the other readings go straight into initdate.
		this.beginCallTime = beginCallTime;

		initdate(lac, ci, rxlev, netType, beginCallTime);

		if (mClass != null) {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// If the top task belongs to another package, the activity class is launched in a new
			// task. The flag is needed because context need not be an Activity.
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
		if (view != null) {
			this.removeView(view);
		}
		view = View.inflate(context, R.layout.callview, null);
		// Keeps the display on for as long as the overlay is attached.
		view.setKeepScreenOn(true);
		tv_other = (TextView) view.findViewById(R.id.tv_other);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		fftv_phonenumber = (FontFitTextView) view
				.findViewById(R.id.fftv_phonenumber);
		chartView = (RxlevChartView) view.findViewById(R.id.rxlevChartView1);
		btn_stopcall = (Button) view.findViewById(R.id.btn_stop);
		btn_stopcall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 通过TelecomManager挂断电话; any failure is caught and only logged, leaving the
					// call up.
					((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		this.addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	private void initdate(int lac, int ci, int rxlev, String netType,
			long beginCallTime) {
		View view = this.view;
		try {
			if (view != null) {
				// Produces two lines, such as "网络类型:LTE" followed by "LAC:1234", a tab and
				// "CI:5678".
				tv_other.setText(String.format("网络类型:%s\nLAC:%d\tCI:%d",
						netType, lac, ci));
				// Uses the same elapsed-time format as VoiceTestFloatView: 65000 ms gives h 0, m
				// 1, s 5 and shows "00:01:05".
				long t = System.currentTimeMillis() - beginCallTime;
				long h = t / 1000 / 3600;
				long m = t / 1000 / 60 % 60;
				long s = t / 1000 % 60;
				if (s < 10) {
					tv_time.setText(String.format("%02d:%02d:0", h, m) + s);
				} else {
					tv_time.setText(String.format("%02d:%02d:", h, m) + s);
				}

				// Each refresh appends one point, so the chart grows by one sample per call until
				// the overlay is removed.
				rxlevs.add(rxlev);
				chartView.update(rxlevs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
