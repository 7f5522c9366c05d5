package cn.cytenix.netrecord.cmcc.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML 配置文件：按 段(section) / 项(item) 存取对象。
 *
 * <pre>
 * &lt;config&gt;
 *   &lt;section name="gateway-config"&gt;
 *     &lt;item name="gateway"&gt;
 *       &lt;map class="java.util.HashMap"&gt;
 *         &lt;entry key="http://portal.example/"&gt;&lt;string&gt;cmcc&lt;/string&gt;&lt;/entry&gt;
 *       &lt;/map&gt;
 *     &lt;/item&gt;
 *   &lt;/section&gt;
 * &lt;/config&gt;
 * </pre>
 *
 * A value is one element: string, int, long, float, double, boolean, null, map (entries with a
 * string key), list, or object (a class with a no-arg constructor; each field, named by
 * &lt;field name="..."&gt;, holds one value). The file is read from the files directory, or from the
 * assets of the same name until it has been saved once.
 */
public class XMLConfigFile {

	private Context context;
	private String name;
	private File file;
	private boolean loaded = false;
	/** section -> (item -> value)；无法解析的值存为 InvalidFormatException */
	private Map<String, Map<String, Object>> sections = new LinkedHashMap<String, Map<String, Object>>();

	public XMLConfigFile(Context context, String name) {
		this.context = context;
		this.name = name;
		this.file = new File(name).isAbsolute() ? new File(name) : new File(context.getFilesDir(), name);
	}

	/**
	 * 重新读取文件；读取失败时之后的 getObject 抛出 FileNotLoadedException
	 */
	public synchronized void load() {
		sections.clear();
		loaded = false;
		InputStream in = null;
		try {
			if (file.exists())
				in = new FileInputStream(file);
			else
				in = context.getAssets().open(name);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			for (Element sec : children(doc.getDocumentElement())) {
				Map<String, Object> items = section(sec.getAttribute("name"));
				for (Element item : children(sec)) {
					List<Element> value = children(item);
					try {
						if (value.size() != 1)
							throw new InvalidFormatException(item.getAttribute("name") + " holds " + value.size() + " values");
						items.put(item.getAttribute("name"), decode(value.get(0)));
					} catch (Exception e) {
						items.put(item.getAttribute("name"), e instanceof InvalidFormatException ? e
								: new InvalidFormatException(item.getAttribute("name") + ": " + e));
					}
				}
			}
			loaded = true;
		} catch (Exception e) {
			sections.clear();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public synchronized Object getObject(String section, String item)
			throws FileNotLoadedException, ItemNotFoundException, InvalidFormatException {
		if (!loaded)
			throw new FileNotLoadedException(name);
		Map<String, Object> items = sections.get(section);
		if (items == null || !items.containsKey(item))
			throw new ItemNotFoundException(section + "/" + item);
		Object value = items.get(item);
		if (value instanceof InvalidFormatException)
			throw (InvalidFormatException) value;
		return value;
	}

	public String getString(String section, String item) throws FileNotLoadedException, ItemNotFoundException {
		try {
			Object value = getObject(section, item);
			return value == null ? null : value.toString();
		} catch (InvalidFormatException e) {
			throw new ItemNotFoundException(e.getMessage());
		}
	}

	public synchronized void setObject(String section, String item, Object value) {
		section(section).put(item, value);
		loaded = true;
	}

	/**
	 * 写入文件（files 目录下）
	 */
	public synchronized void save() throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n");
		for (Map.Entry<String, Map<String, Object>> sec : sections.entrySet()) {
			sb.append("  <section name=\"").append(escape(sec.getKey())).append("\">\n");
			for (Map.Entry<String, Object> item : sec.getValue().entrySet()) {
				if (item.getValue() instanceof InvalidFormatException)
					continue;
				sb.append("    <item name=\"").append(escape(item.getKey())).append("\">");
				encode(sb, item.getValue());
				sb.append("</item>\n");
			}
			sb.append("  </section>\n");
		}
		sb.append("</config>\n");
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			w.write(sb.toString());
		} finally {
			w.close();
		}
	}

