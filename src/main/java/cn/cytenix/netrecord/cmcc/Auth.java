/*
 * Drives a web-portal login and logout through a network gateway: it requests a test URL, checks
 * that the request was redirected to the configured gateway prefix, parses the returned HTML forms
 * with htmlparser and posts their inputs together with the stored credentials. The config-driven
 * pair generalIN/generalOUT runs numbered steps from an XML config through dealStepByStep, while
 * generalIN2/generalOUT2 look for a form whose name contains "loginform" through dealStepByStep2.
 * After a login, TestConnect decides success by checking whether the test URL is reachable without
 * redirection. The single instance shares bLogined, loginedHTML, loginafterHtml, action, Curconn
 * and errinfo, so a logout relies on state left by an earlier login on the same object. Gateway
 * and the config item names are set only through setters and must be set before logging in, and
 * failures come back as null or false with a coded message in errinfo.
 */
package cn.cytenix.netrecord.cmcc;

import android.os.SystemClock;

import cn.cytenix.netrecord.cmcc.util.FileNotLoadedException;
import cn.cytenix.netrecord.cmcc.util.InvalidFormatException;
import cn.cytenix.netrecord.cmcc.util.ItemNotFoundException;
import cn.cytenix.netrecord.cmcc.util.XMLConfigFile;
import cn.cytenix.netrecord.cmcc.util.XMLConfigFileFactory;
import cn.cytenix.util.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.FrameTag;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * 登录认证
 */
public class Auth {

    /**
     * Lazily created single instance; the path passed to the first getInstance call decides which
     * config file is loaded.
     */
    private static Auth                 instance             = null;
    /**
     * Charset handed to the HTML parser for every page parsed in getNodes.
     */
    private static String               ENCODE              = "UTF-8";                  // 编码
    private static String               FORM                = "form";                   // form标记
    private static String               FRAME               = "frame";                  // frame标记
    /**
     * Serves twice: it is the first URL requested, which the gateway is expected to redirect, and
     * it is the probe TestConnect uses to decide whether the device is online.
     */
    private static String               TestUrl             = "http://www.baidu.com";     // 用于测试访问网络的url
    /**
     * ---保存读取的配置属性
     */
    private XMLConfigFile               config;
    /**
     * Config item whose "stepcount" and "step1".."stepN" entries drive the login steps in
     * generalIN.
     */
    private String                      ConfigLoginFormName;                            // 配置文件中Login项的名称
    /**
     * Config item read by generalOUT and the OUT_* methods for "stepcount", "from_generalin_info",
     * "beginurl" and "successflag".
     */
    private String                      ConfigLogoutFormName;                           // 配置文件中LoginOut项的名称
    /**
     * Compared with startsWith against the final URL of the first request; without it being set,
     * ConnectGateway cannot recognise the portal.
     */
    private String                      Gateway;                                        // 认证网关地址前缀，用于判断是否跳转到了网关

    /**
     * Input name whose value is replaced with username_value when a form is filled in
     * MapgetInputParams or dealStepByStep.
     */
    private String                      username_item_name;                             // 参数中表示账号表单名称
    /**
     * Input name whose value is replaced with pwd_value; the same name is also used to mask the
     * value in the log.
     */
    private String                      pwd_item_name;                                  // 参数中表示密码表单名称
    /**
     * Set by setLogInfo on each login call; posted under username_item_name and, in
     * dealStepByStep2, under the fixed key "USER".
     */
    private String                      username_value;
    private String                      pwd_value;
    /**
     * Last error text; connection and request failures store a numeric prefix such as "3code:"
     * ahead of the exception message, so the code shows which call failed.
     */
    private String                      errinfo;
    /**
     * 1 means logged in and 0 means not; written by the login methods, judgeOutSuccess,
     * setOfflineflag and setLoginFlag, and read by the logout methods and isAuthed.
     */
    private Integer                     bLogined            = 0;                        // 是否登录了
    /**
     * Page returned by the last login step; generalOUT can resume from it, and OUT_SX_EDU and
     * OUT_SD search it for the logout link.
     */
    private String                      loginedHTML;                                    // 登录成功后返回的HTML


    /**
     * Most recent connection opened or used by getConnection, doGet or doPost; disconnect() closes
     * whatever it holds.
     */
    URLConnection                       Curconn             = null;                     // 主要用于处理请求，断开连接
    /**
     * Written only by generalIN2, as the milliseconds spent creating the first connection and
     * completing its GET; -1 until then.
     */
    public int                          rztime              = -1;                       // 认证请求耗时(毫秒)
    /**
     * Page returned after the generalIN2 post; generalOUT2 parses it again to find the logout
     * form.
     */
    private String loginafterHtml = "";                                                 // 认证后返回的页面
    /**
     * Set by dealStepByStep2 from the matched form and later used by generalOUT2 as the success
     * marker; dealStepByStep has a local variable with the same name and does not touch this
     * field.
     */
    private String action = "";                       // loginform表单的提交地址

