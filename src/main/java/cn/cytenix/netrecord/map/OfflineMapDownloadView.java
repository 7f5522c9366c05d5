/*
 * Shows an activity listing offline map cities taken from the saved configuration, with per-city
 * download, update and delete buttons. onCreate makes sure the application's map manager exists
 * before the layout is set and init runs. init wires an MKOfflineMap to a listener that replaces
 * the matching row in mList on progress events, scans local data, and 100 ms later fills mList
 * from each config entry through getChildrenCitys. The adapter draws the mList rows, its buttons
 * start or remove downloads, and onDestroy pauses every listed city before destroying the offline
 * map.
 */
package cn.cytenix.netrecord.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.Tools;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapDownloadView extends BaseActivity
{
	private MapController mMapController = null;
	public MapView mMapView;
	private MKOfflineMap mOffline = null;
	private List<MKOLUpdateElement> mList = new ArrayList<MKOLUpdateElement>();
	private OfflineMapListAdapter adapter;
	private Button btn_back;
	private ListView lv_city;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MtnosBaseApplication app = (MtnosBaseApplication) this.getApplication();
		// The manager is created here only when no earlier screen has set it, so a single one is
		// shared through the application object.
		if (app.mBMapManager == null)
		{
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new MtnosBaseApplication.MyGeneralListener());
		}
		setContentView(R.layout.offlinemapdownloadview);
		init();
	}

	protected void init()
	{
		btn_back = (Button) findViewById(R.id.back);
		lv_city = (ListView) findViewById(R.id.lv_city);
		// This MapView is not attached to the layout here; it supplies the controller that
		// mOffline.init takes.
		mMapView = new MapView(this);
		mMapController = mMapView.getController();
		mOffline = new MKOfflineMap();

		mOffline.init(mMapController, new MKOfflineMapListener()
		{

			public void onGetOfflineMapState(int type, int state)
			{
				// Only type 0, progress, is handled: state is passed to getUpdateInfo as a city
				// id, and the row with that id is swapped for the fresh element so its ratio
				// redraws.
				switch (type)
				{
				// 下载进度更新
				case 0:
				{
					MKOLUpdateElement update = mOffline.getUpdateInfo(state);
					// If no row has that city id, nothing is replaced, but the list is still
					// refreshed.
					for (int i = 0; i < mList.size(); i++)
					{
						if (mList.get(i).cityID == update.cityID)
						{
							mList.set(i, update);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
					break;
				}
			}
		});
		mOffline.scan();
		adapter = new OfflineMapListAdapter(this);
		lv_city.setAdapter(adapter);
		btn_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				back();
			}
		});
		// Fills the list 100 ms later through a Handler made on this thread. Each config entry
		// adds its own rows, so two entries for the same city add that city twice.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{

				List<OfflineMapConfig> offlinecitylist = OfflineMapConfigUtil.getInstance()
						.getOfflineMapConfigs();

				if (offlinecitylist == null || offlinecitylist.isEmpty())
				{
					return;
				}

				for (int i = 0; i < offlinecitylist.size(); i++)
				{
					mList.addAll(getChildrenCitys(offlinecitylist.get(i)));
				}

				adapter.notifyDataSetChanged();
			}
		}, 100);

	}

	/**
	 * Finds the config's city in the SDK's offline city list and returns one row for each city to
	 * show: the chosen sub-city, every sub-city, or the city itself when it has none. A row is the
	 * SDK's saved update info when getUpdateInfo returns an element with the same id; otherwise it
	 * is a new element carrying the name, the server size and update set to true. The loop stops
	 * at the first matching city, and an unknown city id gives an empty list.
	 */
	private List<MKOLUpdateElement> getChildrenCitys(OfflineMapConfig offlineConfig)
	{
		List<MKOLUpdateElement> tmp = new ArrayList<MKOLUpdateElement>();

		// 获取离线城市列表
		List<MKOLSearchRecord> offlinecitylist = mOffline.getOfflineCityList();

		for (int i = 0; i < offlinecitylist.size(); i++)
		{
			MKOLSearchRecord record = offlinecitylist.get(i);

			// 只取城市ID与配置文件一致的城市
			if (record.cityID != offlineConfig.getCityId())
			{
				continue;
			}

			// 配置了指定的下级城市
			if (offlineConfig.getChliedrenCityId() != -1)
			{

				for (MKOLSearchRecord mksr : record.childCities)
				{
					if (mksr.cityID == offlineConfig.getChliedrenCityId())
					{

						MKOLUpdateElement e = mOffline.getUpdateInfo(offlineConfig
								.getChliedrenCityId());

						// 未下载过
						if (e == null || e.cityID != mksr.cityID)
						{
							MKOLUpdateElement e1 = new MKOLUpdateElement();
							e1.cityID = mksr.cityID;
							e1.cityName = mksr.cityName;
							e1.serversize = mksr.size;
							e1.update = true;
							tmp.add(e1);
						}
						else
							// 下载过
						{
							tmp.add(e);
						}

						break;
					}
				}

				break;

			}
			// 未指定下级城市
			else
			{
				// 有子城市
				if (record.childCities != null)
				{
					for (MKOLSearchRecord mksr : record.childCities)
					{
						MKOLUpdateElement e = mOffline.getUpdateInfo(mksr.cityID);

						// 未下载过
						if (e == null || e.cityID != mksr.cityID)
						{
							MKOLUpdateElement e1 = new MKOLUpdateElement();
							e1.cityID = mksr.cityID;
							e1.cityName = mksr.cityName;
							e1.serversize = mksr.size;
							e1.update = true;
							tmp.add(e1);
						}
						else
							// 下载过
						{
							tmp.add(e);
						}

					}
				}
				// 无子城市
				else
				{
					MKOLUpdateElement e = mOffline.getUpdateInfo(offlineConfig.getCityId());

					// 未下载过
					if (e == null || e.cityID != offlineConfig.getCityId())
					{
						MKOLUpdateElement e1 = new MKOLUpdateElement();
						e1.cityID = record.cityID;
						e1.cityName = record.cityName;
						e1.serversize = record.size;
						e1.update = true;
						tmp.add(e1);
					}
					else
					// 下载过
					{
						tmp.add(e);
					}
				}

				break;
			}
		}

		return tmp;
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Every listed city is paused before destroy, whether or not it was downloading; any
			// exception is only logged, so super.onDestroy still runs.
			for (MKOLUpdateElement e : mList)
				mOffline.pause(e.cityID);
			mOffline.destroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}

	public class OfflineMapListAdapter extends BaseAdapter
	{
		private Context context;

		public OfflineMapListAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// A new row inflates the layout and caches its views in a ViewHolder tag, while a
			// recycled row reads that tag back instead of searching again.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.listformat_offlinemap, null);
				viewHolder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
				viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				viewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
				viewHolder.btn_done = (Button) convertView.findViewById(R.id.btn_done);
				viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MKOLUpdateElement e = mList.get(position);
			initViewItem(viewHolder, e);
			return convertView;
		}

		private void initViewItem(ViewHolder viewHolder, final MKOLUpdateElement e)
		{
			// The server size is divided by 1024 before formatting; for example, 2048 becomes 2.0.
			viewHolder.tv_city.setText(e.cityName + "(" + Tools.FormatFlowUnit(e.serversize / 1024F)
					+ ")");
			viewHolder.tv_progress.setText(e.ratio + "%");
			viewHolder.tv_state.setVisibility(View.GONE);
			viewHolder.btn_del.setText("删除");
			// Below 100% the button reads start; at 100% it reads update if the row is flagged,
			// else stop. Only start and update are visible, so for ratio 100 with update false the
			// button is INVISIBLE but keeps its space.
			viewHolder.btn_done.setText(e.ratio < 100 ? "开始" : (e.update ? "更新" : "停止"));
			viewHolder.btn_done
					.setVisibility((viewHolder.btn_done.getText().toString().equals("开始") || viewHolder.btn_done
							.getText().toString().equals("更新")) ? View.VISIBLE : View.INVISIBLE);
			viewHolder.btn_done.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// Rows flagged update are removed and restarted. Other rows are started, which
					// resumes a partial or paused download.
					if (e.update)
					{
						mOffline.remove(e.cityID);

						if (!mOffline.start(e.cityID))
						{
							IToast.show(OfflineMapDownloadView.this, "下载失败,请重试!", 16F);
						}
					}
					else
					{
						// start returns false for a download already running, which is no failure.
						mOffline.start(e.cityID);
					}

					// This toast shows after both branches, including when start has just reported
					// failure.
					IToast.show(context, "开始下载\"" + e.cityName + "\"", 16F);
				}
			});

			viewHolder.btn_del.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Only the first row with this id is reset, to a new element with the same id
					// and name and update true; the ratio and server size are not copied over.
					mOffline.remove(e.cityID);

					for (int i = 0; i < mList.size(); i++)
					{
						if (mList.get(i).cityID == e.cityID)
						{
							MKOLUpdateElement tmp = new MKOLUpdateElement();
							tmp.cityID = e.cityID;
							tmp.cityName = e.cityName;
							tmp.update = true;
							mList.set(i, tmp);
							break;
						}
					}

					adapter.notifyDataSetChanged();
				}
			});

		}

		private class ViewHolder
		{
			public TextView tv_city;// 城市
			public TextView tv_state;// 状态
			public TextView tv_progress;// 百分比
			public Button btn_done;// 下载/更新按钮
			public Button btn_del;// 删除按钮
		}
	}
}
