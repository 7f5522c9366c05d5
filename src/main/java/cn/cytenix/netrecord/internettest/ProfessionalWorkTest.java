/*
 * Lets the user pick websites on seven category pages and run a speed, delay or route test over
 * the checked sites of the current page, one site after another, then saves the run as a history
 * record and queues it for upload. A start button builds testList through gettesturl, resets the
 * per-run JSON arrays from the bound GeneralService, starts the first site and starts one-second
 * sampling. Each tester's finish callback records its result and calls the same start method
 * again. The chain ends when testList is empty or btn_stop is no longer visible, and then
 * uploadResult runs. The visibility of btn_stop is the shared "test running" flag that the loop,
 * the sampling, the grid edits and the back handling all check. Its tag holds the TestType that
 * stoptest uses to choose which tester to stop.
 */
package cn.cytenix.netrecord.internettest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.BasePagerAdapter;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoHttp;
import cn.cytenix.netrecord.datacollect.TestInfoPing;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.ProfessionalWorkTestDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.ui.CustomGridView;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.InternetTestItemView;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.OnHttpRemoveDelayListener;
import cn.cytenix.util.test.SpeedTest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the MtnosHttpHandler built in onCreate can deliver the
 * external-IP reply to handleMessage.
 */
public class ProfessionalWorkTest extends BaseActivity implements Handler.Callback
{
	private ViewPager mViewPager;
	private Button btn_back;
	private Button btn_speed;
	private Button btn_delay;
	private Button btn_route;
	private Button btn_stop;
	private TextView tv_title;
	private TextView tv_urltips;
	private HorizontalScrollView hscrollview;
	private RadioGroup mRadioGroup;
	private RadioButton complex;
	private RadioButton news;
	private RadioButton social;
	private RadioButton shopping;
	private RadioButton vedio;
	private RadioButton music;
	private RadioButton game;
	private View view;
	private CustomGridView cgv_complex;
	private CustomGridView cgv_news;
	private CustomGridView cgv_social;
	private CustomGridView cgv_shopping;
	private CustomGridView cgv_vedio;
	private CustomGridView cgv_music;
	private CustomGridView cgv_game;

	private List<InternetTestItemView> datas_complex;
	private List<InternetTestItemView> datas_news;
	private List<InternetTestItemView> datas_social;
	private List<InternetTestItemView> datas_shopping;
	private List<InternetTestItemView> datas_vedio;
	private List<InternetTestItemView> datas_music;
	private List<InternetTestItemView> datas_game;

	private SQLiteHelperOfConfig sqlHelper_config;
	private SQLiteHelperOfUploadData sqlhelper_upload;
	/**
	 * Upload endpoint stored with every queued record; startspeedtest, startdelaytest and
	 * startroutetest each declare a local url that hides this field.
	 */
	private String url="/submit/DataProtocolTest.aspx";
	/**
	 * Its hashCode is the message code handleMessage matches to spot the external-IP reply.
	 */
	private String url_extip="/ipparse/GetExtIP.aspx";
	/**
	 * Sent as the device's external IP until handleMessage replaces it; if the reply never arrives
	 * or lacks the key, this value is used.
	 */
	private String Ip_ept = "0.0.0.0";

	/**
	 * The position of each grid in this list is its pager page, its radio button index and the
	 * group id passed to loadData, all 0 to 6.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Queue of sites for the running test; each start*test call removes its head, so the list
	 * empties as the run progresses.
	 */
	private List<InternetTestItemView> testList = new ArrayList<InternetTestItemView>();

	// 上传数据相关内容
	private JSONObject mJsonObjectGeneral = new JSONObject();
	/**
	 * These arrays hold one run's results and samples; each start button swaps them for new
	 * arrays, so a run never carries entries from an earlier one.
	 */
	private JSONArray mJsonArrayPing = new JSONArray();
	private JSONArray mJsonArrayRoute = new JSONArray();
	private JSONArray mJsonArrayRouteSample = new JSONArray();
	private JSONArray mJsonArrayMain = new JSONArray();
	private JSONArray mJsonArrayNrel = new JSONArray();
	private JSONArray mJsonArrayWifi = new JSONArray();
	private JSONArray mJsonArrayHttp = new JSONArray();
	/**
	 * Replaced by a fresh object from the service for each site before that site's callback fills
	 * it.
	 */
	private TestInfoPing testInfoPing = new TestInfoPing();
	private TestInfoHttp testInfoHttp = new TestInfoHttp();

