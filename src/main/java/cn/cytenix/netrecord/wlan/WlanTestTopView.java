/*
 * Shows live details of one Wi-Fi access point, chosen by BSSID through setTestBssid, plus a
 * 40-point signal-level chart. A background thread reads WifiManager scan results once a second
 * and sends them as what = -1 messages to handler_wifi. That handler runs on the thread that built
 * the view and does every view and list update. It takes the first scan entry whose BSSID matches
 * the test BSSID ignoring case, shows its SSID, BSSID, frequency, channel and level plus two
 * strings from the config database, and pushes the level onto the chart; with no match it shows
 * placeholders and pushes -200. The polling thread starts at construction, stops on detach and
 * starts again on attach.
 */
package cn.cytenix.netrecord.wlan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.ui.LineChartView;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.Tools;
import cn.cytenix.util.WifiInfoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WlanTestTopView extends RelativeLayout
{
	private TextView tv_apname;
	private TextView tv_macaddr;
	private TextView tv_apn;
	private ImageButton ib_aplist;
	private TextView tv_signalstrength;
	private TextView tv_belonghot;
	private LineChartView lineChartView;
	private TextView tv_fr;
	private TextView tv_xd;
	/**
	 * Rolling window of signal levels in dBm, kept at exactly 40 entries to match the chart's x
	 * count: each update removes index 0 and appends the newest value.
	 */
	private List<Float> rxlevlist = new ArrayList<Float>();
	/**
	 * Access point to track, compared with scan BSSIDs ignoring case and shown and looked up in
	 * upper case.
	 */
	private String testbssid = "";
	private SQLiteHelperOfConfig sqlHelper_config;
	private android.view.View.OnClickListener apListClickListener = null;
	/**
	 * Null while detached; onAttachedToWindow uses null to decide whether to start a new poller.
	 */
	private Thread pollThread;

	public WlanTestTopView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// init must run before addListener, which uses ib_aplist found in init; field initializers
		// such as handler_wifi have already run by now, so the poller started in init can post to
		// it.
		init();
		addListener();
	}

	public WlanTestTopView(Context context)
	{
		super(context);
		init();
		addListener();
	}

	public void setOnClickApListListener(OnClickListener mClickListener)
	{
		this.apListClickListener = mClickListener;
	}

	public void setTestBssid(String testbssid)
	{
		this.testbssid = testbssid;
	}

	public void setAPEnabled(boolean enabled)
	{
		ib_aplist.setEnabled(enabled);
	}

	private void init()
	{
		sqlHelper_config = new SQLiteHelperOfConfig(getContext());

		{
			View.inflate(getContext(), R.layout.wlantest_common_top, this);
		}

		{
			ib_aplist = (ImageButton) findViewById(R.id.ib_ap_select);
			tv_signalstrength = (TextView) findViewById(R.id.tv_rxlev);
			tv_belonghot = (TextView) findViewById(R.id.tv_belong);
			tv_apname = (TextView) findViewById(R.id.tv_apname);
			tv_macaddr = (TextView) findViewById(R.id.tv_bssid);
			tv_apn = (TextView) findViewById(R.id.tv_ap_selected);
			tv_fr = (TextView) findViewById(R.id.tv_fr);
			tv_xd = (TextView) findViewById(R.id.tv_channel);

			lineChartView = (LineChartView) findViewById(R.id.lineChartView);
		}

		{
			// Forty entries of -200, below the chart's -100 minimum, fill the window before any
			// reading arrives.
			rxlevlist.addAll(Arrays.asList(-200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f,
					-200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f,
					-200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f, -200f,
					-200f));
			lineChartView.setXcount(40);
			lineChartView.setYcount(20);
			lineChartView.setMaxvalue(-30);
			lineChartView.setMinvalue(-100);
			lineChartView.init(getContext(), rxlevlist);
		}
		setbaseinfo();
	}

	private void setbaseinfo()
	{
		// This thread is stopped when the view is detached from its window and started again when
		// it is reattached. It posts scan results every second while it runs.
		pollThread = new Thread()
		{
			public void run()
			{
				// Thread.interrupted() checks and clears this thread's flag, so interrupt() from
				// onDetachedFromWindow ends the loop at the next check.
				while (!this.interrupted())
				{
					// An exception from the service lookup or scan call is printed, and the loop
					// still sleeps and retries a second later.
					try
					{
						WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
						List<ScanResult> mScanResults = wifi.getScanResults();
						Message msg = new Message();
						msg.obj = mScanResults;
						msg.what = -1;
						handler_wifi.sendMessage(msg);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					SystemClock.sleep(1000);
				}
			}
		};
		pollThread.start();

	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (pollThread == null)
		{
			setbaseinfo();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (pollThread != null)
		{
			pollThread.interrupt();
			pollThread = null;
		}
		// Drops scan messages already queued so the handler does not touch the views after detach.
		handler_wifi.removeMessages(-1);
	}

	private Handler handler_wifi = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == -1)
			{
				List<ScanResult> mScanResults = (List<ScanResult>) msg.obj;
				// A null list leaves every view and the chart unchanged, so the chart only
				// advances when a list arrives.
				if (mScanResults == null)
				{
					return;
				}

				boolean isconnect = false;
				for (ScanResult scanresult : mScanResults)
				{
					if (!scanresult.BSSID.equalsIgnoreCase(testbssid))
					{
						continue;
					}

					isconnect = true;
					{
						// Fits the SSID to the label width less a 5dp margin, starting from 14sp.
						int tmpw = tv_apn.getWidth() - DensityUtil.dip2px(getContext(), 5);
						tv_apn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								Tools.GetFitFontSizeSp(getContext(), scanresult.SSID, tmpw, 14));
						tv_apn.setText(scanresult.SSID);

						int rssi = scanresult.level;
						tv_macaddr.setText(testbssid.toUpperCase());
						{
							// Runs a database query on the handler thread each second the AP is
							// seen; index 0 goes to tv_belonghot and index 1 to tv_apname, and
							// fewer than two results shows 未知 in both.
							SQLiteDatabase db = sqlHelper_config.getReadableDatabase();
							List<String> tmplist = APDB.queryAP(db, testbssid.toUpperCase());
							if (tmplist.size() >= 2)
							{

								tv_belonghot.setText(tmplist.get(0));
								tv_apname.setText(tmplist.get(1));
							}
							else
							{
								tv_belonghot.setText("未知");
								tv_apname.setText("未知");
							}
						}

						int frequency = scanresult.frequency;
						tv_fr.setText(frequency + "MHz");

						int channelNumber = WifiInfoUtil.getXd(frequency);
						tv_xd.setText(channelNumber + "");

						tv_signalstrength.setText(rssi + "dBm");
						{
							// After the first matching scan with level -65, the list holds 39
							// entries of -200 followed by -65.
							rxlevlist.remove(0);
							rxlevlist.add((float) rssi);
							lineChartView.update(rxlevlist);
						}
					}
					// Stops at the first match, so if the BSSID is listed twice, only its first
					// level is used.
					break;
				}
				if (!isconnect)
				{
					setTopUnconnect();
				}
			}
		}
	};

	/**
	 * Resets the per-AP fields but leaves tv_belonghot and tv_apname at their last values; the
	 * chart still advances, so a gap shows as -200.
	 */
	private void setTopUnconnect()
	{
		tv_apn.setText("未连接");
		tv_apn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14);

		tv_macaddr.setText("--");
		tv_fr.setText("--");
		tv_xd.setText("--");
		tv_signalstrength.setText("--");
		{
			rxlevlist.remove(0);
			rxlevlist.add(-200f);
			lineChartView.update(rxlevlist);
		}

	}

	private void addListener()
	{

		// Forwards to whatever listener setOnClickApListListener holds at click time, so it can be
		// set or replaced later; with none set, clicks do nothing.
		ib_aplist.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (apListClickListener != null)
				{
					apListClickListener.onClick(v);
				}

			}
		});

	}
}
