package cn.cytenix.netrecord.tasksqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CrashLogTable
{
	private static Lock mLock = new ReentrantLock();

	private static SQLiteHelper_Task mSQLiteHelper = null;
	private static SQLiteDatabase mDatabase = null;

	public static void openDb(Context context)
	{
		if (mDatabase == null) {
			MyLog.i("tasklog", "CrashLogTable >>> openDb");
			if (mSQLiteHelper != null) {
				mSQLiteHelper.close();
				mSQLiteHelper = null;
			}
			mSQLiteHelper = new SQLiteHelper_Task(context);
			mDatabase = mSQLiteHelper.getWritableDatabase();
		}
	}

	public static void closeDb() throws Exception
	{
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		if (mSQLiteHelper != null) {
			mSQLiteHelper.close();
			mSQLiteHelper = null;
		}
	}

	public static void insert(String log)
	{
		if (mDatabase == null)
			MyLog.i("tasklog", "mDatabase == null");
		else {
			String sql = String.format("insert into %s(time, log) values(?,?)", new Object[] { "T_CrashLog" });
			try {
				mLock.lock();
				mDatabase.execSQL(sql, new Object[] { DateTimeUtil.getCurrDateTimeStr(), String.valueOf(log) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mLock.unlock();
			}
		}
	}

	public static Cursor queryAllLog() {
		Cursor cursor = null;
		try {
			String sql = String.format("select _id from %s", new Object[] { "T_CrashLog" });
			cursor = mDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public static String queryLogWithID(String id) {
		String result = "";
		try {
			String sql = String.format("select log from %s where _id = ?", new Object[] { "T_CrashLog" });
			Cursor cursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor.moveToNext())
				result = cursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean delete(String id)
	{
		try {
			mLock.lock();
			String sql = String.format("delete from %s where _id = ?", new Object[] { "T_CrashLog" });
			mDatabase.execSQL(sql, new Object[] { String.valueOf(id) });
			MyLog.i("tasklog", "CrashLogTable >>> delete " + id + " success");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mLock.unlock();
		}
		return true;
	}
}
