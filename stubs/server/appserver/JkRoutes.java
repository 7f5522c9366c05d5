/*
 * Stands in for the app server's group-customer paths (the jk screens): the customer names and test scenes
 * offered with a speed test, and the customers on the GIS map and in its search, each with what the speed
 * results uploaded for it add up to. Customers and scenes come from stubs/server/data/jk (clients.csv,
 * scenes.txt); the results are the uploads the server stored.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JkRoutes {
	/** The columns of a customer row, as the app reads them by index (1 speed, 4 name, 5 number, 7 lng, 8 lat). */
	private static final String[] COLUMNS = { "平均场强", "平均下载速率", "平均上传速率", "下载峰值速率", "集团客户名称", "集团编号",
			"地址", "经度", "纬度", "测试次数", "客户经理", "联系电话" };

	/** One row of clients.csv. */
	static final class Client {
		String number, name, address, manager, phone;
		Double lng, lat;
	}

	private final Store store;
	private final List<Client> clients;
	private final List<String> scenes = new ArrayList<>();

	private JkRoutes(Store store) throws IOException {
		this.store = store;
		clients = loadClients();
		for (String line : AppServer.data("jk/scenes.txt").split("\n")) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				scenes.add(line.trim());
			}
		}
	}

	public static void register(AppServer s) throws IOException {
		JkRoutes jk = new JkRoutes(s.store);
		s.route("/gz/GetClientName.mt", jk::clientNames);
		s.route("/gz/GetTestScene.mt", jk::testScenes);
		s.route("/gz/GetGroupClient.mt", jk::groupClients);
		s.route("/gz/SearchClientName.mt", jk::searchClients);
	}

	static List<Client> loadClients() throws IOException {
		List<Client> list = new ArrayList<>();
		for (String line : AppServer.data("jk/clients.csv").split("\n")) {
			if (line.startsWith("#") || line.startsWith("集团编号,") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split(",", -1);
			Client c = new Client();
			c.number = f[0];
			c.name = f[1];
			c.address = f[2];
			c.lng = f[3].isEmpty() ? null : Double.valueOf(f[3]);
			c.lat = f[4].isEmpty() ? null : Double.valueOf(f[4]);
			c.manager = f[5];
			c.phone = f[6].trim();
			list.add(c);
		}
		return list;
	}

	/** Only registered users get the customer lists. */
	private boolean registered(Request req) {
		return store.users.containsKey(CoreRoutes.imsi(req));
	}

	private static String unregistered() {
		return CoreRoutes.reply(4, "用户未注册").toString();
	}

	/** Datas: [{"集团客户名称": name}] for every customer. */
	private Object clientNames(Request req) {
		if (!registered(req)) {
			return unregistered();
		}
		JsonArray datas = new JsonArray();
		for (Client c : clients) {
			JsonObject o = new JsonObject();
			o.addProperty("集团客户名称", c.name);
			datas.add(o);
		}
		JsonObject r = CoreRoutes.reply(1, "成功");
		r.add("Datas", datas);
		return CoreRoutes.GSON.toJson(r);
	}

	/** Datas: [{"名称": scene}]. */
	private Object testScenes(Request req) {
		if (!registered(req)) {
			return unregistered();
		}
		JsonArray datas = new JsonArray();
		for (String scene : scenes) {
			JsonObject o = new JsonObject();
			o.addProperty("名称", scene);
			datas.add(o);
		}
		JsonObject r = CoreRoutes.reply(1, "成功");
		r.add("Datas", datas);
		return CoreRoutes.GSON.toJson(r);
	}

	/** Every customer with its results, for the map. */
	private Object groupClients(Request req) {
		if (!registered(req)) {
			return unregistered();
		}
		return table(clients, clients.size()).toString();
	}

	/**
	 * keyword: part of a customer's name or number; pageIndex counts from 0, pageCount rows a page;
	 * totalCount is the number of matches on all pages.
	 */
	private Object searchClients(Request req) {
		if (!registered(req)) {
			return unregistered();
		}
		String keyword = req.get("keyword").trim().toLowerCase();
		int pageIndex = parse(req.get("pageIndex"), 0);
		int pageCount = Math.max(1, parse(req.get("pageCount"), 10));
		List<Client> found = new ArrayList<>();
		for (Client c : clients) {
			if (!keyword.isEmpty() && (c.name.toLowerCase().contains(keyword) || c.number.contains(keyword))) {
				found.add(c);
			}
		}
		int from = Math.min(found.size(), Math.max(0, pageIndex) * pageCount);
		int to = Math.min(found.size(), from + pageCount);
		return table(found.subList(from, to), found.size()).toString();
	}

	private static int parse(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** {"Columns":[...],"Datas":[[row]...],"totalCount":n}; a customer without a position has null coordinates. */
	private JsonObject table(List<Client> list, int totalCount) {
		JsonArray columns = new JsonArray();
		for (String c : COLUMNS) {
			columns.add(c);
		}
		JsonArray datas = new JsonArray();
		for (Client c : list) {
			Results res = results(c.name);
			JsonArray row = new JsonArray();
			row.add(res.rxlev());
			row.add(res.average(res.dlSum, res.dlCount));
			row.add(res.average(res.ulSum, res.ulCount));
			row.add(res.dlMax);
			row.add(c.name);
			row.add(c.number);
			row.add(c.address);
			row.add(c.lng == null ? JsonNull.INSTANCE : new JsonPrimitive(c.lng));
			row.add(c.lat == null ? JsonNull.INSTANCE : new JsonPrimitive(c.lat));
			row.add(res.tests);
			row.add(c.manager);
			row.add(c.phone);
			datas.add(row);
		}
		JsonObject r = CoreRoutes.reply(1, "成功");
		r.add("Columns", columns);
		r.add("Datas", datas);
		r.addProperty("totalCount", totalCount);
		return r;
	}

	/** What the speed results uploaded for one customer add up to. */
	private static final class Results {
		int tests, rxlevCount, dlCount, ulCount;
		long rxlevSum, dlSum, ulSum, dlMax;

		long average(long sum, int count) {
			return count == 0 ? 0 : Math.round((double) sum / count);
		}

		/** Average signal in dBm, 0 when no test measured one. */
		long rxlev() {
			return average(rxlevSum, rxlevCount);
		}
	}

	/** The speed results whose general.clientname is name: their download, upload and signal figures. */
	private Results results(String name) {
		Results res = new Results();
		for (Store.Upload u : store.uploadsTo(CoreRoutes.SPEED_RESULTS)) {
			JsonObject data;
			try {
				data = JsonParser.parseString(u.form.getOrDefault("reqJSONStr", "")).getAsJsonObject();
			} catch (RuntimeException e) {
				continue;
			}
			JsonObject general = object(data, "general");
			if (!general.has("clientname") || !name.equals(general.get("clientname").getAsString().trim())) {
				continue;
			}
			res.tests++;
			for (JsonElement e : array(data, "http")) {
				JsonObject http = e.getAsJsonObject();
				long speed = number(http, "dl_speed");
				if (speed > 0) {
					res.dlSum += speed;
					res.dlCount++;
				}
				res.dlMax = Math.max(res.dlMax, number(http, "dl_maxspeed"));
				long rxlev = number(http, "rxlev");
				if (rxlev < 0) {
					res.rxlevSum += rxlev;
					res.rxlevCount++;
				}
			}
			for (JsonElement e : array(data, "http_upload")) {
				long speed = number(e.getAsJsonObject(), "ul_speed");
				if (speed > 0) {
					res.ulSum += speed;
					res.ulCount++;
				}
			}
		}
		return res;
	}

	private static JsonObject object(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
	}

	private static JsonArray array(JsonObject o, String key) {
		JsonArray out = new JsonArray();
		if (o.has(key) && o.get(key).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				if (e.isJsonObject()) {
					out.add(e);
				}
			}
		}
		return out;
	}

	private static long number(JsonObject o, String key) {
		try {
			return o.has(key) ? Math.round(o.get(key).getAsDouble()) : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
