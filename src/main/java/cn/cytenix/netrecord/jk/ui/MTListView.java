/*
 * Shows checkable rows backed by maps, each holding a display string under "text" and a Boolean
 * under "state". initData forces on the rows whose text is in the must-option list, and both
 * clearSelect and touch toggling leave them on. Dragging down the right-hand 40dp strip toggles
 * each row the finger enters, while touches elsewhere get normal list handling. The getters read
 * back the rows whose state is true, as counts, JSON arrays or string lists.
 */
package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MTListView extends ListView {
    /**
     * The row maps are shared with the caller and edited in place. Every row needs a non-null
     * Boolean under "state", because the unboxing casts below depend on it.
     */
    private List<HashMap<String, Object>> list = new ArrayList<>();
    private MTAdapter adapter;
    /**
     * Texts of rows that must stay selected, matched with equals against each row's "text" value.
     */
    private List<String> mustOptionList = new ArrayList<>();


    public MTListView(Context context) {
        super(context);
        init();
    }

    public MTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setMustOptionList(List<String> mustOptionList) {
        if (mustOptionList != null) {
            this.mustOptionList = mustOptionList;
        }
    }

    private void init() {
        setFadingEdgeLength(0);
        setCacheColorHint(0);
        Resources resources = getContext().getResources();
        setDivider(new ColorDrawable(resources.getColor(R.color.linecolor)));
        setDividerHeight(1);
        setSelector(new ColorDrawable());

        adapter = new MTAdapter();
        setAdapter(adapter);
    }

    /**
     * Keeps the caller's list itself and sets "state" true on must-option rows, writing into the
     * caller's maps. A null list leaves the current data as it is.
     */
    public void initData(List<HashMap<String, Object>> list) {
        if (list != null) {
            this.list = list;
            for (int i = 0; i < list.size(); i++) {
                if (mustOptionList.contains(list.get(i).get("text"))) {
                    list.get(i).put("state", true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if ((Boolean) list.get(i).get("state")) {
                count++;
            }
        }
        return count;
    }

    public void selectAll() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("state", true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike initData, this applies no must-option selection; groupname is only logged.
     */
    public void setData(String groupname, List<HashMap<String, Object>> list) {
        this.list = list;
        MyLog.d("groupname:", groupname);
        adapter.notifyDataSetChanged();

    }

    public void clearSelect() {
        for (int i = 0; i < list.size(); i++) {
            if (!mustOptionList.contains(list.get(i).get("text"))) {
                list.get(i).put("state", false);
            }
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Returns one inner array per selected row, holding the values of the given keys in order. For
     * example, keys ("id","text") yield [[id1,text1],[id3,text3]]. A call with exactly one key
     * resolves to the single-key overload below, because Java prefers a non-varargs match.
     */
    public JSONArray getSelected(String... keys) {
        JSONArray jarray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            if ((Boolean) list.get(i).get("state")) {
                JSONArray tmp = new JSONArray();
                for (String key : keys)
                    tmp.put(list.get(i).get(key));
                jarray.put(tmp);

            }
        }
        return jarray;
    }

    public JSONArray getSelected(String key) {
        JSONArray jarray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            if ((Boolean) list.get(i).get("state")) {
                jarray.put(list.get(i).get(key));
            }
        }
        return jarray;
    }

    public List<String> getSelectedItem(String key) {
        List<String> tmp = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if ((Boolean) list.get(i).get("state")) {
                // toString is called on the value, so every selected row needs a non-null entry
                // under key.
                tmp.add(list.get(i).get(key).toString());
            }
        }
        return tmp;
    }
    /**
     * Row last toggled in the current drag, or -1 when there is none; it stops a row from toggling
     * repeatedly while the finger stays on it.
     */
    private int lastTouchPosition = -1;


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // This runs before the strip test, so lifting the finger anywhere ends the drag,
        // re-enables the list and clears the last row.
        if (action == MotionEvent.ACTION_UP) {
            if (!isEnabled()) {
                setEnabled(true);
                lastTouchPosition = -1;
                MyLog.d("awen", "设置listview enable:" + isEnabled());
            }
        }
        if (ev.getX() > getWidth() - DensityUtil.dip2px(getContext(), 40)) {//多选模式

            if (action == MotionEvent.ACTION_DOWN) {
                if (isEnabled()) {
                    setEnabled(false);
                    MyLog.d("awen", "设置listview enable:" + isEnabled());
                }
            }
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {

                int position = getTouchPosition(ev.getY());
                // A row toggles only when the finger enters a different row. Dragging from row 2
                // to row 4 toggles 2, 3 and 4 once each, and coming back to a row after leaving it
                // toggles it again.
                if (lastTouchPosition != position) {
                    lastTouchPosition = position;
                    // A position of -1 means the touch fell on a divider or below the last row;
                    // must-option rows are never toggled here.
                    if (lastTouchPosition != -1 && lastTouchPosition < list.size() && !mustOptionList.contains(list.get(lastTouchPosition).get("text"))) {

                        list.get(lastTouchPosition).put("state", !((Boolean) list.get(lastTouchPosition).get("state")));
                        adapter.notifyDataSetChanged();
                    }
                    MyLog.d("awen", "Touch position:" + position);
                }
            }
            // Strip events are consumed so that the list neither scrolls nor clicks rows under
            // them.
            return true;
        } else {
            return super.onTouchEvent(ev);
        }


    }

    //获取触摸ListView的item的position
    private int getTouchPosition(float y) {
        // Child indices start at 0 for the first visible row, so adding the first visible position
        // turns a hit back into an adapter position. Here y and the child bounds are both in the
        // list's own coordinates.
        int lastvis = getLastVisiblePosition();
        int firstvis = getFirstVisiblePosition();
        for (int visPosition = 0; visPosition < lastvis - firstvis + 1; visPosition++) {
            View item = getChildAt(visPosition);
            if (item != null) {
                if (item.getTop() <= y && item.getBottom() > y) {
                    return firstvis + visPosition;
                }
            }
        }
        return -1;
    }

    public class MTAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.listformat_simpleselected, null);
                holder.text = (TextView) convertView.findViewById(R.id.textView);
                holder.img = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(list.get(position).get("text").toString());
            holder.img.setSelected((Boolean) list.get(position).get("state"));
            holder.img.setTag(position);
            // Every branch sets a background because a recycled view keeps its last colour.
            // Unselected rows alternate between white at even positions and listviewitemcolor1 at
            // odd ones.
            if ((Boolean) list.get(position).get("state")) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.blue14));
            }
            else {
                if (position % 2 == 0) {
                    convertView.setBackgroundColor(
                            0xFFFFFFFF
                    );

                } else {
                    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.listviewitemcolor1));

                }
            }


            return convertView;
        }

        private class ViewHolder {
            private TextView text;
            private ImageView img;
        }
    }
}
