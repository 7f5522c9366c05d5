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

	/** 弹出正在销毁的界面（优先取正在结束的界面，否则取栈顶；不再 finish） */
	public synchronized void popActivity() {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity != null && activity.isFinishing()) {
				activityStack.remove(i);
				return;
			}
		}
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
