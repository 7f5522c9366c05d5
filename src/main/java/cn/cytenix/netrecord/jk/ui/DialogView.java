package cn.cytenix.netrecord.jk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;

/**
 * Dialog with a title, a message or a custom content view, and an OK and a cancel button. A button
 * whose text is set to null is hidden. Either button reports to the listener and then closes the
 * dialog.
 */
public class DialogView implements View.OnClickListener
{
	private Dialog dialog;
	private TextView tv_title;
	private TextView tv_message;
	private LinearLayout ll_content;
	private Button btn_ok;
	private Button btn_cancel;
	private OnDialogClickListener mOnDialogClickListener = null;

	public DialogView(Context context)
	{
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.dialogview, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		setOk("确定");
		setCancel("取消");
		tv_message.setVisibility(View.GONE);
		dialog.setContentView(view);
	}

	public void setTitle(String title)
	{
		tv_title.setText(title);
	}

	public void setMessage(String message)
	{
		tv_message.setText(message);
		tv_message.setVisibility(View.VISIBLE);
	}

	public void setOk(String text)
	{
		setButton(btn_ok, text);
	}

	public void setCancel(String text)
	{
		setButton(btn_cancel, text);
	}

	private void setButton(Button btn, String text)
	{
		btn.setText(text);
		btn.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * Replaces the message area's custom content with view.
	 */
	public void setcontent(View view)
	{
		ll_content.removeAllViews();
		ll_content.addView(view);
	}

	public void AddDialogClickListener(OnDialogClickListener listener)
	{
		mOnDialogClickListener = listener;
	}

	public void show()
	{
		dialog.show();
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		if (mOnDialogClickListener != null)
		{
			if (v == btn_ok)
				mOnDialogClickListener.OnOKClickListener(v);
			else
				mOnDialogClickListener.OnCancelClickListener(v);
		}
		dismiss();
	}
}
