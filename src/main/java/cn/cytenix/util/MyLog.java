package cn.cytenix.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * 日志工具：d/i/w/e 输出到系统日志，infoWriteFile 追加到存储卡上的日志文件
 */
public class MyLog {

	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 在日志文件末尾追加一行，行首为当前时间；存储卡不可用或写入失败时只写系统日志
	 */
	public static synchronized void infoWriteFile(String msg) {
		d("MyLog", msg);
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "mtnos_log");
			if (!dir.exists())
				dir.mkdirs();
			FileWriter fw = new FileWriter(new File(dir, "info_" + DateTimeUtil.getCurrDateStr() + ".txt"), true);
			fw.write(DateTimeUtil.getCurrDateTimeStr() + " " + msg + "\r\n");
			fw.close();
		} catch (Exception e) {
			Log.e("MyLog", "写日志文件失败:" + e.getMessage());
		}
	}
}
