package cn.cytenix.netrecord.task;

import android.content.Intent;

import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.cellservices.BusyServiceReceiver;
import cn.cytenix.netrecord.tasksqlite.DataCollectionTable;

/**
 * 占用采集任务：与全局占用采集同样记录通话中的主小区，按任务存入 T_DataCollection，
 * 任务的闹钟（每小时）在时即采集
 */
public class BusyCollectionReceiver extends BusyServiceReceiver {

    private static String taskID = "";

    @Override
    protected boolean isEnabled(Intent intent) {
        if (intent.getStringExtra("taskid") != null) {
            taskID = intent.getStringExtra("taskid");
        }
        return true;
    }

    @Override
    protected boolean isRunning() {
        return Utils.isAlarmRunning(mContext, BusyCollectionReceiver.class, taskID);
    }

    @Override
    protected void save(String time, String type, String data) {
        DataCollectionTable.openDb(mContext);
        DataCollectionTable.insert(taskID, time, type, data, "0");
    }

    @Override
    protected void onCallStateChanged(boolean inCall) {
    }
}
