package cn.cytenix.netrecord.scenestest;

/**
 * One point collected during a scene test, a row of T_ScenesTestCollectData: time in ms, speeds in
 * kbit/s, longitude and latitude in Baidu degrees.
 */
public class ScenesTestCollectData {
	private String testid;
	private String time;
	private String nettype;
	private String mobilenettype;
	private int    dl_speed;
	private int    ul_speed;
	private int    rxlev;
	private float  longitude;
	private float  latitude;
	
	public String getTestid() {
		return testid;
	}
	public void setTestid(String testid) {
		this.testid = testid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getNettype() {
		return nettype;
	}
	public void setNettype(String nettype) {
		this.nettype = nettype;
	}
	public String getMobilenettype() {
		return mobilenettype;
	}
	public void setMobilenettype(String mobilenettype) {
		this.mobilenettype = mobilenettype;
	}
	public int getDl_speed() {
		return dl_speed;
	}
	public void setDl_speed(int dl_speed) {
		this.dl_speed = dl_speed;
	}
	public int getUl_speed() {
		return ul_speed;
	}
	public void setUl_speed(int ul_speed) {
		this.ul_speed = ul_speed;
	}
	public int getRxlev() {
		return rxlev;
	}
	public void setRxlev(int rxlev) {
		this.rxlev = rxlev;
	}
	public float getLongitude() {
		return longitude;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	public float getLatitude() {
		return latitude;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
}
