/*
 * Stands in for the app server's ranking paths of the performance screens (pm): the city ranking of every test
 * kind, the town ranking of one city and a user's personal rank, all computed from the results the app uploaded
 * to this stand-in (CoreRoutes keeps them). A result is placed on its network (GSM, TD, LTE, WIFI) and in the
 * town of core/regions.json nearest to where it was measured.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

public final class OneKeyRoutes {
	/** The ranking tabs in the order of the reply's Datas, Datas2 .. Datas7 (PmMainView reads Datas6 as WLAN). */
	static final String[] KINDS = { "无线测速", "上网测试", "覆盖测试", "语音测试", "视频测试", "WLAN测试", "一键测试" };
	private static final String UNKNOWN = "未知";

	private final Store store;
	private final JsonArray regions;

	private OneKeyRoutes(Store store) throws IOException {
		this.store = store;
		regions = JsonParser.parseString(AppServer.data("core/regions.json")).getAsJsonArray();
	}

	public static void register(AppServer s) throws IOException {
		OneKeyRoutes r = new OneKeyRoutes(s.store);
		s.route("/uep/TestCityRanking.aspx", r::cityRanking);
		s.route("/uep/TestTownRanking.aspx", r::townRanking);
		s.route("/uep/PersonTestRank.aspx", r::personRank);
	}

	/** Datas..Datas7: [network, city, people, addresses, tests, average] for each test kind, best first. */
	private Object cityRanking(Request req) {
		List<Result> results = results(days(req));
		JsonObject reply = CoreRoutes.reply(1, "成功");
		for (int i = 0; i < KINDS.length; i++) {
			Map<String, Tally> groups = new LinkedHashMap<>();
			for (Result r : results) {
				if (r.kind.equals(KINDS[i])) {
					groups.computeIfAbsent(r.net + "\t" + r.city, k -> new Tally()).add(r);
				}
			}
			JsonArray rows = new JsonArray();
			for (Map.Entry<String, Tally> e : sorted(groups)) {
				String[] key = e.getKey().split("\t");
				rows.add(row(e.getValue(), key[0], key[1]));
			}
			reply.add(i == 0 ? "Datas" : "Datas" + (i + 1), rows);
		}
		return CoreRoutes.GSON.toJson(reply);
	}

	/** Datas: [town, people, addresses, tests, average] of one test kind, network ("全部": any) and city. */
	private Object townRanking(Request req) {
		String kind = req.get("type");
		String net = req.get("net");
		String city = req.get("city");
		Map<String, Tally> towns = new LinkedHashMap<>();
		for (Result r : results(days(req))) {
			if (r.kind.equals(kind) && r.city.equals(city) && ("全部".equals(net) || r.net.equals(net))) {
				towns.computeIfAbsent(r.town, k -> new Tally()).add(r);
			}
		}
		JsonArray rows = new JsonArray();
		for (Map.Entry<String, Tally> e : sorted(towns)) {
			rows.add(row(e.getValue(), e.getKey()));
		}
		JsonObject reply = CoreRoutes.reply(1, "成功");
		reply.add("Datas", rows);
		return CoreRoutes.GSON.toJson(reply);
	}

	/** Datas: the caller's tests in the month of "time", their rank among all testers and the gaps to the neighbours. */
	private Object personRank(Request req) {
		String imsi = CoreRoutes.imsi(req);
		Map<String, String> user = store.users.get(imsi);
		if (user == null) {
			return CoreRoutes.reply(4, "用户未注册").toString();
		}
		String month = req.get("time").length() >= 7 ? req.get("time").substring(0, 7) : "";
		Map<String, Integer> counts = new LinkedHashMap<>();
		counts.put(imsi, 0);
		for (Result r : results(0)) {
			if (r.starttime.startsWith(month)) {
				counts.merge(r.imsi, 1, Integer::sum);
			}
		}
		List<Integer> order = new ArrayList<>(counts.values());
		order.sort((a, b) -> b - a);
		int mine = counts.get(imsi);
		int rank = order.indexOf(mine);
		JsonObject datas = new JsonObject();
		datas.addProperty("手机号码", user.getOrDefault("phonenumber", ""));
		datas.addProperty("测试次数", mine);
		datas.addProperty("排名", rank + 1);
		datas.addProperty("差距", rank == 0 ? 0 : order.get(rank - 1) - mine);
		int below = order.lastIndexOf(mine) + 1;
		datas.addProperty("领先", below < order.size() ? mine - order.get(below) : 0);
		JsonObject reply = CoreRoutes.reply(1, "成功");
		reply.add("Datas", datas);
		return CoreRoutes.GSON.toJson(reply);
	}

	private static int days(Request req) {
		try {
			return Integer.parseInt(req.get("days").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<Map.Entry<String, Tally>> sorted(Map<String, Tally> groups) {
		List<Map.Entry<String, Tally>> list = new ArrayList<>(groups.entrySet());
		list.sort((a, b) -> Double.compare(b.getValue().average(), a.getValue().average()));
		return list;
	}

	private static JsonArray row(Tally t, String... names) {
		JsonArray row = new JsonArray();
		for (String n : names) {
			row.add(n);
		}
		row.add(t.people.size());
		row.add(t.addresses.size());
		row.add(t.tests);
		row.add(Math.round(t.average() * 100) / 100.0);
		return row;
	}

	/** Every stored result of a ranked test kind with a value, measured in the last "days" days (0: any time). */
	private List<Result> results(int days) {
		List<Result> out = new ArrayList<>();
		long since = days > 0 ? System.currentTimeMillis() - days * 86400000L : 0;
		for (Store.Upload u : store.uploads) {
			for (JsonObject data : contents(u)) {
				Result r = result(data, u);
				if (r != null && (since == 0 || r.time == 0 || r.time >= since)) {
					out.add(r);
				}
			}
		}
		return out;
	}

	/** What an upload holds: its reqJSONStr, or one object per coverage test in a CapturedFile zip. */
	private static List<JsonObject> contents(Store.Upload u) {
		List<JsonObject> out = new ArrayList<>();
		String json = u.form.get("reqJSONStr");
		if (json != null) {
			try {
				out.add(JsonParser.parseString(json).getAsJsonObject());
			} catch (RuntimeException e) {
				// not a result
			}
		} else if (u.path.equalsIgnoreCase("/submit/CapturedFile.aspx")) {
			// Coverage files: one {"type":..,"data":{..}} a line; "main" lines are the serving cell samples.
			JsonObject test = new JsonObject();
			JsonArray main = new JsonArray();
			test.add("cap_main", main);
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(u.body))) {
				while (zip.getNextEntry() != null) {
					BufferedReader in = new BufferedReader(new InputStreamReader(zip, StandardCharsets.UTF_8));
					for (String line; (line = in.readLine()) != null;) {
						JsonObject o = JsonParser.parseString(line).getAsJsonObject();
						String type = o.get("type").getAsString();
						if (type.equals("general")) {
							test.add("general", o.get("data"));
						} else if (type.equals("main")) {
							main.add(o.get("data"));
						}
					}
				}
			} catch (IOException | RuntimeException e) {
				// not a coverage file
			}
			if (test.has("general")) {
				out.add(test);
			}
		}
		return out;
	}

	/** The result of one test, or null when it is no ranked kind, has no network or no measured value. */
	private Result result(JsonObject data, Store.Upload u) {
		JsonObject general = object(data, "general");
		String type = text(general, "type");
		Result r = new Result();
		for (String kind : KINDS) {
			if (type.startsWith(kind)) {
				r.kind = kind;
			}
		}
		if (type.startsWith("全息测试")) {
			r.kind = "一键测试";
		}
		String net = CoreRoutes.net(text(general, "networktype").isEmpty() ? u.form.getOrDefault("networkType", "")
				: text(general, "networktype"));
		r.net = net.equals("wlan") ? "WIFI" : net.toUpperCase();
		if (r.kind == null || net.isEmpty()) {
			return null;
		}
		List<Double> values = new ArrayList<>();
		if (r.kind.equals("语音测试")) {
			collect(data.get("dpt_call"), "rxlev", values);
		} else if (r.kind.equals("覆盖测试")) {
			collect(data.get("cap_main"), "rxlev", values);
		} else if (r.kind.equals("视频测试")) {
			collect(data.get("video"), "fluency", values);
		} else {
			collect(data.get("http"), "dl_speed", values);
		}
		if (values.isEmpty()) {
			return null;
		}
		double sum = 0;
		for (double v : values) {
			sum += v;
		}
		r.value = sum / values.size();
		r.imsi = text(general, "imsi").isEmpty() ? u.form.getOrDefault("imsi", "") : text(general, "imsi");
		r.address = text(general, "address");
		r.starttime = text(general, "starttime");
		try {
			r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.starttime).getTime();
		} catch (ParseException e) {
			r.time = 0;
		}
		String[] place = nearestTown(regions, general);
		r.city = place[0];
		r.town = place[1];
		return r;
	}

	/** The non-zero values of key in an object or an array of objects. */
	private static void collect(JsonElement e, String key, List<Double> values) {
		if (e == null) {
			return;
		}
		List<JsonElement> items = new ArrayList<>();
		if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(items::add);
		} else {
			items.add(e);
		}
		for (JsonElement item : items) {
			if (item.isJsonObject() && item.getAsJsonObject().has(key)) {
				try {
					double v = item.getAsJsonObject().get(key).getAsDouble();
					if (v != 0) {
						values.add(v);
					}
				} catch (RuntimeException ignored) {
					// not a number
				}
			}
		}
	}

	/**
	 * The city and town of regions whose centre is nearest to where a result was measured, or 未知 for both when it
	 * carries no position.
	 */
	static String[] nearestTown(JsonArray regions, JsonObject general) {
		String[] place = { UNKNOWN, UNKNOWN };
		double lat = 0, lng = 0;
		for (String kind : new String[] { "wgs84_end", "wgs84_start", "baidu_end", "baidu_start" }) {
			lat = degrees(number(general, "latitude_" + kind));
			lng = degrees(number(general, "longitude_" + kind));
			if (lat != 0 && lng != 0) {
				break;
			}
		}
		if (lat == 0 || lng == 0) {
			return place;
		}
		double best = Double.MAX_VALUE;
		for (JsonElement c : regions) {
			for (JsonElement t : c.getAsJsonObject().getAsJsonArray("towns")) {
				JsonObject town = t.getAsJsonObject();
				double dLat = town.get("lat").getAsDouble() - lat;
				double dLng = (town.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
				if (dLat * dLat + dLng * dLng < best) {
					best = dLat * dLat + dLng * dLng;
					place[0] = c.getAsJsonObject().get("city").getAsString();
					place[1] = town.get("town").getAsString();
				}
			}
		}
		return place;
	}

	/** Coordinates come in degrees or, as the app keeps them in ints, in millionths of a degree; -1 is none. */
	private static double degrees(double v) {
		return v == -1 ? 0 : Math.abs(v) > 1000 ? v / 1e6 : v;
	}

	private static double number(JsonObject o, String key) {
		try {
			return o.has(key) ? o.get(key).getAsDouble() : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static JsonObject object(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static final class Result {
		String kind, net, city, town, imsi, address, starttime;
		long time;
		double value;
	}

	/** What a ranking row sums up: who tested, where, how often and the average value. */
	private static final class Tally {
		final Set<String> people = new HashSet<>();
		final Set<String> addresses = new HashSet<>();
		int tests;
		double sum;

		void add(Result r) {
			people.add(r.imsi);
			if (!r.address.isEmpty()) {
				addresses.add(r.address);
			}
			tests++;
			sum += r.value;
		}

		double average() {
			return tests == 0 ? 0 : sum / tests;
		}
	}
}
