/*
 * Stands in for the app server's scene-test paths (/uep/...): the scene types, the list of scene-test tasks and the
 * configuration of one task, read from the data files in stubs/server/data/scenes/. The task list holds the tasks
 * whose period includes today, each with the number of results already uploaded for it.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;

public final class ScenesRoutes {
	/** Where the results of a scene test arrive (sent by the app's upload queue, kept by the store). */
	static final String SUBMIT = "/submit/DataProtocolTest.aspx";

	private ScenesRoutes() {
	}

	public static void register(AppServer s) {
		s.route("/uep/GetScenarioConfig.mt", req -> scenarioConfig());
		s.route("/uep/GetScenarioTasksList.aspx", req -> tasksList(s.store));
		s.route("/uep/GetScenarioTaskInfo.aspx", req -> taskInfo(req.get("taskid")));
	}

	/** The two levels of scene types: List1 rows [ID, name], List2 rows [parent ID, ID, name]. */
	static String scenarioConfig() throws IOException {
		JsonObject reply = (JsonObject) read("scenario_config.json");
		reply.addProperty("success", 1);
		reply.addProperty("result", "");
		return reply.toString();
	}

	/** The tasks open today (start date <= today <= end date), with 已执行次数 counted from the uploads. */
	static String tasksList(Store store) throws IOException {
		String today = LocalDate.now().toString();
		JsonArray datas = new JsonArray();
		for (JsonElement e : (JsonArray) read("tasks.json")) {
			JsonObject task = e.getAsJsonObject().deepCopy();
			if (day(task, "任务开始时间").compareTo(today) > 0 || day(task, "任务结束时间").compareTo(today) < 0) {
				continue;
			}
			String taskid = task.get("任务ID").getAsString();
			int done = 0;
			for (Store.Upload u : store.uploadsTo(SUBMIT)) {
				if (taskid.equals(u.form.get("taskid"))) {
					done++;
				}
			}
			task.remove("datas");
			task.addProperty("已执行次数", done);
			datas.add(task);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("success", 1);
		reply.addProperty("result", "");
		reply.add("Datas", datas);
		return reply.toString();
	}

	/** One task's tests ("datas") with the scene types, or an input error for a task id that is not listed. */
	static String taskInfo(String taskid) throws IOException {
		for (JsonElement e : (JsonArray) read("tasks.json")) {
			JsonObject task = e.getAsJsonObject();
			if (task.get("任务ID").getAsString().equals(taskid.trim())) {
				JsonObject reply = (JsonObject) read("scenario_config.json");
				reply.addProperty("success", 1);
				reply.addProperty("result", "");
				reply.add("datas", task.get("datas"));
				return reply.toString();
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("success", 4);
		reply.addProperty("result", "任务不存在: " + taskid);
		return reply.toString();
	}

	/** The date part (yyyy-MM-dd) of a task's time field. */
	private static String day(JsonObject task, String field) {
		String v = task.get(field).getAsString();
		return v.length() > 10 ? v.substring(0, 10) : v;
	}

	private static JsonElement read(String name) throws IOException {
		return JsonParser.parseString(AppServer.data("scenes/" + name));
	}
}
