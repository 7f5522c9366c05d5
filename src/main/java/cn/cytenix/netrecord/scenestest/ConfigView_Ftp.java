/*
 * Lets the user edit an FTP test setup: FTP server entries, a test count and a test interval. The
 * setup is read from and returned in the "config" JSON extra. config_Ftp keeps each entry as a
 * JSON string, and each is turned back into an FtpInfo only to build its row. New entries come
 * from FtpSettingView via onActivityResult. Each row's delete icon removes the entry again by
 * comparing its re-serialized JSON.
 */
package cn.cytenix.netrecord.scenestest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import com.google.gson.Gson;

public class ConfigView_Ftp extends BaseActivity {
	private Button btn_back;
	private Button btn_ok;
	private LinearLayout ll_add_ftpinfo;
	private RelativeLayout rl_add_ftpinfo;
	
	private TextView tv_titletext;
	private EditText et_testcount;
	private EditText et_testtimedex;
	
	/**
	 * Its FTP entries are JSON strings, not FtpInfo objects, so list lookups and removals compare
	 * text.
	 */
	private Config_Ftp config_Ftp=new Config_Ftp();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.configview_ftp);
		init();
		String config=getIntent().getStringExtra("config");	
		Gson gson=new Gson();
		// As in the DNS screen, an absent extra reads the default instance back from its own JSON.
		config_Ftp=gson.fromJson(config == null ? gson.toJson(config_Ftp) : config, Config_Ftp.class);
		if (config_Ftp!=null)
		{
			for (int i = 0; i < config_Ftp.getFtpInfos().size(); i++) 
			{
				// Each stored string is parsed into a FtpInfo to fill one row. The row's tag keeps
				// that parsed object.
				addview(new Gson().fromJson(config_Ftp.getFtpInfos().get(i),FtpInfo.class));
			}
			et_testcount.setText(config_Ftp.getTestcount()+"");
			et_testtimedex.setText(config_Ftp.getTesttimedex()+"");
		}
	}
	
	protected void init() 
	{
		btn_back = (Button)findViewById(R.id.back);
		btn_ok =(Button)findViewById(R.id.ok);
		ll_add_ftpinfo=(LinearLayout)findViewById(R.id.ll_add_ftpconfig);
		rl_add_ftpinfo=(RelativeLayout)findViewById(R.id.rl_add_url);
		et_testcount=(EditText)findViewById(R.id.et_testcount);
		et_testtimedex=(EditText)findViewById(R.id.et_testtimelength);
		tv_titletext=(TextView)findViewById(R.id.titletext);
		tv_titletext.setText("FTP测试");
		
		rl_add_ftpinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the editor with the JSON of a blank FtpInfo. Request code 10000 must match
				// the check in onActivityResult.
				Intent intent =new Intent(ConfigView_Ftp.this,FtpSettingView.class);
				intent.putExtra("config",new Gson().toJson(new FtpInfo()));
				startActivityForResult(intent, 10000);
				SwitchingAnim.forward(ConfigView_Ftp.this);			
			}
		});
		
		btn_ok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				// The same check order as the DNS screen: empty fields, then zero values, then an
				// empty entry list. The first failure shows its toast and stops.
				if(et_testcount.getText().toString().trim().length()==0)
				{
					IToast.show(ConfigView_Ftp.this,"请输入测试次数" ,16);
				}
				else if(et_testtimedex.getText().toString().trim().length()==0)
				{
					IToast.show(ConfigView_Ftp.this,"请输入测试间隔" ,16);				
				}
				else if(Integer.valueOf(et_testcount.getText().toString().trim())==0)
				{
					IToast.show(ConfigView_Ftp.this,"测试次数不能小于等于0" ,16);					
				}
				else if(Integer.valueOf(et_testtimedex.getText().toString().trim())==0)
				{
					IToast.show(ConfigView_Ftp.this,"测试间隔不能小于等于0" ,16);				
				}
				else if(config_Ftp.getFtpInfos().size()==0)
				{
					IToast.show(ConfigView_Ftp.this,"请添加测试URL" ,16);
				}
				else
				{
					// Count and interval are written only after all checks pass.
					config_Ftp.setTestcount(Integer.valueOf(et_testcount.getText().toString().trim()));
					config_Ftp.setTesttimedex(Integer.valueOf(et_testtimedex.getText().toString().trim()));

					Intent intent=new Intent(ConfigView_Ftp.this,AddScenesView.class);
					intent.putExtra("config", new Gson().toJson(config_Ftp));
					setResult(Activity.RESULT_OK, intent);	
					SwitchingAnim.backward(ConfigView_Ftp.this);
				}
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			SwitchingAnim.back(ConfigView_Ftp.this,btn_back);
			}
		});
	}
	
	@SuppressLint("InflateParams")
	protected void addview(FtpInfo ftpinfo) 
	{
		View view = View
				.inflate(ConfigView_Ftp.this, R.layout.addftpview, null);
		TextView tv_addr_port = (TextView) view.findViewById(R.id.tv_addr_port);
		// Shows address and port joined by a colon, for example port 21 shows as "...:21".
		tv_addr_port.setText(ftpinfo.getAddr()+":"+ftpinfo.getPort());
		TextView tv_download_filename = (TextView) view.findViewById(R.id.tv_download_filename);
		tv_download_filename.setText(ftpinfo.getDownloadfilename());
		TextView tv_download_filesize = (TextView) view.findViewById(R.id.tv_download_size);
		tv_download_filesize.setText(FormetFileSize(ftpinfo.getDownloadfilesize()));
		TextView tv_upload_filesize = (TextView) view.findViewById(R.id.tv_upload_size);
		tv_upload_filesize.setText(FormetFileSize(ftpinfo.getUploadfilesize()));
		ImageView iv = (ImageView) view.findViewById(R.id.iv_del);
		iv.setTag(view);
		// The row goes under the plain tag and the FtpInfo under key -1, so the delete listener
		// can reach both.
		iv.setTag(-1,ftpinfo);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FtpInfo ftpinfo=(FtpInfo) v.getTag(-1);
				ll_add_ftpinfo.removeView((View) v.getTag());
				// Removal only works if Gson writes this object to exactly the stored string.
				// Entries added here were stored from toJson of the same object, and loaded
				// entries were parsed from their stored strings.
				config_Ftp.getFtpInfos().remove(new Gson().toJson(ftpinfo));	
			}
		});
			
		ll_add_ftpinfo.addView(view);
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled results leave the list untouched.
		if (requestCode == 10000 && resultCode == Activity.RESULT_OK) 
		{
			FtpInfo ftpinfo = new Gson().fromJson(data.getStringExtra("config"),FtpInfo.class);
			if (ftpinfo!=null)
			{
				addview(ftpinfo);
				// Entries are not checked for duplicates here, unlike the DNS URLs. Deleting
				// either of two equal rows removes one equal string.
				config_Ftp.getFtpInfos().add(new Gson().toJson(ftpinfo));
			}
		}
	}
	
	/**
	 * Below 1024 the raw number gets a "KB" suffix. Below 1048576 it is divided by 1024 and
	 * labelled "MB", otherwise divided by 1048576 and labelled "GB". For example, 512 gives
	 * "512.00KB", 2048 gives "2.00MB" and 3145728 gives "3.00GB". String.format uses the default
	 * locale, so the decimal mark can differ.
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = String.format("%.2fKB", (double) fileS);
		} else if (fileS < 1048576) {
			fileSizeString = String.format("%.2fMB", (double) fileS / 1024);
		} else {
			fileSizeString = String.format("%.2fGB", (double) fileS / 1024 / 1024);
		}
		return fileSizeString;
	}

	
	

}