	/**
	 * Built on the main thread in the field initializer, so every Runnable posted to it runs on
	 * the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();

	// 服务相关内容
	private GeneralService mService;
	/**
	 * True only between onServiceConnected and onServiceDisconnected; the start buttons refuse to
	 * run while it is false.
	 */
	private boolean mBound;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.professional_work_testing);
		// Raised for the lifetime of this screen and lowered again in onDestroy.
		MtnosBaseApplication.hasForegroundTest = true;

		this.sqlHelper_config = new SQLiteHelperOfConfig(this);
		this.sqlhelper_upload = new SQLiteHelperOfUploadData(this);
		
		init();
		
		// The reply comes back through MtnosHttpHandler to handleMessage, which stores the
		// external IP in Ip_ept.
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this, new MtnosHttpHandler(this, this).setNetworkAbnormal(false), url_extip, null);
		// Binding is asynchronous, so mService stays null until onServiceConnected runs.
		bindService(new Intent(this, GeneralService.class), connection, Context.BIND_AUTO_CREATE);

		// Fills all seven grids 100 ms after creation on the main thread; the datas_* lists that
		// gettesturl iterates are null until this runs.
		this.mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				loadData(0);
				loadData(1);
				loadData(2);
				loadData(3);
				loadData(4);
				loadData(5);
				loadData(6);
			}
		}, 100);
		this.mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				Utils.stopAllScheduleTask(getApplicationContext());

			}
		}, 100);
	}

	
	@Override
	public void onDestroy()
	{
		try
		{
			// unbindService throws IllegalArgumentException when the connection is not registered,
			// so the call is wrapped.
			unbindService(connection);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		MtnosBaseApplication.hasForegroundTest = false;
		super.onDestroy();
	}

	protected void init()
	{
		this.tv_urltips = (TextView) findViewById(R.id.tv_url_tips);
		this.tv_urltips.setVisibility(View.GONE);
		this.tv_title = (TextView) findViewById(R.id.tv_title);
		this.tv_title.setText(this.showName);
		this.hscrollview = (HorizontalScrollView) findViewById(R.id.hscrollview);
		this.mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		this.mViewPager = (ViewPager) findViewById(R.id.viewPager);
		this.btn_back = (Button) findViewById(R.id.btn_back);
		this.btn_speed = (Button) findViewById(R.id.btn_speed);
		this.btn_delay = (Button) findViewById(R.id.btn_delay);
		this.btn_route = (Button) findViewById(R.id.btn_route);
		this.btn_stop = (Button) findViewById(R.id.btn_stop);
		this.view = (View) findViewById(R.id.view);
		this.complex = (RadioButton) findViewById(R.id.rb_complex);
		this.news = (RadioButton) findViewById(R.id.rb_news);
		this.social = (RadioButton) findViewById(R.id.rb_social);
		this.shopping = (RadioButton) findViewById(R.id.rb_shopping);
		this.vedio = (RadioButton) findViewById(R.id.rb_vedio);
		this.music = (RadioButton) findViewById(R.id.rb_music);
		this.game = (RadioButton) findViewById(R.id.rb_game);

		// 屏幕适应
		final DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Each tab is a quarter of the screen wide, so four fit at once and the other three scroll
		// into view; on a 1080 px screen each tab is 270 px and the row is 1890 px.
		complex.setWidth(width / 4);
		news.setWidth(width / 4);
		social.setWidth(width / 4);
		shopping.setWidth(width / 4);
		vedio.setWidth(width / 4);
		music.setWidth(width / 4);
		game.setWidth(width / 4);

		// This overlay is hidden here; its touch listener below consumes every touch whenever it
		// is shown.
		view.setVisibility(View.GONE);

		this.cgv_complex = new CustomGridView(this);
		cgv_complex.setOnGridViewItemClickListener(mOnGridViewItemClickListener);
		this.cgv_news = new CustomGridView(this);
		cgv_news.setOnGridViewItemClickListener(mOnGridViewItemClickListener);
		this.cgv_social = new CustomGridView(this);
		cgv_social.setOnGridViewItemClickListener(mOnGridViewItemClickListener);
		this.cgv_shopping = new CustomGridView(this);
		cgv_shopping.setOnGridViewItemClickListener(mOnGridViewItemClickListener);
		this.cgv_vedio = new CustomGridView(this);
		cgv_vedio.setOnGridViewItemClickListener(mOnGridViewItemClickListener);
		this.cgv_music = new CustomGridView(this);
		cgv_music.setOnGridViewItemClickListener(mOnGridViewItemClickListener);
		this.cgv_game = new CustomGridView(this);
		cgv_game.setOnGridViewItemClickListener(mOnGridViewItemClickListener);

		views.add(cgv_complex);
		views.add(cgv_news);
		views.add(cgv_social);
		views.add(cgv_shopping);
		views.add(cgv_vedio);
		views.add(cgv_music);
		views.add(cgv_game);

		// The adapter pages follow the order of the views list, which is why the switch below maps
		// positions 0 to 6 to the radio buttons in the same order.
		BasePagerAdapter iPagerAdapter = new BasePagerAdapter(views);
		mViewPager.setAdapter(iPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				int checkid = -1;
				switch (position)
				{
				case 0:
					checkid = R.id.rb_complex;
					break;
				case 1:
					checkid = R.id.rb_news;
					break;
				case 2:
					checkid = R.id.rb_social;
					break;
				case 3:
					checkid = R.id.rb_shopping;
					break;
				case 4:
					checkid = R.id.rb_vedio;
					break;
				case 5:
					checkid = R.id.rb_music;
					break;
				case 6:
					checkid = R.id.rb_game;
					break;
				default:
					break;
				}
				// Scrolls the tab row by the selected page's share of its width; with a 1890 px
				// group of seven buttons, page 3 scrolls to 1890 * 3 / 7 = 810 px.
				hscrollview.scrollTo(mRadioGroup.getWidth() * position / mRadioGroup.getChildCount(), 0);
				// Checking the button fires onCheckedChanged, which sets the pager to this same
				// page, so tabs and pages stay in step whichever one the user moves.
				mRadioGroup.check(checkid);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				int pageid = -1;
				if (checkedId == R.id.rb_complex)
				{
					pageid = 0;
				} else if (checkedId == R.id.rb_news)
				{
					pageid = 1;
				} else if (checkedId == R.id.rb_social)
				{
					pageid = 2;
				} else if (checkedId == R.id.rb_shopping)
				{
					pageid = 3;
				} else if (checkedId == R.id.rb_vedio)
				{
					pageid = 4;
				} else if (checkedId == R.id.rb_music)
				{
					pageid = 5;
				} else if (checkedId == R.id.rb_game)
				{
					pageid = 6;
				}
				// An id not in the chain leaves pageid at -1.
				mViewPager.setCurrentItem(pageid);
			}
		});

		btn_speed.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mService is needed below for getGeneralInfo and by each tester, so no test
				// starts before the service is bound.
				if (!mBound)
				{
					IToast.show(ProfessionalWorkTest.this, "系统准备中,请稍后...",16.0f);
					return;
				}
				// Only the checked sites of the page now on screen are tested; checked sites on
				// other pages are ignored.
				gettesturl();
				avgspeeds.clear();
				if (testList.size() == 0)
				{
					IToast.show(ProfessionalWorkTest.this, "请选择测试项!",16.0f);
					return;
				} else
				{
					// The tag tells stoptest which tester to stop, and btn_stop must be visible
					// before startspeedtest because the loop only continues while it is.
					btn_stop.setTag(TestType.SPEEDTEST);
					btn_stop.setVisibility(View.VISIBLE);
					setbtnvisibility();
					reset();

					try
					{
						// The general object is taken from the service at the start of the run,
						// and uploadResult later adds the end-of-run fields to it.
						mJsonObjectGeneral = mService.getGeneralInfo();
						mJsonArrayMain = new JSONArray();
						mJsonArrayNrel = new JSONArray();

						mJsonArrayPing = new JSONArray();
						mJsonArrayRoute = new JSONArray();
						mJsonArrayRouteSample = new JSONArray();

						mJsonArrayWifi = new JSONArray();
						mJsonArrayHttp = new JSONArray();
						
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					// startspeedtest runs the first site, and its callback chains the rest;
					// AddSample then samples cell and wifi data every second until RemoveSample.
					startspeedtest();
					AddSample();
				}
			}
		});
		btn_delay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mBound)
				{
					IToast.show(ProfessionalWorkTest.this, "系统准备中,请稍后...",16.0f);
					return;
				}
				gettesturl();
				if (testList.size() == 0)
				{
					IToast.show(ProfessionalWorkTest.this, "请选择测试项!",16.0f);
					return;
				} else
				{
					btn_stop.setTag(TestType.DELAYTEST);
					btn_stop.setVisibility(View.VISIBLE);
					setbtnvisibility();
					reset();

					try
					{
						mJsonObjectGeneral = mService.getGeneralInfo();
						mJsonArrayMain = new JSONArray();
						mJsonArrayNrel = new JSONArray();

						mJsonArrayPing = new JSONArray();
						mJsonArrayRoute = new JSONArray();
						mJsonArrayRouteSample = new JSONArray();

						mJsonArrayWifi = new JSONArray();
						mJsonArrayHttp = new JSONArray();
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					startdelaytest();
					AddSample();
				}
			}
		});
		btn_route.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mBound)
				{
					IToast.show(ProfessionalWorkTest.this, "系统准备中,请稍后...",16.0f);
					return;
				}
				gettesturl();
				// ttls collects one hop count per site for this run.
				ttls.clear();
				if (testList.size() == 0)
				{
					IToast.show(ProfessionalWorkTest.this, "请选择测试项!",16.0f);
					return;
				} else
				{
					btn_stop.setTag(TestType.ROUTETEST);
					btn_stop.setVisibility(View.VISIBLE);
					setbtnvisibility();
					reset();

					try
					{
						mJsonObjectGeneral = mService.getGeneralInfo();
						mJsonArrayMain = new JSONArray();
						mJsonArrayNrel = new JSONArray();

						mJsonArrayPing = new JSONArray();
						mJsonArrayRoute = new JSONArray();
						mJsonArrayRouteSample = new JSONArray();

						mJsonArrayWifi = new JSONArray();
						mJsonArrayHttp = new JSONArray();
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					startroutetest();
					AddSample();
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A visible stop button means a test is running, so leaving asks first and stops
				// the test before going back.
				if (btn_stop.getVisibility() == View.VISIBLE)
				{
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(ProfessionalWorkTest.this);
					mBuilder.setTitle("提示");
					mBuilder.setMessage("您正在测试，确定退出吗?");
					mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							stoptest();
							SwitchingAnim.backward(ProfessionalWorkTest.this);
						}
					});
					mBuilder.setNegativeButton("取消", null);
					mBuilder.create();
					mBuilder.show();
				} else
					SwitchingAnim.backward(ProfessionalWorkTest.this);

			}
		});
		btn_stop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(ProfessionalWorkTest.this);
				mBuilder.setTitle("提示");
				mBuilder.setMessage("您正在测试，确定停止吗?");
				mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						stoptest();
					}
				});
				mBuilder.setNegativeButton("取消", null);
				mBuilder.create();
				mBuilder.show();

			}
		});

		// 禁止点击穿透
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
	}

	private ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cast works because GeneralService is bound in this process and returns its
			// LocalBinder.
			GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			mService.setNumber(GV.getNumber(getApplicationContext()));
			// A cell change triggers an extra collectdata on a new thread, alongside the
			// one-second timer; collectdata adds nothing unless a test is running.
			mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener()
			{
				@Override
				public void OnCellLocationChanged(int lac, int ci)
				{
					new Thread()
					{
						@Override
						public void run()
						{
							collectdata();
						}
					}.start();
					MyLog.d("awen", "OnCellLocationChangedListener ~~~");
				}
			});
		}
	};

	// 通用数据定时检测变量

	private Timer mTimer = null;

	/**
	 * Starts a new Timer whose first sample runs at once and then every 1000 ms at a fixed rate.
	 */
	private void AddSample()
	{
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new CollectionTask(), 0, 1000);
	}

	private void RemoveSample()
	{
		if (mTimer != null)
		{
			try
			{
				// Cancelling stops further samples, and clearing the field makes a second call do
				// nothing.
				mTimer.cancel();
				mTimer = null;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private class CollectionTask extends java.util.TimerTask
	{
		@Override
		public void run()
		{
			collectdata();
		}
	}

	/**
	 * Rebuilds testList from the current page's grid, in grid order, keeping items whose state is
	 * 1, the value OnItemClick stores for a checked site.
	 */
	private void gettesturl()
	{
		testList.clear();
		switch (this.mViewPager.getCurrentItem())
		{
		case 0:

			for (InternetTestItemView itemView : this.datas_complex)
			{
				if (itemView.getInfo().getState() == 1)
				{
					this.testList.add(itemView);
				}
			}
			break;
		case 1:
			for (InternetTestItemView itemView : this.datas_news)
			{
				if (itemView.getInfo().getState() == 1)
				{
					this.testList.add(itemView);
				}
			}
			break;
		case 2:
			for (InternetTestItemView itemView : this.datas_social)
			{
				if (itemView.getInfo().getState() == 1)
				{
					this.testList.add(itemView);
				}
			}
			break;
		case 3:
			for (InternetTestItemView itemView : this.datas_shopping)
			{
				if (itemView.getInfo().getState() == 1)
				{
					this.testList.add(itemView);
				}
			}
			break;
		case 4:
			for (InternetTestItemView itemView : this.datas_vedio)
			{
				if (itemView.getInfo().getState() == 1)
				{
					this.testList.add(itemView);
				}
			}
			break;
		case 5:
			for (InternetTestItemView itemView : this.datas_music)
			{
				if (itemView.getInfo().getState() == 1)
				{
					this.testList.add(itemView);
				}
			}
			break;
		case 6:
			for (InternetTestItemView itemView : this.datas_game)
			{
				if (itemView.getInfo().getState() == 1)
				{
					this.testList.add(itemView);
				}
			}
			break;

		default:
			break;
		}

	}

	public boolean showUrlTip()
	{
		// Reads the boolean resource isShowUrlTip, which decides whether the current site's
		// address is shown while testing.
		return getResources().getBoolean(R.dimen.isShowUrlTip);
	}

	// ////////////////////////////速率测试//////////////////////////
	// 测试变量
	private int dl_speed = 0;
	private SpeedTest st = null;
	private List<Long> avgspeeds = new ArrayList<Long>();

	/**
	 * Tests one site per call: it takes the head of testList, and OnFinish sleeps 100 ms and calls
	 * this method again; when the list is empty or btn_stop is hidden, the else branch finishes
	 * the run.
	 */
	private void startspeedtest()
	{
		dl_speed = 0;
		if (isFinishing())
		{
			return;
		}
		if (this.testList.size() > 0 && this.btn_stop.getVisibility() == View.VISIBLE)
		{
			final InternetTestItemView itemView = this.testList.remove(0);
			final String url = itemView.getInfo().getUrl();

			// The tip is only set when hidden; OnFinish hides it again with INVISIBLE so the next
			// site can show its own address.
			if (showUrlTip() && (this.tv_urltips.getVisibility() == View.GONE || this.tv_urltips.getVisibility() == View.INVISIBLE))
			{
				this.tv_urltips.setVisibility(View.VISIBLE);
				this.tv_urltips.setText("当前测试网址:" + url);
			}
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					itemView.setProgressShow(true);
				}
			});
			st = new SpeedTest(this, 1, 10000, url, 1);
			st.setOnHttpRemoveDelayListener(new OnHttpRemoveDelayListener()
			{
				@Override
				public void OnSpeedListen(int speed)
				{
					dl_speed = speed;
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Each speed report lowers the item's progress by one step on a
							// 1000-step scale.
							itemView.setProgressMinScale(itemView.getProgressMinScale(1000) - 1, 1000);
						}
					});
				}

				@Override
				public void OnFinish(long delay, final int avgspeed, int maxspeed, int loadsuccesscount, float loadsize)
				{
					// Average speeds of the run are kept one per site in the order tested.
					avgspeeds.add((long) avgspeed);
					dl_speed = 0;
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							itemView.setFullProgress();
							itemView.setProgressShow(false);
							itemView.setResult(Tools.FormatUnit(avgspeed));
						}
					});

					// These fields go into the testInfoHttp taken from the service just after
					// StartTest, then the filled object is appended to this run's http array.
					testInfoHttp.setEndtime(DateTimeUtil.getCurrDateTimeStr());
					testInfoHttp.setDl_speed(avgspeed);
					testInfoHttp.setDl_delay((int) delay);
					testInfoHttp.setDl_maxspeed(maxspeed);
					testInfoHttp.setDl_size(loadsize);
					testInfoHttp.setDl_filenum(loadsuccesscount);
					try
					{
						mJsonArrayHttp.put(testInfoHttp.getJsonObject());
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					if (showUrlTip() && tv_urltips.getVisibility() == View.VISIBLE)
					{
						tv_urltips.setText("");
						tv_urltips.setVisibility(View.INVISIBLE);
					}
					// Waits 100 ms on the callback's thread before starting the next site.
					SystemClock.sleep(100);
					startspeedtest();
				}
				
				
			});
			st.StartTest();

			// A fresh HTTP info object is taken for each site, with the external IP and the site's
			// address set on it.
			testInfoHttp = mService.getHttpInfo();
			testInfoHttp.setIp(Ip_ept);
			testInfoHttp.setUrl(url);

		} else
		{
			// The base ShowDialogAfterTest returns false, so the run is uploaded here; an override
			// returning true skips this call and leaves the upload to the subclass.
			if(!ShowDialogAfterTest(TestType.SPEEDTEST))
			{
				uploadResult(TestType.SPEEDTEST);
			}
			// Restoring the buttons is posted to the UI thread because this branch is also reached
			// from the tester's finish callback.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					btn_stop.setVisibility(View.GONE);
					if (showUrlTip())
						tv_urltips.setVisibility(View.GONE);
					setbtnvisibility();
				}
			});
		}
	}

	private void stopspeedtest()
	{

		// Hides the progress bars on the current page before stopping the tester.
		setPBHide();
		if (st != null)
		{

			try
			{
				st.StopTest();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// ////////////////////////////延时测试//////////////////////////

	private PingTest pt = null;
	private Timer mTimer_delay = null;

	/**
	 * Same one-site-per-call loop as startspeedtest, using PingTest; a 300 ms timer lowers the
	 * item's progress while the ping runs and is cancelled in the finish callback.
	 */
	private void startdelaytest()
	{
		if (isFinishing())
		{
			return;
		}
		if (this.testList.size() > 0 && this.btn_stop.getVisibility() == View.VISIBLE)
		{
			final InternetTestItemView itemView = this.testList.remove(0);
			final String url = itemView.getInfo().getUrl();
			
			if (showUrlTip() && (this.tv_urltips.getVisibility() == View.GONE || this.tv_urltips.getVisibility() == View.INVISIBLE))
			{
				this.tv_urltips.setVisibility(View.VISIBLE);
				this.tv_urltips.setText("当前测试网址:" + url);
			}
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					itemView.setProgressShow(true);
				}
			});

			pt = new PingTest(url, 3);
			pt.setOnFinishListener(new OnFinishListener()
			{
				@Override
				void OnPingFinish(final int delay, int jitter, int lossrate, String pingip, String pingtext)
				{
					super.OnPingFinish(delay, jitter, lossrate, pingip, pingtext);
					// The progress timer belongs to the site just finished, so it is cancelled
					// before the next site creates its own.
					if (mTimer_delay != null)
					{
						try
						{
							mTimer_delay.cancel();
							mTimer_delay = null;
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							itemView.setFullProgress();
							itemView.setProgressShow(false);
							// A delay of -1 is shown as "N/A", any other value as milliseconds.
							itemView.setResult(delay == -1 ? "N/A" : delay + " ms");

						}

					});

					testInfoPing.setDelay(delay);
					testInfoPing.setEndtime(DateTimeUtil.getCurrDateTimeStr());
					testInfoPing.setJitter(jitter);
					testInfoPing.setLossrate(lossrate);
					testInfoPing.setPingtext(pingtext);
					testInfoPing.setIp(pingip);
					try
					{
						mJsonArrayPing.put(testInfoPing.getJsonObject());
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					if (showUrlTip() && tv_urltips.getVisibility() == View.VISIBLE)
					{
						tv_urltips.setText("");
						tv_urltips.setVisibility(View.INVISIBLE);
					}
					SystemClock.sleep(100);
					startdelaytest();
				}

			});
			// The ping info is taken from the service and given its url before starttest, so the
			// finish callback fills this site's object.
			testInfoPing = mService.getPingInfo();
			testInfoPing.setUrl(url);
			pt.starttest();
			mTimer_delay = new Timer();
			// First tick at 300 ms, then every 300 ms, each lowering the progress by one while it
			// is above 1; after 3 s it has dropped by 10.
			mTimer_delay.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (itemView.getProgress() > 1)
								itemView.setProgress(itemView.getProgress() - 1);
						}
					});

				}
			}, 300, 300);
		} else
		{
			if(!ShowDialogAfterTest(TestType.DELAYTEST))
			{
				uploadResult(TestType.DELAYTEST);
			}
			
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					btn_stop.setVisibility(View.GONE);
					if (showUrlTip())
						tv_urltips.setVisibility(View.GONE);
					setbtnvisibility();
				}
			});
		}
	}

	private void stopdelaytest()
	{
		setPBHide();
		if (pt != null)
		{
			try
			{
				pt.stoptest();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// ////////////////////////////路由测试//////////////////////////
	private RouteTest rt = null;
	private List<Integer> ttls = new ArrayList<Integer>();
	private Timer mTimer_route = null;

	/**
	 * Same one-site-per-call loop for RouteTest, which is given the bound service; each finish
	 * adds the hop count to ttls and the route data to the route arrays.
	 */
	private void startroutetest()
	{
		if (isFinishing())
		{
			return;
		}
		if (this.testList.size() > 0 && this.btn_stop.getVisibility() == View.VISIBLE)
		{
			final InternetTestItemView itemView = this.testList.remove(0);
			final String url = itemView.getInfo().getUrl();

			if (showUrlTip() && (this.tv_urltips.getVisibility() == View.GONE || this.tv_urltips.getVisibility() == View.INVISIBLE))
			{
				this.tv_urltips.setVisibility(View.VISIBLE);
				this.tv_urltips.setText("当前测试网址:" + url);
			}
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					itemView.setProgressShow(true);
				}
			});

			rt = new RouteTest(url, mService);
			rt.setOnFinishListener(new OnFinishListener()
			{
				@Override
				void OnFinish(final int delay, final int ttl, JSONObject jobjtestinforoute, JSONArray jarraytestinforoutesample)
				{
					super.OnFinish(delay, ttl, jobjtestinforoute, jarraytestinforoutesample);
					// Stops this site's 700 ms progress timer before the next site starts another
					// one.
					if (mTimer_route != null)
					{
						try
						{
							mTimer_route.cancel();
							mTimer_route = null;
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					ttls.add(ttl);
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							itemView.setFullProgress();
							itemView.setProgressShow(false);
							// A ttl of -1 shows the hop count as N/A, and a delay of -1 also shows
							// the delay as N/A; otherwise both values are shown.
							if (ttl == -1)
							{
								itemView.setResult(delay == -1 ? "时延:N/A\r\n路由跳数:N/A" : "时延:" + delay + " ms\r\n路由跳数:N/A");
							} else
								itemView.setResult("时延:" + delay + " ms\r\n路由跳数:" + ttl);
						}
					});

					// One route object is added per site.
					mJsonArrayRoute.put(jobjtestinforoute);
					// Samples from every site of the run are gathered in one array.
					for (int i = 0; i < jarraytestinforoutesample.length(); i++)
					{
						try
						{
							mJsonArrayRouteSample.put(jarraytestinforoutesample.get(i));
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					if (showUrlTip() && tv_urltips.getVisibility() == View.VISIBLE)
					{
						tv_urltips.setText("");
						tv_urltips.setVisibility(View.GONE);
					}

					if (showUrlTip() && tv_urltips.getVisibility() == View.VISIBLE)
					{
						tv_urltips.setText("");
						tv_urltips.setVisibility(View.INVISIBLE);
					}
					SystemClock.sleep(100);
					startroutetest();
				}

			});
			rt.starttest();
			mTimer_route = new Timer();
			// The route test lowers progress more slowly than the delay test: first at 700 ms,
			// then every 700 ms.
			mTimer_route.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (itemView.getProgress() > 1)
								itemView.setProgress(itemView.getProgress() - 1);
						}
					});

				}
			}, 700, 700);
		} else
		{
		// Finishes the run as in the other tests: upload unless the hook defers it, then restore
		// the buttons on the UI thread.
		if(!ShowDialogAfterTest(TestType.ROUTETEST))
		{
			uploadResult(TestType.ROUTETEST);
		}
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					btn_stop.setVisibility(View.GONE);
					if (showUrlTip())
						tv_urltips.setVisibility(View.GONE);
					setbtnvisibility();
				}
			});
		}
	}

	private void stoproutetest()
	{
		setPBHide();
		if (rt != null)
		{
			try
			{
				// Exceptions from stopping are logged, so stoptest still hides the progress and
				// ends sampling.
				rt.stoptest();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	// 覆写
	protected boolean ShowDialogAfterTest(int testType)
	{
		// Hook for subclasses; returning true here means the start*test loop will not call
		// uploadResult itself.
		return false;
	}
	
	protected String getAddress()
	{
		// Written to the general object as "address"; the base version supplies an empty value.
		return "";
	}
	protected String getBaiduAddress()
	{
		// Gives an empty string while the service is not bound.
		return mService!=null?mService.getAddr():"";
	}
	/**
	 * Extra key/value pairs copied into the general object at upload; a key that already exists
	 * there is overwritten.
	 */
	private HashMap<String, Object> extension = new HashMap<String, Object>();
	
	public void setExtension(HashMap<String, Object> extension) {
		this.extension=extension;
	}
	// 不覆写
	protected String uploadResult(int testType,String ...filenames)
	{
		// 结束采样定时器
		RemoveSample();
		// Stays empty when filenames are given, because that branch builds jsonResult instead.
		String result = "";
		try
		{
			String jsonResult="";
			//发送数据
			JSONObject resultObj=new JSONObject();
			//本地保存数据
			JSONObject historyObj=new JSONObject();
			// 添加通用信息
			mJsonObjectGeneral.put("type", this.dataType);
			// Adds the end-of-run values (type, external IP, address, end positions in both
			// coordinate systems and end time) to the general object from the run's start.
			mJsonObjectGeneral.put("ip_ext", Ip_ept);
			mJsonObjectGeneral.put("address", getAddress());
			mJsonObjectGeneral.put("longitude_baidu_end",mService.getBaiduLng());
			mJsonObjectGeneral.put("latitude_baidu_end", mService.getBaiduLat());
			mJsonObjectGeneral.put("longitude_wgs84_end", mService.getWgs84Lng());
			mJsonObjectGeneral.put("latitude_wgs84_end", mService.getWgs84Lat());
			mJsonObjectGeneral.put("baidu_address_end",mService.getAddr());
			mJsonObjectGeneral.put("endtime", DateTimeUtil.getCurrDateTimeStr());
			
			// A null or empty extension map adds nothing.
			if (extension!=null&&extension.keySet().size()>0) {
				for (String key:extension.keySet()) {
					mJsonObjectGeneral.put(key, extension.get(key));
				}
			}
			
			// 放入结果数据对象
			resultObj.put("general", mJsonObjectGeneral);
			// The upload payload carries every array, including the empty ones of test types that
			// did not run.
			resultObj.put("ping", mJsonArrayPing);
			resultObj.put("http", mJsonArrayHttp);

			resultObj.put("cap_main", mJsonArrayMain);
			resultObj.put("cap_nrel", mJsonArrayNrel);
			resultObj.put("cap_wifi", mJsonArrayWifi);

			resultObj.put("route", mJsonArrayRoute);
			resultObj.put("routeinfo", mJsonArrayRouteSample);
			// 放入本地存储数据
			historyObj.put("general", mJsonObjectGeneral);
			// The history record keeps the general object and the test type, but only the arrays
			// of that type's test.
			historyObj.put("type", testType);
			switch (testType)
			{
			case 0:
				historyObj.put("http", mJsonArrayHttp);
				break;
			case 1:
				historyObj.put("ping", mJsonArrayPing);
				break;
			case 2:
				historyObj.put("route", mJsonArrayRoute);
				historyObj.put("routeinfo", mJsonArrayRouteSample);
				break;
			default:
				break;
			}
			SQLiteHelperOfHistoryRecord sqlHelper_history = new SQLiteHelperOfHistoryRecord(this);
			SQLiteDatabase db_history = sqlHelper_history.getWritableDatabase();
			// getString throws if the general object has no "starttime", and then the outer catch
			// skips the history row, the upload queue and the uploader start.
			HistoryDB.insert(db_history, 6, mJsonObjectGeneral.getString("starttime"), historyObj.toString());
			db_history.close();
			
			// Each branch leaves the loop on its first pass; if building the payload throws, it
			// waits 100 ms and tries again.
			while (true)
			{
				try
				{
					// With no files the whole result object is the payload; with files it is
					// wrapped under "reqJSONStr".
					if (filenames==null||filenames.length==0)
					{
						result = resultObj.toString();
						break;
					}else {
						JSONObject tmpjobj=new JSONObject();
						tmpjobj.put("reqJSONStr", resultObj);
						jsonResult=tmpjobj.toString();
						break;
					}
				}catch (Exception e)
				{
					e.printStackTrace();
					SystemClock.sleep(100);
				}
			}

			// 存储到数据库
			String id = new Date().getTime() + "";
			SQLiteDatabase db = sqlhelper_upload.getWritableDatabase();

			if (filenames==null||filenames.length==0)
			{
				// Without files the payload is stored as the form body "reqJSONStr=" followed by
				// the JSON; with files the JSON is stored as-is, with the file names and a
				// different mode value.
				UploadDB.Insert(db, id, this.showName, url, "reqJSONStr=" + result, 1);
			}else {
				UploadDB.Insert(db, id, this.showName, url, jsonResult, 2, filenames);
			}
			
			db.close();
			IToast.show(this, "测试完成!提交数据已进入队列",16.0f);
			// The upload service is started only if it is not already running.
			if (!Tools.isServiceRunning(this, CheckforuploadService.class.getName()))
			{
				Intent intent_checkupload = new Intent(this, CheckforuploadService.class);
				startService(intent_checkupload);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns the serialized result, or an empty string when files were given or an exception
		// stopped the method.
		return result;
	}
	// ////////////////////////////////////////////////////////////
	private void setPBHide()
	{
		switch (this.mViewPager.getCurrentItem())
		{
		case 0:
			cgv_complex.setProgressHide();
			break;
		case 1:
			cgv_news.setProgressHide();
			break;
		case 2:
			cgv_social.setProgressHide();
			break;
		case 3:
			cgv_shopping.setProgressHide();
			break;
		case 4:
			cgv_vedio.setProgressHide();
			break;
		case 5:
			cgv_music.setProgressHide();
			break;
		case 6:
			cgv_game.setProgressHide();
			break;

		default:
			break;
		}
	}

	/**
	 * Clears results and progress in the current page's grid before a new run fills them.
	 */
	private void reset()
	{
		switch (this.mViewPager.getCurrentItem())
		{
		case 0:
			cgv_complex.reset();
			break;
		case 1:
			cgv_news.reset();
			break;
		case 2:
			cgv_social.reset();
			break;
		case 3:
			cgv_shopping.reset();
			break;
		case 4:
			cgv_vedio.reset();
			break;
		case 5:
			cgv_music.reset();
			break;
		case 6:
			cgv_game.reset();
			break;

		default:
			break;
		}
	}

	/**
	 * Hides btn_stop first, so the start*test loop goes to its finishing branch on its next call,
	 * then stops the tester named by the tag and ends sampling.
	 */
	private void stoptest()
	{
		btn_stop.setVisibility(View.GONE);
		if (showUrlTip() && this.tv_urltips.getVisibility() == View.VISIBLE)
		{
			this.tv_urltips.setVisibility(View.GONE);
		}
		setbtnvisibility();
		// The tag holds a TestType value set by the start button; 0 and 1 choose speed and delay,
		// and any other value is treated as route.
		int testid = Integer.valueOf(btn_stop.getTag().toString());
		if (testid == 0)
		{
			stopspeedtest();
		} else if (testid == 1)
		{
			stopdelaytest();
		} else
		{
			stoproutetest();
		}
		RemoveSample();

	}

	/**
	 * 加载指定分组的测试项
	 */

	private void loadData(int groupid)
	{
		SQLiteDatabase db = this.sqlHelper_config.getReadableDatabase();
		switch (groupid)
		{
		case 0:
			this.datas_complex = ProfessionalWorkTestDB.queryForTest(this, db, 0);
			this.cgv_complex.setData(datas_complex);
			break;
		case 1:
			this.datas_news = ProfessionalWorkTestDB.queryForTest(this, db, 1);
			this.cgv_news.setData(datas_news);
			break;
		case 2:
			this.datas_social = ProfessionalWorkTestDB.queryForTest(this, db, 2);
			this.cgv_social.setData(datas_social);
			break;
		case 3:
			this.datas_shopping = ProfessionalWorkTestDB.queryForTest(this, db, 3);
			this.cgv_shopping.setData(datas_shopping);
			break;
		case 4:
			this.datas_vedio = ProfessionalWorkTestDB.queryForTest(this, db, 4);
			this.cgv_vedio.setData(datas_vedio);
			break;
		case 5:
			this.datas_music = ProfessionalWorkTestDB.queryForTest(this, db, 5);
			this.cgv_music.setData(datas_music);
			break;
		case 6:
			this.datas_game = ProfessionalWorkTestDB.queryForTest(this, db, 6);
			this.cgv_game.setData(datas_game);
			break;

		default:
			break;
		}
		db.close();
	}

	/**
	 * Grid edits are only allowed while no test runs, that is while btn_stop is gone; each handler
	 * returns true only when it acted.
	 */
	private CustomGridView.OnGridViewItemClickListener mOnGridViewItemClickListener = new CustomGridView.OnGridViewItemClickListener()
	{
		@Override
		public boolean OnItemClick(View v, int id, int state)
		{
			boolean z = false;
			if (btn_stop.getVisibility() == View.GONE)
			{
				SQLiteDatabase db = sqlHelper_config.getWritableDatabase();
				// Toggles the stored state: an item in state 1 becomes 0, and any other state
				// becomes 1.
				ProfessionalWorkTestDB.updateStateById(db, id, state == 1 ? 0 : 1);
				db.close();
				z = true;
			}
			return z;
		}

		@Override
		public boolean OnItemLongClick(View v, final int id, final int type, final String webName)
		{
			boolean z = false;
			if (btn_stop.getVisibility() == View.GONE)
			{
				// Type 0 sites cannot be removed; type 2 rows are deleted, and other types are
				// updated in place instead of deleted.
				if (type == 0)
				{
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(ProfessionalWorkTest.this);
					mBuilder.setTitle("提示");
					mBuilder.setMessage("该网站无法删除!");
					mBuilder.setPositiveButton("确定", null);
					mBuilder.create();
					mBuilder.show();
				} else
				{
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(ProfessionalWorkTest.this);
					mBuilder.setTitle("提示");
					mBuilder.setMessage("是否删除\"" + webName + "\"这个网站?");
					// The "是" (yes) action sits on the negative button and "否" (no) on the
					// positive one, so confirming runs this listener.
					mBuilder.setNegativeButton("是", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							SQLiteDatabase db = sqlHelper_config.getWritableDatabase();
							if (type == 2)// 删除
							{
								ProfessionalWorkTestDB.deleteById(db, id);
							} else
							{
								ProfessionalWorkTestDB.updateCandidateById(db, id, 1, 0);
							}
							db.close();
							// Reloads the current page so the grid matches the table after the
							// change.
							loadData(mViewPager.getCurrentItem());
						}
					});
					mBuilder.setPositiveButton("否", null);
					mBuilder.create();
					mBuilder.show();
				}
				z = true;
			}
			return z;
		}

		@Override
		public void OnClickAdd()
		{
			if (btn_stop.getVisibility() == View.GONE)
			{
				Intent intent = new Intent(ProfessionalWorkTest.this, ProfessionalWorkAddTestWebSite.class);
				intent.putExtra("groupid", mViewPager.getCurrentItem());
				// The activity's hashCode is used as the request code, and onActivityResult
				// reloads the page only for that code.
				startActivityForResult(intent, ProfessionalWorkTest.this.hashCode());
				forword();
				super.OnClickAdd();
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The current page is reloaded only when the add screen returns RESULT_OK for this
		// request.
		if (requestCode == hashCode() && resultCode == Activity.RESULT_OK)
		{
			loadData(mViewPager.getCurrentItem());
		}
	}

	private void setbtnvisibility()
	{
		// The three start buttons are visible exactly when btn_stop is not, and the other two copy
		// btn_speed's state.
		btn_speed.setVisibility(btn_stop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		btn_delay.setVisibility(btn_speed.getVisibility());
		btn_route.setVisibility(btn_speed.getVisibility());
	}

	/**
	 * Runs on the sampling timer thread and on cell-change threads; while a test runs it appends
	 * wifi entries, the current cell with the latest dl_speed, and the neighbour cells to the
	 * run's arrays.
	 */
	private void collectdata()
	{
		int visibility = btn_stop.getVisibility();

		try
		{
			if (visibility == View.VISIBLE)
			{
				JSONArray wifiInfo = mService.getWifiInfo();
				for (int i = 0; i < wifiInfo.length(); i++)
				{
					mJsonArrayWifi.put(wifiInfo.get(i));
				}

				JSONObject cellInfo = mService.getCellInfo();
				// If "current" or "nrel" is missing, the exception ends this sample; wifi entries
				// already appended stay in the run.
				JSONObject cur = cellInfo.getJSONObject("current");
				cur.put("dl_speed", dl_speed);
				mJsonArrayMain.put(cur);

				JSONArray nrelInfo = cellInfo.getJSONArray("nrel");
				for (int i = 0; i < nrelInfo.length(); i++)
				{
					mJsonArrayNrel.put(nrelInfo.getJSONObject(i));
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean b = false;
		// Only the reply whose code is the hash of url_extip is handled; it sets the external IP,
		// and any other message returns false.
		if (msg.what == url_extip.hashCode()) {
			b = true;
			JSONObject obj=(JSONObject)msg.obj;
			try {
				// On a JSONException Ip_ept keeps its previous value.
				Ip_ept=obj.getString("Ip_ext");
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		return b;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The hardware back key behaves like btn_back: it asks first while a test runs and
			// consumes the event in both cases.
			if (btn_stop.getVisibility() == View.VISIBLE)
			{
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
				mBuilder.setTitle("提示");
				mBuilder.setMessage("您正在测试，确定退出吗?");
				mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						stoptest();
						SwitchingAnim.backward(ProfessionalWorkTest.this);
					}
				});
				mBuilder.setNegativeButton("取消", null);
				mBuilder.create();
				mBuilder.show();
			} else
				SwitchingAnim.backward(ProfessionalWorkTest.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These values are stored in btn_stop's tag and match the type cases in uploadResult and
	 * stoptest.
	 */
	public interface TestType
	{
		int SPEEDTEST = 0;
		int DELAYTEST = 1;
		int ROUTETEST = 2;
	}

}
