/*
 * Lets the user edit a ping latency test configuration and returns it to the calling screen as
 * JSON. onCreate binds the views through init, then shows the URL rows plus ping count, test
 * count, timeout and interval from the "config" extra or a fresh Config_Ping. The URL list inside
 * config_Ping is shared: the add dialog appends to it and to the row container, and each row's
 * delete icon removes from both. The OK handler validates the list and the four fields, stores the
 * numbers, serializes the config under "config" and sets RESULT_OK.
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
 * ping测试的参数配置界面
 */
public class ConfigView_Ping extends BaseActivity {

    private Button btn_back, btn_ok;
    private LinearLayout ll_add_url;
    private RelativeLayout rl_add_url;
    private EditText et_pingcount, et_testcount, et_overtime, et_timedex;
    private TextView tv_titletext;
    /**
     * The config under edit; onCreate swaps in the parsed extra, after which the dialog and delete
     * icons change its URL list in place.
     */
    private Config_Ping config_Ping = new Config_Ping();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configview_ping);
        // Runs before the fields are filled because it looks up the views that the code below
        // writes into.
        init();
        String config = getIntent().getStringExtra("config");
        Gson gson = new Gson();
        // Without a "config" extra the default instance is read back from its own JSON, so the
        // rows and fields show it and its URL list can grow.
        Config_Ping parsed = gson.fromJson(config == null ? gson.toJson(config_Ping) : config, Config_Ping.class);
        // An empty extra makes Gson return null, leaving the default config and the layout's own
        // field contents.
        if (parsed != null) {
            config_Ping = parsed;
            // One row per stored URL, appended in list order.
            for (int i = 0; i < config_Ping.getUrls().size(); i++) {
                addview(config_Ping.getUrls().get(i));
            }
            et_pingcount.setText(config_Ping.getPingcount() + "");
            et_testcount.setText(config_Ping.getTestcount() + "");
            // The timeout field is filled from the ping overtime value and the interval field from
            // the test interval, matching the setters in the OK handler.
            et_overtime.setText(config_Ping.getPingovertime() + "");
            et_timedex.setText(config_Ping.getTesttimedex() + "");
        }
    }

    /**
     * Binds every view and attaches the three click listeners, so setContentView must come first.
     */
    protected void init() {
        btn_back = (Button) findViewById(R.id.back);
        btn_ok = (Button) findViewById(R.id.ok);
        ll_add_url = (LinearLayout) findViewById(R.id.ll_add_url);
        rl_add_url = (RelativeLayout) findViewById(R.id.rl_add_url);
        et_pingcount = (EditText) findViewById(R.id.et_pingcount);
        et_testcount = (EditText) findViewById(R.id.et_testcount);
        et_overtime = (EditText) findViewById(R.id.et_overtime);
        et_timedex = (EditText) findViewById(R.id.et_timedex);
        tv_titletext = (TextView) findViewById(R.id.titletext);
        tv_titletext.setText("时延测试");
        rl_add_url.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each check stops at its first failure with a single toast, so config_Ping keeps
                // its old numbers and no result is set.
                if (config_Ping.getUrls().size() == 0) {
                    IToast.show(ConfigView_Ping.this, "请添加测试URL", 16.0F);
                    return;
                }
                if (et_pingcount.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Ping.this, "请输入Ping次数", 16.0F);
                    return;
                }
                // Text is trimmed before parsing, so " 4 " is read as 4 and only an exact zero is
                // caught here.
                if (Integer.valueOf(et_pingcount.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Ping.this, "Ping次数不能小于或等于0", 16.0F);
                    return;
                }
                if (et_testcount.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Ping.this, "请输入测试次数", 16.0F);
                    return;
                }
                if (Integer.valueOf(et_testcount.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Ping.this, "测试次数不能小于或等于0", 16.0F);
                    return;
                }
                if (et_overtime.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Ping.this, "请输入超时时长", 16.0F);
                    return;
                }
                if (Integer.valueOf(et_overtime.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Ping.this, "超时时长不能小于或等于0", 16.0F);
                    return;
                }
                if (et_timedex.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Ping.this, "请输入测试间隔时长", 16.0F);
                    return;
                }
                if (Integer.valueOf(et_timedex.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Ping.this, "测试间隔时长不能小于或等于0", 16.0F);
                    return;
                }
                // Reached only when all checks pass, so every setter receives a validated value in
                // the same attempt.
                config_Ping.setPingcount(Integer.valueOf(et_pingcount.getText()
                        .toString().trim()));
                config_Ping.setTestcount(Integer.valueOf(et_testcount.getText()
                        .toString().trim()));
                config_Ping.setPingovertime(Integer.valueOf(et_overtime
                        .getText().toString().trim()));
                config_Ping.setTesttimedex(Integer.valueOf(et_timedex.getText()
                        .toString().trim()));
                // The named class only carries the extra; the caller gets this intent back as
                // result data.
                Intent intent = new Intent(ConfigView_Ping.this,
                        AddScenesView.class);
                // The complete config, URL list included, becomes one JSON string under the key
                // onCreate reads, so the caller can reopen this screen with it.
                intent.putExtra("config", new Gson().toJson(config_Ping));
                setResult(RESULT_OK, intent);
                SwitchingAnim.backward(ConfigView_Ping.this);
            }
        });
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // No result is set here, so any edits made on this screen are dropped.
                SwitchingAnim.back(ConfigView_Ping.this, btn_back);
            }
        });
    }

    /**
     * Inflates one URL row and appends it to the container; config_Ping is not changed, so callers
     * keep the list in step themselves.
     */
    protected void addview(String url) {
        View view = View.inflate(this, R.layout.addurlview, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_url);
        tv.setText(url + "");
        ImageView iv = (ImageView) view.findViewById(R.id.iv_del);
        // The plain tag holds the row and key -1 holds the URL, so one listener can remove the
        // right row and list entry from the clicked icon.
        iv.setTag(view);
        iv.setTag(-1, url);
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = v.getTag(-1).toString();
                ll_add_url.removeView((View) v.getTag());
                MyLog.d("debug", "url:" + url);
                // Drops the first equal entry; with "a" and "b" listed, deleting the "b" row
                // leaves only "a".
                config_Ping.getUrls().remove(url);
            }
        });
        ll_add_url.addView(view);
    }

    /**
     * Shows a dialog with one URI-typed field; the positive button checks the trimmed text before
     * it is added.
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
                        // An empty or all-space entry is refused and nothing is added.
                        if (et.getText().toString().trim().length() == 0) {
                            IToast.show(ConfigView_Ping.this, "URL地址不能为空!", 16.0F);
                            DialogControl.Show(dialog);
                            return;
                        }
                        // Duplicates are judged on trimmed text, so " x " matches a stored "x".
                        if (config_Ping.getUrls().contains(
                                et.getText().toString().trim())) {
                            IToast.show(ConfigView_Ping.this, "该URL地址已存在!", 16.0F);
                            DialogControl.Show(dialog);
                            return;
                        }
                        // Added to the list first and then given a row, so the screen order
                        // matches the list order.
                        config_Ping.getUrls()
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
