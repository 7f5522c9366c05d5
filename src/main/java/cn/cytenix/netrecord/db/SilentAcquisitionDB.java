package cn.cytenix.netrecord.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.netrecord.cellservices.RecordItem;
import cn.cytenix.util.MyLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static holder for one shared database handle; every method goes through db and assumes openDb
 * ran first, and only insert checks for null.
 */
public class SilentAcquisitionDB {

	public static Context mContext = null;
	
	static Lock lock = new ReentrantLock();
	
	static SQLiteHelper_SilentAcquisition mSQLiteHelper = null;
	static SQLiteDatabase db = null;
	
	/**
	 * Opens only once; later calls with another context keep the first context and handle.
	 */
	public static void openDb(Context context) {
		if (null == db) {
			mContext = context;
			
			mSQLiteHelper = new SQLiteHelper_SilentAcquisition(context);
			// The handle from getReadableDatabase is still used for inserts and deletes below.
			db = mSQLiteHelper.getReadableDatabase();
		}
	}
	
	/**
	 * Closes the database before its helper and clears both, so a later openDb builds a fresh
	 * pair.
	 */
	public static void closeDb() throws Exception {
		if (null != db) {
			db.close();
			db = null;
			
			mSQLiteHelper.close();
			mSQLiteHelper = null;
		}
	}
	
	public static void insert(String aTime, String aType, String aData, String aState) {
		if (null == db) {
			MyLog.i("c0ming", "db == null");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("time", aTime);
		values.put("type", aType);
		values.put("data", aData);
		values.put("state", aState);
		try {
			// Writes and most reads take the shared lock so calls from different threads do not
			// interleave on db.
			lock.lock();
			db.insert("T_IdleCellLocation", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns rows of type '0' oldest first, or null if the query threw; the caller owns and must
	 * close the cursor.
	 */
	public static Cursor queryGeneralInfo() {
		String sql = "select time ,data from T_IdleCellLocation"
				+ " where type='0' order by time asc";
		Cursor cor = null;
		try {
			lock.lock();
			cor = db.rawQuery(sql, null);
			MyLog.i("c0ming", "select time success");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		return cor;
	}
	
	public static boolean isGeneralInfoExist() {
		String sql = "select * from T_IdleCellLocation"
				+ " where type='7'";
		boolean exist = false;
		try {
			lock.lock();
			// Counts rows of type '7' only, the same type that deleteGeneralInfo removes.
			int count = db.rawQuery(sql, null).getCount();
			exist = (count > 0) ? (true) : (false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		return exist;
	}
	
	public static boolean deleteGeneralInfo() {
		boolean res = false;
		try {
			lock.lock();
			// Returns true even when no row matched; false only if the delete threw.
			int count = db.delete("T_IdleCellLocation", "type=?",
					new String[] { "7" });
			MyLog.i("c0ming", "delete general " + count);
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		return res;
	}
	
	/**
	 * size is joined into the SQL text; a size of 5 gives "limit 5".
	 */
	public static Cursor queryWithLimit(int size) {
		String sql = "select time, type, data from T_IdleCellLocation"
				+ " order by time limit " + size;
		Cursor cor = null;
		try {
			lock.lock();
			cor = db.rawQuery(sql, null);
			MyLog.i("c0ming", "query success");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		return cor;
	}
	
	/**
	 * Strict "<" here, while deleteRecordWithTime uses "<=", so rows at exactly that time are
	 * deleted but not returned.
	 */
	public static Cursor queryWithTime(String time) {
		String sql = "select type, data from T_IdleCellLocation"
				+ " where time < ?";
		Cursor cor = null;
		try {
			lock.lock();
			cor = db.rawQuery(sql, new String[] { String.valueOf(time) });
			MyLog.i("c0ming", "query success");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		return cor;
	}
	
	/**
	 * Runs without the lock and returns 0 both for an empty table and on failure.
	 */
	public static int queryRecordCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery("select count(*) from T_IdleCellLocation", null);
			if (null != cursor && cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public static boolean deleteOneRecord(RecordItem ri) {
		try {
			lock.lock();
			// Time is bound as a parameter, but the type is joined into the SQL text.
			String sql = "delete from T_IdleCellLocation"
					+ " where time=?"
					+ " and type=" + ri.getType();
			db.execSQL(sql, new Object[] { String.valueOf(ri.getTime()) });
			MyLog.i("c0ming", "delete success");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			lock.unlock();
		}
	}
	
	public static boolean deleteRecordWithTime(String time) {
		try {
			lock.lock();
			String sql = "delete from T_IdleCellLocation"
					+ " where time <= ?";
			db.execSQL(sql, new Object[] { String.valueOf(time) });
			MyLog.i("c0ming", "delete success");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * table_name is ignored; this always clears T_IdleCellLocation and drops any error.
	 */
	public static void deleteAll(String table_name) {
		try {
			lock.lock();
			db.delete("T_IdleCellLocation", null, null);
		} catch (Exception e) {
;
		} finally {
			lock.unlock();
		}
	}
	
}
