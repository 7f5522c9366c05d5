/*
 * Callback interface with one OnFinish method taking a host string and three long values.
 */
package cn.cytenix.util.test;

/**
 * 网页测试监听接口
 * 
 */
public interface OnWebListener {
	public void OnFinish(String curwifihost, long tt, long filltt, long sizett);
}
