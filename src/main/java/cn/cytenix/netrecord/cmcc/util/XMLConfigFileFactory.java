package cn.cytenix.netrecord.cmcc.util;

import cn.cytenix.netrecord.base.MtnosBaseApplication;

/**
 * 按文件名取已加载的配置文件：相对名在程序的 files 目录下，未保存过时读 assets 中的同名文件
 */
public class XMLConfigFileFactory {

	/**
	 * 每次调用都重新读取文件；读取失败的文件在 getObject 时抛出 FileNotLoadedException
	 */
	public static XMLConfigFile getFile(String path) {
		XMLConfigFile file = new XMLConfigFile(MtnosBaseApplication.getInstance(), path);
		file.load();
		return file;
	}
}