    /**
     * Loads the config through the factory; a failed load surfaces later as config exceptions or
     * null values in the step methods.
     */
    private Auth(String path) { // 传入配置文件路径
        config = XMLConfigFileFactory.getFile(path);
    }

    /**
     * The path only matters on the first call; every later call returns the same object whatever
     * path it passes.
     */
    public static Auth getInstance(String path) {
        if (instance == null) {
            instance = new Auth(path);
        }
        return instance;
    }


    /**
     * 获取html中一类标签的集合
     *
     * @param html
     * @param match 要匹配的标签标记，form、frame
     * @return 不为null，且size>0,才表示成功获得了指定标签集合
     */
    private NodeList getNodes(String html, String match) {
        // Returns null for null or empty HTML or a parse error, otherwise every tag of the given
        // name found anywhere in the document, which may be an empty list.
        NodeList list = null;
        if (html != null && !html.equals("")) {
            Parser parser = Parser.createParser(html, ENCODE);
            TagNameFilter tnf = new TagNameFilter(match);
            try {
                list = parser.extractAllNodesThatMatch(tnf);
            } catch (ParserException e) {
                MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
            }
        }
        return list;
    }

    /**
     * 根据form名称获取指定的form
     *
     * @param nodes html中form
     * @param name
     * @return 获取到的form，null表示未找到
     */
    private FormTag getForm(NodeList nodes, String name) {
        // Uses the name attribute and falls back to id only when name is absent or empty; the
        // first form in document order that matches is returned.
        if (name == null || nodes == null) {
            return null;
        }

        Integer i;
        String namestr;
        Node n;
        FormTag fg = null;
        for (i = 0; i < nodes.size(); i++) {
            n = nodes.elementAt(i);
            if (n instanceof FormTag) {
                fg = (FormTag) n;
                namestr = fg.getAttribute("name");
                if (namestr == null || namestr.equals(""))
                    namestr = fg.getAttribute("id");

                if (namestr == null)
                    continue;
                if (name.equals(namestr)) {
                    return fg;
                }
            }
        }
        return null;
    }

    /**
     * 根据frame名称获取指定的frame
     *
     * @param nodes html中frame
     * @param name
     * @return 获取到的frame，null表示未找到
     */
    private FrameTag getFrame(NodeList nodes, String name) {
        // Unlike getForm, there is no id fallback: frames without a name attribute are skipped.
        if (name == null || nodes == null) {
            return null;
        }

        Integer i;
        String namestr;
        Node n;
        FrameTag fg = null;

        for (i = 0; i < nodes.size(); i++) {
            n = nodes.elementAt(i);
            if (n instanceof FrameTag) {
                fg = (FrameTag) n;
                namestr = fg.getAttribute("name");
                if (namestr == null)
                    continue;
                if (name.equals(namestr)) {
                    return fg;
                }
            }
        }
        return null;
    }


