/*
 * Makes the HTTP speed test screen return true from both getHasLc and getHasSetting.
 */
package cn.cytenix.netrecord.bj.speedtest;

import cn.cytenix.netrecord.speedtest.SpeedTestOfHttpView;

public class SpeedTestOfHttpView_DW extends SpeedTestOfHttpView {
	@Override
	protected boolean getHasLc() {
		return true;
	}
	@Override
	protected boolean getHasSetting() {
		return true;
	}
}
