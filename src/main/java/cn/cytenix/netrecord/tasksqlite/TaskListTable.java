/*
 * Keeps the list of tasks in T_TaskList and checks which tasks already have rows in T_TaskInfo,
 * using its own static helper, database and lock, opened by openDb and released by closeDb.
 * insertTask adds each task id once, with isScheduled set to -1. updateTask later overwrites that
 * column, and queryAllTask returns taskid and isScheduled for tasks in one fixed state so a caller
 * can tell which were marked. Only insertTask and updateTask check for an open database; the other
 * methods fall into their catch blocks instead.
 */
package cn.cytenix.netrecord.tasksqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskListTable
{
	private static Lock mLock = new ReentrantLock();
	private static SQLiteHelper_Task mSQLiteHelper = null;
	private static SQLiteDatabase mDatabase = null;

	public static void openDb(Context context)
	{
		if (null == mDatabase)
		{
			MyLog.i("devtag", "TaskListTable >>> openDb");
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

	public static void insertTask(String name, String taskid, String taskState)
	{
		if (null == mDatabase)
		{
			MyLog.i("devtag", "mDatabase == null");
			return;
		}
		// isTaskExist takes and releases the lock itself, so it runs before this method locks. If
		// the lookup throws, it reports false and the insert goes ahead.
		if (isTaskExist(taskid))
		{
			return;
		}
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("taskid", taskid);
		values.put("taskstate", taskState);
		// -1 is the value a task keeps until updateTask first runs for it.
		values.put("isScheduled", -1);

		try
		{
			mLock.lock();
			mDatabase.insert(SQLiteHelper_Task.T_TaskList, null, values);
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

	public static void updateTask(String taskId)
	{
		if (null == mDatabase)
		{
			MyLog.i("devtag", "mDatabase == null");
			return;
		}

		// The value from DateTimeUtil.getHourOfCurrDate() is concatenated into the SQL as an int;
		// only the task id is bound.
		int isScheduledValue = DateTimeUtil.getHourOfCurrDate();
		MyLog.i("devtag", "任务 " + taskId + " >>> " + isScheduledValue);
		try
		{
			mLock.lock();
			String sql = "UPDATE " + SQLiteHelper_Task.T_TaskList
					+ " SET isScheduled = " + isScheduledValue
					+ " WHERE taskid = ?";
			mDatabase.execSQL(sql, new Object[] { taskId });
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

	public static Cursor queryAllTask()
	{
		Cursor cursor = null;
		try
		{
			mLock.lock();
			String sql = String
					.format("select taskid, isScheduled from %s where taskstate='已发布'",
							SQLiteHelper_Task.T_TaskList);
			// Matches only rows whose taskstate equals the literal in the query. The caller must
			// close the cursor, and gets null if the query throws.
			cursor = mDatabase.rawQuery(sql, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mLock.unlock();
		}
		return cursor;
	}

	public static boolean deleteTask(String taskId)
	{
		try
		{
			mLock.lock();
			String sql = "delete from " + SQLiteHelper_Task.T_TaskList
					+ " where taskid = ?";
			mDatabase.execSQL(sql, new Object[] { taskId });
			MyLog.i("devtag", "deleteTask " + taskId + " success");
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

	public static boolean isTaskExist(String taskId)
	{
		boolean flag = false;
		try
		{
			mLock.lock();
			String sql = String
					.format(
							"select * from %s where taskid=? limit 1",
							SQLiteHelper_Task.T_TaskList);
			Cursor cursor = mDatabase.rawQuery(sql, new String[] { taskId });
			// limit 1 keeps the count at 0 or 1, so this only tests whether a row is present.
			if (cursor.getCount() > 0)
			{
				flag = true;
			}
			cursor.close();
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

		return flag;
	}
	
	public static boolean isTaskInfoExist(String taskId)
	{
		boolean flag = false;
		try
		{
			mLock.lock();
			String sql = String
					.format(
							"select * from %s where taskid=? limit 1",
							SQLiteHelper_Task.T_TaskInfo);
			Cursor cursor = mDatabase.rawQuery(sql, new String[] { taskId });
			if (cursor.getCount() > 0)
			{
				flag = true;
			}
			cursor.close();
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

		return flag;
	}
}
