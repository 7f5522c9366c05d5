/*
 * Draws a scrollable table on a View in which row 0 is a header pinned to the top and display
 * column 0 is a frozen column pinned to the left. Callers load rows with initData or addData, and
 * dealData measures every cell to build per-column widths before posting the flag that lets onDraw
 * switch from a progress message to the table. rawData and rawMaxWidths keep the caller's column
 * order, while data and maxWidths hold the display order with the frozen column moved to the
 * front, and a local sort reorders only data. Touches go through a GestureDetector: taps select
 * cells or sort by header, long presses on a header change the frozen column, and scrolls and
 * flings move the startX and startY offsets that every draw and hit test subtracts.
 */
package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own touch listener and gesture listener, so every MotionEvent reaching the view is
 * handed to mGestureDetector and comes back as one of the callbacks below.
 */
public class DataGrid extends View implements GestureDetector.OnGestureListener, View.OnTouchListener{
	private Context context;


	/**
	 * textPaint draws cell text and sort arrows, fontPaint is used only to measure text, and
	 * rectPaint is recolored before each fill, so its color depends on the last step that set it.
	 */
	private TextPaint textPaint ;
	private Paint linePaint;
	private TextPaint fontPaint;
	private GestureDetector mGestureDetector; 
	private Paint rectPaint;
	
	/**
	 * Rows in the caller's column order, row 0 being the header; changeLockColumn and clearing a
	 * sort rebuild data from it.
	 */
	private List<List<Object>> rawData = new ArrayList<List<Object>>();
	/**
	 * Rows as drawn: the rows of rawData with column lockColumn moved to index 0, and rows 1
	 * onward possibly reordered by sortByLocal.
	 */
	private List<List<Object>> data = new ArrayList<List<Object>>();
	/**
	 * Widest measured cell per column in caller order, text width plus 10dp, capped at half the
	 * view width once a width is known.
	 */
	private List<Integer> rawMaxWidths = new ArrayList<Integer>();
	/**
	 * rawMaxWidths reordered like data, so maxWidths.get(0) is the frozen column's width and index
	 * i matches column i of every data row.
	 */
	private List<Integer> maxWidths = new ArrayList<Integer>();
	
	/**
	 * Bound to the looper of the thread that builds the view; dealData and the inertia thread post
	 * their redraws and state changes through it.
	 */
	private Handler mHandler;
	private Paint.FontMetrics fontMetrics;
	/*************事件监听**************/
	private OnRowClickListener mOnRowClickListener=null;
	private OnCellClickListener mOnCellClickListener=null;
	private OnScrollListener mOnScrollListener = null;
	private OnRowLongClickListener mOnRowLongClickListener = null;
	/**totalWidth数据的整个宽度(包括锁定列)*/
	private int totalWidth=0;
	/**totalHeight数据的整个高度*/
	private int totalHeight=0;

	/**scrollVerticalHeight滚动条竖直长度*/
	private int scrollVerticalHeight=0;
	/**scrollHorizontalWidth滚动条水平宽度*/
	private int scrollHorizontalWidth=0;
	/**表格的宽度和高度*/
	private int width,height;
	/**行高*/
	private int rowHeight=0;
	/**表格纵向文字高度*/
	private int textHeight=0;
	/**从哪个像素开始绘制*/
	private int startX=0,startY=0;
	/**计算每行的宽度是否结束*/
	private boolean isCalculationFinish=false;
	/**是否滚动到了最底部*/
	private boolean isScrollToBottom=false;
	/**是否处于惯性移动中*/
	private volatile boolean isMoveing=false;
	/**
	 * Thread of the newest fling; an older thread sees it no longer matches this value and stops,
	 * and its queued steps are dropped.
	 */
	private volatile Thread inertiaThread=null;
	/**还没有数据时提示信息*/
	private String tipInfo = "加载数据...";
	
	/**textSize字体大小*/
	private int textSize=14;
	/**verticalPadding单元格的内边距*/
	private int verticalPadding=10;
	/**backgroundColor背景*/
	private int backgroundColor = Color.WHITE;
	/**textColor字体颜色*/
	private int textColor=Color.BLACK;
	/**headerRowColor表头颜色*/
	private int headerRowColor=Color.GRAY;
	/**lockColumnColor1锁定列的单双行颜色*/
	private int lockColumnColor1=Color.LTGRAY;
	private int lockColumnColor2=Color.LTGRAY;
	/**selectRowColor选中行，列，单元格背景颜色*/
	private int selectRowColor=Color.CYAN;
	private int selectCellColor=Color.MAGENTA;
	/**scrollbarColor滚动条背景颜色*/
	private int scrollbarColor=Color.LTGRAY;
	/**cellColor1单元格单双行背景颜色*/
	private int cellColor1=Color.WHITE;
	private int cellColor2=Color.WHITE;
	
	/**选中行*/
	private int selectRow=-1;
	/**选中列*/
	private int selectCell=-1;
	/**绘制时从第几列开始*/
	private int startCell=-1;
	/**排序列*/
	private int sortColumn=-1;
	/**是否启用本地排序*/
	private boolean localSortEnable=false;
	/**锁定列*/
	private int lockColumn=0;
	/**排序规则，true升序，反之降序*/
	private boolean isAsc=true;
	
	/**
	 * Scratch bounds reused by getTextWidth and getTextHeight; each measurement overwrites it.
	 */
	private Rect rect = new Rect();

	/**
	 * Builds the paints, which also sets rowHeight from the default textSize and verticalPadding.
	 */
	public DataGrid(Context context) {
		super(context);
		this.context=context;
		this.setOnTouchListener(this);
		mGestureDetector=new GestureDetector(context,this);
		mHandler=new Handler();
		initPaint();
		invalidate();
	}
	
