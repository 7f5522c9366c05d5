/*
 * Stands in for the app server's WLAN and task paths: the AP list (data/wlan/aps.csv, paged as asked), the
 * scheduled tasks and their details (data/wlan/tasks.json; a task past its end time is reported as ended).
 * It also plays a hotspot's captive portal, which a device can't have here: a gateway on 127.0.0.1:18082 that
 * answers the web requests a test sends it (as a proxy) with a redirect to the portal's sign-in page until the
 * client signs in, and the portal's pages under /wlan/portal/ that check the accounts of data/wlan/portal.json.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class WlanRoutes {
	/** The port of the hotspot's gateway. */
	public static final int GATEWAY_PORT = 18082;
	/** Portal pages are in GBK, as the app reads them. */
	private static final Charset GBK = Charset.forName("GBK");
	private static final String PORTAL = "/wlan/portal/";

	/** Clients (by address) signed in at the portal, and the sign-ins and sign-outs it has seen. */
	public static final Set<String> online = ConcurrentHashMap.newKeySet();
	public static final java.util.List<String> portalLog = new java.util.concurrent.CopyOnWriteArrayList<>();

	private WlanRoutes() {
	}

	public static void register(AppServer s) throws IOException {
		s.route("/wlan/GetWlanApList.aspx", WlanRoutes::apList);
		s.route("/uep/GetTaskList.aspx", req -> taskList());
		s.route("/uep/GetTaskInfo.aspx", WlanRoutes::taskInfo);
		s.route(PORTAL + "index.html", req -> page(loginForm("")));
		s.route(PORTAL + "login.aspx", WlanRoutes::login);
		s.route(PORTAL + "logout.aspx", WlanRoutes::logout);
		ServerSocket gateway = new ServerSocket(GATEWAY_PORT, 50, InetAddress.getByName("127.0.0.1"));
		AppServer.closeWith(gateway);
		Thread t = new Thread(() -> gateway(gateway), "wlan-gateway");
		t.setDaemon(true);
		t.start();
	}

	/** One page of the AP list: rows [mac, hotspot, AP name], pageIndex counted from 1. */
	private static Object apList(Request req) throws IOException {
		String[] lines = AppServer.data("wlan/aps.csv").trim().split("\n");
		int size = Math.max(1, number(req.get("pageCount"), 2000));
		int index = Math.max(1, number(req.get("pageIndex"), 1));
		JsonArray rows = new JsonArray();
		for (int i = 1 + (index - 1) * size; i < lines.length && rows.size() < size; i++) {
			JsonArray row = new JsonArray();
			for (String field : lines[i].trim().split(",")) {
				row.add(field);
			}
			rows.add(row);
		}
		JsonObject r = CoreRoutes.reply(1, "成功");
		r.addProperty("TotalCount", lines.length - 1);
		r.add("Datas", rows);
		return CoreRoutes.GSON.toJson(r);
	}

	/** Rows [name, task id, status]; a published task whose end time has passed is reported as ended. */
	private static Object taskList() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JsonArray rows = new JsonArray();
		for (JsonElement e : tasks()) {
			JsonObject t = e.getAsJsonObject();
			String status = t.get("status").getAsString();
			if (status.equals("已发布") && t.get("结束时间").getAsString().compareTo(now) < 0) {
				status = "已结束";
			}
			JsonArray row = new JsonArray();
			row.add(t.get("name").getAsString());
			row.add(t.get("任务ID").getAsString());
			row.add(status);
			rows.add(row);
		}
		JsonObject r = CoreRoutes.reply(1, "成功");
		r.add("Datas", rows);
		return CoreRoutes.GSON.toJson(r);
	}

	/** The task's details; its configuration goes as JSON text, as the app stores it. */
	private static Object taskInfo(Request req) throws Exception {
		for (JsonElement e : tasks()) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("任务ID").getAsString().equals(req.get("taskid"))) {
				JsonObject datas = t.deepCopy();
				datas.remove("name");
				datas.remove("status");
				datas.addProperty("测试配置项", t.get("测试配置项").toString());
				JsonObject r = CoreRoutes.reply(1, "成功");
				r.add("datas", datas);
				return CoreRoutes.GSON.toJson(r);
			}
		}
		return CoreRoutes.reply(0, "任务不存在").toString();
	}

	private static JsonArray tasks() throws IOException {
		return JsonParser.parseString(AppServer.data("wlan/tasks.json")).getAsJsonArray();
	}

	/**
	 * The hotspot's gateway, a proxy: the web as is for a signed-in client, else a redirect to the portal.
	 * (A plain socket server, as HttpServer routes by path and a proxied request for a bare host has none.)
	 */
	private static void gateway(ServerSocket server) {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					// the request line and headers; what is asked for does not matter here
				}
				String client = socket.getInetAddress().getHostAddress();
				byte[] body = "<html><head><title>百度一下</title></head><body>online</body></html>".getBytes(GBK);
				String head = online.contains(client)
						? "HTTP/1.1 200 OK\r\nContent-Type: text/html;charset=GBK\r\nContent-Length: " + body.length + "\r\n"
						: "HTTP/1.1 302 Found\r\nLocation: " + AppServer.url(PORTAL + "index.html?wlanuserip=" + client)
								+ "\r\nContent-Length: 0\r\n";
				OutputStream out = socket.getOutputStream();
				out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				if (online.contains(client)) {
					out.write(body);
				}
				out.flush();
			} catch (IOException e) {
				// the client went away
			}
		}
	}

	/** Signs the client in when USER and PWD name an account; the page then holds the sign-out form. */
	private static Object login(Request req) throws IOException {
		String user = req.get("USER");
		boolean known = false;
		for (JsonElement a : JsonParser.parseString(AppServer.data("wlan/portal.json")).getAsJsonObject()
				.getAsJsonArray("accounts")) {
			JsonObject account = a.getAsJsonObject();
			known |= account.get("user").getAsString().equals(user) && account.get("pwd").getAsString().equals(req.get("PWD"));
		}
		if (!known) {
			portalLog.add("refused " + user);
			return page(loginForm("帐号或密码错误"));
		}
		online.add(req.remoteAddress);
		portalLog.add("login " + user + " " + req.get("clienttype"));
		return page("<p>认证成功</p>\n<form name=\"loginform\" method=\"post\" action=\"" + AppServer.url(PORTAL + "logout.aspx")
				+ "\">\n<input type=\"hidden\" name=\"wlanuserip\" value=\"" + req.remoteAddress + "\"/>\n"
				+ "<input type=\"hidden\" name=\"USER\" value=\"" + user + "\"/>\n<input type=\"submit\" name=\"logout\" value=\"下线\"/>\n</form>");
	}

	private static Object logout(Request req) {
		boolean was = online.remove(req.remoteAddress);
		portalLog.add((was ? "logout " : "not online ") + req.get("USER"));
		return page(was ? "<p>下线成功</p>" : "<p>您尚未登录</p>");
	}

	private static String loginForm(String message) {
		return "<p>" + message + "</p>\n<form name=\"loginform\" method=\"post\" action=\"" + AppServer.url(PORTAL + "login.aspx")
				+ "\">\n<input type=\"hidden\" name=\"wlanacname\" value=\"stand-in-ac\"/>\n"
				+ "<input type=\"hidden\" name=\"clienttype\" value=\"\"/>\n<input type=\"hidden\" name=\"forceflag\" value=\"0\"/>\n"
				+ "<input type=\"hidden\" name=\"pwdtype\" value=\"0\"/>\n<input type=\"text\" name=\"USER\" value=\"\"/>\n"
				+ "<input type=\"password\" name=\"PWD\" value=\"\"/>\n</form>";
	}

	private static AppServer.Reply page(String content) {
		String html = "<html><head><title>WLAN</title></head><body>\n" + content + "\n</body></html>";
		return new AppServer.Reply(200, html.getBytes(GBK), "text/html;charset=GBK");
	}

	private static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
