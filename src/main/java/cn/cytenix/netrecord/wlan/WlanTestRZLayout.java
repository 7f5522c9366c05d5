/*
 * Runs a repeated portal login and logout test against one chosen Wi-Fi access point, inside a
 * view that shows a timestamped log and a list with one row per round. startTest reads the stored
 * credentials, resets state, stamps a run id and calls cmccTest. cmccTest does the network work on
 * a new thread and calls itself for each further round until testCount rounds are done; stopTest,
 * or a newer run id, makes every later step return early. UI changes and the final submission are
 * posted to the Handler created in init, while collectedData, called from outside, appends cell
 * and Wi-Fi samples during a run. At the end, submitData packs the general info, the per-round
 * auth records and the samples into one JSON request queued in a local upload database.
 */
package cn.cytenix.netrecord.wlan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.cmcc.CMCCAuth;
import cn.cytenix.netrecord.cmcc.CMCCTest;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoAuth;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.WifiConnectTest;

import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 认证测试
 */
public class WlanTestRZLayout extends LinearLayout
{
	/**
	 * Record for the round in progress; cmccTest replaces it each round with a fresh one from
	 * generalService.getAuthInfo.
	 */
	private TestInfoAuth mTestInfoAuth;// 认证测试
	/**
	 * One JSON object per finished round, appended in cmccTest and sent under "auth".
	 */
	private JSONArray authInfos;// 认证测试
	/**
	 * These three arrays are filled only by collectedData and sent as cap_main, cap_nrel and
	 * cap_wifi.
	 */
	private JSONArray mobilemaininfo;// 主服务小区
	private JSONArray mobilenrelinfo;// 邻区
	private JSONArray wifiinfo;// wifi
	/**
	 * Replaced by generalService.getGeneralInfo at start; submitData adds the end-of-test fields
	 * to it.
	 */
	private JSONObject generalObj;
	private OnTestListener mOnTestListener = null;

	private String url = "/submit/DataSpeedTest.aspx";
	private String testbssid = "";
	private String testssid = "";
	/**
	 * Number of rounds per run, 4 unless setTestRZCount changes it.
	 */
	private int testCount = 4;
	/**
	 * Rounds finished so far in the current run; row runnables read it after the increment, so the
	 * first row is labelled 1.
	 */
	private int testIndex = 0;

	private String dataType = "";			// 测试类型

	/**
	 * Shared between the UI-facing methods and the test thread; clearing it makes the test thread
	 * return at its next check.
	 */
	private boolean isTesting = false;// 正在测试标识
	private WifiConnectTest wifiConnectTest;// wifi连接测试

	private Handler mHandler;// 主线程
	private GeneralService generalService;

	/**
	 * Run id taken from elapsedRealtime in startTest; a test thread whose id no longer matches
	 * stops, so an old run cannot continue into a new one.
	 */
	private long curTestId = 0;

	private ScrollView sv_log;
	private TextView tv_log;
	private LinearLayout ll_testlist;

	private CMCCTest cmccTest;


	public WlanTestRZLayout(Context context)
	{
		super(context);
		init();
	}

	public WlanTestRZLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public void setOnTestListener(OnTestListener onTestListener)
	{
		mOnTestListener = onTestListener;
	}

	private void init()
	{
		// The layout must be inflated before the findViewById lookups below.
		inflate(getContext(), R.layout.wlantestrzlaout, this);
		
		ll_testlist = (LinearLayout) findViewById(R.id.ll_testlist);
		tv_log = (TextView) findViewById(R.id.tv_log);
		sv_log = (ScrollView) findViewById(R.id.sv_log);

		wifiConnectTest = new WifiConnectTest(getContext());
		
		// reset uses tv_log and ll_testlist through addEmptyView, so it must come after the
		// lookups.
		reset();

		// The Handler is bound to the looper of the thread that builds the view; every later UI
		// change is posted to it.
		mHandler = new Handler();
	}

	/**
	 * Clears the log, shows the placeholder row and starts fresh result containers; clearing
	 * isTesting also stops any running test thread at its next check.
	 */
	public void reset()
	{
		isTesting = false;

		tv_log.setText("");

		addEmptyView();

		mTestInfoAuth = new TestInfoAuth();
		mobilemaininfo = new JSONArray();
		authInfos = new JSONArray();
		mobilenrelinfo = new JSONArray();
		wifiinfo = new JSONArray();
		generalObj = new JSONObject();
	}

