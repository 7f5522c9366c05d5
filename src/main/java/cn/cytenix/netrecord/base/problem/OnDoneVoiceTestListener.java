/*
 * Callback through which DoneVoiceTest hands over its samples when the call ends.
 */
package cn.cytenix.netrecord.base.problem;

import java.util.List;

interface OnDoneVoiceTestListener
{
	public void OnFinish(List<VoiceItem> voiceItems);
}
