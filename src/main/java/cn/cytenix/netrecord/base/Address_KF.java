package cn.cytenix.netrecord.base;

/**
 * 客服测试地址：地点名称、场景、子场景、备注。getDes() 给出保存和上报用的文本，构造时从同样的文本读回
 */
public class Address_KF {
	private static final String SEPARATOR = "|";

	public String addr = "";
	public String scenestype1 = "";
	public String scenestype2 = "";
	public String remark = "";

	public Address_KF(String des) {
		if (des == null || des.length() == 0)
			return;
		String[] parts = des.split("\\|", -1);
		addr = parts[0];
		if (parts.length > 1)
			scenestype1 = parts[1];
		if (parts.length > 2)
			scenestype2 = parts[2];
		if (parts.length > 3)
			remark = parts[3];
	}

	public String getDes() {
		return addr + SEPARATOR + scenestype1 + SEPARATOR + scenestype2 + SEPARATOR + remark;
	}

	@Override
	public String toString() {
		return getDes();
	}
}
