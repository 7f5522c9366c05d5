/*
 * Binds a list of maps to rows of the scan-history layout, one row per map. Each map must hold
 * time, addr and img keys; a missing key makes toString throw NullPointerException.
 */
package cn.cytenix.netrecord.covertest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignalacquisitionHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

    public SignalacquisitionHistoryAdapter(Context context, List<HashMap<String, Object>> list) {
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list object itself, so edits to it show after notifyDataSetChanged.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes when items are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        // New rows are inflated and get a fresh holder; recycled rows reuse the ItemView stored as
        // their tag, which avoids repeated findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listformat_scan_history, null);
            itemView = new ItemView();
            itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            itemView.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            itemView.img = (ImageView) convertView.findViewById(R.id.img);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        convertView.findViewById(R.id.tv_addr).setSelected(true);

        // The tag is set on both paths; for a new row this stores the holder that later recycling
        // reads back.
        convertView.setTag(itemView);
        itemView.tv_time.setText(mList.get(position).get("time").toString());
        itemView.tv_addr.setText(mList.get(position).get("addr").toString());
        // The img value passes through toString and Integer.valueOf, so it may be an Integer or
        // numeric String resource id; other text throws NumberFormatException.
        itemView.img.setImageResource(Integer.valueOf(mList.get(position).get("img").toString()));

        return convertView;
    }

    private class ItemView {
        private TextView tv_time;
        private TextView tv_addr;
        private ImageView img;
    }
}
