/*
 * Queues upload requests in T_UploadData on a database the caller supplies and picks which ones to
 * send next. A new row starts with weight 1, and each update by intime adds one. query skips rows
 * whose weight has reached 3 until resetweight puts every row back to 1. Inserting a row also
 * starts UploadDataService if it is not already running.
 */
package cn.cytenix.netrecord.tasksqlite;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.taskschedule.UploadDataService;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.Tools;

/**
 * 上传数据到服务器的数据库
 */
public class UploadDataDB
{

	public static void insert(SQLiteDatabase db, Context context, String taskid, long millis,
			String url, String json, int uploadtactics, int uploadovertimesetting, boolean isgzip)
	{
		// millis, the two upload settings and the gzip flag (1 or 0) are formatted into the SQL
		// and weight is fixed at 1; only url and json are bound.
		String sql = String
				.format(
						"insert into %s values(%d,?,?,%d,%d,1,%d)",
						SQLiteHelper_Task.T_UploadData, millis, uploadtactics,
								uploadovertimesetting, isgzip ? 1 : 0);

		try
		{
			// With a task id, the stored json gets a prefix: taskid "7" and json "a=1" store
			// "taskid=7&a=1". The feedback and the service start below run only if this insert did
			// not throw.
			db.execSQL(sql, new Object[] { url, taskid != null ? "taskid="
					+ taskid + "&" + json : json });
			if (taskid != null)
			{
				Utils.sendFeedback(context, taskid, 2);
			}
			if (!Tools.isServiceRunning(context, UploadDataService.class.getName()))
			{
				context.startService(new Intent(context, UploadDataService.class));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MyLog.d("uploadtag", "sql" + ":" + sql);
		}
	}

	public static void update(SQLiteDatabase db, long intime)
	{
		// Every row with this exact intime changes. Starting from 1, two calls bring weight to 3,
		// after which query leaves the row out.
		String sql = String.format("update %s set weight=weight+1 where intime=%d",
				SQLiteHelper_Task.T_UploadData, intime);

		try
		{
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MyLog.d("uploadtag", "sql" + ":" + sql);
		}
	}

	public static void resetweight(SQLiteDatabase db)
	{
		String sql = String.format("update %s set weight=1", SQLiteHelper_Task.T_UploadData);

		try
		{
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MyLog.d("uploadtag", "sql" + ":" + sql);
		}
	}

	public static void delete(SQLiteDatabase db, long intime)
	{
		String sql = String.format("delete from %s where intime=%d", SQLiteHelper_Task.T_UploadData,
				intime);
		try
		{
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MyLog.d("uploadtag", "sql" + ":" + sql);
		}
	}

	public static void deleteAll(SQLiteDatabase db)
	{
		String sql = String.format("delete from %s", SQLiteHelper_Task.T_UploadData);
		try
		{
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MyLog.d("uploadtag", "sql" + ":" + sql);
		}
	}

	public static Cursor query(SQLiteDatabase db, String nettype)
	{
		Cursor cursor = null;
		String sql = "";
		try
		{
			// A null nettype throws here, and the method then returns null. The WIFI branch does
			// not filter on uploadtactics; it only sorts by it, after lowest weight and before
			// newest intime.
			if (nettype.equals("WIFI"))
			{
				sql = String
						.format("select * from %s where weight<3 order by weight,uploadtactics,intime desc",
								SQLiteHelper_Task.T_UploadData);
			}
			else
			{
				// Otherwise rows with uploadtactics 2 are left out until their overtime has passed;
				// 24*60*60*1000 turns days into milliseconds, e.g. 2 days is 172800000.
				sql = String
						.format(
								"select * from %s where weight<3 and (uploadtactics <> 2 or (uploadtactics=2 and (%d - intime) > uploadovertimesetting*24*60*60*1000)) order by weight,uploadtactics,intime desc",
								SQLiteHelper_Task.T_UploadData, System.currentTimeMillis());
			}
			cursor = db.rawQuery(sql, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MyLog.d("uploadtag", "sql" + ":" + sql);
		}

		return cursor;
	}
}
