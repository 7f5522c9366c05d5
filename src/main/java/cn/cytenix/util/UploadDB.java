/*
 * Keeps a queue of pending uploads in the SQLite table T_updatedata, where each row holds an id, a
 * function name, a url, params, an upload type, a weight that starts at 0, a creation time and
 * attached file names. The background Insert writes a list of text lines to a file and zips it. It
 * enqueues the zip as a type-3 row, then shows a toast and starts CheckforuploadService. query
 * returns rows whose weight is at most 3, and Update(db, id) raises one row's weight by 1.
 * Update(db) sets every weight back to 0. The two Deleted methods remove month-old rows, or one
 * row together with its files.
 */
package cn.cytenix.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadDB {

    /**
     * Rows come back lowest weight first and, within one weight, highest id first. If rawQuery
     * throws, null is returned instead, so callers must check for null and close the cursor
     * themselves.
     */
    public static Cursor query(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from T_updatedata where weight <= 3 order by weight,id desc", null);
        } catch (Exception e) {
        }
       return cursor;
    }

    /**
     * Enqueues a row with no attached files, so its files column becomes the empty string.
     */
    public static boolean Insert(SQLiteDatabase db, String id, String funcname, String url, String params, int uploadtype) {
        return Insert(db, id, funcname, url, params, uploadtype, null);
    }

    /**
     * Returns true once the insert has run, and false if anything threw (after printing the stack
     * trace).
     */
    public static boolean Insert(SQLiteDatabase db, String id, String funcname, String url, String params, int uploadtype, String[] filenames) {
        try {
            // 多个文件名以 "<!!!!>" 分隔拼接
            String files = "";
            if (filenames != null) {
                for (int i = 0; i < filenames.length; i++) {
                    // The separator goes only between names, so {"a.zip", "b.zip"} gives
                    // "a.zip<!!!!>b.zip", a single name is stored unchanged, and a null array
                    // leaves "".
                    files = files + (files.length() > 0 ? "<!!!!>" : "") + filenames[i];
                }
            }
            // Positional insert of eight values in this order: id, funcname, url, params,
            // uploadtype, a weight fixed at 0, the current date string and the joined file names.
            // The table's column order must match this list.
            String sql = "insert into T_updatedata values(?,?,?,?,?,0,?,?)";
            // String.valueOf on a null String picks the Object overload and yields the text
            // "null", so a null id, url or params is stored as that word rather than as SQL NULL.
            Object[] args = new Object[]{
                    String.valueOf(id),
                    String.valueOf(funcname),
                    String.valueOf(url),
                    String.valueOf(params),
                    uploadtype,
                    String.valueOf(DateTimeUtil.getCurrDateStr()),
                    files};
            MyLog.i("devtag", sql);
            db.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns at once and does all the work on a new thread. Nothing happens when sqlHelper is
     * null, and with null or empty datas the thread only opens and closes the database. mHandler
     * carries the toast back to its own thread.
     */
    public static void Insert(final Context context, final Handler mHandler, final SQLiteHelperOfUploadData sqlHelper, final String id, final String funcname, final String url, final List<String> datas) {
        new Thread() {
            @Override
            public void run() {
                if (sqlHelper != null) {
                    // The database opened here is closed in the finally block below on every path
                    // through the try.
                    SQLiteDatabase db = sqlHelper.getWritableDatabase();
                    try {
                        if (datas != null && datas.size() > 0) {
                            try {
                                String filepath_tmp;
                                String filepath_zip;
                                //判断sd卡是否可用,否则存储在内部存储器
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    filepath_tmp = Environment.getExternalStorageDirectory() + "/mtkj_bj_uploaddata_tmp/";
                                    filepath_zip = Environment.getExternalStorageDirectory() + "/mtkj_bj_uploaddata_zip/";
                                } else {
                                    filepath_tmp = context.getFilesDir().getAbsolutePath() + "/mtkj_bj_uploaddata_tmp";
                                    filepath_zip = context.getFilesDir().getAbsolutePath() + "/mtkj_bj_uploaddata_zip";
                                }
                                MyLog.d("devtag", "filepath:" + filepath_tmp);

                                // mkdir creates only the last directory level, so its parent (the
                                // external storage root or the app files directory) must already
                                // exist. File joins the paths the same way whether or not they end
                                // in a slash.
                                File filepath = new File(filepath_tmp);
                                if (!filepath.exists()) {
                                    filepath.mkdir();
                                }

                                File zipdir = new File(filepath_zip);
                                if (!zipdir.exists()) {
                                    zipdir.mkdir();
                                }

                                // Both file names are derived from id, so a later call with the
                                // same id overwrites the earlier .dat and .zip files.
                                File file = new File(filepath_tmp, id + ".dat");
                                File file_zip = new File(filepath_zip, id + ".zip");

                                FileWriter fw = new FileWriter(file);
                                BufferedWriter bw = new BufferedWriter(fw);

                                ZipOutputStream out2 = new ZipOutputStream(new FileOutputStream(file_zip));
                                out2.setComment("www.vendor.example");
                                out2.setMethod(ZipOutputStream.DEFLATED);
                                // Entries are deflated at level 9, the highest Deflater level.
                                out2.setLevel(Deflater.BEST_COMPRESSION);

                                // Each string becomes one line. j is compared before it is
                                // incremented, so the first flush comes after the 1001st line (i =
                                // 1000, j = 1000) and then after every further 1001 lines. The
                                // final flush and close below write out the remainder.
                                for (int i = 0, j = 0; i < datas.size(); i++) {
                                    bw.write(datas.get(i), 0, datas.get(i).length());
                                    bw.newLine();
                                    if (j++ == 1000) {
                                        bw.flush();
                                        j = 0;
                                    }
                                }
                                bw.flush();
                                bw.close();

                                MyLog.i("devtag", "压缩前文件大小:" + file.length());

                                //生成zip文件
                                int count;
                                byte[] buffer = new byte[1024 * 10];
                                FileInputStream in2 = new FileInputStream(file);

                                // The archive holds one entry named after the text file, for
                                // example "42.dat", stamped with that file's modification time.
                                ZipEntry e = new ZipEntry(file.getName());
                                e.setTime(file.lastModified());
                                out2.putNextEntry(e);

                                // read returns -1 at end of file, which ends the copy. Each chunk
                                // of up to 10 KB is written and flushed as it is read.
                                while ((count = in2.read(buffer)) > 0) {
                                    out2.write(buffer, 0, count);
                                    out2.flush();
                                }

                                out2.closeEntry();
                                out2.close();
                                in2.close();

                                // Only the zip is kept; the text file is removed once its contents
                                // are in the archive.
                                try {
                                    if (file.exists()) {
                                        file.delete();//删除原文件
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    MyLog.e("devtag", "3" + e2.getMessage());
                                    MyLog.d("devtag", "删除原文件:" + file.getAbsolutePath() + "失败");
                                }

                                MyLog.i("devtag", "压缩后文件大小:" + file_zip.length());

                                // The row gets type 3, a null params (stored as "null") and the
                                // zip's absolute path as its only file name. Its boolean result is
                                // not read, so the toast below follows any completed compression.
                                UploadDB.Insert(
                                        db,
                                        id,
                                        funcname,
                                        url,
                                        null,
                                        3,
                                        new String[]{file_zip.getAbsolutePath()});
                            } catch (Exception e) {
                                MyLog.e("devtag", "4" + e.getMessage());
                                MyLog.d("devtag", "压缩失败");
                                e.printStackTrace();
                                return;
                            }

                            // The toast and the service start are skipped when compression failed,
                            // because the catch block above returns.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "测试完成!提交数据已进入队列", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The service is started only when Tools.isServiceRunning returns
                            // false for its class name.
                            if (!Tools.isServiceRunning(context, CheckforuploadService.class.getName())) {
                                context.startService(new Intent(context, CheckforuploadService.class));
                            }
                        }
                    } catch (Exception e) {
                        MyLog.e("devtag", "5" + e.getMessage());
                        e.printStackTrace();
                        MyLog.e("devtag", e.getMessage() + "");
                    } finally {
                        if (db != null) {
                            if (db.isOpen()) {
                                try {
                                    db.close();
                                } catch (Exception e) {
                                    MyLog.e("devtag", "6" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * A new row at weight 0 stays visible to query through weights 0 to 3. After the fourth call
     * here its weight is 4 and query no longer returns it, until Update(db) resets it. Returns
     * false only if the statement threw, so an unknown id still gives true.
     */
    public static boolean Update(SQLiteDatabase db, String id) {
        boolean flag = false;
        try {
            String sql = "update T_updatedata set weight = weight + 1 where id=?";
            db.execSQL(sql, new Object[]{String.valueOf(id)});
            flag = true;
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Puts every row back to weight 0, which makes all of them eligible for query again. Failures
     * are only logged.
     */
    public static void Update(SQLiteDatabase db) {
        try {
            String sql = SqliteUtil.format("update T_updatedata set weight = 0");
            db.execSQL(sql);
        } catch (Exception e) {
            MyLog.d("devtag", "更新T_updatedata的weight失败");
            e.printStackTrace();
        }

    }

    /**
     * The cutoff from DateTimeUtil.getDateBeforeMonth is bound as a string and compared with the
     * date string Insert stored in createtime. Returns true if the statement ran, even when no row
     * matched.
     */
    public static boolean Deleted(SQLiteDatabase db) {
        boolean flag = false;
        try {
            String sql = "delete from T_updatedata where createtime < ?";
            db.execSQL(sql, new Object[]{String.valueOf(DateTimeUtil.getDateBeforeMonth())}); //一个月前的数据删除
            flag = true;
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Deletes the row with this id, then each listed file that exists. The result becomes true as
     * soon as the row delete runs, whatever happens to the files afterwards. A null or empty array
     * skips file removal.
     */
    public static boolean Deleted(SQLiteDatabase db, String id, String[] filenames) {
        boolean flag = false;
        try {
            String sql = "delete from T_updatedata where id = ?";
            db.execSQL(sql, new Object[]{String.valueOf(id)});
            flag = true;

            if (filenames != null && filenames.length > 0) {
                for (int i = 0; i < filenames.length; i++) {
                    File tmpfile = new File(filenames[i]);
                    if (tmpfile.exists()) {
                        try {
                            tmpfile.delete();
                            MyLog.d("devtag", "删除文件:" + tmpfile.getName() + "成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyLog.d("devtag", "删除文件:" + tmpfile.getName() + "失败");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

}
