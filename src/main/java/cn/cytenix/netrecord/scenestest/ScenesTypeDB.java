/*
 * Reads and writes a two-level list of scene types kept in databases obtained from
 * AssetsDatabaseManager. Methods ending in _model use dbscenes_model.db, and the others use
 * dbscenes.db. First-level names are stored in T_scenestype_1, and second-level names in
 * T_scenestype_2, linked to a first-level ID through PID. Both queries return a list that starts
 * with the placeholder "请选择". Every failure is printed and its SQL is logged, not thrown.
 */
package cn.cytenix.netrecord.scenestest;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.netrecord.base.AssetsDatabaseManager;
import cn.cytenix.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ScenesTypeDB {
	public static List<String> queryScenesType1_model() {
		return queryScenesType1("dbscenes_model.db");
	}

	public static List<String> queryScenesType1() {
		return queryScenesType1("dbscenes.db");
	}

	/**
	 * Takes the second column of each row in ID order. If the database is missing, the list holds
	 * only the placeholder; if the query fails, it keeps the rows read before the failure.
	 */
	private static List<String> queryScenesType1(String dbname) {
		List<String> list = new ArrayList<String>();
		list.add("请选择");
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(dbname);
		if (db != null) {
			String sql = "select * from T_scenestype_1 order by ID asc";
			try {
				Cursor c = db.rawQuery(sql, null);
				while (c.moveToNext()) {
					list.add(c.getString(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.d("netlog", sql);
			}
		}
		return list;
	}

	public static void delete_model() {
		delete("dbscenes_model.db");
	}

	public static void delete() {
		delete("dbscenes.db");
	}

	/**
	 * Clears both tables. If the first delete fails, the second is skipped.
	 */
	private static void delete(String dbname) {
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(dbname);
		if (db != null) {
			String sql = String.format("delete from T_scenestype_1");
			try {
				db.execSQL(sql);

				sql = String.format("delete from T_scenestype_2");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.d("netlog", sql);
			}
		}

	}

	public static void insertScenesType1_model(int id, String scenes) {
		intsertScenesType1(id, scenes, "dbscenes_model.db");
	}

	public static void insertScenesType1(int id, String scenes) {
		intsertScenesType1(id, scenes, "dbscenes.db");
	}

	/**
	 * Values are positional (id, name), so they follow the table's column order. A rejected insert
	 * is only printed and logged.
	 */
	private static void intsertScenesType1(int id, String scenes, String dbname) {
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(dbname);
		if (db != null) {
			String sql = "";
			try {
				sql = "insert into T_scenestype_1 values(?,?)";
				db.execSQL(sql, new Object[] { id, scenes });
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.d("netlog", sql);
			}
		}
	}

	public static void insertScenesType2_model(int id, int pid, String scenes) {
		insertScenesType2(id, pid, scenes, "dbscenes_model.db");
	}

	public static void insertScenesType2(int id, int pid, String scenes) {
		insertScenesType2(id, pid, scenes, "dbscenes.db");
	}

	/**
	 * Values are positional (id, pid, name). The row is found by the level-two query only when pid
	 * matches an ID in T_scenestype_1.
	 */
	private static void insertScenesType2(int id, int pid, String scenes, String dbname) {
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(dbname);
		if (db != null) {
			String sql = "";
			try {
				sql = "insert into T_scenestype_2 values(?,?,?)";
				db.execSQL(sql, new Object[] { id, pid, scenes });
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.d("netlog", sql);
			}
		}
	}

	public static List<String> queryScenesType2_model(String scenestype1_name) {
		return queryScenesType2_model(scenestype1_name, "dbscenes_model.db");
	}

	/**
	 * Despite the callee's name, this reads dbscenes.db.
	 */
	public static List<String> queryScenesType2(String scenestype1_name) {
		return queryScenesType2_model(scenestype1_name, "dbscenes.db");
	}

	/**
	 * Returns the level-two names whose parent's first-level name equals the argument, in ID
	 * order. A name with no match gives only the placeholder. If several first-level rows share
	 * the name, the children of all of them are listed.
	 */
	private static List<String> queryScenesType2_model(String scenestype1_name, String dbname) {
		List<String> list = new ArrayList<String>();
		list.add("请选择");
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(dbname);
		if (db != null) {
			String sql = "";
			try {
				sql = "select a.[ID],a.[二级] from T_scenestype_2 a,T_scenestype_1 b where b.[一级]=? and b.[ID] = a.[PID] order by a.[ID] asc";
				Cursor c = db.rawQuery(sql, new String[] { scenestype1_name });
				while (c.moveToNext()) {
					list.add(c.getString(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.d("netlog", sql);
			}
		}
		return list;
	}
}
