/*
 * Part of the stand-in for the app's server: one request, its form fields whether sent as a form, as a
 * gzip-compressed form without Content-Encoding (the upload queue's type 1), as multipart or in the query.
 * A form value the app writes as raw JSON (the upload queue's "reqJSONStr={...}") is taken whole, up to its
 * closing bracket, whatever '&' or '%' it holds.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class Request {
	public final String path;
	public final String method;
	public final String remoteAddress;
	public final String contentType;
	public final byte[] body;
	/** Form fields from the query, the form body or the multipart text parts. */
	public final Map<String, String> form = new LinkedHashMap<>();
	/** Multipart file parts: file name to content. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	/** The unread body, for a route registered with AppServer.streamRoute (body is then empty). */
	public final InputStream stream;

	Request(HttpExchange ex, boolean readBody) throws IOException {
		path = ex.getRequestURI().getPath();
		method = ex.getRequestMethod();
		remoteAddress = ex.getRemoteAddress().getAddress().getHostAddress();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		contentType = type == null ? "" : type;
		byte[] raw = new byte[0];
		if (readBody) {
			try (InputStream in = ex.getRequestBody()) {
				raw = in.readAllBytes();
			}
		}
		stream = readBody ? null : ex.getRequestBody();
		if (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) {
			try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
				raw = in.readAllBytes();
			}
		}
		body = raw;
		parseForm(ex.getRequestURI().getRawQuery());
		if (contentType.startsWith("multipart/")) {
			parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9));
		} else if (!contentType.startsWith("application/zip") && !contentType.startsWith("application/octet-stream")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** A form field, or "" when absent. */
	public String get(String name) {
		String v = form.get(name);
		return v == null ? "" : v;
	}

	private void parseForm(String text) {
		if (text == null) {
			return;
		}
		int i = 0;
		while (i < text.length()) {
			int eq = text.indexOf('=', i);
			int amp = text.indexOf('&', i);
			if (eq < 0) {
				break;
			}
			if (amp >= 0 && amp < eq) {
				i = amp + 1;
				continue;
			}
			String name = decode(text.substring(i, eq));
			int end = jsonEnd(text, eq + 1);
			if (end > 0) {
				form.put(name, text.substring(eq + 1, end));
			} else {
				end = text.indexOf('&', eq + 1);
				if (end < 0) {
					end = text.length();
				}
				form.put(name, decode(text.substring(eq + 1, end)));
			}
			i = end + 1;
		}
	}

	/** The end of a raw JSON object or array starting at from, or -1 when none starts there or it is cut off. */
	private static int jsonEnd(String text, int from) {
		if (from >= text.length() || (text.charAt(from) != '{' && text.charAt(from) != '[')) {
			return -1;
		}
		int depth = 0;
		boolean inString = false;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if ((c == '}' || c == ']') && --depth == 0) {
				return i + 1;
			}
		}
		return -1;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(String boundary) {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fileName != null) {
				files.put(fileName, bytes);
			} else if (name != null) {
				form.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
