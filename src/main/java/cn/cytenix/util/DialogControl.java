package cn.cytenix.util;

import android.app.Dialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 控制 AlertDialog 点击按钮后是否关闭：在按钮回调里调用 Show 则对话框保持打开，调用 Hide 则照常关闭
 */
public class DialogControl {

	public static void Show(DialogInterface dialog) {
		setShowing(dialog, false);
	}

	public static void Hide(DialogInterface dialog) {
		setShowing(dialog, true);
	}

	/**
	 * 对话框只有在 mShowing 为 true 时才会被 dismiss，按钮回调之后系统会调用 dismiss
	 */
	private static void setShowing(DialogInterface dialog, boolean showing) {
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
