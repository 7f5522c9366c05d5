package cn.cytenix.netrecord.tasksqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.util.MyLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AppUsageTable
{
	private static Lock lock = new ReentrantLock();

	private static SQLiteHelper_Task mSQLiteHelper = null;
	private static SQLiteDatabase db = null;

	public static void openDb(Context context)
	{
		if (db == null) {
			mSQLiteHelper = new SQLiteHelper_Task(context);
			db = mSQLiteHelper.getReadableDatabase();
		}
	}

	public static void closeDb() throws Exception
	{
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public static void insert(String date, String appName, long time, String taskID) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("app_name", appName);
		values.put("time", Long.valueOf(time));
		values.put("taskid", taskID);
		try {
			lock.lock();
			db.insert("T_AppUsage", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	public static Cursor queryDate() {
		Cursor cursor = null;
		String sql = "select date from T_AppUsage group by date";
		try
		{
			lock.lock();
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		return cursor;
	}

	public static Cursor queryGroupbyDate(String date) {
		Cursor cursor = null;
		String sql = "select app_name, count(app_name), sum(time), taskid from T_AppUsage where date=? group by app_name, taskid";
		MyLog.i("tasklog", sql);
		try {
			lock.lock();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(date) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		return cursor;
	}

	public static boolean deleteRecordWithTime(String date) {
		try {
			lock.lock();
			String sql = "delete from T_AppUsage where date = ?";
			db.execSQL(sql, new Object[] { String.valueOf(date) });
			MyLog.i("tasklog", "AppUsageTable >>> delete success");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			lock.unlock();
		}
		return true;
	}

	public static int queryRecordCount() {
		int result = 0;
		try {
			Cursor cursor = db.rawQuery("select count(*) from T_AppUsage", null);
			if ((cursor != null) && 
					(cursor.moveToNext()))
				result = cursor.getInt(0);
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}
}
