package cn.cytenix.util.test;

/**
 * Class with empty bodies, so a caller overrides only the callbacks it needs.
 */
public class OnHttpListener2 {
	/**
	 * 下载结束
	 * 
	 * @param avgspeed
	 *            平均速度
	 * @param maxspeed
	 *            最大速度
	 * @param loadfilecount
	 *            线程数[并发业务数]
	 * @param loadsize
	 *            下载文件大小
	 */
	public void OnDownLoadFinish(long delay, int avgspeed, int maxspeed,
			int loadfilecount, float loadsize) {

	}

	/**
	 * 首字节时延
	 * 
	 * @param delay
	 */
	public void OnFirstDelay(long delay) {

	}

	/**
	 * 下载过程反馈
	 * 
	 * @param speed
	 *            下载速度
	 * @param avgspeed
	 *            下载平均速度
	 * @param loadsize
	 *            已经下载大小
	 */
	public void OnDownLoadSpeedListen(int speed, int avgspeed, float loadsize) {

	}

	/**
	 * 下载过程反馈
	 * 
	 * @param speed
	 *            下载速度
	 */
	public void OnDownLoadSpeedListen(int speed) {

	}

	/**
	 * 上传结束
	 * 
	 * @param avgspeed
	 *            平均速度
	 * @param maxspeed
	 *            最大速度
	 * @param loadfilecount
	 *            线程数[并发业务数]
	 * @param loadsize
	 *            上传文件大小
	 */
	public void OnUpLoadFinish(long delay, int avgspeed, int maxspeed,
			int loadfilecount, float loadsize) {

	}

	/**
	 * 上传过程反馈
	 * 
	 * @param speed
	 *            瞬时上传速度
	 */
	public void OnUpLoadSpeedListen(int speed) {

	}

	/**
	 * 上传过程反馈
	 * 
	 * @param speed
	 *            瞬时上传速度
	 * @param avgspeed
	 *            上传平均速度
	 * @param loadsize
	 *            已经上传大小
	 */
	public void OnUpLoadSpeedListen(int speed, int avgspeed, float loadsize) {

	}
}
