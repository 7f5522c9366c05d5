/*
 * Lets the user edit a video test setup: a list of video URLs plus a test count, a test length and
 * a test interval. onCreate parses the JSON passed in the "config" extra into config_Video, adds
 * one row per URL and fills the three number fields. The URL list in config_Video and the rows in
 * ll_add_url change together: the add dialog appends to both, and a row's delete icon removes from
 * both. The OK button checks the fields and the list in order, copies the numbers into
 * config_Video and returns it as JSON in the result intent.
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

public class ConfigView_Video extends BaseActivity {
    private Button btn_back;
    private Button btn_ok;
    private EditText et_testtimedex;
    private EditText et_testcount;
    private EditText et_testtimelength;
    private RelativeLayout rl_add_url;
    private LinearLayout ll_add_url;
    /**
     * Replaced in onCreate by the parsed copy, so later edits change the parsed object and not
     * this default instance.
     */
    private Config_Video config_Video = new Config_Video();
    private TextView tv_titletext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configview_video);
        init();
        // The caller passes the current setup as JSON under "config"; the same key carries the
        // result back.
        String config = getIntent().getStringExtra("config");
        Gson gson = new Gson();
        // If the "config" extra is missing, the default instance is read back from its own JSON,
        // so the rows and fields show it and its URL list can grow.
        config_Video = gson.fromJson(config == null ? gson.toJson(config_Video) : config, Config_Video.class);
        // Gson returns null for an empty JSON string; then no rows are added and the fields keep
        // their layout text.
        if (config_Video != null) {
            // One row per stored URL, in list order, so the screen starts matching the list.
            for (int i = 0; i < config_Video.getUrls().size(); i++) {
                addview(config_Video.getUrls().get(i));
            }
            // Appending "" turns each int into decimal text, e.g. 5 becomes "5".
            et_testcount.setText(config_Video.getTestcount() + "");
            et_testtimelength.setText(config_Video.getTesttimelength() + "");
            et_testtimedex.setText(config_Video.getTesttimedex() + "");
        }

    }

    /**
     * Must run after setContentView so the lookups find the views; onCreate also calls it before
     * addview, which needs ll_add_url.
     */
    protected void init() {
        btn_back = (Button) findViewById(R.id.back);
        btn_ok = (Button) findViewById(R.id.ok);
        ll_add_url = (LinearLayout) findViewById(R.id.ll_add_url);
        rl_add_url = (RelativeLayout) findViewById(R.id.rl_add_url);
        et_testcount = (EditText) findViewById(R.id.et_testcount);
        et_testtimelength = (EditText) findViewById(R.id.et_testtimelength);
        et_testtimedex = (EditText) findViewById(R.id.et_testtimedex);
        tv_titletext = (TextView) findViewById(R.id.titletext);
        tv_titletext.setText("视频测试");
        rl_add_url.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run top to bottom and only the first failing one shows a toast; the blank
                // checks come first, so parsing is reached only with non-blank trimmed text.
                if (et_testcount.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Video.this, "请输入测试次数", 16);
                } else if (et_testtimelength.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Video.this, "请输入测试时长", 16);
                } else if (et_testtimedex.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Video.this, "请输入测试间隔", 16);
                } else if (Integer.valueOf(et_testcount.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Video.this, "测试次数不能小于等于0", 16);
                } else if (Integer.valueOf(et_testtimelength.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Video.this, "测试时长不能小于等于0", 16);
                } else if (Integer.valueOf(et_testtimedex.getText().toString().trim()) == 0) {
                    IToast.show(ConfigView_Video.this, "测试间隔不能小于等于0", 16);
                } else if (config_Video.getUrls().size() == 0) {
                    IToast.show(ConfigView_Video.this, "请添加测试视频地址", 16);
                } else {
                    // The numbers reach config_Video only once every check has passed; the URLs
                    // are already in it from the dialog.
                    config_Video.setTestcount(Integer.valueOf(et_testcount.getText().toString().trim()));
                    config_Video.setTesttimedex(Integer.valueOf(et_testtimedex.getText().toString().trim()));
                    config_Video.setTesttimelength(Integer.valueOf(et_testtimelength.getText().toString().trim()));
                    // The whole config, URLs included, goes back as JSON under the same key it
                    // arrived with, so the caller can pass it in again next time.
                    Intent intent = new Intent(ConfigView_Video.this, AddScenesView.class);
                    intent.putExtra("config", new Gson().toJson(config_Video));
                    setResult(RESULT_OK, intent);
                    SwitchingAnim.backward(ConfigView_Video.this);
                }
            }
        });
        // No result is set in this handler before leaving.
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SwitchingAnim.back(ConfigView_Video.this, btn_back);
            }
        });
    }

    protected void addview(String url) {
        // Each row comes from its own inflate, so its delete icon refers only to that row.
        View view = View.inflate(this, R.layout.addurlview, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_url);
        tv.setText(url + "");
        ImageView iv = (ImageView) view.findViewById(R.id.iv_del);
        // The plain tag holds the row so the click can remove it from ll_add_url; the tag under
        // key -1 holds the URL string to take out of the config list.
        iv.setTag(view);
        iv.setTag(-1, url);
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = v.getTag(-1).toString();
                ll_add_url.removeView(((View) v.getTag()));
                MyLog.d("devuser", "url:" + url);
                // List.remove(Object) drops the first equal string; the dialog refuses duplicates,
                // so that is the only match.
                config_Video.getUrls().remove(url);

            }
        });
        ll_add_url.addView(view);
    }

    protected void showAddDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("请输入测试视频地址");

        final EditText et = new EditText(this);
        // Sets the URI text variation on the dialog's only input field.
        et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

        mBuilder.setView(et);

        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Input is trimmed before both checks, so " a " and "a" count as the same address
                // and an all-space entry counts as empty.
                if (et.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Video.this, "视频地址不能为空!", 16);
                    DialogControl.Show(dialog);
                } else if (config_Video.getUrls().contains(et.getText().toString().trim())) {
                    IToast.show(ConfigView_Video.this, "该视频地址已存在!", 16);
                    DialogControl.Show(dialog);
                } else {
                    // The list and the row are updated together, keeping the count of rows equal
                    // to the list size.
                    config_Video.getUrls().add(et.getText().toString().trim());
                    addview(et.getText().toString().trim());
                    DialogControl.Hide(dialog);
                }
            }
        });

        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogControl.Hide(dialog);
            }
        });

        mBuilder.create();
        mBuilder.show();
    }

}
