package cn.cytenix.mtnos.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.cytenix.util.ScreenManager;

/***
 * 管理所有Activity子类
 */

public class BaseActivity extends Activity{

	/**
	 * Every subclass registers itself on the shared screen stack here, so subclasses must call
	 * super.onCreate.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ScreenManager sm = ScreenManager.getScreenManager();
		sm.pushActivity(this);
	}

	public void back() {
		finish();
		SwitchingAnim.backward(this);
	}

	public void forword() {
		SwitchingAnim.forward(this);
	}


	/**
	 * Back always goes through back() so the backward animation plays; other keys fall through to
	 * the platform.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pops the top of the screen stack, which assumes activities are destroyed in the order they
	 * were pushed.
	 */
	protected void onDestroy() {
		ScreenManager sm = ScreenManager.getScreenManager();
		sm.popActivity();
		super.onDestroy();
	}
}
