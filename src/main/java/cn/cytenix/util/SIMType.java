/*
 * Int codes for SIM setups, chained so they run 0 to 3 in declaration order.
 */
package cn.cytenix.util;

public class SIMType {
	public static final int SingleSim = 0;
	public static final int DoubleSim_MTK = SingleSim + 1;
	public static final int DoubleSim_Qualcomm = DoubleSim_MTK + 1;
	public static final int DoubleSim_Spread = DoubleSim_Qualcomm + 1;
}
