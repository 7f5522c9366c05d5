/*
 * A VoiceTestView variant whose isKF returns false and getHasLc returns true.
 */
package cn.cytenix.netrecord.bj.voice;

import cn.cytenix.netrecord.voice.VoiceTestView;

public class VoiceTestView_DW extends VoiceTestView {

	@Override
	public boolean isKF() {
		return false;
	}

	@Override
	public boolean getHasLc() {
		return true;
	}

}
