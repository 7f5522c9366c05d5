/*
 * A bean for one side-panel function: a display name, a resource name, a target class name and
 * show/offline flags. The no-argument constructor leaves the strings null and both flags false.
 * The two-argument constructor leaves funcName null.
 */
package cn.cytenix.netrecord.ui;

/**
 * 侧栏功能的实体对象。
 */
public class SideFuncItem {

	private String funcName;
	/** 显示资源的名称 */
	private String resName;// 用于getResource
	private String targetClass;// 跳转的目标界面，用于Intent
	private boolean show;
	private boolean offline;

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getResName() {
		return resName;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public boolean isOffline() {
		return offline;
	}

	public boolean isShow() {
		return show;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public SideFuncItem() {
	}

	/**
	 * New items start shown and not offline.
	 */
	public SideFuncItem(String resName, String targetClass) {
		super();

		this.show = true;
		this.offline = false;
		this.resName = resName;
		this.targetClass = targetClass;
	}

}
