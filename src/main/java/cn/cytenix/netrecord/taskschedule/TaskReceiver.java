/*
 * On boot, when enabled, it schedules itself hourly from the top of the current hour. On each
 * scheduled firing it requests the task list, schedules CollectionUploadReceiver every thirty
 * minutes starting one minute later, and starts UploadDataService if it is not running. Replies
 * come back to handleMessage, matched by the hash code of the request path. A list entry whose
 * status is "已取消" removes a locally stored task and its info. Other new entries are inserted and
 * their details fetched, and each detail reply is saved to TaskInfoTable and answered with
 * Utils.sendFeedback.
 */
package cn.cytenix.netrecord.taskschedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.tasksqlite.TaskInfoTable;
import cn.cytenix.netrecord.tasksqlite.TaskListTable;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.Tools;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskReceiver extends BroadcastReceiver implements Handler.Callback {
	/**
	 * Kept so that handleMessage, which runs later from the HTTP reply, can open the tables.
	 */
	private Context mContext;

	/**
	 * handleMessage tells replies apart by comparing msg.what with each path's hashCode, so
	 * changing a path also changes the id it matches.
	 */
	private String mTaskListURL = "/uep/GetTaskList.aspx";
	private String mTaskInfoURL = "/uep/GetTaskInfo.aspx";

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {

			if (context.getResources().getBoolean(R.dimen.testtask_enable)) {
				MyLog.i("devlog", "TaskReceiver >>> BOOT_COMPLETED");

				// 定时每小时会执行一次接收任务，因此在开机启动时只用启动一次即可
				Calendar calendar = Calendar.getInstance();
				// First trigger at the top of the current hour, then hourly.
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				Utils.startReceiver(context, TaskReceiver.class, "0", calendar.getTimeInMillis(), 60 * 60 * 1000);
			}

		} else {
			MyLog.i("devlog", "TaskReceiver >>> 开始接收任务..."+System.currentTimeMillis());
			MyLog.infoWriteFile("TaskReceiver >>> 开始接收任务..."+System.currentTimeMillis());

			// The reply goes through MtnosHttpHandler to handleMessage with this receiver as the
			// callback; no parameters are sent.
			NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(mContext,
					new MtnosHttpHandler(this, context).setNetworkAbnormal(false), mTaskListURL, null);

			// 同时开启上传任务
			Utils.startReceiver(context, CollectionUploadReceiver.class, "1",
					System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS, 30 * DateUtils.MINUTE_IN_MILLIS);

			// 开启上传服务
			if (!Tools.isServiceRunning(context, UploadDataService.class.getName())) {
				context.startService(new Intent(context, UploadDataService.class));
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;

		if (msg.what == mTaskListURL.hashCode()) {
			try {
				JSONObject obj = (JSONObject) msg.obj;
				int succ = obj.getInt("success");
				if (succ == 1) {
					JSONArray array = obj.getJSONArray("Datas");

					TaskListTable.openDb(mContext);

					for (int i = 0; i < array.length(); i++) {
						// Each entry is an array read by position: name, id, status.
						JSONArray taskArray = array.getJSONArray(i);
						String taskName = taskArray.getString(0);
						String taskID = taskArray.getString(1);
						String status = taskArray.getString(2);
						if(status.equals("已取消")){
							// A cancelled task is removed from both tables only if the list
							// already holds it.
							if(TaskListTable.isTaskExist(taskID)) {
								TaskListTable.deleteTask(taskID);
								TaskInfoTable.openDb(mContext);
								TaskInfoTable.deleteTaskInfo(taskID);
							}
						}
						else {
							// Guarded by isTaskInfoExist, so an id it reports as present is
							// neither inserted again nor fetched again.
							if (!TaskListTable.isTaskInfoExist(taskID)) {
								TaskListTable.insertTask(taskName, taskID, status);

								// 拉取具体任务信息
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("taskid", taskID);
								// One detail request per new task; each reply arrives as a
								// separate message with what equal to mTaskInfoURL.hashCode().
								NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(
										mContext, new MtnosHttpHandler(this, mContext).setNetworkAbnormal(false),
										mTaskInfoURL, params);
							}
						}
					}
				}
			} catch (Exception e) {
				// The loop sits inside this try, so one bad entry ends processing of the remaining
				// entries.
				e.printStackTrace();
			}

		} else if (msg.what == mTaskInfoURL.hashCode()) {
			MyLog.i("devlog", msg.obj.toString());
			try {
				JSONObject obj = (JSONObject) msg.obj;
				// Every field is required: a missing key throws JSONException, and then nothing is
				// stored and no feedback is sent.
				JSONObject dataObj = obj.getJSONObject("datas");
				String taskid = dataObj.getString("任务ID");
				String testtype = dataObj.getString("测试类型");
				String starttime = dataObj.getString("开始时间");
				String endtime = dataObj.getString("结束时间");
				String testfreq = dataObj.getString("执行频度");
				String uploadtactics = dataObj.getString("上传策略");
				String uploadOTS = dataObj.getString("上传超期设置");
				String priority = dataObj.getString("优先级");
				String testconfig = dataObj.getString("测试配置项");

				TaskInfoTable.openDb(mContext);
				TaskInfoTable.insertTaskInfo(taskid, testtype, starttime, endtime, testfreq, uploadtactics, uploadOTS, priority, testconfig);
				
				// Feedback with value 1 is sent only after the insert call returns without
				// throwing.
				Utils.sendFeedback(mContext, taskid, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Messages matching neither path are reported as unhandled.
			ret = false;
		}

		return ret;
	}

}
