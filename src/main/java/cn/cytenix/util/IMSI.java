/*
 * Holds up to two subscriber IDs in public fields and returns them as an array of the non-empty
 * ones, by slot, or as a count.
 */
package cn.cytenix.util;

import android.text.TextUtils;

public class IMSI {
	public String IMSI_1 = null;
	public String IMSI_2 = null;

	public String[] getIMSI() {
		if (TextUtils.isEmpty(IMSI_1) && TextUtils.isEmpty(IMSI_2))
			return null;
		else if (!TextUtils.isEmpty(IMSI_1) && TextUtils.isEmpty(IMSI_2))// 二者填充一个且填充前者
			return new String[]{IMSI_1};
		else if (TextUtils.isEmpty(IMSI_1) && !TextUtils.isEmpty(IMSI_2))// 二者填充一个且填充后者
			return new String[]{IMSI_2};
		else
			return new String[]{IMSI_1, IMSI_2};
	}

	/**
	 * Slot 0 gives IMSI_1 and slot 1 gives IMSI_2; any other value, such as 2 or -1, falls back to
	 * IMSI_1.
	 */
	public String getIMSI(int simid) {
		String result;
		switch (simid) {
			case 0:
				result = IMSI_1;
				break;
			case 1:
				result = IMSI_2;
				break;
			default:
				result = IMSI_1;
				break;
		}
		return result;
	}

	public int getcount() {
		int cot = TextUtils.isEmpty(IMSI_1) ? 0 : 1;
		cot += TextUtils.isEmpty(IMSI_2) ? 0 : 1;
		return cot;
	}
}
