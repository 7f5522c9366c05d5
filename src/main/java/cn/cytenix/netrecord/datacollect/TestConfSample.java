/*
 * Holds one sampling setting: a data-type key, a frequency, and the hours during which that
 * sampling applies. TestConfUtil sets the type and frequency from its "capfrequency" rows, then
 * appends hours from "captimedata" rows through getHours.
 */
package cn.cytenix.netrecord.datacollect;

import java.util.ArrayList;
import java.util.List;

public class TestConfSample {
	
		public static final String TEST_CONF_SAMPLE_OCCUPY="移动网络_占用";
		public static final String TEST_CONF_SAMPLE_IDLE="移动网络_空闲";
		public static final String TEST_CONF_SAMPLE_UNKWON="UNKWON";
		public static final String TEST_CONF_WIFI_SCAN="WIFI扫描";
	
	
		/**
		 * getHours returns this list itself, not a copy, so callers that add to it change this
		 * sample's hours; setHours swaps in the caller's own list.
		 */
		private List<Integer> hours=new ArrayList<Integer>();
		private String sampleDataType="UNKWON";
		private int sampleFrequency = -1;
		
		
		public boolean isValid(){
			if (this.sampleDataType!=TestConfSample.TEST_CONF_SAMPLE_UNKWON
					&&this.sampleFrequency!=0)
				return true;
			else
				return false;
		}
		public int getSampleFrequency() {
			return sampleFrequency;
		}

		public void setSampleFrequency(int sampleFrequency) {
			this.sampleFrequency = sampleFrequency;
		}
		public TestConfSample(){
			hours.clear();
		}
		
		public List<Integer> getHours() {
			return hours;
		}
		public void setHours(List<Integer> hours) {
			this.hours = hours;
		}
		public String getSampleDataType() {
			return sampleDataType;
		}
		public void setSampleDataType(String sampleDataType) {
			this.sampleDataType = sampleDataType;
		}

}
