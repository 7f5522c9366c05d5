/*
 * Small lookups for Wi-Fi data: matching a network name against two fixed names, turning a 2.4 GHz
 * centre frequency in MHz into its channel number, and formatting an int IPv4 address as dotted
 * text.
 */
package cn.cytenix.util;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class WifiInfoUtil {
	
	/*
	 * 中国移动wlan
	 */
	public static boolean containts(String strapn) {
		
		// Exact, case-sensitive match against these two names only; "cmcc" or null returns false.
		List<String> strcmcc = new ArrayList<String>();
		strcmcc.add("CMCC");
		strcmcc.add("CMCC-EDU");
		return strcmcc.contains(strapn);
		
	}
	
	 /**
	  * Builds the table on every call. 2437 gives 6 and 2484 gives 14, while any other value, such
	  * as a 5 GHz frequency, gives -1.
	  */
	 public static int getXd(int frequency) {
		 HashMap<Integer,Integer> mChannelMap = new HashMap<Integer, Integer>();
		 mChannelMap.put(2412, 1);
		 mChannelMap.put(2417, 2);
		 mChannelMap.put(2422, 3);
		 mChannelMap.put(2427, 4);
		 mChannelMap.put(2432, 5);
		 mChannelMap.put(2437, 6);
		 mChannelMap.put(2442, 7);
		 mChannelMap.put(2447, 8);
		 mChannelMap.put(2452, 9);
		 mChannelMap.put(2457, 10);
		 mChannelMap.put(2462, 11);
		 mChannelMap.put(2467, 12);
		 mChannelMap.put(2472, 13);
		 mChannelMap.put(2484, 14);
	
		 return  mChannelMap.get(frequency)!=null?mChannelMap.get(frequency):-1;
	 }
	 
	 /**
	  * String form of the same table. Keys must match exactly, so "2437 " with a trailing space
	  * gives "", like any unknown value.
	  */
	 public static String getXd(String frequency) {
		 HashMap<String,String> mChannelMap = new HashMap< String, String>();
		 mChannelMap.put("2412",  "1");
		 mChannelMap.put("2417",  "2");
		 mChannelMap.put("2422",  "3");
		 mChannelMap.put("2427",  "4");
		 mChannelMap.put("2432",  "5");
		 mChannelMap.put("2437",  "6");
		 mChannelMap.put("2442",  "7");
		 mChannelMap.put("2447",  "8");
		 mChannelMap.put("2452",  "9");
		 mChannelMap.put("2457", "10");
		 mChannelMap.put("2462", "11");
		 mChannelMap.put("2467", "12");
		 mChannelMap.put("2472", "13");
		 mChannelMap.put("2484", "14");
	
		 return  mChannelMap.get(frequency)!=null?mChannelMap.get(frequency):"";
	 }
	 
	public static String IntToIP(int ipAddress) {

		long ui1 = (ipAddress >> 24) & 0xff;
		long ui2 = (ipAddress >> 16) & 0xff;
		long ui3 = (ipAddress >>  8) & 0xff;
		long ui4 = ipAddress & 0xff;
		return  String.valueOf(ui4)+"." + String.valueOf(ui3)+"."  + String.valueOf(ui2)+"."  +  String.valueOf(ui1);
	}

}
