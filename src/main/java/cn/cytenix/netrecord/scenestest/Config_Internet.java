/*
 * Holds internet-test settings with defaults: one host, testtimelength 10, one run, interval 1 and
 * a single thread; the setters accept any value without checks.
 */
package cn.cytenix.netrecord.scenestest;

import java.util.Arrays;
import java.util.List;

public class Config_Internet {

	public Config_Internet(){
		
	}
	/**
	 * A fixed-size list from Arrays.asList; replace it through setUrls before adding or removing
	 * hosts.
	 */
	private List<String> urls =Arrays.asList("www.baidu.com");
	private int testtimelength=10;//测试时长
	private int testcount=1;//测试次数
	private int testtimedex=1;//测试间隔
	private int threads=1;//线程数
	public List<String> getUrls() {
		return urls;
	}
	/**
	 * Keeps a reference to the caller's list rather than a copy.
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
