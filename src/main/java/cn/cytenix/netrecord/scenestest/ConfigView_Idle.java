/*
 * Lets the user set the idle test duration and returns it to the caller as an int extra. onCreate
 * binds the views through init and shows the "testtimelength" extra, or 15 when none is given; the
 * OK handler rejects empty or non-positive text and sends the number back under the same key with
 * RESULT_OK.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SwitchingAnim;

/**
 * 空闲测试参数配置界面
 */
public class ConfigView_Idle extends BaseActivity {

    private Button btn_back, btn_ok;
    private EditText et_testtimelength;
    private TextView tv_titletext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configview_idle);
        // init binds the EditText, so it must run before the field is filled below.
        init();
        Intent intent = getIntent();
        // Without a "testtimelength" extra the field shows "15".
        et_testtimelength.setText(intent.getIntExtra("testtimelength", 15) + "");
    }

    protected void init() {
        btn_back = (Button) findViewById(R.id.back);
        btn_ok = (Button) findViewById(R.id.ok);
        et_testtimelength = (EditText) findViewById(R.id.et_testtimelength);
        tv_titletext = (TextView) findViewById(R.id.titletext);
        tv_titletext.setText("空闲测试");
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (et_testtimelength.getText().toString().trim().length() == 0) {
                    IToast.show(ConfigView_Idle.this, "请输入测试时长!", 16.0F);
                    return;
                }
                // This parse uses the untrimmed text; "0" and "-3" are both turned away here.
                if (Integer.valueOf(et_testtimelength.getText().toString()) <= 0) {
                    IToast.show(ConfigView_Idle.this, "请输入测试时长不能小于或等于0", 16.0F);
                    return;
                }
                Intent intent = new Intent(ConfigView_Idle.this,
                        AddScenesView.class);
                // Sent under the key onCreate reads, so a returned value can be passed in again
                // for a later edit.
                intent.putExtra(
                        "testtimelength",
                        Integer.valueOf(et_testtimelength.getText().toString()));
                setResult(RESULT_OK, intent);
                SwitchingAnim.backward(ConfigView_Idle.this);
            }
        });
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This handler sets no result, so an edited duration is not returned.
                SwitchingAnim.back(ConfigView_Idle.this, btn_back);
            }
        });
    }
}
