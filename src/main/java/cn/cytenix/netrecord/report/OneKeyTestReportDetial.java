/*
 * Builds the one-key test report. queryData loads the stored record for timeStr into per-test JSON
 * arrays and a TestInfoGeneral, and the base activity then asks this class for the evaluation and
 * result views. The evaluation view reduces each array to one best figure (lowest delay or highest
 * speed), grades each figure against fixed thresholds through getEvaluate, feeds both charts, and
 * fills a four-slot summary text. The result view adds one row per DNS, ping, HTTP and web entry,
 * and shows the speeds of the first HTTP-upload entry and the first FTP entry. Any array field may
 * be null after queryData, so each reader checks it first.
 */
package cn.cytenix.netrecord.report;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoGeneral;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.ui.BarChartForOneKeyTest;
import cn.cytenix.netrecord.ui.SpiderWebChartDataInfo;
import cn.cytenix.netrecord.ui.SpiderWebChart_DW;
import cn.cytenix.util.Tools;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneKeyTestReportDetial extends ReportDetial
{
	/**
	 * The summary sentences run from best (index 0) to worst (index 4), matching the 0–4 level
	 * that getEvaluate returns.
	 */
	private final String[] Strs = { "神马高清视频、视频聊天，全部都是浮云！", "真给力！您已经可以流畅观看高清视频、视频聊天了！", "好像还不错哦！您已经可以流畅收发邮件、实时地图导航、在线听音乐了！", "恭喜您，您已经可以流畅访问网站、刷微博、聊微信了！", "很遗憾，您只能进行QQ聊天、飞信等小数据量业务！" };
	/**
	 * These labels use the same 0 = best to 4 = worst order as Strs, so one level indexes both
	 * arrays.
	 */
	private final String[] evaluateLevel = { "优", "不错", "一般", "稍差", "很差" };
	/**
	 * The four %s slots are, in order: overall quality, delay rating, speed rating and one
	 * sentence from Strs.
	 */
	private final String evaluateFormat = "\t\t本次测试结果数据业务质量%s，其中时延%s，网络速率%s。\n\t\t%s";

	private JSONObject resultObj = new JSONObject();
	/**
	 * This default object is kept when the stored record has no "general" object, so
	 * setTestInfoGreneral never returns null.
	 */
	private TestInfoGeneral testInfoGeneral = new TestInfoGeneral();

	/**
	 * Each array is replaced in queryData by optJSONArray, which gives null when the key is absent
	 * or is not an array.
	 */
	private JSONArray jarray_dns = new JSONArray();
	private JSONArray jarray_ping = new JSONArray();
	private JSONArray jarray_http = new JSONArray();
	private JSONArray jarray_http_u = new JSONArray();
	private JSONArray jarray_ftp = new JSONArray();
	private JSONArray jarray_web = new JSONArray();

	@Override
	public void queryData()
	{
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// The database is closed right after this one query, because all later work reads only the
		// parsed JSON held in the fields.
		resultObj = HistoryDB.queryDetial(db, timeStr, 3);
		db.close();
		if (resultObj.optJSONObject("general") != null)
			testInfoGeneral = new Gson().fromJson(resultObj.optJSONObject("general").toString(), TestInfoGeneral.class);
		jarray_dns = resultObj.optJSONArray("dns");
		jarray_ftp = resultObj.optJSONArray("ftp");
		jarray_http = resultObj.optJSONArray("http");
		jarray_http_u = resultObj.optJSONArray("http_upload");
		jarray_ping = resultObj.optJSONArray("ping");
		jarray_web = resultObj.optJSONArray("browser");

	}

	@Override
	public View addEvaluateView()
	{
		View view = View.inflate(this, R.layout.onekeytestreportview_dw, null);

		SpiderWebChart_DW spiderWebChart = (SpiderWebChart_DW) view.findViewById(R.id.spiderWebChart1);
		BarChartForOneKeyTest barChartForOneKeyTest = (BarChartForOneKeyTest) view.findViewById(R.id.barChartForOneKeyTest1);

		int i;

		// Delays start at Integer.MAX_VALUE so that the first entry always becomes the minimum.
		// Speeds start at 0 so that any positive entry replaces it.
		int dnsdelay = Integer.MAX_VALUE;
		int pingdelay = Integer.MAX_VALUE;
		int httpspeed = 0;
		int httpspeed_u = 0;
		int ftpdownspeed = 0;
		int ftpuploadspeed = 0;
		int browserspeed = 0;

		if (jarray_dns != null)
			for (i = 0; i < jarray_dns.length(); i++)
			{
				if (jarray_dns.optJSONObject(i).optInt("delay") < dnsdelay)
					dnsdelay = jarray_dns.optJSONObject(i).optInt("delay");
			}
		// MAX_VALUE survives only if the array was null or empty, and -1 then rates as worst in
		// getEvaluate.
		if (dnsdelay == Integer.MAX_VALUE)
			// 表示没有成功的
			dnsdelay = -1;

		if (jarray_ping != null)
			for (i = 0; i < jarray_ping.length(); i++)
			{
				if (jarray_ping.optJSONObject(i).optInt("delay") < pingdelay)
					pingdelay = jarray_ping.optJSONObject(i).optInt("delay");
			}
		if (pingdelay == Integer.MAX_VALUE)
			// 表示没有成功的
			pingdelay = -1;

		// Speeds keep the largest dl_speed or ul_speed seen across all entries, not an average.
		if (jarray_http != null)
			for (i = 0; i < jarray_http.length(); i++)
			{
				if (jarray_http.optJSONObject(i).optInt("dl_speed") > httpspeed)
					httpspeed = jarray_http.optJSONObject(i).optInt("dl_speed");
			}

		if (jarray_http_u != null)
			for (i = 0; i < jarray_http_u.length(); i++)
			{
				if (jarray_http_u.optJSONObject(i).optInt("ul_speed") > httpspeed_u)
					httpspeed_u = jarray_http_u.optJSONObject(i).optInt("ul_speed");
			}

		if (jarray_ftp != null)
			for (i = 0; i < jarray_ftp.length(); i++)
			{
				if (jarray_ftp.optJSONObject(i).optInt("dl_speed") > ftpdownspeed)
					ftpdownspeed = jarray_ftp.optJSONObject(i).optInt("dl_speed");
				if (jarray_ftp.optJSONObject(i).optInt("ul_speed") > ftpuploadspeed)
					ftpuploadspeed = jarray_ftp.optJSONObject(i).optInt("ul_speed");
			}

		// Entries with zero duration are skipped so that the division below never divides by zero.
		if (jarray_web != null)
			for (i = 0; i < jarray_web.length(); i++)
			{
				if (jarray_web.optJSONObject(i).optInt("duration") == 0)
					continue;
				// Size is scaled by 1/1024, then to per-second by ×1000/duration in ms, then ×8.
				// For example, dl_size 51200 with duration 500 gives 50 × 1000 / 500 × 8 = 800.
				int tmp = (int) (jarray_web.optJSONObject(i).optInt("dl_size") / 1024F * 1000 / jarray_web.optJSONObject(i).optInt("duration") * 8);
				if (tmp > browserspeed)
					browserspeed = tmp;
			}

		// 通过标志位，判断是否是时延
		SpiderWebChartDataInfo mInfo1 = new SpiderWebChartDataInfo("DNS时延", 1, dnsdelay, new int[] { 2000, 400, 260, 100, 40 });
		SpiderWebChartDataInfo mInfo2 = new SpiderWebChartDataInfo("PING时延", 1, pingdelay, new int[] { 3000, 1500, 400, 200, 100 });
		// Each speed is divided by 8 before grading, so the thresholds apply to that scaled value.
		// For example, a dl_speed of 800 is graded as 100.
		SpiderWebChartDataInfo mInfo3 = new SpiderWebChartDataInfo("HTTP下载", 0, httpspeed / 8F, new int[] { 5, 10, 100, 500, 10240 });
		SpiderWebChartDataInfo mInfo4 = new SpiderWebChartDataInfo("HTTP上传", 0, httpspeed_u / 8F, new int[] { 5, 10, 100, 500, 10240 });
		SpiderWebChartDataInfo mInfo5 = new SpiderWebChartDataInfo("FTP上传", 0, ftpuploadspeed / 8F, new int[] { 5, 10, 100, 500, 10240 });
		SpiderWebChartDataInfo mInfo6 = new SpiderWebChartDataInfo("FTP下载", 0, ftpdownspeed / 8F, new int[] { 5, 10, 100, 500, 10240 });
		SpiderWebChartDataInfo mInfo7 = new SpiderWebChartDataInfo("浏览器速率", 0, browserspeed / 8F, new int[] { 2, 5, 30, 100, 500 });

		// The spider-web chart and the bar chart both receive this list, so they show the same
		// seven items in this order.
		List<SpiderWebChartDataInfo> datas = new ArrayList<SpiderWebChartDataInfo>();
		datas.add(mInfo1);
		datas.add(mInfo2);
		datas.add(mInfo3);
		datas.add(mInfo4);
		datas.add(mInfo5);
		datas.add(mInfo6);
		datas.add(mInfo7);

		spiderWebChart.initData(datas);
		barChartForOneKeyTest.initData(datas);

		// The text uses the worse of two ratings for each part (the higher index), because
		// Math.max picks the larger level.
		int dnsevaluate = getEvaluate(mInfo1);
		int pingevaluate = getEvaluate(mInfo2);
		int httpevaluate = getEvaluate(mInfo3);
		// The speed part of the text is graded from mInfo6, the FTP下载 item, together with HTTP
		// download. The browser-rate item mInfo7 is charted but not used in the text.
		int browserevaluate = getEvaluate(mInfo6);

		((TextView) view.findViewById(R.id.tv_content)).setText(String.format(evaluateFormat, evaluateLevel[Math.max(httpevaluate, browserevaluate)], evaluateLevel[Math.max(dnsevaluate, pingevaluate)],
				evaluateLevel[Math.max(httpevaluate, browserevaluate)], Strs[Math.max(httpevaluate, browserevaluate)]));

		return view;
	}

	/**
	 * Returns 4 - index, where index is the first threshold the value fails to pass; a value that
	 * passes every threshold reaches index 4 and scores 0 (best). A null info scores 4.
	 */
	protected int getEvaluate(SpiderWebChartDataInfo mInfo)
	{
		if (mInfo != null)
		{
			int[] standards = mInfo.getStandard();
			int index = 0;
			// Speed example (type 0, thresholds 5/10/100/500/10240): a value of 50 first satisfies
			// 50 <= 100 at i = 2, so the result is 2 (一般). A value of 3 breaks at i = 0, so the
			// result is 4.
			for (int i = 0; i < standards.length; i++)
			{
				index = i;
				if (mInfo.getType() == 0)
				{
					if (mInfo.getValue() <= standards[i])
						break;
				}
				else
				{
					// For delays the thresholds shrink, and the loop stops at the first one the
					// value exceeds. DNS 150 passes 2000, 400 and 260, then exceeds 100 at i = 3,
					// giving 1. A negative delay (no result) stops at i = 0, giving 4.
					if (mInfo.getValue() < 0 || !(mInfo.getValue() <= standards[i]))
						break;

				}
			}
			return (4 - index);
		}
		else
			return 4;
	}

	@Override
	public View addTestResultView()
	{

		View view = View.inflate(this, R.layout.onekeytestreportlayout, null);
		
		LinearLayout dns_linear_layout = (LinearLayout) view.findViewById(R.id.dns_linear_layout);
		if (jarray_dns != null)
		{
			for (int i = 0; i < jarray_dns.length(); i++)
			{
				JSONObject jobj = jarray_dns.optJSONObject(i);
				addItem(dns_linear_layout, R.layout.dns_linear_layout_row, new String[] { jobj.optString("url"), jobj.optString("ip"), jobj.optString("delay") }, new int[] { R.id.tv_url, R.id.tv_ip, R.id.tv_delay });
			}
		}
		LinearLayout ping_linear_layout = (LinearLayout) view.findViewById(R.id.ping_linear_layout);
		if (jarray_ping != null)
		{
			for (int i = 0; i < jarray_ping.length(); i++)
			{
				JSONObject jobj = jarray_ping.optJSONObject(i);
				addItem(ping_linear_layout, R.layout.ping_linear_layout_row, new String[] { jobj.optString("url"), jobj.optString("delay"), jobj.optInt("jitter") + "", jobj.optInt("lossrate") + "" }, new int[] { R.id.tv_url, R.id.tv_response, R.id.tv_jitter, R.id.tv_lossrate });
			}
		}

		LinearLayout http_linear_layout = (LinearLayout) view.findViewById(R.id.http_linear_layout);
		if (jarray_http != null)
		{
			for (int i = 0; i < jarray_http.length(); i++)
			{
				JSONObject jobj = jarray_http.optJSONObject(i);
				addItem(http_linear_layout, R.layout.http_linear_layout_row, new String[] { jobj.optString("url"), jobj.optString("dl_delay"), jobj.optString("dl_speed") }, new int[] { R.id.tv_site, R.id.tv_delay, R.id.tv_speed });
			}
		}
		
		// Only the first upload entry is shown. ybType == 1 is passed through as
		// Tools.FormatUnit's flag.
		if (jarray_http_u != null && jarray_http_u.length() > 0)
		{
			JSONObject jobj_http_upload = jarray_http_u.optJSONObject(0);
			((TextView) view.findViewById(R.id.tv_http_upload_avgspeed)).setText(Tools.FormatUnit(jobj_http_upload.optInt("ul_speed"), ybType == 1));
			((TextView) view.findViewById(R.id.tv_http_upload_maxspeed)).setText(Tools.FormatUnit(jobj_http_upload.optInt("ul_maxspeed"), ybType == 1));
		}
		
		if (jarray_ftp != null && jarray_ftp.length() > 0)
		{
			JSONObject jobj_ftp = jarray_ftp.optJSONObject(0);
			((TextView) view.findViewById(R.id.tv_ftp_download_avgspeed)).setText(Tools.FormatUnit(jobj_ftp.optInt("dl_speed"), ybType == 1));
			((TextView) view.findViewById(R.id.tv_ftp_download_maxspeed)).setText(Tools.FormatUnit(jobj_ftp.optInt("dl_maxspeed"), ybType == 1));
			((TextView) view.findViewById(R.id.tv_ftp_upload_avgspeed)).setText(Tools.FormatUnit(jobj_ftp.optInt("ul_speed"), ybType == 1));
			((TextView) view.findViewById(R.id.tv_ftp_upload_maxspeed)).setText(Tools.FormatUnit(jobj_ftp.optInt("ul_maxspeed"), ybType == 1));
		}
		
		LinearLayout webview_linear_layout = (LinearLayout) view.findViewById(R.id.website_linear_layout);
		if (jarray_web != null)
		{
			for (int i = 0; i < jarray_web.length(); i++)
			{
				JSONObject jobj = jarray_web.optJSONObject(i);
				int totalFlow = jobj.optInt("dl_size");
				int loadingTime = jobj.optInt("duration");
				int avgSpeed = 0;
				// The same conversion as the browser speed in addEvaluateView, guarded for zero
				// duration.
				if (loadingTime == 0)
					avgSpeed = 0;
				else
					avgSpeed = (int) (totalFlow / 1024F * 1000 / loadingTime * 8);
				// A size of -1, a speed of 0 or a time of -1 shows "N/A". The size column uses
				// integer division: 51200 × 8 / 1000 gives 409.
				addItem(webview_linear_layout, R.layout.webview_linear_layout_row, new String[] { jobj.optString("url"), totalFlow == -1 ? "N/A" : ((totalFlow * 8 / 1000) + ""), avgSpeed == 0 ? "N/A" : (avgSpeed + ""), loadingTime == -1 ? "N/A" : (loadingTime + "") }, new int[] { R.id.tv_site, R.id.tv_websize, R.id.tv_speed, R.id.tv_finishtime });
			}
		}

		// The framelayout view inside this layout is hidden.
		view.findViewById(R.id.framelayout).setVisibility(View.GONE);
		return view;
	}

	/**
	 * Nothing is added when the arrays are null or differ in length, because texts[i] is written
	 * into the TextView with id resids[i].
	 */
	private void addItem(LinearLayout ll, int layout, String[] texts, int[] resids)
	{
		if (texts == null || resids == null || texts.length != resids.length)
			return;

		// A divider goes before every row, including the first one in each section.
		addDivLine(ll);

		View view = View.inflate(this, layout, null);
		for (int i = 0; i < texts.length; i++)
		{
			((TextView) view.findViewById(resids[i])).setText(texts[i]);
		}
		ll.addView(view);
	}

	private void addDivLine(LinearLayout ll)
	{
		View view = new View(this);
		view.setBackgroundColor(getResources().getColor(R.color.blue_line));
		// The height is 1 in layout units, which are pixels, giving a full-width one-pixel line.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		ll.addView(view, llp);

	}

	/**
	 * All three tabs are shown for this report.
	 */
	@Override
	public boolean showEvaluaView()
	{
		return true;
	}

	@Override
	public boolean showTestResultView()
	{
		return true;
	}

	@Override
	public boolean showEnvironmentView()
	{
		return true;
	}

	@Override
	public TestInfoGeneral setTestInfoGreneral()
	{
		return testInfoGeneral;
	}

}
