/*
 * Holds one test record as plain data: a test id, time text, name and numeric test type, read and
 * written only through getters and setters with no checks, so unset fields stay null or 0.
 */
package cn.cytenix.netrecord.scenestest;

public class ScenesTestRecord {
	private String testid;
	private String testtime;
	private String name;
	private int    testtype;
	
	public String getTestid() {
		return testid;
	}
	public void setTestid(String testid) {
		this.testid = testid;
	}
	public String getTesttime() {
		return testtime;
	}
	public void setTesttime(String testtime) {
		this.testtime = testtime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTesttype() {
		return testtype;
	}
	public void setTesttype(int testtype) {
		this.testtype = testtype;
	}
}
