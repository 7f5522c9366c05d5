package cn.cytenix.netrecord.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.util.MyLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestDataDB {
	
	public interface Type
    {
        public final static int MainCell = 0; 
        public final static int NrelCell = 1;
        public final static int Wifiinfo = 2;
        public final static int Voice = 3;
        public final static int Dns = 4;
        public final static int Ping = 5;
        public final static int Http = 6;
        public final static int Ftp = 7;
        public final static int Web = 8;
        public final static int Video = 9;
        public final static int General = 10000;
    }

	/**
	 * Builds the next _id as max(_id)+1 inside the insert, so an empty table starts at 1;
	 * synchronized keeps calls in this process from racing to the same id.
	 */
	public synchronized static void insertTestData(SQLiteDatabase db, int datatype, String data){
		
		// Inserts by column order, so the table must have exactly _id, datatype, and data in that
		// order.
		String sql = String.format("insert into %s values((select case when max(_id) is null then 0 else max(_id) end from %s) + 1,%d,?)", "T_TestData", "T_TestData", datatype);
		
		try {
			db.execSQL(sql, new Object[] { String.valueOf(data) });
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("awen", sql);
		}
	}
	
	public synchronized static void clearTestData(SQLiteDatabase db){
		
		String sql = String.format("delete from %s", "T_TestData");
		
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("awen", sql);
		}
	}
	
	public synchronized static String queryTestData(SQLiteDatabase db, int datatype){

		String data = null;
		Cursor cursor = null;
		
		// group_concat joins with commas, newest _id first; two rows {"a":1} and {"a":2} give
		// {"a":2},{"a":1}. No rows gives null.
		String sql = String.format("select group_concat(data) from (select data from %s where datatype=%d order by _id desc)", "T_TestData", datatype);
		
		try {
			cursor = db.rawQuery(sql, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					data = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			data = null;
			e.printStackTrace();
			MyLog.d("awen", sql);
		}
		
		// general data is a single object; other types are joined into a JSON array
		if(data != null && datatype != Type.General){
			data = "[" + data + "]";
		}
		
		return data;
	}
	
	/**
	 * Any parse failure stops filling at that key and returns only the keys added so far.
	 */
	public static JSONObject getTestData(SQLiteDatabase db) {
		JSONObject jo = new JSONObject();
		try {
			String dns = TestDataDB.queryTestData(db, TestDataDB.Type.Dns);
			String dpt_call = TestDataDB.queryTestData(db, TestDataDB.Type.Voice);
			String cap_main = TestDataDB.queryTestData(db, TestDataDB.Type.MainCell);
			String cap_nrel = TestDataDB.queryTestData(db, TestDataDB.Type.NrelCell);
			String ping = TestDataDB.queryTestData(db, TestDataDB.Type.Ping);
			String http = TestDataDB.queryTestData(db, TestDataDB.Type.Http);
			String ftp = TestDataDB.queryTestData(db, TestDataDB.Type.Ftp);
			String web = TestDataDB.queryTestData(db, TestDataDB.Type.Web);
			String cap_wifi = TestDataDB.queryTestData(db, TestDataDB.Type.Wifiinfo);
			String video = TestDataDB.queryTestData(db, TestDataDB.Type.Video);
			String general = TestDataDB.queryTestData(db, TestDataDB.Type.General);	
			if (dns != null){
				jo.put("dns", new JSONArray(dns));
			}
			if (dpt_call != null){
				jo.put("dpt_call", new JSONArray(dpt_call));
			}
			if (cap_main != null){
				jo.put("cap_main", new JSONArray(cap_main));
			}
			if (cap_nrel != null){
				jo.put("cap_nrel", new JSONArray(cap_nrel));
			}
			if (ping != null){
				jo.put("ping", new JSONArray(ping));
			}
			if (http != null){
				jo.put("http", new JSONArray(http));
			}
			if (ftp != null){
				jo.put("ftp", new JSONArray(ftp));
			}
			if (web != null){
				// Web rows are published under the key "browser".
				jo.put("browser", new JSONArray(web));
			}
			if (video != null){
				jo.put("video", new JSONArray(video));
			}
			if (cap_wifi != null){
				jo.put("cap_wifi", new JSONArray(cap_wifi));
			}
			if (general != null) {
				// General is parsed as one object, so it only works while a single General row is
				// stored.
				jo.put("general", new JSONObject(general));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	/**
	 * Same as getTestData but leaves out the cell, wifi, and general parts.
	 */
	public static JSONObject getTestDataForHistory(SQLiteDatabase db) {
		JSONObject jo = new JSONObject();
		try {
			String dns = TestDataDB.queryTestData(db, TestDataDB.Type.Dns);
			String dpt_call = TestDataDB.queryTestData(db, TestDataDB.Type.Voice);
			String ping = TestDataDB.queryTestData(db, TestDataDB.Type.Ping);
			String http = TestDataDB.queryTestData(db, TestDataDB.Type.Http);
			String ftp = TestDataDB.queryTestData(db, TestDataDB.Type.Ftp);
			String web = TestDataDB.queryTestData(db, TestDataDB.Type.Web);
			String video = TestDataDB.queryTestData(db, TestDataDB.Type.Video);
			if (dns != null){
				jo.put("dns", new JSONArray(dns));
			}
			if (dpt_call != null){
				jo.put("dpt_call", new JSONArray(dpt_call));
			}
			if (ping != null){
				jo.put("ping", new JSONArray(ping));
			}
			if (http != null){
				jo.put("http", new JSONArray(http));
			}
			if (ftp != null){
				jo.put("ftp", new JSONArray(ftp));
			}
			if (web != null){
				jo.put("browser", new JSONArray(web));
			}
			if (video != null){
				jo.put("video", new JSONArray(video));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
	
}
