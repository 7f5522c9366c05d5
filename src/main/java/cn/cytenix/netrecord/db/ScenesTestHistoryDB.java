/*
 * Reads and writes the scenes-test tables created by SQLiteHelperOfHistoryRecord, through a
 * SQLiteDatabase the caller passes in. A test is one header row plus many sample rows that share
 * its testid. The insert methods each add one row of either kind. The queries return headers
 * newest-first by testtime text, and a test's samples oldest-first by time text. delete and
 * deleteAll clear both tables, either for one testid or entirely. Every method catches and prints
 * its own exceptions instead of passing them on.
 */
package cn.cytenix.netrecord.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.netrecord.scenestest.ScenesTestCollectData;
import cn.cytenix.netrecord.scenestest.ScenesTestRecord;

import java.util.ArrayList;
import java.util.List;

public class ScenesTestHistoryDB
{
    /**
     * A null record is skipped without any message, so the caller cannot tell this case apart from
     * a successful insert.
     */
    public static void insertTestRecord(SQLiteDatabase db, ScenesTestRecord scenesTestRecord)
    {
        try
        {
            if (scenesTestRecord != null)
            {
                // The positional values must follow the table's column order: testid, name,
                // testtime, testtype.
                String sql = String.format("insert into %s values(?,?,?,?)",
                        SQLiteHelperOfHistoryRecord.T_ScenesTestRecord);
                // String.valueOf turns a null reference into the text "null", so a missing field
                // is stored as that word instead of failing the not null column.
                db.execSQL(sql, new Object[] {
                        String.valueOf(scenesTestRecord.getTestid()),
                        String.valueOf(scenesTestRecord.getName()),
                        String.valueOf(scenesTestRecord.getTesttime()),
                        scenesTestRecord.getTesttype() });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void insertColloectRecord(SQLiteDatabase db, ScenesTestCollectData scenesTestCollectData)
    {
        try
        {
            if (scenesTestCollectData != null)
            {
                // Nine values are bound in the table's column order, ending with the two speeds,
                // rxlev and the two coordinates, which are stored in float columns.
                String sql = String.format("insert into %s values(?,?,?,?,?,?,?,?,?)",
                        SQLiteHelperOfHistoryRecord.T_ScenesTestCollectData);
                db.execSQL(sql, new Object[] {
                        String.valueOf(scenesTestCollectData.getTestid()),
                        String.valueOf(scenesTestCollectData.getTime()),
                        String.valueOf(scenesTestCollectData.getNettype()),
                        String.valueOf(scenesTestCollectData.getMobilenettype()),
                        scenesTestCollectData.getDl_speed(),
                        scenesTestCollectData.getUl_speed(),
                        scenesTestCollectData.getRxlev(),
                        scenesTestCollectData.getLongitude(),
                        scenesTestCollectData.getLatitude() });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static List<ScenesTestRecord> queryScenesTestRecord(SQLiteDatabase db)
    {
    	List<ScenesTestRecord> list=new ArrayList<ScenesTestRecord>();
    	try
        {
            // testtime is a text column, so desc sorts by string comparison; that matches time
            // order only when every value has the same fixed-width layout.
            String sql = String.format("select * from %s order by testtime desc", SQLiteHelperOfHistoryRecord.T_ScenesTestRecord);
            Cursor cursor = db.rawQuery(sql, null);
            // moveToNext starts before the first row, so an empty table gives no iterations and an
            // empty list.
            while (cursor.moveToNext())
            {
                ScenesTestRecord scenesTest = new ScenesTestRecord();
                scenesTest.setTestid(cursor.getString(cursor.getColumnIndex("testid")));
                scenesTest.setName(cursor.getString(cursor.getColumnIndex("name")));
                scenesTest.setTesttime(cursor.getString(cursor.getColumnIndex("testtime")));
                scenesTest.setTesttype(cursor.getInt(cursor.getColumnIndex("testtype")));
                
                list.add(scenesTest);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // On an exception, the rows read so far are returned, so an error can show up as a short
        // or empty list.
        return list;
    }
    
    public static List<ScenesTestCollectData> queryScenesTestCollectData(SQLiteDatabase db, String testid)
    {
        List<ScenesTestCollectData> list = new ArrayList<ScenesTestCollectData>();
        try
        {
            String sql = String.format("select * from %s where testid=? order by time asc", SQLiteHelperOfHistoryRecord.T_ScenesTestCollectData);
            // A null testid is bound as the text "null", which matches only samples that were
            // stored with a null testid through String.valueOf.
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(testid) });
            while (cursor.moveToNext())
            {
                ScenesTestCollectData scenesTestCollectData = new ScenesTestCollectData();
                scenesTestCollectData.setTestid(cursor.getString(cursor.getColumnIndex("testid")));
                scenesTestCollectData.setTime(cursor.getString(cursor.getColumnIndex("time")));
                scenesTestCollectData.setNettype(cursor.getString(cursor.getColumnIndex("nettype")));
                scenesTestCollectData.setMobilenettype(cursor.getString(cursor.getColumnIndex("mobilenettype")));
                scenesTestCollectData.setDl_speed(cursor.getInt(cursor.getColumnIndex("dl_speed")));
                scenesTestCollectData.setUl_speed(cursor.getInt(cursor.getColumnIndex("ul_speed")));
                scenesTestCollectData.setRxlev(cursor.getInt(cursor.getColumnIndex("rxlev")));
                
                scenesTestCollectData.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
                scenesTestCollectData.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
                
                list.add(scenesTestCollectData);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Unlike the other methods, this is an instance method. The header and its samples are removed
     * by two separate statements with no transaction, so if the second throws, the header is
     * already gone.
     */
    public void delete(SQLiteDatabase db, String testid)
    {
        try
        {
            String sql = String.format("delete from %s where testid=?", SQLiteHelperOfHistoryRecord.T_ScenesTestRecord);
            db.execSQL(sql, new Object[] { String.valueOf(testid) });
            sql = String.format("delete from %s where testid=?", SQLiteHelperOfHistoryRecord.T_ScenesTestCollectData);
            db.execSQL(sql, new Object[] { String.valueOf(testid) });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Empties both scenes-test tables; the tables themselves remain.
     */
    public void deleteAll(SQLiteDatabase db)
    {
        try
        {
            String sql = String.format("delete from %s", SQLiteHelperOfHistoryRecord.T_ScenesTestRecord);
            db.execSQL(sql);
            sql = String.format("delete from %s", SQLiteHelperOfHistoryRecord.T_ScenesTestCollectData);
            db.execSQL(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
