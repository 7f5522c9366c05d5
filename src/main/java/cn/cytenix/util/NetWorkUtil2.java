/*
 * Sends form-encoded HTTP POST requests and hand-built multipart file uploads on background
 * threads to a server host read from app resources, and reports each outcome to the caller's
 * Handler as a Message. Each start method gives the request a numeric tag and records its tip text
 * and attempt count in static maps. It can also show one shared ProgressDialog, and then it starts
 * a thread that calls request or uploadFile. That thread posts a what -1 message before the work,
 * then the result message and a what -2 message. Cancellation is cooperative: the back key on the
 * dialog removes tags from connectiontags, and the worker checks that list at several points,
 * marks the message cancelled and posts nothing more. Failed attempts are retried recursively with
 * the same Message, and a static cookie captured from a Set-Cookie header is sent on later
 * requests.
 */
package cn.cytenix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * 后台请求处理类(支持进度条显示和取消，全部异步执行)
 */
public class NetWorkUtil2 {
    public NetWorkUtil2() {
    }

    /**
     * Static, so every request from every caller shares it; request and uploadFile fill it only
     * while it is null, keeping the text before the first semicolon, so once set this code never
     * replaces it.
     */
    public static String cookie = null;

    private static NetWorkUtil2 mNetWorkUtil;

    /**
     * Lazily creates the shared instance on first call and recreates any of the four static
     * tracking collections found null, so callers always get an instance whose maps and lists can
     * be used.
     */
    public static NetWorkUtil2 getInstance() {
        if (mNetWorkUtil == null) {
            mNetWorkUtil = new NetWorkUtil2();
        }
        if (showprogresslist == null) {
            showprogresslist = new ArrayList<Long>();
        }
        if (connectiontags == null) {
            connectiontags = new ArrayList<Long>();
        }
        if (requestcounts == null) {
            requestcounts = new HashMap<Long, Integer>();
        }
        if (tipinfos == null) {
            tipinfos = new HashMap<Long, String>();
        }
        return mNetWorkUtil;
    }

    // 记录显示过进度条的请求
    private static List<Long> showprogresslist = new ArrayList<Long>();

    // 记录请求是否被取消，如果被取消的话tag会被去掉
    private static List<Long> connectiontags = new ArrayList<Long>();

    // 记录同一请求重复次数
    private static HashMap<Long, Integer> requestcounts = new HashMap<Long, Integer>();

    // 记录显示的提示内容
    private static HashMap<Long, String> tipinfos = new HashMap<Long, String>();

    // 服务器地址
    public String getServer_host(Context context) {

        return context.getResources().getString(R.string.server_host_release2);
    }

    // 数据加载中提示文本
    private final String tipinfo = "数据加载中...";

    /**
     * Context of the most recent start call; showProgress builds its dialog from this field, not
     * from a parameter, which is why every start method assigns it before showing progress.
     */
    private Context context;

    /**
     * The one dialog shared by all requests; showProgress reuses it while it is showing, and
     * hideProgress dismisses it as soon as any tag listed in showprogresslist finishes.
     */
    private ProgressDialog pd = null;

    // 不显示进度条的Http请求及处理
    public void startOneHttpRequestWithParamsWithoutShowProgress(Context context, Handler handler, String url, HashMap<String, Object> params, String funcName) {
        // An empty tip falls back to the default text and -1 makes the message's what the url's
        // hash code; since no dialog is shown, the tag never enters showprogresslist and the back
        // key cannot cancel it.
        startOneHttpRequestWithParams(context, handler, url, params, false, "", -1, funcName);
    }

    public void startOneHttpRequestWithParamsWithoutShowProgress(Context context, Handler handler, String url, HashMap<String, Object> params) {
        startOneHttpRequestWithParams(context, handler, url, params, false, "", -1);
    }

    public void startOneHttpRequestWithParamsWithoutShowProgress(Context context, Handler handler, String url, HashMap<String, Object> params, int hascode, String funcName) {
        startOneHttpRequestWithParams(context, handler, url, params, false, "", hascode, funcName);
    }

