/*
 * Stores and reads the per-task configuration rows of T_TaskInfo through a database handle held in
 * static fields. openDb must run before the other methods. It builds its own SQLiteHelper_Task and
 * writable database, separate from the ones TaskListTable keeps, and closeDb releases both.
 * Inserts and deletes are serialized by a static lock, while queryTaskInfo reads without it.
 */
package cn.cytenix.netrecord.tasksqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.util.MyLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskInfoTable
{
	/**
	 * Serializes the writes of this class only; TaskListTable has its own lock.
	 */
	private static Lock mLock = new ReentrantLock();
	private static SQLiteHelper_Task mSQLiteHelper = null;
	private static SQLiteDatabase mDatabase = null;

	public static void openDb(Context context)
	{
		if (null == mDatabase)
		{
			MyLog.i("devtag", "TaskInfoTable >>> openDb");

			// This is reached only when the database is null, so a helper left from an earlier
			// open is closed before a new one replaces it.
			if (null != mSQLiteHelper)
			{
				mSQLiteHelper.close();
				mSQLiteHelper = null;
			}

			mSQLiteHelper = new SQLiteHelper_Task(context);
			mDatabase = mSQLiteHelper.getWritableDatabase();
		}
	}

	public static void closeDb() throws Exception
	{
		if (null != mDatabase)
		{
			mDatabase.close();
			mDatabase = null;
		}
		
		if (null != mSQLiteHelper)
		{
			mSQLiteHelper.close();
			mSQLiteHelper = null;
		}
	}

	public static void insertTaskInfo(String taskid,
			String testtype,
			String starttime,
			String endtime,
			String testfreq,
			String uploadtactics,
			String uploadovertimesetting,
			String priority,
			String testconfig)
	{
		if (null == mDatabase)
		{
			MyLog.i("devtag", "mDatabase == null");
			return;
		}
		String sql = String
				.format(
						"insert into %s values(?,?,?,?,?,?,?,?,?)",
						SQLiteHelper_Task.T_TaskInfo);
		try
		{
			mLock.lock();
			mDatabase.execSQL(sql, new Object[] { taskid, testtype, starttime, endtime,
					testfreq, uploadtactics, uploadovertimesetting, priority, testconfig });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mLock.unlock();
		}
	}

	public static Cursor queryTaskInfo(String taskId)
	{
		Cursor cursor = null;
		try
		{
			String sql = String
					.format("select * from %s where taskid = ?", SQLiteHelper_Task.T_TaskInfo);
			// Returns null if the query throws, including when openDb has not run. A returned
			// cursor belongs to the caller, who must close it.
			cursor = mDatabase.rawQuery(sql, new String[] { taskId });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return cursor;
	}

	public static boolean deleteTaskInfo(String taskid)
	{
		try
		{
			mLock.lock();
			String sql = String
					.format(
							"delete from %s where taskid = ?",
							SQLiteHelper_Task.T_TaskInfo);
			// Without an open database this throws, and the catch turns that into a false result.
			mDatabase.execSQL(sql, new Object[] { taskid });
			MyLog.i("devtag", "deleteTaskInfo " + taskid + " success");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			mLock.unlock();
		}
		return true;
	}
}
