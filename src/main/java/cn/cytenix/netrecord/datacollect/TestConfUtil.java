/*
 * Loads the test configuration JSON, keeps it in SharedPreferences, and splits it into data-test
 * items, voice-call settings, call-monitor entries and sampling settings that the rest of the app
 * reads. A single shared instance comes from getInstance, and its constructor reads the saved JSON
 * and parses it with setConf. setmJsonObj saves a new JSON first and then re-parses it, and
 * setConf clears every collection before refilling it. The getters hand out the live collections,
 * so their contents change on the next parse.
 */
package cn.cytenix.netrecord.datacollect;

import android.content.Context;
import android.content.SharedPreferences;

import cn.cytenix.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestConfUtil {
	
		 private JSONObject mJsonObj;		

		 private Context mContext;

		/**
		 * Each item maps to itself, so rows that are equal under TestConfItem.equals collapse into
		 * one entry; a later equal row replaces the value but the first key is kept.
		 */
		private HashMap<TestConfItem,TestConfItem > dataConfs=new HashMap<TestConfItem, TestConfItem>();//数据业务测试
		private HashMap<String, TestConfSample> sampleConfs=new HashMap<String, TestConfSample>();//采样周期
		private List<TestConfVoiceItem> voiceConfs=new ArrayList<TestConfVoiceItem>();//语音测试参数设置
		private List<String> voiceListenConfs = new ArrayList<String>();//语音监听测试参数设置
				

		public List<TestConfVoiceItem> getVoiceConfs() {
			return voiceConfs;
		}

		public List<String> getVoiceListenConfs(){
			return voiceListenConfs;
		}
		
		/**
		 * Returns null when no sample was configured under TEST_CONF_SAMPLE_IDLE; otherwise
		 * returns that sample's own hours list, not a copy.
		 */
		public List<Integer> getIdleSampleHours(){
			List<Integer> retList =null;
			if(sampleConfs.containsKey(TestConfSample.TEST_CONF_SAMPLE_IDLE)){
					TestConfSample tcs=sampleConfs.get(TestConfSample.TEST_CONF_SAMPLE_IDLE);
					retList = tcs.getHours();				
			}
			return retList;
		}
		
		public JSONObject getmJsonObj() {
			return mJsonObj;
		}

		public void setmJsonObj(JSONObject mJsonObj) {
			this.mJsonObj = mJsonObj;
			
			// The JSON is saved before it is parsed, so on the next start the constructor's
			// getConfig reloads the same JSON even if this parse stops partway.
			saveConfig(mJsonObj.toString());
			
			this.setConf(mJsonObj);
			
		}
		
		private void saveConfig(String config){
			SharedPreferences mPreferences = mContext.getSharedPreferences("TEST_CONFIG", Context.MODE_PRIVATE);

			// commit writes synchronously and returns only after the preference has been stored.
			mPreferences.edit().putString("TEST_CONFIG_JSON", config).commit();
		}
		
		private JSONObject getConfig(){
			JSONObject jobj = null;
			SharedPreferences mPreferences = mContext.getSharedPreferences("TEST_CONFIG", Context.MODE_PRIVATE);
			// When nothing is stored yet or the stored text is not valid JSON, the JSONException
			// is printed and null is returned; setConf only logs a null config.
			try {
				jobj = new JSONObject(mPreferences.getString("TEST_CONFIG_JSON", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return jobj;
		}
		
		//判断是不是要Wifi扫描
		public boolean haveWifiScan(){
			return sampleConfs.containsKey(TestConfSample.TEST_CONF_WIFI_SCAN);
		}
		
		public HashMap<String, TestConfSample> getSampleConfs() {
			return sampleConfs;
		}

		public List<TestConfItem> getFuncTestItems(String funcName, String subType){
			List<TestConfItem> retList=new ArrayList<TestConfItem>();
			
			for (TestConfItem item : dataConfs.keySet()) {
				
				
					// When subType is null, only the type must equal funcName; otherwise both the
					// type and the subType must match. Results come back in HashMap iteration
					// order, not in configuration order.
					if (subType!=null&&item.getType().equals(funcName)&&item.getSubType().equals(subType)
							||(subType==null&&item.getType().equals(funcName))
							)
						retList.add(dataConfs.get(item));				
				}
			return retList;
		}
		
		private void setConf(JSONObject jsonObj){
			if (jsonObj==null){
				MyLog.d("awen", "TestConfig is null");
				
			}else{
				// All four collections are emptied first, so if a parse fails they hold only what
				// was read before the failure.
				reset();
				
				try {
					
					 // getJSONArray throws when a key is missing, so a missing "website", "call",
					 // "capfrequency" or "captimedata" array ends the parse at that point; only
					 // "callmonitor" is optional, because it is read with optJSONArray.
					 JSONArray dataConf=jsonObj.getJSONArray("website");//构造dataConf数组
					 
					 if (dataConf!=null)
						 for (int i = 0; i < dataConf.length(); i++) {
							// Each row is an array of five strings: type, sub-type, name, address
							// and count. For example, a PING row whose count column is "3" gives
							// testCount 3.
							JSONArray item=dataConf.getJSONArray(i);
							String type=item.getString(0);
							String subType=item.getString(1);
							String name=item.getString(2);
							String url=item.getString(3);
							// A non-numeric count throws NumberFormatException, which is
							// caught below along with JSONException.
							int testCount=Integer.valueOf(item.getString(4));
							
							TestConfItem tci=new TestConfItem();
							tci.setType(type);
							tci.setSubType(subType);
							tci.setDestName(name);
							tci.setDestUrl(url);
							tci.setTestCount(testCount);
							
							dataConfs.put(tci,tci);
							
						}
					 
					 
					 //call Confs
					 JSONArray callConfig=jsonObj.getJSONArray("call");
					 for (int i = 0; i < callConfig.length(); i++) {
						// Call rows hold three strings: number, duration and count.
						// Integer.valueOf parses the last two, and a non-numeric value throws
						// NumberFormatException, which also skips every later section.
						JSONArray item=callConfig.getJSONArray(i);
						String tlpnumber=item.getString(0);
						String duration=item.getString(1);
						String times=item.getString(2);
						TestConfVoiceItem tcfi=new TestConfVoiceItem();
						
						tcfi.setCallee(tlpnumber);
						tcfi.setCallLong(Integer.valueOf(duration));
						tcfi.setTestCount(Integer.valueOf(times));
						
						voiceConfs.add(tcfi);
						
					 }
					 //call monitor list config
					 JSONArray voiceListConfig=jsonObj.optJSONArray("callmonitor");
					 if(voiceListConfig !=null){
						 for(int i = 0; i < voiceListConfig.length(); i++){
							voiceListenConfs.add(voiceListConfig.optString(i));
						 }
					 }
					 
					 //读取采样频率
					 JSONArray collectionConfig = jsonObj.getJSONArray("capfrequency");
					 for (int i = 0; i < collectionConfig.length(); i++) {
						 JSONArray item = collectionConfig.getJSONArray(i);
						 String key = item.getString(0);
						 int frequency = item.getInt(1);
						 
						 TestConfSample tcs=new TestConfSample();
						 tcs.setSampleDataType(key);
						 tcs.setSampleFrequency(frequency);
						 
						 // The first frequency row for a key wins; later rows with the same key
						 // are dropped.
						 if(!sampleConfs.containsKey(key)){
							 sampleConfs.put(tcs.getSampleDataType(), tcs);
						 }
						
					 }
					 //读取采样时间
					 JSONArray capConfig=jsonObj.getJSONArray("captimedata");
					 for (int i = 0; i < capConfig.length(); i++) {
						 JSONArray item=capConfig.getJSONArray(i);
						 String key = item.getString(0);
						 
						 String hours = item.getString(1);
						 
							 // This loop must run after the frequency loop, because hours attach
							 // only to keys that loop created; rows for any other key are ignored.
							 if (sampleConfs.containsKey(key)) {
							
								 TestConfSample tcs=sampleConfs.get(key);
								 // For "8, 12,20" the split and trim give hours 8, 12 and 20. They
								 // are appended, so two rows for the same key add up in one list.
								 String[] hoursArray=hours.split(",");
								 for (int j = 0; j < hoursArray.length; j++) {
									 tcs.getHours().add(Integer.valueOf(hoursArray[j].trim()));
								}
							
						}
					 }
					

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
		 }
			return;
			
		}
		 
		 private TestConfUtil(Context ctx) {
				this.mContext=ctx;
			    setConf(getConfig());
			}

		 private static volatile TestConfUtil singleton=null;  
		
	     /**
	      * Double-checked locking on the volatile field builds the instance only once. Only the
	      * first caller's Context is kept; ctx arguments on later calls are ignored.
	      */
	     public static TestConfUtil getInstance(Context ctx){  
		       if (singleton==null)   
		        {  
		           synchronized (TestConfUtil.class)   
		            {  
		               if (singleton==null)
		                {  
		                   singleton=new TestConfUtil(ctx);  
		               }  
		            }  
		       }  
		       return singleton;  
		    }
	     
	     
	     
	 	public void reset(){
				dataConfs.clear();//数据业务测试
				sampleConfs.clear();//采样周期
				voiceConfs.clear();//语音测试参数设置
				voiceListenConfs.clear();//语音监听测试参数设置
		}

}
