/*
 * Shows the current user's test ranking. onCreate binds five text views and a back button, then
 * sends the current time and the IMSI to the ranking path, with this activity receiving the
 * response. handleMessage fills the views from the response's "Datas" object only when "success"
 * is 1, and passes other messages to the base class.
 */
package cn.cytenix.netrecord.pm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PmMainView_DY extends BaseActivity implements Handler.Callback {

	/**
	 * Its hashCode is the message id that handleMessage checks for.
	 */
	private String url = "/uep/PersonTestRank.aspx";

	private TextView username;
	private TextView total;
	private TextView paiming;
	private TextView lastone;
	private TextView nextone;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmmainview_dy);
		username = (TextView) findViewById(R.id.username);
		total = (TextView) findViewById(R.id.total);
		paiming = (TextView) findViewById(R.id.paiming);
		lastone = (TextView) findViewById(R.id.lastone);
		nextone = (TextView) findViewById(R.id.nextone);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("time", DateTimeUtil.getCurrDateTimeStr());
		map.put("imsi", PhoneInfoUtil.getImsi(this));

		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, new MtnosHttpHandler(this, this), url, map, true, "排名加载中...");

	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == url.hashCode()) {
			try {
				Log.e("TAG", msg.obj.toString());
				JSONObject obj = (JSONObject) msg.obj;
				// optInt yields 0 when the flag is missing, so a response without it is treated as
				// a failure and the views keep their layout text.
				int success = obj.optInt("success");
				JSONObject o = obj.optJSONObject("Datas");
				if (success == 1) {

					// The keys are Chinese labels for phone number, test count, rank, gap and
					// lead; a rank of 12 is shown as "第 12 名".
					username.setText(o.optString("手机号码"));
					total.setText(o.optInt("测试次数") + " 次");
					paiming.setText("第 " + o.optInt("排名") + " 名");
					lastone.setText(o.optInt("差距") + " 次");
					nextone.setText(o.optInt("领先") + " 次");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Only messages for other requests reach the base class; this request's message always
			// returns true, even after a parse error.
			return super.handleMessage(msg);
		}
		return true;
	}

}
