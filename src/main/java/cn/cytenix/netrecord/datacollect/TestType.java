/*
 * Integer codes for test kinds: 0 for the default kind and 1 for voice.
 */
package cn.cytenix.netrecord.datacollect;

public class TestType
{
	public static final int TEST_TYPE_DEFAULT = 0;
	public static final int TEST_TYPE_VOICE = 1;
}