    /**
     * 根据url建立连接
     *
     * @return null代表连接失败且错误信息存放在errinfo，不为null代表连接成功
     */
    public  URLConnection getConnection(String url) {
        // On success the connection is also stored in Curconn; on failure Curconn keeps its
        // previous value, null is returned and errinfo gets code 1, 2 or 3.
        URLConnection connection = null;
        try {
            Curconn = HttpUtils.getConnection(url);
            connection = Curconn;
        } catch (KeyManagementException e) {
            errinfo = "1code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        } catch (NoSuchAlgorithmException e) {
            errinfo = "2code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        } catch (IOException e) {
            errinfo = "3code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        }
        return connection;
    }

    /**
     * Same as the single-argument form, but the timeout is passed through to HttpUtils; it uses
     * the same error codes 1 to 3.
     */
    public URLConnection getConnection(String url, int timeOut){
        URLConnection connection = null;
        try {
            Curconn = HttpUtils.getConnection(url, timeOut);
            connection = Curconn;
        } catch (KeyManagementException e) {
            errinfo = "1code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        } catch (NoSuchAlgorithmException e) {
            errinfo = "2code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        } catch (IOException e) {
            errinfo = "3code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        }
        return connection;
    }

    /**
     * 以get方式指定连接
     *
     * @param urlCon
     * @param szUrl
     * @return 获取到的html，为null代表出错，且错误信息存放在errinfo
     */
    public String doGet(URLConnection urlCon, String szUrl) {
        // The SocketTimeoutException clause must come before IOException because it is a subclass;
        // this order lets a timeout be reported as code 13 instead of 4, and anything else becomes
        // code 5.
        String s = null;
        try {
            Curconn = urlCon;
            s = HttpUtils.doGet(urlCon, szUrl);
        } catch (SocketTimeoutException e) {
            errinfo = "13code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        } catch (IOException e) {
            errinfo = "4code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        } catch (Exception e) {
            errinfo = "5code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        }
        return s;
    }


    /**
     * 建立到url的连接，并以post方式提交参数
     *
     * @param parameters
     * @param url
     * @return 返回的html，出错时为null
     */
    public String doPost(Map<?, ?> parameters, String url) {
        // Opens a new connection for every post through getConnection, so each step's request
        // replaces Curconn; the errors caught here give codes 6 to 9.
        String s = null;
        try {
            Curconn = getConnection(url);
            s = HttpUtils.doPost(Curconn, parameters, url);
        } catch (KeyManagementException e) {
            errinfo = "6code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        } catch (UnsupportedEncodingException e) {
            errinfo = "7code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        } catch (NoSuchAlgorithmException e) {
            errinfo = "8code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        } catch (IOException e) {
            errinfo = "9code:" + e.getMessage();
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        }
        return s;
    }

    /**
     * 根据连接的url判断是否到达认证网关
     *
     * @param conn
     * @return true或者false
     */
    private boolean ConnectGateway(URLConnection conn) {
        // Must be called after a request has been made on conn, so that getURL reflects where the
        // request ended. The gateway prefix is tested before the test URL: for example, a final
        // URL that starts with Gateway returns true, and one that still starts with the test URL
        // means the device is already online, so it returns false.
        if (conn.getURL() == null) {
            errinfo = "无法连接cmcc认证网关，请确认当前网络在cmcc覆盖范围内。";
            MyLog.infoWriteFile(errinfo);
            return false;
        } else if (conn.getURL().toString().startsWith(Gateway)) {
            MyLog.infoWriteFile("网关url:" + conn.getURL());
            return true;
        } else if (conn.getURL().toString().startsWith(TestUrl)) {
            errinfo = "当前处于在网状态，无法认证cmcc..false";
            MyLog.infoWriteFile(errinfo + "url:" + conn.getURL());
            return false;
        } else {
            errinfo = "无法跳转到网关";
            MyLog.infoWriteFile(errinfo + "url:" + conn.getURL());
            return false;
        }
    }

    /**
     * 获取form里面的input参数,封装于map中，input的name值
     *
     * @param tag
     * @return
     */
    private HashMap<String, String> MapgetInputParams(FormTag tag) {
        // Parses the form's own HTML again to gather its input tags into a name-to-value map. A
        // later input with a duplicate name overwrites the earlier one, and a null return means
        // either no form or unparsable HTML.
        HashMap<String, String> params = null;
        if (tag == null)
            return params;

        params = new HashMap<String, String>();
        String name;
        String value;
        InputTag inputtag;
        NodeList inputlist = this.getNodes(tag.toHtml(), "input");
        if (inputlist == null)
            return null;

        for (Integer i = 0; i < inputlist.size(); i++) {
            Node n = inputlist.elementAt(i);
            if (n instanceof InputTag) {
                inputtag = (InputTag) n;
                name = inputtag.getAttribute("name");
                // An input without a name is kept only when its id is exactly "loginForm", and
                // that id then becomes the map key.
                if (name == null) {
                    name = inputtag.getAttribute("id");
                    if (name == null || !name.equals("loginForm")) {
                        // 如果name=null,则表明为非正常的标签
                        // 则跳到下一个标签
                        continue;
                    }
                }
                // A missing value attribute is posted as an empty string.
                value = inputtag.getAttribute("value");
                if (value == null) {
                    value = "";
                }
                // Checkboxes are dropped completely, so they are never posted even if checked in
                // the page.
                String type = inputtag.getAttribute("type");
                if (type != null && type.equals("checkbox")) {
                    // 跳过checkbox类型的标签
                    continue;
                }

                if (name.equals(username_item_name)) {
                    value = username_value;
                }
                if (name.equals(pwd_item_name)) {
                    value = pwd_value;
                }

                // Only the password field is masked in the log; every other value, including the
                // username, is written as is.
                String logValue = name.equals(pwd_item_name) ? "******" : value;
                MyLog.infoWriteFile("第" + i.toString() + "个参数:key=" + name + " value=" + logValue);
                params.put(name, value);
            }
        }

        return params;
    }


    /**
     * 通过连接一个测试网络的URL，判断网络连接状态
     * 连接百度来确定是否在线
     *
     * @return true：成功连接到网络
     */
    private boolean TestConnect() {
        // Opens the test URL with the socket timeout from HttpUtils and reads one chunk of at most
        // 50 bytes. The device counts as online only if that read succeeds and the connection's
        // final URL still starts with the test URL; a redirect to a portal or any exception gives
        // false.
        String htmlCode;
        boolean res;
        URL url = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        MyLog.infoWriteFile("测试网络连接TestConnect()>>>连接" + TestUrl);
        try {
            url = new URL(TestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/4.0");
            //设置连接和读取的超时
            connection.setConnectTimeout(HttpUtils.SOCKET_TIMEOUT);
            connection.setReadTimeout(HttpUtils.SOCKET_TIMEOUT);

            connection.setDoOutput(true);
            connection.setDoInput(true);
            in = connection.getInputStream();
            byte[] buffer = new byte[50];
            in.read(buffer);
            htmlCode = new String(buffer);
        } catch (Exception e) {
            MyLog.infoWriteFile("TestConnect>>>" + getExceptionString(e));
            return false;
        }
        if (htmlCode == null || htmlCode.equals("")) {
            res = false;
            MyLog.infoWriteFile("htmlCode>>>" + htmlCode);
        } else if (connection != null &&
                (connection.getURL().toString().startsWith(TestUrl) || connection.getURL().toString().startsWith("http://www.baidu.com"))) {
            res = true;
            MyLog.infoWriteFile("TestConnect>>>" + connection.getURL().toString());
        } else {
            res = false;
            MyLog.infoWriteFile("connection false url>>>" + connection.getURL().toString());
        }
        return res;
    }

    /**
     * 处理登录页面中的框架跳转问题
     *
     * @param html    上一步登录产生的HTML
     * @param params  包含需要登录的额外参数，里面有框架的name
     * @return 返回框架页面信息
     */
    private String dealFrame(String html, HashMap<String, String> params) {
        // Returns null unless params names a frame under "frame" and the page contains a frame
        // with that name and a src attribute.
        if (html == null || params == null) {
            return null;
        }
        Object tmp = params.get(FRAME);
        if (tmp == null) {
            return null;
        }

        NodeList lt = this.getNodes(html, FRAME);
        String front = params.get("fronturl");
        // 获取该从该页面中获取frame的name属性
        String frame = tmp.toString();
        FrameTag test = this.getFrame(lt, frame);
        if (test == null) {
            return null;
        } else {
            String src = test.getAttribute("src");
            if (src == null) {
                return null;
            } else {
                src = front + src;
                URLConnection conn = this.getConnection(src);
                String s = this.doGet(conn, src);
                return s;
            }
        }
    }

    /**
     * 根据配置文件指定的表单命令，分步提交
     * 用于解析登录成功的url
     *
     * @param max           总共需要解析几次
     * @param configname    配置文件项的名称
     * @param retStr        从哪儿开始解析，以上一步的解析结果为参数
     */
    public String dealStepByStep(Integer max, String configname, String retStr) {
        // For i from 1 to max it reads the map "step<i>" from the config item, and missing or
        // non-map steps are skipped. Each step finds the named form in the current page, merges
        // its inputs with the step's own parameters and the credentials, posts to the step's
        // action, and feeds the response to the next step. The latest page is returned, including
        // early returns on config errors or missing keys.
        Integer i;
        String step;
        Object obj;
        HashMap<String, String> param;
        HashMap<String, String> te;

        for (i = 1; i <= max; i++) {
            step = "step" + i.toString();
            try {
                obj = config.getObject(configname, step);
                if (obj == null) {
                    continue;
                }

                if (obj instanceof HashMap == false) {
                    continue;
                } else {
                    param = (HashMap<String, String>) obj;
                }

                // 每一步使用新的请求参数
                te = new HashMap<String, String>();

                Object tmp = param.get(FORM);
                if (tmp == null) {
                    MyLog.infoWriteFile("读取" + configname + " -> (" + FORM + ")配置失败，请设置" + FORM + "属性");
                    return retStr;
                }
                String form = tmp.toString();
                NodeList lt = this.getNodes(retStr, FORM);
                FormTag test = this.getForm(lt, form);

                // "NONEED" means the step posts straight to its action without a form from the
                // page. Otherwise a missing form is retried as a frame: the frame page replaces
                // retStr and the current step ends without posting, so step i+1 works on the frame
                // page.
                if (test == null && !form.equals("NONEED")) {
                    // 寻找form，
                    // 如果form为NONEED，则表示不需要找form，该步对应于一个请求连接，不封装于form中
                    String ret = this.dealFrame(retStr, param);
                    if (ret == null) {
                        MyLog.infoWriteFile("dealStepByStep方法找不到指定form :" + param.get(FORM).toString());
                        MyLog.infoWriteFile("返回串：" + retStr);
                        return retStr;
                    } else {
                        retStr = ret;
                        continue;
                    }

                } else {
                    // 寻找同时目标form-> 从form中获取:input参数
                    HashMap<String, String> tmpte;
                    tmpte = this.MapgetInputParams(test);
                    if (tmpte != null) {
                        te.putAll(tmpte);
                    }
                }

                tmp = param.get("action");
                if (tmp == null) {
                    MyLog.infoWriteFile("读取" + configname + " -> (action)配置失败，请设置action属性");
                    return retStr;
                }
                String action = tmp.toString();
                // form and action are removed from the config map so that they are not posted as
                // parameters.
                param.remove(FORM);
                param.remove("action");
                // Config values are added after the form inputs, so a config parameter overrides a
                // form input of the same name.
                te.putAll(param);
                // Credentials are written last, and only for keys that are already present, so a
                // step without user or password fields posts none.
                if (te.containsKey(username_item_name)) {
                    te.put(username_item_name, username_value);
                }
                if (te.containsKey(pwd_item_name)) {
                    te.put(pwd_item_name, pwd_value);
                }
                // If the post fails, retStr becomes null; the next step then finds no form and
                // returns null, unless its form is "NONEED".
                retStr = this.doPost(te, action);
                MyLog.infoWriteFile("第" + i.toString() + "次请求的url:" + action + " \n返回串：" + retStr);
            } catch (FileNotLoadedException e) {
                MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
                return retStr;
            } catch (ItemNotFoundException e) {
                MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
                return retStr;
            } catch (InvalidFormatException e) {
                MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
                return retStr;
            }
        }

        return retStr;
    }


    /**
     * Stores both credentials and returns false if either is null; the username is stored before
     * the password is checked, so it may change even on failure.
     */
    private boolean setLogInfo(String code, String pwd) {
        boolean res = false;
        try {
            username_value = code;
            if (username_value == null)
                return res;
            pwd_value = pwd;
            if (pwd_value == null)
                return res;
            res = true;
        } catch (Exception e) {
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
            res = false;
        }
        return res;
    }

    /**
     * 普通登入,登入成功后若不退出，将一直连接
     *
     * @param code 账号
     * @param pwd  密码
     * @return 成功/失败标志
     */
    public boolean generalIN(String code, String pwd) {
        // Runs the config-driven login: it resets the flag, stores the credentials, reads the step
        // count, GETs the test URL, confirms the gateway redirect, runs the steps and probes
        // connectivity. Being already logged in is only logged and does not stop a new attempt.
        boolean res = false;
        try {
            errinfo = "";
            if (bLogined == 1)
                MyLog.infoWriteFile("当前在线，无法认证");
            bLogined = 0;

            Integer max;
            String retStr;

            String url = TestUrl;
            if (!this.setLogInfo(code, pwd)) {
                MyLog.infoWriteFile("用户名/密码 设置不正确,==null");
                return res;
            }

            String otherparam = null;
            try {
                otherparam = config.getString(ConfigLoginFormName, "stepcount");
            } catch (FileNotLoadedException e) {
                MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
            } catch (ItemNotFoundException e) {
                MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
            }

            if (otherparam == null) {
                MyLog.infoWriteFile("读取步骤数失败");
                return res;
            } else {
                // A non-numeric stepcount throws here and is caught by the outer handler, which
                // sets errinfo to the generic login error.
                max = Integer.parseInt(otherparam);
            }

            URLConnection conn = this.getConnection(url);
            if (conn == null)
                return res;
            retStr = this.doGet(conn, url);
            if (retStr == null)
                return res;
            if (!ConnectGateway(conn))
                return res;
            // The result of the steps is not inspected; success is decided only by the TestConnect
            // probe that follows.
            retStr = this.dealStepByStep(max, ConfigLoginFormName, retStr);
            if (this.TestConnect()) {
                bLogined = 1;
                loginedHTML = retStr;
                res = true;
            } else {
                bLogined = 0;
                res = false;
            }
        } catch (Exception e) {
            errinfo = "登陆异常";
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
        }
        return res;
    }

    /**
     * 普通登出
     *
     * @return 成功/失败标志
     */
    public boolean generalOUT() {
        // Requires bLogined to be 1. Missing config items are caught and give false, while the
        // success check is left to judgeOutSuccess.
        boolean res = false;
        errinfo = "";
        if (bLogined != 1) {
            res = false;
            MyLog.infoWriteFile("尚未登陆");
        } else {
            try {
                String retStr = null;
                String otherparam = config.getString(ConfigLogoutFormName, "stepcount");
                Integer max;

                if (otherparam == null) {
                    MyLog.infoWriteFile("读取步骤数失败");
                    return res;
                } else {
                    max = Integer.parseInt(otherparam);
                }

                String isfromin = config.getString(ConfigLogoutFormName, "from_generalin_info");
                // Any value other than "0" starts logout from the saved login page; a missing key
                // or "0" fetches the configured "beginurl" instead.
                if (isfromin != null && !isfromin.equals("0"))
                    retStr = loginedHTML;
                else {
                    String beginurl = config.getString(ConfigLogoutFormName, "beginurl");
                    URLConnection conn = this.getConnection(beginurl);
                    retStr = this.doGet(conn, beginurl);
                }

                retStr = dealStepByStep(max, ConfigLogoutFormName, retStr);//从上一次请求获取到的页面处理

                String logoutsuccessflag = config.getString(ConfigLogoutFormName, "successflag");
                res = judgeOutSuccess(retStr, logoutsuccessflag);
            } catch (FileNotLoadedException e) {
                MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + e.getMessage());
                res = false;
            } catch (ItemNotFoundException e) {
                MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + e.getMessage());
                res = false;
            }
        }
        return res;
    }


    /**
     * 登录认证
     *
     * @param code 用户名
     * @param pwd  密码
     * @return 是否认证成功
     */
    public boolean generalIN2(String code, String pwd) {
        // Config-free login: after the same gateway check as generalIN, it posts the page's
        // loginform once through dealStepByStep2. Exceptions are only printed, so errinfo keeps
        // whatever the failing call left there.
        boolean res = false;
        try {
            errinfo = "";
            if (bLogined == 1)
                MyLog.infoWriteFile("当前在线，无法认证");
            bLogined = 0;

            String retStr;

            String url = TestUrl;
            if (!this.setLogInfo(code, pwd)) {
                MyLog.infoWriteFile("用户名/密码 设置不正确,==null");
                return res;
            }
            long stime = SystemClock.elapsedRealtime();    //开始请求时间
            URLConnection conn = this.getConnection(url);    //根据url创建连接
            if (conn == null)
                return res;

            retStr = this.doGet(conn, url);            //发送get请求   第一次获取的页面
            long etime = SystemClock.elapsedRealtime();    //请求得到回复的时间
            // For example, stime 1000 and etime 1350 give 350 ms; this covers connection setup and
            // the redirected GET, not the later login post.
            rztime = (int) (etime - stime);                //计算认证请求耗时
            if (retStr == null)
                return res;
            if (!ConnectGateway(conn))
                return res;
            MyLog.infoWriteFile("认证前：" + retStr);
            retStr = this.dealStepByStep2(retStr);                //构造请求参数 解析form表单
            MyLog.infoWriteFile("认证后：" + retStr);
            loginafterHtml = retStr;
            if (this.TestConnect()) {
                bLogined = 1;
                loginedHTML = retStr;
                res = true;
                MyLog.infoWriteFile("上线成功!");
            } else {
                bLogined = 0;
                res = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 下线
     *
     * @return 是否下线成功
     */
    public boolean generalOUT2() {
        // Parses the saved post-login page for a loginform again and posts it; nothing is done
        // unless bLogined is 1.
        boolean res = false;
        try {
            errinfo = "";
            if (bLogined != 1) {
                res = false;
                MyLog.infoWriteFile("尚未登陆");
            } else {
                String retStr;
                MyLog.infoWriteFile("下线前：" + loginafterHtml);
                retStr = dealStepByStep2(loginafterHtml);
                MyLog.infoWriteFile("下线后：" + retStr);
                // By now dealStepByStep2 has updated action if it found a form. The logout counts
                // as successful if the response contains that action text or if the test URL is no
                // longer reachable.
                res = judgeOutSuccess(retStr, action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 解析页面中的loginform表单，构造请求参数并以post方式提交
     *
     * @param retStr
     * @return 提交后返回的页面，未找到表单或出错时返回原页面
     */
    public String dealStepByStep2(String retStr) {
        // Only the first form whose name contains "loginform" (case-sensitive) is posted; if none
        // matches, the input page is returned unchanged. If the page cannot be parsed, the
        // exception is printed and the input page is returned.
        try {
            HashMap<String, String> te = new HashMap<String, String>();                        //请求参数
            NodeList lt = this.getNodes(retStr, FORM);                                    //获取retStr所有form标签
            FormTag formtag = null;
            for (int i = 0; i < lt.size(); i++) {
                formtag = null;
                Node node = lt.elementAt(i);
                if (node instanceof FormTag)
                    formtag = (FormTag) node;
                else
                    continue;
                String namestr = formtag.getAttribute("name");            //获取form name属性
                    /*
                     * 分析相关表单
					 * 在这里我们希望获得form name为loginform的所有数据
					 */
                if (namestr == null || !namestr.contains("loginform"))
                    continue;

                this.action = formtag.getAttribute("action");

                //获取form的input等子节点
                NodeList childlist = node.getChildren();
                Node cnode = null;
                InputTag itag = null;
                for (int y = 0; y < childlist.size(); y++) {
                    cnode = null;
                    itag = null;

                    cnode = childlist.elementAt(y);
                    if (cnode instanceof InputTag)
                        itag = (InputTag) cnode;
                    else
                        continue;
						/*
						 * 添加相关参数 
						 */
                    if (itag.getAttribute("name") == null)
                        continue;
                    // Inputs whose names contain clienttype, forceflag or pwdtype get fixed
                    // values. Any other input without a value attribute is posted as the text
                    // "null", since String.valueOf receives a null String.
                    if (itag.getAttribute("name").contains("clienttype"))
                        te.put(itag.getAttribute("name"), "UE,Android,6.9.0731");
                    else if (itag.getAttribute("name").contains("forceflag"))
                        te.put(itag.getAttribute("name"), "1");
                    else if (itag.getAttribute("name").contains("pwdtype"))
                        te.put(itag.getAttribute("name"), "1");
                    else
                        te.put(itag.getAttribute("name"), String.valueOf(itag.getAttribute("value")));
                }
                // USER and PWD are added after the inputs, so they override form inputs that use
                // the same keys.
                te.put("USER", username_value);                //记入用户名
                te.put("PWD", pwd_value);                    //记入密码

                // The log uses a copy so that masking the password there does not change the map
                // that is posted.
                HashMap<String, String> logParams = new HashMap<String, String>(te);
                logParams.put("PWD", "******");
                MyLog.infoWriteFile("TE：" + logParams.toString());
                MyLog.infoWriteFile("action：" + action);
                retStr = this.doPost(te, action);        //发送post请求
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }


    // --------------------------------------------------------------------------------------

    /**
     * 山西教育网，固定下线流程
     * 1：页面中获取必须参数
     * 2：根据参数跳转到下线处理页面
     * 3：根据返回页面判断下线是否成功
     *
     * @return 参数非法或下线失败返回false
     */
    public boolean OUT_SX_EDU() {
        // Builds the logout URL from the saved login page, GETs it and judges success with the
        // configured "successflag". bLogined is not checked first, so a missing page simply yields
        // false.
        boolean res = false;
        errinfo = "";
        String retStr = loginedHTML;
        String str = null;

        try {
            str = OUT_SX_getParamStr(retStr);
            if (str == null) {
                return res;
            }
            MyLog.infoWriteFile("请求串：" + str);
            URLConnection conn = this.getConnection(str);
            if (conn == null) {
                return res;
            } else {
                retStr = this.doGet(conn, str);
                MyLog.infoWriteFile("返回串：" + retStr);
                String logoutsuccessflag = config.getString(ConfigLogoutFormName, "successflag");
                res = judgeOutSuccess(retStr, logoutsuccessflag);
            }
        } catch (FileNotLoadedException e) {
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
            res = false;
        } catch (ItemNotFoundException e) {
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
            res = false;
        }
        return res;
    }

    /**
     * 根据login返回的固定页面中，找出退出连接
     * 由 servlets/LogoutServlet、&ATTRIBUTE_UUID、&ATTRIBUTE_IPADDRESS 三段参数拼接，末尾追加1
     *
     * @param retStr
     * @return 退出连接，参数缺失时返回null
     */
    private String OUT_SX_getParamStr(String retStr) {
        // Each marker is searched from the start of the page, and its segment runs up to the next
        // double quote. For example, the segments "servlets/LogoutServlet?a=1",
        // "&ATTRIBUTE_UUID=u" and "&ATTRIBUTE_IPADDRESS=" are joined, placed after a fixed base
        // URL and followed by "1". If any marker or its closing quote is missing, the result is
        // null.
        if (retStr == null) {
            return null;
        }
        int begin = retStr.indexOf("servlets/LogoutServlet");
        if (begin == -1) {
            MyLog.infoWriteFile("(servlets/LogoutServlet)没有找到");
            return null;
        }
        int end = retStr.indexOf("\"", begin);
        if (end == -1) {
            MyLog.infoWriteFile("(servlets/LogoutServlet)end没有找到");
            return null;
        }
        String str = retStr.substring(begin, end);
        begin = retStr.indexOf("&ATTRIBUTE_UUID");
        if (begin == -1) {
            MyLog.infoWriteFile("(&ATTRIBUTE_UUID)没有找到");
            return null;
        }
        end = retStr.indexOf("\"", begin);
        if (end == -1) {
            MyLog.infoWriteFile("(&ATTRIBUTE_UUID)end没有找到");
            return null;
        }
        str += retStr.substring(begin, end);

        begin = retStr.indexOf("&ATTRIBUTE_IPADDRESS");
        if (begin == -1) {
            MyLog.infoWriteFile("(&ATTRIBUTE_IPADDRESS)没有找到");
            return null;
        }
        end = retStr.indexOf("\"", begin);
        if (end == -1) {
            MyLog.infoWriteFile("(&ATTRIBUTE_IPADDRESS)end没有找到");
            return null;
        }
        str += retStr.substring(begin, end);
        str = "http://203.0.113.19:8080//" + str + "1";
        return str;
    }

    /**
     * 判断下线是否成功
     *
     * @param retStr      返回串
     * @param successflag 成功标记
     * @return false:仍能访问网络，下线失败
     */
    private boolean judgeOutSuccess(String retStr, String successflag) {
        // A response containing the flag counts as success. Otherwise, losing access to the test
        // URL also counts as success, and both of these paths clear bLogined. A null flag or
        // response skips straight to the probe, and a failure leaves bLogined as it was.
        boolean res = false;
        if (successflag != null && retStr != null && retStr.contains(successflag)) {
            MyLog.infoWriteFile("下线成功!");
            bLogined = 0;
            res = true;        //请求成功
        } else if (!this.TestConnect()) {
            bLogined = 0;
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * 获取异常的堆栈信息
     *
     * @param e 异常
     * @return 异常信息
     */
    private String getExceptionString(Exception e) {
        // Joins the stack frames with CRLF; the exception message is not included, which is why
        // callers append errinfo or the message themselves.
        StringBuffer em = new StringBuffer();
        StackTraceElement[] s = e.getStackTrace();
        if (s == null) {
            return "异常信息为空";
        }
        for (int i = 0; i < s.length; i++) {
            em.append(s[i].toString());
            em.append("\r\n");
        }
        return em.toString();
    }

    /**
     * Never returns null, so callers can show the result directly.
     */
    public String getErrInfo() {
        if (errinfo == null)
            return "";
        return errinfo;
    }

    public void setErrInfo(String err) {
        errinfo = err;
    }

    public String getConfigLoginFormName() {
        return ConfigLoginFormName;
    }

    public void setConfigLoginFormName(String configLoginFormName) {
        ConfigLoginFormName = configLoginFormName;

    }

    public String getConfigLogoutFormName() {
        return ConfigLogoutFormName;
    }

    public void setConfigLogoutFormName(String configLogoutFormName) {
        ConfigLogoutFormName = configLogoutFormName;
    }

    public String getGateway() {
        return Gateway;
    }

    public void setGateway(String gateway) {
        Gateway = gateway;
    }

    /**
     * Lets the caller set the login state without any network call, for example after restoring a
     * session.
     */
    public void setLoginFlag(boolean flag) {
        if (flag)
            bLogined = 1;
        else
            bLogined = 0;
    }

    /**
     * Always reloads from the fixed name "AuthConfig.xml", not the path given to getInstance, and
     * returns false when the factory yields null.
     */
    public boolean reLoadConfig() {
        config = XMLConfigFileFactory.getFile("AuthConfig.xml");
        if (config == null)
            return false;

        return true;
    }


    public boolean isAuthed() {
        if (bLogined == 1)
            return true;
        return false;
    }


    /**
     * 断网处理，用户长时间未进行网络操作，由其他设备下线，此时执行该方法
     *
     * @return
     */
    public boolean setOfflineflag() {
        // Returns true and clears the flag only when the probe fails; while the device is still
        // online it returns false and leaves bLogined unchanged.
        boolean res = false;
        if (!this.TestConnect()) {
            bLogined = 0;
            res = true;
        }
        return res;
    }

    /**
     * 断开当前连接
     *
     * @return
     */
    public boolean disconnect() {
        // HttpsURLConnection extends HttpURLConnection, so both branches close the connection the
        // same way. Curconn is not cleared afterwards, so a repeated call also returns true, and
        // any other connection type gives false.
        boolean res = false;
        if (Curconn == null)
            errinfo = "当前无连接";

        else if (Curconn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) Curconn).disconnect();
            res = true;
        } else if (Curconn instanceof HttpURLConnection) {
            ((HttpURLConnection) Curconn).disconnect();
            res = true;
        }
        return res;
    }

    /**
     * 山西长治平顺
     *
     * @return
     */
    public boolean OUT_SD() {
        // Same flow as OUT_SX_EDU, but the logout URL is built by OUT_SD_getParamStr.
        boolean res = false;
        errinfo = "";
        String retStr = loginedHTML;
        String str = null;

        try {
            str = OUT_SD_getParamStr(retStr);
            if (str == null) {
                return res;
            }
            MyLog.infoWriteFile("请求串：" + str);
            URLConnection conn = this.getConnection(str);
            if (conn == null) {
                return res;
            } else {
                retStr = this.doGet(conn, str);
                MyLog.infoWriteFile("返回串：" + retStr);
                String logoutsuccessflag = config.getString(ConfigLogoutFormName, "successflag");
                res = judgeOutSuccess(retStr, logoutsuccessflag);
            }
        } catch (FileNotLoadedException e) {
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
            res = false;
        } catch (ItemNotFoundException e) {
            MyLog.infoWriteFile(getExceptionString(e) + "ERRORINFO:" + errinfo);
            res = false;
        }
        return res;
    }

    /**
     * 获得URL
     *
     * @param retStr
     * @return
     */
    public String OUT_SD_getParamStr(String retStr) {
        // Uses two segments, the LogoutServlet path and the text from "&uuid=" up to the next
        // double quote. They are joined after a different fixed base URL and followed by "1", and
        // a missing marker or quote returns null.
        if (retStr == null) {
            return null;
        }
        int begin = retStr.indexOf("servlets/LogoutServlet");
        if (begin == -1) {
            MyLog.infoWriteFile("(servlets/LogoutServlet)没有找到");
            return null;
        }
        int end = retStr.indexOf("\"", begin);
        if (end == -1) {
            MyLog.infoWriteFile("(servlets/LogoutServlet)end没有找到");
            return null;
        }
        String str = retStr.substring(begin, end);
        begin = retStr.indexOf("&uuid=");
        if (begin == -1) {
            MyLog.infoWriteFile("(&uuid)没有找到");
            return null;
        }
        end = retStr.indexOf("\"", begin);
        if (end == -1) {
            MyLog.infoWriteFile("(&uuid)end没有找到");
            return null;
        }
        str += retStr.substring(begin, end);

        str = "http://203.0.113.106:8001//" + str + "1";
        return str;
    }
}
