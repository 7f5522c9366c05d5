package cn.cytenix.netrecord.pm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 排名列表的筛选和排序。列号对应表头按钮的tag：2-测试人数，3-测试地点数，4-测试次数，5-平均值
 */
public class Util
{
	private static final String[] COLUMNS = { "pm", "city", "people_count", "addr_count", "test_count", "speed" };

	/**
	 * 只留网络类型为net的行("全部"时全留)，再按列col从大到小排序
	 */
	public static List<HashMap<String, String>> pmSort(List<HashMap<String, String>> list, int col, String net)
	{
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> item : list)
		{
			if ("全部".equals(net) || net.equals(item.get("kind")))
			{
				result.add(item);
			}
		}
		return pmSort2(result, col);
	}

	/**
	 * 按列col从大到小排序，返回新的列表；值取开头的数字，如"124 kbps"取124
	 */
	public static List<HashMap<String, String>> pmSort2(List<HashMap<String, String>> list, int col)
	{
		final String key = COLUMNS[col];
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>(list);
		Collections.sort(result, new Comparator<HashMap<String, String>>()
		{
			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs)
			{
				return Double.compare(number(rhs.get(key)), number(lhs.get(key)));
			}
		});
		return result;
	}

	private static double number(String value)
	{
		try
		{
			return Double.parseDouble(value.trim().split(" ")[0]);
		} catch (Exception e)
		{
			return 0;
		}
	}
}