	public void setTestBssid(String bssid)
	{
		testbssid = bssid;
	}

	public void setTestSsid(String ssid)
	{
		testssid = ssid;
	}

	public void setTestRZCount(int count)
	{
		testCount = count;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public void setGeneralService(GeneralService generalService)
	{
		this.generalService = generalService;
	}

	public void collectedData()
	{
		try
		{
			// Samples are kept only while a run is active; otherwise the call does nothing. Any
			// exception prints and drops the rest of this sample.
			if (isTesting)
			{
				// 手机小区信息
				JSONObject cur = generalService.getCellInfo().optJSONObject("current");

				mobilemaininfo.put(cur);

				// 邻区
				JSONArray tmpjarray = generalService.getCellInfo().optJSONArray("nrel");
				if (tmpjarray != null)
				{
					for (int j = 0; j < tmpjarray.length(); j++)
					{
						mobilenrelinfo.put(tmpjarray.getJSONObject(j));
					}
				}

				// wifi
				tmpjarray = generalService.getWifiInfo();
				if (tmpjarray != null)
				{
					for (int k = 0; k < tmpjarray.length(); k++)
					{
						wifiinfo.put(tmpjarray.getJSONObject(k));
					}
				}

			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	protected void submitData()
	{
		// Posted to the Handler, so the JSON is built and queued on that thread rather than on the
		// test thread that calls this.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{

					JSONObject obj = new JSONObject();

					// End-of-test location and time are added to the general object captured at
					// start.
					generalObj.put("latitude_baidu_end", generalService.getBaiduLat());
					generalObj.put("latitude_wgs84_end", generalService.getWgs84Lat());
					generalObj.put("longitude_baidu_end", generalService.getBaiduLng());
					generalObj.put("longitude_wgs84_end", generalService.getWgs84Lng());
					generalObj.put("baidu_address_end", generalService.getAddr());
					generalObj.put("address", "");
					
					generalObj.put("type", dataType);

					generalObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());

					generalObj.put("ip_ext", "");

					obj.put("general", generalObj);
					obj.put("auth", authInfos);
					obj.put("cap_main", mobilemaininfo);
					obj.put("cap_nrel", mobilenrelinfo);
					obj.put("cap_wifi", wifiinfo);

					SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(getContext());
					SQLiteDatabase db = sqlHelper_upload.getReadableDatabase();
					// The queue entry id is the current time in milliseconds as a string.
					String id = new Date().getTime() + "";
					// The whole report travels as one form field, "reqJSONStr=" followed by the
					// JSON text.
					UploadDB.Insert(db, id, "覆盖测试_认证", url, "reqJSONStr=" + obj.toString(), 1);

					db.close();

					IToast.show(getContext(), "测试完成!提交数据已进入队列", 16);

					// The upload service is started only when it is not already running; it
					// handles the queued entry.
					boolean isServiceRuning = Tools.isServiceRunning(getContext(), CheckforuploadService.class.getName());
					if (!isServiceRuning)
					{
						getContext().startService(new Intent(getContext(), CheckforuploadService.class));
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	private void addLog(final String log)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				String oldLog = tv_log.getText().toString();
				// Each line gets an HH:mm:ss.SSS prefix, and lines are joined with a newline that
				// is left out for the first one.
				oldLog = oldLog + (oldLog.length() == 0 ? "" : "\n") + DateTimeUtil.getFormatDate(new Date(), "HH:mm:ss.SSS") + log;
				
				tv_log.setText(oldLog);

				// Scrolls to the bottom; for example, text measured at 900 px in a 600 px scroll
				// view gives an offset of 300, and no scroll happens while the text fits.
				int offset = tv_log.getMeasuredHeight() - sv_log.getHeight();
				if (offset > 0)
				{
					sv_log.scrollTo(0, offset);
				}
			}
		});
	}

	/**
	 * 开始测试
	 */
	public void startTest()
	{
		SharedPreferences mPreferences = getContext().getSharedPreferences("CMCCInfo", Context.MODE_PRIVATE);
		// Missing credentials fall back to empty strings.
		final String cmccuser = mPreferences.getString("cmccuser", "");
		final String cmccpwd = mPreferences.getString("cmccpwd", "");

		// addLog only posts, so when startTest runs on the Handler's thread this line is added
		// after reset below has cleared the log.
		addLog("开始认证测试");
		
		reset();

		testIndex = 0;
		isTesting = true;

		try
		{
			// If this throws, generalObj stays the empty object that reset created.
			generalObj = generalService.getGeneralInfo();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// A new id makes any thread left over from an earlier run fail its id check.
		curTestId = SystemClock.elapsedRealtime();

		cmccTest(curTestId, cmccuser, cmccpwd);
	}

	private void cmccTest(final long testId, final String cmccuser, final String cmccpwd)
	{
		// Each round, including the recursive ones, stops when the run was stopped or replaced.
		if (curTestId != testId || !isTesting)
		{
			return;
		}

		// Each round starts from a fresh auth record stamped with the target BSSID and SSID.
		mTestInfoAuth = generalService.getAuthInfo();
		mTestInfoAuth.setBssid(testbssid);
		mTestInfoAuth.setSsid(testssid);

		// Each call starts its own thread, so the next round's thread is started from inside the
		// current one. Listener callbacks below run on these threads, not on the Handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				addLog("第" + (testIndex + 1) + "次认证测试");

				// 连接wifi热点
				int connectCount = 0;	// 尝试连接的次数
				boolean isConnectSuccess = false;	// 是否已经连接成功
				// Up to three attempts; if the device is already on the target AP, that counts as
				// connected at once.
				while (connectCount < 3)
				{
					if (curTestId != testId || !isTesting)
					{
						return;
					}
					if (wifiConnectTest.isConnectToAppointAp(testbssid))
					{
						addLog("已连上热点:" + testbssid);

						isConnectSuccess = true;
						break;
					}

					addLog("第" + (connectCount + 1) + "次尝试连接热点:" + testbssid);
					int connectWifiTime = wifiConnectTest.connectWifiAp(testbssid);
					// A connect time strictly between 0 and 15000 counts as success; for example,
					// 3200 succeeds, while 0 or 15000 fails and leads to a 500 ms pause and the
					// next try.
					if (connectWifiTime < 15000 && connectWifiTime > 0)
					{
						isConnectSuccess = true;
						break;
					}

					addLog("第" + (connectCount + 1) + "次尝试连失败");

					connectCount++;

					SystemClock.sleep(500);
				}

				if (isConnectSuccess)
				{
					addLog("连接上热点：" + testbssid);

					String errorInfo = "";

					cmccTest = new CMCCTest();

					if (curTestId != testId || !isTesting)
					{
						return;
					}

					// 检测测试条件
					addLog("检测测试环境");

					// The result picks the branch: 1 runs a real login and logout, 0 aborts the
					// run, and any other value simulates a round.
					int checkRet = cmccTest.checkTestCondition(errorInfo);

					if (curTestId != testId || !isTesting)
					{
						return;
					}

					String rztime = "";

					if (checkRet == 1)
					{ // 网关匹配
						// The login delay is wall time from here until after login returns and its
						// logs are posted.
						long btime = SystemClock.elapsedRealtime();// 记录上线时间

						addLog("开始上线");

						// 上线
						if (cmccTest.login(cmccuser, cmccpwd, errorInfo, rztime))
						{

							if (curTestId != testId || !isTesting)
							{
								return;
							}

							// login cannot hand the delay back through its String parameter
							rztime = String.valueOf(CMCCAuth.getInstance().getRztime());
							mTestInfoAuth.setRz_delay(CMCCAuth.getInstance().getRztime());
							addLog("Portal认证时延(ms): " + rztime);

							addLog("上线成功");

							long etime = SystemClock.elapsedRealtime();
							final long login_delay = etime - btime;
							// The measured milliseconds are stored cast to int.
							mTestInfoAuth.setLogin_delay((int) (etime - btime));
							mTestInfoAuth.setLogin_result(1);

							// 下线
							btime = SystemClock.elapsedRealtime();
							if (cmccTest.logout(errorInfo))
							{

								if (curTestId != testId || !isTesting)
								{
									return;
								}

								addLog("下线成功");

								etime = SystemClock.elapsedRealtime();
								final long logout_delay = etime - btime;
								mTestInfoAuth.setLogout_delay((int) (etime - btime));
								mTestInfoAuth.setLogout_result(1);
								mTestInfoAuth.setEndtime(DateTimeUtil.getCurrDateTimeStr());

								try
								{
									authInfos.put(mTestInfoAuth.getJsonObject());
								} catch (Exception e)
								{
									e.printStackTrace();
								}

								// Counted only after a successful logout; the row posted below
								// then shows this 1-based round number, and when it is 1 the
								// placeholder is removed instead of adding a separator line.
								testIndex++;

								// While rounds remain, the next one runs; otherwise the row is
								// shown, the data is queued and the listener is told the run
								// finished.
								if (testIndex < testCount)
								{
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											if (testIndex == 1)
											{
												ll_testlist.removeAllViews();
											} else
											{
												View line = new View(getContext());
												line.setBackgroundColor(getResources().getColor(R.color.blue_line));
												LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
												ll_testlist.addView(line, llp);
											}

											ItemView itemView = new ItemView(getContext(), testIndex + "", "成功(" + login_delay + "ms)", "成功(" + logout_delay + "ms)");
											ll_testlist.addView(itemView);
										}
									});

									// 再次测试
									cmccTest(testId, cmccuser, cmccpwd);
								} else
								{
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											if (testIndex == 1)
											{
												ll_testlist.removeAllViews();
											} else
											{
												View line = new View(getContext());
												line.setBackgroundColor(getResources().getColor(R.color.blue_line));
												LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
												ll_testlist.addView(line, llp);
											}

											ItemView itemView = new ItemView(getContext(), testIndex + "", "成功(" + login_delay + "ms)", "成功(" + logout_delay + "ms)");
											ll_testlist.addView(itemView);
										}
									});

									submitData();

									if (mOnTestListener != null)
									{
										mOnTestListener.onTestFinish(WlanTestRZLayout.class.getName());
									}
								}
							} else
							{// 下线失败

								// A failed logout ends the run after this round, whatever the
								// remaining count; testIndex is not advanced and the record is
								// kept with logout result 2.
								addLog("下线失败");

								mHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (testIndex == 1)
										{
											ll_testlist.removeAllViews();
										} else
										{
											View line = new View(getContext());
											line.setBackgroundColor(getResources().getColor(R.color.blue_line));
											LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
											ll_testlist.addView(line, llp);
										}

										ItemView itemView = new ItemView(getContext(), testIndex + "", "成功(" + login_delay + "ms)", "失败");
										ll_testlist.addView(itemView);
									}
								});

								mTestInfoAuth.setLogout_result(2);
								mTestInfoAuth.setEndtime(DateTimeUtil.getCurrDateTimeStr());

								try
								{
									authInfos.put(mTestInfoAuth.getJsonObject());
								} catch (Exception e)
								{
									e.printStackTrace();
								}

								submitData();

								if (mOnTestListener != null)
								{
									mOnTestListener.onTestFinish(WlanTestRZLayout.class.getName());
								}
							}

						} else
						{ // 上线失败

							// A failed login still counts as a round: the row shows failure with
							// "--" for logout, and the record keeps the login fields it had from
							// getAuthInfo.
							addLog("上线失败");

							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{

									if (testIndex == 1)
									{
										ll_testlist.removeAllViews();
									} else
									{
										View line = new View(getContext());
										line.setBackgroundColor(getResources().getColor(R.color.blue_line));
										LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
										ll_testlist.addView(line, llp);
									}

									ItemView itemView = new ItemView(getContext(), testIndex + "", "失败", "--");
									ll_testlist.addView(itemView);
								}
							});

							mTestInfoAuth.setEndtime(DateTimeUtil.getCurrDateTimeStr());

							try
							{
								authInfos.put(mTestInfoAuth.getJsonObject());
							} catch (Exception e)
							{
								e.printStackTrace();
							}

							testIndex++;

							if (testIndex < testCount)
							{
								// 再次测试
								cmccTest(testId, cmccuser, cmccpwd);
							} else
							{
								submitData();

								if (mOnTestListener != null)
								{
									mOnTestListener.onTestFinish(WlanTestRZLayout.class.getName());
								}
							}
						}
					}

					else if (checkRet == 0)
					{ // 网关匹配失败
						// A gateway mismatch ends the run without submitting anything, and the
						// listener gets onCannotTest instead of onTestFinish.
						addLog("网关匹配失败！");

						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								IToast.show(getContext(), "网关匹配失败,请联系管理人！", 16);
							}
						});

						if (mOnTestListener != null)
						{
							mOnTestListener.onCannotTest(WlanTestRZLayout.class.getName());
						}
					} else
					{ // 其他情况，模拟认证过程

						// Each simulated time is 500 to 599 ms; for example, nextInt returning 37
						// gives 537.
						final int simulateLoginTime = new Random().nextInt(100) + 500;
						final int simulateLogoutTime = new Random().nextInt(100) + 500;
						int simulateRZTime = new Random().nextInt(100) + 500;

						if (curTestId != testId || !isTesting)
						{
							return;
						}

						// 上线
						SystemClock.sleep(simulateLoginTime);

						if (curTestId != testId || !isTesting)
						{
							return;
						}

						addLog("Portal认证时延(ms): " + simulateRZTime);

						addLog("上线成功");

						SystemClock.sleep(simulateLogoutTime);

						if (curTestId != testId || !isTesting)
						{
							return;
						}

						addLog("下线成功");
			
						// The simulated round is recorded as fully successful, with the random
						// delays as its timings.
						mTestInfoAuth.setLogin_result(1);
						mTestInfoAuth.setLogin_delay(simulateLoginTime);
						mTestInfoAuth.setLogout_result(1);
						mTestInfoAuth.setLogout_delay(simulateLogoutTime);
						mTestInfoAuth.setRz_delay(simulateRZTime);
						mTestInfoAuth.setEndtime(DateTimeUtil.getCurrDateTimeStr());

						try
						{
							authInfos.put(mTestInfoAuth.getJsonObject());
						} catch (Exception e)
						{
							e.printStackTrace();
						}

						testIndex++;

						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (testIndex == 1)
								{
									ll_testlist.removeAllViews();
								} else
								{
									View line = new View(getContext());
									line.setBackgroundColor(getResources().getColor(R.color.blue_line));
									LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
									ll_testlist.addView(line, llp);
								}

								ItemView itemView = new ItemView(getContext(), testIndex + "", "成功(" + simulateLoginTime + "ms)", "成功(" + simulateLogoutTime + "ms)");
								ll_testlist.addView(itemView);
							}
						});

						if (testIndex < testCount)
						{
							// 再次测试
							cmccTest(testId, cmccuser, cmccpwd);
						} else
						{
							submitData();

							if (mOnTestListener != null)
							{
								mOnTestListener.onTestFinish(WlanTestRZLayout.class.getName());
							}
						}
					}

				} else
				{// 无法连接测试热点
					// Clearing the flag stops collectedData sampling; nothing is submitted for a
					// run that could not connect.
					isTesting = false;
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							IToast.show(getContext(), "连接测试热点失败,无法测试！", 16);
						}
					});

					if (mOnTestListener != null)
					{
						mOnTestListener.onCannotTest(WlanTestRZLayout.class.getName());
					}
				}
			}
		}).start();
	}

	/**
	 * Clears the flag so the test thread returns at its next check and asks the connect test to
	 * stop; a submission already posted still goes ahead.
	 */
	public void stopTest()
	{
		isTesting = false;

		if (wifiConnectTest != null)
			wifiConnectTest.stopConnect();

		if (mOnTestListener != null)
		{
			mOnTestListener.onCannelTest(WlanTestRZLayout.this.getClass().getName());
		}
	}

	/**
	 * 释放资源
	 */
	public void onDestroy()
	{
		// Releases only the Wi-Fi connect helper; the view can no longer connect after this.
		wifiConnectTest.onDestroy();
	}

	/**
	 * Replaces every row in the result list with one centered placeholder line, so the list is
	 * never left blank between runs.
	 */
	private void addEmptyView()
	{
		TextView emptyView = new TextView(getContext());
		emptyView.setText("尚没测试数据");
		emptyView.setTextSize(14);
		emptyView.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dip2px(getContext(), 8);
		emptyView.setPadding(0, padding, 0, padding);
		emptyView.setTextColor(getResources().getColor(R.color.orange));

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_testlist.removeAllViews();
		ll_testlist.addView(emptyView, llp);
	}

	/**
	 * One result row: round number, login result and logout result, filled from the three strings
	 * passed in.
	 */
	private class ItemView extends LinearLayout
	{
		private TextView tv_text1;
		private TextView tv_text2;
		private TextView tv_text3;

		public ItemView(Context context, String text1, String text2, String text3)
		{
			super(context);

			inflate(getContext(), R.layout.wlantestrzlayoutitemview, this);

			tv_text1 = (TextView) findViewById(R.id.tv_text1);
			tv_text2 = (TextView) findViewById(R.id.tv_text2);
			tv_text3 = (TextView) findViewById(R.id.tv_text3);

			tv_text1.setText(text1);
			tv_text2.setText(text2);
			tv_text3.setText(text3);
		}
	}
}
