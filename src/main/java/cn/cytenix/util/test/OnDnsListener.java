package cn.cytenix.util.test;

/**
 * DNS测试监听接口
 * 
 */
public interface OnDnsListener {

	/**
	 * 测试结束
	 * 
	 * @param ip
	 *            解析得到的IP
	 * @param tt
	 *            DNS解析时间
	 */
	public void OnFinish(String ip, long tt);
}
