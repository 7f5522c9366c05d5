package cn.cytenix.util.test;

/**
 * 时延测试监听接口
 * 
 */
public interface OnDelayListener {

	/**
	 * 结束
	 * 
	 * @param tt
	 *            延时
	 * @param ip
	 *            服务器IP
	 * @param ampjitter
	 *            时延抖动
	 * @param lostrate
	 *            丢包率
	 * @param pingtext
	 *            每次延时
	 */
	public void OnFinish(long tt, String ip, int ampjitter, int lostrate,
			String pingtext);
}