    public void startOneHttpRequestWithParamsWithoutShowProgress(Context context, Handler handler, String url, HashMap<String, Object> params, int hascode) {
        startOneHttpRequestWithParams(context, handler, url, params, false, "", hascode);
    }

    // 显示进度条的http请求
    public synchronized void startOneHttpRequestWithParams(final Context context, final Handler handler, final String url, final HashMap<String, Object> params,
                                                           boolean isshow_progress, final String tipinfo,
                                                           String funcName) {
        startOneHttpRequestWithParams(context, handler, url, params, isshow_progress, tipinfo, -1, funcName);
    }

    public synchronized void startOneHttpRequestWithParams(final Context context, final Handler handler, final String url, final HashMap<String, Object> params,
                                                           boolean isshow_progress, final String tipinfo) {
        startOneHttpRequestWithParams(context, handler, url, params, isshow_progress, tipinfo, -1);
    }

    /**
     * 请求
     *
     * @param context
     * @param handler
     * @param url
     * @param params
     * @param isshow_progress 是否显示进度条
     * @param tipinfo         进度条显示内容
     * @param hascode         请求标识
     */
    public synchronized void startOneHttpRequestWithParams(final Context context, final Handler handler, final String url, final HashMap<String, Object> params,
                                                           boolean isshow_progress, final String tipinfo, final int hascode) {
        startOneHttpRequestWithParams(context, handler, url, params, isshow_progress, tipinfo, hascode, "");
    }

    // 执行http请求及截取结果
    public synchronized void startOneHttpRequestWithParams(final Context context, final Handler handler, final String url, final HashMap<String, Object> params,
                                                           boolean isshow_progress, final String tipinfo, final int hascode, String funcName) {
        // Assigned before showProgress runs because the dialog is created from this field.
        this.context = context;
        // 设置tag
        final long tag = getTag();
        // TextUtils.isEmpty is true for both null and empty text, so either one stores the default
        // loading text for this tag, which showProgress reads when it creates a dialog.
        if (!TextUtils.isEmpty(tipinfo)) {
            tipinfos.put(tag, tipinfo);
        } else {
            tipinfos.put(tag, NetWorkUtil2.this.tipinfo);
        }
        // Starting value of the attempt counter used by request: each failure raises it by one and
        // retrying stops once it has passed 3.
        requestcounts.put(tag, 1);

        if (isshow_progress) {
            MyLog.d("awen", "添加progress:" + tag);
            // Only tags in this list are dismissed by hideProgress and cancelled by the back key.
            showprogresslist.add(tag);
            // 如果没有取消，显示进度条
            if (showprogresslist.contains(tag)) {
                showProgress(tag);
            }
        }

        new Thread() {
            @Override
            public void run() {
                // Created here, filled in place by request, and reused across all of its retries,
                // so the handler receives whatever the last attempt wrote into it.
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("server", 1);
                msg.setData(bundle);
                // -1 means the caller gave no identifier; the url's String hash code then becomes
                // what, so two requests to the same url carry the same what value.
                if (hascode == -1) {
                    msg.what = url.hashCode();
                } else {
                    msg.what = hascode;
                }
                // The what -1 message goes out before any network work; the result and the what -2
                // message follow only when the request was not cancelled, so a cancelled request
                // yields just the -1 message.
                handler.sendMessage(handler.obtainMessage(-1));
                request(context, url, params, msg, tag, funcName);
                if (msg.arg1 != MtnosHttpConst.HTTP_MSG_ARG1_CANCEL) { // 如果不为2，说明不是取消
                    // hideProgress does nothing for tags that were never added to
                    // showprogresslist, such as requests started without progress.
                    hideProgress(tag);
                    handler.sendMessage(msg);
                    handler.sendMessage(handler.obtainMessage(-2));
                } else {
                    MyLog.d("awen", "取消http请求");
                }
            }

        }.start();
    }

