package cn.cytenix.util;

/**
 * SQL 文本工具
 */
public class SqliteUtil {

	/**
	 * 转义 SQL 文本中的单引号，null 返回空串
	 */
	public static String format(String sql) {
		if (sql == null)
			return "";
		return sql.replace("'", "''");
	}
}
