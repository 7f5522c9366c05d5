/*
 * Holds ping-test settings: pings per target (pingcount, default 10) and ping timeout (default
 * 30), plus a separate count of test runs and an interval, both defaulting to 1.
 */
package cn.cytenix.netrecord.scenestest;

import java.util.Arrays;
import java.util.List;

public class Config_Ping {

	/**
	 * A fixed-size list from Arrays.asList; adding or removing targets needs a new list set
	 * through setUrls.
	 */
	private List<String> urls =Arrays.asList("www.baidu.com");
	private int pingcount=10;//测试次数
	private int pingovertime=30;//超时
	private int testcount=1;//测试次数
	private int testtimedex=1;
	
	public Config_Ping(){
		
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	
	public int getPingcount() {
		return pingcount;
	}

	public void setPingcount(int pingcount) {
		this.pingcount = pingcount;
	}

	public int getPingovertime() {
		return pingovertime;
	}

	public void setPingovertime(int pingovertime) {
		this.pingovertime = pingovertime;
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
