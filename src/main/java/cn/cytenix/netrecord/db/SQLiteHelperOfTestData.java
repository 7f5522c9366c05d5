package cn.cytenix.netrecord.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 测试数据数据库: the rows of the test running now (T_TestData), gathered by TestDataDB into one
 * upload and then cleared.
 */
public class SQLiteHelperOfTestData extends SQLiteOpenHelper
{
    /** 表名 **/
    public static final String T_TestData        = "T_TestData";
    /** 数据库版本 **/
    public static final int    DATABASE_VERSION  = 1;
    /** 数据库名称 **/
    public static final String DATABASE_NAME     = "testdata.db";

    public SQLiteHelperOfTestData(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * TestDataDB inserts by position, so the columns stay in the order _id, datatype, data.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists " + T_TestData + "(_id int not null,datatype int not null,data text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
