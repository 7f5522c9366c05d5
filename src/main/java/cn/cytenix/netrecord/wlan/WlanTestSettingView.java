/*
 * Settings screen for the account name, the password, the association count and the authentication
 * count stored in the private CMCCInfo preferences. The fields open with the stored values, with
 * counts defaulting to 4 associations and 2 authentications. Save checks the input and writes all
 * four values together before closing the screen, and back leaves without saving.
 */
package cn.cytenix.netrecord.wlan;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SwitchingAnim;

public class WlanTestSettingView extends BaseActivity {

    private EditText       et_user, et_pwd, et_glcount, et_rzcount;
    private Button         btn_save, back;
    private SharedPreferences mPreferences;
    private LinearLayout    ll_testconfig;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmccsettingview);
        back = (Button) findViewById(R.id.back);
        btn_save = (Button) findViewById(R.id.btn_save);
        et_user = (EditText) findViewById(R.id.et_user);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        ll_testconfig = (LinearLayout) findViewById(R.id.ll_testconfig);
        et_glcount = (EditText) findViewById(R.id.et_glcount);
        et_rzcount = (EditText) findViewById(R.id.et_rzcount);
        
        // Shows the layout's section for test counts on this screen.
        ll_testconfig.setVisibility(View.VISIBLE);
        mPreferences = getSharedPreferences("CMCCInfo", MODE_PRIVATE);
        et_user.setText(mPreferences.getString("cmccuser", ""));
        et_pwd.setText(mPreferences.getString("cmccpwd", ""));
        // The counts are stored as ints and shown as text.
        et_glcount.setText(mPreferences.getInt("glcount", 4)+"");
        et_rzcount.setText(mPreferences.getInt("rzcount", 2)+"");
        btn_save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                // The checks run in order and the first failure shows its toast: an empty count, a
                // count equal to 0, then an empty user or password. A count that is not numeric
                // makes Integer.valueOf throw NumberFormatException, which the catch below shows
                // as bad input.
                try {
                if(et_glcount.getText().toString().trim().length() == 0){
                    IToast.show(v.getContext(), "请输入关联次数", 16);
                }
                else if(et_rzcount.getText().toString().trim().length() == 0){
                    IToast.show(v.getContext(), "请输入认证次数", 16);
                }
                else if(Integer.valueOf(et_glcount.getText().toString().trim()) == 0){
                    IToast.show(v.getContext(), "关联次数不能小于等于0", 16);
                }
                else if(Integer.valueOf(et_rzcount.getText().toString().trim()) == 0){
                    IToast.show(v.getContext(), "认证次数不能小于等于0", 16);
                }
                else if (et_user.getText().toString().trim().length() > 0
                        && et_pwd.getText().toString().trim().length() > 0)
                {
                    // User and password are stored as typed, untrimmed, while the counts are
                    // trimmed and parsed. commit writes synchronously before the screen closes.
                    mPreferences.edit().putString("cmccuser", et_user.getText().toString())
                            .putString("cmccpwd", et_pwd.getText().toString())
                            .putInt("glcount", Integer.valueOf(et_glcount.getText().toString().trim()))
                            .putInt("rzcount", Integer.valueOf(et_rzcount.getText().toString().trim())).commit();
                    IToast.show(v.getContext(), "设置成功!", 16);
                    finish();
                    overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
                }
                else
                {
                    IToast.show(v.getContext(), "填写信息有误！请重新填写。", 16);
                }
                } catch (NumberFormatException e) {
                    IToast.show(v.getContext(), "填写信息有误！请重新填写。", 16);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                // Leaves the screen through SwitchingAnim without saving any edits.
                SwitchingAnim.back(WlanTestSettingView.this, back);
            }
        });
    }

}
