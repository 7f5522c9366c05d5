/*
 * Opens db_history.db at version 4 and creates three tables: T_Record (time, type and record), a
 * scenes-test header table keyed by testid, and a per-sample table holding one test's readings and
 * coordinates. onCreate builds all three tables. onUpgrade only re-runs the two scenes-test
 * statements, and because they use "if not exists", they add those tables to an older file without
 * touching existing tables or rows. A failure is printed and swallowed, so any statement after the
 * failing one does not run.
 */
package cn.cytenix.netrecord.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 历史纪录数据库
 */
public class SQLiteHelperOfHistoryRecord extends SQLiteOpenHelper
{
    /** 表名 **/
    public static final String T_Record                     = "T_Record";
    /**
     * Statements reach this table only through this constant, so its text is the table's name on
     * disk; editing it would leave rows in existing databases under the old name.
     */
    public static final String T_ScenesTestRecord           = "T_ScenesTestRecrod";
    public static final String T_ScenesTestCollectData      = "T_ScenesTestCollectData";
    
    /** 数据库版本 **/
    public static final int    DATABASE_VERSION             = 4;
    /** 数据库名称 **/
    public static final String DATABASE_NAME                = "db_history.db";
    
    public SQLiteHelperOfHistoryRecord(Context context)
    {
        // The name and version are fixed here; raising DATABASE_VERSION is what makes
        // SQLiteOpenHelper call onUpgrade on an existing file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public SQLiteHelperOfHistoryRecord(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String sql = "";
        try
        {
            sql = "create table if not exists " + T_Record + "(time text not null,type int not null,record text not null)";
            db.execSQL(sql);
            
            sql = "create table if not exists " + T_ScenesTestRecord + "(testid text not null,name text not null,testtime text not null,testtype int not null)";
            db.execSQL(sql);
            
            // The column order here is the order in which ScenesTestHistoryDB's positional insert
            // binds its nine values.
            sql = "create table if not exists " + T_ScenesTestCollectData + "(testid text not null,time text not null,nettype text not null,mobilenettype text not null,dl_speed int not null,ul_speed int not null,rxlev int not null,longitude float not null,latitude float not null)";
            db.execSQL(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        String sql="";
        try{
            sql = "create table if not exists " + T_ScenesTestRecord + "(testid text not null,name text not null,testtime text not null,testtype int not null)";
            db.execSQL(sql);
            
            sql = "create table if not exists " + T_ScenesTestCollectData + "(testid text not null,time text not null,nettype text not null,mobilenettype text not null,dl_speed int not null,ul_speed int not null,rxlev int not null,longitude float not null,latitude float not null)";
            db.execSQL(sql);
        }catch(Exception ex){
            // sql is set before each execSQL, so this prints the statement that threw.
            System.out.println(sql);
            ex.printStackTrace();
        }
    }
}
