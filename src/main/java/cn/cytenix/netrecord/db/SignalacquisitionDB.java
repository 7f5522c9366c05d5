/*
 * Static access layer over covertest.db that keeps one shared SQLiteDatabase in a static field.
 * Every public method first calls OpenDB, which opens the database through
 * SQLiteHelper_SignalAcquisition when the field is null or closed. CloseDB closes the database and
 * clears the field, so the next call reopens it. Writes return false when their statement throws,
 * and queries return open cursors that the caller must close. The Top1 queries look for brief rows
 * with state 1, the Update methods set state to 0, and the Over methods trim brief rows beyond a
 * capacity together with their forreback samples.
 */
package cn.cytenix.netrecord.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.util.MyLog;

@SuppressLint("DefaultLocale")
public class SignalacquisitionDB
{
    /**
     * Shared by every method; this class does no synchronization around it.
     */
    private static SQLiteDatabase db  = null;  
    
    private static void OpenDB(Context context)
    {
        if (db == null || db.isOpen() == false)
        {
            SQLiteHelper_SignalAcquisition sqlHelper = new SQLiteHelper_SignalAcquisition(context);
            db = sqlHelper.getWritableDatabase();
        }
    }
    
    /**
     * The context is not used. A null field, or a database that is already closed, is left as it
     * is.
     */
    public static void CloseDB(Context context)
    {
        if (db != null)
        {
            if (db.isOpen())
            {
                db.close();
                db = null;
            }
        }
    }
    
