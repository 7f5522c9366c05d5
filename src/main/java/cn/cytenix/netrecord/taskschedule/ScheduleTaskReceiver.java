/*
 * Receiver with two roles. On boot, if the testtask_enable resource is true, it registers itself
 * through Utils.startReceiver to fire every ten minutes. On any other broadcast it walks every
 * task in TaskListTable and passes each available task whose stored hour differs from the current
 * hour to Utils.scheduleTask.
 */
package cn.cytenix.netrecord.taskschedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.tasksqlite.TaskListTable;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.util.Calendar;

public class ScheduleTaskReceiver extends BroadcastReceiver {
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.i("devlog", "ScheduleTaskReceiver >>> 开始执行任务..."+System.currentTimeMillis());

		mContext = context;

		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			MyLog.i("devlog", "ScheduleTaskReceiver >>> BOOT_COMPLETED");

			// 根据是否启用测试来判断是否启动测试服务
			if (context.getResources().getBoolean(R.dimen.testtask_enable)) {
				// 每10分钟触发一次任务调度
				Calendar calendar = Calendar.getInstance();
				// Aligns the first trigger to minute 3 of the current hour, as an absolute time.
				calendar.set(Calendar.MINUTE, 3);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Can lie in the past: booting at 10:20 gives 10:03 of the same hour.
				long starttime = calendar.getTimeInMillis();

				Utils.startReceiver(context, ScheduleTaskReceiver.class, "2", starttime, 10 * 60 * 1000);

			}

		} else {
			// 在非启动时，判断哪些任务需要启动，执行之
			TaskListTable.openDb(mContext);

			// 当前小时未执行过且可用的任务则执行
			Cursor c = TaskListTable.queryAllTask();
			if (c != null) {
				while (c.moveToNext()) {
					// Column 0 is the task id and column 1 is compared with the current hour. A
					// task storing 14 is skipped during 14:xx and becomes eligible again at 15:00
					// if Utils.isTaskAvailable agrees.
					String taskID = c.getString(0);
					int schedule = c.getInt(1);
					int currTime = DateTimeUtil.getHourOfCurrDate();

					if(schedule == currTime ){
						MyLog.i("devlog",">>> 任务"+taskID+"当前时间点已执行过");
					}
					MyLog.d("tasklog",">>>check 任务:"+taskID);
					if (schedule != currTime && Utils.isTaskAvailable(mContext, taskID)) {
						MyLog.d("tasklog",">>>执行任务:"+taskID);
						Utils.scheduleTask(mContext, taskID);
					}
				}
			}

		}
	}
}
