/*
 * Shows a dropdown of strings directly under an anchor view, and picking one writes it into the
 * bound EditText and closes the popup. The strings live in a private list that the adapter wraps.
 * setData replaces that list's contents in place, so the adapter sees the change.
 */
package cn.cytenix.netrecord.jk.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyPopupView extends PopupWindow {
    public static final int TITLE_LEFT = 0;
    public static final int TITLE_RIGHT = 1;
    protected final int LIST_PADDING = 10;
    private final int[] mLocation = new int[2];
    public ListView listView;
    private Context mContext;
    private View view;
    private EditText editText;
    private ArrayAdapter<String> adapter;
    private List<String> jtkhs = new ArrayList<>();

    public MyPopupView(Context context) {

    }

    public MyPopupView(Context context, EditText editText, List<String> values) {
        super(context);
        mContext = context;
        setOutsideTouchable(true);
        view = LayoutInflater.from(mContext).inflate(R.layout.popuplayout, null);
        // The values are copied, so later changes to the caller's list do not reach the popup.
        jtkhs.addAll(values);
        this.editText = editText;
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item2, jtkhs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                MyPopupView.this.editText.setText(jtkhs.get(position));
                dismiss();
            }
        });
        setContentView(view);
    }

    public void setData(List<String> values) {
        // The list is cleared and refilled rather than replaced, because the adapter holds this
        // same list object.
        jtkhs.clear();
        jtkhs.addAll(values);
        adapter.notifyDataSetChanged();
    }

    public void show(View anchor) {
        setTouchable(true);
        setFocusable(true);
        setWidth(anchor.getWidth());
        setHeight(DensityUtil.dip2px(mContext, 300));
        anchor.getLocationOnScreen(mLocation);
        // The width matches the anchor and the height is fixed at 300dp. The popup's top-left
        // corner goes at the anchor's bottom-left corner, in screen coordinates.
        showAtLocation(anchor, Gravity.NO_GRAVITY, mLocation[0], mLocation[1] + anchor.getHeight());
    }
}
