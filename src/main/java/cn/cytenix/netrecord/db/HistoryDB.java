/*
 * Static helpers over T_Record, which keeps one JSON text record per test run, keyed by a type
 * code from Type and a time string. query returns a raw cursor of records ordered by time
 * descending. querySummury parses those records into a JSON array, queryDetial fetches one record
 * by exact time, insert adds a row and deleteall clears one type.
 */
package cn.cytenix.netrecord.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryDB
{	
	/**
	 * The caller owns the returned cursor and must close it. If the query throws, null comes back
	 * and the exception is dropped without logging.
	 */
	public static Cursor query(SQLiteDatabase sqliteDatabase,int type)
	{
		Cursor cursor=null;
		try
		{
			final String sql;
			
			sql = String.format("select record from %s where type=%d order by time desc", "T_Record",type);
			cursor = sqliteDatabase.rawQuery(sql, null);
		}
		catch(Exception e){}
		return cursor;
	}
	
	public static JSONArray querySummury(SQLiteDatabase sqliteDatabase,int type)
	{
		JSONArray jarray=new JSONArray();
		try
		{
			Cursor cursor=query(sqliteDatabase,type);
			if(cursor!=null)
			{
				while (cursor.moveToNext())
				{
					// Text that is not valid JSON throws and ends the loop, and records parsed
					// before it are still returned.
					JSONObject jobj = new JSONObject(cursor.getString(0));
					if(jobj!=null)
						jarray.put(jobj);
				}
				cursor.close();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return jarray;
	}
	
	public static JSONObject queryDetial(SQLiteDatabase sqliteDatabase,String time,int type)
	{
		JSONObject jobj=new JSONObject();
		try
		{
			final String sql;

			// time is bound and must match exactly. With no match, or on error, an empty
			// JSONObject is returned rather than null.
			sql = String.format("select record from %s where type=%d and time=?", "T_Record",type);
			Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{String.valueOf(time)});
			
			if(cursor!=null)
			{
				if (cursor.moveToFirst())
				{
					jobj = new JSONObject(cursor.getString(0));
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return jobj;
	}
	
	/**
	 * 添加数据
	 * @param sqliteDatabase
	 * @param type
	 * @param time
	 * @param reocrd
	 */
	public static void insert(SQLiteDatabase sqliteDatabase,int type, String time, String reocrd)
	{
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("type", type);
		values.put("record", reocrd);
		try
		{
			// SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
			// so the catch sees only exceptions from other causes.
			sqliteDatabase.insert("T_Record", null, values);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 一次清空所有历史记录
	 * @param sqliteDatabase
	 * @param type
	 */
	public static void deleteall(SQLiteDatabase sqliteDatabase,int type)
	{
		try
		{
			// Only rows of the given type are deleted; records of other test kinds stay.
			String sql = String.format("delete from %s where type=%d", "T_Record",type);
			sqliteDatabase.execSQL(sql);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Codes stored in T_Record's type column. Stored rows carry these numbers, so changing a value
	 * orphans existing records.
	 */
	public interface Type
	{
		int HTTP = 1;
		int FTP = 2;
		int ONEKEYTEST = 3;
		int VIDEO = 4;
		int VOICE = 5;
		int PROFESSIONALWORKTEST = 6;
		int DOWNLOADTEST = 7;
		int AUTOMATION_TEST = 8;//赤脚医生测试
	}
}
