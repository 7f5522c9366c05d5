/*
 * Holds the browser-render test settings that ConfigView_Web edits and passes as JSON; a new
 * instance supplies the defaults shown when no config is passed in.
 */
package cn.cytenix.netrecord.scenestest;

import java.util.Arrays;
import java.util.List;

public class Config_Web {

	private List<String> urls =Arrays.asList("www.baidu.com");
	private int testcount=1;//测试次数
	private int testovertime=15;//超时
	private int testtimedex=1;
	
	public Config_Web(){
		
	}

	public int getTesttimedex() {
		return testtimedex;
	}

	public void setTesttimedex(int testtimedex) {
		this.testtimedex = testtimedex;
	}

	public int getTestcount() {
		return testcount;
	}

	public void setTestcount(int testcount) {
		this.testcount = testcount;
	}

	

	/**
	 * Returns the live list, which ConfigView_Web adds to and removes from directly.
	 */
	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public int getTestovertime() {
		return testovertime;
	}

	public void setTestovertime(int testovertime) {
		this.testovertime = testovertime;
	}
	
}
