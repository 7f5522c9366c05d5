/*
 * Lets the user edit an HTTP batch-download test configuration and hands it back to the calling
 * screen as JSON. onCreate binds the views through init, then fills the URL rows and the four
 * numeric fields from the "config" extra or from a fresh Config_Http. The URL list inside
 * config_Http is the shared state: the add dialog appends to it and to the row container, and each
 * row's delete icon removes from both. The OK handler checks the list and every field, copies the
 * numbers into config_Http, serializes it under "config" and sets RESULT_OK.
 */
package cn.cytenix.netrecord.scenestest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MyLog;

import com.google.gson.Gson;

/**
 * Http批量下载的参数配置界面
 */
public class ConfigView_Http extends BaseActivity {

    private Button btn_back, btn_ok;
    private LinearLayout ll_add_url;
    private RelativeLayout rl_add_url;
    private EditText et_testtimelength, et_testtimedex, et_testcount, et_threads;
    private TextView tv_titletext;
    /**
     * Holds the config being edited; onCreate replaces it with the parsed extra, and its URL list
     * is then changed in place by the dialog and the row delete icons.
     */
    private Config_Http config_Http = new Config_Http();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configview_http);
        // init must run first, because the code below writes into the row container and EditTexts
        // that init looks up.
        init();
        String config = getIntent().getStringExtra("config");
        Gson gson = new Gson();
        // Without a "config" extra the default instance is read back from its own JSON, so the
        // rows and fields show it and its URL list can grow.
        Config_Http parsed = gson.fromJson(config == null ? gson.toJson(config_Http) : config, Config_Http.class);
        // Gson yields null for an empty extra, in which case the default config stays and the
        // fields keep their layout contents.
        if (parsed != null) {
            config_Http = parsed;
            // Rows are appended in list order, so a list holding "a" then "b" shows "a" on top.
            for (int i = 0; i < config_Http.getUrls().size(); i++) {
                addview(config_Http.getUrls().get(i));
            }
            // Appending "" turns each int into its text, e.g. 30 becomes "30".
            et_testtimelength.setText(config_Http.getTesttimelength() + "");
            et_testtimedex.setText(config_Http.getTesttimedex() + "");
            et_testcount.setText(config_Http.getTestcount() + "");
            et_threads.setText(config_Http.getThreads() + "");
        }
    }

    /**
     * Looks up every view and wires the three click listeners, so it relies on setContentView
     * having run.
     */
    protected void init() {
        btn_back = (Button) findViewById(R.id.back);
        btn_ok = (Button) findViewById(R.id.ok);
        ll_add_url = (LinearLayout) findViewById(R.id.ll_add_url);
        rl_add_url = (RelativeLayout) findViewById(R.id.rl_add_url);
        et_testtimelength = (EditText) findViewById(R.id.et_testtimelength);
        et_testtimedex = (EditText) findViewById(R.id.et_testtimedex);
        et_testcount = (EditText) findViewById(R.id.et_testcount);
        et_threads = (EditText) findViewById(R.id.et_threads);
        tv_titletext = (TextView) findViewById(R.id.titletext);
        tv_titletext.setText(TestType.getHttpAlias(getResources()));
        rl_add_url.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in screen order and stop at the first failure with one toast, leaving
                // config_Http untouched and no result set.
                if (config_Http.getUrls().size() == 0) {
                    IToast.show(ConfigView_Http.this, "请添加测试URL", 16.0F);
                    return;
                }
                if (et_testtimelength.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Http.this, "请输入测试时长", 16.0F);
                    return;
                }
                // The trimmed text is parsed before comparing, so " 30 " passes as 30 while "0"
                // stops here.
                if (Integer.valueOf(et_testtimelength.getText().toString()
                        .trim()) == 0) {
                    IToast.show(ConfigView_Http.this, "测试时长不能小于或等于0", 16.0F);
                    return;
                }
                if (et_testtimedex.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Http.this, "请输入测试间隔时长", 16.0F);
                    return;
                }
                if (Integer.valueOf(et_testtimedex.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Http.this, "测试间隔时长不能小于或等于0", 16.0F);
                    return;
                }
                if (et_testcount.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Http.this, "请输入测试次数", 16.0F);
                    return;
                }
                if (Integer.valueOf(et_testcount.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Http.this, "测试次数不能小于或等于0", 16.0F);
                    return;
                }
                if (et_threads.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Http.this, "请输入线程数", 16.0F);
                    return;
                }
                if (Integer.valueOf(et_threads.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Http.this, "线程数不能小于或等于0", 16.0F);
                    return;
                }
                // The numbers are written only after every check has passed, so a rejected attempt
                // leaves the config's previous values in place.
                config_Http.setTesttimelength(Integer.valueOf(et_testtimelength
                        .getText().toString().trim()));
                config_Http.setTesttimedex(Integer.valueOf(et_testtimedex
                        .getText().toString().trim()));
                config_Http.setTestcount(Integer.valueOf(et_testcount.getText()
                        .toString().trim()));
                config_Http.setThreads(Integer.valueOf(et_threads.getText()
                        .toString().trim()));
                // The explicit target only carries the extra; the calling screen receives this
                // intent as result data.
                Intent intent = new Intent(ConfigView_Http.this,
                        AddScenesView.class);
                // The whole config, URLs included, travels as one JSON string under the same key
                // onCreate reads, so a returned string can be passed back in for another edit.
                intent.putExtra("config", new Gson().toJson(config_Http));
                setResult(RESULT_OK, intent);
                SwitchingAnim.backward(ConfigView_Http.this);
            }
        });
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This handler sets no result, so URL additions, removals and field edits made
                // here are not returned.
                SwitchingAnim.back(ConfigView_Http.this, btn_back);
            }
        });
    }

    /**
     * Adds one removable row for a URL but leaves config_Http alone, so callers put the URL in the
     * list themselves.
     */
    protected void addview(String url) {
        View view = View.inflate(this, R.layout.addurlview, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_url);
        tv.setText(url + "");
        ImageView iv = (ImageView) view.findViewById(R.id.iv_del);
        // The row goes in the plain tag and the URL under key -1, letting the shared listener find
        // both from the clicked icon alone.
        iv.setTag(view);
        iv.setTag(-1, url);
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = v.getTag(-1).toString();
                ll_add_url.removeView((View) v.getTag());
                MyLog.d("debug", "url:" + url);
                // Removes the first list entry equal to the row's URL; with "a" and "b" listed,
                // deleting the "a" row leaves only "b".
                config_Http.getUrls().remove(url);
            }
        });
        ll_add_url.addView(view);
    }

    /**
     * Builds a dialog around one URI-typed text field; the positive button checks the trimmed text
     * before adding it to the list and the rows.
     */
    protected void showAddDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("请输入测试URL地址");
        // 设置对话框内的布局
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        mBuilder.setView(et);
        mBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only input is refused and the list stays as it was.
                        if (et.getText().toString().trim().length() == 0) {
                            IToast.show(ConfigView_Http.this, "URL地址不能为空!", 16.0F);
                            DialogControl.Show(dialog);
                            return;
                        }
                        // The comparison uses the trimmed text, so " x " counts as a duplicate of
                        // a stored "x".
                        if (config_Http.getUrls().contains(
                                et.getText().toString().trim())) {
                            IToast.show(ConfigView_Http.this, "该URL地址已存在!", 16.0F);
                            DialogControl.Show(dialog);
                            return;
                        }
                        // The list gains the URL before its row is built, keeping both in the same
                        // order onCreate would rebuild them.
                        config_Http.getUrls()
                                .add(et.getText().toString().trim());
                        addview(et.getText().toString().trim());
                        DialogControl.Hide(dialog);
                    }
                });
        mBuilder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogControl.Hide(dialog);
                    }
                });
        mBuilder.create();
        mBuilder.show();
    }
}