	public DataGrid(Context context, AttributeSet attrs) { 
        super(context, attrs);
        this.context=context;
        this.setOnTouchListener(this);
		mGestureDetector=new GestureDetector(context,this);
		mHandler=new Handler();
        initPaint();
		invalidate();
    } 
	
	/**
	 * 设置表格背景颜色
	 * @param backgoundColor 颜色
	 */
	public void setBackgoundColor(int backgoundColor) {
		// Like the other color setters, this only stores the value; it shows on the next redraw.
		this.backgroundColor = backgoundColor;
	}
	/**
	 * 设置表格单元格内边距
	 * @param verticalPadding 内边距dp
	 */
	public void setVerticalPadding(int verticalPadding) {
		// Only rowHeight changes here; totalHeight and the scrollbar lengths keep the old row
		// height until dealData runs, as initData and addData do.
		this.verticalPadding = verticalPadding;
		rowHeight= textHeight+DensityUtil.dip2px( getContext(),verticalPadding);
	}
	/**
	 * 设置表格字体颜色
	 * @param textColor 颜色
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(textColor);
	}
	/**
	 * 设置表格字体大小
	 * @param textSize 字体大小dp
	 */
	public void setTextSize(int textSize) {
		// Updates the drawing paint and the font metrics used for baselines, then textHeight and
		// rowHeight; widths already measured keep the old size until data is dealt again.
		this.textSize = textSize;
		textPaint.setTextSize( DensityUtil.dip2pxf(context, textSize));
        fontMetrics = textPaint.getFontMetrics();
		textHeight=getTextHeight(textSize);
		rowHeight= textHeight+DensityUtil.dip2px( getContext(),verticalPadding);
	}
	/**
	 * 设置表格头颜色
	 * @param headerColor 颜色
	 */
	public void setHeaderColor(int headerColor) {
		this.headerRowColor = headerColor;
	}
	/**
	 * 设置表格锁定列单数行颜色
	 * @param lockColumnColor 颜色
	 */
	public void setLockColumnColor1(int lockColumnColor) {
		this.lockColumnColor1 = lockColumnColor;
	}
	/**
	 * 设置表格锁定列偶数行颜色
	 * @param lockColumnColor 颜色
	 */
	public void setLockColumnColor2(int lockColumnColor) {
		this.lockColumnColor2 = lockColumnColor;
	}
	/**
	 * 设置表格单元格单数行颜色
	 * @param cellColor1 颜色
	 */
	public void setCellColor1(int cellColor1) {
		this.cellColor1 = cellColor1;
	}
	/**
	 * 设置表格单元格偶数行颜色
	 * @param cellColor2 颜色
	 */
	public void setCellColor2(int cellColor2) {
		this.cellColor2 = cellColor2;
	}
	/**
	 * 设置表格选中行颜色
	 * @param selectRowColor 颜色
	 */
	public void setSelectRowColor(int selectRowColor) {
		this.selectRowColor = selectRowColor;
	}
	/**
	 * 设置表格选中单元格颜色
	 * @param selectCellColor 颜色
	 */
	public void setSelectCellColor(int selectCellColor) {
		this.selectCellColor = selectCellColor;
	}
	/**
	 * 设置表格线颜色
	 * @param lineColor 颜色
	 */
	public void setLineColor(int lineColor) {
		linePaint.setColor(lineColor);
	}
	/**
	 * 设置点击表格行回调
	 * @param l OnRowClickListener
	 */
	public void setOnRowClickListener(OnRowClickListener l){
		this.mOnRowClickListener=l; 
	} 
	/**
	 * 设置点击表格单元格回调
	 * @param l OnCellClickListener
	 */
	public void setOnCellClickListener(OnCellClickListener l){
		this.mOnCellClickListener=l; 
	} 
	/**
	 * 滚动表格监听，可用于无限滚动
	 * @param l OnScrollListener
	 */
	public void setOnScrollListener(OnScrollListener l){
		this.mOnScrollListener=l; 
	} 
	/**
	 * 长按行回调
	 * @param l OnRowLongClickListener
	 */
	public void setOnRowLongClickListener(OnRowLongClickListener l){
		this.mOnRowLongClickListener=l; 
	} 
	/**
	 * 启用本地排序
	 * @param l 本地排序
	 */
	public void setLocalSortEnable(boolean l){
		this.localSortEnable=l; 
	} 
	
	/**
	 * position indexes the displayed rows with the header as 0, so the first data row is 1, and
	 * after a local sort it follows the sorted order, not the caller's list.
	 */
	public interface OnRowClickListener {
		void onRowItemClick(int position);
	}
	/**
	 * column is a display index where 0 is the frozen column; onCellItemClick can come with row -1
	 * when a column was hit but no data row. onHeaderCellItemClick fires only while local sorting
	 * is off.
	 */
	public interface OnCellClickListener {
		void onCellItemClick(int row,int column);
		void onHeaderCellItemClick(int column, boolean isAsc);
	}
	
	/**
	 * Fires once when the view comes within 5dp of the bottom, and again only after it has
	 * scrolled back away from it.
	 */
	public interface OnScrollListener {
		void OnScrollToBottom();
	}
	
