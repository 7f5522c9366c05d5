package cn.cytenix.netrecord.taskschedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.util.MyLog;

/**
 * 任务采集数据的定时上传（TaskReceiver 每30分钟触发一次），有网络时按任务打包上传
 */
public class CollectionUploadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.i("devlog", "CollectionUploadReceiver >>> isRunning");
		// 无网络时不上传，采集的数据留在库中等下一次闹钟
		if (Utils.isNetworkConnected(context)) {
			ServiceUtlis.uploadDataFile(context, false);
		}
	}
}
