package cn.cytenix.netrecord.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.PhoneInfoUtil;

/**
 * 分享：把软件的下载地址用短信发给输入的手机号码。
 */
public class ShareView extends BaseActivity
{
	private Button back;
	private Button btn_share;
	private EditText et_share_person;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareview);
		back = (Button) findViewById(R.id.back);
		btn_share = (Button) findViewById(R.id.btn_share);
		et_share_person = (EditText) findViewById(R.id.et_share_person);
		// 下载地址在应用服务器上
		content = getString(R.string.app_name) + "下载地址：http://" + getString(R.string.server_host_release)
				+ getString(R.string.share_downlaodapk_url);
		((TextView) findViewById(R.id.tv_share_content)).setText(content);

		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
		btn_share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String phonenumber = et_share_person.getText().toString().trim();
				if (!PhoneInfoUtil.checknumber2(phonenumber))
				{
					IToast.show(ShareView.this, "手机号码有误!", 16);
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phonenumber));
				intent.putExtra("sms_body", content);
				startActivity(intent);
			}
		});
	}
}
