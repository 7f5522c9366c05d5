package cn.cytenix.netrecord.scenestest;

/**
 * One test of a scene, a row of T_ScenesDetail: id is the fixed id of the type (ScenesTestDB.getDid),
 * pid the scene's _id, type the test name and config the test's Config_X as Gson JSON.
 */
public class ScenesDetail {
	private int id;
	private int pid;
	private String type;
	private String config;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
	}
}
