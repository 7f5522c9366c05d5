package cn.cytenix.netrecord.task;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.tasksqlite.AppUsageTable;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.util.List;

/**
 * 应用使用监测：每15秒看一次前台应用，前台应用换了就把上一个应用这次的使用时长(ms)记入 T_AppUsage
 */
public class AppUsageReceiver extends BroadcastReceiver {

    private static String taskID = "";
    private static String mLastApp = null;
    private static long mLastStart = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("taskid") != null) {
            taskID = intent.getStringExtra("taskid");
        }
        AppUsageTable.openDb(context);

        String app = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            app = tasks.get(0).topActivity.getPackageName();
        }

        long now = System.currentTimeMillis();
        /** 在59min结束本时段的监测 */
        boolean isEnd = DateTimeUtil.getMinuteOfCurrDate() == 59;
        if (mLastApp != null && (isEnd || !mLastApp.equals(app))) {
            AppUsageTable.insert(DateTimeUtil.getCurrDateStr(), mLastApp, now - mLastStart, taskID);
            MyLog.i("c0ming", "AppUsage >>> " + mLastApp + " " + (now - mLastStart));
            mLastApp = null;
        }
        if (isEnd) {
            Utils.stopReceiver(context, AppUsageReceiver.class, taskID);
        } else if (mLastApp == null && app != null) {
            mLastApp = app;
            mLastStart = now;
        }
    }
}
