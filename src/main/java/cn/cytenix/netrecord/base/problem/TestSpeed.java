/*
 * Downloads from a URL to produce traffic for a speed measurement. The byte count of each chunk is
 * added to a counter shared through DoneDataTest's static fields. The read loop stops at end of
 * stream, on any exception, or once DoneDataTest.isFinish becomes true.
 */
package cn.cytenix.netrecord.base.problem;

import cn.cytenix.util.MyLog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class TestSpeed {
    /**
     * Adds the received byte count to the shared revCount counter.
     */
    public static void counts(int ct) {
        DoneDataTest.revCount.getAndAdd(ct);
    }

    public static byte[] getFileFromUrl(String u) {
        byte[] buf = new byte[128];
        InputStream is = null;
        try {
            URL url;
            if ((u.length() > 7 && u.substring(0, 7).equals("http://"))
                    || (u.length() > 8 && u.substring(0, 8).equals("https://"))) {
                url = new URL(u);
            } else {
                url = new URL("http://" + u);
            }

            URLConnection con = url.openConnection();
            con.setRequestProperty("Accept-Encoding", "gzip");
            con.setRequestProperty("User-Agent", "Mozilla/4.0");
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setDoInput(true);
            is = con.getInputStream();
            // 读取数据并累计接收字节数
            while (!DoneDataTest.isFinish) {
                int count = is.read(buf);
                if (count == -1) {
                    break;
                }
                // isStart becomes true only after the first read that returns data.
                DoneDataTest.isStart = true;
                counts(count);
            }
        } catch (Exception e) {
            MyLog.e("exception : ", e.getMessage() + "超时");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                MyLog.e("exception : ", e.getMessage() + "stream 关闭失败");
            }
        }
        // The buffer holds only the bytes from the last read, at most 128, not the downloaded
        // content.
        return buf;
    }
}