	private Map<String, Object> section(String name) {
		Map<String, Object> items = sections.get(name);
		if (items == null) {
			items = new LinkedHashMap<String, Object>();
			sections.put(name, items);
		}
		return items;
	}

	private static List<Element> children(Node node) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) n);
		}
		return list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object decode(Element e) throws Exception {
		String tag = e.getTagName();
		String text = e.getTextContent();
		if (tag.equals("null"))
			return null;
		if (tag.equals("string"))
			return text;
		if (tag.equals("int"))
			return Integer.valueOf(text.trim());
		if (tag.equals("long"))
			return Long.valueOf(text.trim());
		if (tag.equals("float"))
			return Float.valueOf(text.trim());
		if (tag.equals("double"))
			return Double.valueOf(text.trim());
		if (tag.equals("boolean"))
			return Boolean.valueOf(text.trim());
		if (tag.equals("map")) {
			Map map = (Map) newInstance(e.hasAttribute("class") ? e.getAttribute("class") : "java.util.HashMap");
			for (Element entry : children(e)) {
				List<Element> value = children(entry);
				map.put(entry.getAttribute("key"), value.isEmpty() ? null : decode(value.get(0)));
			}
			return map;
		}
		if (tag.equals("list")) {
			Collection list = (Collection) newInstance(e.hasAttribute("class") ? e.getAttribute("class") : "java.util.ArrayList");
			for (Element value : children(e))
				list.add(decode(value));
			return list;
		}
		if (tag.equals("object")) {
			Object obj = newInstance(e.getAttribute("class"));
			for (Element f : children(e)) {
				Field field = findField(obj.getClass(), f.getAttribute("name"));
				List<Element> value = children(f);
				field.setAccessible(true);
				field.set(obj, coerce(value.isEmpty() ? null : decode(value.get(0)), field.getType()));
			}
			return obj;
		}
		throw new InvalidFormatException("unknown value <" + tag + ">");
	}

	private static Object newInstance(String className) throws Exception {
		Constructor<?> c = Class.forName(className).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(cls.getName() + "." + name);
	}

	/** 把读出的值转换成字段的类型，如 &lt;string&gt;5&lt;/string&gt; 写入 int 字段 */
	private static Object coerce(Object value, Class<?> type) {
		if (value == null || type.isInstance(value))
			return value;
		String s = value.toString().trim();
		if (type == int.class || type == Integer.class)
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(s);
		if (type == long.class || type == Long.class)
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(s);
		if (type == float.class || type == Float.class)
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(s);
		if (type == double.class || type == Double.class)
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(s);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(s);
		if (type == String.class)
			return value.toString();
		return value;
	}

	private static void encode(StringBuilder sb, Object value) throws Exception {
		if (value == null) {
			sb.append("<null/>");
		} else if (value instanceof String) {
			sb.append("<string>").append(escape((String) value)).append("</string>");
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			sb.append("<int>").append(value).append("</int>");
		} else if (value instanceof Long) {
			sb.append("<long>").append(value).append("</long>");
		} else if (value instanceof Float) {
			sb.append("<float>").append(value).append("</float>");
		} else if (value instanceof Double) {
			sb.append("<double>").append(value).append("</double>");
		} else if (value instanceof Boolean) {
			sb.append("<boolean>").append(value).append("</boolean>");
		} else if (value instanceof Map) {
			sb.append("<map class=\"").append(value.getClass().getName()).append("\">");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				sb.append("<entry key=\"").append(escape(String.valueOf(entry.getKey()))).append("\">");
				encode(sb, entry.getValue());
				sb.append("</entry>");
			}
			sb.append("</map>");
		} else if (value instanceof Collection) {
			sb.append("<list class=\"").append(value.getClass().getName()).append("\">");
			for (Object o : (Collection<?>) value)
				encode(sb, o);
			sb.append("</list>");
		} else {
			sb.append("<object class=\"").append(value.getClass().getName()).append("\">");
			for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int m = field.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || field.isSynthetic())
						continue;
					field.setAccessible(true);
					sb.append("<field name=\"").append(field.getName()).append("\">");
					encode(sb, field.get(value));
					sb.append("</field>");
				}
			}
			sb.append("</object>");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
