/*
 * Activity for editing a browser-render test configuration held in one Config_Web object. It loads
 * that object from the incoming "config" JSON, shows each URL as a row with a delete icon, and
 * fills in three number fields. A dialog adds URLs and each row's icon removes its own URL, so
 * every add and every delete touches both the URL list and the rows. On OK the fields are checked
 * and, only if all checks pass, copied into the object, which goes back to the caller as JSON in
 * the result.
 */
package cn.cytenix.netrecord.scenestest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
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

public class ConfigView_Web extends BaseActivity{
	
	/**
	 * 列表的标题布局
	 */
	private Button btn_back;
	private Button btn_ok;
	private TextView tv_titletext;
	private LinearLayout ll_add_url;
	private RelativeLayout rl_add_url;
	private EditText et_testcount;//测试次数
	private EditText et_testovertime;//超时
	private EditText et_testtimedex;//测试间隔
	/**
	 * Starts as the default settings and is replaced by the parsed object in onCreate; later edits
	 * all change this one instance.
	 */
	private Config_Web config_Web = new Config_Web();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configview_web);
		init();
		// The "config" extra is JSON of a Config_Web; if it is absent, the default instance is
		// read back from its own JSON, so the rows and fields show it and its URL list can grow.
		String config =getIntent().getStringExtra("config");
		Gson gson = new Gson();
		Config_Web parsed = gson.fromJson(config == null ? gson.toJson(config_Web) : config, Config_Web.class);
		// Gson returns null for an empty string, so an empty extra keeps the default object and
		// shows no rows or values.
		if(parsed!=null){
			config_Web = parsed;
			for(int i=0;i<config_Web.getUrls().size();i++){
				addview(config_Web.getUrls().get(i));
			}
			// Appending "" turns the int into text; setText with a bare int would be read as a
			// string resource id.
			et_testcount.setText(config_Web.getTestcount()+"");
			et_testovertime.setText(config_Web.getTestovertime()+"");
			et_testtimedex.setText(config_Web.getTesttimedex()+"");
		}
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout, and before
	 * onCreate fills the rows and fields.
	 */
	protected void init(){
		btn_back = (Button) findViewById(R.id.back);
		btn_ok = (Button) findViewById(R.id.ok);
		ll_add_url = (LinearLayout) findViewById(R.id.ll_add_url);
		rl_add_url = (RelativeLayout) findViewById(R.id.rl_add_url);
		et_testcount = (EditText) findViewById(R.id.et_testcount);//测试次数
		et_testovertime = (EditText) findViewById(R.id.et_testovertime);//超时
		et_testtimedex = (EditText) findViewById(R.id.et_testtimedex);//测试间隔
		tv_titletext = (TextView) findViewById(R.id.titletext);
		tv_titletext.setText("浏览器呈现测试");
		rl_add_url.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showAddDialog();
			}
			
		});
		btn_ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Empty checks come before the Integer.valueOf checks so no empty text is parsed,
				// and the first failing check shows its message and ends the handler. For example,
				// count "0", timeout "15" and interval "1" pass the empty checks and the timeout
				// check, then stop at the count check.
				if(et_testcount.getText().toString().trim().length()==0){
					IToast.show(ConfigView_Web.this, "请输入测试次数", 16);
				}else if(et_testovertime.getText().toString().trim().length()==0){
					IToast.show(ConfigView_Web.this, "请输入超时时长", 16);
				}else if(et_testtimedex.getText().toString().trim().length()==0){
					IToast.show(ConfigView_Web.this, "请输入测试间隔", 16);
				}else if(Integer.valueOf(et_testovertime.getText().toString().trim())<=0){
					IToast.show(ConfigView_Web.this, "超时时长不能小于等于0", 16);
				}else if(Integer.valueOf(et_testcount.getText().toString().trim())<=0){
					IToast.show(ConfigView_Web.this, "测试次数不能小于等于0", 16);
				}else if(Integer.valueOf(et_testtimedex.getText().toString().trim())<=0){
					IToast.show(ConfigView_Web.this, "测试间隔不能小于等于0", 16);
				}else if(config_Web.getUrls().size()==0){
					IToast.show(ConfigView_Web.this, "请添加测试URL", 16);
				}else{
					// Reached only when every check passes, so a rejected OK leaves the stored
					// numbers unchanged.
					config_Web.setTestcount(Integer.valueOf(et_testcount.getText().toString().trim()));
					config_Web.setTestovertime(Integer.valueOf(et_testovertime.getText().toString().trim()));
					config_Web.setTesttimedex(Integer.valueOf(et_testtimedex.getText().toString().trim()));
					Intent intent = new Intent(ConfigView_Web.this,AddScenesView.class);
					Gson gson = new Gson();
					String config = gson.toJson(config_Web);
					// setResult hands this intent back to the starting activity, which reads the
					// JSON from the "config" extra.
					intent.putExtra("config", config);
					setResult(RESULT_OK, intent);
					SwitchingAnim.backward(ConfigView_Web.this);
				}
			}
			
		});
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SwitchingAnim.back(ConfigView_Web.this,btn_back);
			}
			
		});
	}
	
	/**添加view*/
	protected void addview(String url) {
		View view = View.inflate(this, R.layout.addurlview, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_url);
		tv.setText(url+"");
		ImageView iv = (ImageView) view.findViewById(R.id.iv_del);
		// The plain tag holds the row to detach and the keyed tag holds its URL, so the delete
		// handler needs no outer state for each row.
		iv.setTag(view);
		iv.setTag(-1,url);
		iv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String url =v.getTag(-1).toString();
				ll_add_url.removeView((View)v.getTag());
				MyLog.d("jdoe", "url:"+url);
				// Removes the first equal entry; the add dialog refuses duplicates, so a URL added
				// here matches a single entry.
				config_Web.getUrls().remove(url);
			}
			
		});
		ll_add_url.addView(view);
	}
	
	/**添加地址*/
	protected void showAddDialog() {
	
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("请输入测试URL地址");
		// Final so the button listener below can read its text.
		final EditText et = new EditText(this);
		 et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		mBuilder.setView(et);
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The trimmed text is what is checked and stored, so " a.com" and "a.com" count as
				// the same URL.
				if (et.getText().toString().trim().length() == 0) {
					IToast.show(ConfigView_Web.this, "URL地址不能为空!", 16);
					DialogControl.Show(dialog);
				} else if (config_Web.getUrls().contains(et.getText().toString().trim())) {
					IToast.show(ConfigView_Web.this, "该URL地址已存在!", 16);
					DialogControl.Show(dialog);
				} else {
					config_Web.getUrls().add(et.getText().toString().trim());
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
