/*
 * Lets the user edit a voice call test setup: a list of phone numbers plus a call count, a call
 * length and a call interval. When the start intent carries a "config" extra, onCreate parses it
 * into config_Voice, adds one row per number and fills the three fields; otherwise the default
 * instance and the layout text stay. The number list and the rows in ll_add_phonenumber are
 * changed together by the add dialog and by each row's delete icon. OK checks the list, then the
 * fields, and returns the config as JSON in the result intent.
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

public class ConfigView_Voice extends BaseActivity {
    private Button btn_back;
    private Button btn_ok;
    private EditText et_call_count;
    private EditText et_call_timelength;
    private EditText et_call_timedexlength;
    private RelativeLayout rl_add_phonenumber;
    private LinearLayout ll_add_phonenumber;
    /**
     * Used as is when no extra is passed, so numbers added in the dialog go into this default
     * instance.
     */
    private Config_Voice config_Voice = new Config_Voice();
    private TextView tv_titletext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configview_voice);
        init();
        Intent intent = getIntent();
        // Without the extra nothing is parsed and the fields are left as the layout defines them.
        if (intent.hasExtra("config")) {
            String config = intent.getStringExtra("config");
            Gson gson = new Gson();
            config_Voice = gson.fromJson(config, Config_Voice.class);
            // Gson returns null for an empty JSON string; then no rows or fields are filled.
            if (config_Voice != null) {
                // Rows are added in list order so the screen starts matching the stored numbers.
                for (int i = 0; i < config_Voice.getPhonenumbers().size(); i++) {
                    addview(config_Voice.getPhonenumbers().get(i));
                }
                et_call_count.setText(config_Voice.getCallcount() + "");
                et_call_timelength.setText(config_Voice.getCalltimelength() + "");
                et_call_timedexlength.setText(config_Voice.getCalltimedex() + "");
            }
        }

    }

    protected void init() {
        btn_ok = (Button) findViewById(R.id.ok);
        btn_back = (Button) findViewById(R.id.back);
        et_call_count = (EditText) findViewById(R.id.et_call_count);
        et_call_timelength = (EditText) findViewById(R.id.et_call_timelength);
        et_call_timedexlength = (EditText) findViewById(R.id.et_call_timedexlength);
        ll_add_phonenumber = (LinearLayout) findViewById(R.id.ll_add_phonenumber);
        rl_add_phonenumber = (RelativeLayout) findViewById(R.id.rl_add_phonenumber);
        tv_titletext = (TextView) findViewById(R.id.titletext);
        tv_titletext.setText("语音测试");
        rl_add_phonenumber.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty number list is checked before any field; only the first failing check
                // shows a toast. Field text is used as typed, without trimming.
                if (config_Voice.getPhonenumbers().size() == 0) {
                    IToast.show(ConfigView_Voice.this, "请添加拨打测试号码", 16);
                } else if (et_call_count.getText().toString().length() == 0) {
                    IToast.show(ConfigView_Voice.this, "请输入拨打次数", 16);
                } else if (et_call_timelength.getText().toString().length() == 0) {
                    IToast.show(ConfigView_Voice.this, "请输入拨打时长", 16);
                } else if (et_call_timedexlength.getText().toString().length() == 0) {
                    IToast.show(ConfigView_Voice.this, "请输入呼叫间隔", 16);
                } else if (Integer.valueOf(et_call_count.getText().toString()) <= 0) {
                    IToast.show(ConfigView_Voice.this, "拨打次数不能小于等0次", 16);
                } else if (Integer.valueOf(et_call_timelength.getText().toString()) <= 0) {
                    IToast.show(ConfigView_Voice.this, "拨打时长不能小于等0秒", 16);
                } else if (Integer.valueOf(et_call_timedexlength.getText().toString()) <= 0) {
                    IToast.show(ConfigView_Voice.this, "呼叫间隔不能小于等0秒", 16);
                } else {
                    // Fields are copied into the config only after every check passes; the numbers
                    // list was filled by the dialog.
                    config_Voice.setCallcount(Integer.valueOf(et_call_count.getText().toString()));
                    config_Voice.setCalltimelength(Integer.valueOf(et_call_timelength.getText().toString()));
                    config_Voice.setCalltimedex(Integer.valueOf(et_call_timedexlength.getText().toString()));

                    // The result carries the whole config as JSON under the same "config" key the
                    // screen reads on start.
                    Intent intent = new Intent(ConfigView_Voice.this, AddScenesView.class);
                    intent.putExtra("config", new Gson().toJson(config_Voice));
                    setResult(RESULT_OK, intent);
                    SwitchingAnim.backward(ConfigView_Voice.this);
                }
            }
        });
        // No result is set in this handler before leaving.
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SwitchingAnim.back(ConfigView_Voice.this, btn_back);
            }
        });
    }

    /**
     * The row layout and ids are shared with the video screen's URL rows.
     */
    protected void addview(String number) {
        View view = View.inflate(this, R.layout.addurlview, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_url);
        tv.setText(number + "");
        ImageView iv = (ImageView) view.findViewById(R.id.iv_del);
        // The row goes in the plain tag for removal from the list view, and the number goes under
        // key -1 for removal from the config list.
        iv.setTag(view);
        iv.setTag(-1, number);
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String phonenumber = v.getTag(-1).toString();
                ll_add_phonenumber.removeView(((View) v.getTag()));
                MyLog.d("devuser", "url:" + phonenumber);
                // Removes the first equal string; duplicates are refused when added, so there is
                // only one.
                config_Voice.getPhonenumbers().remove(phonenumber);
            }
        });
        ll_add_phonenumber.addView(view);
    }

    protected void showAddDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("请输入拨打测试号码");

        final EditText et = new EditText(this);
        // Sets a phone input type on the dialog's only field.
        et.setInputType(InputType.TYPE_CLASS_PHONE);

        mBuilder.setView(et);

        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entry is trimmed before the empty and duplicate checks, so " 123 " and "123"
                // count as the same number.
                if (et.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Voice.this, "拨打号码不能为空!", 16);
                    DialogControl.Show(dialog);
                } else if (config_Voice.getPhonenumbers().contains(et.getText().toString().trim())) {
                    IToast.show(ConfigView_Voice.this, "该号码已存在!", 16);
                    DialogControl.Show(dialog);
                } else {
                    // The list and the row are added together, keeping them in step for later
                    // deletes.
                    config_Voice.getPhonenumbers().add(et.getText().toString().trim());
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
