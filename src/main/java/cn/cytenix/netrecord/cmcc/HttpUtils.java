/*
 * Sends HTTP GET and form-encoded POST requests over connections built by getConnection and
 * returns the response body decoded as GBK text. Callers first obtain a connection from
 * getConnection, then pass it to doGet or doPost. Both methods read the reply through
 * readResponseData and readStream. One static cookie is shared by every call: the first Set-Cookie
 * seen is kept and sent on all later requests. Non-200 responses are logged and give null.
 */
package cn.cytenix.netrecord.cmcc;

import cn.cytenix.util.MyLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils
{
	public static final int SOCKET_TIMEOUT = 30000;
	/**
	 * Shared by all calls and threads. It holds only the part before the first semicolon of the
	 * first Set-Cookie header seen, and later headers do not replace it while it is non-null.
	 */
	public static String cookie = null;

	/**
	 * The connection must not be connected yet, because the Cookie header has to be set before
	 * readResponseData opens it. szUrl is not used. Returns null for a null connection or a
	 * non-200 response.
	 */
	public static String doGet(URLConnection urlCon, String szUrl) throws SocketTimeoutException, IOException, Exception
	{
		if (urlCon == null)
			return null;
		if (cookie != null)
		{
			urlCon.setRequestProperty("Cookie", cookie);
		}
		String resp = readResponseData(urlCon);
		// For example, "sid=abc; Path=/" is stored as "sid=abc".
		if (cookie == null)
		{
			String cki = urlCon.getHeaderField("Set-Cookie");
			if (cki == null)
			{
				cookie = null;
			}
			else
			{
				int semicolon = cki.indexOf(";");
				cookie = semicolon >= 0 ? cki.substring(0, semicolon) : cki;
			}
		}
		return resp;
	}

	/**
	 * Works like doGet, but first writes the parameters as a URL-encoded body. parameters must be
	 * non-null, since it is logged and iterated. url appears only in log messages.
	 */
	public static String doPost(URLConnection cnx, Map<?, ?> parameters, String url) throws UnsupportedEncodingException, IOException, KeyManagementException,
			NoSuchAlgorithmException
	{
		String response = null;
		if (cnx == null)
		{
			MyLog.infoWriteFile("无法获取连接，url:" + url);
			return null;
		}
		if (cookie != null)
		{
			cnx.setRequestProperty("Cookie", cookie);
		}
		MyLog.infoWriteFile("params:" + parameters.toString());
		MyLog.infoWriteFile("URL:" + url);
		// parameters
		String param = writeStream(parameters);

		// The writer uses the platform charset, which is harmless because URLEncoder output is
		// ASCII. Closing it before reading completes the request body.
		OutputStreamWriter wr = new OutputStreamWriter(cnx.getOutputStream());
		wr.write(param);
		wr.flush();
		wr.close();
		response = readResponseData(cnx);
		if (cookie == null)
		{
			String cki = cnx.getHeaderField("Set-Cookie");
			if (cki == null)
			{
				cookie = null;
			}
			else
			{
				int semicolon = cki.indexOf(";");
				cookie = semicolon >= 0 ? cki.substring(0, semicolon) : cki;
			}
		}
		return response;
	}

	public static URLConnection getConnection(String szUrl) throws IOException, NoSuchAlgorithmException, KeyManagementException
	{
		// Uses 30000 ms for both the connect and the read timeout.
		return getConnection(szUrl, HttpUtils.SOCKET_TIMEOUT);
	}

	public static URLConnection getConnection(String szUrl, int timeOut) throws IOException, NoSuchAlgorithmException, KeyManagementException
	{
		if (szUrl == null)
		{
			MyLog.infoWriteFile("url为空，无法进行连接");
			return null;
		}
		URL url = new URL(szUrl);
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(timeOut);
		conn.setReadTimeout(timeOut);
		conn.setRequestProperty("User-Agent", "Mozilla/4.0");
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		if (conn instanceof HttpsURLConnection)
		{// TLS support
			SSLContext ctx = SSLContext.getInstance("TLS");
			// The empty key manager array means no client certificate is sent. Passing null trust
			// managers makes the context use the default trust store.
			ctx.init(new KeyManager[0], null, new SecureRandom());
			SSLSocketFactory ssf = ctx.getSocketFactory();
			((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
			((HttpsURLConnection) conn).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
		}
		return conn;
    }

    /**
     * Reads to end of stream in 1024-byte chunks, decodes the whole buffer as GBK, and closes the
     * stream. A null stream gives null.
     */
    private static String readStream(InputStream in) throws UnsupportedEncodingException, IOException
	{
		if (in != null)
		{
			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
			BufferedInputStream rd = new BufferedInputStream(in);

			// read response
			byte[] by = new byte[1024];
			int len;
			while (true)
			{
				len = rd.read(by);
				if (len == -1)
					break;
				bstream.write(by, 0, len);
			}
			byte[] getb = bstream.toByteArray();
			bstream.close();
			String response = new String(getb, "GBK");
			rd.close();
			return response;
		}
		else
		{
			return null;
		}
	}

	/**
	 * URL-encodes each key and value as UTF-8 and joins the pairs with '&' in the map's iteration
	 * order. A null value becomes empty, so {a=1, b=null} gives "a=1&b=".
	 */
	private static String writeStream(Map<?, ?> parameters) throws UnsupportedEncodingException
	{
		StringBuilder dataBfr = new StringBuilder();
		for (Object key : parameters.keySet())
		{
			if (dataBfr.length() != 0)
				dataBfr.append('&');

			Object value = parameters.get(key);
			if (value == null)
				value = "";

			dataBfr.append(URLEncoder.encode(key.toString(), "UTF-8")).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
		}
		return dataBfr.toString();
	}

	private static String readResponseData(URLConnection conn) throws IOException
	{
		if (conn == null)
			return null;
		String ret = null;
		// This stays -1 for non-HTTP connections, which therefore take the error branch.
		Integer respcode = -1;
		InputStream in = conn.getInputStream();
		if (conn instanceof HttpURLConnection)
		{
			respcode = ((HttpURLConnection) conn).getResponseCode();
		}
		else if (conn instanceof HttpsURLConnection)
		{
			respcode = ((HttpsURLConnection) conn).getResponseCode();
		}
		// Only 200 counts as success, so any other 2xx code is treated as an error.
		if (respcode != null && respcode == 200)
		{
			ret = readStream(in);
		}
		else
		{
			MyLog.infoWriteFile("响应为" + respcode.toString() + ",读取错误流...");
			InputStream err = null;
			if (conn instanceof HttpURLConnection)
			{
				err = ((HttpURLConnection) conn).getErrorStream();
			}
			else if (conn instanceof HttpsURLConnection)
			{
				err = ((HttpsURLConnection) conn).getErrorStream();
			}
			MyLog.infoWriteFile("错误流读取成功");
			if (err != null)
			{
				ret = readStream(err);
				MyLog.infoWriteFile("错误流：\n" + ret);
				// The error body is only logged, and the caller receives null.
				ret = null;
			}
		}
		return ret;
	}
}
