/*
 * Runs the settings screen. Its rows are shown or hidden by feature checks and boolean resources,
 * and each opens another screen or performs an action. The data collection toggle saves
 * IDLE_ENABLE in TEST_CONFIG and starts or stops scheduling through TimeReceiver. The WLAN AP
 * download is paged: confirming the dialog resets pageIndex to 1 and sends the first request. Each
 * reply in handleMessage stores its rows in SQLite and either asks for the next page or sets
 * LoadAPDBFlag in DBConfig and closes the progress dialog.
 */
package cn.cytenix.netrecord.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.cellservices.TimeReceiver;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.db.SilentAcquisitionDB;
import cn.cytenix.netrecord.share.ShareView;
import cn.cytenix.netrecord.ui.FuncUtil;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.MTProgress;
import cn.cytenix.netrecord.wlan.APDB;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.NetWorkUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingView extends BaseActivity implements Handler.Callback
{
	private RelativeLayout	rl_app_update;
	private RelativeLayout	rl_data_update;
	private RelativeLayout rl_datacollect;
	private RelativeLayout rl_data_history;
	private RelativeLayout rl_over;
	
	private RelativeLayout rl_share;
	private LinearLayout	linear_layout;
	
	private Button			back;
	private MTProgress		mtProgress;
	private ImageView iv_setting;
	/**
	 * This is the page size, sent only with the first request; the page count is derived from it
	 * and the server's TotalCount.
	 */
	private final int		pageCount = 2000;
	/**
	 * Its hashCode is also the message id handleMessage checks, tying replies to this download.
	 */
	private String			url_refresh = "/wlan/GetWlanApList.aspx";
	private String DBConfig = "DBConfig";
	private String LoadAPDBFlag = "LoadAPDBFlag";
	/**
	 * These counters are static, so they are shared by every instance; each new download resets
	 * pageIndex to 1.
	 */
	private static int		pageIndex = 1;
	private static int		totalcount = 0;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences dbconfig;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.systemsettingview);
		mtProgress = new MTProgress(this, "下载WLAN AP信息中...");

		rl_over = (RelativeLayout) findViewById(R.id.rl_over);
		rl_over.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(SystemSettingView.this, SystemOverView.class);
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);

			}
		});
		dbconfig = getSharedPreferences(DBConfig, Context.MODE_PRIVATE);
		linear_layout=(LinearLayout) findViewById(R.id.linear_layout);
		
		back = (Button) findViewById(R.id.back);
		rl_app_update = (RelativeLayout) findViewById(R.id.rl_app_update);
		rl_data_update = (RelativeLayout) findViewById(R.id.rl_data_update);
		rl_datacollect = (RelativeLayout) findViewById(R.id.rl_datacollect);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		rl_data_history = (RelativeLayout) findViewById(R.id.rl_data_history);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);

		Resources res = getResources();
		rl_over.setVisibility(FuncUtil.getInstance().haveFunc("覆盖测试") ? View.VISIBLE : View.GONE);
		
		rl_datacollect.setVisibility(res.getBoolean(R.dimen.datacollect_enablesetting) ? View.VISIBLE : View.GONE);
		rl_data_history.setVisibility(res.getBoolean(R.dimen.datahistory_enablesetting) ? View.VISIBLE : View.GONE);
		rl_share.setVisibility(res.getBoolean(R.dimen.share_enanles) ? View.VISIBLE : View.GONE);
		// The AP update row needs both the WLAN feature and the resource flag.
		rl_data_update.setVisibility(FuncUtil.getInstance().haveFunc("WLAN测试") && res.getBoolean(R.dimen.aplist_enablesetting) ? View.VISIBLE : View.GONE);
		mSharedPreferences = this.getSharedPreferences("TEST_CONFIG", Context.MODE_PRIVATE);
		
		SilentAcquisitionDB.openDb(getApplicationContext());

		// The toggle starts from the saved preference, falling back to the resource default when
		// nothing has been saved yet.
		iv_setting.setSelected(mSharedPreferences.getBoolean("IDLE_ENABLE", res.getBoolean(R.dimen.datacollect_default)));
		iv_setting.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The new state is committed before the collection schedule is started or stopped,
				// so the preference and the schedule stay in step.
				iv_setting.setSelected(!iv_setting.isSelected());
				boolean isDataCollect = iv_setting.isSelected();
				Editor editor = mSharedPreferences.edit();// 获取编辑器
				editor.putBoolean("IDLE_ENABLE", isDataCollect);
				editor.commit();

				if(isDataCollect)
				{
					TimeReceiver.setDataCollectTime(SystemSettingView.this);
					IToast.show(SystemSettingView.this, "后台数据采集服务已启动", 16);
				}
				else
				{
					TimeReceiver.stopDataCollectTime(SystemSettingView.this);
					IToast.show(SystemSettingView.this, "后台数据采集服务已停止", 16);
				}
			}
		});

		rl_app_update.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkVersion(true);
			}
		});

		rl_data_update.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder b = (new AlertDialog.Builder(v.getContext())).setIcon(android.R.drawable.stat_sys_warning);
				b.setTitle("提示");
				b.setMessage("是否更新数据?");
				// The negative button carries the update action, and the positive button only
				// dismisses the dialog.
				b.setNegativeButton("更新", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						mtProgress.show();
						// Resetting to page 1 makes the first reply clear the AP table before
						// inserting.
						pageIndex = 1;
						HashMap<String, Object> params = new HashMap<String, Object>();
						// The first request sends pageCount but no pageIndex; later requests send
						// pageIndex only.
						params.put("pageCount", pageCount);
						NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(SystemSettingView.this,
								new MtnosHttpHandler(SystemSettingView.this, SystemSettingView.this), url_refresh, params);

					}
				});
				b.setPositiveButton("取消", null);
				b.create();
				b.show();
			}
		});

		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SystemSettingView.this.finish();
				SystemSettingView.this.overridePendingTransition(R.anim.view_push_up_in, R.anim.view_push_up_out);
			}
		});
		
		rl_data_history.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(SystemSettingView.this, HistoryUpdateActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);

			}
		});
		rl_share.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(SystemSettingView.this, ShareView.class);
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);
			}
		});
		
		// 隐藏第一个可见的RelativeLayout行的最后一个子视图
		try
		{
			// A visible child that is not a RelativeLayout is skipped, and the loop stops at the
			// first visible RelativeLayout. If a row has no children, getChildAt(-1) returns null
			// and the exception is caught below.
			for(int i=0;i<linear_layout.getChildCount();i++)
			{
				if(linear_layout.getChildAt(i).getVisibility()==View.VISIBLE)
				{	
					View view = linear_layout.getChildAt(i);
					if(view instanceof RelativeLayout	)
					{	
						RelativeLayout rb=(RelativeLayout) view;
						rb.getChildAt(rb.getChildCount()-1).setVisibility(View.GONE);
						break;
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key closes the screen with the same animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.view_push_up_in, R.anim.view_push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.what == url_refresh.hashCode())
		{
			JSONObject response = (JSONObject) msg.obj;
			try
			{
				if (response != null)
				{
					// TotalCount is read again on every page, and the final page number is derived
					// from it.
					totalcount = response.getInt("TotalCount");
					JSONArray jarray1 = response.getJSONArray("Datas");
					// An empty Datas array ends paging, hides the progress dialog and sets the
					// load flag.
					if (jarray1.length() > 0)
					{
						SQLiteHelperOfConfig sqlHelper = new SQLiteHelperOfConfig(this);
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						// The old rows are deleted outside the transaction, and only on the first
						// page, so later pages add to the table.
						if (pageIndex == 1)
							APDB.deleteall(db);
						db.beginTransaction();
						for (int i = 0; i < jarray1.length(); i++)
						{
							JSONArray jarray2 = jarray1.getJSONArray(i);
							String mac = jarray2.getString(0);
							String channel = jarray2.getString(1);
							String ssid = jarray2.getString(2);
							APDB.insert(db, mac, channel, ssid);
						}
						db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
						// The last page is the ceiling of totalcount / pageCount. For example,
						// 4500 rows at 2000 per page give 2 + 1 = 3 pages, and 4000 rows give
						// exactly 2.
						if (pageIndex == totalcount / pageCount + (totalcount % pageCount == 0 ? 0 : 1))
						{
							dbconfig.edit().putBoolean(LoadAPDBFlag, true).commit();
							mtProgress.hide();
							IToast.show(this, "下载WLAN的AP信息完成!", 16);
						}
						else
						{
							pageIndex++;
							// The percentage is computed after the increment, so it reflects the
							// page now being requested: page 2 of 3 shows 66.7%.
							mtProgress.setContent(String.format("下载WLAN AP信息中...%.1f%%", 100f * pageIndex
									/ (totalcount / pageCount + (totalcount % pageCount == 0 ? 0 : 1))));
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("pageIndex", pageIndex);
							NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this,
									new MtnosHttpHandler(this, this), url_refresh, params);
						}
					}
					else
					{
						// An empty page ends the download the same way the last page does.
						dbconfig.edit().putBoolean(LoadAPDBFlag, true).commit();
						mtProgress.hide();
						IToast.show(this, "下载WLAN的AP信息完成!", 16);
					}
				}
			}
			catch (JSONException e)
			{
				// A malformed reply is only logged: no further page is requested, and the message
				// still counts as handled.
				e.printStackTrace();
			}
			return true;
		}

		// Messages for other requests go to BaseActivity's handling.
		return super.handleMessage(msg);
	}
}
