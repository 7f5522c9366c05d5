/*
 * Holds DNS-test settings with defaults: one host name, a testcount of 3 and a testtimedex of 5.
 */
package cn.cytenix.netrecord.scenestest;

import java.util.Arrays;
import java.util.List;

public class Config_Dns {

	public Config_Dns(){
		
	}
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on it throws; setUrls must install a
	 * growable list first.
	 */
	private List<String> urls =Arrays.asList("www.baidu.com");
	private int testcount=3;//测试次数
	private int testtimedex=5;
	public List<String> getUrls() {
		return urls;
	}
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	public int getTestcount() {
		return testcount;
	}
	public void setTestcount(int testcount) {
		this.testcount = testcount;
	}
	public int getTesttimedex() {
		return testtimedex;
	}
	public void setTesttimedex(int testtimedex) {
		this.testtimedex = testtimedex;
	}
	
}
