package cn.cytenix.netrecord.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 随程序发布在 assets 中的数据库（如 dbscenes.db）：第一次使用时复制到程序的数据库目录，之后打开
 * 该副本，所以写入的数据会保留
 */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager mInstance = null;
	private Context context;
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	/** 程序启动时调用一次 */
	public static void initManager(Context context) {
		if (mInstance == null || mInstance.context != context.getApplicationContext()) {
			mInstance = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return mInstance;
	}

	/**
	 * 打开数据库（已打开的直接返回）；assets 中没有该文件或复制失败时返回 null
	 */
	public synchronized SQLiteDatabase getDatabase(String dbfile) {
		SQLiteDatabase db = databases.get(dbfile);
		if (db != null && db.isOpen())
			return db;
		File file = context.getDatabasePath(dbfile);
		if (!file.exists() && !copyAssetsToFile(dbfile, file)) {
			MyLog.e("AssetsDatabaseManager", "复制数据库失败:" + dbfile);
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		databases.put(dbfile, db);
		return db;
	}

	private boolean copyAssetsToFile(String assetsSrc, File des) {
		try {
			des.getParentFile().mkdirs();
			InputStream in = context.getAssets().open(assetsSrc);
			FileOutputStream out = new FileOutputStream(des);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			des.delete();
			return false;
		}
	}
}
