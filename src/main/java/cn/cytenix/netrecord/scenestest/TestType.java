/*
 * Holds the display labels for scene test types as string constants. It also picks which HTTP test
 * label to show from a boolean resource.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.res.Resources;

import cn.cytenix.netrecord.base.R;

public class TestType
{
	public final static String Type_Idle		= "空闲测试";
	public final static String Type_Internt		= "上网测试";
	public final static String Type_Http		= "HTTP测试";
	public final static String Type_Http_alias	= "无线测速";
	public final static String Type_Dns			= "地址解析测试";
	public final static String Type_Voice		= "语音测试";
	public final static String Type_Video		= "视频测试";
	public final static String Type_Ping		= "时延测试";
	public final static String Type_Ftp			= "FTP测试";
	public final static String Type_Web			= "浏览器呈现测试";

	public static String getHttpAlias(Resources res)
	{
		// The boolean is stored under a dimen resource id: true yields Type_Http_alias, false
		// yields Type_Http.
		return res.getBoolean(R.dimen.scenestest_name_alias) ? Type_Http_alias : Type_Http;
	}
}
