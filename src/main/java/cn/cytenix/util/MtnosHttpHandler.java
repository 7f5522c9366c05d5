/*
 * Post-processes HTTP result messages before they reach the Handler's Callback. For each message
 * the callback first gets a "finished" message whose what is the original what plus FINISHCODE,
 * and then arg1 selects success or failure handling. On success the JSON body is parsed and its
 * "success" field becomes arg2. Only arg2 values other than 0, 2, 3, 4 and 5 are delivered, while
 * codes 3 to 5 send a what+SERVERERRORCODE message instead. On failure the callback gets
 * what+REQUESTFAILCODE, and a timeout toast or log line follows.
 */
package cn.cytenix.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class MtnosHttpHandler extends Handler {
	public static String action = "cn.cytenix.session_invalid";
	/**
	 * Offsets added to the original what. For request what 7 these give 1000008 (finished),
	 * 1000009 (failed) and 1000010 (server error).
	 */
	public static final int FINISHCODE = 1000001;
	public static final int REQUESTFAILCODE = 1000002;
	public static final int SERVERERRORCODE = 1000003;
	private boolean TOAST_FINISHED_FLAG_SHOW = false;
	private String toast_text = "";

	private boolean NETWORK_FLAG_SHOW = true;
	private Context context = null;

	public MtnosHttpHandler(Callback callback, Context ctx) {
		super(callback);
		this.context = ctx;
		toast_text = ctx.getResources().getString(R.string.loadfinish);
	}

	/**
	 * Returns this so that calls can be chained. The finish toast stays off until it is enabled
	 * here.
	 */
	public MtnosHttpHandler setFinishToast(boolean isshow, String toasttext) {
		this.TOAST_FINISHED_FLAG_SHOW = isshow;
		this.toast_text = toasttext;
		return this;
	}

	public MtnosHttpHandler setNetworkAbnormal(boolean isshow) {
		this.NETWORK_FLAG_SHOW = isshow;
		return this;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

	/**
	 * Rewrites msg in place. A null obj or unparsable JSON sets arg2 to OTHER_ERROR without a
	 * server-error message, because msg2 is built only after a successful parse.
	 */
	private void checkMessage(Message msg) {
		if (msg != null) {
			JSONObject o = null;
			if (msg.obj == null) {
				msg.arg2 = MtnosHttpConst.HTTP_MSG_ARG2_OTHER_ERROR;
			} else {
				try {
					o = new JSONObject(msg.obj.toString());
					msg.arg2 = Integer.valueOf(o.getString("success"));
					msg.obj = o.getString("result");
					switch (msg.arg2) {
					case MtnosHttpConst.HTTP_MSG_ARG2_PRI_PROHIBIT:
					case MtnosHttpConst.HTTP_MSG_ARG2_INPUT_PARAM_ERROR:
					case MtnosHttpConst.HTTP_MSG_ARG2_OTHER_ERROR:
						MyLog.e("kelan", o.optString("result"));
						Message msg2 = obtainMessage();
						msg2.what = msg.what + MtnosHttpHandler.SERVERERRORCODE;
						super.dispatchMessage(msg2);
						break;
					case MtnosHttpConst.HTTP_MSG_ARG2_PASS_ERROR:
						Toast.makeText(context, o.getString("result"), Toast.LENGTH_LONG).show();
						break;
					case MtnosHttpConst.HTTP_MSG_ARG2_CALL_SUCCESS:
						// For codes 1 and unlisted codes obj goes back to the whole JSONObject;
						// for the other codes it stays the "result" string.
						msg.obj = o;
						break;
					case MtnosHttpConst.HTTP_MSG_ARG2_SESSION_INVALID:
						Intent intent = new Intent(action);
						intent.putExtra("packageName", context.getPackageName());
						// Bundle.getInt gives 0 when the "server" key is absent.
						intent.putExtra("server", msg.getData().getInt("server"));
						context.sendBroadcast(intent);
						break;
					default:
						msg.obj = o;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg2 = MtnosHttpConst.HTTP_MSG_ARG2_OTHER_ERROR;
				}
			}
		}
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (msg == null) {
			MyLog.d("kelan", "msg is null");
			return;
		}
		// Sent for every arg1 value, cancel included, before any result handling.
		Message m = obtainMessage();
		m.what = msg.what + FINISHCODE;
		super.dispatchMessage(m);

		switch (msg.arg1) {
		case MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS:
			checkMessage(msg);
			if (msg.arg2 != MtnosHttpConst.HTTP_MSG_ARG2_INPUT_PARAM_ERROR && msg.arg2 != MtnosHttpConst.HTTP_MSG_ARG2_OTHER_ERROR) {
				if (msg.arg2 != MtnosHttpConst.HTTP_MSG_ARG2_PRI_PROHIBIT && msg.arg2 != MtnosHttpConst.HTTP_MSG_ARG2_SESSION_INVALID
						&& msg.arg2 != MtnosHttpConst.HTTP_MSG_ARG2_PASS_ERROR) {
					if (TOAST_FINISHED_FLAG_SHOW)
						Toast.makeText(context, toast_text, Toast.LENGTH_SHORT).show();
					MyLog.d("kelan", msg.obj.toString());
					super.dispatchMessage(msg);
				}
			}
			break;
		case MtnosHttpConst.HTTP_MSG_ARG1_FAILED:
			Message m2 = obtainMessage();
			m2.what = msg.what + REQUESTFAILCODE;
			super.dispatchMessage(m2);
			if (NETWORK_FLAG_SHOW) {
				Toast.makeText(context, R.string.network_timeout, Toast.LENGTH_LONG).show();
			}else{
				MyLog.i("kelan", context.getString(R.string.network_timeout));
			}
			break;
		// Cancel and other arg1 values get only the finished message.
		default:
			break;
		}

	}
}
