package cn.cytenix.netrecord.cmcc;

/**
 * update reloads the config and rematches the gateway; login/logout need isVaild true.
 */
public interface ICMCCAuth {
	void update();

	// 登陆
	boolean login(String name, String passwork);

	// 登出
	boolean logout();

	// 返回是否验证通过
	boolean isAuthed();

	// 返回错误信息
	String getErrInfo();

	// 设置登陆标识
	void setLoginFlag(boolean loginFlag);

	// 返回是否可用网关
	boolean isVaild();

	// 断开网络连接
	boolean disconnect();
}
