/*
 * Shows each MarkerInfo in the shared list as a row with an icon, a name and a right-hand image.
 * Tapping the right image hands the row's position back with ACTIVITY_CODE and finishes the host,
 * so the context must be an Activity. Tapping the name or the icon highlights the row and opens a
 * detail screen with that row's column/value pairs. selectItem records the highlighted row, with
 * -1 meaning none.
 */
package cn.cytenix.netrecord.jk.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.jk.ui.DetialView;
import cn.cytenix.netrecord.map.MarkerInfo;

import java.util.List;

import org.json.JSONArray;

public class GisSearchAdapter extends BaseAdapter {

	public static String BASEQUERY_URL = "/SH/base/BaseDataQuery.aspx";
	private Context context;
	/**
	 * The owner's list object, so its changes show up after the owner calls a notify method.
	 */
	public List<MarkerInfo> ls;
	private int selectItem = -1;
	public GisSearchAdapter(Context context, List<MarkerInfo> ls) {
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row view is inflated only when no recycled view is offered; its child views are cached
		// in a holder stored as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listformat_gis_search2, null);
			holder.l_image = (ImageView) convertView.findViewById(R.id.l_image);
			holder.cellname = (TextView) convertView.findViewById(R.id.cellname);
			holder.r_image = (ImageView) convertView.findViewById(R.id.r_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getIcon holds a drawable resource id, which loadCellByPage takes from the activity's
		// icon array.
		holder.l_image.setImageResource(Integer.valueOf(ls.get(position).getIcon()));
		String str = ls.get(position).getCellname();
		holder.cellname.setText(str);
		// Listeners are set on every bind, because a recycled view may still carry another
		// position's listener.
		holder.r_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem = position;
				// Redraws the rows so the highlight is applied before the host finishes.
				GisSearchAdapter.this.notifyDataSetInvalidated();
				Intent intent = new Intent();
				intent.putExtra("position", position);
				((Activity)context).setResult(GIsSearchActivity.ACTIVITY_CODE, intent);
				((Activity)context).finish();
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem = position;
				GisSearchAdapter.this.notifyDataSetInvalidated();
				celldetailquery(GisSearchAdapter.this.ls.get(position).getArray());
			}
		};
		holder.cellname.setOnClickListener(listener);
		holder.l_image.setOnClickListener(listener);
		// Both branches set the colours, because a recycled view would otherwise keep the previous
		// row's highlight.
		if(position == selectItem){
			convertView.setBackgroundColor(Color.BLUE);
			holder.cellname.setTextColor(Color.WHITE);
		}else{
			convertView.setBackgroundColor(Color.WHITE);
			holder.cellname.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	/**
	 * The detail screen gets a fixed title and the pairs array as JSON text.
	 */
	private void celldetailquery(JSONArray jarrays){
		Intent intent = new Intent(context, 
				DetialView.class);
		intent.putExtra("titletext",
				"详细信息");
		intent.putExtra("content",
				jarrays.toString());
		context.startActivity(intent);
	}
	public class ViewHolder{

		public ImageView l_image;
		public TextView cellname;
		public ImageView r_image;

	}
}
