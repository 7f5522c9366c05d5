/*
 * Manages covertest.db at version 4. It holds raw acquisition strings, brief rows for each data
 * test and each voice test, and per-sample signal rows in T_signalacquistion_forreback that link
 * to a brief through id. createtable builds its statements with formatCreateTable and runs them,
 * and onCreate calls it on a fresh file. onUpgrade picks steps by the stored version, and each
 * step runs for every older version.
 */
package cn.cytenix.netrecord.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper_SignalAcquisition extends SQLiteOpenHelper
{
    /** 表名 **/
    public static final String T_signalacquisition               = "T_signalacquisition";
    public static final String T_signalacquisition_brief         = "T_signalacquisition_brief";
    public static final String T_signalacquistion_forreback      = "T_signalacquistion_forreback";
    public static final String T_signalacquisition_nrel          = "T_signalacquisition_nrel";
    public static final String T_signalacquisition_voice_brief   = "T_signalacquisition_voice_brief";
    
    /** 数据库版本 **/
    public static final int    DATABASE_VERSION                  = 4;
    /** 数据库名称 **/
    public static final String DATABASE_NAME                     = "covertest.db";
    
    public SQLiteHelper_SignalAcquisition(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public SQLiteHelper_SignalAcquisition(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }
    
    /**
     * Every statement uses "if not exists", so on a database that already has some of these
     * tables, only the missing ones are added. The forreback columns are type, id, lac, ci, rxlev,
     * lng, lat, nrelDate, nrelstring and nettype, the same order SignalacquisitionDB's ten-value
     * insert binds them.
     */
    public void createtable(SQLiteDatabase db)
    {
        String sql = formatCreateTable(T_signalacquisition, new ColumnInfo("acquisition", "text", false));
        db.execSQL(sql);
        sql = formatCreateTable(T_signalacquisition_brief, new ColumnInfo("id", "text", false), new ColumnInfo("starttime", "text", false), new ColumnInfo("testtimelength", "int", false), new ColumnInfo("startaddr", "text", false), new ColumnInfo("endaddr", "text", false), new ColumnInfo("testdistance", "double", false),
        		new ColumnInfo("state", "int", false));
        db.execSQL(sql);
        
        sql = formatCreateTable(T_signalacquisition_voice_brief, new ColumnInfo("id", "text", false), new ColumnInfo("starttime", "text", false), new ColumnInfo("testtimelength", "int", false), new ColumnInfo("startaddr", "text", false), new ColumnInfo("endaddr", "text", false), new ColumnInfo("testdistance", "double", false),
        		new ColumnInfo("state", "int", false));
        db.execSQL(sql);
        
        
        sql = formatCreateTable(T_signalacquistion_forreback, new ColumnInfo("type", "text", false), new ColumnInfo("id", "text", false), new ColumnInfo("lac", "int", false), new ColumnInfo("ci", "text", false), new ColumnInfo("rxlev", "int", false), new ColumnInfo("lng", "double", false),
        		new ColumnInfo("lat", "double", false), new ColumnInfo("nrelDate", "text", false), new ColumnInfo("nrelstring", "text", false), new ColumnInfo("nettype", "text", false));
        db.execSQL(sql);
    }
    
    /**
     * Drops the raw, brief and forreback tables. The voice-brief table is not in this list, so a
     * following createtable keeps its rows.
     */
    public void deletetable(SQLiteDatabase db)
    {
        String sql = formatDeleteTable(T_signalacquisition);
        db.execSQL(sql);
        sql = formatDeleteTable(T_signalacquisition_brief);
        db.execSQL(sql);
        sql = formatDeleteTable(T_signalacquistion_forreback);
        db.execSQL(sql);
    }
    
    /**
     * 创建表
     * 
     * @param tablename 表名
     * @param paramsObject 列名,类型(int,real,text),是否null
     * @return 建表语句，参数无效时为null
     */
    public String formatCreateTable(String tablename, ColumnInfo... paramsObject)
    {
        if (tablename == null || paramsObject == null || paramsObject.length <= 0)
            return null;
        String params = "";
        for (int i = 0; i < paramsObject.length; i++)
        {
            // Each column becomes its name, a space and its type, plus " not null" when isNull()
            // is false; a comma goes before every column but the first. For the single acquisition
            // column of type text with isNull() false, the result is "create table if not exists
            // T_signalacquisition (acquisition text not null)".
            params += ((params.length() > 0 ? "," : "") + "" + paramsObject[i].getColumnname() + " " + paramsObject[i].getDatatype() + (paramsObject[i].isNull() ? "" : " not null"));
        }
        params = "(" + params + ")";
        return String.format("create table if not exists %s %s", tablename, params);
    }
    
    /**
     * 删除表
     * 
     * @param tablename 表名
     * @return 删表语句，表名为null时为null
     */
    public String formatDeleteTable(String tablename)
    {
        if (tablename == null)
            return null;
        return String.format("drop table if exists %s", tablename);
    }
    
    /**
     * 第一次创建表
     * 
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createtable(db);
    }
    
    /**
     *版本更新后
     * 
     * @param db
     * @param oldVersion 前一个版本
     * @param newVersion 最新版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            // These checks are not else-if. A file at version 2 runs the version 3 and version 4
            // blocks, and a file at version 3 runs only the version 4 block.
            if (oldVersion < 2)
            {
                deletetable(db);
                createtable(db);
            }
            if (oldVersion < 3)
            {
                //增加nettype列
                String sql = String.format("alter table %s add 'nettype' text", T_signalacquistion_forreback);
                // The copy into nettype must come before the type rewrite, because that rewrite
                // overwrites type. Example: a row with type GSM ends with nettype GSM and type
                // 23G; a row with type SINR keeps type SINR and gets nettype LTE; an LTE row keeps
                // LTE in both columns.
                db.execSQL(sql);
                //复制type列数据到nettype列
                sql = String.format("update %s set nettype=type", T_signalacquistion_forreback);
                db.execSQL(sql);
                //把SINR转为LTE
                sql = String.format("update %s set nettype='LTE' where nettype='%s'", T_signalacquistion_forreback, "SINR");
                db.execSQL(sql);
                //非LTE/SINR的type归为23G
                sql = String.format("update %s set type='%s' where type!='%s' and type!='%s'", T_signalacquistion_forreback, "23G", "LTE", "SINR");
                db.execSQL(sql);
            }
            if (oldVersion < 4)
            {
                //GSM的type归为23G
                String sql = String.format("update %s set type='%s' where type='%s'", T_signalacquistion_forreback, "23G", "GSM");
                db.execSQL(sql);
            }
        }
        catch (Exception e)
        {
            // An exception stops the remaining steps, but nothing is rethrown, so SQLiteOpenHelper
            // still records the new version once this method returns.
            e.printStackTrace();
        }
    }
}
