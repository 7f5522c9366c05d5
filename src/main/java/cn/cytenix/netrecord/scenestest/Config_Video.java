/*
 * Holds plain-video test settings with defaults: one video URL, one run, testtimelength 30 and
 * testtimedex 5; values are stored without checks.
 */
package cn.cytenix.netrecord.scenestest;

import java.util.Arrays;
import java.util.List;

public class Config_Video {//普通视频

	/**
	 * A fixed-size list from Arrays.asList, so the URL list cannot grow until setUrls replaces it.
	 */
	private List<String> urls =Arrays.asList("http://video19.ifeng.com/video07/2013/12/03/752379-102-003-1043.mp4");
	private int testcount=1;//测试次数
	private int testtimelength=30;//测试时长
	private int testtimedex=5;//测试间隔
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
	public int getTesttimelength() {
		return testtimelength;
	}
	public void setTesttimelength(int testtimelength) {
		this.testtimelength = testtimelength;
	}
	
}
