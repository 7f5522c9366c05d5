/*
 * Lets the user edit a DNS test setup: a list of URLs, a test count and a test interval. The setup
 * arrives as JSON in the "config" intent extra and goes back the same way. onCreate parses the
 * extra into config_Dns and builds one row per URL. The add dialog and each row's delete icon
 * change both the visible rows and config_Dns's URL list, so the two stay in step. The OK button
 * checks the fields and returns the updated JSON as the activity result.
 */
package cn.cytenix.netrecord.scenestest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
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

public class ConfigView_Dns extends BaseActivity {
	private Button btn_back;
	private Button btn_ok;
	private LinearLayout ll_add_url;
	private RelativeLayout rl_add_url;
	
	private TextView tv_titletext;
	private EditText et_testcount;
	private EditText et_testtimedex;
	
	/**
	 * Holds the URL list that the dialog, the delete icons and the OK button all read and change.
	 * onCreate replaces it with the parsed copy.
	 */
	private Config_Dns config_Dns=new Config_Dns();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.configview_dns);
		init();
		String config=getIntent().getStringExtra("config");	
		Gson gson=new Gson();
		// Without the extra the default instance is read back from its own JSON, so the rows and
		// fields show it and its URL list can grow.
		config_Dns=gson.fromJson(config == null ? gson.toJson(config_Dns) : config, Config_Dns.class);
		// Gson's fromJson can give null, for example for an empty string. In that case no rows are
		// built and the number fields stay as the layout left them.
		if (config_Dns!=null)
		{
			// Builds rows in list order, so the screen order matches the stored order.
			for (int i = 0; i < config_Dns.getUrls().size(); i++) 
			{
				addview(config_Dns.getUrls().get(i));
			}
			et_testcount.setText(config_Dns.getTestcount()+"");
			et_testtimedex.setText(config_Dns.getTesttimedex()+"");
		}
	}
	
	/**
	 * Must run after setContentView and before any addview call, because it looks up ll_add_url
	 * and the text fields that the later steps use.
	 */
	protected void init() 
	{
		btn_back = (Button)findViewById(R.id.back);
		btn_ok =(Button)findViewById(R.id.ok);
		ll_add_url=(LinearLayout)findViewById(R.id.ll_add_url);
		rl_add_url=(RelativeLayout)findViewById(R.id.rl_add_url);
		et_testcount=(EditText)findViewById(R.id.et_testcount);
		et_testtimedex=(EditText)findViewById(R.id.et_testtimelength);
		tv_titletext=(TextView)findViewById(R.id.titletext);
		tv_titletext.setText("地址解析测试");
		
		rl_add_url.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
		
		btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Checks run in this order and the first failure shows its toast and stops.
				// Example: count "5" with an empty interval shows only the interval message.
				if(et_testcount.getText().toString().trim().length()==0)
				{
					IToast.show(ConfigView_Dns.this,"请输入测试次数" ,16);
				}
				else if(et_testtimedex.getText().toString().trim().length()==0)
				{
					IToast.show(ConfigView_Dns.this,"请输入测试间隔" ,16);				
				}
				else if(Integer.valueOf(et_testcount.getText().toString().trim())==0)
				{
					IToast.show(ConfigView_Dns.this,"测试次数不能小于等于0" ,16);					
				}
				else if(Integer.valueOf(et_testtimedex.getText().toString().trim())==0)
				{
					IToast.show(ConfigView_Dns.this,"测试间隔不能小于等于0" ,16);				
				}
				else if(config_Dns.getUrls().size()==0)
				{
					IToast.show(ConfigView_Dns.this,"请添加测试URL" ,16);
				}
				else
				{
					// Count and interval are copied into config_Dns only after every check passes,
					// so a rejected press leaves the object unchanged.
					config_Dns.setTestcount(Integer.valueOf(et_testcount.getText().toString().trim()));
					config_Dns.setTesttimedex(Integer.valueOf(et_testtimedex.getText().toString().trim()));

					Intent intent=new Intent(ConfigView_Dns.this,AddScenesView.class);
					// The caller reads the result back from the same "config" extra key that
					// onCreate reads from.
					intent.putExtra("config", new Gson().toJson(config_Dns));
					setResult(Activity.RESULT_OK, intent);	
					SwitchingAnim.backward(ConfigView_Dns.this);
				}
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			SwitchingAnim.back(ConfigView_Dns.this,btn_back);
			}
		});
	}
	
	@SuppressLint("InflateParams")
	protected void addview(String url) 
	{
		// The row is inflated without a parent and only joins ll_add_url at the end of this
		// method.
		View view=View.inflate(ConfigView_Dns.this, R.layout.addurlview, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_url);
		tv.setText(url+"");
		ImageView iv = (ImageView) view.findViewById(R.id.iv_del);
		// The delete icon stores its whole row under the plain tag and the URL under key -1, so
		// the listener can find both without any outer variable.
		iv.setTag(view);
		iv.setTag(-1,url);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=v.getTag(-1).toString();
				ll_add_url.removeView((View)v.getTag());
				MyLog.d("dnsconfig","url:"+url);
				// List.remove(Object) drops the first equal string. The add dialog refuses
				// duplicates, so that string belongs to this row.
				config_Dns.getUrls().remove(url);	
			}
		});
			
		ll_add_url.addView(view);
	}

	
	protected void showAddDialog() 
	{
		AlertDialog.Builder mBuilder  = new AlertDialog.Builder(this);  
		mBuilder.setTitle("请输入测试URL地址");  
		final EditText et=new EditText(this);
		et.setInputType(EditorInfo.TYPE_TEXT_VARIATION_URI);
		mBuilder.setView(et);
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {            
			@Override  
			public void onClick(DialogInterface dialog, int which) 
			{
				// The text is trimmed before every check and use. Input " a.b " is tested and
				// stored as "a.b", so the duplicate check compares trimmed forms.
				if(et.getText().toString().trim().length()==0)
				{
					IToast.show(ConfigView_Dns.this,"URL地址不能为空!" ,16);	
					DialogControl.Show(dialog);
					return;
				}
				else if(config_Dns.getUrls().contains(et.getText().toString().trim()))
				{
					IToast.show(ConfigView_Dns.this,"该URL地址已存在!" ,16);
					DialogControl.Show(dialog);
					return;
				}
				else{
					// The list and the rows are updated together, which keeps deletions by value
					// in line with what is shown.
					config_Dns.getUrls().add(et.getText().toString().trim());	
					addview(et.getText().toString().trim());
					DialogControl.Hide(dialog);
					return;
				}					
				}  
			});  
		 mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {            
			 @Override           
			 public void onClick(DialogInterface dialog, int which) 
			 { 
				 DialogControl.Hide(dialog);
			 }
			 }); 
		 mBuilder.create();             
		 mBuilder.show();
	}
	
	

}
