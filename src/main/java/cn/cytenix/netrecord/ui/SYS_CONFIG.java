/*
 * String keys for system settings paired with int defaults; SYS_SETTING_CONFIG is a name constant
 * with no default of its own.
 */
package cn.cytenix.netrecord.ui;

/**
 * 系统设置的默认值，key值
 */
public class SYS_CONFIG {
	public static final String SYS_SETTING_CONFIG = "SYS_SETTING_CONFIG_NEW";
	public static final String PROTOCAL = "PROTOCAL";
	public static final int PROTOCAL_DEFAULT = 0;
	public static final String UNIT = "UNIT";
	public static final int UNIT_DEFAULT = 1;// 取值为0或者1,分别是kb和mb

	/** 计算asn.1 路线文件时起的线程数 */
	public static final String THREADS = "THREADS";
	/** 默认线程数 */
	public static final int THREADS_DEFAULT = 4;
	
}
