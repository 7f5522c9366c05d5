package cn.cytenix.util.test;

/**
 * 语音测试监听接口
 * 
 */
public interface OnVoiceListener {
	/**
	 * 测试结束
	 */
	public void OnFinish();

	/**
	 * 指标采集反馈
	 */
	public void OnCollectData();

	/**
	 * 测试中间阶段反馈
	 * 
	 * @param index
	 *            测试序号
	 * @param totalTime
	 *            测试总次数
	 * @param asuresult
	 *            是否成功
	 */
	public void OnStageFinish(int index, int totalTime, int len, int result,
			String phoneNO, String state, String message, boolean asuresult);
}
