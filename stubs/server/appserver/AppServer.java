/*
 * Stands in for the app's server, which can't be had here: a small working replacement on localhost
 * (com.sun.net.httpserver). Each area of the app registers its paths in a class of its own in this package
 * (see AREAS); the app finds the server through R.string.server_host_release(2). Beside it runs a mail server
 * (GreenMail) that keeps the mails it receives: the app's crash reports, sent to R.string.crash_mail_host and
 * crash_mail_port.
 */
package appserver;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class AppServer {
	/** The port named by R.string.server_host_release and server_host_release2. */
	public static final int PORT = 18080;
	/** The mail server's port, named by R.string.crash_mail_port. */
	public static final int MAIL_PORT = 18025;
	/** The classes that register the paths of each area: a static register(AppServer) each; absent ones are skipped. */
	private static final String[] AREAS = { "CoreRoutes", "SpeedRoutes", "VoiceRoutes", "OneKeyRoutes", "ScenesRoutes",
			"MapRoutes", "WlanRoutes", "JkRoutes" };

	private static AppServer instance;

	private final HttpServer http;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	/** Paths whose request body the route reads itself from Request.stream (large uploads). */
	private final Set<String> streamed = ConcurrentHashMap.newKeySet();
	/** What the server keeps: users, uploads, files. */
	public final Store store = new Store();
	/** The mail server: it takes any account's login and keeps what it receives (getReceivedMessages). */
	public final GreenMail mail = new GreenMail(new ServerSetup(MAIL_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

	/**
	 * Each Robolectric sandbox (a test class with its own graphics mode or shadows) loads these classes anew, so a
	 * stand-in an earlier sandbox of this JVM started still holds the ports: it leaves its stop here, where every
	 * sandbox sees it.
	 */
	private static final String RUNNING = "appserver.running";
	/** The servers the routes start beside this one (FTP, a gateway): they stop with it. */
	private static final List<Closeable> besides = new CopyOnWriteArrayList<>();

	/** Starts the server once and returns it; later calls return the running one. */
	public static synchronized AppServer start() throws IOException {
		if (instance == null) {
			Object earlier = System.getProperties().get(RUNNING);
			if (earlier instanceof Runnable) {
				((Runnable) earlier).run();
			}
			instance = new AppServer();
			System.getProperties().put(RUNNING, (Runnable) instance::stop);
		}
		return instance;
	}

	/** A server a route starts beside this one: closed when the stand-in stops. */
	public static void closeWith(Closeable server) {
		besides.add(server);
	}

	private void stop() {
		http.stop(0);
		for (Closeable c : besides) {
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}
		besides.clear();
	}

	private AppServer() throws IOException {
		for (String area : AREAS) {
			try {
				Class.forName("appserver." + area).getMethod("register", AppServer.class).invoke(null, this);
			} catch (ClassNotFoundException e) {
				// that area has no paths yet
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(area, e);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "appserver");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		mail.start();
		closeWith(mail::stop);
	}

	/** Answers path (as the app writes it, e.g. "/login/LoginAction.aspx") with route. */
	public void route(String path, Route route) {
		routes.put(path.toLowerCase(), route);
	}

	/** Like route, but the body is left unread for the route to take from Request.stream. */
	public void streamRoute(String path, Route route) {
		streamed.add(path.toLowerCase());
		route(path, route);
	}

	/** The text of a data file under stubs/server/data (e.g. "core/config.json"), read from the project root. */
	public static String data(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/server/data", path)), StandardCharsets.UTF_8);
	}

	/** "http://127.0.0.1:PORT" + path: for targets the server itself serves (downloads, uploads, pages). */
	public static String url(String path) {
		return "http://127.0.0.1:" + PORT + path;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().toLowerCase();
		Route route = routes.get(path);
		int status = 200;
		byte[] body;
		String type;
		try {
			if (route == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			} else {
				Object reply = route.handle(new Request(ex, !streamed.contains(path)));
				if (reply instanceof Reply) {
					Reply r = (Reply) reply;
					status = r.status;
					body = r.body;
					type = r.contentType;
				} else if (reply instanceof byte[]) {
					body = (byte[]) reply;
					type = "application/octet-stream";
				} else {
					body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
					type = "text/plain;charset=UTF-8";
				}
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		try {
			send(ex, status, body, type);
		} catch (IOException e) {
			// the client went away before the whole reply (a speed test cuts its downloads short)
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** What a route answers: a String (one line of JSON or text), a byte[] or a Reply. */
	public interface Route {
		Object handle(Request req) throws Exception;
	}

	/** A reply with its own status and content type. */
	public static final class Reply {
		final int status;
		final byte[] body;
		final String contentType;

		public Reply(int status, byte[] body, String contentType) {
			this.status = status;
			this.body = body;
			this.contentType = contentType;
		}
	}
}
