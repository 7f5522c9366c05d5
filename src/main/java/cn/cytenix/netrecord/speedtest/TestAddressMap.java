package cn.cytenix.netrecord.speedtest;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试地点地图：在地图上标出一条测速记录的测试位置
 * <p>Intent参数：lng、lat（百度经纬度×1e6），address（百度地址）
 */
public class TestAddressMap extends BaseActivity {

	MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MtnosBaseApplication app = (MtnosBaseApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new MtnosBaseApplication.MyGeneralListener());
		}

		setContentView(R.layout.history_map);

		int lng = getIntent().getIntExtra("lng", 0);
		int lat = getIntent().getIntExtra("lat", 0);
		String address = getIntent().getStringExtra("address");

		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		// GeoPoint先纬度后经度
		GeoPoint point = new GeoPoint(lat, lng);
		mapView.getController().setCenter(point);
		mapView.getController().setZoom(16);

		Drawable marker = getResources().getDrawable(R.drawable.icon_gcoding);
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		items.add(new OverlayItem(point, address, address));
		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(marker, mapView) {
		};
		overlay.addItem(items);
		mapView.getOverlays().add(overlay);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
