package cn.cytenix.netrecord.wlan;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * config.db 中的 AP 表 T_AP(blonehot, apname, bssid)，BSSID 以大写保存
 */
public class APDB {

	/**
	 * 按 BSSID 查询，返回 [所属热点, AP名称]；没有记录时返回空列表
	 */
	public static List<String> queryAP(SQLiteDatabase db, String bssid) {
		List<String> list = new ArrayList<String>();
		try {
			Cursor cursor = db.rawQuery("select blonehot,apname from T_AP where bssid=? limit 1", new String[] { bssid });
			if (cursor.moveToNext()) {
				list.add(cursor.getString(0));
				list.add(cursor.getString(1));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void insert(SQLiteDatabase db, String mac, String blonehot, String apname) {
		ContentValues values = new ContentValues();
		values.put("blonehot", blonehot);
		values.put("apname", apname);
		values.put("bssid", mac.toUpperCase());
		try {
			db.insert("T_AP", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteall(SQLiteDatabase db) {
		try {
			db.delete("T_AP", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
