/*
 * Part of the stand-in for the app's server: one request, its form fields whether sent as a form, as a
 * gzip-compressed form without Content-Encoding (the upload queue's type 1), as multipart or in the query.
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

	Request(HttpExchange ex) throws IOException {
		path = ex.getRequestURI().getPath();
		method = ex.getRequestMethod();
		remoteAddress = ex.getRemoteAddress().getAddress().getHostAddress();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		contentType = type == null ? "" : type;
		byte[] raw;
		try (InputStream in = ex.getRequestBody()) {
			raw = in.readAllBytes();
		}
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
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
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
