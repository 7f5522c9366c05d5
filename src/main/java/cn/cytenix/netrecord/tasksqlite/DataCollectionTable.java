package cn.cytenix.netrecord.tasksqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.util.MyLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataCollectionTable
{
	private static Lock mLock = new ReentrantLock();

	private static SQLiteHelper_Task mSQLiteHelper = null;
	private static SQLiteDatabase mDatabase = null;

	public static void openDb(Context context) {
		if (mDatabase == null) {
			MyLog.i("tasklog", "DataCollectionTable >>> openDb");
			if (mSQLiteHelper != null) {
				mSQLiteHelper.close();
				mSQLiteHelper = null;
			}
			mSQLiteHelper = new SQLiteHelper_Task(context);
			mDatabase = mSQLiteHelper.getWritableDatabase();
		}
	}

	public static void closeDb() throws Exception {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		if (mSQLiteHelper != null) {
			mSQLiteHelper.close();
			mSQLiteHelper = null;
		}
	}

	public static void insert(String taskid, String time, String type, String data, String state)
	{
		ContentValues values = new ContentValues();
		values.put("taskid", taskid);
		values.put("time", time);
		values.put("type", type);
		values.put("data", data);
		values.put("state", state);
		try {
			mLock.lock();
			mDatabase.insert("T_DataCollection", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	public static Cursor queryTime() {
		Cursor cursor = null;
		String sql = "select time from T_DataCollection";
		try {
			mLock.lock();
			cursor = mDatabase.rawQuery(sql, null);
			MyLog.i("tasklog", "select time success");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
		return cursor;
	}

	public static boolean isGeneralInfoExist() {
		boolean result = false;
		String sql = "select * from T_DataCollection where type='7'";
		try {
			mLock.lock();
			Cursor cursor = mDatabase.rawQuery(sql, null);
			if (cursor.getCount() > 0)
				result = true;
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
		return result;
	}

	public static boolean deleteGeneralInfo()
	{
		boolean result = false;
		try {
			mLock.lock();
			int count = mDatabase.delete("T_DataCollection", "type=?", new String[] { "7" });
			MyLog.i("tasklog", "delete general " + count);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			mLock.unlock();
		}
		return result;
	}

	public static Cursor queryWithLimit(int limit) {
		Cursor cursor = null;
		String sql = "select time, type, data from T_DataCollection order by time limit " + limit;
		try {
			mLock.lock();
			cursor = mDatabase.rawQuery(sql, null);
			MyLog.i("tasklog", "query success");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
		return cursor;
	}

	public static Cursor queryWithTaskID(String taskid) {
		Cursor cursor = null;
		String sql = "select time, type, data from T_DataCollection where taskid = ? order by time";
		try {
			mLock.lock();
			cursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(taskid) });
			MyLog.i("tasklog", "query success");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
		return cursor;
	}

	public static Cursor queryGeneralInfo(String taskid) {
		Cursor cursor = null;
		String sql = "select time ,data from T_DataCollection where taskid = ? order by time asc";
		try {
			mLock.lock();
			cursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(taskid) });
			MyLog.i("tasklog", "select time success");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
		return cursor;
	}

	public static Cursor queryWithTime(String timeStr) {
		Cursor cursor = null;
		String sql = "select type, data from T_DataCollection where time < ?";
		try {
			mLock.lock();
			cursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(timeStr) });
			MyLog.i("tasklog", "query success");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
		return cursor;
	}

	public static int queryRecordCount() {
		int result = 0;
		try {
			Cursor cursor = mDatabase.rawQuery("select count(*) from T_DataCollection", null);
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

	public static Cursor queryTaskID()
	{
		Cursor cursor = null;
		String sql = "select taskid from T_DataCollection group by taskid";
		try
		{
			mLock.lock();
			cursor = mDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
		return cursor;
	}

	public static boolean deleteRecordWithTime(String time) {
		try {
			mLock.lock();
			String sql = "delete from T_DataCollection where time <= ?";
			mDatabase.execSQL(sql, new Object[] { String.valueOf(time) });
			MyLog.i("tasklog", "delete success");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mLock.unlock();
		}
		return true;
	}

	public static boolean deleteRecordWithTaskID(String taskid) {
		try {
			mLock.lock();
			String sql = "delete from T_DataCollection where taskid = ?";
			mDatabase.execSQL(sql, new Object[] { String.valueOf(taskid) });
			MyLog.i("tasklog", "delete success");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mLock.unlock();
		}
		return true;
	}

	public static void deleteAll(String table_name) {
		try {
			mLock.lock();
			mDatabase.delete("T_DataCollection", null, null);
		} catch (Exception e) {
		}finally {
			mLock.unlock();
		}
	}
}
