/*
 * Marks stored summary records on a Baidu map. onCreate makes sure the application-wide
 * BMapManager exists before setContentView inflates the MapView. It then loads the records and
 * centres the map on the last array entry that has nonzero end coordinates. Finally it adds an
 * OverItemT overlay built from all the records. The lifecycle callbacks forward to the MapView so
 * it pauses, resumes, saves and is destroyed together with the activity.
 */
package cn.cytenix.netrecord.speedtest;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryMap extends BaseActivity{

	MapView mapView;		
	private JSONArray jarrayrecord =  new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		MtnosBaseApplication app = (MtnosBaseApplication)this.getApplication();
		// Created once and kept on the Application, so later map screens reuse it; it is done
		// before setContentView so it exists when the layout's MapView is inflated.
		if(app.mBMapManager == null)
		{
        	app.mBMapManager = new BMapManager(getApplicationContext());
            //如果使用地图SDK，请初始化地图Activity
        	app.mBMapManager.init(new MtnosBaseApplication.MyGeneralListener());
		}

		setContentView(R.layout.history_map);
		
		SQLiteHelperOfHistoryRecord sqlHelper_history=new SQLiteHelperOfHistoryRecord(this);
		SQLiteDatabase db = sqlHelper_history.getReadableDatabase();
		// The summary records of the caller's type (default 1, the HTTP speed test) are marked on the map.
		jarrayrecord = HistoryDB.querySummury(db,getIntent().getIntExtra("type", 1));
		db.close();
		
		mapView = (MapView)findViewById(R.id.bmapView);
		// 设置启用内置的缩放控件
		mapView.setBuiltInZoomControls(true);
		// 获得地图的控制器,可以设置地图的中心点
		MapController mMapController = mapView.getController();
		// The query result is checked for null; without records the map keeps its default centre.
		if(jarrayrecord!=null)
		{
			// Walks from the last entry backwards, and the first entry with usable coordinates
			// wins because of the break.
			int index = jarrayrecord.length() - 1;
			for(int i = index; i>=0; i--)
			{
				// A record with a missing "general" object throws; it is caught and the loop moves
				// on to the previous record.
				try {
					JSONObject jobj = jarrayrecord.getJSONObject(i);
					
					int lat = jobj.optJSONObject("general").optInt("latitude_baidu_end");
					int lng = jobj.optJSONObject("general").optInt("longitude_baidu_end");
					
					// Zero means no coordinate was recorded, matching optInt's result for a
					// missing key.
					if(lat != 0 && lng != 0 && lat != 0 && lng != 0)
					{
					    // GeoPoint takes latitude first, then longitude, in the same integer units
					    // stored in the record.
					    GeoPoint centerPoint = new GeoPoint(lat,lng);
						mMapController.setCenter(centerPoint);
						mMapController.setZoom(16);
						break;
					}
									
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		}

		Drawable marker= getResources().getDrawable(R.drawable.icon_gcoding);
		// The overlay receives the whole array, including records skipped for centring.
		mapView.getOverlays().add(new OverItemT(this, mapView, jarrayrecord,marker));

	}

	@Override
	protected void onPause()
	{
		// The map's pause happens before the activity's own onPause.
		mapView.onPause();
		super.onPause();	
	}

	@Override
	protected void onResume() 
	{
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		// The map is destroyed before the activity so its resources go first.
		mapView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by a finish with the right-slide animation; other keys
		// fall through to the superclass.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			flag = true;
			finish();
			overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
