/*
 * Shows a Baidu map that centres on the last saved or device position, fetches the group records
 * for this SIM from the server, draws them as markers, and lets the user zoom, follow their
 * position, search and inspect records. onCreate runs init, addListener and loadData in that
 * order: init builds the map, offline maps, location client, overlays and popup view; addListener
 * wires the buttons and map callbacks; loadData starts the HTTP request whose reply reaches
 * handleMessage, which turns each row into a MarkerInfo for the marker overlay. Location fixes
 * flow through BLocationListenner into the shared locData, and the IsNeedToLocaltion flag decides
 * whether a fix also moves the map. The popup view, its label, the popup overlay, the
 * touched-marker list and the selected index are static, so they are shared beyond one instance,
 * and onDestroy saves the map centre and zoom for the next start.
 */
package cn.cytenix.netrecord.jk.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.jk.speedtest.OverlayItemPD;
import cn.cytenix.netrecord.jk.ui.DetialView;
import cn.cytenix.netrecord.map.MarkerInfo;
import cn.cytenix.netrecord.map.OverlayItemSearch;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GISMapView extends BaseActivity implements MKOfflineMapListener,View.OnClickListener,Handler.Callback
{
	/**
	 * Request path for the group records; its hashCode is also the message code that handleMessage
	 * matches to recognise the reply.
	 */
	private final static String MAP_URL="/gz/GetGroupClient.mt"; 
	
	public MapView mMapView;
	private MapController mMapController = null;
	private MKOfflineMap mOffline = null;
	/**
	 * Kept in step with the map by the move, load and animation callbacks; init replaces it with
	 * the saved value.
	 */
	private float zoomlevel = 16;// 地图默认的缩放级别
	private final static String MAP_INFO = "MAP_INFO";// 用来保持地图信息
	/**
	 * Last known position in degrees, shared by the location listener, setLocData and the locate
	 * button; init seeds it from preferences or resource defaults.
	 */
	private LocationData locData = null;
	private MKMapViewListener mMapListener = null;
	private MyLocationOverlay locationOverlay = null;
	
	private LocationClient mLocClient;// 定位的客户端
	public BLocationListenner myListener = new BLocationListenner(); // 定位监听函数
	/**
	 * When true, each location fix also pans the map to the new position; set by the locate
	 * button, cleared when the map is moved or a search result is shown.
	 */
	private boolean IsNeedToLocaltion = false;
	
	
    private OverlayItemPD overlayItemPD;
    private OverlayItemSearch overlayItemSearch;    
    private ImageButton  ib_zoomup;// 放大
	private ImageButton  ib_zoomdown;// 缩小
	private ImageButton  ib_loc;// 自动定位
	
	private ImageButton ibtn_search;
	
	private SharedPreferences mPreferences_mapinfo;

	private Handler handler = new Handler(); 
	public double maxLng,minLng,maxLat,minLat;
	public static TextView textviewcellname;
	public static View mPopView;
	
	/**
	 * Markers under the latest touch, read by ChangCell and the detail button; touchcount is the
	 * index of the record whose popup is shown.
	 */
	public static  List<MarkerInfo> touchmarkerlist = new ArrayList<MarkerInfo>();
	public  static PopupOverlay popupOverlay;
	public static int touchcount=0;
	private Button btn_ch,btn_rr;
	private ImageButton ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The Baidu map manager is created once per application and initialised before
		// setContentView inflates the layout holding the MapView.
		MtnosBaseApplication app = (MtnosBaseApplication)this.getApplication();
        if (app.mBMapManager == null) 
        {
            app.mBMapManager = new BMapManager(this.getApplicationContext());
            app.mBMapManager.init(new MtnosBaseApplication.MyGeneralListener());
        }
		setContentView();
		// Loaded before init, which reads the saved latitude, longitude and zoom from it.
		mPreferences_mapinfo = getSharedPreferences(MAP_INFO,
				MODE_PRIVATE);
		// Order matters: addListener uses views found in init, and loadData uses the record
		// overlay built there.
		init();
		addListener();
		loadData();

	}

	public void setContentView()
	{
		super.setContentView(R.layout.gismapview);
	}
	
	public void init() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 设置是否支持内置的缩放控件
		mMapView.setBuiltInZoomControls(false);
		// 支持点击事件
		mMapView.getController().enableClick(true);
		mMapView.showScaleControl(true);

		mMapController = mMapView.getController();
		
		mOffline = new MKOfflineMap();
		mOffline.init(mMapController, this);
		// scan returns how many offline map packages were imported; the count is only logged.
		int importofflinenum = mOffline.scan();
		MyLog.d("awen", "导入离线包:" + importofflinenum);

		locData = new LocationData();

		// Saved values win; on the first run the defaults come from strings in the dimen
		// resources, parsed as floats.
		locData.latitude = mPreferences_mapinfo.getFloat("latitude",Float.valueOf(getResources().getString(R.dimen.latitude)));
		locData.longitude = mPreferences_mapinfo.getFloat("longitude",Float.valueOf(getResources().getString(R.dimen.longitude)));
		
		zoomlevel  = mPreferences_mapinfo.getFloat("zoomlevel", 16f);

		// GeoPoint takes microdegrees, so 23.1 degrees becomes 23100000; the int cast truncates
		// any finer fraction.
		mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
				(int) (locData.longitude * 1e6)));
		mMapController.setZoom(zoomlevel);

		mLocClient = new LocationClient(this);
		mLocClient.setLocOption(GeneralService.getLocationClientOption(1 * 1000));
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		// Fixes arrive in BLocationListenner.onReceiveLocation; requestLocation asks for one
		// straight after start.
		mLocClient.start();
		
		if (mLocClient != null)
			mLocClient.requestLocation();
		initOverlay();		
		// The popup layout is inflated once here and reused for every marker popup; its cell-name
		// label and two buttons are looked up from it.
		mPopView = super.getLayoutInflater().inflate(R.layout.popview2, null);


		textviewcellname = (TextView)mPopView.findViewById(R.id.cellname);
		
		btn_ch=(Button) mPopView.findViewById(R.id.ch);
		btn_rr=(Button) mPopView.findViewById(R.id.btn_rr);
		
		ib_zoomdown = (ImageButton) findViewById(R.id.ib_zoomdown);
		ib_zoomup = (ImageButton) findViewById(R.id.ib_zoomup);
		ib_loc = (ImageButton) findViewById(R.id.ib_reset);
		ibtn_search = (ImageButton) findViewById(R.id.ibtn_search);
		ib_back =(ImageButton) findViewById(R.id.ib_back);
		
	}


	public void addListener() {
		ib_zoomdown.setOnClickListener(this);
		ib_zoomup.setOnClickListener(this);
		ib_loc.setOnClickListener(this);
		ibtn_search.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		// The popup's switch button lists all records under the touch so the user can pick one.
		btn_ch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangCell();
			}
		});
		btn_rr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the detail screen for the selected record, passing its column/value pairs
				// as JSON text; touchcount must be a valid index into touchmarkerlist.
				Intent mIntent = new Intent(GISMapView.this,DetialView.class);
			 	mIntent.putExtra("titletext", "详细信息");
			 	mIntent.putExtra("content",touchmarkerlist.get(touchcount).getArray().toString());
			 	startActivity(mIntent);
			 	forword();
			}
		});
		mMapListener = new MKMapViewListener() {
			
			@Override
			public void onMapMoveFinish() {
				GISMapView.this.onMapMoveFinish();
			}
			
			@Override
			public void onMapLoadFinish() {
				GISMapView.this.onMapLoadFinish();
			}
			
			@Override
			public void onMapAnimationFinish() {
				GISMapView.this.onMapAnimationFinish();
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
				
			}

			@Override
			public void onClickMapPoi(MapPoi arg0) {
				
				
			}
		};
		// Registered with the application's map manager, which onCreate ensured exists.
		mMapView.regMapViewListener(MtnosBaseApplication.getInstance().mBMapManager, mMapListener);
	}
	
	/**
	 * A finished move means the user panned, so follow mode is turned off and the locate button
	 * deselected; each zoom button is disabled when the map sits at the maximum or minimum level.
	 */
	public void onMapMoveFinish(){
		this.IsNeedToLocaltion = false;
		ib_zoomup.setEnabled(mMapView.getZoomLevel() != mMapView.getMaxZoomLevel());
		ib_zoomdown.setEnabled(mMapView.getZoomLevel() != mMapView.getMinZoomLevel());
		ib_loc.setSelected(false);
		zoomlevel =  mMapView.getZoomLevel();
	}
	
	/**
	 * Unlike a move, an animation or a load only refreshes the zoom buttons and the stored zoom,
	 * leaving follow mode as it is.
	 */
	public void onMapAnimationFinish(){
		ib_zoomup.setEnabled(mMapView.getZoomLevel() != mMapView.getMaxZoomLevel());
		ib_zoomdown.setEnabled(mMapView.getZoomLevel() != mMapView.getMinZoomLevel());
		zoomlevel =  mMapView.getZoomLevel();
	}
	public void onMapLoadFinish(){
		ib_zoomup.setEnabled(mMapView.getZoomLevel() != mMapView.getMaxZoomLevel());
		ib_zoomdown.setEnabled(mMapView.getZoomLevel() != mMapView.getMinZoomLevel());
		zoomlevel =  mMapView.getZoomLevel();
	}
	
	@Override
	public void onGetOfflineMapState(int arg0, int arg1) {
		
	}

	
	private void initOverlay() {
		// The own-position overlay with compass displays locData; it is the only overlay added
		// here, with the record overlay attached in loadData and the search overlay on the first
		// search result.
		locationOverlay = new MyLocationOverlay(mMapView);
		mMapView.getOverlays().add(locationOverlay);
		locationOverlay.enableCompass();
		mMapView.refresh();
		
		//用于显示小区的overlay
		overlayItemPD=new OverlayItemPD(null, mMapView,this);
		
		//用于显示搜索得到的点
		overlayItemSearch=new OverlayItemSearch(null,this, mMapView);
		
		popupOverlay = new PopupOverlay(mMapView,new PopupClickListener(){

			@Override
			public void onClickedPopup(int arg0) {
				
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		// 地图缩放放大缩小
		int id = v.getId();
		if (id == R.id.ib_zoomdown) {
			mMapView.getController().zoomOut();
		} else if (id == R.id.ib_zoomup) {
			mMapView.getController().zoomIn();
		} else if (id == R.id.ib_reset) {
			this.IsNeedToLocaltion = true;
			// Pressing locate turns on follow mode and, if the button was not already selected,
			// selects it and pans at once to the last known position; later fixes keep recentring
			// until the map is moved.
			if(!ib_loc.isSelected())
			{
				ib_loc.setSelected(!ib_loc.isSelected());
				
				if(ib_loc.isSelected())
				{
					mMapController.animateTo(new GeoPoint((int)(locData.latitude * 1E6),(int) (locData.longitude *  1E6)));
				}
				
			}
		} else if (id == R.id.ibtn_search) {
			Intent i = new Intent(GISMapView.this,GIsSearchActivity.class);
			// The reply from the search screen is handled in onActivityResult, which acts only on
			// result code 10.
			startActivityForResult(i, 0);
			forword();
		} else if (id == R.id.ib_back) {
			back();
		}
	}
	
	public class BLocationListenner implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites the shared locData in place, so the locate button and the
			// overlay see the latest position; an exception is printed and that fix dropped.
			try {
				if (location != null) {
					locData.latitude = location.getLatitude();
					locData.longitude = location.getLongitude();
					locData.accuracy = location.getRadius();
					locData.direction = location.getDerect();

					locationOverlay.setData(locData);
					if(IsNeedToLocaltion)
						mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1E6),(int) (locData.longitude * 1E6)));
					mMapView.refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		GIsSearchActivity.clear();
		try {
			// Saves the current centre and zoom for the next init, converting E6 values back to
			// degrees, e.g. 23100000 / 1E6 gives 23.1; a failure is printed so the teardown below
			// still runs.
			mPreferences_mapinfo
				.edit()
				.putFloat("zoomlevel", mMapView.getZoomLevel())
				.putFloat("latitude", (mMapView.getMapCenter().getLatitudeE6()*1.0f) /1E6f)
				.putFloat("longitude", (mMapView.getMapCenter().getLongitudeE6()*1.0f) /1E6f)
				.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mLocClient != null){
			
			// The listener is unregistered before the client stops, so no further fixes reach this
			// screen.
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
			
		}
		if (mOffline != null)
			mOffline.destroy();
		mMapView.destroy();
		// The shared popup fields are released only when they still belong to this screen.
		if (mPopView != null && mPopView.getContext() == this) {
			textviewcellname = null;
			mPopView = null;
			popupOverlay = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	public void setLocData(LocationData locData) {
		// Copies the fields into the existing locData instead of replacing it, so the listener and
		// the locate button keep sharing one object.
		this.locData.latitude = locData.latitude;
		this.locData.longitude = locData.longitude;
		this.locData.accuracy = locData.accuracy;
		this.locData.direction = locData.direction;
		locationOverlay.setData(locData);
		mMapView.refresh();
	}

	
	
	protected int getMinZoomLevel()
	{
		return	getResources().getInteger(R.integer.map_minzoomlevel);
	}

	
	int originX = 0;
	private SimpleAdapter cellSimpleAdapter = null;

	List<HashMap<String, Object>> touchmarkermaps = new ArrayList<HashMap<String, Object>>(); 
	
	/**
	 * Builds one row per touched marker with its name, number and marker image, and offers a
	 * picker only when there are at least two; otherwise it shows a toast saying there is only one
	 * record.
	 */
	private void ChangCell(){
		touchmarkermaps.clear();
		for (int i = 0; i < touchmarkerlist.size(); i++) {
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("cellname", touchmarkerlist.get(i).getCellname());
			map.put("number", touchmarkerlist.get(i).getNo());
			map.put("img", overlayItemPD.getMarker(touchmarkerlist.get(i)));
			touchmarkermaps.add(map);
			
		}
		if(touchmarkermaps.size()>1){
		// The adapter binds the name to the cellname view and the number to the pci_val view of
		// each row.
		cellSimpleAdapter = new SimpleAdapter(this,
			touchmarkermaps,R.layout.listformat_giscell,
			new String[] { "cellname","number"}, 
			new int[] { R.id.cellname,R.id.pci_val});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("选择记录");
		builder.setAdapter(cellSimpleAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking row which makes that record current, so the popup label and the detail
				// button refer to it; the popup is re-shown at the record's microdegree position.
				touchcount=which;
		  		textviewcellname.setText(touchmarkerlist.get(touchcount).getCellname());
		  		GeoPoint gp = new GeoPoint(touchmarkerlist.get(touchcount).getLatitude(),touchmarkerlist.get(touchcount).getLongitude());
		  		
		  		popupOverlay.showPopup(mPopView,gp,0);
				DialogControl.Hide(dialog);

			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogControl.Hide(dialog);
			}
		});
		builder.create();
		builder.show();
		}else {
			Toast.makeText(this, "只有一个记录", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The marker overlay is attached before the request so the reply can add items to it; the
	 * request carries the SIM's IMSI, with this activity passed as the callback of
	 * MtnosHttpHandler.
	 */
	public void loadData(){
		overlayItemPD.addToMapView();
		 HashMap<String, Object> params=new HashMap<String, Object>();
		 params.put("imsi", PhoneInfoUtil.getImsi(this));
		 
		 Log.e("TAG", params.toString());
		 NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this, new MtnosHttpHandler(this,this), MAP_URL, params);
	
	}

	@Override
	public boolean handleMessage(Message msg) {
		
    	// A reply arriving after the screen starts finishing is consumed and ignored.
    	if(this.isFinishing())
    	{
			return true;
		}

        if (msg.what == MAP_URL.hashCode())
		{
            JSONObject obj =  (JSONObject)msg.obj;
            
            Log.e("TAG", String.valueOf(obj));
            
        	if (obj != null) {
				try {

					// Datas holds one array per record and Columns the name for each position; the
					// same index j is used in both.
					JSONArray jarray = obj.getJSONArray("Datas");
					JSONArray columns = obj.getJSONArray("Columns");

					if (jarray.length() > 0) {

						List<MarkerInfo>list = new  ArrayList<MarkerInfo>();
						
						for(int i = 0; i < jarray.length(); i ++ ){
							
							JSONArray jarraytmp = jarray.optJSONArray(i);

							MarkerInfo MarkerInfo = new MarkerInfo();
							
							// Position 4 is the name; a JSON null or an empty value becomes the
							// placeholder 未命名.
							if(jarraytmp.optString(4).equals("null") || jarraytmp.optString(4).equals("")){
								MarkerInfo.setCellname("未命名");
							}else {
								MarkerInfo.setCellname(jarraytmp.optString(4));
							}
							
							MarkerInfo.setNo(jarraytmp.optString(5));
							
							// Position 7 is longitude and 8 latitude in WGS84 degrees; if either
							// is null the record goes to the resource default point, otherwise
							// e.g. 113.2 becomes 113200000 and the pair is then converted to Baidu
							// coordinates.
							if(jarraytmp.optString(7).equals("null") || jarraytmp.optString(8).equals("null")){

								MarkerInfo.setLatitude((int)(Double.valueOf(getResources().getString(R.dimen.latitude)) * 1e6));
								MarkerInfo.setLongitude((int)(Double.valueOf(getResources().getString(R.dimen.longitude)) * 1e6));

							}else{
								
								MarkerInfo.setLongitude((int)(jarraytmp.optDouble(7)*1e6));
								MarkerInfo.setLatitude((int)(jarraytmp.optDouble(8)*1e6));
								
								GeoPoint gp = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(MarkerInfo.getLatitude(),MarkerInfo.getLongitude()));
								MarkerInfo.setLatitude(gp.getLatitudeE6());
								MarkerInfo.setLongitude(gp.getLongitudeE6());
							}
							// Position 1 is stored as the average speed.
							MarkerInfo.setAvgspeed(jarraytmp.optDouble(1));
							
							// Pairs each value with its column name, e.g. [[column0, value0],
							// [column1, value1]]; the text of this array is what the detail button
							// sends to DetialView.
							JSONArray arraytmp = new JSONArray();
							for (int j = 0; j < jarraytmp.length(); j++) {
								JSONArray tmp = new JSONArray();
								tmp.put(columns.getString(j));
								tmp.put(jarraytmp.getString(j));
								arraytmp.put(tmp);
							}
							
							MarkerInfo.setArray(arraytmp);
							list.add(MarkerInfo);
						}
						// Exceptions from the overlay are printed and swallowed.
						if(list.size() >0){
							try {
								overlayItemPD.addOverlayItem(list);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Any reply with the matching code counts as handled, even when empty or unparsable;
			// other codes return false.
			return true;
		}
		return false;
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; 10 means the search screen returned a
		// chosen position.
		switch (resultCode) {
		case 10:
			IsNeedToLocaltion = false;
			// Posted to the main handler so the overlay update and pan run after this callback
			// returns; position indexes GIsSearchActivity.ls, which the search overlay also shows
			// in full.
			Runnable r= new Runnable() {
				
				@Override
				public void run() {
					int  position = data.getIntExtra("position", 0);
					// The search overlay is added only on the first result and reused afterwards.
					if(!mMapView.getOverlays().contains(overlayItemSearch))
					{
						mMapView.getOverlays().add(overlayItemSearch);
					}
					overlayItemSearch.updateOverlay(GIsSearchActivity.ls);
					int lng = GIsSearchActivity.ls.get(position).getLongitude();
					int lat = GIsSearchActivity.ls.get(position).getLatitude();

					GeoPoint gp = new GeoPoint(lat, lng);
					
					Log.e("TAG", new StringBuilder().append(gp.getLatitudeE6()).append("--").append(gp.getLongitudeE6()).toString());
					
					mMapView.getController().animateTo(gp);
		
				}
			};
			handler.post(r);
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is swallowed when this screen runs inside a parent activity and handled
		// normally otherwise.
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			if(getParent()== null)
				return super.onKeyDown(keyCode, event);
			else
				return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

}
