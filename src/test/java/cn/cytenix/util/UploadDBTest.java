package cn.cytenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The upload queue: a queued row is read back by position, drops out after four failures, and ages out after a month. */
@RunWith(RobolectricTestRunner.class)
public class UploadDBTest {

	private SQLiteDatabase open() {
		return new SQLiteHelperOfUploadData(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	@Test
	public void queuedRowIsReadByColumnUntilItFailsFourTimes() {
		SQLiteDatabase db = open();
		assertTrue(UploadDB.Insert(db, "42", "无线测速", "/submit/SpeedTest.aspx", "{\"dl\":1}", 3, new String[] { "a.zip", "b.zip" }));
		Cursor c = UploadDB.query(db);
		assertTrue(c.moveToNext());
		assertEquals("42", c.getString(0));
		assertEquals("/submit/SpeedTest.aspx", c.getString(2));
		assertEquals("{\"dl\":1}", c.getString(3));
		assertEquals(3, c.getInt(4));
		assertEquals("a.zip<!!!!>b.zip", c.getString(7));
		c.close();

		for (int i = 0; i < 4; i++)
			UploadDB.Update(db, "42");
		c = UploadDB.query(db);
		assertFalse(c.moveToNext());
		c.close();
		UploadDB.Update(db);
		c = UploadDB.query(db);
		assertTrue(c.moveToNext());
		c.close();
		db.close();
	}

	@Test
	public void rowsOlderThanAMonthAreDeleted() {
		SQLiteDatabase db = open();
		UploadDB.Insert(db, "old", "无线测速", "/submit/a.aspx", "{}", 1);
		UploadDB.Insert(db, "new", "无线测速", "/submit/a.aspx", "{}", 1);
		db.execSQL("update T_updatedata set createtime = ? where id = 'old'",
				new Object[] { DateTimeUtil.getFormatDate(new java.util.Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000), "yyyy-MM-dd") });
		assertTrue(UploadDB.Deleted(db));
		Cursor c = UploadDB.query(db);
		assertTrue(c.moveToNext());
		assertEquals("new", c.getString(0));
		assertFalse(c.moveToNext());
		c.close();
		db.close();
	}

	@Test
	public void noQueuedToastWhenTheDataFileCannotBeWritten() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		File tmp = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? new File(Environment.getExternalStorageDirectory(), "mtkj_bj_uploaddata_tmp")
				: new File(app.getFilesDir(), "mtkj_bj_uploaddata_tmp");
		tmp.getParentFile().mkdirs();
		assertTrue(tmp.createNewFile()); // a plain file where the folder should be
		SQLiteHelperOfUploadData helper = new SQLiteHelperOfUploadData(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		UploadDB.Insert(app, new Handler(Looper.getMainLooper()), helper, "7", "无线测速", "/submit/a.aspx", Arrays.asList("{}"));
		for (int i = 0; i < 500 && db.isOpen(); i++)
			Thread.sleep(10);
		assertFalse(db.isOpen());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