	/**
	 * rowData is the pressed row and cellData is the header row, both in display column order.
	 */
	public interface OnRowLongClickListener {
		void OnRowLongClick(int row,List<Object> rowData,List<Object> cellData);
	}
	/**
	 * Builds new outer and inner lists but adds the same cell objects, so reordering rows or
	 * columns in the copy leaves the source lists untouched; null gives an empty list.
	 */
	private List<List<Object>> copyData(List<List<Object>> data) {
		List<List<Object>> tmp1=new ArrayList<List<Object>>();
		if(data==null){
			return tmp1;
		}
		for (int i = 0; i < data.size(); i++) {
			List<Object> tmp2=new ArrayList<Object>();
			List<Object> datachild=data.get(i);
			for (int j = 0; j < datachild.size(); j++) {
				tmp2.add(datachild.get(j));
			}
			tmp1.add(tmp2);
		}
		return tmp1;
	}
	/**
	 * Lets maxWidths be reordered without changing rawMaxWidths; null gives an empty list.
	 */
	private List<Integer> copyWidth(List<Integer> widths) {
		List<Integer> tmp=new ArrayList<Integer>();
		if(widths==null){
			return tmp;
		}
		for (int i = 0; i < widths.size(); i++) {
			tmp.add(widths.get(i));
		}
		return tmp;
	}
	/**
	 * A null or empty list is ignored and the current table stays; otherwise both row lists are
	 * replaced and widths are measured from scratch because rawMaxWidths is cleared.
	 */
	public void initData(List<List<Object>> data){
		if(data==null||(data!=null&&data.size()<=0))
			return;
		this.data.clear();
		rawData.clear();
		rawMaxWidths.clear();
		this.data=copyData(data);
		rawData=copyData(data);
		if(lockColumn!=0){
			for (int i = 0; i < this.data.size(); i++) {
				List<Object> tmp = this.data.get(i);
				// Removing then adding at 0 moves the frozen column to the front and shifts the
				// columns before it right: with lockColumn 2, [A,B,C,D] becomes [C,A,B,D].
				tmp.add(0, tmp.remove(lockColumn));
			}
		}
		dealData(rawData);
	}
	
	/**
	 * Appends after the current rows, after sorted rows too; only the new rows are measured, so
	 * widths can grow but not shrink, while totalHeight comes from the full data.
	 */
	public void addData(List<List<Object>> data) {
		if(data==null)
			return;
		rawData.addAll(copyData(data));
		if(lockColumn!=0){
			List<List<Object>> tmpData=copyData(data);
			for (int i = 0; i < tmpData.size(); i++) {
				List<Object> tmp = tmpData.get(i);
				tmp.add(0, tmp.remove(lockColumn));
			}
			this.data.addAll(tmpData);
		}else{
			this.data.addAll(copyData(data));
		}
		dealData(data);
	}
	
	/**
	 * initPaint方法是填充数据以前 调用 的事情比较少。比较简单的生成了文本画笔
	 */
	protected void initPaint() {
		fontPaint=new TextPaint();
		linePaint=new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.DKGRAY);
		linePaint.setStrokeWidth(1);
		textPaint=new TextPaint();
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize( DensityUtil.dip2pxf(context, textSize));
        fontMetrics = textPaint.getFontMetrics();
        
