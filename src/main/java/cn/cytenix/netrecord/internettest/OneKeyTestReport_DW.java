/*
 * Builds the one-key test report screen from results passed as Intent extras. init wraps seven
 * measurements in SpiderWebChartDataInfo entries, each with a direction (type 0: larger is better,
 * type 1: smaller is better) and five thresholds. It hands the same list to both the spider-web
 * chart and the bar chart. getEvaluate turns one entry into a level from 0 (优) to 4 (很差), and the
 * worst levels of the delay and download items fill evaluateFormat for the summary text.
 */
package cn.cytenix.netrecord.internettest;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.BarChartForOneKeyTest;
import cn.cytenix.netrecord.ui.SpiderWebChartDataInfo;
import cn.cytenix.netrecord.ui.SpiderWebChart_DW;

import java.util.ArrayList;
import java.util.List;

public class OneKeyTestReport_DW extends BaseActivity
{
	/**
	 * Shared by both charts, filled once in init in the order DNS, PING, HTTP down, HTTP up, FTP
	 * up, FTP down, browser.
	 */
	private List<SpiderWebChartDataInfo> datas = new ArrayList<SpiderWebChartDataInfo>();
	private SpiderWebChart_DW spiderWebChart = null;
	private BarChartForOneKeyTest barChartForOneKeyTest = null;
	private TextView tv_content;

	/**
	 * Indexed by the same 0–4 level as evaluateLevel.
	 */
	private final String[] Strs = new String[] { "神马高清视频、视频聊天，全部都是浮云！",
			"真给力！您已经可以流畅观看高清视频、视频聊天了！",
			"好像还不错哦！您已经可以流畅收发邮件、实时地图导航、在线听音乐了！",
			"恭喜您，您已经可以流畅访问网站、刷微博、聊微信了！", "很遗憾，您只能进行QQ聊天、飞信等小数据量业务！" };// 质量综述
	private final String[] evaluateLevel = new String[] { "优", "不错", "一般", "稍差", "很差" };
	/**
	 * Takes four arguments in order: overall level, delay level, speed level and closing sentence.
	 */
	private final String evaluateFormat = "\t\t本次测试结果数据业务质量%s，其中时延%s，网络速率%s。\n\t\t%s";// 质量综述格式

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because init looks up its views with findViewById.
		setContenView();
		init();
	}

	public void setContenView()
	{
		setContentView(R.layout.onekeytestreportview_dw);
	}

	public void init()
	{
		Intent intent = this.getIntent();
		// Absent delays default to -1, which getEvaluate rates 4 (很差); absent speeds default to 0,
		// which also rates 4.
		int dnsdelay = intent.getIntExtra("dnsdelay", -1);
		int pingdelay = intent.getIntExtra("pingdelay", -1);
		int httpspeed = intent.getIntExtra("httpspeed", 0);
		int httpspeed_u = intent.getIntExtra("httpspeed_u", 0);
		int ftpdownspeed = intent.getIntExtra("ftpdownspeed", 0);
		int ftpuploadspeed = intent.getIntExtra("ftpuploadspeed", 0);
		int browserspeed = intent.getIntExtra("browserspeed", 0);

		// 类型 0-下载越大越好，1-时延越小越好
		SpiderWebChartDataInfo mInfo1 = new SpiderWebChartDataInfo("DNS时延", 1, dnsdelay, new int[]
		{ 2000, 400, 260, 100, 40 });
		SpiderWebChartDataInfo mInfo2 = new SpiderWebChartDataInfo("PING时延", 1, pingdelay, new int[]
		{ 3000, 1500, 400, 200, 100 });
		// Each speed is divided by 8 before rating, so the thresholds apply to the scaled value;
		// e.g. httpspeed 400 becomes 50.
		SpiderWebChartDataInfo mInfo3 = new SpiderWebChartDataInfo("HTTP下载", 0, httpspeed / 8f, new int[]
		{ 5, 10, 100, 500, 10240 });
		SpiderWebChartDataInfo mInfo4 = new SpiderWebChartDataInfo("HTTP上传", 0, httpspeed_u / 8f, new int[]
		{ 5, 10, 100, 500, 10240 });
		SpiderWebChartDataInfo mInfo5 = new SpiderWebChartDataInfo("FTP上传", 0, ftpuploadspeed / 8f, new int[]
		{ 5, 10, 100, 500, 10240 });
		SpiderWebChartDataInfo mInfo6 = new SpiderWebChartDataInfo("FTP下载", 0, ftpdownspeed / 8f, new int[]
		{ 5, 10, 100, 500, 10240 });
		SpiderWebChartDataInfo mInfo7 = new SpiderWebChartDataInfo("浏览器速率", 0, browserspeed / 8f, new int[]
		{ 2, 5, 30, 100, 500 });

		datas.add(mInfo1);
		datas.add(mInfo2);
		datas.add(mInfo3);
		datas.add(mInfo4);
		datas.add(mInfo5);
		datas.add(mInfo6);
		datas.add(mInfo7);

		spiderWebChart = (SpiderWebChart_DW) findViewById(R.id.spiderWebChart1);
		spiderWebChart.initData(datas);

		barChartForOneKeyTest = (BarChartForOneKeyTest) findViewById(R.id.barChartForOneKeyTest1);
		barChartForOneKeyTest.initData(datas);

		tv_content = (TextView) findViewById(R.id.tv_content);

		// 质量综述取相关测试项中评级最差的
		int l1 = getEvaluate(mInfo1);
		int l2 = getEvaluate(mInfo2);
		int l3 = getEvaluate(mInfo3);
		int l6 = getEvaluate(mInfo6);

		// Math.max picks the worse of each pair because a higher level number means a worse
		// rating.
		tv_content.setText(String.format(evaluateFormat, evaluateLevel[Math.max(l3, l6)],
				evaluateLevel[Math.max(l1, l2)], evaluateLevel[Math.max(l3, l6)], Strs[Math.max(l3, l6)]));
	}

	/*
	 * 类型 0 下载为主-速率值越大越好 1 时间为主-时延越小越好
	 * 
	 * @param mInfo
	 * @return 0:优 ... 4:很差
	 */
	protected int getEvaluate(SpiderWebChartDataInfo mInfo)
	{
		if (mInfo != null)
		{
			int[] standards = mInfo.getStandard();
			// The loop keeps the index where it stops; if it never breaks, index ends at 4 and the
			// result is 0.
			int index = 0;
			for (int i = 0; i < standards.length; i++)
			{
				index = i;
				if (mInfo.getType() == 0)
				{
					// Type 0 thresholds ascend: value 50 against {5, 10, 100, 500, 10240} stops at
					// i=2, giving 4-2=2 (一般); value 0 stops at i=0, giving 4.
					if (mInfo.getValue() <= standards[i])
						break;
				}
				else
				{
					// Type 1 thresholds descend and the loop stops at the first one the value
					// exceeds: PING 300 against {3000, 1500, 400, 200, 100} stops at i=3, giving
					// 1; a negative value stops at i=0, giving 4.
					if (mInfo.getValue() < 0 || !(mInfo.getValue() <= standards[i]))
						break;
				}
			}
			return 4 - index;

		}
		// A null entry gets the worst level.
		return 4;
	}
}
