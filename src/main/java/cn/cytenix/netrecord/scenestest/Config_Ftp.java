/*
 * Holds FTP-test settings; each ftpInfos entry is an FtpInfo stored as a JSON string, not as an
 * object.
 */
package cn.cytenix.netrecord.scenestest;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class Config_Ftp {
	/**
	 * Each new instance serializes a fresh default FtpInfo into a one-element, fixed-size list.
	 */
	private List<String> ftpInfos =Arrays.asList(new Gson().toJson(new FtpInfo()));
	private int testcount=1;//测试次数
	private int testtimedex=1;
	public List<String> getFtpInfos() {
		return ftpInfos;
	}
	public void setFtpInfos(List<String> ftpInfos) {
		this.ftpInfos = ftpInfos;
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
