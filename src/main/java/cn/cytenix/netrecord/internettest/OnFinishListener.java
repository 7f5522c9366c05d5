/*
 * Collects completion callbacks for route, web-page and ping tests; every body is empty, so
 * calling one does nothing unless a subclass overrides it.
 */
package cn.cytenix.netrecord.internettest;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnFinishListener
{

		void OnFinish(int delay, int ttl, JSONObject jobjtestinforoute, JSONArray jarraytestinforoutesample)
		{

		}

		void OnWebFinish(float avgspeed, long finishtime, long loadsize)
		{

		}
		void OnPingFinish(int index,int delay)
		{
			
		}
		void OnPingFinish(int delay,int jitter,int lossrate,String ip,String pingtext)
		{
			
		}
}
