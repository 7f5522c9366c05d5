/*
 * Background service that shows a download's progress, read from the static
 * BaseActivity.loadingProcess, in an ongoing notification with id 0. onCreate runs the handler
 * once directly. Each pass spawns a thread that posts the next message, so the handler keeps
 * polling the value until it exceeds 99. At that point the notification is removed and the service
 * stops itself. onDestroy clears isUpdate, which ends the loop at the next message.
 */
package cn.cytenix.netrecord.base;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

@SuppressLint("HandlerLeak")
public class VersionService extends Service {

	private NotificationManager notificationMrg;
	private Notification notification;
	private int old_process = 0;
	/**
	 * True until the first polling thread runs; together with the progress value it decides
	 * whether the notification plays a sound.
	 */
	private boolean isFirstStart = false;
	private boolean isUpdate = true;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isFirstStart = true;
		notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Called directly rather than posted, so the first pass runs synchronously inside
		// onCreate.
		mHandler.handleMessage(new Message());
	}

	@Override
	public void onDestroy() {
		notificationMrg.cancel(0);
		isUpdate = false;
		super.onDestroy();
	}

	/**
	 * 消息回调对象
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isUpdate) {
				if (BaseActivity.loadingProcess > 99) {
					notificationMrg.cancel(0);
					stopSelf();
					return;
				}
				// The notification is redrawn only when progress rises, for example from 40 to 41,
				// and not while it stays at 40.
				if (BaseActivity.loadingProcess > old_process)
					displayNotificationMessage(BaseActivity.loadingProcess);
				new Thread() {
					@Override
					public void run() {
						isFirstStart = false;
						Message msg = mHandler.obtainMessage();
						mHandler.sendMessage(msg);
					}
				}.start();
				old_process = BaseActivity.loadingProcess;
			}
		}
	};

	/**
	 * 显示新版本下载进度通知
	 * 
	 * @param process
	 *            下载进度百分比
	 */
	private void displayNotificationMessage(int process) {
		// The notification is built only once. Later calls set defaults to 0, so progress updates
		// stay silent and only refresh the text and the bar.
		if (notification == null) {
			// The content intent points at this Service class, so a tap only reaches the running
			// service.
			Intent notificationIntent = new Intent(this, getClass());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getService(this, 0,
					notificationIntent, 0);
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;// 设置通知的图标
			notification.tickerText = getResources().getString(R.string.app_name) + "更新进入后台下载！";// 设置滚动的通知信息
			notification.when = System.currentTimeMillis();// 设置通知时间，
			if (isFirstStart || BaseActivity.loadingProcess > 97) {
				notification.defaults |= Notification.DEFAULT_SOUND;// 设置通知的铃声
			}
			notification.flags |= Notification.FLAG_ONGOING_EVENT; // 不能删除

			RemoteViews contentView = new RemoteViews(this.getPackageName(),
					R.layout.notification_version);

			contentView.setTextViewText(R.id.n_title, getResources()
					.getString(R.string.app_name) + "新版本下载");

			notification.contentView = contentView;// 指定个性化视图
			notification.contentIntent = contentIntent;
		} else
			notification.defaults = 0;
		notification.contentView.setTextViewText(R.id.n_text, process + "%");
		// The maximum is 100, so process is read as a percentage.
		notification.contentView.setProgressBar(R.id.n_progress, 100, process, false);

		notificationMrg.notify(0, notification);
	}

}
