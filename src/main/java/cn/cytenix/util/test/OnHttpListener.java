package cn.cytenix.util.test;

/**
 * 网页测试监听接口
 * 
 */
public interface OnHttpListener {
	/**
	 * 结束
	 * 
	 * @param downloadfilesize
	 *            文件大小
	 * @param avgspeed
	 *            平均速度
	 * @param maxspeed
	 *            最大速度
	 * @param loadfilecount
	 *            线程数
	 * @param inittimes
	 *            初拨时间
	 */
	public void OnFinish(long downloadfilesize, int avgspeed, int maxspeed,
			int loadfilecount, float inittimes);

	/**
	 * 测试过程反馈
	 * 
	 * @param speed
	 *            速度
	 * @param avgspeed
	 *            平均速度
	 * @param initDelay
	 *            初拨时间
	 */
	public void OnSpeedListen(int speed, int avgspeed, float initDelay);

	/**
	 * 测试过程反馈
	 * 
	 * @param speed
	 *            速度
	 */
	public void OnSpeedListen(int speed);
}
