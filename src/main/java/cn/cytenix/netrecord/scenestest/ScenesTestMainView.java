/*
 * Shows three swipeable pages: scenario test tasks fetched from a server, locally defined custom
 * scenarios, and stored test records. A bottom radio group and the pager are kept in step with
 * each other. Task rows are sorted by distance from the device, and each location fix rewrites
 * their address labels with a distance suffix and sorts them again. Tapping a task first copies
 * its summary into the test* fields and then requests its configuration; handleMessage turns that
 * reply into JSON config strings and starts the detail activity with the saved fields. Both server
 * replies arrive in handleMessage and are told apart by the hash code of the request path, while
 * custom scenarios and records are reloaded from SQLite in every onResume.
 */
package cn.cytenix.netrecord.scenestest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.BasePagerAdapter;
import cn.cytenix.netrecord.base.Config_FTP;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.db.FtpAddressInfoDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.db.ScenesTestHistoryDB;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScenesTestMainView extends BaseActivity implements Handler.Callback
{

	private ViewPager			mViewPager;
	private RadioGroup			rg_bottom;
	private TextView			tv_title;
	private ListView			listview_task;
	/**
	 * Holds the three pager pages in a fixed order: index 0 is tasks, 1 is custom scenarios, 2 is
	 * records. The radio mapping, onPageSelected and the page-0 check in onResume all rely on that
	 * order.
	 */
	private List<View>			views				= new ArrayList<View>();
	private Button				btn_back;
	private Button				btn_refresh;
	private ListView			listview_diy;
	private ListView			listview_reback;

	private SimpleAdapter		mAdapter_task;
	private DIYAdapter			mAdapter_diy;
	private RebackAdapter		mAdapter_reback;

	private List<Scenes>		mList_diy			= new ArrayList<Scenes>()	;
	/**
	 * Filled only by the task-list reply. It is reordered in place by sort(), and its address
	 * labels are rewritten by the location listener, so row positions change after every fix.
	 */
	private List<TaskSummaryInfo>	mList_task			= new ArrayList<TaskSummaryInfo>();
	private List<ScenesTestRecord>	mList_reback		= new ArrayList<ScenesTestRecord>();
	private SQLiteHelperOfConfig					sqlHelper;
	private SQLiteHelperOfHistoryRecord					sqlHelperHistoryRecord;

	/**
	 * Request path for the task list; its hashCode() is also the message code that handleMessage
	 * matches the reply against.
	 */
	private final String			url_tasklist		= "/uep/GetScenarioTasksList.aspx";
	/**
	 * Request path for one task's configuration; its hashCode() identifies the reply in
	 * handleMessage.
	 */
	private final String			url_taskinfo		= "/uep/GetScenarioTaskInfo.aspx";
	private BasePagerAdapter				iPagerAdapter;
	private Button				btn_add;
	
	
	
	/**
	 * The test* fields and ismarker carry the last tapped task from the item click to the taskinfo
	 * reply, which copies them into the launch intent. A second tap before the reply arrives
	 * overwrites them.
	 */
	private String testtaskname = "";
	private int testtaskid;
	/**
	 * Stays -1 until a task is tapped; after a tap it takes the task's radius, which org.json's
	 * optDouble sets to NaN when the key is absent.
	 */
	private double testradius = -1;
	private String testnetwork = "";
	private double testlongitude = 0;
	private double testlatitude = 0;
	private String testscenestype1 = "";
	private String testscenestype2 = "";
	private String testpurpose = "";

	private boolean ismarker = true;
	
	/**
	 * Latest device fix. Both stay 0 until the first callback, and the comparator measures
	 * distances from these values.
	 */
	private double longitude;
	private double latitude;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenestest);

		// Both helpers are created before init() and reused by onResume, the delete dialog and the
		// FTP lookup in handleMessage.
		sqlHelper = new SQLiteHelperOfConfig(this);
		sqlHelperHistoryRecord = new SQLiteHelperOfHistoryRecord(this);

		init();
		// Runs after init() because location callbacks call sort(), which needs mAdapter_task to
		// exist.
		AddLocationListener();

	}

	/**
	 * Created by AddLocationListener and stopped in onDestroy. It stays null if construction
	 * throws, and onDestroy checks for that.
	 */
	private LocationClient	mLocationClient		= null;
	protected void AddLocationListener()
	{
		try{
			mLocationClient = new LocationClient(getApplicationContext());
			// Gets its options from the shared builder in GeneralService, with 5000 as the
			// argument.
			LocationClientOption option = GeneralService
					.getLocationClientOption(5000);

			mLocationClient.setLocOption(option);
			mLocationClient.start();
			// 订阅位置信息
			mLocationClient.registerLocationListener(mBDLocationListener);
			if (mLocationClient != null && mLocationClient.isStarted())
			{
				mLocationClient.requestLocation();
			}
			else
			{
				MyLog.d("LocSDK3", "locClient is null or not started");
			}

			if (mLocationClient != null && mLocationClient.isStarted())
			{
				mLocationClient.requestOfflineLocation();
			}


		}catch (Exception e){
		}
	}

	/**
	 * Each fix stores the device position, then rewrites every task's address label. Any earlier
	 * "(...)" suffix is removed first, so labels never pile up suffixes.
	 */
	private BDLocationListener	mBDLocationListener	= new BDLocationListener()
													{

														@Override
														public void onReceivePoi(BDLocation arg0)
														{

														}

														@Override
														public void onReceiveLocation(BDLocation location)
														{

															try
															{
																if (location == null)
																	return;
																// These stay in the fields for the comparator;
																// sort() runs after the loop using this new
																// position.
																longitude = location.getLongitude();
																latitude = location.getLatitude();
																for(int i = 0 ; i < mList_task.size() ;i++){
																	TaskSummaryInfo tsi = mList_task.get(i);
																	// A distance is shown only when the task has nonzero
																	// coordinates and the fix is not Double.MIN_VALUE;
																	// otherwise the old suffix is just removed.
																	if(tsi.getLongitude() != 0 && tsi.getLatitude() != 0 && longitude != Double.MIN_VALUE && latitude != Double.MIN_VALUE){
																		// GeoPoint takes microdegrees, so degrees are
																		// multiplied by 1E6 and truncated; for example
																		// 116.3974 becomes 116397400.
																		GeoPoint gp1 = new GeoPoint((int) (tsi.getLatitude() * 1E6),
								 												(int) (tsi.getLongitude() * 1E6));
																		GeoPoint gp2 = new GeoPoint((int) (latitude
								 												* 1E6), (int) (longitude * 1E6));
																		double distance = DistanceUtil
								 												.getDistance(gp1, gp2);// 计算两点间的距离
																		// At 1000 m or more the distance is shown in
																		// kilometres with two decimals, e.g. 2345.6 m gives
																		// "Park(2.35公里)"; below that it is whole metres,
																		// e.g. 850.4 m gives "Park(850米)". The old suffix is
																		// cut at the last "(" only when that bracket is not
																		// at index 0.
																		if (distance >= 1000)
																			tsi.setTestaddr(String.format(
									 												"%s(%.2f公里)",
								 												tsi.getTestaddr().lastIndexOf("(") > 0?tsi.getTestaddr().substring(0, tsi.getTestaddr().lastIndexOf("(")):tsi.getTestaddr(),
								 												distance
								 														/ 1000));
																		else
																			tsi.setTestaddr(String.format("%s(%.0f米)", 
								 												tsi.getTestaddr().lastIndexOf("(") > 0?tsi.getTestaddr().substring(0, tsi.getTestaddr().lastIndexOf("(")):tsi.getTestaddr(),
								 												distance));
									 											
																	}else{
																		tsi.setTestaddr(tsi.getTestaddr().lastIndexOf("(") > 0?tsi.getTestaddr().substring(0, tsi.getTestaddr().lastIndexOf("(")):tsi.getTestaddr());
									 										}
																}
																sort();

															}
															catch (Exception e)
															{
																e.printStackTrace();
															}

														}
													};


	/**
	 * Sorts the task list in place and refreshes the list, so it must be called on the UI thread
	 * after mAdapter_task exists.
	 */
	private void sort()
	{
		Collections.sort(mList_task,comparator);
		mAdapter_task.notifyDataSetChanged();
	}
	/**
	 * Orders tasks so that those with a zero latitude or longitude go last. The rest are ordered
	 * by rising distance from the latest device fix. With no fix yet, distances are measured from
	 * coordinate 0,0.
	 */
	Comparator<TaskSummaryInfo> comparator = new Comparator<TaskSummaryInfo>()
			{

		@Override
		public int compare(TaskSummaryInfo lhs, TaskSummaryInfo rhs)
		{
			int result = 0;
			// Two tasks with no position at all compare as equal, so their relative order is kept
			// by Collections.sort, which is stable.
			if((lhs.getLongitude() == 0 && lhs.getLatitude() == 0) && ( rhs.getLongitude() == 0 && rhs.getLatitude() == 0))
				result = 0;
			else
			if(lhs.getLatitude() == 0 || lhs.getLongitude() == 0)
				result = 1;
			else
				if(rhs.getLatitude() == 0 || rhs.getLongitude() == 0)
					result = -1;
				else{
					GeoPoint gp1 = new GeoPoint((int) (lhs.getLatitude() * 1E6),
							(int) (lhs.getLongitude() * 1E6));
					GeoPoint gp2 = new GeoPoint((int) (latitude * 1E6),(int) (longitude * 1E6));
					double ldistance = DistanceUtil.getDistance(gp1, gp2);// 计算两点间的距离
					GeoPoint gp3 = new GeoPoint((int) (rhs.getLatitude() * 1E6),
							(int) (rhs.getLongitude() * 1E6));
					GeoPoint gp4 = new GeoPoint((int) (latitude * 1E6),(int) (longitude * 1E6));
					double rdistance = DistanceUtil.getDistance(gp3, gp4);// 计算两点间的距离
					// Ties in distance leave result at 0.
					if(ldistance > rdistance)
						result = 1;
					else
						if(ldistance < rdistance)
							result = -1;
				}

			return result;
		}
	};
	@Override
	public void onDestroy()
	{
		// Stopping and unregistering here stops callbacks from calling sort() on a destroyed
		// activity.
		if (mLocationClient != null)
		{
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(mBDLocationListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		try
		{
			// Reloads custom scenarios each time the activity returns, so additions and edits from
			// the add and modify screens appear. initshowlist runs before the adapter is notified.
			SQLiteDatabase db = sqlHelper.getReadableDatabase();
			mList_diy.clear();
			List<Scenes> tmplist = ScenesTestDB.queryscenes(db);
			mList_diy.addAll(tmplist);
			mAdapter_diy.initshowlist();
			mAdapter_diy.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// 获取网络任务列表
		if (mViewPager.getCurrentItem() == 0) getTaskList();

		try
		{
			// Test records are reloaded from the history database on every resume; a failure
			// leaves the list cleared or partly filled and only prints the stack trace.
			SQLiteDatabase db = sqlHelperHistoryRecord.getReadableDatabase();
			mList_reback.clear();
			List<ScenesTestRecord> tmplist = ScenesTestHistoryDB.queryScenesTestRecord(db);
			mList_reback.addAll(tmplist);

			mAdapter_reback.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// super.onResume runs last, after all three lists have been refreshed.
		super.onResume();
	}

	/**
	 * 获取任务列表
	 */
	protected void getTaskList()
	{
		// Sends no parameters and shows a progress message. The reply reaches handleMessage
		// through the MtnosHttpHandler, which gets this activity as its callback.
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, new MtnosHttpHandler(this, this), url_tasklist, null, true, "获取任务中...");
	}

	/**
	 * 获取任务配置
	 * @param taskid 任务ID
	 */
	protected void getTaskInfo(String taskid)
	{
		// The task id is sent as a string under the key "taskid". The reply is handled by the
		// url_taskinfo branch of handleMessage.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("taskid", taskid);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, new MtnosHttpHandler(this, this), url_taskinfo, params, true, "获取任务配置中...");
	}

	protected void init()
	{
		btn_add = (Button) findViewById(R.id.add);
		tv_title = (TextView) findViewById(R.id.titletext);

		btn_refresh = (Button) findViewById(R.id.refresh);
		btn_back = (Button) findViewById(R.id.back);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		rg_bottom = (RadioGroup) findViewById(R.id.rg_bottom);

		// All three pages use the same list layout; only the empty-state text and the adapter
		// differ.
		View view_task = View.inflate(this, R.layout.scenestestlistview, null);

		RelativeLayout rl_empty_task = (RelativeLayout) view_task.findViewById(R.id.rl_empty);
		TextView tv_empty_task = (TextView) view_task.findViewById(R.id.tv_empty);
		tv_empty_task.setText("暂无测试任务");
		listview_task = (ListView) view_task.findViewById(R.id.listView);
		// The from-keys are bound to the row views in order, so each string key must match a row
		// field name and its position must match the id array.
		mAdapter_task = new SimpleAdapter(this, mList_task, R.layout.listformat_scenestest_tasklist, new String[]
		{ "id", "taskname", "testgroup", "testpurpose", "testaddr", "tasktime", "taskperiod", "testcount_label", "testnettype_label" }, new int[]
		{ R.id.tv_num, R.id.tv_name, R.id.tv_testgroup, R.id.tv_testpurpose, R.id.tv_addr, R.id.tv_time, R.id.tv_period, R.id.tv_testcount, R.id.tv_testnettype });
		listview_task.setEmptyView(rl_empty_task);
		listview_task.setAdapter(mAdapter_task);

		View view_diy = View.inflate(this, R.layout.scenestestlistview, null);
		RelativeLayout rl_empty_diy = (RelativeLayout) view_diy.findViewById(R.id.rl_empty);
		TextView tv_empty_diy = (TextView) view_diy.findViewById(R.id.tv_empty);
		tv_empty_diy.setText("无定制测试");
		listview_diy = (ListView) view_diy.findViewById(R.id.listView);
		mAdapter_diy = new DIYAdapter(this, mList_diy);
		mAdapter_diy.setOnDIYClickListener(new DIYAdapter.OnDIYClickListener()
		{

			@Override
			public void OnEdit(final int position)
			{
				Intent intent = new Intent(ScenesTestMainView.this, ModifyScenesView.class);
				// Passes the scenario's stored fields to the edit screen. onResume reloads the
				// list when the user comes back.
				intent.putExtra("id", mList_diy.get(position).getId());
				intent.putExtra("name", mList_diy.get(position).getName());
				intent.putExtra("des", mList_diy.get(position).getDes());
				intent.putExtra("type", mList_diy.get(position).getType());
				startActivity(intent);
				SwitchingAnim.forward(ScenesTestMainView.this);
			}

			@Override
			public void OnDelete(final int position)
			{
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(ScenesTestMainView.this);
				mBuilder.setTitle("提示");
				// The scenario name is read when the dialog is built. The confirm handler reads
				// mList_diy again at the same position, so the list must not change while the
				// dialog is open.
				mBuilder.setMessage("是否删除\"" + mList_diy.get(position).getName() + "\"测试");
				mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						try
						{
							SQLiteDatabase db = sqlHelper.getWritableDatabase();
							// The database row is deleted before the adapter entry is removed. If
							// the delete throws, the list and the screen stay unchanged.
							ScenesTestDB.deletescenes(db, mList_diy.get(position).getId());
							db.close();
							// The name is read for the toast before mAdapter_diy.remove, because
							// after removal that position holds a different scenario or none.
							IToast.show(ScenesTestMainView.this, "删除" + mList_diy.get(position).getName() + "成功!", 16);
							mAdapter_diy.remove(position);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				mBuilder.setNegativeButton("取消", null);
				mBuilder.create();
				mBuilder.show();
			}
		});
		listview_diy.setEmptyView(rl_empty_diy);
		listview_diy.setAdapter(mAdapter_diy);

		View view_reback = View.inflate(this, R.layout.scenestestlistview, null);
		RelativeLayout rl_empty_reback = (RelativeLayout) view_reback.findViewById(R.id.rl_empty);
		TextView tv_empty_reback = (TextView) view_reback.findViewById(R.id.tv_empty);
		tv_empty_reback.setText("无测试记录");
		listview_reback = (ListView) view_reback.findViewById(R.id.listView);
		mAdapter_reback = new RebackAdapter(this, mList_reback);
		listview_reback.setEmptyView(rl_empty_reback);
		listview_reback.setAdapter(mAdapter_reback);

		views.clear();
		views.add(view_task);
		views.add(view_diy);
		views.add(view_reback);

		iPagerAdapter = new BasePagerAdapter(views);

		mViewPager.setAdapter(iPagerAdapter);

		listview_task.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The bounds check ignores positions outside the task list. Only rows inside it
				// start a configuration request.
				if (position < mList_task.size())
				{
					TaskSummaryInfo tsi = mList_task.get(position);
					MyLog.d("awe","开始测试任务ID:"+tsi.getTaskid());
					testtaskname = tsi.getTaskname();
					testtaskid = tsi.getTaskid();
					testscenestype1 = tsi.getScenestype1();
					testscenestype2 = tsi.getScenestype2();
					testpurpose = tsi.getTestpurpose();
					ismarker = tsi.isIsmarker();
					testnetwork = tsi.getTestnettype();
					testradius = tsi.getRadius();
					testlongitude = tsi.getLongitude();
					testlatitude = tsi.getLatitude();
					// The selected task is saved in the fields first because the configuration
					// reply carries none of these summary values, and handleMessage needs them to
					// build the intent.
					getTaskInfo(tsi.getTaskid() + "");
				}
			}
		});

		listview_diy.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The scenario id is turned into an int before it goes into the intent, so
				// ScenesTestView receives an int extra under "id".
				int scenes_id = Integer.valueOf(mList_diy.get(position).getId());
				// 进入测试执行页面
				Intent intent = new Intent(ScenesTestMainView.this, ScenesTestView.class);
				intent.putExtra("id", scenes_id);
				intent.putExtra("name", mList_diy.get(position).getName());
				intent.putExtra("type", mList_diy.get(position).getType());
				startActivity(intent);
				forword();
			}
		});

		listview_reback.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ScenesTestMainView.this, ScenesTestRebackView.class);
				intent.putExtra("title", mList_reback.get(position).getName());
				// The records screen gets the record's name as its title and the record's test id
				// to load.
				intent.putExtra("testid", mList_reback.get(position).getTestid());
				startActivity(intent);
				forword();
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ScenesTestMainView.this, AddScenesView.class);
				startActivity(intent);
				forword();
			}
		});

		btn_refresh.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SwitchingAnim.ClickEffect(ScenesTestMainView.this, btn_refresh);
				getTaskList();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SwitchingAnim.back(ScenesTestMainView.this, btn_back);
			}
		});

		rg_bottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Maps the checked button to a page index. Only the task page shows refresh and
				// only the custom page shows add.
				int index = -1;
				if (checkedId == R.id.rb_task) index = 0;
				else if (checkedId == R.id.rb_diy) index = 1;
				else if (checkedId == R.id.rb_reback) index = 2;

				btn_refresh.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
				btn_add.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
				mViewPager.setCurrentItem(index);

			}
		});

		tv_title.setText("场景测试任务");

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int arg0)
			{
				// Swiping selects the matching radio button, which calls onCheckedChanged and
				// updates the button visibility, so swiping and tapping stay in step.
				int checkedId = -1;

				switch (arg0)
				{
				case 0:
					checkedId = R.id.rb_task;
					break;
				case 1:
					checkedId = R.id.rb_diy;
					break;
				case 2:
					checkedId = R.id.rb_reback;
					break;
				}

				// Any page other than 0 or 1 gets the records title.
				tv_title.setText(arg0 == 0 ? "场景测试任务" : arg0 == 1 ? "场景测试定制" : "回放");

				rg_bottom.check(checkedId);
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
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Both replies come here; msg.what is compared with the hash code of the request path, and
		// msg.obj is the parsed JSON object or null.
		if (msg.what == url_tasklist.hashCode())
		{
			JSONObject jobj = (JSONObject) msg.obj;
			if (jobj != null)
			{
				try
				{
					JSONArray jarray = jobj.optJSONArray("Datas");
					// The list is cleared only when "Datas" is present, so a reply without it
					// leaves the current tasks on screen.
					if (jarray != null)
					{
						mList_task.clear();
						for (int i = 0; i < jarray.length(); i++)
						{
							JSONObject jobj_tmp = jarray.optJSONObject(i);
							TaskSummaryInfo tsi = new TaskSummaryInfo();
							// id is the 1-based row number shown in the list, not the server task
							// id.
							tsi.setId(i + 1);
							tsi.setTaskid(jobj_tmp.optInt("任务ID"));
							tsi.setTaskname(jobj_tmp.optString("任务名称"));
							String starttime = jobj_tmp.optString("任务开始时间");
							String endtime = jobj_tmp.optString("任务结束时间");
							tsi.setTaskstarttime(starttime);
							tsi.setTaskendtime(endtime);
							// Builds the date range from the first ten characters of each
							// timestamp, with dashes replaced by dots. A timestamp of ten
							// characters or fewer gives an empty side, so the label can be just
							// "-".
							tsi.setTaskTime(new StringBuilder(starttime.length() > 10 ? starttime.substring(0, 10).replace("-", ".") : "").append("-")
									.append(endtime.length() > 10 ? endtime.substring(0, 10).replace("-", ".") : "").toString());
							// Removes the literal text "null" that appears when the server period
							// is missing.
							tsi.setTaskperiod(jobj_tmp.optString("测试时段").replace("null", ""));
							tsi.setTestnettype(jobj_tmp.optString("测试网络类型"));
							tsi.setTestaddr(jobj_tmp.optString("测试地点"));
							// The server sends coordinates as whole numbers ten times finer than
							// microdegrees. Dividing by ten gives microdegrees for GeoPoint, e.g.
							// 1163974000 becomes 116397400, which is 116.3974 degrees.
							int longitude = (int) (jobj_tmp.optLong("经度") * 1e-1);
							int latitude = (int) (jobj_tmp.optLong("纬度") * 1e-1);
							// Only coordinates with both values nonzero are converted from WGS84
							// to Baidu coordinates. Otherwise the raw values are scaled straight
							// to degrees, so a missing position stays 0 and the comparator sorts
							// the task last.
							if (longitude != 0 && latitude != 0)
							{
								GeoPoint gp = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(latitude, longitude));
								tsi.setLongitude(gp.getLongitudeE6() * 1e-6);
								tsi.setLatitude(gp.getLatitudeE6() * 1e-6);
							}
							else
							{
								tsi.setLatitude(latitude * 1e-6);
								tsi.setLongitude(longitude * 1e-6);
							}
							tsi.setScenestype1(jobj_tmp.optString("一级场景"));
							tsi.setScenestype2(jobj_tmp.optString("二级场景"));
							tsi.setTestpurpose(jobj_tmp.optString("测试目的"));
							tsi.setTestgroup(jobj_tmp.optString("测试组别"));
							tsi.setRadius(jobj_tmp.optDouble("适用半径"));
							// The count label reads "total次(已完成done次)", e.g. 5 and 2 give
							// "5次(已完成2次)".
							tsi.setTestcount_label(String.format("%d次(已完成%d次)", jobj_tmp.optInt("执行次数"), jobj_tmp.optInt("已执行次数")));
							tsi.setTestcount(jobj_tmp.optInt("执行次数"));
							tsi.setTestedcount(jobj_tmp.optInt("已执行次数"));
							tsi.setTaskcreatetime(jobj_tmp.optString("任务创建时间"));
							// Sign-in is treated as required unless the server sends false for
							// this flag.
							tsi.setIsmarker(jobj_tmp.optBoolean("需要签到",true));
							mList_task.add(tsi);
						}
						// Sorting here also notifies the adapter, which shows the rebuilt list.
						sort();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return true;

		}
		else if (msg.what == url_taskinfo.hashCode())
		{
			JSONObject jobj = (JSONObject) msg.obj;
			if (jobj != null)
			{
				// The scene-type table is cleared as soon as any reply object arrives, before the
				// test rows are checked, so a reply without usable tests still replaces the scene
				// types.
				ScenesTypeDB.delete();
				JSONArray jarray1 = jobj.optJSONArray("List1");
				if (jarray1 != null && jarray1.length() > 0)
				{
					for (int i = 0; i < jarray1.length(); i++)
					{
						JSONArray jarray_tmp = jarray1.optJSONArray(i);
						// Each List1 row is an array of [id, name].
						ScenesTypeDB.insertScenesType1(jarray_tmp.optInt(0), jarray_tmp.optString(1));
					}
				}
				JSONArray jarray2 = jobj.optJSONArray("List2");
				if (jarray2 != null && jarray2.length() > 0)
				{
					for (int i = 0; i < jarray2.length(); i++)
					{
						JSONArray jarray_tmp = jarray2.optJSONArray(i);
						// Each List2 row is passed with its element 1 first, element 0 second and
						// element 2 as the name.
						ScenesTypeDB.insertScenesType2(jarray_tmp.optInt(1), jarray_tmp.optInt(0), jarray_tmp.optString(2));
					}
				}
				// Each "datas" row is an array with the test type name at index 0 and that type's
				// parameters at fixed positions after it.
				JSONArray jarray = jobj.optJSONArray("datas");
				if (jarray != null)
				{
					ArrayList<String> configs = new ArrayList<String>();
					for (int i = 0; i < jarray.length(); i++)
					{
						JSONArray tmp = jarray.optJSONArray(i);
						// An exception inside a branch sets sd to null and drops only that row. A
						// type name that matches no branch still yields a ScenesDetail with only
						// its type set.
						String testtype = tmp.optString(0);
						ScenesDetail sd = new ScenesDetail();
						sd.setType(testtype);
						if (testtype.equals("空闲测试"))
						{
							try
							{
								Config_Idle ci = new Config_Idle();
								ci.setCollecttimelength(tmp.optInt(1));
								sd.setConfig(new Gson().toJson(ci));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								sd = null;
							}
						}
						else if (testtype.equals("语音测试"))
						{
							try
							{
								Config_Voice cv = new Config_Voice();
								// The comma-separated number list is split into entries; an empty
								// string gives a list with one empty entry.
								cv.setPhonenumbers(Arrays.asList(tmp.optString(1).split(",")));
								cv.setCallcount(tmp.optInt(2));
								cv.setCalltimelength(tmp.optInt(3));
								cv.setCalltimedex(tmp.optInt(4));
								sd.setConfig(new Gson().toJson(cv));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								sd = null;
							}
						}
						else if (testtype.equals("地址解析测试"))
						{
							try
							{
								Config_Dns cd = new Config_Dns();
								cd.setUrls(Arrays.asList(tmp.optString(1).split(",")));
								cd.setTestcount(tmp.optInt(2));
								cd.setTesttimedex(tmp.optInt(3));
								sd.setConfig(new Gson().toJson(cd));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								sd = null;
							}
						}
						else if (testtype.equals("时延测试"))
						{
							try
							{
								Config_Ping cp = new Config_Ping();
								cp.setUrls(Arrays.asList(tmp.optString(1).split(",")));
								cp.setTestcount(tmp.optInt(2));
								// The ping count is fixed at 10 and element 3 of the row is not
								// read; the timeout comes from element 4 and the interval from
								// element 5.
								cp.setPingcount(10);
								cp.setPingovertime(tmp.optInt(4));
								cp.setTesttimedex(tmp.optInt(5));
								sd.setConfig(new Gson().toJson(cp));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								sd = null;
							}
						}
						else if (testtype.equals("HTTP测试"))
						{
							try
							{
								Config_Http ch = new Config_Http();
								ch.setUrls(Arrays.asList(tmp.optString(1).split(",")));
								ch.setTestcount(tmp.optInt(2));
								ch.setTesttimelength(tmp.optInt(3));
								ch.setTesttimedex(tmp.optInt(4));
								// HTTP tests are given 4 threads, while the internet test below is
								// given 1.
								ch.setThreads(4);
								sd.setConfig(new Gson().toJson(ch));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								sd = null;
							}
						}
						else if (testtype.equals("上网测试"))
						{
							try
							{
								Config_Internet ci = new Config_Internet();
								ci.setUrls(Arrays.asList(tmp.optString(1).split(",")));
								ci.setTestcount(tmp.optInt(2));
								ci.setTesttimelength(tmp.optInt(3));
								ci.setTesttimedex(tmp.optInt(4));
								ci.setThreads(1);
								sd.setConfig(new Gson().toJson(ci));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								sd = null;
							}
						}
						else if (testtype.equals("FTP测试"))
						{
							try
							{
								Config_Ftp cf = new Config_Ftp();
								List<String> ftpinfos = new ArrayList<String>();
								// Element 1 lists FTP server names, each looked up in the local
								// FTP address table. Any exception while reading one entry drops
								// the whole FTP row.
								String[] servernames = tmp.optString(1).split(",");
								SQLiteDatabase db = sqlHelper.getReadableDatabase();
								for (int j = 0; j < servernames.length; j++)
								{
									Config_FTP config_FTP = FtpAddressInfoDB.query(db, servernames[j]);
									FtpInfo ftpInfo = new FtpInfo();
									ftpInfo.setAddr(config_FTP.getIp());
									ftpInfo.setPort(config_FTP.getPort());
									ftpInfo.setUsername(config_FTP.getUsername());
									ftpInfo.setPassword(config_FTP.getPassword());
									ftpInfo.setThreads(4);
									ftpInfo.setDownloadfilename(config_FTP.getDownload_filename_1());
									ftpInfo.setDownloadfilesize(config_FTP.getDownload_filesize_1());
									ftpInfo.setUploadfilesize(config_FTP.getUpload_filefilesize_1());
									ftpInfo.setTesttimelength(tmp.optInt(3));
									// Each server's settings are stored as a separate JSON string.
									// All servers share the test duration from element 3 and get 4
									// threads.
									ftpinfos.add(new Gson().toJson(ftpInfo));
								}
								cf.setFtpInfos(ftpinfos);
								cf.setTestcount(tmp.optInt(2));
								cf.setTesttimedex(tmp.optInt(4));
								sd.setConfig(new Gson().toJson(cf));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								sd = null;
							}
						}
						else if (testtype.equals("浏览器呈现测试"))
						{
							try
							{
								Config_Web cw = new Config_Web();
								cw.setUrls(Arrays.asList(tmp.optString(1).split(",")));
								cw.setTestcount(tmp.optInt(2));
								cw.setTestovertime(tmp.optInt(3));
								cw.setTesttimedex(tmp.optInt(4));
								sd.setConfig(new Gson().toJson(cw));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								sd = null;
							}
						}
						else if (testtype.equals("视频测试"))
						{
							try
							{
								Config_Video cv = new Config_Video();
								cv.setUrls(Arrays.asList(tmp.optString(1).split(",")));
								cv.setTestcount(tmp.optInt(2));
								cv.setTesttimelength(tmp.optInt(3));
								cv.setTesttimedex(tmp.optInt(4));
								sd.setConfig(new Gson().toJson(cv));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								sd = null;
							}
						}
						// Each surviving test is stored as a JSON string of its ScenesDetail, and
						// the nested config is itself a JSON string inside it.
						if (sd != null) configs.add(new Gson().toJson(sd));
					}
					// The detail screen is started only when at least one test row produced a
					// config; otherwise the same failure toast is shown as for a missing reply.
					if (configs.size() > 0)
					{
						// The target class comes from toTestDetialView, and the extras come from
						// the fields saved when the task was tapped.
						Intent intent = new Intent(this, toTestDetialView());
						intent.putExtra("name", testtaskname);
						intent.putExtra("taskid", testtaskid);
						intent.putExtra("scenestype1", testscenestype1);
						intent.putExtra("scenestype2", testscenestype2);
						intent.putExtra("testpurpose", testpurpose);
						intent.putExtra("ismarker", ismarker);
						intent.putExtra("longitude", testlongitude);
						intent.putExtra("latitude", testlatitude);
						intent.putExtra("network", testnetwork);
						intent.putExtra("testradius", testradius);
						intent.putStringArrayListExtra("config", configs);
						startActivity(intent);
						SwitchingAnim.forward(this);
					}
					else IToast.show(this, "获取任务失败!", 16);
				}
				else IToast.show(this, "获取任务失败!", 16);
			}
			else IToast.show(this, "获取任务失败!", 16);
			return true;
		}
		return false;
	}

	/**
	 * Returns the activity class that handleMessage launches for a task's configuration; because
	 * it is public and not final, a subclass can override it to launch a different screen.
	 */
	public Class<?> toTestDetialView()
	{
		return ScenesTestDetialView.class;
	}
}
