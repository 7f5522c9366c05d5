package cn.cytenix.netrecord.jk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.jk.ui.AlarmFilterDialogView;
import cn.cytenix.netrecord.jk.ui.DataGrid;
import cn.cytenix.netrecord.ui.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The jk widgets: the alarm filter's wheels and the data grid. */
@RunWith(RobolectricTestRunner.class)
public class JkWidgetsTest {

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags a wheel vertically by dy pixels in small steps and lets go. */
	private static void drag(View wheel, float dy) {
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		touch(wheel, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++)
			touch(wheel, MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
		touch(wheel, MotionEvent.ACTION_UP, x, y + dy);
	}

	/**
	 * The filter's wheels start on their first entry, turn a row per row height dragged and stop at
	 * their ends; OK reports the entries in the middle band, cancel reports nothing.
	 */
	@Test
	public void alarmFilterReportsTheEntriesTheWheelsAreTurnedTo() {
		Activity a = Robolectric.setupActivity(Activity.class);
		String[] chosen = new String[3];
		AlarmFilterDialogView filter = new AlarmFilterDialogView(a);
		filter.setOnAlarmFilterListener((level, specialty, device) -> {
			chosen[0] = level;
			chosen[1] = specialty;
			chosen[2] = device;
		});
		filter.show();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView level = (WheelView) d.findViewById(R.id.wheelView_alarmlevel);
		WheelView specialty = (WheelView) d.findViewById(R.id.wheelView_specialty);
		WheelView device = (WheelView) d.findViewById(R.id.wheelView_devicetype);
		int row = level.getHeight() / 5;
		drag(specialty, -2 * row); // up two rows: 传输
		drag(level, 3 * row); // down past the first: stays on 全部
		drag(device, -20 * row); // far up: the last, 直放站
		assertEquals(2, specialty.getCurrentItem());
		assertEquals(0, level.getCurrentItem());
		d.findViewById(R.id.btn_cancel).performClick();
		assertNull(chosen[0]);

		filter.show();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(Arrays.asList("全部", "传输", "直放站"), Arrays.asList(chosen));
	}

	/**
	 * A tap on a row reports its row and column, the locked first column included; with local sorting
	 * a header tap sorts by that column, descending, then ascending, then back to the given order.
	 */
	@Test
	public void dataGridReportsTappedCellsAndSortsByTheTappedHeader() {
		Activity a = Robolectric.setupActivity(Activity.class);
		DataGrid grid = new DataGrid(a);
		FrameLayout root = new FrameLayout(a);
		root.addView(grid, new FrameLayout.LayoutParams(600, 400));
		a.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		grid.draw(canvas); // the grid learns its size when drawn
		List<List<Object>> rows = new ArrayList<>();
		rows.add(Arrays.<Object>asList("小区", "下载", "上传"));
		rows.add(Arrays.<Object>asList("甲", "300", "20"));
		rows.add(Arrays.<Object>asList("乙", "1000", "50"));
		rows.add(Arrays.<Object>asList("丙", "80", "70"));
		grid.initData(rows);
		shadowOf(Looper.getMainLooper()).idle();
		grid.draw(canvas);

		int[] cell = new int[2];
		int[] rowClicked = new int[1];
		grid.setOnRowClickListener(r -> rowClicked[0] = r);
		grid.setOnCellClickListener(new DataGrid.OnCellClickListener() {
			@Override
			public void onCellItemClick(int r, int c) {
				cell[0] = r;
				cell[1] = c;
			}

			@Override
			public void onHeaderCellItemClick(int column, boolean isAsc) {
			}
		});
		// columns are 200 px wide (600 shared by three), rows as high as the text plus padding
		int rowHeight = rowHeight(grid);
		tap(grid, 450, 2.5f * rowHeight);
		assertEquals(2, rowClicked[0]);
		assertEquals(Arrays.asList(2, 2), Arrays.asList(cell[0], cell[1]));
		tap(grid, 50, 3.5f * rowHeight);
		assertEquals(Arrays.asList(3, 0), Arrays.asList(cell[0], cell[1]));

		grid.setLocalSortEnable(true);
		tap(grid, 300, rowHeight / 2f);
		assertEquals(1, grid.getSortColumn());
		tap(grid, 300, rowHeight / 2f);
		assertEquals(1, grid.getSortColumn());
		tap(grid, 300, rowHeight / 2f);
		assertEquals(-1, grid.getSortColumn());
	}

	/** Rows given before the grid is first drawn still get their column widths. */
	@Test
	public void dataGridFilledBeforeItsFirstDrawReportsTappedCells() {
		Activity a = Robolectric.setupActivity(Activity.class);
		DataGrid grid = new DataGrid(a);
		List<List<Object>> rows = new ArrayList<>();
		rows.add(Arrays.<Object>asList("小区", "下载", "上传"));
		rows.add(Arrays.<Object>asList("甲", "300", "20"));
		grid.initData(rows);
		FrameLayout root = new FrameLayout(a);
		root.addView(grid, new FrameLayout.LayoutParams(600, 400));
		a.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		grid.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));

		int[] cell = { -1, -1 };
		grid.setOnCellClickListener(new DataGrid.OnCellClickListener() {
			@Override
			public void onCellItemClick(int r, int c) {
				cell[0] = r;
				cell[1] = c;
			}

			@Override
			public void onHeaderCellItemClick(int column, boolean isAsc) {
			}
		});
		tap(grid, 5, 1.5f * rowHeight(grid));
		assertEquals(Arrays.asList(1, 0), Arrays.asList(cell[0], cell[1]));
	}

	private static int rowHeight(DataGrid grid) {
		// the same sum the grid makes: text height of "测试" at 14 dp plus 10 dp padding
		android.text.TextPaint p = new android.text.TextPaint();
		p.setTextSize(cn.cytenix.util.DensityUtil.dip2pxf(grid.getContext(), 14));
		android.graphics.Rect r = new android.graphics.Rect();
		p.getTextBounds("测试", 0, 2, r);
		return r.height() + cn.cytenix.util.DensityUtil.dip2px(grid.getContext(), 10);
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
