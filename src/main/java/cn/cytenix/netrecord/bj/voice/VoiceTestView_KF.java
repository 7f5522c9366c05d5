/*
 * A VoiceTestView variant whose isKF and getHasLc both return true.
 */
package cn.cytenix.netrecord.bj.voice;

import cn.cytenix.netrecord.voice.VoiceTestView;

public class VoiceTestView_KF extends VoiceTestView {

	@Override
	public boolean isKF() {
		return true;
	}

	@Override
	public boolean getHasLc() {
		return true;
	}
}
