/*
 * Part of the stand-in for the app's server: what it keeps while it runs (users by IMSI, what was uploaded).
 */
package appserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Store {
	/** Users by IMSI: the registration form, or the fields users.json gives them (with their status and group). */
	public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
	/** Every upload received, in order. */
	public final List<Upload> uploads = new CopyOnWriteArrayList<>();

	/** One stored upload: the path it came to, its fields and files. */
	public static final class Upload {
		public final String path;
		public final Map<String, String> form;
		public final Map<String, byte[]> files;
		public final byte[] body;
		/** Bytes received: the body's length, or what a streamed route counted. */
		public final long size;

		public Upload(Request req) {
			this(req, req.body.length);
		}

		public Upload(Request req, long size) {
			path = req.path;
			form = req.form;
			files = req.files;
			body = req.body;
			this.size = size;
		}
	}

	/** The uploads that came to path. */
	public List<Upload> uploadsTo(String path) {
		List<Upload> out = new java.util.ArrayList<>();
		for (Upload u : uploads) {
			if (u.path.equalsIgnoreCase(path)) {
				out.add(u);
			}
		}
		return out;
	}
}
