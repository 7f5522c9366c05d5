/*
 * Keeps one lazily built shared instance that reads the offline city list from the application's
 * XML config when it is constructed. If that read throws, the list falls back to one default
 * entry, city 29 with no sub-city, which the code then tries to save.
 */
package cn.cytenix.netrecord.map;

import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.util.MtnosXMLConfigFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图配置读写工具
 */
public class OfflineMapConfigUtil
{
	private static volatile OfflineMapConfigUtil singleton = null;
	private List<OfflineMapConfig> offlineMapConfigs = null;

	private OfflineMapConfigUtil()
	{
		loadConfig();
	}

	public static OfflineMapConfigUtil getInstance()
	{
		// Double-checked locking: volatile stops other threads from seeing a half-built instance,
		// and the inner check stops a second construction.
		if (singleton == null)
		{
			synchronized (OfflineMapConfigUtil.class)
			{
				if (singleton == null)
				{
					singleton = new OfflineMapConfigUtil();
				}
			}
		}
		return singleton;
	}

	/**
	 * 加载配置文件，读取失败时写入默认配置
	 */
	public void loadConfig()
	{
		MtnosXMLConfigFile configFile = MtnosXMLConfigFile.getInstance(MtnosBaseApplication
				.getInstance());
		configFile.load();
		try
		{
			offlineMapConfigs = (List<OfflineMapConfig>) configFile.getObject("OfflineMapConfig",
					"OfflineCityItem");
		}
		catch (Exception e)
		{

			e.printStackTrace();
			offlineMapConfigs = new ArrayList<OfflineMapConfig>();
			// 默认配置城市29，不指定下级城市
			try
			{
				offlineMapConfigs.add(new OfflineMapConfig(29, -1));
				configFile.setObject("OfflineMapConfig", "OfflineCityItem", offlineMapConfigs);
				configFile.save();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

		}

	}

	/**
	 * 获取离线城市配置List
	 */
	public List<OfflineMapConfig> getOfflineMapConfigs()
	{
		// Returns the live list, which is null if the config returned null without throwing.
		return offlineMapConfigs;
	}
}
