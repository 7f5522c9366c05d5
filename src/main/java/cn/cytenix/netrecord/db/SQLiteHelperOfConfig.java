/*
 * SQLiteOpenHelper for config.db at schema version 4. onCreate makes six tables with create if not
 * exists. onUpgrade adds a type column to T_WebSiteByself when the stored version is below 4.
 * Android calls onCreate for a new file and onUpgrade when the stored version is older, on the
 * first getWritableDatabase or getReadableDatabase. The public table-name constants are formatted
 * into the SQL of the DB helper classes.
 */
package cn.cytenix.netrecord.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelperOfConfig extends SQLiteOpenHelper
{
	public static final String DATABASE_NAME = "config.db";
	public static final int DATABASE_VERSION = 4;
	public static final String T_WebSiteByself = "T_WebSiteByself";		//用户自定义网页信息表
	public static final String T_AP = "T_AP";	//AP数据表
	public static final String T_FtpAddress="T_FtpAddress";
	public static final String T_Scenes = "T_Scenes";
	public static final String T_ScenesDetail = "T_ScenesDetail";
	public static final String T_Professionalworktest="T_Professionalworktest";
	
	public SQLiteHelperOfConfig(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * table_name is ignored, so this behaves like the one-argument constructor.
	 */
	public SQLiteHelperOfConfig(Context context, String table_name)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opens whatever file name and version are passed, without using the constants above.
	 */
	public SQLiteHelperOfConfig(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// All statements share one try, so if one fails the later tables are skipped. The
			// exception is only printed, and the helper still records the version.
			String sql = "";
			sql = "create table if not exists " + T_WebSiteByself + "(type text not null,name text not null,website text not null)";
			db.execSQL(sql);

			sql = "create table if not exists " + T_AP + "(blonehot text not null, apname text not null, bssid text not null)";
			db.execSQL(sql);
			
			// Column order matters: FtpAddressInfoDB reads config at index 3 and inserts values
			// positionally as id, name, url, config, type.
			sql = "create table if not exists " + T_FtpAddress + " (id int not null,name text not null,url text not null,config text not null,type int not null)";
			db.execSQL(sql);

			sql = "create table if not exists " + T_Scenes + " (_id int not null,name text not null,type text not null,des text not null)";
			db.execSQL(sql);

			sql = "create table if not exists " + T_ScenesDetail
					+ " (_id int not null,pid int not null,type text not null,config text not null)";
			db.execSQL(sql);
			
			// Column order matches the positional values in ProfessionalWorkTestDB.insert, and
			// groudid is the group column name its queries use.
			sql = "create table if not exists " + T_Professionalworktest + " (id int not null,groudid int not null,name text not null,url text not null,type int not null,candidate int not null,state int not null)";
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql = "";
		// Runs for any stored version from 1 to 3, for example 2 upgrading to 4. A database
		// created at version 4 already has this column from onCreate and never comes here.
		if (oldVersion < 4)	// 4版本
		{
			try
			{
				sql = String.format("alter table %s add 'type' text", T_WebSiteByself);
				db.execSQL(sql);
			}
			catch (Exception e)
			{
				System.out.println(sql);
				e.printStackTrace();
			}
		}
	}
}
