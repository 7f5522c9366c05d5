/*
 * Search screen for cells: the user picks a field (cell name, LAC or CI) from a popup list, types
 * a keyword and gets results from the server ten per page. A search click or a page arrow calls
 * searchcell, which sends the request with this activity as the Handler.Callback; handleMessage
 * then fills the shared static list ls through loadCellByPage and rebuilds the paging footer.
 * Results, page index, page count and search type are static, so they outlive the activity and are
 * restored in onCreate when ls is not empty. Tapping a result returns its position with
 * ACTIVITY_CODE; the back key clears the state and returns ACTIVITY_CANCEL.
 */
package cn.cytenix.netrecord.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.jk.map.GisSearchAdapter;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellSearchActivity extends BaseActivity implements Handler.Callback
{
	private ListView lv;
	/**
	 * Result codes passed to setResult: ACTIVITY_CODE carries the tapped row's "position" extra,
	 * and ACTIVITY_CANCEL is sent on back.
	 */
	public static final int ACTIVITY_CODE = 10;
	public static final int ACTIVITY_CANCEL = 11;
	private GisSearchAdapter searchRstAdt;
	private ImageView nextPage;
	private ImageView backPage;
	private RelativeLayout pageBottom;
	/**
	 * Shared by every instance and open to other classes; a row position returned to the caller
	 * indexes this list, which is emptied only by loadCellByPage, an empty response or clear().
	 */
	public static List<MarkerInfo> ls = new ArrayList<MarkerInfo>();
	private TextView pageCode, tv_dropDown;
	private Button btn_search;
	private EditText et_search;
	/**
	 * Static so the current page and the page total outlive the activity; pageIndex is zero-based,
	 * while the footer shows it one-based.
	 */
	private static int pageIndex = 0;
	private static int pageCount = 0;
	/**
	 * Holds the dropdown text captured on the last search click; the page arrows reuse it, so
	 * picking another dropdown option alone does not change the field being searched.
	 */
	private static String type = "";
	private String CELL_SEARCH_URL = "/map/SearchCellByType.aspx";
	private PopupWindow popupWindow;

	/**
	 * One marker icon per row; loadCellByPage indexes this array by row number, so a page can hold
	 * at most these ten rows, which matches the page size of 10 sent by searchcell.
	 */
	private int[] images =
	{ R.drawable.icon_marka, R.drawable.icon_markb, R.drawable.icon_markc, R.drawable.icon_markd, R.drawable.icon_marke, R.drawable.icon_markf, R.drawable.icon_markg, R.drawable.icon_markh, R.drawable.icon_marki, R.drawable.icon_markj, };

	private String keyword = "";
	/**
	 * Column labels in the order the server returns each row's values; loadCellByPage pairs them
	 * with those values.
	 */
	private String[] columns = { "小区名称", "LAC", "CI", "经度", "纬度", "方向角", "基站类型", "网络类型" };

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapcellsearch);
		lv = (ListView) findViewById(R.id.listview);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_search = (EditText) findViewById(R.id.ed_search);
		tv_dropDown = (TextView) findViewById(R.id.tv_dropDown);
		// The dropdown options come from the mapSearch_type string array, and the first option is
		// shown until the user picks another.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, getResources().getStringArray(R.array.mapSearch_type));
		tv_dropDown.setText(adapter.getItem(0));
		ListView listview = new ListView(this);
		listview.setAdapter(adapter);
		listview.setCacheColorHint(0);
		listview.setDivider(getResources().getDrawable(R.color.linecolor));
		listview.setDividerHeight(1);
		listview.setVerticalScrollBarEnabled(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				tv_dropDown.setText(adapter.getItem(position));
				popupWindow.dismiss();
			}
		});

		// The popup list is 102dp wide and 126dp tall, and it is focusable and outside-touchable
		// so a tap outside it closes it.
		popupWindow = new PopupWindow(this);
		popupWindow.setHeight(DensityUtil.dip2px(this, 126));
		popupWindow.setWidth(DensityUtil.dip2px(this, 102));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_drop_down));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(listview);
		pageBottom = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pagebottom, null);
		// The footer is added before setAdapter, which older Android versions need before a list
		// can show footers, and it is removed again further down until there are results to page
		// through.
		lv.addFooterView(pageBottom, null, false);
		// The pagebottom layout must hold its children in this order: back arrow, page text, next
		// arrow.
		backPage = (ImageView) pageBottom.getChildAt(0);
		nextPage = (ImageView) pageBottom.getChildAt(2);
		pageCode = (TextView) pageBottom.getChildAt(1);
		backPage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The arrow only moves the static index; searchcell then fetches that page with
				// the keyword as currently typed.
				CellSearchActivity.pageIndex--;
				keyword = et_search.getText().toString();
				searchcell(pageIndex, keyword);
			}
		});
		nextPage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CellSearchActivity.pageIndex++;
				keyword = et_search.getText().toString();
				searchcell(pageIndex, keyword);
			}
		});
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		btn_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				keyword = et_search.getText().toString();
				type = tv_dropDown.getText().toString();
				// A new search always starts at the first page.
				pageIndex = 0;
				if (imm != null)
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); // 强制隐藏键盘
				if (keyword == null || keyword.length() == 0)
					Toast.makeText(CellSearchActivity.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
				else searchcell(0, keyword);
			}
		});
		// 搜索结果列表
		searchRstAdt = new GisSearchAdapter(this, ls);
		lv.setAdapter(searchRstAdt);
		// 给listview加上滑动事件，滑动时隐藏键盘
		lv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (imm != null)
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); // 强制隐藏键盘
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(ACTIVITY_CODE, intent);
				finish();
			}
		});
		// With no results the footer stays off; if the static list still holds an earlier search,
		// the keyword, search type and footer are restored from it.
		if (lv.getFooterViewsCount() > 0) lv.removeFooterView(pageBottom);
		if (ls != null && ls.size() > 0)
		{
			keyword = ls.get(0).getKeyword();
			et_search.setText(keyword);
			tv_dropDown.setText(type);
			searchRstAdt.notifyDataSetChanged();
			setPageBottom();
		}
		tv_dropDown.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popupWindow.showAsDropDown(CellSearchActivity.this.tv_dropDown, DensityUtil.dip2px(CellSearchActivity.this, 8) * -1, 0);
			}
		});
	}

	// 小区搜索
	public void searchcell(int pageIndex, String keyword)
	{
		String s = "";
		// Only these three dropdown texts map to a server field; any other text sends an empty
		// type.
		if (type.equals("小区名称")) s = "cellname";
		else if (type.equals("LAC")) s = "lac";
		else if (type.equals("CI")) s = "ci";

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Here pageCount is the page size of ten rows, not the number of pages.
		params.put("pageCount", "10");
		params.put("pageIndex", pageIndex + "");// 页码
		params.put("type", s);
		params.put("value", keyword);

		// The response comes back through handleMessage, which recognises it by the hash code of
		// CELL_SEARCH_URL.
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, new MtnosHttpHandler(this, this), CELL_SEARCH_URL, params, true, "");
		Log.e("TAG", params.toString());

		// Removing the footer now lets setPageBottom add it back with new page text, since
		// setPageBottom does nothing while a footer is present.
		if (lv.getFooterViewsCount() > 0) lv.removeFooterView(pageBottom);
	}

	/******************** 小区数据加载 ********************/
	private void loadCellByPage(JSONArray arr) throws JSONException
	{
		// The shared list is emptied first, so it only ever holds the current page.
		ls.clear();
		JSONArray row;
		MarkerInfo item;
		for (int i = 0; i < arr.length(); i++)
		{
			row = arr.getJSONArray(i);
			item = new MarkerInfo();
			item.setCellname(row.getString(0));
			item.setLac(row.getInt(1));
			item.setCi(row.getInt(2));
			// Longitude is column 3 and latitude column 4; each is integer-divided by ten, e.g.
			// 1201234567 becomes 120123456, then the point is built as latitude, longitude and
			// converted from WGS84 to Baidu coordinates.
			GeoPoint gp = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(row.getInt(4) / 10, row.getInt(3) / 10));
			item.setLongitude(gp.getLongitudeE6());
			item.setLatitude(gp.getLatitudeE6());
			item.setDirection(row.getInt(5));
			item.setCtype(row.getString(6));
			item.setType(row.getString(7));
			item.setIcon(images[i]);
			// Storing the keyword on each item lets onCreate refill the search box from the first
			// row.
			item.setKeyword(keyword);
			// The adapter opens these [name, value] pairs as the row's details.
			JSONArray details = new JSONArray();
			for (int j = 0; j < row.length() && j < columns.length; j++)
				details.put(new JSONArray().put(columns[j]).put(row.getString(j)));
			item.setArray(details);
			ls.add(item);
		}
		// The adapter's selection is reset to -1 before redrawing, since the rows have been
		// replaced.
		searchRstAdt.setSelectItem(-1);
		searchRstAdt.notifyDataSetChanged();
	}

	private void setPageBottom()
	{
		if (lv.getFooterViewsCount() == 0)
		{
			lv.addFooterView(pageBottom, null, false);
			pageCode.setText("第" + (pageIndex + 1) + "/" + pageCount + "页");
			if (pageIndex == 0)
			{
				backPage.setClickable(false);
				backPage.setEnabled(false);
			}
			else
			{
				backPage.setClickable(true);
				backPage.setEnabled(true);
			}
			// Next is enabled only while a later page exists, e.g. pageCount 3 with pageIndex 2
			// disables it.
			if (pageCount > pageIndex + 1) nextPage.setEnabled(true);
			else nextPage.setEnabled(false);
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean v = false;
		// Returns true only for responses to this search URL, leaving any other message unhandled.
		if (CELL_SEARCH_URL.hashCode() == msg.what)// 判断访问的什么类型的链接
		{
			JSONArray arr;
			try
			{
				JSONObject jsobj;
				jsobj = (JSONObject) msg.obj;
				arr = jsobj.getJSONArray("Datas");
				// An empty result clears the old rows and shows a toast, but leaves pageIndex and
				// pageCount unchanged.
				if (arr == null || arr.length() == 0)
				{
					ls.clear();
					searchRstAdt.notifyDataSetChanged();
					Toast.makeText(this, "搜索结果为空！请输入其它关键字！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					loadCellByPage(arr);
					// totalCount is rounded up to whole pages of ten, e.g. 25 gives 3; a non-empty
					// page with a missing or zero totalCount still counts as one page.
					pageCount = (int) Math.ceil(jsobj.optInt("totalCount") / 10.0);
					if (pageCount == 0) pageCount = 1;
					setPageBottom();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A malformed response keeps whatever rows were already shown but sets the page
				// count to zero.
				pageCount = 0;
			}
			v = true;
		}
		return v;
	}

	public static void clear()
	{
		// Resets the shared results and page state, but not type, so the next opening shows no
		// results.
		ls.clear();
		pageCount = 0;
		pageIndex = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The intent names BMapView but is only returned as result data; clear() runs first,
			// so nothing is restored when the screen next opens.
			Intent intent = new Intent(this, BMapView.class);
			setResult(ACTIVITY_CANCEL, intent);
			clear();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
