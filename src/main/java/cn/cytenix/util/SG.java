package cn.cytenix.util;

/**
 * 栅格结构
 */
public class SG {
	public double LatMin;// 最小纬度
	public double LngMin;// 最小经度
	public double LatMax;// 最大纬度
	public double LngMax;// 最大经度
	/**
	 * Grid cell counts over the bounding box above.
	 */
	public int M;
	public int N;
}
