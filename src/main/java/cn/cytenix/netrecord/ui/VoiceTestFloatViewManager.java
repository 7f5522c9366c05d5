/*
 * Stores the position and side of the VoiceTestFloatView overlay in a private SharedPreferences
 * file, so the overlay reappears where it was last dropped. Before anything is saved, the getters
 * return 0, 0 and left.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class VoiceTestFloatViewManager {

	private Context mContext;

	public VoiceTestFloatViewManager(Context context) {
		mContext = context;
	}

	private SharedPreferences getSharedPreferences() {
		// Mode 0 is MODE_PRIVATE. The preferences are looked up on every call instead of being
		// kept in a field.
		return mContext.getSharedPreferences("voicetest_floating", 0);
	}

	private Editor getEditer() {
		return getSharedPreferences().edit();
	}
	
	/**
	 * 获取浮窗位置的x坐标
	 * @return
	 */
	public float getFloatX(){
		return getSharedPreferences().getFloat("vi_float_x", 0);
	}
	/**
	 * 设置浮窗位置的X坐标
	 * @param x
	 */
	public void setFloatX(float x){
		Editor editor = getEditer();
		editor.putFloat("vi_float_x", x);
		// commit writes synchronously on the calling thread. When the three setters are called in
		// a row, each one writes separately.
		editor.commit();
	}
	/**
	 * 获取浮窗位置的Y坐标
	 * @return
	 */
	public float getFloatY(){
		return getSharedPreferences().getFloat("vi_float_y", 0);
	}
	/**
	 * 设置浮窗位置的Y坐标
	 * @param y
	 */
	public void setFloatY(float y){
		Editor editor = getEditer();
		editor.putFloat("vi_float_y", y);
		editor.commit();
	}
	/**
	 * 获取浮窗位置是否在右方
	 * @return
	 */
	public boolean isDisplayRight(){
		return getSharedPreferences().getBoolean("vi_float_is_right", false);
	}
	/**
	 * 设置浮窗位置是否在右方
	 * @param isRight
	 */
	public void setDisplayRight(boolean isRight){
		Editor editor = getEditer();
		editor.putBoolean("vi_float_is_right", isRight);
		editor.commit();
	}
}
