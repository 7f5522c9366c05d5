/*
 * Stands in for the app server's core paths: registration and login by IMSI (the users of users.json known from
 * the start, each with a status and a group that grants functions), the test configuration, the result uploads,
 * the speed rankings computed from the stored results, the caller's external address, the version history and
 * the newest version's package; plus the test targets the configuration names (files to download, an upload sink
 * and, through FtpStandIn, an FTP server). Its data files are in stubs/server/data/core.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CoreRoutes {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** Where the app's upload queue, its services and the telephony probe post results; each is stored as it comes. */
	private static final String[] UPLOADS = { "/submit/DataSpeedTest.aspx", "/submit/DataProtocolTest.aspx",
			"/submit/ProblemReport.aspx", "/submit/CapturedFile.aspx", "/submit/CapturedInfo.aspx",
			"/uep/ProblemReport.aspx", "/uep/TaskFeedback.aspx", "/uep/AutomationTestData.mt",
			"/mng/TelephoneManagerInfo.aspx", "/mng/TelephoneManagerTest.aspx" };
	/** The speed results the rankings count. */
	static final String SPEED_RESULTS = "/submit/DataSpeedTest.aspx";

	private final Store store;
	private final JsonArray regions;

	private CoreRoutes(Store store) throws IOException {
		this.store = store;
		regions = JsonParser.parseString(AppServer.data("core/regions.json")).getAsJsonArray();
		for (JsonElement e : JsonParser.parseString(AppServer.data("core/users.json")).getAsJsonArray()) {
			Map<String, String> user = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
				user.put(field.getKey(), field.getValue().getAsString());
			}
			store.users.put(user.get("imsi"), user);
		}
	}

	public static void register(AppServer s) throws IOException {
		CoreRoutes core = new CoreRoutes(s.store);
		s.route("/userInfo/RegisterAction.aspx", core::register);
		s.route("/login/LoginAction.aspx", core::login);
		s.route("/Test/GetConfig.aspx", core::config);
		for (String path : UPLOADS) {
			s.route(path, core::upload);
		}
		s.streamRoute("/uep/UploadFiles.aspx", core::uploadSink);
		s.route("/netRecord/CityRanking.aspx", core::cityRanking);
		s.route("/netRecord/TownRanking.aspx", core::townRanking);
		s.route("/ipparse/GetExtIP.aspx", req -> {
			JsonObject r = reply(1, "成功");
			r.addProperty("Ip_ext", req.remoteAddress);
			return r.toString();
		});
		s.route("/version/GetVersionDetail.mt", core::versions);
		s.route("/version/netrecord.apk", core::apk);
		for (JsonElement e : JsonParser.parseString(AppServer.data("core/files.json")).getAsJsonArray()) {
			JsonObject f = e.getAsJsonObject();
			String name = f.get("name").getAsString();
			byte[] content = f.has("text") ? f.get("text").getAsString().getBytes(StandardCharsets.UTF_8)
					: randomBytes(name, f.get("size").getAsInt());
			String type = name.endsWith(".txt") ? "text/plain;charset=UTF-8"
					: name.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
			s.route("/files/" + name, req -> new AppServer.Reply(200, content, type));
		}
		JsonObject config = JsonParser.parseString(AppServer.data("core/config.json")).getAsJsonObject();
		FtpStandIn.start(config.getAsJsonArray("ftp"));
	}

	/** One line of JSON with success and result, as MtnosHttpHandler needs both. */
	static JsonObject reply(int success, String result) {
		JsonObject r = new JsonObject();
		r.addProperty("success", success);
		r.addProperty("result", result);
		return r;
	}

	/** The caller's IMSI ("null" is what the app sends when the phone has none). */
	static String imsi(Request req) {
		String imsi = req.get("imsi").trim();
		return "null".equals(imsi) ? "" : imsi;
	}

	private Object register(Request req) {
		String imsi = imsi(req);
		if (imsi.isEmpty()) {
			return reply(4, "无法读取SIM卡的IMSI，不能注册").toString();
		}
		if (req.get("phonenumber").isEmpty()) {
			return reply(4, "手机号码不能为空").toString();
		}
		store.users.put(imsi, new LinkedHashMap<>(req.form));
		return reply(1, "注册成功").toString();
	}

	private Object login(Request req) throws IOException {
		Map<String, String> user = store.users.get(imsi(req));
		if (user == null) {
			return reply(4, "用户未注册").toString();
		}
		// 1 approved; 3 without permission, 7 awaiting review, another a closed account
		int status = Integer.parseInt(user.getOrDefault("status", "1"));
		if (status != 1) {
			return reply(status, status == 3 ? "您没有权限" : status == 7 ? "请等待审核通过" : "账号已停用").toString();
		}
		JsonObject funcs = JsonParser.parseString(AppServer.data("core/functions.json")).getAsJsonObject();
		// a user the data does not place (one who registered) is in the default group
		String group = user.getOrDefault("group", funcs.get("DefaultGroup").getAsString());
		JsonArray granted = funcs.getAsJsonObject("Groups").getAsJsonArray(group);
		JsonArray auth = new JsonArray();
		StringBuilder funcList = new StringBuilder();
		for (JsonElement f : funcs.getAsJsonArray("AuthFuncEx")) {
			String name = f.getAsJsonObject().get("FuncName").getAsString();
			if (granted.contains(new JsonPrimitive(name))) {
				auth.add(f);
				funcList.append(funcList.length() > 0 ? "," : "").append(name);
			}
		}
		JsonObject datas = new JsonObject();
		datas.add("AuthFuncEx", auth);
		JsonObject r = reply(1, "登录成功");
		JsonArray groups = new JsonArray();
		groups.add(group);
		r.add("UserGroup", groups);
		r.addProperty("FuncList", funcList.toString());
		r.addProperty("RegionList", funcs.get("RegionList").getAsString());
		r.addProperty("Msisdn", user.getOrDefault("phonenumber", ""));
		r.add("Datas", datas);
		return GSON.toJson(r);
	}

	private Object config(Request req) throws IOException {
		if (!store.users.containsKey(imsi(req))) {
			return reply(4, "用户未注册").toString();
		}
		JsonObject r = reply(1, "成功");
		r.add("Datas", JsonParser.parseString(AppServer.data("core/config.json")));
		return GSON.toJson(r);
	}

	private Object upload(Request req) {
		String json = req.form.get("reqJSONStr");
		if (json != null) {
			try {
				JsonParser.parseString(json);
			} catch (RuntimeException e) {
				return reply(0, "数据格式错误").toString();
			}
		}
		store.uploads.add(new Store.Upload(req));
		return reply(1, "提交成功").toString();
	}

	/** The HTTP upload test's target: counts what comes and keeps the count, not the bytes. */
	private Object uploadSink(Request req) throws IOException {
		long size = 0;
		byte[] buffer = new byte[65536];
		try (InputStream in = req.stream) {
			for (int n; (n = in.read(buffer)) != -1;) {
				size += n;
			}
		} catch (IOException e) {
			// the test stops its writers when its time is up
		}
		store.uploads.add(new Store.Upload(req, size));
		return reply(1, "上传成功").toString();
	}

	private Object cityRanking(Request req) {
		String net = req.get("net").toLowerCase();
		Map<String, Tally> cities = new LinkedHashMap<>();
		for (SpeedResult r : speedResults()) {
			if (r.net.equals(net)) {
				cities.computeIfAbsent(r.city, Tally::new).add(r);
			}
		}
		return ranking(cities.values());
	}

	private Object townRanking(Request req) {
		String net = req.get("net").toLowerCase();
		String city = req.get("city");
		Map<String, Tally> towns = new LinkedHashMap<>();
		for (SpeedResult r : speedResults()) {
			if (r.net.equals(net) && r.city.equals(city)) {
				towns.computeIfAbsent(r.town, Tally::new).add(r);
			}
		}
		return ranking(towns.values());
	}

	/** Rows [name, people, addresses, tests, average speed], fastest first. */
	private static String ranking(Iterable<Tally> tallies) {
		List<Tally> list = new ArrayList<>();
		tallies.forEach(list::add);
		list.sort((a, b) -> Long.compare(b.speed(), a.speed()));
		JsonArray rows = new JsonArray();
		for (Tally t : list) {
			JsonArray row = new JsonArray();
			row.add(t.name);
			row.add(t.people.size());
			row.add(t.addresses.size());
			row.add(t.tests);
			row.add(t.speed());
			rows.add(row);
		}
		JsonObject r = reply(1, "成功");
		r.add("Datas", rows);
		return GSON.toJson(r);
	}

	/** The stored HTTP speed results, each placed in a city and town and on a network. */
	private List<SpeedResult> speedResults() {
		List<SpeedResult> out = new ArrayList<>();
		for (Store.Upload u : store.uploadsTo(SPEED_RESULTS)) {
			JsonObject data;
			try {
				data = JsonParser.parseString(u.form.getOrDefault("reqJSONStr", "")).getAsJsonObject();
			} catch (RuntimeException e) {
				continue;
			}
			long speedSum = 0;
			int speeds = 0;
			JsonArray http = data.has("http") && data.get("http").isJsonArray() ? data.getAsJsonArray("http") : new JsonArray();
			for (JsonElement e : http) {
				long speed = e.isJsonObject() ? number(e.getAsJsonObject(), "dl_speed") : 0;
				if (speed > 0) {
					speedSum += speed;
					speeds++;
				}
			}
			JsonObject general = data.has("general") && data.get("general").isJsonObject() ? data.getAsJsonObject("general")
					: new JsonObject();
			String net = net(text(general, "networktype", u.form.getOrDefault("networkType", "")));
			if (speeds == 0 || net.isEmpty()) {
				continue;
			}
			SpeedResult r = new SpeedResult();
			r.speed = speedSum / speeds;
			r.net = net;
			r.imsi = text(general, "imsi", u.form.getOrDefault("imsi", ""));
			r.address = text(general, "address", "");
			String[] place = OneKeyRoutes.nearestTown(regions, general);
			r.city = place[0];
			r.town = place[1];
			out.add(r);
		}
		return out;
	}

	/** The network a result was measured on, as the rankings name them: gsm, td, wlan or lte. */
	static String net(String type) {
		String t = type.trim().toUpperCase();
		if (t.contains("WIFI") || t.contains("WLAN")) {
			return "wlan";
		}
		if (t.contains("LTE") || t.equals("13")) {
			return "lte";
		}
		if (t.contains("TD") || t.contains("UMTS") || t.contains("HSPA") || t.contains("HSDPA") || t.contains("HSUPA")
				|| t.matches("3|8|9|10|15|17")) {
			return "td";
		}
		if (t.isEmpty() || t.contains("UNKNOWN") || t.equals("0") || t.contains("未")) {
			return "";
		}
		return "gsm";
	}

	private static long number(JsonObject o, String key) {
		try {
			return o.has(key) ? Math.round(o.get(key).getAsDouble()) : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String text(JsonObject o, String key, String fallback) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? fallback : e.getAsString();
	}

	private Object versions(Request req) throws IOException {
		String type = req.get("type");
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(AppServer.data("core/versions.json")).getAsJsonArray()) {
			JsonObject v = e.getAsJsonObject();
			if (type.isEmpty() || type.equals(v.get("type").getAsString())) {
				list.add(v);
			}
		}
		list.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
		JsonArray rows = new JsonArray();
		for (JsonObject v : list) {
			JsonArray row = new JsonArray();
			row.add(v.get("version"));
			row.add(v.get("date"));
			row.add(v.get("info"));
			rows.add(row);
		}
		JsonObject r = reply(1, "成功");
		r.add("Datas", rows);
		return GSON.toJson(r);
	}

	/** The newest version's package, as the update downloads it: an APK (a zip) holding that version's number and notes. */
	private Object apk(Request req) throws IOException {
		JsonObject newest = null;
		for (JsonElement e : JsonParser.parseString(AppServer.data("core/versions.json")).getAsJsonArray()) {
			JsonObject v = e.getAsJsonObject();
			if (newest == null || v.get("date").getAsString().compareTo(newest.get("date").getAsString()) > 0) {
				newest = v;
			}
		}
		String version = newest.get("version").getAsString();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write((version + "\n" + newest.get("info").getAsString()).getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("assets/update.bin"));
			zip.write(randomBytes(version, 256 * 1024));
		}
		return new AppServer.Reply(200, bytes.toByteArray(), "application/vnd.android.package-archive");
	}

	private static byte[] randomBytes(String seed, int size) {
		byte[] b = new byte[size];
		new Random(seed.hashCode()).nextBytes(b);
		return b;
	}

	private static final class SpeedResult {
		String city, town, net, imsi, address;
		long speed;
	}

	/** What a ranking row sums up: who tested, where, how often and how fast. */
	private static final class Tally {
		final String name;
		final Set<String> people = new HashSet<>();
		final Set<String> addresses = new HashSet<>();
		int tests;
		long speedSum;

		Tally(String name) {
			this.name = name;
		}

		void add(SpeedResult r) {
			people.add(r.imsi);
			if (!r.address.isEmpty()) {
				addresses.add(r.address);
			}
			tests++;
			speedSum += r.speed;
		}

		long speed() {
			return tests == 0 ? 0 : speedSum / tests;
		}
	}
}
