/*
 * Holds one radar series: its label, raw value, scoring direction and the threshold list that
 * SpiderWebChart.getValue walks to turn the value into a radius.
 */
package cn.cytenix.netrecord.ui;

public class SpiderWebChartDataInfo
{
	private String seriesname;
	private double value;	//真实值
	private int type=0;												//0=大的好，1=小的好
	/**
	 * Thresholds, one per ring: ascending for type 0, descending for type 1.
	 */
	private int[] standard;
	
	
	public SpiderWebChartDataInfo(String name,int type,double value,int[] standard) {
		seriesname=name;
		this.type=type;
		this.value=value;
		this.standard=standard;
	}
	
	public String getSeriesname() {
		return seriesname;
	}
	public void setSeriesname(String seriesname) {
		this.seriesname = seriesname;
	}
	public double getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public int[] getStandard() {
		return standard;
	}

	public void setStandard(int[] standard) {
		this.standard = standard;
	}
	
}
