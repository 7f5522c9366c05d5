/*
 * Defines the SQLite schema for the task database "taskschedule.db". The public table-name
 * constants are shared by TaskInfoTable, TaskListTable and UploadDataDB, which build their SQL
 * from them. onCreate issues one create-if-not-exists statement per table, seven in all, so it can
 * run on an existing file without harm, and onUpgrade relies on that by calling it first. The
 * framework calls onCreate or onUpgrade when a table class asks the helper for a writable
 * database.
 */
package cn.cytenix.netrecord.tasksqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.cytenix.util.MyLog;

public class SQLiteHelper_Task extends SQLiteOpenHelper
{

	/**
	 * Raising this number makes the framework call onUpgrade the next time an existing file is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "taskschedule.db";

	public static final String T_TaskList = "T_TaskList";
	public static final String T_TaskInfo = "T_TaskInfo";
	public static final String T_UploadData = "T_UploadData";
	public static final String T_DataCollection = "T_DataCollection";
	public static final String T_CrashLog = "T_CrashLog";
	public static final String T_NetworkUsageTable = "T_NetworkUsage";
	public static final String T_AppUsageTable = "T_AppUsage";

	public SQLiteHelper_Task(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public SQLiteHelper_Task(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)
	{
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db)
	{

		try
		{
			String sql = String.format(
					"create table if not exists %s(name text not null, taskid text not null, taskstate text not null, isScheduled int not null)",
					T_TaskList);
			db.execSQL(sql);
			sql = String
					.format(
							"create table if not exists %s(taskid text not null,testtype text not null,starttime text not null,endtime text not null,testfreq text not null,uploadtactics text not null,uploadovertimesetting text not null,priority text not null,testconfig text not null)",
							T_TaskInfo);
			db.execSQL(sql);
			// intime holds the insert time in milliseconds, and UploadDataDB updates and deletes
			// rows by it; weight starts at 1.
			sql = String
					.format(
							"create table if not exists %s(intime int not null,url text not null,json text not null,uploadtactics int not null,uploadovertimesetting int not null,weight int not null,isgzip int not null)",
							T_UploadData);
			db.execSQL(sql);
			sql = "create table if not exists " + T_DataCollection
					+ "(taskid text not null, time text not null, type text not null, data text not null, state text not null)";
			db.execSQL(sql);
			// Only the crash log has its own autoincrement key; the other tables declare no key,
			// so SQLite does not reject duplicate rows there.
			sql = "create table if not exists " + T_CrashLog
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, time text not null, log text not null)";
			db.execSQL(sql);
			sql = "create table if not exists " + T_AppUsageTable
					+ "(date text not null, app_name text not null, time long not null, taskid text not null)";
			db.execSQL(sql);
			sql = "create table if not exists " + T_NetworkUsageTable
					+ "(date text not null, type text not null, time long not null, taskid text not null)";
			db.execSQL(sql);
			MyLog.i("devtag", "cn.cytenix.netrecord.yn.tasksqlite.SQLiteHelper >>> onCreate");
		}
		catch (Exception e)
		{
			// A failure is printed and not rethrown, so tables after the failing statement are not
			// created in this pass.
			e.printStackTrace();
		}
	}

	/**
	 * Tables are never dropped or altered here; new tables reach older databases by running
	 * onCreate again, which only creates the missing ones.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
		try
		{
			if (newVersion < 4)
			{
				String sql = String.format("delete from %s", T_TaskList);
				db.execSQL(sql);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
