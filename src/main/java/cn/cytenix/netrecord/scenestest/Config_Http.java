/*
 * Holds HTTP-test settings with defaults: one URL, testtimelength 15, one run, interval 1 and 4
 * threads; it only stores values and checks none of them.
 */
package cn.cytenix.netrecord.scenestest;

import java.util.Arrays;
import java.util.List;

public class Config_Http {


	/**
	 * A fixed-size list from Arrays.asList; add or remove throws until setUrls installs another
	 * list.
	 */
	private List<String> urls =Arrays.asList("http://203.0.113.10:8040/CD.RAR");
	private int testtimelength=15;//测试时长
	private int testcount=1;//测试次数
	private int testtimedex=1;//测试间隔
	private int threads=4;//线程数
	public List<String> getUrls() {
		return urls;
	}
	/**
	 * Stores the given list itself, so later changes to that list show here.
	 */
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	public int getTesttimelength() {
		return testtimelength;
	}
	public void setTesttimelength(int testtimelength) {
		this.testtimelength = testtimelength;
	}
	public int getThreads() {
		return threads;
	}
	public void setThreads(int threads) {
		this.threads = threads;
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
