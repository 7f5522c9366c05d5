/*
 * Describes one configured data-service test row: a type label from the constants below, a
 * sub-type, a target name and address, and a repeat count. TestConfUtil builds one item per row of
 * its "website" array and stores it as both key and value of a HashMap, so equals and hashCode
 * decide which rows count as the same test.
 */
package cn.cytenix.netrecord.datacollect;

public class TestConfItem {
	
	/**
	 * Type labels matched against the first column of each "website" row;
	 * TestConfUtil.getFuncTestItems compares them to its funcName argument with equals.
	 */
	public static final String TEST_TYPE_HTTP_DOWN="HTTP下载测试";
	public static final String TEST_TYPE_HTTP_UP="HTTP上传测试";
	public static final String TEST_TYPE_FTP="FTP测试";
	public static final String TEST_TYPE_WEBBROWSER="浏览器呈现测试";
	public static final String TEST_TYPE_VIDEO="视频测试";
	public static final String TEST_TYPE_PING="PING测试";
	public static final String TEST_TYPE_DNS="DNS测试";
	public static final String TEST_TYPE_VOICE="语音测试";
	public static final String TEST_TYPE_IDL="空闲测试";
	public static final String TEST_TYPE_OVERLAP="覆盖测试";
	public static final String TEST_TYPE_OCCUPY="占用测试";
	public static final String TEST_TYPE_UNKOWN="UNKOWN";
	public static final String TEST_TYPE_HTTP="HTTP测试";

	public static final String TEST_TYPE_HTTP_PING = "HTTP_PING";
	
	private String type;			//测试类别
	private String subType;			//测试子类别
	private String destName;		//测试目的名
	private String destUrl;			//测试目的地址
	private int testCount;			//测试次数
	/**
	 * equals, hashCode and toString never read this field, so two items that differ only in
	 * orderNo are the same map key.
	 */
	private int orderNo;
	

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public boolean isValid(){
		if (this.type!=TestConfItem.TEST_TYPE_UNKOWN)
			return true;
		else
			return false;
	}
	
	/**
	 * Two items are equal when destName, destUrl, subType, testCount and type all match, and two
	 * nulls count as a match; orderNo is ignored. Any field added here must also go into hashCode,
	 * or HashMap lookups in TestConfUtil stop finding equal items.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (this==o) //A==B
			return true;
		if (o==null) //B为空
			return false;
		if (getClass()!= o.getClass()) //B与A类型不同
			return false;
		
		final TestConfItem t=(TestConfItem)o;
		if (this.destName==null) {
			if (t.destName!=null)
				return false;
		} else {
			
			if (!this.destName.equals(t.destName))
				return false;
		}
		if (this.destUrl==null) {
			if (t.destUrl!=null)
				return false;
		} else {
			if (!this.destUrl.equals(t.destUrl))
				return false;
		}
		if (this.subType==null) {
			if (t.subType!=null)
				return false;
		} else {
			if (!this.subType.equals(t.subType))
				return false;
		}
		if (this.testCount!=t.testCount)
			return false;
		if (this.type==null) {
			if (t.type!=null)
				return false;
		} else {
			if (!this.type.equals(t.type))
				return false;
		}
			return true;
	}
	public String getDestName() {
		return destName;
	}
	public String getDestUrl() {
		return destUrl;
	}

	public String getSubType() {
		return subType;
	}

	public int getTestCount() {
		return testCount;
	}
	
	
	public String getType() {
		return type;
	}

	/**
	 * Folds the same five fields as equals, multiplying the running value by 31 before each one; a
	 * null string adds 0. For example, with every string null and testCount 0 the value goes 1,
	 * 31, 961, 29791, 923521, 28629151. Changing any of these fields after the item is a map key
	 * changes its hash, and the map can no longer find the entry.
	 */
	@Override
	public int hashCode() {
		final int prime=31;
		int result=1;
		
		result=prime*result+((this.destName==null) ? 0 : this.destName.hashCode());
		result=prime*result+((this.destUrl==null) ?0 : this.destUrl.hashCode()); 
		result=prime*result+((this.subType==null) ?0 : this.subType.hashCode()); 
		result=prime*result+this.testCount;
		result=prime*result+((this.type==null) ? 0 : this.type.hashCode());
		return result;
		
	}
	public void setDestName(String destName) {
		this.destName = destName;
	}
	public void setDestUrl(String destUrl) {
		this.destUrl = destUrl;
	}
	public void setSubType(String subType) {
		this.subType = subType;
	}
	public void setTestCount(int testCount) {
		this.testCount = testCount;
	}
	public void setType(String type) {
		this.type = type;
	}	
	@Override
	public String toString() {
		return "TestConfItem [type=" + type + ", subType=" + subType
				+ ", destName=" + destName + ", destUrl=" + destUrl
				+ ", testCount=" + testCount + "]";
	}
	

}
