/*
 * Replays a recorded test on a Baidu map by reading a test id from the intent, loading that test's
 * collected samples from the history database and drawing each sample that has a location as a
 * dot. The dot colour comes from a level computed from rxlev, with LTE and other network types
 * using different level functions and type UNKNOWN using a fixed colour. Tapping the map lists the
 * samples within 10 metres of the tap in a popup. The activity forwards its lifecycle calls to the
 * map view, and the map callbacks keep the zoom buttons enabled only while further zoom is
 * possible.
 */
package cn.cytenix.netrecord.scenestest;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.db.ScenesTestHistoryDB;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.Tools;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ScenesTestRebackView extends BaseActivity implements View.OnClickListener,MKOfflineMapListener{
	
	private MapView mMapView;//百度地图MapView
	private MapController mMapController = null;
	private ImageButton ib_zoomdown;
	private ImageButton ib_zoomup;
	private MKOfflineMap mOffline = null; 
	private boolean isMapLoadFinish = false;
	private RebackOverlay rebackOverlay = null;
	private List<ScenesTestCollectData> datas = new ArrayList<ScenesTestCollectData>();
	private String testid = "";
	private PopupOverlay popupOverlay = null;
	private View popView;
	private	LinearLayout linearLaout  = null; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenestestrebackview);		
		
        //初始化BMapManager  
	    MtnosBaseApplication app = (MtnosBaseApplication)getApplication();
        // The BMapManager lives on the application object, so it is created and initialized only
        // when an activity finds it missing.
        if (app.mBMapManager == null) {
        	app.mBMapManager = new BMapManager(getApplicationContext());
        	/**
        	 * 如果BMapManager没有初始化则初始化BMapManager
        	 */
        	app.mBMapManager.init(new MtnosBaseApplication.MyGeneralListener());
        }
        
        // init must run before loadData: it reads testid and creates rebackOverlay, and loadData
        // uses both to query and draw the samples.
        init();
        
        loadData();
        
        addListener();
	}
	
	@Override  
	protected void onPause() {  
	    //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理  
	    mMapView.onPause();  
	    super.onPause();  
	}  
	
	@Override  
	protected void onResume() {  
	    //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理  
	    mMapView.onResume();
	    super.onResume();  
	}
	
	/**
	 * The offline-map helper, set up with this map's controller, is released before the map view
	 * itself.
	 */
	protected void onDestroy() {  
		if (mOffline != null) {
			mOffline.destroy();  
        }  
	    mMapView.destroy();  
	    super.onDestroy();  
	}
	
	@Override  
	protected void onSaveInstanceState(Bundle outState) {  
	    super.onSaveInstanceState(outState);  
	    mMapView.onSaveInstanceState(outState);  
	}
	
	@Override  
	protected void onRestoreInstanceState(Bundle savedInstanceState){  
	    super.onRestoreInstanceState(savedInstanceState);  
	    mMapView.onRestoreInstanceState(savedInstanceState);  
	}
	
	private void init(){
		((TextView)findViewById(R.id.titletext)).setText(getIntent().getStringExtra("title"));
		
		// getStringExtra gives null when the intent lacks the extra; the value goes unchanged to
		// the history query.
		testid = getIntent().getStringExtra("testid");
		
		ib_zoomdown = (ImageButton) findViewById(R.id.ib_zoomdown);
		ib_zoomup = (ImageButton) findViewById(R.id.ib_zoomup);
		
		mMapView = (MapView)findViewById(R.id.bmapView);
		// 设置是否支持缩放按钮 
        mMapView.setBuiltInZoomControls(false);
        // 开启百度地图单击监听 
        mMapView.getController().enableClick(true);
        // 开启百度地图比例尺
        mMapView.showScaleControl(true);
        // 获得地图控制器
        mMapController = mMapView.getController();
        // 设置地图最初的缩放级别
        mMapController.setZoom(16.0f);
        // 获取离线地图
        mOffline = new MKOfflineMap(); 
        // The activity itself is the offline listener, and its onGetOfflineMapState callback does
        // nothing.
        mOffline.init(mMapController, this); 
        // 注册地图监听
        mMapView.regMapViewListener(MtnosBaseApplication.getInstance().mBMapManager, mMapListener);
        
        // The overlay has no marker drawable; dots are drawn by its separate GraphicsOverlay,
        // while this overlay receives map taps through onTap.
        rebackOverlay = new RebackOverlay(null,mMapView);
        mMapView.getOverlays().add(rebackOverlay);
        
        // Popup clicks are ignored; the popup only displays data.
        popupOverlay = new PopupOverlay(mMapView, new PopupClickListener() {
					
			@Override
			public void onClickedPopup(int index) {
			}
		});
        
		// popView is inflated once and reused, and showPopView refills its linearLayout on every
		// tap.
		popView = View.inflate(this, R.layout.popview_scenestestreback,null);
		linearLaout = (LinearLayout) popView.findViewById(R.id.linearLayout);
        
	}
	
	private void addListener(){
		findViewById(R.id.back).setOnClickListener(this);
		ib_zoomdown.setOnClickListener(this);
		ib_zoomup.setOnClickListener(this);
	}
	
	private void loadData(){
		SQLiteHelperOfHistoryRecord sqlHelper = new SQLiteHelperOfHistoryRecord(this);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		
		datas = ScenesTestHistoryDB.queryScenesTestCollectData(db, testid);
		
		// With no samples nothing is drawn, so the map keeps its initial zoom of 16 and its
		// default centre.
		if(datas.size() > 0){
			rebackOverlay.addPoints(datas);
		}
	}
	
	private void showPopView(GeoPoint geoPoint){
		
		// Called from RebackOverlay.onTap with the tapped point; returns without touching the
		// popup when the point or the sample list is null.
		if(geoPoint == null || datas == null){
			return;
		}
		
		// Rows from the previous tap are removed first, so each popup shows only samples near the
		// current point.
		linearLaout.removeAllViews();
		
		for(int i = 0;i < datas.size();i++){
			ScenesTestCollectData scenesTestCollectData = datas.get(i);	
			// A latitude or longitude of exactly 0 marks a sample without a location, the same
			// rule addPoints uses, so only drawn samples can be listed.
			if(scenesTestCollectData.getLatitude() == 0 || scenesTestCollectData.getLongitude() == 0)
				continue;
			
			// Degrees are scaled to the integer micro-degrees GeoPoint takes and truncated, e.g.
			// 31.2345678 becomes 31234567.
			GeoPoint tmp = new GeoPoint((int)(scenesTestCollectData.getLatitude() * 1E6),(int)(scenesTestCollectData.getLongitude() * 1E6));
			// Only samples at most 10 metres from the tap, as DistanceUtil measures it, get a row.
			if(!(DistanceUtil.getDistance(geoPoint, tmp) <= 10))
				continue;
			
			View view = View.inflate(this, R.layout.listformat_scenestestrebacktouchpoint,null);
		
			TextView tv_nettype = (TextView) view.findViewById(R.id.tv_nettype);
			TextView tv_rxlev = (TextView) view.findViewById(R.id.tv_rxlev);
			TextView tv_dlspeed = (TextView) view.findViewById(R.id.tv_dlspeed);
			TextView tv_ulspeed = (TextView) view.findViewById(R.id.tv_ulspeed);
			
			tv_nettype.setText(scenesTestCollectData.getNettype());
			// rxlev is shown with a dBm suffix, while both speeds go through Tools.FormatUnit for
			// their display text.
			tv_rxlev.setText(scenesTestCollectData.getRxlev()+"dBm");
			
			tv_dlspeed.setText(Tools.FormatUnit(scenesTestCollectData.getDl_speed()));
			tv_ulspeed.setText(Tools.FormatUnit(scenesTestCollectData.getUl_speed()));
			
			linearLaout.addView(view);
			// A 1-pixel grey separator follows each row unless that sample is the last element of
			// datas.
			if(i < datas.size() - 1){
				View view_line = new View(this);
				view_line.setBackgroundColor(Color.GRAY);		           
				LinearLayout.LayoutParams llp= new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT,1);   
				linearLaout.addView(view_line,llp);
			}
			
		}
		
		// The popup is anchored at the tap point only if at least one sample matched; otherwise
		// any open popup is hidden.
		if(linearLaout.getChildCount() > 0){
			popupOverlay.showPopup(popView,geoPoint,0);
		}else{
			popupOverlay.hidePop();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back){
			back();
		}else if(id == R.id.ib_zoomdown){
			mMapController.zoomOut();
		}else if(id == R.id.ib_zoomup){
			mMapController.zoomIn();
		}
	}
	
	/**
	 * 地图加载完成，进行地图缩放、缩小按钮状态判定
	 */
	public void onMapLoadFinish() {
		// isMapLoadFinish gates the move and animation callbacks, so they change the buttons only
		// after the map has loaded.
		isMapLoadFinish = true;
		// Zoom in is disabled at the maximum level and zoom out at the minimum, so at the maximum
		// level only the zoom-out button stays enabled.
		ib_zoomup.setEnabled(mMapView.getZoomLevel() == mMapView.getMaxZoomLevel() ? false : true);  
	    ib_zoomdown.setEnabled(mMapView.getZoomLevel() == mMapView.getMinZoomLevel() ? false : true);  
	}
	
	/**
	 * 地图移动停止，进行地图缩放、缩小按钮状态判定
	 */
	public void onMapMoveFinish()
	{
		if(isMapLoadFinish)
		{
			ib_zoomup.setEnabled(mMapView.getZoomLevel() == mMapView.getMaxZoomLevel() ? false : true);  
		    ib_zoomdown.setEnabled(mMapView.getZoomLevel() == mMapView.getMinZoomLevel() ? false : true); 
		}
	}
	
	/**
	 * 地图状态改变，进行地图缩放、缩小按钮状态判定
	 */
	public void onMapAnimationFinish() {
		if(isMapLoadFinish)
		{
			ib_zoomup.setEnabled(mMapView.getZoomLevel() == mMapView.getMaxZoomLevel() ? false : true);  
		    ib_zoomdown.setEnabled(mMapView.getZoomLevel() == mMapView.getMinZoomLevel() ? false : true); 
		}
	}
	
	/**
	 * 地图状态回调函数
	 */
	private MKMapViewListener mMapListener = new MKMapViewListener() {
		// The field is set when the activity is constructed, so it exists before init registers
		// it; each of these three callbacks forwards to the activity method of the same name, and
		// the current-map and POI callbacks do nothing.
		@Override  
        public void onMapMoveFinish() {  
			ScenesTestRebackView.this.onMapMoveFinish();
        }         
        @Override  
        public void onMapLoadFinish() {  
        	ScenesTestRebackView.this.onMapLoadFinish();
        }         
        @Override  
        public void onMapAnimationFinish() {  
        	ScenesTestRebackView.this.onMapAnimationFinish();
        }         
        @Override  
        public void onGetCurrentMap(Bitmap b) {  
        }  
        @Override  
        public void onClickMapPoi(MapPoi mapPoiInfo) {  
        }
	}; 
	

	/**
	 * Offline map state changes are ignored.
	 */
	@Override
	public void onGetOfflineMapState(int arg0, int arg1) {
		
	}
	
	/**
	 * 回放结果覆盖物
	 */
	private class RebackOverlay extends ItemizedOverlay<OverlayItem>{
		
		private GraphicsOverlay graphicsOverlay;
		/**
		 * Colour table indexed by the level that PhoneInfoUtil computes from rxlev; addPoints
		 * picks an entry per sample and sets its alpha.
		 */
		private Symbol.Color[] colors = {
				   new Symbol().new Color(0xFF,0x00,0x80,0x01),
				   new Symbol().new Color(0xFF,0x00,0xFF,0x01),
				   new Symbol().new Color(0xFF, 0xFF, 0xFE,0x00),
				   new Symbol().new Color(0xFF,0xFF,0x7F,0x00),
				   new Symbol().new Color(0xFF,0xFF,0x00,0xFE),
				   new Symbol().new Color(0xFF,0xFE,0x00,0x00)
			   };

		/**
		 * The GraphicsOverlay is created on the same map view but joins the map's overlays only
		 * when addPoints first runs.
		 */
		public RebackOverlay(Drawable marker,MapView mapView){
			super(marker, mapView);
			graphicsOverlay = new GraphicsOverlay(mapView);
		}
		
		/**
		 * Clears earlier graphics and draws every point that has a fix. The map then
		 * centers on the last point.
		 */
		public void addPoints(List<ScenesTestCollectData> datas){
			// The graphics overlay is added only once; later calls find it in the list and just
			// clear and redraw it.
			if(!mMapView.getOverlays().contains(graphicsOverlay))
				mMapView.getOverlays().add(graphicsOverlay); 
			
			// Clearing and refreshing first makes a repeat call replace the earlier dots instead
			// of stacking new ones on them.
			graphicsOverlay.removeAll();
			mMapView.refresh();
			
			if(datas != null){
				GeoPoint lastGeoPoint = null;
				for(int i = 0;i < datas.size();i++){
					ScenesTestCollectData scenesTestCollectData = datas.get(i);				
					
					if(scenesTestCollectData.getLatitude() == 0 || scenesTestCollectData.getLongitude() == 0)
						continue;
					
					GeoPoint geoPoint = new GeoPoint((int)(scenesTestCollectData.getLatitude() * 1E6),(int)(scenesTestCollectData.getLongitude() * 1E6));
					lastGeoPoint = geoPoint;
					
					Geometry pointGeometry = new Geometry();
					Symbol  pointSymbol    = new Symbol();
					// The dot radius is 5 dp converted to pixels for the device's density.
					pointGeometry.setPoint(geoPoint,DensityUtil.dip2px(mMapView.getContext(),5.0f));
										
					String nettype = scenesTestCollectData.getMobilenettype();
					int rxlev      = scenesTestCollectData.getRxlev();
					Symbol.Color color;
					// The mobile network type picks the colour: LTE uses getLevel_lte, UNKNOWN
					// uses a fixed colour, and every other type uses getLevel.
					if (nettype.equals("LTE"))
						color = colors[PhoneInfoUtil.getLevel_lte(rxlev)];
					else if (nettype.equals("UNKNOWN"))
						color = new Symbol().new Color(0xFF,0x55,0x55,0x55);
					else
						color = colors[PhoneInfoUtil.getLevel(rxlev)];
					// Alpha 200 is applied to the chosen colour before it becomes the point
					// symbol.
					color.alpha = 200;
					pointSymbol.setPointSymbol(color);
					
					Graphic graphic = new Graphic(pointGeometry, pointSymbol);
					graphicsOverlay.setData(graphic);    
				}
				// A single refresh after the loop shows all the new dots together.
				mMapView.refresh(); 
				
				// The map animates to the last sample that had a location; if none had one, the
				// view does not move.
				if(lastGeoPoint != null)
					mMapController.animateTo(lastGeoPoint);
			}
		}

		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) {
			showPopView(geoPoint);
			// The popup is refreshed for every tap, and the base class's tap result is then
			// returned unchanged.
			return super.onTap(geoPoint, mapView);
		}		
	}		
}
