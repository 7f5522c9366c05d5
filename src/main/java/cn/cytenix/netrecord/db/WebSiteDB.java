package cn.cytenix.netrecord.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WebSiteDB {
	
	/**
	 * Returns null if the query threw; the caller must close a non-null cursor.
	 */
	public static Cursor query(SQLiteDatabase db,String type){
		
		Cursor cursor = null;
		try {
			String sql="select name,website from T_WebSiteByself where type=?";
			cursor=db.rawQuery(sql, new String[] { String.valueOf(type) });
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}
	
	public static void insert(SQLiteDatabase db, String type,String name,String website){
		
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("name", name);
		values.put("website", website);
		
		try{
			db.insert("T_WebSiteByself", null, values);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}

	public static void delete(SQLiteDatabase db,String name,String website){
		
		try{
			// Removes only rows where both name and website match.
			db.delete("T_WebSiteByself", "name = ? and website = ?", new String[] { String.valueOf(name), String.valueOf(website) });
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * table_name is ignored; this always clears T_WebSiteByself.
	 */
	public static void deleteall(SQLiteDatabase db,String table_name)
	{
		try {
			db.delete("T_WebSiteByself", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
