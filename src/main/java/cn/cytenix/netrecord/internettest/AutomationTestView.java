/*
 * Lists the configured automation tests on three swipeable grid pages kept in step with a radio
 * group, and drives a test run end to end. Tapping an item records its index in currentTestingId,
 * starts an overlay service and runs the item's command through su on a worker thread. A local
 * socket server gives the next connecting client that item's parameters and reads back its result,
 * which the handler turns into a confirmation dialog. Submitting stores the parsed result in the
 * history database and the upload queue, then makes sure the upload service runs.
 */
package cn.cytenix.netrecord.internettest;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.BasePagerAdapter;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.service.AutomationTestOverlayService;
import cn.cytenix.netrecord.db.AutomationTestConfigDb;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.ui.CustomGridView;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.InternetTestItemView;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AutomationTestView extends BaseActivity
{
	private static String TAG = AutomationTestView.class.getName();
	private SQLiteHelperOfHistoryRecord helperOfHisDb;
	private SQLiteHelperOfUploadData helperOfUploadData;
	private RadioGroup radioGroup;
	private GetInfoServer infoSocketServer = null;
	private ViewPager pager = null;
	private List<View> views = new ArrayList<View>();
	/**
	 * One list per config group, in config order; a group with an unknown name keeps an empty list
	 * here and gets no page.
	 */
	private List<List<InternetTestItemView>> testDetailItems = new ArrayList<List<InternetTestItemView>>();
	/**
	 * Flat list of every shown test in creation order; grid item ids and currentTestingId index
	 * into it.
	 */
	private List<AutomationTestItem> testAppNames = new ArrayList<AutomationTestItem>();
	/**
	 * Stays -1 until an item is tapped; while it is -1 the socket server sends empty parameters.
	 */
	private int currentTestingId = -1;
	/**
	 * Written by submitResult and read when the dialog's submit button calls doSubmitData.
	 */
	JSONObject remoteResultParse = null;
	String cmdRun = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.automation_test);
		helperOfHisDb = new SQLiteHelperOfHistoryRecord(this);
		helperOfUploadData = new SQLiteHelperOfUploadData(this);
		pager = (ViewPager) findViewById(R.id.viewPager);
		setBackBotton();
		setRadioGrop();
		setPagerAndGridView();
		// Must follow setPagerAndGridView, since initGridItems fills the grids it takes from views
		// by page index.
		initGridItems();
		infoSocketServer = new GetInfoServer();
		infoSocketServer.Init();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the socket server thread before the activity goes away; close also releases its
		// pending accept.
		infoSocketServer.close();
		super.onDestroy();
	}

	private static final int IM_TEST = 0;
	private static final int SOCIAL_TEST = 1;
	private static final int VIDEO_TEST = 2;
	/**
	 * Path stored with each queued upload row.
	 */
	private static final String url = "/uep/AutomationTestData.mt";
	/**
	 * Counts up across every createTestApp call; it equals an item's position in testAppNames
	 * because both grow together and initGridItems runs once, from onCreate.
	 */
	int testId = 0;

	/**
	 * Wraps a config item in a grid cell whose id, name and icon url come from it, and appends the
	 * item to testAppNames in the same step so the two stay in order.
	 */
	private void createTestApp(AutomationTestItem autoTestItem, List<InternetTestItemView> appGroup)
	{
		ProfessionalWorkTestInfo info = new ProfessionalWorkTestInfo();
		info.setId(testId++);
		info.setName(autoTestItem.name);
		info.setUrl(autoTestItem.icon);
		InternetTestItemView itemView = new InternetTestItemView(this);
		itemView.setInfo(info);
		appGroup.add(itemView);
		testAppNames.add(autoTestItem);
	}

	/**
	 * Rebuilds the pages from AutomationTestConfigDb: each group is mapped to a page by
	 * getGroupIndex and its items become that page's grid data. A group with no matching page is
	 * skipped, so its items get no cell and no testAppNames entry.
	 */
	private void initGridItems()
	{
		testDetailItems.clear();
		testAppNames.clear();
		AutomationTestConfigDb cfg = AutomationTestConfigDb.instance();
		List<String> grps = cfg.getGroups();
		for (int i = 0; i < grps.size(); i++)
		{
			List<InternetTestItemView> businfos = new ArrayList<InternetTestItemView>();
			testDetailItems.add(businfos);
			List<AutomationTestItem> itemDatas = cfg.getItems(grps.get(i));
			int id = getGroupIndex(grps.get(i));
			if (id >= 0)
			{
				for (int j = 0; j < itemDatas.size(); j++)
				{
					AutomationTestItem testItem = itemDatas.get(j);
					createTestApp(testItem, businfos);
				}
				CustomGridView gridView = (CustomGridView) views.get(id);
				gridView.setData(businfos);
			}
		}
	}

	private void setBackBotton()
	{
		Button btn = (Button) findViewById(R.id.btn_back);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SwitchingAnim.backward(AutomationTestView.this);
			}
		});
	}

	private void setRadioGrop()
	{
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// checkedId is -1 when the group is cleared, so only a real check moves the pager.
				if (checkedId > 0)
				{
					int index = -1;
					if (R.id.rb_im == checkedId)
					{
						index = IM_TEST;
					}
					else if (R.id.rb_social == checkedId)
					{
						index = SOCIAL_TEST;
					}
					else if (R.id.rb_video == checkedId)
					{
						index = VIDEO_TEST;
					}
					pager.setCurrentItem(index);
				}
			}
		});
	}

	/**
	 * Shared by all three grids; the id it receives is used directly as an index into
	 * testAppNames.
	 */
	private CustomGridView.OnGridViewItemClickListener mOnGridViewItemClickListener = new CustomGridView.OnGridViewItemClickListener()
	{

		@Override
		public boolean OnItemClick(View view, int id, int state)
		{
			try
			{
				Log.i(TAG, testAppNames.get(id).name);
				currentTestingId = id;
				final String cmd = testAppNames.get(id).getRunCommand();
				// An item without a command still becomes the current test, so its parameters are
				// served to the next socket client.
				if (cmd.length() > 0)
				{
					// The overlay service runs for the whole test and is stopped in submitResult
					// once the result arrives.
					startService(new Intent(AutomationTestView.this, AutomationTestOverlayService.class));
					// execCommand blocks until the su shell exits, so it runs off the UI thread.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							execCommand(cmd);
							try
							{
								// bring this activity back to the front after launching the tested app
								((ActivityManager) getSystemService(ACTIVITY_SERVICE)).moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
			catch (Exception e)
			{
				// Any failure, such as an id outside testAppNames, is only logged.
				Log.e(TAG, e.toString());
			}
			return false;
		}
		

		@Override
		public boolean OnItemLongClick(View view, int id, int state, String webName)
		{
			return false;
		}
		

		@Override
		public void OnClickAdd()
		{
		}

	};

	private void setPagerAndGridView()
	{
		views.clear();
		// Exactly three pages, whose positions equal IM_TEST, SOCIAL_TEST and VIDEO_TEST.
		for (int i = 0; i < 3; i++)
		{
			CustomGridView tmp = new CustomGridView(this);
			tmp.setHasAddButton(false);
			views.add(tmp);
			tmp.setOnGridViewItemClickListener(mOnGridViewItemClickListener);
		}
		BasePagerAdapter adapter = new BasePagerAdapter(views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				int checkid = -1;
				switch (position)
				{
				case IM_TEST:
					checkid = R.id.rb_im;
					break;
				case SOCIAL_TEST:
					checkid = R.id.rb_social;
					break;
				case VIDEO_TEST:
					checkid = R.id.rb_video;
					break;
				}
				radioGroup.check(checkid);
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

	/**
	 * Maps the three fixed group names, compared ignoring case, to their page index; any other
	 * name gives -1.
	 */
	private int getGroupIndex(String groupName)
	{
		if (groupName.equalsIgnoreCase("即时通讯"))
			return IM_TEST;
		if (groupName.equalsIgnoreCase("社交"))
			return SOCIAL_TEST;
		if (groupName.equalsIgnoreCase("视频"))
			return VIDEO_TEST;
		return -1;
	}

	private static final int ID_MSG_TEST_RESULT = 1;
	/**
	 * Created with the activity on the main thread, so results posted from the socket thread are
	 * handled there, where a dialog can be shown.
	 */
	public Handler automatorSocketHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case ID_MSG_TEST_RESULT:
				submitResult(msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Stops the overlay, parses the result with convertResult and, if that works, asks the user to
	 * submit; a result it cannot parse is only logged and no dialog appears.
	 */
	private void submitResult(String testResult)
	{
		Log.i(TAG, testResult);
		stopService(new Intent(this, AutomationTestOverlayService.class));
		remoteResultParse = AutomationTestItem.convertResult(testResult);
		if (remoteResultParse == null)
		{
			Log.e(TAG, "unkonw Test Result :" + testResult);
		}
		else
		{
			LayoutInflater in = getLayoutInflater();
			View content = in.inflate(R.layout.submitdialog3, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("测试完毕!");
			builder.setView(content);
			builder.setCancelable(true);
			builder.setPositiveButton("提交", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					doSubmitData();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// The back key is consumed, so the back button cannot dismiss the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						return true;
					}
					return false;
				}
			});
			builder.create();
			builder.show();
		}
	}

	/**
	 * Wraps the parsed pairs under their appType key, as in {"auto_test_im":{...}}, writes them to
	 * the history database together with the starttime pair (empty if absent), and queues them for
	 * upload with the current time in milliseconds as id. If remoteResultParse lacks its keys, the
	 * empty objects are stored instead.
	 */
	private void doSubmitData()
	{
		JSONObject resultObj = new JSONObject();
		JSONObject historyObj = new JSONObject();
		JSONObject reqJSONStr = new JSONObject();
		try
		{
			String appType = remoteResultParse.getString("appType");
			reqJSONStr = remoteResultParse.getJSONObject("reqJSONStr");
			resultObj.put(appType, reqJSONStr);
			historyObj.put(appType, reqJSONStr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		SQLiteDatabase dbdb = helperOfHisDb.getReadableDatabase();
		HistoryDB.insert(dbdb, 8, reqJSONStr.optString("starttime"), historyObj.toString());
		dbdb.close();
		String id = new Date().getTime() + "";
		String result = resultObj.toString();
		Log.i(TAG, "submit:reqJSONStr=" + result);
		SQLiteDatabase updb = helperOfUploadData.getReadableDatabase();
		// The upload body is "reqJSONStr=" followed by the JSON text.
		UploadDB.Insert(updb, id, showName, url, "reqJSONStr=" + result, 1);
		updb.close();
		IToast.show(this, "自动化测试完成!提交数据已进入队列", 16.0F);
		// Starts the upload service only when it is not already running.
		if (!Tools.isServiceRunning(this, CheckforuploadService.class.getName()))
			startService(new Intent(this, CheckforuploadService.class));
	}

	/**
	 * Opens a root shell with su, writes the command and then exit, and reads its standard output
	 * until the shell closes it. Output lines are joined without separators and logged; standard
	 * error is not read. Any failure is logged and the method still returns normally.
	 */
	public static void execCommand(String command)
	{
		Runtime runtime = Runtime.getRuntime();
		java.lang.Process proc = null;
		String line;
		DataInputStream in = null;
		DataOutputStream stdin = null;
		String res = "";
		try
		{
			proc = runtime.exec(" su ");
			stdin = new DataOutputStream(proc.getOutputStream());
			in = new DataInputStream(proc.getInputStream());
			Log.i(TAG, command);
			command += "\n";

			stdin.writeBytes(command);
			stdin.flush();

			// Sending exit lets the shell end after the command, which ends the read loop below.
			stdin.writeBytes("exit\n");
			stdin.flush();
			while ((line = in.readLine()) != null)
			{
				Log.d(TAG, line);
				res += line;
			}

			proc.waitFor();

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
		finally
		{
			if (stdin != null)
			{
				try
				{
					stdin.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		Log.i(TAG, res);
	}

	/**
	 * Serves one test client at a time on the local socket named auto.test.server, on its own
	 * background thread started by Init.
	 */
	class GetInfoServer
	{
		private static final String TAG1 = "GetInfoServer";
		/**
		 * Volatile because close runs on the UI thread while the server thread reads it.
		 */
		private volatile boolean running = true;

		public void Init()
		{
			Thread serverThread = new Thread(null, threadMain, "Background");
			serverThread.start();
		}

		/**
		 * Clears running, then connects once to its own socket to release the blocked accept. Both
		 * sides use the name in the abstract namespace, so this connect reaches the server, which
		 * sees running false, closes that connection and leaves its loop.
		 */
		private void close()
		{
			running = false;
			try
			{
				LocalSocket wake = new LocalSocket();
				wake.connect(new LocalSocketAddress("auto.test.server"));
				wake.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		private Runnable threadMain = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					LocalServerSocket sServer = new LocalServerSocket("auto.test.server");
					while (running)
					{
						LocalSocket sReceiver = sServer.accept();
						// A connection that arrives after close is the wake-up one, so it is
						// dropped.
						if (!running)
						{
							sReceiver.close();
							break;
						}
						String parameters = "";
						if (currentTestingId >= 0)
							parameters = testAppNames.get(currentTestingId).parameters;
						OutputStream os = sReceiver.getOutputStream();
						// Sends the parameters line and then an {END} line; the client's reply is
						// read line by line until it shuts its side, and the lines are joined
						// without newlines.
						String msg = parameters + "\n" +  "{END}"+"\n";
						Log.i(TAG, msg);
						os.write(msg.getBytes());
						InputStream is = sReceiver.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						String readMsg = "";
						while (true)
						{
							String line = reader.readLine();
							if (line == null)
								break;
							readMsg += line;
							Log.i(TAG, line);
						}
						Log.i(TAG1, "END sockete client");
						// Hands the reply to automatorSocketHandler so submitResult runs on the
						// main thread.
						Message sktMsg = new Message();
						sktMsg.what = ID_MSG_TEST_RESULT;
						sktMsg.obj = readMsg;
						automatorSocketHandler.sendMessage(sktMsg);
					}
					sServer.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
	}
}
