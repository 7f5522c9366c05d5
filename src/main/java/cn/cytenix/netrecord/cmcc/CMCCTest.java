/*
 * Runs the checks, login and logout of a CMCC test against the shared CMCCAuth singleton.
 * checkTestCondition clears the HttpUtils cookie and re-detects the gateway before reporting
 * whether a login is needed.
 */
package cn.cytenix.netrecord.cmcc;

import cn.cytenix.util.MyLog;

public class CMCCTest {

	private CMCCAuth cmccAuth;

	public CMCCTest() {
		cmccAuth = CMCCAuth.getInstance();
	}

	public boolean login(String userName, String passWord, String errorInfo,
			String rztime) {
		boolean lsLoginSuccess = cmccAuth.login(userName, passWord);
		if (cmccAuth.getRztime() > 0)
			rztime = String.valueOf(cmccAuth.getRztime());
		if (!lsLoginSuccess) {
			errorInfo = cmccAuth.getErrInfo();
		}
		
		return lsLoginSuccess;
	}

	public boolean logout(String errorInfo) {
		boolean isLogoutSuccess = false;

		if (cmccAuth == null) {
			isLogoutSuccess = false;
		} else {
			isLogoutSuccess = cmccAuth.logout();
			if (!isLogoutSuccess) {
				errorInfo = cmccAuth.getErrInfo();
			}
		}

		return isLogoutSuccess;
	}

	// 做cmcc登录测试前检查
	public int checkTestCondition(String errorInfo)
    {
		// Result codes: -1 means no usable gateway, 1 means a gateway matched and is not yet
		// authenticated, and 0 means already authenticated.
		int lnResult = -1;
        HttpUtils.cookie = null;
		if (cmccAuth == null) {
			cmccAuth = CMCCAuth.getInstance();
		} else {
			// An existing instance is reloaded, so config and gateway changes since construction
			// are picked up.
			cmccAuth.update();
		}

		MyLog.infoWriteFile("初始化CMCCAuth...");

		if (cmccAuth.isVaild()) {
			MyLog.infoWriteFile("获取网关成功...");
			boolean isAuthed = cmccAuth.isAuthed();

			if (!isAuthed) {
                lnResult = 1;
                MyLog.infoWriteFile("网关匹配成功...");
			} else {
                lnResult = 0;
                MyLog.infoWriteFile("网关匹配失败:" + cmccAuth.getErrInfo());
            }
		} else {
            lnResult = -1;
            MyLog.infoWriteFile("获取网关失败:" + cmccAuth.getErrInfo());
        }

		return lnResult;
	}
}
