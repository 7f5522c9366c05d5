/*
 * Holds the single idle-test setting, a collection length that defaults to 15.
 */
package cn.cytenix.netrecord.scenestest;

public class Config_Idle {

	public Config_Idle(){
		
	}
	private int collecttimelength=15;//采集时长
	public int getCollecttimelength() {
		return collecttimelength;
	}
	public void setCollecttimelength(int collecttimelength) {
		this.collecttimelength = collecttimelength;
	}
	
}