    /**
     * 上传文本、图片到服务器
     *
     * @param context
     * @param handler
     * @param url
     * @param params
     * @param filenames
     * @param isshow_progress
     * @param tipinfo
     */
    public synchronized void startUploadFile(final Context context, final Handler handler, final String url,
                                             final HashMap<String, Object> params, final List<String> filenames, boolean isshow_progress,
                                             final String tipinfo) {
        startUploadFile(context, handler, url, params, filenames, isshow_progress, tipinfo, "");
    }

    /**
     * 上传文件
     *
     * @param context
     * @param handler
     * @param url
     * @param params
     * @param filenames
     * @param isshow_progress
     * @param tipinfo
     * @param funcName
     */
    public synchronized void startUploadFile(final Context context, final Handler handler, final String url,
                                             final HashMap<String, Object> params, final List<String> filenames, boolean isshow_progress,
                                             final String tipinfo, String funcName) {
        // Same setup as the plain request path: the context must be stored before showProgress,
        // which reads the field.
        this.context = context;
        // 设置tag
        final long tag = getTag();
        if (!TextUtils.isEmpty(tipinfo)) {
            tipinfos.put(tag, tipinfo);
        } else {
            tipinfos.put(tag, NetWorkUtil2.this.tipinfo);
        }
        requestcounts.put(tag, 1);

        if (isshow_progress) {
            MyLog.d("awen", "添加progress:" + tag);
            showprogresslist.add(tag);
            // 如果没有取消，显示进度条
            if (showprogresslist.contains(tag)) {
                showProgress(tag);
            }
        }

        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("server", 1);
                msg.setData(bundle);
                // Unlike the plain request path there is no identifier parameter, so what is
                // always the url's hash code.
                msg.what = url.hashCode();
                handler.sendMessage(handler.obtainMessage(-1));
                uploadFile(context, url, params, filenames, msg, tag, funcName);
                if (msg.arg1 != MtnosHttpConst.HTTP_MSG_ARG1_CANCEL) { // 如果不为2，说明不是取消
                    hideProgress(tag);
                    handler.sendMessage(msg);
                    handler.sendMessage(handler.obtainMessage(-2));
                } else {
                    MyLog.d("awen", "取消http请求");
                }
            }
        }.start();
    }

    /**
     * Counter for getTag; only its value modulo 1000 ends up in a tag.
     */
    private int requetIndex = 1;

    /**
     * Shifts device uptime in milliseconds left by three decimal digits and adds the counter's
     * last three digits. Example: at uptime 5,000 ms with the counter becoming 3, the tag is 5,000
     * × 1000 + 3 = 5,000,003; tags made in the same millisecond differ unless the counter advanced
     * by a multiple of 1000.
     */
    private synchronized long getTag() {
        requetIndex = requetIndex + 1;
        return SystemClock.elapsedRealtime() * 1000 + requetIndex % 1000;
    }

    // 如果请求结果为json，请求完成后在结果中添加一个success字段，值为1无论任何结果
    public synchronized void startOneHttpRequestWithParamsReturnSuccess(Context context, Handler handler, String url, HashMap<String, Object> params,
                                                                        boolean isshow_progress, String tipinfo, int hascode) {
        startOneHttpRequestWithParamsReturnSuccess(context, handler, url, params, isshow_progress, tipinfo, hascode, "");
    }

    /**
     * 执行http请求及截取结果,如果请求结果为json，请求完成后在结果中添加一个success字段，值为1无论任何结果
     *
     * @param context
     * @param handler
     * @param url
     * @param params
     * @param isshow_progress
     * @param tipinfo
     * @param hascode
     * @param funcName
     */
    public synchronized void startOneHttpRequestWithParamsReturnSuccess(final Context context, final Handler handler, final String url,
                                                                        final HashMap<String, Object> params, boolean isshow_progress, final String tipinfo,
                                                                        final int hascode, String funcName) {
        this.context = context;
        // 设置tag
        final long tag = SystemClock.elapsedRealtime() * 1000 + new Random().nextInt(1000);
        if (!TextUtils.isEmpty(tipinfo)) {
            tipinfos.put(tag, tipinfo);
        } else {
            tipinfos.put(tag, NetWorkUtil2.this.tipinfo);
        }
        requestcounts.put(tag, 1);

        if (isshow_progress) {
            MyLog.d("awen", "添加progress:" + tag);
            showprogresslist.add(tag);
            // 如果没有取消，显示进度条
            if (showprogresslist.contains(tag)) {
                showProgress(tag);
            }
        }

        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("server", 1);
                msg.setData(bundle);
                if (hascode == -1) {
                    msg.what = url.hashCode();
                } else {
                    msg.what = hascode;
                }
                handler.sendMessage(handler.obtainMessage(-1));
                request(context, url, params, msg, tag, funcName);
                if (msg.arg1 != MtnosHttpConst.HTTP_MSG_ARG1_CANCEL) { // 如果不为2，说明不是取消
                    hideProgress(tag);
                    try {
                        // The server's own success field picks the result text, then success is
                        // forced to 1 and arg1 set to success. Example: a body {"success":0,"x":5}
                        // comes out holding x 5, result 失败 and success 1. A failed request leaves
                        // obj null, so toString throws and the catch below builds a body holding
                        // only result 失败 and success 1; a non-JSON body takes the same path.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        obj.put("result", obj.optInt("success") == 1 ? "成功" : "失败");
                        obj.put("success", 1);
                        msg.obj = obj.toString();
                        msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("result", "失败");
                            obj.put("success", 1);
                            msg.obj = obj.toString();
                            msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Every non-cancelled outcome reaches the handler as success here, so the
                    // handler must read the result field, not arg1, to tell a failure.
                    handler.sendMessage(msg);
                    handler.sendMessage(handler.obtainMessage(-2));
                } else {
                    MyLog.d("awen", "取消http请求");
                }
            }
        }.start();
    }

    /**
     * http请求，有结果取结果，失败则重复请求，重复3次后返回
     *
     * @param context  用于取服务器地址及设备信息
     * @param url      子地址，服务器地址在context里取
     * @param params   请求参数
     * @param msg      handler里的Message参数,因为用来返回结果的
     * @param requestT 当前请求的标示，请求结束后会被清除
     */
    public void request(Context context, String url, HashMap<String, Object> params, Message msg, long requestT) {
        request(context, url, params, msg, requestT, "");

    }

    /**
     * Makes one POST attempt and, on failure, calls itself with the same arguments, so the whole
     * retry chain runs on the calling worker thread. Trace from counter 1: failures raise it to 2,
     * 3 and 4 and retry each time; the fourth failure finds 4 > 3, drops the tag's records, and
     * the missing counter stops retrying, giving four attempts. A tag with no counter is not
     * retried. The result is written into msg: obj holds the body text and arg1 marks success,
     * failure or cancel.
     */
    public void request(Context context, String url, HashMap<String, Object> params, Message msg, long requestT, String funcName) {
        String urlAll = "http://" + getServer_host(context) + url;
        final long requestT_ = requestT;
        MyLog.d("awen", "1---request:" + requestT + "---count:" + requestcounts.get(requestT) + " url:" + url);
        boolean success = true;
        HttpURLConnection url_con = null;
        InputStream in = null;
        byte[] getb;
        try {
            URL Url = new URL(urlAll);
            url_con = (HttpURLConnection) Url.openConnection();
            // From here on the tag can be cancelled: once the back key removes it from the list,
            // the checks below report cancel instead of a result.
            connectiontags.add(requestT);
            url_con.setRequestMethod("POST");
            if (cookie != null) {
                url_con.setRequestProperty("Cookie", cookie);
            }
            url_con.setRequestProperty("Accept-Encoding", "gzip");
            url_con.setRequestProperty("Accept-Language", "UTF-8");
            // Connect timeout 3 s, read timeout 120 s; a timeout throws and is handled in the
            // catch below as a failed attempt.
            url_con.setConnectTimeout(3000);
            url_con.setReadTimeout(120000);
            url_con.setDoOutput(true);
            url_con.setDoInput(true);
            String strparams = "";
            // Each pair is written with a leading &, so the body starts with & even for the first
            // pair. Values are URL-encoded as UTF-8 (a space becomes +) but keys are written as
            // given, and a null value throws here, which counts as a failed attempt.
            if (params != null && params.size() > 0) {
                Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entey = iter.next();
                    strparams = strparams + "&" + entey.getKey() + "=" + URLEncoder.encode(entey.getValue().toString(), "UTF-8");
                }
            }
            // Device fields are added only when the body lacks the key text, so a caller's own
            // value wins. The test is a plain substring search, so any key ending in the same
            // text, such as one ending in ci, also counts as present.
            if (strparams.indexOf("imsi=") == -1) {
                strparams += "&imsi=" + PhoneInfoUtil.getImsi(context);
            }
            if (strparams.indexOf("imei=") == -1) {
                strparams += "&imei=" + PhoneInfoUtil.getImei(context);
            }
            if (strparams.indexOf("lac=") == -1) {
                strparams += "&lac=" + PhoneInfoUtil.getLac(context);
            }
            if (strparams.indexOf("ci=") == -1) {
                strparams += "&ci=" + PhoneInfoUtil.getCid(context);
            }
            if (strparams.indexOf("version=") == -1) {
                strparams += "&version=" + context.getResources().getString(R.string.version);
            }
            if (strparams.indexOf("model=") == -1) {
                strparams += "&model=" + android.os.Build.MODEL;
            }
            if (strparams.indexOf("OSVersion=") == -1) {
                strparams += "&OSVersion=" + android.os.Build.VERSION.RELEASE;
            }
            if (strparams.indexOf("networkType=") == -1) {
                strparams += "&networkType=" + PhoneInfoUtil.getNetworkType(context);
            }
            if (strparams.indexOf("networkType=") == -1) {
                strparams += "&networkType=" + PhoneInfoUtil.getNetworkType(context);
            }
            if (strparams.indexOf("apn=") == -1) {
                strparams += "&apn=" + PhoneInfoUtil.getAPN(context);
            }
            // An empty funcName still adds the key, with no value after the equals sign.
            if (strparams.indexOf("funcName=") == -1) {
                strparams += "&funcName=" + funcName;
            }

            // String.getBytes uses the platform default charset, which is UTF-8 on Android; the
            // keys and the device values are written here without URL encoding.
            byte[] b = strparams.getBytes();
            url_con.getOutputStream().write(b, 0, b.length);
            url_con.getOutputStream().flush();
            url_con.getOutputStream().close();

            in = url_con.getInputStream();
            // 连接上时如果已被取消，直接返回
            if (!connectiontags.contains(requestT_)) {
                msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                return;
            }

            // Any status other than 200 is a failed attempt unless the tag was cancelled
            // meanwhile; for codes of 400 and above HttpURLConnection's getInputStream has already
            // thrown, so those reach the catch instead, with the same outcome.
            if (url_con.getResponseCode() == 200) {
                // 应对压缩流,编码
                String content_encoding = url_con.getContentEncoding();// 获取响应内容编码方式
                // Any non-null Content-Encoding is read as gzip, matching the Accept-Encoding sent
                // above.
                if (content_encoding != null) {
                    ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
                    GZIPInputStream gInputStream = new GZIPInputStream(in);
                    int len = -1;
                    byte[] by = new byte[1024];
                    while ((len = gInputStream.read(by)) != -1) {
                        // 请求被取消则中止读取
                        if (connectiontags.contains(requestT_)) {
                            barrOut.write(by, 0, len);
                        } else {
                            break;
                        }
                    }
                    // 应对编码
                    getb = barrOut.toByteArray();
                    barrOut.close();
                    // 每个字节减8解码
                    for (int i = 0; i < getb.length; i++) {
                        getb[i] = (byte) ((int) getb[i] - 8);
                    }
                    if (!connectiontags.contains(requestT_)) {
                        msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                        return;
                    }
                    // new String uses the platform default charset, UTF-8 on Android, on the
                    // shifted bytes.
                    msg.obj = new String(getb);
                    msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
                } else {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    if (!connectiontags.contains(requestT_)) {
                        msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                        rd.close();
                        return;
                    }
                    // Only the first line of the body is kept: later lines are dropped and an
                    // empty body gives null.
                    msg.obj = rd.readLine();
                    // 正常取结果
                    msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
                    rd.close();
                }
            } else {
                if (url_con != null && !connectiontags.contains(requestT_)) {
                    msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                    return;
                }
                success = false;
                msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_FAILED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // url_con is null when the failure happened before openConnection, for example a
            // malformed URL; that case skips the cancel check and counts as a failed attempt.
            if (url_con != null && !connectiontags.contains(requestT_)) {
                msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                return;
            }
            success = false;
            msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_FAILED;
        } finally {
            // Runs on every exit, including the early cancel returns; there success is still true,
            // so the tag's remaining records are removed too and no retry follows.
            if (url_con != null) {
                // 如果请求成功或已重复超过3次，清除请求记录
                if (success || requestcounts != null && requestcounts.containsKey(requestT)
                        && requestcounts.get(requestT) > 3) {
                    MyLog.d("awen", "2---request:" + requestT + "---count:" + requestcounts.get(requestT));
                    connectiontags.remove(requestT_);
                    tipinfos.remove(requestT_);
                    requestcounts.remove(requestT_);
                }
                MyLog.d("awen", "3---request:" + requestT + "---count:" + requestcounts.get(requestT));
                // 取cookie
                if (cookie == null) {
                    // Keeps the part before the first semicolon: a header SID=ab; Path=/ yields
                    // SID=ab, and a header without a semicolon is kept whole.
                    String cookie_val = url_con.getHeaderField("Set-Cookie");
                    if (cookie_val == null) {
                        cookie = null;
                    } else {
                        int end = cookie_val.indexOf(";");
                        cookie = end == -1 ? cookie_val : cookie_val.substring(0, end);
                    }
                }
            }
            // 关闭流
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // 如果失败 再次请求 请求次数重复3次
            if (!success && requestcounts.get(requestT) != null && requestcounts.get(requestT) <= 3) {
                requestcounts.put(requestT, requestcounts.get(requestT) + 1);
                request(context, url, params, msg, requestT, funcName);

            }
        }
    }

    // 显示进度条
    private void showProgress(Long tag) {
        // Creates a dialog only when none is showing; if one is already up, the new tag's tip text
        // is not shown, but the tag stays in showprogresslist and is covered by the existing
        // dialog.
        try {
            if (pd != null && pd.isShowing()) {
                MyLog.d("awen", "progress is showing");
            } else {
                pd = new ProgressDialog(context);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                // Called after show, so the custom layout replaces the dialog's default content;
                // its text view then gets this tag's tip.
                pd.setContentView(R.layout.util_progresslayout);
                TextView tvMsg = (TextView) pd.findViewById(R.id.id_tv_loadingmsg);
                tvMsg.setText(tipinfos.get(tag));
                pd.getWindow().getAttributes().gravity = Gravity.CENTER;

                // 处理取消进度条时的事件
                pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back cancels every request in showprogresslist, not only this tag: each
                        // one loses its connectiontags entry, and the worker sees that at its next
                        // check. tipinfos and requestcounts lose only the entry for the tag this
                        // dialog was created with.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            for (int i = 0; i < showprogresslist.size(); i++) {
                                MyLog.d("awen", "取消请求:" + showprogresslist.get(i));
                                connectiontags.remove(showprogresslist.get(i));
                                tipinfos.remove(tag);
                                requestcounts.remove(tag);
                            }
                            showprogresslist.clear();
                            if (pd != null) {
                                pd.dismiss();
                            }
                            // Returning true consumes the back key, so the dialog's default cancel
                            // handling does not also run.
                            return true;
                        }
                        return false;
                    }
                });
                pd.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.bg_progress));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 取消进度条
    private void hideProgress(long tag) {
        try {
            if (!showprogresslist.contains(tag)) {
                MyLog.d("awen", "progress[" + showprogresslist.toString() + "]:" + tag + "没有显示");
            } else if (pd != null) {
                MyLog.d("awen", "移除progress:" + tag);
                // tag is a primitive long, and long cannot narrow to int, so this call boxes it
                // and uses remove(Object), removing the value rather than treating it as an index.
                showprogresslist.remove(tag);
                pd.dismiss();
            } else {
                MyLog.d("awen", "pd is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过拼接的方式构造请求内容，实现参数传输以及文件传输
     *
     * @param context
     * @param actionUrl
     * @param params
     * @param filenames
     * @param msg
     * @param requestT
     * @param funcName
     */
    public void uploadFile(Context context, String actionUrl, HashMap<String, Object> params, List<String> filenames, Message msg, final long requestT, String funcName) {
        // Builds a multipart/form-data body by hand: a random UUID boundary separates one text
        // part per params entry and one part per readable file, and the body ends with the
        // boundary between two pairs of dashes. Cancel checks, the four-attempt retry limit,
        // record cleanup and cookie capture follow the same rules as request.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--";
        String LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String CHARSET = "UTF-8";

        DataOutputStream dataOutputStream = null;
        HttpURLConnection conn = null;
        boolean success = true;
        try {
            URL uri = new URL("http://" + getInstance().getServer_host(context) + actionUrl);
            MyLog.d("awen", "1---upload:" + requestT + "---count:" + requestcounts.get(requestT) + " url:" + actionUrl);
            conn = (HttpURLConnection) uri.openConnection();
            // Read timeout 130 s and connect timeout 60 s, both longer than the ones request uses.
            conn.setReadTimeout(1000 * 130); // 读取超时
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
            conn.setConnectTimeout(1000 * 60);
            // 带上cookie
            conn.setRequestProperty("Cookie", cookie);

            // Unlike request, device fields are put unconditionally, overwriting caller values
            // with the same keys and changing the caller's own map; each retry puts them again
            // with fresh values. A null params throws here and the attempt fails.
            params.put("imsi", PhoneInfoUtil.getImsi(context));
            params.put("imei", PhoneInfoUtil.getImei(context));
            params.put("submittime", DateTimeUtil.getCurrDateTimeStr());
            params.put("version", context.getResources().getString(R.string.version));
            params.put("model", Build.MODEL);
            params.put("OSVersion", Build.VERSION.RELEASE);
            params.put("networkType", PhoneInfoUtil.getNetworkType(context));
            params.put("apn", PhoneInfoUtil.getAPN(context));
            params.put("funcName", funcName);

            StringBuilder sb = new StringBuilder();
            if (params != null) {
                // 拼接文本参数
                params.put("submittime", DateTimeUtil.getCurrDateTimeStr());
                Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entey = iter.next();
                    // inputName:文本框的名称key , inputValue：为文本框的值
                    String key = entey.getKey();
                    // String.valueOf turns a null value into the text null instead of throwing,
                    // unlike request.
                    String value = String.valueOf(entey.getValue());
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINEND);
                    // Each text part is a boundary line, its headers, a blank line, then the value
                    // and a line end.
                    sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINEND);
                    // 传递文字，指定编码
                    sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
                    sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                    sb.append(LINEND);
                    sb.append(value);
                    sb.append(LINEND);
                }
            }
            // 记录请求，用于判断是否被取消
            connectiontags.add(requestT);
            dataOutputStream = new DataOutputStream(conn.getOutputStream());
            // All text parts are written before the first cancel check; after that, cancellation
            // is checked once per 1 KB chunk of file data.
            dataOutputStream.write(sb.toString().getBytes());
            if (!connectiontags.contains(requestT)) {
                msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                return;
            }
            // 发送文件数据
            List<File> files = new ArrayList<File>();
            // Paths that are not regular files, such as missing files or directories, are skipped
            // without error.
            if (filenames != null && filenames.size() > 0) {
                for (int i = 0; i < filenames.size(); i++) {
                    File file = new File(filenames.get(i));
                    if (file.isFile()) {
                        files.add(file);
                    }
                }
            }
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    MyLog.d("awen", "文件:" + files.get(i).getAbsolutePath());
                    File file = files.get(i);
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(PREFIX);
                    sb1.append(BOUNDARY);
                    sb1.append(LINEND);
                    /**
                     * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的 比如:abc.png
                     */
                    sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINEND);
                    sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
                    sb1.append(LINEND);
                    // Each file part gets the field name file and the file's own name, followed by
                    // a blank line and then its raw bytes.
                    dataOutputStream.write(sb1.toString().getBytes());
                    InputStream is = new FileInputStream(file);
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while ((len = is.read(bytes)) != -1) {
                        // 请求被取消则中止上传
                        if (!connectiontags.contains(requestT)) {
                            msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                            is.close();
                            return;
                        }
                        dataOutputStream.write(bytes, 0, len);
                    }
                    is.close();
                    dataOutputStream.write(LINEND.getBytes());
                }
            }
            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            // The closing delimiter, the boundary with two dashes before and after, ends the
            // multipart body.
            dataOutputStream.write(end_data);
            dataOutputStream.flush();
            /**
             * 获取响应码 200=成功 当响应成功，获取响应的流
             */
            int res = conn.getResponseCode();
            if (res == 200) {
                InputStream in_ = conn.getInputStream();
                String getStr;
                // 应对压缩流,编码
                String content_encoding = conn.getContentEncoding();// 获取响应内容编码方式
                if (content_encoding != null) {
                    ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
                    GZIPInputStream gInputStream = new GZIPInputStream(in_);
                    int len = -1;
                    byte[] by = new byte[1024];
                    // This loop has no cancel check, so during the response read cancellation is
                    // only noticed after the whole body has been read.
                    while ((len = gInputStream.read(by)) != -1) {
                        barrOut.write(by, 0, len);
                    }
                    // 应对编码
                    byte[] getb = barrOut.toByteArray();
                    barrOut.close();
                    // 每个字节减8解码
                    for (int i = 0; i < getb.length; i++) {
                        // The same shift as in request, so a byte 0x49 becomes 0x41 here too.
                        getb[i] = (byte) ((int) getb[i] - 8);
                    }
                    getStr = new String(getb);
                } else {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in_, "UTF-8"));
                    // As in request, only the first line of an uncompressed body is kept.
                    getStr = rd.readLine();
                    rd.close();
                }
                in_.close();
                if (!connectiontags.contains(requestT)) {
                    msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                    return;
                }
                msg.obj = getStr;
                msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
            } else {
                // 请求已被取消，直接返回
                if (actionUrl != null && !connectiontags.contains(requestT)) {
                    msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                    return;
                }
                success = false;
                msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_FAILED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (actionUrl != null && !connectiontags.contains(requestT)) {
                msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
                return;
            }
            success = false;
            msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_FAILED;

        } finally {
            if (conn != null) {
                // 如果请求成功或已重复超过3次，清除请求记录
                if (success || requestcounts != null && requestcounts.containsKey(requestT) && requestcounts.get(requestT) > 3) {
                    MyLog.d("awen", "2---upload:" + requestT + "---count:" + requestcounts.get(requestT));
                    connectiontags.remove(requestT);
                    tipinfos.remove(requestT);
                    requestcounts.remove(requestT);
                }
                MyLog.d("awen", "3---upload:" + requestT + "---count:" + requestcounts.get(requestT));

                if (cookie == null) {
                    String cookie_val = conn.getHeaderField("Set-Cookie");
                    if (cookie_val == null) {
                        cookie = null;
                    } else {
                        int end = cookie_val.indexOf(";");
                        cookie = end == -1 ? cookie_val : cookie_val.substring(0, end);
                    }
                }
            }
            // 关闭流
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // 如果失败 再次请求 请求次数重复3次
            if (!success && requestcounts.get(requestT) != null && requestcounts.get(requestT) <= 3) {
                // Retries recursively with the same arguments and the same params map, so each new
                // attempt rebuilds the whole body and sends every file again.
                requestcounts.put(requestT, requestcounts.get(requestT) + 1);
                uploadFile(context, actionUrl, params, filenames, msg, requestT, funcName);
            }
        }
    }
}