        rectPaint=new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(cellColor1);
        rectPaint.setStyle(Paint.Style.FILL);
		textHeight=getTextHeight(textSize);
		rowHeight= textHeight+DensityUtil.dip2px( getContext(),verticalPadding);
	}
	/**
	 * Fills a 100 by 100 sample: row 0 holds titles, column 0 labels each row and the rest name
	 * their row and column; nowdatasrows is the size of the still-empty list, so numbering starts
	 * at 1.
	 */
	protected void test() {
		List<List<Object>> testdata=new ArrayList<List<Object>>();
		maxWidths.clear();
		rawMaxWidths.clear();
		int nowdatasrows=testdata.size();
		for (int i = 0; i < 100; i++) {
			List<Object> tmp=new ArrayList<Object>();
			for (int j = 0; j < 100; j++) {
				if(i==0){
					tmp.add("标题"+j);
				}else{
					if(j==0)
						tmp.add(String.format("固定列(行%d)", nowdatasrows+i));
					else
						tmp.add(String.format("内容显示(行%d-列%d)",nowdatasrows+ i,j));
				}
			}
			testdata.add(tmp);
		}
		initData(testdata);
	}
	/**
	 * 实现文章末尾显示省略号（例如：实现大标题时，要显示...）
	 * @param str
	 * @param width
	 * @return
	 */
	protected String getEndEllipsize(String str, int width) {
		// The 10dp matches the padding dealData adds to widths. If the padded text is too wide,
		// the loop cuts before the first character whose prefix passes the column width less the
		// width of the dots; for a 100px column, 12px dots and 30px padding, prefixes are kept
		// while their text is at most 58px.
		int length=getTextWidth(str,textSize)+DensityUtil.dip2px(context, 10);
		if(length>width){
			int threePointWidth = getTextWidth("...", textSize);
			for (int i = 0; i < str.length(); i++) {
				int tmp=getTextWidth(str.substring(0, i+1),textSize)+DensityUtil.dip2px(context, 10);
				if(tmp>width-threePointWidth){
					str =str.substring(0, i)+"...";
					break;
				}
			}
		}
		return str;
	}
	/**
	 * dealdata主要是处理传过来的数据，为各行的每列的宽度赋值。最后判断一下表格是否填满整个屏幕。如果没有，把剩余宽度平均分配到各列。
	 * @param data 之所以传data，是因为有传旧数据和增量数据的不同
	 */
	protected void dealData(final List<List<Object>> data) {
		// With the flag cleared, onDraw shows tipInfo instead of the table until the runnable
		// posted at the end sets it again.
		isCalculationFinish=false;
		long begintime=SystemClock.elapsedRealtime();
		for (int i = 0; i < data.size(); i++) {
			List<Object> tmp = data.get(i);
			for (int j = 0; j < tmp.size(); j++) {
				// Before the first draw width is 0, so no half-width cap applies.
				int width=getTextWidth(tmp.get(j).toString(),textSize)+DensityUtil.dip2px(context, 10);
				if(this.width>0&&width>this.width/2){
					width=this.width/2;
				}
				// A row longer than any before appends new columns; otherwise the column keeps its
				// widest value.
				if(j>rawMaxWidths.size()-1){
					rawMaxWidths.add(width);
				}else if(rawMaxWidths.get(j)<width){
					rawMaxWidths.set(j, width);
				}
			}
			// Every tenth row the message shows the row count and one to three dots by i%3: row 0
			// gives 1 with one dot, row 10 gives 11 with two, row 20 gives 21 with three.
			if(i%10==0){
				tipInfo="准备数据"+(i+1)+"行"+(i%3==0?".":(i%3==1?"..":"..."));
			}
			// Posted through the handler so each redraw runs on the handler's thread, repainting
			// the progress message.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					invalidate();
				}
			});
		}
		// Rebuilt in caller order, then the frozen column's width moves to the front, mirroring
		// how data was reordered.
		maxWidths.clear();
		maxWidths=copyWidth(rawMaxWidths);
		if(lockColumn!=0){
			maxWidths.add(0, maxWidths.remove(lockColumn));
		}
		getTotalWidth();
		// Counts every row in data, header included, so an addData increment still yields the full
		// height.
		totalHeight=this.data.size()*rowHeight;
		reCalculation();
	
		MyLog.d("DataGrid","计算耗时:"+(SystemClock.elapsedRealtime()-begintime));
		// Handler posts run in order, so the table appears only after the per-row redraws queued
		// before it.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				isCalculationFinish=true;
				invalidate();
			}
		});
	}
	/**
	 * 
	 * @param text 欲测量的文本
	 * @param textsize 文本尺寸
	 * @return 该文本在该尺寸下占的像素
	 */
	private int getTextWidth(String text,int textsize)
	{
		// Measures with fontPaint at the given dp size and returns the width of the glyph bounds
		// in pixels.
		fontPaint.setTextSize(DensityUtil.dip2pxf(getContext(), textsize));
		fontPaint.getTextBounds(text, 0, text.length(), rect);
		return rect.width();
	}
	/**
	 * Bounds height of a fixed two-character sample, used as the text height of every row.
	 */
	private int getTextHeight(int textsize) {
		fontPaint.setTextSize(DensityUtil.dip2pxf(getContext(), textsize));
		fontPaint.getTextBounds("测试", 0, 2, rect);
		return rect.height();
	}
	private void getTotalWidth() {
		// Includes the frozen column, so it equals the right edge of the last column when startX
		// is 0.
		totalWidth = 0;
		for (int i = 0; i < this.rawMaxWidths.size(); i++) {
			totalWidth+=rawMaxWidths.get(i);
		}
	}
	/**
	 * 重算表格的列宽和滚动条长度
	 */
	protected void reCalculation() {
		// Spare pixels are split evenly over every column in both width lists; integer division
		// drops the remainder, so 100 spare pixels over 3 columns add 33 each. width is the last
		// drawn width, so before any draw nothing widens.
		if(totalWidth<width){
			for (int i = 0; i < maxWidths.size(); i++) {
				rawMaxWidths.set(i, rawMaxWidths.get(i)+(width-totalWidth)/rawMaxWidths.size());
				maxWidths.set(i, maxWidths.get(i)+(width-totalWidth)/maxWidths.size());
			}
			getTotalWidth();
		}
		if(data!=null&&data.size()>0&&data.get(0).size()>0)
		{
			// Thumb length is the visible share of the scrollable part, leaving out the header
			// that never scrolls: height 1000, rowHeight 100 and totalHeight 3700 give
			// 900*900/3600 = 225.
			scrollVerticalHeight= totalHeight-rowHeight==0?0:(height-rowHeight)*(height-rowHeight)/(totalHeight-rowHeight);
			// Same ratio across, leaving out the frozen column's width, which never scrolls
			// either.
			scrollHorizontalWidth= totalWidth-maxWidths.get(0)==0?0:(width-maxWidths.get(0))*(width-maxWidths.get(0))/(totalWidth-maxWidths.get(0));
		}
	}
	/**
	 * 按本地排序
	 */
	protected void sortByLocal(final int columnIndex,final boolean isAsc) {
		// The subList view sorts rows 1 onward in place, so the header stays first; rawData is
		// untouched, which is how clearing a sort recovers the caller's order.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(data.subList(1, data.size()), new Comparator<List<Object>>() {

			@Override
			public int compare(List<Object> l1, List<Object> l2) {
				Object r1 = l1.get(columnIndex);
				Object r2 = l2.get(columnIndex);

				// Ascending puts a null before a value and descending after it.
				if (r1 == null && r2 != null)
					return isAsc ? -1 : 1;
				else if (r1 != null && r2 == null)
					return isAsc ? 1 : -1;
				else if (r1 == null && r2 == null)
					return isAsc ? 1 : -1;

				// Only when both values match isNumber are they compared as doubles, so "10" sorts
				// after "9"; as text "10" sorts before "9", and a signed value counts as text.
				if (isNumber(r1.toString()) && isNumber(r2.toString())) {
					if (Double.valueOf(r1.toString()).doubleValue() == Double.valueOf(r2.toString()).doubleValue())
						return 0;
					else if (Double.valueOf(r1.toString()) > Double.valueOf(r2.toString()))
						return isAsc ? 1 : -1;
					else
						return isAsc ? -1 : 1;
				} else {
					if (r1.toString().equals(r2.toString()))
						return 0;
					else if (r1.toString().compareTo(r2.toString()) > 0)
						return isAsc ? 1 : -1;
					else
						return isAsc ? -1 : 1;
				}
			}
		});
		// The view jumps to the top so the reordered rows are seen from the first.
		startY = 0;
		invalidate();
	}
	/**
	 * Fills an 8dp by 4dp triangle whose box starts at point, apex at the top middle for up and
	 * bottom middle for down; textPaint gives it the text color.
	 */
	private void drawTriangle(Canvas canvas,Point point,boolean isUp){
		Point seft1,seft2,seft3;
		if(isUp){
			seft1=new Point(point.x+DensityUtil.dip2px(getContext(), 4),point.y);
			seft2=new Point(point.x ,point.y+DensityUtil.dip2px(getContext(), 4));
			seft3=new Point(point.x +DensityUtil.dip2px(getContext(), 8),point.y+DensityUtil.dip2px(getContext(), 4));
		}else {
			seft1=new Point(point.x,point.y);
			seft2=new Point(point.x +DensityUtil.dip2px(getContext(), 8),point.y);
			seft3=new Point(point.x +DensityUtil.dip2px(getContext(), 4),point.y+DensityUtil.dip2px(getContext(), 4));
		}
		Path path = new Path();
		path.moveTo(seft1.x, seft1.y);
		path.lineTo(seft2.x, seft2.y);
		path.lineTo(seft3.x, seft3.y);
		path.close();
		canvas.drawPath(path, textPaint);
	}

	/**
	 * Accepts digits with an optional dot and fraction, such as "12", "12." or "12.5"; signs,
	 * exponents and a leading dot do not match.
	 */
	private boolean isNumber(String str) {
		String reg = "^[0-9]+(\\.[0-9]*)?$";
		Pattern pattern = Pattern.compile(reg);
		Matcher match = pattern.matcher(str);
		return match.matches();
	}
	/**
	 * 外部设置排序列
	 * @param sortColumn 排序列
	 * @param isAsc 排序规则，true升序，反之降序
	 */
	public void setSortFlag(int sortColumn, boolean isAsc) {
		// Only sets which header shows the arrow and its direction; data is not reordered here.
		this.sortColumn = sortColumn;
		this.isAsc = isAsc;
		invalidate();
	}
	/**
	 * 获取排序列
	 * @return 排序列
	 */
	public int getSortColumn() {
		return sortColumn;
	}
	/**
	 * 切换锁定列，并同步选中列和排序列的位置
	 */
	protected void changeLockColumn(int columnIndex) {
		// columnIndex is a display index. data and maxWidths return to caller order, which also
		// drops any sort until it is reapplied below.
		data.clear();
		data=copyData(rawData);
		maxWidths.clear();
		maxWidths=copyWidth(rawMaxWidths);
		int tmpColumnIndex=columnIndex;
		// Maps selectCell and sortColumn from the old display order to the new. With lockColumn 1,
		// [A,B,C,D,E] shows as [B,A,C,D,E]; pressing display 3 (D) gives [D,A,B,C,E], so a
		// selection on B moves 0 to 2, on C moves 2 to 3, and on A stays 1.
		if(selectCell!=-1){
			if(selectCell==tmpColumnIndex)
				selectCell=0;
			else if(selectCell==0){
				if(this.lockColumn>=tmpColumnIndex)
					selectCell=this.lockColumn;
				else
					selectCell=this.lockColumn+1;
			}
			else if(selectCell<=tmpColumnIndex&& selectCell>lockColumn)
				selectCell++;
			else if(selectCell>tmpColumnIndex&& selectCell<=lockColumn)
				selectCell--;
		}

		if(this.localSortEnable&&sortColumn!=-1){
			if(sortColumn==tmpColumnIndex)
				sortColumn=0;
			else if(sortColumn==0){
				if(this.lockColumn>=tmpColumnIndex)
					sortColumn=this.lockColumn;
				else
					sortColumn=this.lockColumn+1;
			}
			else if(sortColumn<=tmpColumnIndex&& sortColumn>lockColumn)
				sortColumn++;
			else if(sortColumn>tmpColumnIndex&& sortColumn<=lockColumn)
				sortColumn--;
		}
		// Turns the display index into a caller index: display columns 1 to lockColumn are caller
		// columns 0 to lockColumn-1, later ones keep their index.
		if(columnIndex<=lockColumn){
			columnIndex--;
		}
		lockColumn=columnIndex;
		for (int i = 0; i < data.size(); i++) {
			List<Object> tmp = data.get(i);
			tmp.add(0, tmp.remove(columnIndex));
		}
		maxWidths.add(0, maxWidths.remove(columnIndex));
		// Reapplied after the move so the remapped sortColumn indexes the new order.
		if(this.localSortEnable&&sortColumn!=-1){
			sortByLocal(sortColumn, isAsc);
		}
		invalidate();
	}
	/**
	 * 绘制表格：只绘制可见的行，最后绘制表头和滚动条
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// width and height are recorded only here, so dealData and reCalculation use the size of
		// the last draw.
		width = getWidth();
		height = getHeight();
		if(!isCalculationFinish){
			setBackgroundColor(backgroundColor);
			try{
				canvas.drawText(tipInfo,DensityUtil.dip2px(context, 10),DensityUtil.dip2px(context, 10)+rowHeight, textPaint);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// With rowHeight 100, height 1000 and startY 250, row 1 ends above the view and is
			// skipped, and the loop stops at row 13, whose top is below it.
			for (int i = 1; i < data.size(); i++) {
				if(i!=0){
					if(i*rowHeight-startY>height){
						break;
					}
					if((i+1)*rowHeight-startY<0){
						continue;
					}
				}
				drawRow(canvas,i, data.get(i));
			}
			// Header drawn last covers body rows scrolled under the top; drawRow also leaves
			// startCell set for hit tests.
			drawRow(canvas,0, data.get(0));
			rectPaint.setColor(scrollbarColor);
			if(totalHeight>height) {
				// The vertical thumb sits below the header and tracks startY: with the numbers
				// from reCalculation, startY 2700 puts its top at 2700*900/3600+100 = 775 and its
				// bottom at 1000.
				canvas.drawRect(width - DensityUtil.dip2px(context, 2),startY * (height - rowHeight) / (totalHeight - rowHeight) + rowHeight, width,startY * (height - rowHeight) / (totalHeight - rowHeight) + scrollVerticalHeight + rowHeight, rectPaint);
			}

			if(totalWidth>width){
				// Starts right of the frozen column and sits at the bottom of the table or of the
				// view, whichever is higher.
				canvas.drawRect(startX*(width-maxWidths.get(0))/(totalWidth-maxWidths.get(0))+ maxWidths.get(0),(totalHeight<height?totalHeight:height)-DensityUtil.dip2px(context, 2),startX*(width-maxWidths.get(0))/(totalWidth-maxWidths.get(0))+ maxWidths.get(0)+ scrollHorizontalWidth,totalHeight<height?totalHeight:height, rectPaint);
			}
		}
	}

	/**
	 * startCell is reset and then set to the first column whose right edge is on screen.
	 */
	protected void drawRow(Canvas canvas, int row,List<Object> list) {
		startCell=-1;
		if (row == 0) {
			textPaint.setTextAlign(Paint.Align.CENTER);
			rectPaint.setColor(headerRowColor);
		}else {
			if(row==selectRow){
				rectPaint.setColor(selectRowColor);
			}else if(row%2!=0){
				rectPaint.setColor(cellColor1);
			}else{
				rectPaint.setColor(cellColor2);
			}
			textPaint.setTextAlign(Paint.Align.LEFT);
		}
		if(row!=0){
			//绘制行背景
			canvas.drawRect( maxWidths.get(0),rowHeight*row-startY,width,(row+1)*rowHeight-startY,rectPaint);
			canvas.drawLine(maxWidths.get(0),(row+1)*rowHeight-startY,width,(row+1)*rowHeight-startY,linePaint);
			for(int i=1;i<list.size();i++){
				// These are column i's right and left edges before subtracting startX; columns
				// wholly left of the view are skipped and the loop stops at the first one starting
				// past the right edge.
				int widthsum_i=getWidthSum(i);
				int widthsum_i_1=getWidthSum(i-1);
				if(widthsum_i-startX<0){
					continue;

				}else {
					if(startCell==-1){
						startCell=i;
					}
					if(widthsum_i_1-startX>width){
						break;
					}

					if(i==selectCell&&row==selectRow){
						rectPaint.setColor(selectCellColor);
						canvas.drawRect(widthsum_i_1-startX, rowHeight*row-startY, widthsum_i-startX, (row+1)*rowHeight-startY, rectPaint);
					}
					canvas.drawLine( widthsum_i-startX, rowHeight*row-startY,  widthsum_i-startX,  (row+1)*rowHeight-startY,  linePaint);
					// Text is left-aligned 5dp inside the cell and cut with an ellipsis to the
					// column width.
					canvas.drawText(getEndEllipsize(list.get(i).toString(),maxWidths.get(i)), widthsum_i_1-startX+DensityUtil.dip2px(context, 5),getTextCentralVerticalLineY((row+1)*rowHeight)-startY,textPaint);
				}
			}
			//绘制行头
			if(row!=selectRow){
				// Unselected frozen cells alternate colors by row parity; a selected row uses the
				// selection colors.
				if(row%2!=0){
					rectPaint.setColor(lockColumnColor1);
				}else{
					rectPaint.setColor(lockColumnColor2);
				}
				canvas.drawRect(0, rowHeight*row-startY, maxWidths.get(0), (row+1)*rowHeight-startY, rectPaint);
			}else{
				if(selectCell==0)
					rectPaint.setColor(selectCellColor);
				else
					rectPaint.setColor(selectRowColor);
				canvas.drawRect(0, rowHeight*row-startY, maxWidths.get(0), (row+1)*rowHeight-startY, rectPaint);
			}
			canvas.drawLine(0,(row+1)*rowHeight-startY,maxWidths.get(0),(row+1)*rowHeight-startY,linePaint);
			canvas.drawLine( maxWidths.get(0), rowHeight*row-startY,  maxWidths.get(0),  (row+1)*rowHeight-startY,  linePaint);
			canvas.drawText(getEndEllipsize(list.get(0).toString(),maxWidths.get(0)), DensityUtil.dip2px(context, 5),getTextCentralVerticalLineY((row+1)*rowHeight)-startY, textPaint);
			return;
		}
		//绘制第0行
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The header stays at y 0 whatever startY is, and its text is centered on each column.
		rectPaint.setColor(headerRowColor);
		canvas.drawRect( 0,0,width,rowHeight,rectPaint);
		canvas.drawLine(0,rowHeight,width,rowHeight,linePaint);
		for(int i=1;i<list.size();i++){
			int widthsum_i=getWidthSum(i);
			int widthsum_i_1=getWidthSum(i-1);
			if(widthsum_i-startX<0){
				continue;

			}else {
				if(startCell==-1){
					startCell=i;
				}
				if(widthsum_i_1-startX>width){
					break;
				}
				if(i==selectCell&&row==selectRow){
					rectPaint.setColor(selectCellColor);
					canvas.drawRect(widthsum_i_1-startX, rowHeight*row-startY, widthsum_i-startX, (row+1)*rowHeight-startY, rectPaint);
				}
				canvas.drawLine( widthsum_i-startX, 0, widthsum_i-startX,  rowHeight,  linePaint);
				canvas.drawText(getEndEllipsize(list.get(i).toString(),maxWidths.get(i)),
						widthsum_i_1+maxWidths.get(i)/2-startX,
						getTextCentralVerticalLineY(rowHeight), textPaint);

				// The arrow sits 10dp left of the column's right edge and 6dp above the row
				// bottom, pointing up when ascending.
				if(i==this.sortColumn)//是排序列则显示箭头
				{
					drawTriangle(canvas,new Point(widthsum_i-startX-DensityUtil.dip2px(getContext(), 10), rowHeight-DensityUtil.dip2px(getContext(), 6)),isAsc);
				}
			}

		}
		// Painted last so scrolled header cells slide under the frozen header cell.
		canvas.drawRect( 0,0,maxWidths.get(0),rowHeight,rectPaint);
		canvas.drawLine( maxWidths.get(0), 0, maxWidths.get(0),  rowHeight,  linePaint);
		canvas.drawText(getEndEllipsize(list.get(0).toString(),maxWidths.get(0)), (maxWidths.get(0)/2),
				getTextCentralVerticalLineY(rowHeight),
		textPaint);
		//************绘制0行0列**********
		if(sortColumn== 0){
			drawTriangle(canvas,new Point(maxWidths.get(0)-DensityUtil.dip2px(getContext(), 10), rowHeight-DensityUtil.dip2px(getContext(), 6)),isAsc);
		}

	}
	/**
	 * y is a row's bottom edge; the baseline is the row's middle pushed down by the font's bottom
	 * metric, so rowHeight 60 and y 120 give 90 plus that metric.
	 */
	protected int getTextCentralVerticalLineY(int y) {
		return (int) (y - rowHeight/2 + fontMetrics.bottom);
	}
	/**
	 * Right edge of column i in content pixels; getWidthSum(0) is the frozen column's width and -1
	 * gives 0. Each call loops from 0, so cost grows with i.
	 */
	protected int getWidthSum(int i) {
		if(i<0)
			return 0;
		int widthsum=0;
		for (int j = 0; j < i+1; j++) {
			widthsum+=maxWidths.get(j);
		}
		return widthsum;
	}
	/**
	 * Returning true claims the gesture so the detector goes on to report taps, scrolls and
	 * flings.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(!isCalculationFinish)
			return true;
		// The frozen area gives column 0; elsewhere widths are walked from startCell of the last
		// draw, and no match leaves 0.
		if (e.getY()<rowHeight) {
			int tmpSortColumn=0;
			if(e.getX()<maxWidths.get(0)){
				tmpSortColumn=0;
			}else {
				if(startCell!=-1){
					int widthsum=getWidthSum(startCell-1);
					for (int i = startCell; i < maxWidths.size(); i++) {
						if(widthsum-startX<e.getX()&&(widthsum-startX+maxWidths.get(i)>e.getX())){
							tmpSortColumn=i;
							break;
						}else
							widthsum+=maxWidths.get(i);
					}
				}
			}
			// Each column cycles through descending, ascending and unsorted, and unsorted rebuilds
			// data from rawData with the frozen column in front; another column starts again at
			// descending.
			if(localSortEnable){
				startY = 0;
				if(sortColumn!=-1&&isAsc&&sortColumn==tmpSortColumn){
					isAsc=false;
					data.clear();
					data=copyData(rawData);
					if(lockColumn>0){
						for (int i = 0; i < data.size(); i++) {
							List<Object> tmp = data.get(i);
							tmp.add(0, tmp.remove(lockColumn));
						}
					}
					sortColumn=-1;
					invalidate();
				}else{
					//同一列切换排序规则，新列默认降序
					if(sortColumn==tmpSortColumn&&sortColumn!=-1){
						isAsc=!isAsc;
					}else{
						isAsc=false;
					}
					this.sortColumn=tmpSortColumn;
					sortByLocal(sortColumn,isAsc);
				}
			}

			this.selectRow=-1;
			this.selectCell=-1;

			// Without local sorting the grid changes no sort state and only reports the column
			// with the current isAsc.
			if (mOnCellClickListener != null&&!localSortEnable)
				mOnCellClickListener.onHeaderCellItemClick(tmpSortColumn,isAsc);
		}else {
			// With rowHeight 100, startY 250 and a tap at y 180, ceil(430/100) = 5, minus 1 gives
			// row 4, spanning 400 to 500. A result of 1 is the header and one past data.size() is
			// below the last row; both mean no row.
			this.selectRow=(int) Math.ceil((startY+e.getY())/rowHeight);
			if(selectRow==1||selectRow>data.size())
				this.selectRow=-1;
			else
				this.selectRow-=1;
			Log.d("DataGrid","startCell:"+startCell);
			if (e.getX()>maxWidths.get(0)) {
				if(startCell!=-1){
					int widthsum= getWidthSum(startCell-1);
					for (int i = startCell; i < maxWidths.size(); i++) {
						if(widthsum-startX<e.getX()&&(widthsum-startX+maxWidths.get(i)>e.getX())){
							this.selectCell=i;
							break;
						}else
							widthsum+=maxWidths.get(i);
					}
				}
			}else{
				this.selectCell=0;
			}
			invalidate();
			MyLog.d("DataGrid","onSingleTapUp:"+this.selectRow+"---"+this.selectCell);
			if (this.selectRow != -1&&mOnRowClickListener != null)
				mOnRowClickListener.onRowItemClick(this.selectRow);
			if (this.selectCell != -1&&mOnCellClickListener != null)
				mOnCellClickListener.onCellItemClick(this.selectRow,this.selectCell);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(!isCalculationFinish)
			return true;
		// Any drag stops inertia left by a fling.
		isMoveing=false;
			// Distances are positive when the finger moves left or up; the float is truncated into
			// the int offset, then clamped to 0 and total minus view size, so totalWidth 1000 and
			// width 400 turn startX 700 into 600.
			if(totalWidth>width){
				startX += distanceX;
				startX = startX<0?0:startX;
				startX = (startX+width > totalWidth&& startX>0)? totalWidth - width:startX;
			}
			if(totalHeight>height){
				startY += distanceY;
				startY = startY<0?0:startY;
				startY = totalHeight<height?0:(startY<0?0:startY);//当表格行总高度小于屏幕高度的时候，禁止滚动。
				startY = (startY+height > totalHeight&& startY>0)? totalHeight - height:startY;
			}

			// isScrollToBottom lets the listener fire once per arrival within 5dp of the bottom.
			if(totalHeight-startY<height+DensityUtil.dip2px(context, 5)&&totalHeight>height){
				if(!isScrollToBottom){
					if(mOnScrollListener!=null){
						mOnScrollListener.OnScrollToBottom();
					}
					MyLog.d("DataGrid", "scroll to bottmo");
				}
				isScrollToBottom=true;
			}else{
				isScrollToBottom=false;
			}
			if(totalWidth>width||totalHeight>height)
				invalidate();
		return true;
	}

	/**
	 * Above the header's bottom and right of the frozen column, the pressed column becomes frozen;
	 * the local lockColumn shadows the field, holds a display index, and 0 means no match.
	 */
	@Override 
	public void onLongPress(MotionEvent e) {
		if(!isCalculationFinish)
			return;
		if(data.size()<=0) 
			return;
		if(e.getX()>maxWidths.get(0)&&e.getY()<rowHeight){
			if(startCell!=-1){
				int lockColumn=0;
				int widthsum= getWidthSum(startCell-1);
				for (int i = startCell; i < maxWidths.size(); i++) {
					if(widthsum-startX<e.getX()&&(widthsum-startX+maxWidths.get(i)>e.getX())){
						lockColumn=i;
						break;
					}else{
						widthsum+=maxWidths.get(i);
					}
				}
				if(lockColumn!=0){
					MyLog.d("DataGrid","onLongPress:"+lockColumn);
					changeLockColumn(lockColumn);
				}
			}
		}else if(e.getY()>rowHeight){
			// Row found as in onSingleTapUp; the listener gets it only when the index lies inside
			// data.
			int longClickRow = (int) Math.ceil((startY+e.getY())/rowHeight);
			if(longClickRow==1)
				longClickRow =-1;
			else
				longClickRow-=1;
			MyLog.d("DataGrid","long click row :"+longClickRow);
			if (mOnRowLongClickListener != null&&longClickRow>=0&&longClickRow<data.size())
				mOnRowLongClickListener.OnRowLongClick(longClickRow,data.get(longClickRow),data.get(0));
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		if(!isCalculationFinish)
			return true;
		// Speed is the fling velocity divided by the gesture's length in milliseconds; an axis
		// that cannot scroll gets 0, and with both 0 no inertia starts.
		float speedx=velocityX/(e2.getEventTime()-e1.getEventTime());
		float speedy=velocityY/(e2.getEventTime()-e1.getEventTime());
		if(totalWidth<=width)
			speedx=0;
		if(totalHeight<=height)
			speedy=0;
		if(speedx==0&&speedy==0){
			return true;
		}
		moveInertia(speedx,speedy);
		MyLog.d("DataGrid",String.format("onFling(Xspeed:%.4f---Yspeed:%.4f)", speedx,speedy));
		return true;
	}

	/**
	 * The background thread paces the steps and posts each change of startX and startY to the
	 * handler. onScroll sets isMoveing to false, which stops the thread at its next check.
	 */
	private synchronized void moveInertia(final float speedx,final float speedy) {
		// time runs to 300 and gains 50 before each post, so seven steps are posted 50ms apart,
		// each adding -5 times the speed to the offsets: speed 2 moves 10px a step, 70px in all.
		isMoveing=true;
		inertiaThread=new Thread(){
			@Override
			public void run() {
				final Thread self=this;
				long time=0;
				// The check against self stops an older thread once a newer fling replaces it.
				while(isMoveing&&inertiaThread==self&&time<=300){
					time+=50;
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Steps already queued are dropped if a drag or a newer fling came
							// after they were posted.
							if(!isMoveing||inertiaThread!=self)
								return;
							startX += -speedx*5;
							startY += -speedy*5;
							// Clamped like onScroll, but only when the step went past an edge.
							if (startX<0||startX + width > totalWidth) {
								startX = startX<0?0:startX;
								startX = (startX+width > totalWidth&& startX>0)? totalWidth - width:startX;
							}
							if (startY<0||startY + height > totalHeight) {
								startY = startY<0?0:startY;
								startY = totalHeight<height?0:(startY<0?0:startY);//当表格行总高度小于屏幕高度的时候，禁止滚动。
								startY = (startY+height > totalHeight&& startY>0)? totalHeight - height:startY;
							}
							invalidate();
							if(totalHeight-startY<height+DensityUtil.dip2px(context, 5)&&totalHeight>height){
								if(!isScrollToBottom){
									if(mOnScrollListener!=null){
										mOnScrollListener.OnScrollToBottom();
									}
									MyLog.d("DataGrid", "scroll to bottmo");
								}
								
								isScrollToBottom=true;
							}else{
								isScrollToBottom=false;
							}
						}
					});
					SystemClock.sleep(50);
				}
				// Only the current thread clears isMoveing, so an old thread finishing cannot stop
				// a newer fling.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(inertiaThread==self)
							isMoveing=false;
					}
				});
			}
			};
		inertiaThread.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

}
