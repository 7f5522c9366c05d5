package cn.cytenix.util.test;

public interface OnPingListener {
	/**
	 * 结束
	 * 
	 * @param sent
	 *            发送个数
	 * @param receine
	 *            接收个数
	 * @param lost
	 *            丢包率
	 * @param iptext
	 *            服务器IP
	 */
	public void OnPingFinish(int sent, int receine, int lost, String iptext,
			String detail);

	/**
	 * 测试过程反馈
	 * 
	 * @param sent
	 *            发送个数
	 * @param received
	 *            接收个数
	 */
	public void OnPingListen(int sent, int received);
}
