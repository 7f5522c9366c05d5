package cn.cytenix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owner of uploaddata.db, the queue of results waiting for upload (see UploadDB). The column order
 * of T_updatedata is fixed: UploadDB inserts by position and readers take columns by index.
 */
public class SQLiteHelperOfUploadData extends SQLiteOpenHelper
{
	public static final String DATABASE_NAME = "uploaddata.db";
	public static final int DATABASE_VERSION = 1;
	public static final String T_updatedata = "T_updatedata";	//待上传数据表

	public SQLiteHelperOfUploadData(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// uploadtype 3 marks a file upload; weight counts failed attempts
		db.execSQL("create table if not exists " + T_updatedata
				+ "(id text, funcname text, url text, params text, uploadtype int, weight int, createtime text, filenames text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("drop table if exists " + T_updatedata);
		onCreate(db);
	}
}
