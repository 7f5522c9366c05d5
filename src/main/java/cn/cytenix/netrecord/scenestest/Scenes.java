package cn.cytenix.netrecord.scenestest;

/**
 * One custom scene, a row of T_Scenes: type is "一级-二级", des lists the test names joined by ",".
 */
public class Scenes {
	private int id;
	private String name;
	private String type;
	private String des;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
}
