/*
 * Builds a single-choice list dialog from a string array with one item preselected. Tapping an
 * item checks it, closes the dialog and passes the index to the registered listener. init inflates
 * the layout and creates the dialog, so it must run before setTitle and showDialog, which use the
 * title view and the dialog it creates.
 */
package cn.cytenix.netrecord.jk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;

public class MyBuilder extends AlertDialog.Builder {
    private Context mContext;
    private ListView listview;
    /**
     * Created in init; builder settings made after init do not reach it, because create() has
     * already run by then.
     */
    private AlertDialog dialog;
    private TextView title;
    private MyOnItemClickListener clickListener;

    public MyBuilder(Context context, int arg1) {
        super(context, arg1);
        mContext = context;
    }

    public MyBuilder(Context context) {
        super(context);
        mContext = context;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void init(String[] items, int index) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialogview2, null);
        listview = (ListView) view.findViewById(R.id.listview);
        title = (TextView) view.findViewById(R.id.tv_title);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, items);
        listview.setAdapter(adapter);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setItemChecked(index, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index,
                                    long id) {
                listview.setItemChecked(index, true);
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closing.
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onItemChecked(index);
                }
            }
        });
        dialog = create();
        // Zero spacing on all sides lets the inflated layout fill the dialog frame.
        dialog.setView(view, 0, 0, 0, 0);
    }

    public void showDialog() {
        Window window = dialog.getWindow();
        // Dims the content behind the dialog and applies the mystyle window animation before it is
        // shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
    }

    public void setItemClick(MyOnItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface MyOnItemClickListener {
        void onItemChecked(int index);
    }
}
