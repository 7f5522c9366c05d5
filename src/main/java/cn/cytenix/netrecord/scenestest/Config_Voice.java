/*
 * Holds voice-call test settings with defaults: one number to dial, a call length of 15, 10 calls
 * and an interval of 3 between calls.
 */
package cn.cytenix.netrecord.scenestest;

import java.util.Arrays;
import java.util.List;

public class Config_Voice {
	
	/**
	 * Numbers are kept as strings; the default list is fixed-size, so add or remove throws until
	 * setPhonenumbers replaces it.
	 */
	private List<String> phonenumbers =Arrays.asList("10086");
	private int calltimelength=15;//呼叫时长
	private int callcount=10;//呼叫次数
	private int calltimedex=3;//呼叫间隔
	public List<String> getPhonenumbers() {
		return phonenumbers;
	}
	public void setPhonenumbers(List<String> phonenumbers) {
		this.phonenumbers = phonenumbers;
	}
	public int getCalltimelength() {
		return calltimelength;
	}
	public void setCalltimelength(int calltimelength) {
		this.calltimelength = calltimelength;
	}
	public int getCallcount() {
		return callcount;
	}
	public void setCallcount(int callcount) {
		this.callcount = callcount;
	}
	public int getCalltimedex() {
		return calltimedex;
	}
	public void setCalltimedex(int calltimedex) {
		this.calltimedex = calltimedex;
	}
	
}
