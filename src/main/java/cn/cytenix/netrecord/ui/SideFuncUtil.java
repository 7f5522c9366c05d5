/*
 * Keeps one lazily created, shared list of side-panel entries read from the app's XML config file,
 * and hands callers only the entries whose isShow() is true. If the stored list cannot be read, a
 * five-entry default list is built, written back and saved so later loads find it.
 */
package cn.cytenix.netrecord.ui;

import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.UpLoadManagerView;
import cn.cytenix.netrecord.setting.SystemSettingView;
import cn.cytenix.netrecord.share.ShareView;
import cn.cytenix.netrecord.systeminfo.SystemInfo;
import cn.cytenix.netrecord.tools.ToolsMainView;
import cn.cytenix.util.MtnosXMLConfigFile;

import java.util.ArrayList;
import java.util.List;

public class SideFuncUtil
{
	private List<SideFuncItem> sideFuncs = null;
	/**
	 * Volatile so the double-checked locking in getInstance lets other threads see only a fully
	 * constructed instance.
	 */
	private static volatile SideFuncUtil singleton = null;

	private SideFuncUtil()
	{
		loadConfig();
	}

	public List<SideFuncItem> getSideFuncs()
	{
		// A fresh list is built on each call, so callers may change it without touching the loaded
		// list; the items themselves are shared.
		List<SideFuncItem> tmp = new ArrayList<SideFuncItem>();
		for(SideFuncItem item : sideFuncs)
			if(item.isShow())
				tmp.add(item);
		return tmp;
	}

	public void loadConfig()
	{
		MtnosXMLConfigFile configFile = MtnosXMLConfigFile.getInstance(MtnosBaseApplication.getInstance());
		configFile.load();
		try
		{
			// Any exception from the read or the unchecked cast falls through to the defaults
			// below.
			sideFuncs = (List<SideFuncItem>)configFile.getObject("SideFuncsConfig", "SideFuncsItem");
		}
		catch(Exception ex)
		{
			sideFuncs = new ArrayList<SideFuncItem>();
			try
			{
				sideFuncs.add(new SideFuncItem("bg_side_setting", SystemSettingView.class.getName()));
				sideFuncs.add(new SideFuncItem("bg_side_share", ShareView.class.getName()));
				sideFuncs.add(new SideFuncItem("bg_side_upload", UpLoadManagerView.class.getName()));
				sideFuncs.add(new SideFuncItem("bg_side_phoneinfo", SystemInfo.class.getName()));
				sideFuncs.add(new SideFuncItem("bg_side_tools", ToolsMainView.class.getName()));

				configFile.setObject("SideFuncsConfig", "SideFuncsItem", sideFuncs);

				// If saving throws, the error is swallowed and the defaults stay in memory for
				// this run.
				configFile.save();
			}
			catch(Exception e)
			{

			}
		}
	}

	public static SideFuncUtil getInstance()
	{
		if(singleton == null)
		{
			synchronized(SideFuncUtil.class)
			{
				if(singleton == null)
				{
					singleton = new SideFuncUtil();
				}
			}
		}
		return singleton;
	}

}
