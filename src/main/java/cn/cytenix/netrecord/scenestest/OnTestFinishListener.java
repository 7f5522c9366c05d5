/*
 * A single no-argument callback, OnFinish, for its implementers.
 */
package cn.cytenix.netrecord.scenestest;

public interface OnTestFinishListener {
	public void OnFinish();
}
