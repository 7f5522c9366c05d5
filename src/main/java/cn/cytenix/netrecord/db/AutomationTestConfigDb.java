/*
 * Lazily created singleton that groups automation test items by group name. loadConfig turns each
 * row of a JSON array into an item and passes it to add. add keeps a map from group name to its
 * items and a list of group names in first-seen order. getGroups and getItems read that state
 * back.
 */
package cn.cytenix.netrecord.db;

import cn.cytenix.netrecord.internettest.AutomationTestItem;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;

/**
 * 赤脚医生配置
 */
public class AutomationTestConfigDb
{
	static private AutomationTestConfigDb inst = null;
	private Dictionary<String, List<AutomationTestItem>> allConfigs = null;
	private List<String> allGroups = new ArrayList<String>();
	
	static public AutomationTestConfigDb instance()
	{
		if (inst == null)
			inst = new AutomationTestConfigDb();
		return inst;
	}
	
	/**
	 * 从后台读取的配置，构造
	 * @param config
	 */
	public void loadConfig(JSONArray config)
	{
		try
		{
			allConfigs = new Hashtable<String, List<AutomationTestItem>>();
			for(int i=0;i<config.length();i++)
			{
				// Each row is itself an array read by position: 0 group name, 1 name, 2 icon, 3
				// parameters. A short or non-array row throws, and the catch ends the whole loop,
				// so earlier rows stay added and later ones are skipped.
				JSONArray row = config.getJSONArray(i);
				
				AutomationTestItem item = new AutomationTestItem();
				item.groupName = row.getString(0);
				item.name = row.getString(1);
				item.icon = row.getString(2);
				item.parameters = row.getString(3);
				item.buildInfo();

				add(item);
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * allConfigs is null until loadConfig has run, so add must come after it. Items with the same
	 * group name go into one shared list in insertion order.
	 */
	public void add(AutomationTestItem item)
	{
		List<AutomationTestItem> x = allConfigs.get(item.groupName);
		if(x == null)
		{
			x = new ArrayList<AutomationTestItem>();
			allConfigs.put(item.groupName, x);
			
			allGroups.add(item.groupName);
		}
		x.add(item);
	}
	
	/**
	 * 获取配置项目组名称
	 * @return
	 */
	public List<String> getGroups()
	{
		return allGroups;
	}
	
	/**
	 * 获取某一组的所有配置项目
	 * @param groupName 配置组名
	 * @return
	 */
	public List<AutomationTestItem> getItems(String groupName)
	{
		// Returns null when no item has this group name. Otherwise it returns the stored list
		// itself, so changes made by the caller change the config.
		List<AutomationTestItem> x = allConfigs.get(groupName);
		return x;
	}
}
