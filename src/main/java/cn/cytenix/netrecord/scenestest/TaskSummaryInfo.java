/*
 * Holds one task's summary twice: as typed fields and as map entries under the KEY_ constants.
 * Each setter updates its field and puts the matching entry, while getters read only the fields. A
 * value written straight through put() is therefore not seen by the getters, and a field default
 * such as "" or true is absent from the map until its setter is called. tasktime and
 * testcount_label exist only as map entries. setTestnettype also writes a derived label, and four
 * string setters turn null into an empty string.
 */
package cn.cytenix.netrecord.scenestest;

import java.util.HashMap;

public class TaskSummaryInfo extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * These keys are the map names that the setters write to.
	 */
	public static final String KEY_id = "id";
	public static final String KEY_taskid = "taskid";
	public static final String KEY_taskname = "taskname";
	public static final String KEY_tasktime = "tasktime";
	public static final String KEY_taskstarttime = "taskstarttime";
	public static final String KEY_taskendtime = "taskendtime";
	public static final String KEY_taskperiod = "taskperiod";
	public static final String KEY_testnettype = "testnettype";
	public static final String KEY_testnettype_label = "testnettype_label";
	public static final String KEY_testaddr = "testaddr";
	public static final String KEY_longitude = "longitude";
	public static final String KEY_latitude = "latitude";
	public static final String KEY_testgroup = "testgroup";
	public static final String KEY_scenestype1 = "scenestype1";
	public static final String KEY_scenestype2 = "scenestype2";
	public static final String KEY_testpurpose = "testpurpose";
	public static final String KEY_radius = "radius";
	public static final String KEY_testcount_label = "testcount_label";
	public static final String KEY_testcount = "testcount";
	public static final String KEY_testedcount = "testedcount";
	public static final String KEY_taskcreatetime = "taskcreatetime";
	public static final String KEY_ismarker = "ismarker";

	private int id;
	private int taskid;
	private String taskname = "";
	private String taskstarttime = "";
	private String taskendtime = "";
	private String taskperiod = "";
	private String testnettype = "";
	private String testaddr = "";
	private String testgroup = "";
	private String scenestype1 = "";
	private String scenestype2 = "";
	private String testpurpose = "";
	private String taskcreatetime = "";
	/**
	 * Defaults to true in the field, but the map has no ismarker entry until setIsmarker runs.
	 */
	private boolean ismarker = true;

	/**
	 * These fields default to 0.0 and 0 and are added to the map only by their setters.
	 */
	private double longitude;
	private double latitude;
	private double radius;
	private int testcount;
	private int testedcount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
		// put boxes the int, so map readers get an Integer.
		put(KEY_id, id);
	}

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
		put(KEY_taskid, taskid);
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
		put(KEY_taskname, taskname);
	}

	/**
	 * Map only: no field or getter holds this value.
	 */
	public void setTaskTime(String tasktime) {
		put(KEY_tasktime, tasktime);
	}

	public String getTaskstarttime() {
		return taskstarttime;
	}

	public void setTaskstarttime(String taskstarttime) {
		this.taskstarttime = taskstarttime;
		put(KEY_taskstarttime, taskstarttime);
	}

	public String getTaskendtime() {
		return taskendtime;
	}

	public void setTaskendtime(String taskendtime) {
		this.taskendtime = taskendtime;
		put(KEY_taskendtime, taskendtime);
	}

	public String getTaskperiod() {
		return taskperiod;
	}

	public void setTaskperiod(String taskperiod) {
		this.taskperiod = taskperiod;
		put(KEY_taskperiod, taskperiod);
	}

	public String getTestnettype() {
		return testnettype;
	}

	public void setTestnettype(String testnettype) {
		this.testnettype = testnettype;
		put(KEY_testnettype, testnettype);
		// The label is derived from the same value: null or "" gives "测试网络:无", and "4G" gives
		// "测试网络:4G". A null net type is still stored as null under KEY_testnettype.
		put(KEY_testnettype_label, testnettype == null || testnettype.length() == 0 ? "测试网络:无" : "测试网络:" + testnettype);
	}

	public String getTestaddr() {
		return testaddr;
	}

	public void setTestaddr(String testaddr) {
		this.testaddr = testaddr;
		put(KEY_testaddr, testaddr);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		put(KEY_longitude, longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		put(KEY_latitude, latitude);
	}

	public String getTestgroup() {
		return testgroup;
	}

	public void setTestgroup(String testgroup) {
		// A null, or the text "null" in any letter case, is stored as "". The same rule applies to
		// the three setters below.
		if (testgroup == null || testgroup.equalsIgnoreCase("null")) {
			testgroup = "";
		}
		this.testgroup = testgroup;
		put(KEY_testgroup, testgroup);
	}

	public String getScenestype1() {
		return scenestype1;
	}

	public void setScenestype1(String scenestype1) {
		if (scenestype1 == null || scenestype1.equalsIgnoreCase("null")) {
			scenestype1 = "";
		}
		this.scenestype1 = scenestype1;
		put(KEY_scenestype1, scenestype1);
	}

	public String getScenestype2() {
		return scenestype2;
	}

	public void setScenestype2(String scenestype2) {
		if (scenestype2 == null || scenestype2.equalsIgnoreCase("null")) {
			scenestype2 = "";
		}
		this.scenestype2 = scenestype2;
		put(KEY_scenestype2, scenestype2);
	}

	public String getTestpurpose() {
		return testpurpose;
	}

	public void setTestpurpose(String testpurpose) {
		if (testpurpose == null || testpurpose.equalsIgnoreCase("null")) {
			testpurpose = "";
		}
		this.testpurpose = testpurpose;
		put(KEY_testpurpose, testpurpose);
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		put(KEY_radius, radius);
	}

	/**
	 * Map only, like tasktime.
	 */
	public void setTestcount_label(String testcount_label) {
		put(KEY_testcount_label, testcount_label);
	}

	public int getTestcount() {
		return testcount;
	}

	public void setTestcount(int testcount) {
		this.testcount = testcount;
		put(KEY_testcount, testcount);
	}

	public int getTestedcount() {
		return testedcount;
	}

	public void setTestedcount(int testedcount) {
		this.testedcount = testedcount;
		put(KEY_testedcount, testedcount);
	}

	public String getTaskcreatetime() {
		return taskcreatetime;
	}

	public void setTaskcreatetime(String taskcreatetime) {
		this.taskcreatetime = taskcreatetime;
		put(KEY_taskcreatetime, taskcreatetime);
	}

	public boolean isIsmarker() {
		return ismarker;
	}

	public void setIsmarker(boolean ismarker) {
		this.ismarker = ismarker;
		// put boxes the boolean, so map readers get a Boolean.
		put(KEY_ismarker, ismarker);
	}

}
