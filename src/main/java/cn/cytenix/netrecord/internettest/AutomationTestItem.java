/*
 * Holds one configured automation test and turns the text result of a run into JSON. The getters
 * return only their defaults (empty strings, or null for the friend name) until parameters is set
 * and buildInfo has run; convertResult is static and needs no instance.
 */
package cn.cytenix.netrecord.internettest;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AutomationTestItem
{
	public String icon;
	public String name;
	public String groupName;
	public String parameters;
	private String account = "";
	private String pwd = "";
	private String testFriend;
	private String postMessage = "";
	private String runCommand = "";

	/**
	 * Splits on "}", drops "{", and keeps key=value pieces whose key matches, ignoring case:
	 * "{login=u1}{command=ls -l}" sets account u1 and runCommand "ls -l". A value that holds "="
	 * splits into three parts and is skipped; a null parameters string throws.
	 */
	public void buildInfo()
	{
		String[] keyVals = parameters.split("\\}");
		for (int i = 0; i < keyVals.length; i++)
		{
			String keyVal = keyVals[i].replace("{", "");
			String[] kv = keyVal.trim().split("=");
			if (kv.length == 2)
			{
				if (kv[0].equalsIgnoreCase("login"))
					account = kv[1];
				else if (kv[0].equalsIgnoreCase("pwd"))
					pwd = kv[1];
				else if (kv[0].equalsIgnoreCase("send_friend"))
					testFriend = kv[1];
				else if (kv[0].equalsIgnoreCase("post_message"))
					postMessage = kv[1];
				else if (kv[0].equalsIgnoreCase("command"))
				{
					runCommand = kv[1];
				}
			}
		}
	}

	public String getAccountId()
	{
		return account;
	}

	public String getAccountPwd()
	{
		return pwd;
	}

	public String getRunCommand()
	{
		return runCommand;
	}

	public String getTestFriendName()
	{
		return testFriend;
	}

	public String getPostMessage()
	{
		return postMessage;
	}

	/**
	 * Collects each name=value pair that ends in a comma, so a last pair without one is lost.
	 * appType becomes auto_test_im when appName is QQ in any case, and is empty otherwise; the
	 * result is null if appName is missing.
	 */
	public static JSONObject convertResult(String result)
	{
		JSONObject ret = new JSONObject();
		JSONObject reqJSONStr = new JSONObject();
		try
		{
			Pattern p = Pattern.compile("([\\w]*)=([^=]*),");
			Matcher m = p.matcher(result);
			while (m.find())
			{
				String name = m.group(1);
				String val = "";
				int n = m.groupCount();
				if (n >= 2)
				{
					Log.i("test reg val ", m.group(2));
					// Greedy matching lets a value take in inner commas: "a=x,y,b=1," gives a the
					// value "x,y", stored here as "xy".
					val = m.group(2).replace(",","");
				}
				reqJSONStr.put(name, val);
			}
			String appName = reqJSONStr.getString("appName");
			String keyName = "";
			if (appName.equalsIgnoreCase("QQ"))
			{
				keyName = "auto_test_im";
			}
			ret.put("appType", keyName);
			ret.put("reqJSONStr", reqJSONStr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("AutomationTestItem.convertResult", e.toString());
			ret = null;
		}
		return ret;
	}
}
