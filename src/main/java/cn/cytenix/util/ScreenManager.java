package cn.cytenix.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：每个界面创建时压入，销毁时弹出，退出程序时全部关闭
 */
public class ScreenManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static ScreenManager instance;

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/** 弹出栈顶界面（它正在销毁，不再 finish） */
	public synchronized void popActivity() {
		if (!activityStack.isEmpty()) {
			activityStack.pop();
		}
	}

	/** 关闭栈中所有界面 */
	public synchronized void popAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
