/*
 * Static helpers that store FTP configurations in T_FtpAddress, with the whole Config_FTP
 * serialized by Gson in column 3 next to id, name, url and type. Reads rebuild objects from that
 * JSON, and writes serialize the object and compute the next id inside the SQL. Every method
 * catches and logs its exceptions instead of throwing. A failure therefore shows only as a default
 * or null result or an unchanged table.
 */
package cn.cytenix.netrecord.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.util.MyLog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FtpAddressInfoDB
{
	/**
	 * 查询所有数据
	 * @param sqliteDatabase
	 * @return
	 */
	static public List<Config_FTP> query(SQLiteDatabase sqliteDatabase)
	{
		List<Config_FTP> list=new ArrayList<>();
		final String sql;
		Cursor cursor;
		// Rows come back grouped by type and ordered by id within each type.
		sql = String.format("select * from %s order by type,id asc", "T_FtpAddress");
		try
		{
			cursor = sqliteDatabase.rawQuery(sql, null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					Gson gson=new Gson();
					// The id is taken from column 0 after deserializing, so the table's id
					// replaces whatever id Gson read from the stored JSON.
					Config_FTP config_ftp=gson.fromJson(cursor.getString(3), Config_FTP.class);
					config_ftp.setId(cursor.getInt(0));
					list.add(config_ftp);
				}
				cursor.close();
			}
		}
		catch (Exception e)
		{
			MyLog.d("awen", "ftp query error:" + sql);
			e.printStackTrace();
		}
		
		// An empty table, or a query that failed before reading any row, yields one default
		// Config_FTP, so the returned list is never empty.
		if(list.size()==0)
		{
			list.add(new Config_FTP());			
		}
		return list;
	}
	
	/**
	 * 按下载内容查询Config_FTP配置
	 * @param sqliteDatabase
	 * @param servername
	 * @return
	 */
	public static Config_FTP query(SQLiteDatabase sqliteDatabase, String servername)
	{
		Config_FTP config_FTP = null;
		// Matches only type 0 rows. With several rows of the same name the cursor's first row is
		// used, and no match returns null. Unlike the list query, the id column is not copied onto
		// the result.
		String sql = String.format("select * from %s where name=? and type=0", "T_FtpAddress");
		try
		{
			Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{String.valueOf(servername)});
			if (cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					Gson gson=new Gson();
					config_FTP = gson.fromJson(cursor.getString(3), Config_FTP.class);
				}
				
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return config_FTP;
	}
	
	/**
	 * 添加数据
	 * @param config
	 */
	public static void insert(SQLiteDatabase sqliteDatabase,Config_FTP config)
	{
		String sql="";
		try
		{
			// The next id is worked out in the same statement: max(id)+1, or 0 for an empty table;
			// for example, ids 0 and 3 give 4. Type is formatted in with %d, while name, ip and
			// JSON are bound. String.valueOf turns a null name or ip into the text "null". The url
			// column receives config.getIp().
			sql = String.format("insert into %s select case when max(id) is null then 0 else max(id) + 1 end,?,?,?,%d from %s",
					"T_FtpAddress",
					config.getType(),
					"T_FtpAddress"
			);
			sqliteDatabase.execSQL(sql, new Object[]{String.valueOf(config.getName()), String.valueOf(config.getIp()), new Gson().toJson(config)});
		}
		catch (Exception e)
		{
			MyLog.d("awen", "ftp insert error:" + sql);
			e.printStackTrace();
		}
	}	
	
	/**
	 * 根据类型删除数据
	 * @param sqliteDatabase
	 * @param type
	 */
	public static void deleteBytype(SQLiteDatabase sqliteDatabase,int type)
	{
		String sql="";
		try
		{
			// type is formatted straight into the SQL as an integer, and every row of that type is
			// removed.
			sql = String.format("delete from %s where type = %d", "T_FtpAddress", type);
			sqliteDatabase.execSQL(sql);
		}
		catch (Exception e)
		{
			MyLog.d("awen", "ftp delete by type error:" + sql);
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据ID删除数据
	 * @param sqliteDatabase
	 * @param id
	 */
	public static void delete(SQLiteDatabase sqliteDatabase,int id)
	{
		String sql="";
		try
		{
			sql = String.format("delete from %s where id=%d", "T_FtpAddress", id);
			sqliteDatabase.execSQL(sql);
		}
		catch (Exception e)
		{
			MyLog.d("awen", "ftp delete error:" + sql);
			e.printStackTrace();
		}
	}
}
