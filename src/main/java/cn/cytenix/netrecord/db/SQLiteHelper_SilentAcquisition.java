/*
 * Opens silentAcquisition.db at version 1 and creates three tables: idle cell location records
 * (time, type, data and state), and per-date usage time for apps and for network types. onUpgrade
 * does nothing, so raising the version leaves the tables unchanged. table_name is only stored and
 * returned by this class; the constructors other than the context-and-table-name one leave it
 * null.
 */
package cn.cytenix.netrecord.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.cytenix.util.MyLog;

public class SQLiteHelper_SilentAcquisition extends SQLiteOpenHelper
{
    /** 表名 **/
    public static final String T_IdleCellLocation = "T_IdleCellLocation";
    public static final String T_AppUsageTable = "T_AppUsageTable";
    public static final String T_NetworkUsageTable = "T_NetworkUsageTable";
    
    /** 数据库版本 **/
    public static final int    DATABASE_VERSION   = 1;
    /** 数据库名称 **/
    public static final String DATABASE_NAME      = "silentAcquisition.db";
    public static final String RECORD             = "record";
    protected String           table_name;

    public SQLiteHelper_SilentAcquisition(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Uses the same file and version as the one-argument form. The given name is only kept in
     * table_name and does not change which tables onCreate makes.
     */
    public SQLiteHelper_SilentAcquisition(Context context, String table_name)
    {
    	 super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	 this.table_name = table_name;
    }
    
    /**
     * The caller picks the file name and version here, and table_name stays null.
     */
    public SQLiteHelper_SilentAcquisition(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        String sql = "";
        try
        {
            sql = "create table if not exists " + T_IdleCellLocation + "(time text not null, type text not null, data text not null, state text not null)";
            db.execSQL(sql);

            sql = "create table if not exists " + T_AppUsageTable + "(date text not null, app_name text not null, time long not null)";
            db.execSQL(sql);

            sql = "create table if not exists " + T_NetworkUsageTable + "(date text not null, type text not null, time long not null)";
            db.execSQL(sql);
            // Logged only when all three statements succeed, because an exception jumps past this
            // line.
            MyLog.i("c0ming", "SQLiteHelper" +" >>> "+"onCreate");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
}
