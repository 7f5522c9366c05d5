/*
 * Picks an authentication gateway and runs login and logout through one shared Auth object. The
 * constructor and update() load the XML config and clear the login flag. They then probe a test
 * URL and match the URL the probe reports against the configured gateway prefixes. A match sets
 * Auth's gateway and form names and turns isVaild on. login and logout act only while isVaild is
 * true, and the instance, config and Auth are static, so every caller shares one state.
 */
package cn.cytenix.netrecord.cmcc;

import cn.cytenix.netrecord.cmcc.util.FileNotLoadedException;
import cn.cytenix.netrecord.cmcc.util.InvalidFormatException;
import cn.cytenix.netrecord.cmcc.util.ItemNotFoundException;
import cn.cytenix.netrecord.cmcc.util.XMLConfigFile;
import cn.cytenix.netrecord.cmcc.util.XMLConfigFileFactory;
import cn.cytenix.util.MyLog;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CMCCAuth implements ICMCCAuth {
	private static Auth auth;
	private static XMLConfigFile config;
	private static CMCCAuth instance = null;// 实例对象，单例
	private static String TestUrl = "http://www.baidu.com";
	private static String perfix = "@";// 分隔标识符
	private static String LOGINFORMAT = "login@";
	private static String LOGOUTFORMAT = "logout@";
	/**
	 * Config file used by the no-argument getInstance.
	 */
	private static String defaultconfigfile = "AuthConfig.xml";

	/**
	 * Maps a gateway URL prefix to a "login@logout" method-name pair; it stays null until a config
	 * load succeeds.
	 */
	private HashMap<String, String> mapGateway;// 配置文件中网关表

	private String loginfunction;
	private String logoutfunction;
	public boolean isVaild = false;
	private String configfile;

	private CMCCAuth(String configfile) {
		this.configfile = configfile;
		loadconfig(configfile);
		parseGateway();
	}

	@Override
	public boolean isVaild() {
		return isVaild;
	}

	/**
	 * Only the first call's configfile is used; later calls return the existing instance whatever
	 * they pass.
	 */
	public static CMCCAuth getInstance(String configfile) {
		if (instance == null) {
			instance = new CMCCAuth(configfile);
		}
		return instance;
	}

	public static CMCCAuth getInstance() {
		if (instance == null) {
			instance = new CMCCAuth(defaultconfigfile);
		}
		return instance;
	}

	// 重新加载配置文件并匹配网关
	@Override
	public void update() {
		isVaild = true;
		loadconfig(this.configfile);
		parseGateway();
	}

	// 加载配置文件
	private void loadconfig(String configfile) {
		try {
			this.configfile = configfile;
			config = XMLConfigFileFactory.getFile(this.configfile);
			auth = Auth.getInstance(this.configfile);// 根据配置文件获取Auth实例
			// 读取网关配置项
			mapGateway = (HashMap<String, String>) config.getObject(
					"gateway-config", "gateway");
			// Each load or reload clears Auth's login flag before the gateway is probed again.
			auth.setLoginFlag(false);
			MyLog.infoWriteFile("读取配置没出异常");
		} catch (FileNotLoadedException e) {
			e.printStackTrace();
		} catch (ItemNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		}
	}

	// 测试并获取连通网关
	private String getGateway() {
		// Probes TestUrl with timeout value 30000; the URL the connection reports after auth.doGet
		// is what parseGateway matches against the gateway prefixes.
		URLConnection conn = auth.getConnection(TestUrl, 30000);
		if (conn == null)
			return null;
		auth.doGet(conn, TestUrl);
		return conn.getURL().toString();
	}

	// 通过连接网关匹配配置文件中网关，匹配成功更换操作方法名
	private void parseGateway() {
		String gateway = getGateway();
		if ((mapGateway == null) || (gateway == null)) {
			isVaild = false;
			return;
		}
		// The first key that prefixes the probed URL wins; with several matching keys the choice
		// depends on HashMap iteration order.
		for (String key : mapGateway.keySet()) {
			if (gateway.startsWith(key)) {
				String methods = mapGateway.get(key);// 匹配成功
				// Splits at the first "@": a value "a@b" gives login "a" and logout "b".
				int index = methods.indexOf(perfix);
				loginfunction = methods.substring(0, index);// 得到登录方法名称
				logoutfunction = (methods.substring(index + 1));// 得到登出方法名称
				auth.setGateway(key);// 设置网关
				// Form names are "login@" or "logout@" plus the key, so key "K" yields "login@K"
				// and "logout@K".
				auth.setConfigLoginFormName(LOGINFORMAT + key);// 根据网关设置登录参数名称
				auth.setConfigLogoutFormName(LOGOUTFORMAT + key);// 根据网关设置登出参数名称
				isVaild = true;
				MyLog.infoWriteFile("连上网关：" + gateway);
				return;
			}
		}
		// No prefix matched, so the error text is left on Auth for getErrInfo.
		auth.setErrInfo("未连接至网关");
		MyLog.infoWriteFile("未连接至网关：" + gateway);
		isVaild = false;
	}

	@Override
	public boolean login(String name, String pwd) {
		boolean bRet = false;
		if (isVaild) {
			// Only one attempt; the loop bound sets how many tries login gets.
			for (int i = 0; i < 1; i++) {
				if (runLoginFun(name, pwd)) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	@Override
	public boolean logout() {
		boolean bRet = false;
		if (isVaild) {
			// Logout is tried up to three times, stopping at the first success.
			for (int i = 0; i < 3; i++) {
				if (runLogoutFun()) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	private boolean runLoginFun(String name, String pwd) {
		MyLog.infoWriteFile("begin auth generalIN...");
		return auth.generalIN2(name, pwd);
	}

	private boolean runLogoutFun() {
		MyLog.infoWriteFile("begin auth generalOUT...");
		return auth.generalOUT2();
	}

	@Override
	public boolean isAuthed() {
		return auth.isAuthed();
	}

	@Override
	public String getErrInfo() {
		return auth.getErrInfo();
	}

	@Override
	public void setLoginFlag(boolean bLogined) {
		auth.setLoginFlag(bLogined);
	}

	@Override
	public boolean disconnect() {
		return auth.disconnect();
	}

	public int getRztime() {
		return auth.rztime;
	}
}
