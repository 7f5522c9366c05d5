package cn.cytenix.netrecord.base;

/**
 * 代维测试地址：基站名、楼宇名、楼号、测试点（1-5，-1 为未选）。getDes() 给出保存和上报用的文本，
 * 构造时从同样的文本读回
 */
public class Address_DW {
	private static final String SEPARATOR = "|";

	public String basename = "";
	public String buildingname = "";
	public String buildingnumber = "";
	public int testpoint = -1;

	public Address_DW(String des) {
		if (des == null || des.length() == 0)
			return;
		String[] parts = des.split("\\|", -1);
		basename = parts[0];
		if (parts.length > 1)
			buildingname = parts[1];
		if (parts.length > 2)
			buildingnumber = parts[2];
		if (parts.length > 3) {
			try {
				testpoint = Integer.parseInt(parts[3]);
			} catch (NumberFormatException e) {
				testpoint = -1;
			}
		}
	}

	public String getDes() {
		return basename + SEPARATOR + buildingname + SEPARATOR + buildingnumber + SEPARATOR + testpoint;
	}

	@Override
	public String toString() {
		return getDes();
	}
}
