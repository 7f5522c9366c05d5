/*
 * Shows a modal loading dialog with a custom layout and message, dismissed on demand or by the
 * back key. show builds a new dialog only when none is showing, and hide dismisses and forgets it.
 * setContent changes the message only while a dialog exists.
 */
package cn.cytenix.netrecord.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.MyLog;

public class MTProgress {
	private TextView tvMsg;
	private String content = "";
	private ProgressDialog pd = null;
	private Context context;

	public MTProgress(Context context, String content) {
		this.content = content;
		this.context = context;
	}

	public void setContent(String content) {
		// Before show or after hide the call is ignored and content is not stored, so a later show
		// uses the older text.
		if (pd == null || tvMsg == null) {
			return;
		}
		this.content = content;
		tvMsg.setText(content);
	}

	public void show() {
		try {

			if (pd != null && pd.isShowing()) {
				MyLog.d("lumo", "progress is showing");
			} else {
				pd = new ProgressDialog(context);
				pd.setCanceledOnTouchOutside(false);// 触屏不关闭
				pd.show();// 显示
				// Must follow show(), because creating the dialog installs its own layout, which
				// would replace one set earlier.
				pd.setContentView(R.layout.util_progresslayout);// 给dialog绑定Layout
				tvMsg = (TextView)pd.findViewById(R.id.id_tv_loadingmsg);// 控制dialog的Layout的控件
				tvMsg.setText(content);
				pd.getWindow().getAttributes().gravity = Gravity.CENTER;
				pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Back dismisses without clearing pd; the next show sees it is not
							// showing and builds a new dialog.
							if (pd != null) {
								pd.dismiss();
							}
							return true;
						} else {
							return false;
						}
					}
				});
				pd.setIndeterminateDrawable(context.getResources().getDrawable(
						R.drawable.bg_progress));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hide() {

		try {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			} else {
				MyLog.d("lumo", "pd is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