    /*插入gps语音记录*/
    public static boolean Insert_voice_brief(Context context, String id, String starttime, int testtimelength, String startaddr, String endaddr, double testdistance, int state)
    {
        OpenDB(context);
        boolean bOk = true;
        String sql = "insert into T_signalacquisition_voice_brief values(?,?,?,?,?,?,?)";
        try
        {
            // Values follow the voice-brief columns id, starttime, testtimelength, startaddr,
            // endaddr, testdistance and state. The exception itself is dropped, and only false
            // reaches the caller.
            db.execSQL(sql, new Object[] { String.valueOf(id), String.valueOf(starttime), testtimelength, String.valueOf(startaddr), String.valueOf(endaddr), testdistance, state });
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    
    public static boolean Insert_brief(Context context, String id, String starttime, int testtimelength, String startaddr, String endaddr, double testdistance, int state)
    {
        OpenDB(context);
        boolean bOk = true;
        String sql = "insert into T_signalacquisition_brief values(?,?,?,?,?,?,?)";
        try
        {
            // Same seven columns as the voice form, written to the data brief table.
            db.execSQL(sql, new Object[] { String.valueOf(id), String.valueOf(starttime), testtimelength, String.valueOf(startaddr), String.valueOf(endaddr), testdistance, state });
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    
    public static boolean Insert(Context context, String acquisition)
    {
        OpenDB(context);
        boolean bOk = true;
        String sql = "insert into T_signalacquisition values(?)";
        try
        {
            db.execSQL(sql, new Object[] { String.valueOf(acquisition) });
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    
    public static boolean Insert_forreback(Context context, String type, String id, int lac, String ci, int rxlev, double lng, double lat, String date, String text, String nettype)
    {
        OpenDB(context);
        boolean bOk = true;
        String sql = "insert into T_signalacquistion_forreback values(?,?,?,?,?,?,?,?,?,?)";
        
        try
        {
            // Ten values in the forreback column order; text goes into the nrelstring column and
            // date into nrelDate.
            db.execSQL(sql, new Object[] { String.valueOf(type), String.valueOf(id), lac, String.valueOf(ci), rxlev, lng, lat, String.valueOf(date), String.valueOf(text), String.valueOf(nettype) });
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    
    public static boolean Delete(Context context, String id)
    {
        OpenDB(context);
        boolean bOk = true;
        // T_signalacquisition has only the column acquisition, so the value passed in is matched
        // against it.
        String sql = "delete from T_signalacquisition where acquisition=?";
        try
        {
            db.execSQL(sql, new Object[] { String.valueOf(id) });
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    
    public static boolean Delete(Context context)
    {
        OpenDB(context);
        boolean bOk = true;
        // Empties only the raw acquisition table; brief and forreback rows stay.
        String sql = "delete from T_signalacquisition";
        try
        {
            db.execSQL(sql);
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }

    /*删除超出capacity条之外的gps语音记录*/
    public static void Delete_voice_Over(Context context, final int capacity)
    {
        OpenDB(context);
        // Each pass re-runs Query_voice_brief and removes one id, so trimming n extra rows takes
        // n+1 queries. Example: with capacity 2 and ids a, b, c, d, the descending cursor ends at
        // a, so a is removed first, then b, and then the count of 2 ends the loop.
        while (true)
        	{
                
            Cursor cur = Query_voice_brief(context);
            if (cur != null)
                MyLog.d("Delete_voice_Over", "" + cur.getCount());
            if (cur != null && cur.getCount() > capacity)
            {
                try
                {
                	// The query sorts ids descending, so the last row has the smallest id. Column
                	// 0 is id because id is the table's first column.
                	cur.moveToLast();
                    String id = cur.getString(0);
                    String sql = "delete from T_signalacquisition_voice_brief where id=?";
                    db.execSQL(sql, new Object[] { String.valueOf(id) });
                    
                    // The test's samples share its id in the forreback table and are removed with
                    // it.
                    sql = "delete from T_signalacquistion_forreback where id=?";
                    db.execSQL(sql, new Object[] { String.valueOf(id) });

                    MyLog.d("Delete_voice_Over", "delete ok");

                }
                catch (Exception e)
                {
                    if (cur.isClosed() == false)
                        cur.close();
                	MyLog.d("Delete_voice_Over", "Exception");
                    // On an exception the trim stops here instead of retrying the same row
                    // forever.
                    return;
                }
                if (cur.isClosed() == false)
                    cur.close();
            }
            else
                return;
        }
    }

    /**
     * Same trimming as Delete_voice_Over, but over the data brief table and without logging.
     */
    public static void Delete_Over(Context context, final int capacity)
    {
        OpenDB(context);
        while (true)
        {
            Cursor cur = Query_brief(context);
            if (cur != null && cur.getCount() > capacity)
            {
                try
                {
                    cur.moveToLast();
                    String id = cur.getString(0);
                    String sql = "delete from T_signalacquisition_brief where id=?";
                    db.execSQL(sql, new Object[] { String.valueOf(id) });
                    
                    sql = "delete from T_signalacquistion_forreback where id=?";
                    db.execSQL(sql, new Object[] { String.valueOf(id) });
                }
                catch (Exception e)
                {
                    if (cur.isClosed() == false)
                        cur.close();
                    return;
                }
                if (cur.isClosed() == false)
                    cur.close();
            }
            else
                return;
        }
    }
    
    public static boolean Delete_forreback(Context context, String id)
    {
        OpenDB(context);
        boolean bOk = true;
        String sql = "delete from T_signalacquistion_forreback where id=?";
        try
        {
            db.execSQL(sql, new Object[] { String.valueOf(id) });
            // Also removes the data brief row with the same id. That result is ignored, so a true
            // return speaks only for the forreback delete.
            Delete_brief(context, id);
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    
    private static boolean Delete_brief(Context context, String id)
    {
        OpenDB(context);
        boolean bOk = true;
        String sql = "delete from T_signalacquisition_brief where id=?";
        try
        {
            db.execSQL(sql, new Object[] { String.valueOf(id) });
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    
    /**
     * Returns every raw acquisition row; the caller owns the cursor.
     */
    public static Cursor Query(Context context)
    {
        OpenDB(context);
        String sql = "select * from T_signalacquisition";
        Cursor cur = db.rawQuery(sql, null);
        return cur;
    }
    
    /*查询全部语音记录，按id降序排列方便删除*/
    public static Cursor Query_voice_brief(Context context)
    {
        OpenDB(context);
        String sql = "select * from T_signalacquisition_voice_brief order by id desc";
        Cursor cur = db.rawQuery(sql, null);
        return cur;
    }
    
    public static Cursor Query_brief(Context context)
    {
        OpenDB(context);
        // id is text, so desc is string order; the Over methods rely on this order when they take
        // the last row.
        String sql = "select * from T_signalacquisition_brief order by id desc";
        Cursor cur = db.rawQuery(sql, null);
        return cur;
    }
    
    /*查询最新未上传语音记录*/
    public static Cursor Query_brief_voice_unupload_Top1(Context context)
    {
        OpenDB(context);
        // Returns at most one row: the greatest id among rows with state 1. Update_voice_brief
        // sets state to 0, which drops that row out of this query.
        String sql = "select * from T_signalacquisition_voice_brief where state=1 order by id desc limit 1";
        Cursor cur = db.rawQuery(sql, null);
        return cur;
    }
    
    public static Cursor Query_brief_unupload_Top1(Context context)
    {
        OpenDB(context);
        String sql = "select * from T_signalacquisition_brief where state=1 order by id desc limit 1";
        Cursor cur = db.rawQuery(sql, null);
        return cur;
    }
    
    public static Cursor Query_forreback(Context context, String id, String type)
    {
        OpenDB(context);
        // Both values are bound as parameters. nrelDate is text, so asc is string order.
        String sql = "select * from T_signalacquistion_forreback where id=? and type=? order by nrelDate asc";
        Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(id), String.valueOf(type) });
        return cur;
    }
    
    public static Cursor Query_default(Context context, String id, int index)
    {
        OpenDB(context);
        String sql = "";
        if (index == 1)
        {// GSM
            // Each index selects a set of nettype values, and every branch excludes rows whose
            // type is SINR; for example, index 5 keeps GSM and LTE rows. Grouping by nrelDate
            // gives one row per timestamp with its highest rxlev, and SQLite takes lng, lat and
            // nettype from the row that holds that maximum. The result columns are nrelDate, lng,
            // lat, max(rxlev) and nettype, in that order.
            sql = "select nrelDate,lng,lat,max(rxlev),nettype from T_signalacquistion_forreback where id=? and type!='SINR' and nettype in('GSM') group by nrelDate order by nrelDate";
        }
        else if (index == 2)
        {// TD
            sql = "select nrelDate,lng,lat,max(rxlev),nettype from T_signalacquistion_forreback where id=? and type!='SINR' and nettype in('TD') group by nrelDate order by nrelDate";
        }
        else if (index == 3)
        {// LTE
            sql = "select nrelDate,lng,lat,max(rxlev),nettype from T_signalacquistion_forreback where id=? and type!='SINR' and nettype in('LTE') group by nrelDate order by nrelDate";
        }
        else if (index == 4)
        {// GSM/TD
            sql = "select nrelDate,lng,lat,max(rxlev),nettype from T_signalacquistion_forreback where id=? and type!='SINR' and nettype in('GSM','TD') group by nrelDate order by nrelDate";
        }
        else if (index == 5)
        {// GSM/LTE
            sql = "select nrelDate,lng,lat,max(rxlev),nettype from T_signalacquistion_forreback where id=? and type!='SINR' and nettype in('GSM','LTE') group by nrelDate order by nrelDate";
        }
        else if (index == 6)
        {// TD/LTE
            sql = "select nrelDate,lng,lat,max(rxlev),nettype from T_signalacquistion_forreback where id=? and type!='SINR' and nettype in('TD','LTE') group by nrelDate order by nrelDate";
        }
        else if (index == 7)
        {// ALL
            sql = "select nrelDate,lng,lat,max(rxlev),nettype from T_signalacquistion_forreback where id=? and type!='SINR' and nettype in('GSM','TD','LTE') group by nrelDate order by nrelDate";
        }
        // 未知index时语句为空，不带参数
        Cursor cur = db.rawQuery(sql, sql.length() > 0 ? new String[] { String.valueOf(id) } : null);
        return cur;
    }
    
    public static boolean Update_brief(Context context, String id)
    {
        OpenDB(context);
        boolean bOk = true;
        // Setting state to 0 removes this brief from Query_brief_unupload_Top1.
        String sql = "update T_signalacquisition_brief set state=0 where id=?";
        try
        {
            db.execSQL(sql, new Object[] { String.valueOf(id) });
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }

    /*更新gps语音记录*/
    public static boolean Update_voice_brief(Context context, String id)
    {
        OpenDB(context);
        boolean bOk = true;
        // Setting state to 0 removes this voice brief from Query_brief_voice_unupload_Top1.
        String sql = "update T_signalacquisition_voice_brief set state=0 where id=?";
        try
        {
            db.execSQL(sql, new Object[] { String.valueOf(id) });
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
}
