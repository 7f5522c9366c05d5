package cn.cytenix.netrecord.bj;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The first commit's R classes must agree with the table aapt builds, name for name, on what the code reaches. */
public class RClassesTest {

	private static final String[] FIRST_COMMIT_R = { "cn.cytenix.netrecord.bj.R", "cn.cytenix.gps.R",
			"cn.cytenix.util.R", "cn.cytenix.netrecord.cmcc.R", "com.cytenix.datacollect.R" };

	@Test
	public void pinnedNumbersMatchAapt() throws Exception {
		int checked = 0;
		for (String rName : FIRST_COMMIT_R) {
			for (Class<?> type : Class.forName(rName).getClasses()) {
				Class<?> generated;
				try {
					generated = Class.forName("cn.cytenix.netrecord.base.R$" + type.getSimpleName());
				} catch (ClassNotFoundException e) {
					continue;
				}
				for (Field f : type.getFields()) {
					if (f.getType() != int.class) {
						continue;
					}
					Field g;
					try {
						g = generated.getField(f.getName());
					} catch (NoSuchFieldException e) {
						continue;
					}
					if (isPinned(type.getSimpleName(), f.getName())) {
						assertEquals(rName + "." + type.getSimpleName() + "." + f.getName(), f.getInt(null), g.getInt(null));
						checked++;
					}
				}
			}
		}
		assertEquals(true, checked > 30);
	}

	private static boolean isPinned(String type, String name) throws Exception {
		if (publicXml == null) {
			publicXml = new String(java.nio.file.Files.readAllBytes(
					java.nio.file.Paths.get("src/main/res/values/public.xml")), "UTF-8");
		}
		return publicXml.contains("type=\"" + type + "\" name=\"" + name + "\"");
	}

	private static String publicXml;
}
