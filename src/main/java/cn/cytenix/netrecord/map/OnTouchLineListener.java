/*
 * Callback for a touch that hits a line, with its point, or one that misses.
 */
package cn.cytenix.netrecord.map;

public interface OnTouchLineListener
{
	public void OnTouchLine(MGeoPoint gp);

	public void OnTouchOutOfLine();
}
