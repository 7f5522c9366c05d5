package cn.cytenix.netrecord.scenestest;

/**
 * One key and value line of a config card on the task detail screen.
 */
public class ScenesTestDetialItem {
	private String key;
	private String value;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
