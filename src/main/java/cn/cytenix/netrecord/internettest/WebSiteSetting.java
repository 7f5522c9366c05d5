/*
 * Lists the user's own speed-test websites stored for a category passed in the intent, and lets
 * the user add more through a dialog. onCreate reads the "type" extra, loads the saved list into a
 * list view, wires the buttons, then opens the add dialog straight away. Each accepted submission
 * is written to the database through WebSiteDB and also appended to the list view, so the screen
 * stays in step without a reload. The list must be built before any submission, because submit
 * appends to it.
 */
package cn.cytenix.netrecord.internettest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.WebSiteDB;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.DialogControl;

import org.json.JSONArray;

public class WebSiteSetting extends BaseActivity {
    private Button btn_back;
    private Button btn_add;
    private WebSiteByselfListView wblv;
    private RelativeLayout rl_websitebyselflayout;

    private SQLiteHelperOfConfig sqlHelper;

    private String type;

    private AlertDialog dlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.websitesetting);

        // Both loading and inserting are keyed on this value, and it is null if the intent carries
        // no such extra.
        type = getIntent().getStringExtra("type");

        btn_back = (Button) findViewById(R.id.back);
        btn_add = (Button) findViewById(R.id.add);

        rl_websitebyselflayout = (RelativeLayout) findViewById(R.id.websitebyselflayout);

        // Runs before any dialog can open, so wblv already exists when a submission appends to it.
        SetWebSiteByselfList();

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addNewWebSite();
            }
        });

        // The add dialog opens on entry as well as from the add button.
        addNewWebSite();
    }

    private void addNewWebSite() {
        final LayoutInflater inflater = getLayoutInflater();
        View dlgview = inflater.inflate(R.layout.websiteadddialog, null);
        final EditText etname = (EditText) dlgview.findViewById(R.id.websitename);
        final EditText etaddr = (EditText) dlgview.findViewById(R.id.websiteaddr);

        // Puts the caret after any text the layout prefills in the address field.
        etaddr.setSelection(etaddr.getText().toString().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("添加新测速网站");
        builder.setView(dlgview);

        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is checked first, and a name that is blank after trimming is rejected
                // before the address is looked at.
                if (etname.getText().toString().trim().equals("")) {
                    IToast.show(WebSiteSetting.this, "网站名称不能为空", 16.0F);
                    DialogControl.Show(dialog);
                } else if (etaddr.getText().toString().trim().length() >= 8 && etaddr.getText().toString().trim().substring(0, 7).equals("http://")) {
                    sqlHelper = new SQLiteHelperOfConfig(WebSiteSetting.this);
                    SQLiteDatabase db = sqlHelper.getReadableDatabase();

                    WebSiteDB.insert(db, type, etname.getText().toString().trim(), etaddr.getText().toString().replace(" ", ""));

                    db.close();

                    // The view gets the same normalised values as the database row, so it matches
                    // what a reload would show.
                    wblv.addView(etname.getText().toString().trim(), etaddr.getText().toString().replace(" ", ""));

                    // This hides the dialog held in the dlg field, which is the one most recently
                    // created.
                    DialogControl.Hide(dlg);
                } else {
                    IToast.show(WebSiteSetting.this, "你输入的网站地址不正确!", 16.0F);
                    DialogControl.Show(dialog);//不关闭
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogControl.Hide(dialog);
            }
        });
        // Each call replaces dlg, so only the latest add dialog is held here.
        dlg = builder.create();
        dlg.show();
    }

    /**
     * Each cursor row becomes a two-element array of its first two columns, so two rows give
     * [[n1,a1],[n2,a2]], which is passed to initData; the cursor and database are closed before
     * the view is attached.
     */
    private void SetWebSiteByselfList() {
        wblv = new WebSiteByselfListView(this);
        JSONArray jarray = new JSONArray();
        JSONArray temp = new JSONArray();

        sqlHelper = new SQLiteHelperOfConfig(this);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor csr = WebSiteDB.query(db, type);

        while (csr.moveToNext()) {
            temp = new JSONArray();
            temp.put(csr.getString(0));
            temp.put(csr.getString(1));
            jarray.put(temp);
        }

        csr.close();
        db.close();

        wblv.initData(jarray);
        rl_websitebyselflayout.addView(wblv);

    }
}
