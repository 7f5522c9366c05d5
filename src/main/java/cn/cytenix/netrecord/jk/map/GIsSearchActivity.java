/*
 * Runs a paged keyword search against a server path and lets the user pick a result, which is
 * handed back to the caller by its position. The search button and the page arrows both call
 * searchcell. searchcell sends the request through an MtnosHttpHandler that calls back into
 * handleMessage. handleMessage fills the static list via loadCellByPage, works out pageCount and
 * shows the pager footer through setPageBottom. The list, pageIndex and pageCount are static, so
 * they outlive the activity until clear() runs on Back. onCreate uses that state to redisplay an
 * earlier search.
 */
package cn.cytenix.netrecord.jk.map;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.map.MarkerInfo;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GIsSearchActivity extends BaseActivity implements Handler.Callback{
	public static final int ACTIVITY_CANCEL = 11;

	public static final int ACTIVITY_CODE = 10;

	/**
	 * Static, so results outlive the activity; the position returned in a result indexes this
	 * list, which the adapter shares as the same object.
	 */
	public static List<MarkerInfo> ls = new ArrayList<>();
	/**
	 * Zero-based page last requested; static, so it keeps its value between launches until clear()
	 * runs.
	 */
	private static int pageIndex = 0;
	/**
	 * Total pages from the last reply; it stays 0 until a non-empty reply arrives.
	 */
	private static int pageCount = 0;
	private EditText et_search;
	private ListView lv;
	private ImageView backPage;
	private ImageView nextPage;
	private TextView pageCode;
	private RelativeLayout pageBottom;
	private Button btn_search;
	private GisSearchAdapter searchRstAdt;
	/**
	 * Request path; its hashCode is also the message code that handleMessage uses to recognise the
	 * reply.
	 */
	private String CELL_SEARCH_URL = "/gz/SearchClientName.mt";
	/**
	 * Row i of a page gets images[i], so the ten icons match the page size of "10" that searchcell
	 * sends.
	 */
	private int[] images = { R.drawable.icon_mark1, R.drawable.icon_mark2,
			R.drawable.icon_mark3, R.drawable.icon_mark4,
			R.drawable.icon_mark5, R.drawable.icon_mark6,
			R.drawable.icon_mark7, R.drawable.icon_mark8,
			R.drawable.icon_mark9, R.drawable.icon_mark10, };
	/**
	 * Last searched text; it is copied into each MarkerInfo so that onCreate can restore it.
	 */
	private String keyword = "";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapcellsearch2);
		lv = (ListView)findViewById(R.id.listview);
		btn_search = (Button)findViewById(R.id.btn_search);
		et_search = (EditText)findViewById(R.id.ed_search);

		pageBottom = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.pagebottom, null);
		// Added before setAdapter, since older ListView versions accept footers only before an
		// adapter is set; it is removed again further down.
		lv.addFooterView(pageBottom, null, false);

		backPage = (ImageView) pageBottom.getChildAt(0);
		nextPage = (ImageView) pageBottom.getChildAt(2);
		pageCode = (TextView) pageBottom.getChildAt(1);

		backPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both arrows reread the text box, so editing the text and then paging searches
				// the new text at the moved page.
				pageIndex--;
				keyword = et_search.getText().toString();
				searchcell(pageIndex, keyword);
			}
		});

		nextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex++;
				keyword = et_search.getText().toString();
				searchcell(pageIndex, keyword);
			}
		});
		final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword = et_search.getText().toString();
				// A new search restarts at the first page; the index is reset even when the box is
				// empty.
				pageIndex = 0;
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘	
				}
				if((keyword == null) || (keyword.length() == 0)){
					Toast.makeText(GIsSearchActivity.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
				}else{
					searchcell(0, keyword);
				}
			}
		});
		
		// The adapter holds the same list object, so clearing or adding to ls and then notifying
		// is how rows change.
		searchRstAdt = new GisSearchAdapter(this,ls);
		lv.setAdapter(searchRstAdt);
		lv.setOnScrollListener(new AbsListView.OnScrollListener(){
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘	
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits after the rows, so a row's position equals its index in ls.
				Intent intent = new Intent();
				intent.putExtra("position", position);
				GIsSearchActivity.this.setResult(ACTIVITY_CODE, intent);
				GIsSearchActivity.this.finish();
			}
		});
		
		// The footer stays hidden until results are shown; setPageBottom re-adds it only when no
		// footer is present.
		if(lv.getFooterViewsCount() > 0)
			lv.removeFooterView(pageBottom);
		// A list left over from an earlier launch restores its keyword, its rows and the pager.
		if (ls != null && ls.size() > 0) {
			keyword = ls.get(0).getKeyword();
			et_search.setText(keyword);
			searchRstAdt.notifyDataSetChanged();
			setPageBottom();
		}		
	}
	/**
	 * Sends page size 10, the zero-based page index, the keyword and the phone IMSI. The reply
	 * arrives in handleMessage. The footer is removed so that the arrows are gone while the
	 * request is pending.
	 */
	public void searchcell(int pageIndex, String keyword){
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("pageCount", "10");
		params.put("pageIndex", ""+pageIndex);
		params.put("keyword", keyword);
		params.put("imsi", PhoneInfoUtil.getImsi(this));
		MtnosHttpHandler httpHandler = new MtnosHttpHandler(this, this);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, httpHandler, CELL_SEARCH_URL, params,true,"");
		Log.e("TAG", params.toString());
		if(lv.getFooterViewsCount() > 0)
			lv.removeFooterView(pageBottom);
		
	}
	/**
	 * Each element of arr is an array of cell values aligned with columns. Index 4 is used as the
	 * name, 7 as the longitude and 8 as the latitude.
	 */
	private void loadCellByPage(JSONArray arr, JSONArray columns) throws JSONException{
		ls.clear();
		for(int i = 0; i < arr.length(); i++){
			JSONArray jarraytmp = arr.optJSONArray(i);
			MarkerInfo markerInfo = new MarkerInfo();
			markerInfo.setCellname(jarraytmp.optString(4));
			// optString turns a JSON null into the text "null", so that text and an empty string
			// both fall back to a fixed name.
			if(!jarraytmp.optString(4).equals("null") && !jarraytmp.optString(4).equals(""))
				markerInfo.setCellname(jarraytmp.optString(4));
			else 
				markerInfo.setCellname("未命名");
			// If either coordinate is missing, default coordinates from resources are used, scaled
			// to micro-degrees: 23.1 becomes 23100000.
			if(jarraytmp.optString(7).equals("null") || jarraytmp.optString(8).equals("null")){
				markerInfo.setLatitude((int) (Double.valueOf(getResources().getString(R.dimen.latitude)) * 1E6));
				markerInfo.setLongitude((int) (Double.valueOf(getResources().getString(R.dimen.longitude)) * 1E6));
			}else{
				markerInfo.setLongitude((int) (jarraytmp.optDouble(7) * 1E6));
				markerInfo.setLatitude((int) (jarraytmp.optDouble(8) * 1E6));
				// Only server coordinates are converted from WGS84 to Baidu's system; the default
				// coordinates are used as they are.
				GeoPoint gp = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(markerInfo.getLatitude(), markerInfo.getLongitude()));
				markerInfo.setLatitude(gp.getLatitudeE6());
				markerInfo.setLongitude(gp.getLongitudeE6());
			}
			markerInfo.setIcon(images[i]);
			markerInfo.setKeyword(keyword);
			// Builds [columnName, value] pairs for each cell, such as [["name","A"],…], which the
			// adapter later passes to the detail screen.
			JSONArray arraytmp = new JSONArray();
			for(int j = 0 ; j < jarraytmp.length(); j++){
				JSONArray tmp = new JSONArray();
				tmp.put(columns.getString(j));
				tmp.put(jarraytmp.getString(j));
				arraytmp.put(tmp);
			}
			markerInfo.setArray(arraytmp);
			ls.add(markerInfo);
		}
		// Clears the highlight, because positions now refer to a new page.
		searchRstAdt.setSelectItem(-1);
		searchRstAdt.notifyDataSetChanged();
	}
	/**
	 * Does nothing while the footer is shown. Otherwise it shows, for example, "第2/3页" for
	 * pageIndex 1 and pageCount 3. Back is disabled on page 0. Next is enabled only while
	 * pageCount > pageIndex+1, so index 2 of 3 disables it.
	 */
	private void setPageBottom() {
		if (lv.getFooterViewsCount() == 0) {
			lv.addFooterView(pageBottom, null, false);

			pageCode.setText("第" + (pageIndex + 1) + "/" + pageCount + "页");

			if(pageIndex == 0){
				backPage.setClickable(false);
				backPage.setEnabled(false);
			}else{
				backPage.setClickable(true);
				backPage.setEnabled(true);
			}
			if(pageCount > pageIndex + 1){
				nextPage.setEnabled(true);
			}else{
				nextPage.setEnabled(false);
			}
		}

	}
	@Override
	public boolean handleMessage(Message msg) {
		// Other message codes return false, so they are left to other handling.
		if (CELL_SEARCH_URL.hashCode() == msg.what) {
			try {
				JSONObject jsobj = (JSONObject) msg.obj;
				// getJSONArray throws instead of returning null when a key is missing, so a
				// missing key reaches the catch block.
				JSONArray arr = jsobj.getJSONArray("Datas");
				JSONArray columns = jsobj.getJSONArray("Columns");
				if(arr == null || arr.length() == 0){
					ls.clear();
					searchRstAdt.notifyDataSetChanged();
					Toast.makeText(this, "搜索结果为空！请输入其它关键字！", Toast.LENGTH_SHORT).show();
				}else{
					loadCellByPage(arr,columns);
					// totalCount is the number of matches on all pages, 10 a page: 25 gives 3.
					pageCount = (int)Math.ceil(jsobj.optInt("totalCount")/10.0);
					// A missing totalCount reads as 0; pageCount becomes 1 so the pager still
					// shows "1/1".
					if(pageCount == 0)
						pageCount = 1;
					setPageBottom();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// On a malformed reply the list is emptied.
				ls.clear();
				searchRstAdt.setSelectItem(-1);
				searchRstAdt.notifyDataSetChanged();
				Toast.makeText(this, "搜索结果解析失败！", Toast.LENGTH_SHORT).show();
				// The footer is not re-added here, because searchcell already removed it.
				pageCount = 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * Resets all the shared static state, so the next launch starts with an empty search.
	 */
	public static void clear() {
		ls.clear();
		pageCount = 0;
		pageIndex = 0;
	}
	@Override
	     public boolean onKeyDown(int keyCode, KeyEvent event) {     
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// ACTIVITY_CANCEL tells the caller that nothing was chosen; the static results are
			// then wiped before finishing.
			Intent intent = new Intent(GIsSearchActivity.this,GISMapView.class);
			GIsSearchActivity.this.setResult(ACTIVITY_CANCEL, intent);
			clear();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}
}
