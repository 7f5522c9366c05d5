package cn.cytenix.netrecord.wlan;

/**
 * WLAN测试页的测试状态回调，参数为发出回调的测试页类名
 */
public interface OnTestListener {

	/** 测试完成 */
	public void onTestFinish(String testName);

	/** 无法测试（连不上热点、网关匹配失败等） */
	public void onCannotTest(String testName);

	/** 测试被取消 */
	public void onCannelTest(String testName);
}
