package cn.cytenix.util;

import android.content.Context;

import cn.cytenix.netrecord.cmcc.util.XMLConfigFile;

/**
 * 程序的功能配置（FuncsConfig、SideFuncsConfig、OfflineMapConfig 等），存于 MtnosConfig.xml；
 * 未保存过时读取 assets 中随程序发布的同名文件。格式见 XMLConfigFile
 */
public class MtnosXMLConfigFile extends XMLConfigFile {

	public static final String FILE_NAME = "MtnosConfig.xml";
	private static MtnosXMLConfigFile instance;
	private Context appContext;

	private MtnosXMLConfigFile(Context context) {
		super(context, FILE_NAME);
		this.appContext = context;
	}

	/** 同一个应用只有一个实例（应用重建时随之重建） */
	public static synchronized MtnosXMLConfigFile getInstance(Context context) {
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new MtnosXMLConfigFile(context.getApplicationContext());
		}
		return instance;
	}
}
