/*
 * Times one DNS lookup of a URL's host part on a background thread and reports the resolved
 * address and elapsed milliseconds to an OnDnsListener.
 */
package cn.cytenix.util.test;

import java.net.InetAddress;
import java.security.Security;
import java.util.Date;

public class DnsTest {

	private String testUrl = "www.baidu.com";

	private OnDnsListener mOnDnsListener = null;

	private boolean isStop = true;

	public DnsTest(String testUrl) {
		// Keeps only the host: the scheme, path and port are removed before resolving.
		this.testUrl = testUrl.replace("http://", "").replace("https://", "")
				.split("/")[0].split(":")[0];
	}

	/**
	 * 设置DNS监听接口
	 * 
	 * @param listener
	 *            DNS监听接口
	 */
	public void setOnDnsListener(OnDnsListener listener) {
		this.mOnDnsListener = listener;
	}

	/**
	 * 开始测试
	 */
	public void startTest() {
		new Thread() {
			@Override
			public void run() {
				// isStop is cleared inside the thread, so a stopTest made before the thread starts
				// does not suppress the report.
				isStop = false;

				long begintime;
				long endtime;
				long delaytime = -1;
				String ip = "0.0.0.0";
				try {
					// 取消解析缓存
					System.setProperty("networkaddress.cache.ttl", "1");
					System.setProperty("networkaddress.cache.negative.ttl",
							"1");
					Security.setProperty("networkaddress.cache.ttl", "1");
					Security.setProperty("networkaddress.cache.negative.ttl",
							"1");
					begintime = (new Date()).getTime();
					InetAddress address = InetAddress.getByName(testUrl);
					ip = address.getHostAddress();
					endtime = (new Date()).getTime();
					delaytime = endtime - begintime;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mOnDnsListener != null && !isStop) {
						mOnDnsListener.OnFinish(ip, delaytime);
					}
					stopTest();
				}
			}
		}.start();
	}

	/**
	 * 停止测试
	 */
	public void stopTest() {
		isStop = true;
	}
}
