package cn.cytenix.netrecord.base;

import static org.junit.Assert.assertEquals;

import cn.cytenix.netrecord.scenestest.ScenesTypeDB;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled scene-type databases answer ScenesTypeDB's queries, and what it writes stays in the copy. */
@RunWith(RobolectricTestRunner.class)
public class AssetsDatabaseManagerTest {

	@Test
	public void bundledScenesTypesAreQueriedAndUpdated() {
		assertEquals(Arrays.asList("请选择", "教学楼", "宿舍", "食堂"), ScenesTypeDB.queryScenesType2("校园"));
		assertEquals("居民区", ScenesTypeDB.queryScenesType1_model().get(1));

		ScenesTypeDB.delete();
		ScenesTypeDB.insertScenesType1(7, "园区");
		ScenesTypeDB.insertScenesType2(1, 7, "厂房");
		assertEquals(Arrays.asList("请选择", "园区"), ScenesTypeDB.queryScenesType1());
		assertEquals(Arrays.asList("请选择", "厂房"), ScenesTypeDB.queryScenesType2("园区"));
		assertEquals(7, ScenesTypeDB.queryScenesType1_model().size());
	}
}
