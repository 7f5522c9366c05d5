package cn.cytenix.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.cytenix.netrecord.map.OfflineMapConfig;
import cn.cytenix.netrecord.map.OfflineMapConfigUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's configuration store, as OfflineMapConfigUtil uses it: saved lists come back as their own beans; an unreadable file gives the defaults, written back. */
@RunWith(RobolectricTestRunner.class)
public class MtnosXMLConfigFileTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void savedConfigurationIsReloadedAsBeans() throws Exception {
		OfflineMapConfigUtil util = OfflineMapConfigUtil.getInstance();
		util.loadConfig();
		List<OfflineMapConfig> configs = util.getOfflineMapConfigs();
		configs.add(new OfflineMapConfig(131, 2));
		MtnosXMLConfigFile file = MtnosXMLConfigFile.getInstance(app);
		file.setObject("OfflineMapConfig", "OfflineCityItem", configs);
		file.save();

		util.loadConfig();
		List<OfflineMapConfig> reloaded = util.getOfflineMapConfigs();
		assertEquals(configs.size(), reloaded.size());
		OfflineMapConfig last = reloaded.get(reloaded.size() - 1);
		assertEquals(131, last.getCityId());
		assertEquals(2, last.getChliedrenCityId());
	}

	@Test
	public void unreadableFileGivesDefaultsWrittenBack() throws Exception {
		FileWriter w = new FileWriter(new File(app.getFilesDir(), MtnosXMLConfigFile.FILE_NAME));
		w.write("<config><section name=");
		w.close();
		OfflineMapConfigUtil.getInstance().loadConfig();
		assertEquals(29, OfflineMapConfigUtil.getInstance().getOfflineMapConfigs().get(0).getCityId());

		MtnosXMLConfigFile file = MtnosXMLConfigFile.getInstance(app);
		file.load();
		List<?> saved = (List<?>) file.getObject("OfflineMapConfig", "OfflineCityItem");
		assertEquals(-1, ((OfflineMapConfig) saved.get(0)).getChliedrenCityId());
	}
}
