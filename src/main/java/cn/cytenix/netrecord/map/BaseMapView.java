/*
 * Shows a Baidu map with GSM, TD and LTE cell sites fetched from a server one grid area at a time,
 * marks the phone's serving cells and follows the device location. Map callbacks (load, move,
 * animation) and location jumps of more than 200 m call loadData. loadData works out which grid
 * ids cover the screen and requests only ids not yet cached, and handleMessage turns the JSON
 * replies into markers and cache entries. Telephony callbacks look up the serving cell's position
 * in SharedPreferences caches keyed by area code and cell id, and on a miss send a server request
 * whose reply fills the cache. A draggable, resizable selection rectangle lists the markers inside
 * it, a ranging overlay measures distances, and a tap opens a dialog of nearby markers.
 */
package cn.cytenix.netrecord.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.SG;
import cn.cytenix.util.Tools;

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
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch, tap and offline-map listener, and as the Handler callback for the
 * handler field, so button presses, handle drags, marker taps and handler messages all come back
 * into the methods below.
 */
public class BaseMapView extends BaseActivity implements MKOfflineMapListener,View.OnClickListener,View.OnTouchListener,OnTapListener
{
	//views
	public MapView mMapView;
	private ImageButton ibtn_search; 
	private ImageButton ib_zoomup,ib_zoomdown,ib_loc,ib_more,ib_ceju,ib_clear,ib_clearall,ib_layout,ib_select; 
	private RelativeLayout rlselectedlist;
	private ListView listviewlist;
	private LinearLayout ll_morelayout,ll_celiang;
	private TextView tv_distance;

	/**
	 * Holds the part of the "funcname" intent extra before its first underscore, or the empty
	 * string when the extra is absent; for example "map_gsm" becomes "map".
	 */
	public String funcName;

	/**
	 * These paths are passed to queryData for the three layers, and handleMessage compares
	 * msg.what with their hash codes to choose which layer a reply fills.
	 */
	private static final String 		MAP_GSM_URL 			= "/map/getCellBySG.aspx?type=GSM";
	private static final String 		MAP_TD_URL 				= "/map/getCellBySG.aspx?type=TD";
	private static final String 		MAP_LTE_URL 			= "/map/getCellBySG.aspx?type=LTE";
	/**
	 * Used only by requestCellInfo, which looks up a single serving cell rather than a grid area.
	 */
	private String 						url_cellinfo 			= "/wlan/GetCellInfo.aspx";

	private MapController mMapController = null;
	private MKOfflineMap mOffline = null;
	/**
	 * Restored from MAP_INFO in init and refreshed from the map view after every load, move or
	 * animation callback.
	 */
	private float zoomlevel = 16;
	private SimpleAdapter adapter_selected;
	/**
	 * Backs adapter_selected; updateCellSelectedList clears and refills this same list, so the
	 * adapter keeps its reference and only needs notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> data_selected = new ArrayList<HashMap<String, Object>>();

	private RelativeLayout mRelativeLayout;
	/**
	 * The area the selection rectangle may occupy: full screen width, and screen height minus 100
	 * px, set in init; onTouch and setSelection clamp the rectangle to it.
	 */
	private RectF mRect;


	/**
	 * One object for the whole activity: the location listener and setLocData overwrite its fields
	 * instead of replacing it. Its first values come from MAP_INFO or the default coordinates in
	 * resources.
	 */
	private LocationData locData = null;
	private MKMapViewListener mMapListener = null;
	private MyLocationOverlay	locationOverlay = null;
	private LocationClient mLocClient;
    public BLocationListenner	myListener = new BLocationListenner();
    /**
     * Set by the locate button and cleared when a map move finishes; while true, every location
     * fix recentres the map on the device.
     */
    private boolean IsNeedToLocaltion = false;

	/**
	 * Per-layer caches keyed by the grid id string the server returned, holding that area's
	 * markers or null when it had none. A present key, even one mapped to null, keeps loadData
	 * from requesting that id again.
	 */
	private HashMap<String, List<MarkerInfo>> tdcelllists=new HashMap<String, List<MarkerInfo>>();
	private HashMap<String, List<MarkerInfo>> gsmcelllists=new HashMap<String, List<MarkerInfo>>();
	private HashMap<String, List<MarkerInfo>> ltecelllists=new HashMap<String, List<MarkerInfo>>();


	//私有标注操作对象
	//GSM
	private OverlayItemGSM overlayItemGSM;
	//TD
	private OverlayItemTD overlayItemTD;	
	//LTE
	private OverlayItemLTE overlayItemLTE;

	/**
	 * These must equal the "Name" values in initOverlayMenu, because loadData decides which layers
	 * are enabled by comparing these strings with getShowOverlayNames.
	 */
	private final String  OVERLAY_GSM_NAME="GSM小区";
	private final String  OVERLAY_TD_NAME="TD小区";
	private final String  OVERLAY_LTE_NAME="LTE小区";
	private final String  OVERLAY_CURRCELL_NAME="主服小区";
	//第三方标注操作对象
	//当前小区
	private OverlayMainCell overlayMainCell,overlayMainCell_lte;
	private OverlayItemSearch overitemSearch;
	private OverlayRanging overlayRanging;
	public List<HashMap<String, Object>> layoutMenuList=new ArrayList<HashMap<String, Object>>();

	/**
	 * Holds the last zoom level and map centre, written in onDestroy and read back in init, so the
	 * map reopens where it was left.
	 */
	private SharedPreferences mPreferences_mapinfo=null;

	/**
	 * Stays false until the first onMapLoadFinish; until then the move and animation callbacks do
	 * nothing.
	 */
	private boolean isMapLoadFinish=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MtnosBaseApplication app = (MtnosBaseApplication)this.getApplication();
        // The map manager is created once per process and initialised before setContentView
        // inflates the layout that holds the MapView; later activities reuse it.
        if (app.mBMapManager == null) 
        {
            app.mBMapManager = new BMapManager(getApplicationContext());
	        app.mBMapManager.init(new MtnosBaseApplication.MyGeneralListener());
        }
        funcName=getIntent().getStringExtra("funcname");
		// Keeps only the text before the first underscore.
		funcName=(funcName!=null ? funcName.split("_")[0]:"");
		// Order matters: init needs the inflated views and mPreferences_mapinfo, addListener needs
		// the overlays built in init, and loadData (started by the map load callback) reads the
		// menu built by initOverlayMenu.
		setContentView();
		mPreferences_mapinfo = getSharedPreferences("MAP_INFO", Context.MODE_PRIVATE);
		init();
		initOverlayMenu();
		addListener();
		accessBaseInfo(true);
	}

	/**
	 * Public so a subclass can supply another layout; any replacement still needs every id that
	 * init looks up, or findViewById returns null and init throws.
	 */
	public void setContentView()
	{
		super.setContentView(R.layout.basemapview);
	}
	
	private boolean setsearchShow()
	{
		// Read from a boolean resource, it decides whether the search button is shown at all.
		return getResources().getBoolean(R.dimen.searchshow);
	}
	
	protected void init()
	{
		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(false);
		mMapView.getController().enableClick(true);
		mMapView.showScaleControl(true);
		
		mMapController = mMapView.getController();
		mOffline = new MKOfflineMap();
		mOffline.init(mMapController,this);
		// scan() returns how many offline map packages were imported; the count is only logged.
		int importofflinenum=mOffline.scan();
		MyLog.d("awen","导入离线包:"+importofflinenum);
		
		locData = new LocationData();
		// The default coordinates are parsed from string resources with Float.valueOf, so those
		// resources must hold valid number text.
		locData.latitude = mPreferences_mapinfo.getFloat("latitude", Float.valueOf(getResources().getString(R.dimen.latitude)));
		locData.longitude = mPreferences_mapinfo.getFloat("longitude", Float.valueOf(getResources().getString(R.dimen.longitude)));
		zoomlevel=mPreferences_mapinfo.getFloat("zoomlevel", getMinZoomLevel());
		// Degrees are scaled by 1e6 and truncated to the integer units GeoPoint takes; for example
		// 39.915 becomes 39915000.
		mMapController.animateTo(new GeoPoint((int)(locData.latitude *1e6), (int)(locData.longitude *1e6)));
		mMapController.setZoom(zoomlevel);
		
		mLocClient = new LocationClient(this);
		// The option comes from GeneralService with 1000 as its argument; requestLocation right
		// after start asks for a fix at once instead of waiting for the first periodic one.
		mLocClient.setLocOption(GeneralService.getLocationClientOption(1000));
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
		if (mLocClient != null) mLocClient.requestLocation();
		
		// initOverlay builds every overlay object before the buttons are wired and before
		// addListener attaches tap listeners to them.
		initOverlay();
		
		ibtn_search=(ImageButton)findViewById(R.id.ibtn_search);
		ibtn_search.setVisibility( (setsearchShow()? View.VISIBLE:View.GONE));
		ib_zoomdown=(ImageButton)findViewById(R.id.ib_zoomdown);
		ib_zoomup=(ImageButton)findViewById(R.id.ib_zoomup);
		ib_loc=(ImageButton)findViewById(R.id.ib_reset);
		ib_more=(ImageButton)findViewById(R.id.ib_more);
		ib_layout=(ImageButton)findViewById(R.id.ib_layout);
		// The layer button appears only when needLoadData is true, since layers matter only when
		// cell data is loaded.
		ib_layout.setVisibility(needLoadData()?View.VISIBLE:View.GONE);
		ib_select=(ImageButton)findViewById(R.id.ib_selection);
		ib_ceju=(ImageButton)findViewById(R.id.ib_ceju);
		ib_clear=(ImageButton)findViewById(R.id.ib_delete);
		ib_clearall=(ImageButton)findViewById(R.id.ib_clear);
		ll_morelayout=(LinearLayout)findViewById(R.id.ll_morelayout);
		ll_celiang=(LinearLayout)findViewById(R.id.ll_celiang);
		tv_distance=(TextView)findViewById(R.id.tv_distance);

		mRelativeLayout=(RelativeLayout)findViewById(R.id.relative_layout);
		rlselectedlist=(RelativeLayout)findViewById(R.id.selectedlist);
		listviewlist=(ListView)findViewById(R.id.listviewlist);
		// Each row map supplies "cellname", "type" and "img", which go to the two text views and
		// the image view of the row layout.
		adapter_selected=new SimpleAdapter(this, data_selected, R.layout.listformat_map_selected, 
				new String[] {"cellname","type","img"}, 
				new int[] {R.id.tv_cellname,R.id.tv_type,R.id.img});
		
		listviewlist.setAdapter(adapter_selected);
		
		ll_morelayout.setVisibility(View.GONE);
		ll_celiang.setVisibility(View.GONE);
		// resetdistance uses overlayRanging and tv_distance, so it has to run after both have been
		// set above.
		resetdistance();
		
		DisplayMetrics mDm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(mDm); 
		// mOffset is 12 dp in pixels; getRectLatLng shrinks the selection rectangle by it on each
		// side before projecting to coordinates.
		mOffset=DensityUtil.dip2px(this, 12);
		mRect=new RectF(0, 0, mDm.widthPixels,mDm.heightPixels-100);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
		params.topMargin=100;
		// Centres a 194 dp wide box horizontally; for example a 1080 px screen at density 3 gives
		// (1080 - 582) / 2 = 249 px of left margin.
		params.leftMargin=(mDm.widthPixels-DensityUtil.dip2px(this, 194))/2;
		mRelativeLayout.setLayoutParams(params);
		mRelativeLayout.setVisibility(View.INVISIBLE);
		
		rlselectedlist.setVisibility(View.INVISIBLE);
		// onTouch tells a drag of the box body from a drag of a corner by this tag.
		mRelativeLayout.setTag("relative_layout");
		mRelativeLayout.setOnTouchListener(this);
		// The selection button starts in whatever selected state the layout gives it; if it is
		// selected, the list is filled right away.
		if(ib_select.isSelected()){
			getRectLatLng();
		}
		
		
		ImageButton topLeftBtn=(ImageButton)findViewById(R.id.top_left_btn);
		ImageButton topRightBtn=(ImageButton)findViewById(R.id.top_right_btn);
		ImageButton bottomLeftBtn=(ImageButton)findViewById(R.id.bottom_left_btn);
		ImageButton bottomRightBtn=(ImageButton)findViewById(R.id.bottom_right_btn);
		// The corner tags name the edges that onTouch moves when that corner is dragged.
		topLeftBtn.setTag("top_left");
		topRightBtn.setTag("top_right");
		bottomLeftBtn.setTag("bottom_left");
		bottomRightBtn.setTag("bottom_right");
		topLeftBtn.setOnTouchListener(this);
		topRightBtn.setOnTouchListener(this);
		bottomLeftBtn.setOnTouchListener(this);
		bottomRightBtn.setOnTouchListener(this);
	}

	protected void initOverlayMenu()
	{
		// Cleared first, so calling this again does not add duplicate rows. Each row holds Id, the
		// display Name matched by loadData, the Tl legend icon, the Img_state checkbox icon and a
		// Boolean State; all four layers start enabled.
		layoutMenuList.clear();
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("Id", 0);
		map.put("Name","GSM小区");
		map.put("Tl",R.drawable.tl_gsm);
		map.put("Img_state",R.drawable.bg_checkbox_checked);
		map.put("State", true);
		layoutMenuList.add(map);
		HashMap<String, Object> map1=new HashMap<String, Object>();
		map1.put("Id", 1);
		map1.put("Name","TD小区");
		map1.put("Tl",R.drawable.tl_td);
		map1.put("Img_state",R.drawable.bg_checkbox_checked);
		map1.put("State", true);
		layoutMenuList.add(map1);
		HashMap<String, Object> map2=new HashMap<String, Object>();
		map2.put("Id", 1);
		map2.put("Name","LTE小区");
		map2.put("Tl",R.drawable.tl_lte);
		map2.put("Img_state",R.drawable.bg_checkbox_checked);
		map2.put("State", true);
		layoutMenuList.add(map2);
		HashMap<String, Object> map3=new HashMap<String, Object>();
		map3.put("Tl", R.drawable.tl_currcell);
		map3.put("Name", "主服小区");
		map3.put("Id", 2);
		map3.put("Img_state",R.drawable.bg_checkbox_checked);
		map3.put("State", true);
		layoutMenuList.add(map3);
		
	}
	
	protected void addListener() 
	{
		ibtn_search.setOnClickListener(this);
		ib_zoomdown.setOnClickListener(this);
		ib_zoomup.setOnClickListener(this);
		ib_ceju.setOnClickListener(this);
		ib_clear.setOnClickListener(this);
		ib_clearall.setOnClickListener(this);
		ib_layout.setOnClickListener(this);
		ib_loc.setOnClickListener(this);
		ib_more.setOnClickListener(this);
		ib_select.setOnClickListener(this);
		
		// The anonymous listener forwards load, move and animation events to public methods of
		// this class, so a subclass can override them; the bitmap and POI callbacks are ignored.
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				BaseMapView.this.onMapMoveFinish();
			}

			@Override
			public void onMapLoadFinish() {
				BaseMapView.this.onMapLoadFinish();
			}

			@Override
			public void onMapAnimationFinish() {
				BaseMapView.this.onMapAnimationFinish();
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}
			
			@Override
			public void onClickMapPoi(MapPoi arg0) {
			}
		};
		// Registers with the manager kept by the application, the same one onCreate made sure
		// exists.
		mMapView.regMapViewListener(MtnosBaseApplication.getInstance().mBMapManager, mMapListener);
		
		//GSM
		overlayItemGSM.setOnTapListener(this);
		//TD
		overlayItemTD.setOnTapListener(this);
		//LTE
		overlayItemLTE.setOnTapListener(this);
		overitemSearch.setOnTapListener(this);
		// The ranging overlay gets its own tap listener: each tap updates the distance text
		// instead of opening the cell dialog.
		overlayRanging.setOnTapListener(new OnTapListener(){
			@Override
			public void OnTap(GeoPoint gp) {
				tv_distance.setText(overlayRanging.getDistance());
			}
		});
	}

	public void onMapLoadFinish()
	{
		isMapLoadFinish=true;
		// Zoom buttons are disabled at the map's zoom limits, so the user cannot press past them.
		ib_zoomup.setEnabled(mMapView.getZoomLevel()==mMapView.getMaxZoomLevel()?false:true);
		ib_zoomdown.setEnabled(mMapView.getZoomLevel()==mMapView.getMinZoomLevel()?false:true);
		
		zoomlevel=mMapView.getZoomLevel();
		// The first load triggers the first data request for the visible area.
		loadData();
	}
	
	public void onMapMoveFinish()
	{
		if(isMapLoadFinish)
		{
			// A finished move, including a drag by the user, ends follow mode and deselects the
			// locate button, so later fixes no longer pull the map back.
			IsNeedToLocaltion=false;
			ib_zoomup.setEnabled(mMapView.getZoomLevel()==mMapView.getMaxZoomLevel()?false:true);
			ib_zoomdown.setEnabled(mMapView.getZoomLevel()==mMapView.getMinZoomLevel()?false:true);
			ib_loc.setSelected(false);
			zoomlevel=mMapView.getZoomLevel();
			loadData();
		}
	} 
	
	public void onMapAnimationFinish()
	{
		if(isMapLoadFinish)
		{
			ib_zoomup.setEnabled(mMapView.getZoomLevel()==mMapView.getMaxZoomLevel()?false:true);
			ib_zoomdown.setEnabled(mMapView.getZoomLevel()==mMapView.getMinZoomLevel()?false:true);
			
			zoomlevel=mMapView.getZoomLevel();
			loadData();
		}
	}

	private GeoPoint curGeoPoint;
	private GeoPoint curGeoPoint_lte;
	private String tac="-1";
	private String eci="-1";
	/**
	 * Runs on every signal update: reads the current serving cell ids and shows its position from
	 * the cache, or requests it from the server when it is not cached yet.
	 */
	@Override
	public boolean onSignalStrengthsChanged(SignalStrength signalStrength)
	{
		TelephonyManager tm= (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);  
		// The radio type string decides whether the LTE ids (tac, eci) or the 2G/3G ids (lac, ci)
		// are used.
		if(PhoneInfoUtil.getVoiceRadioType(getApplicationContext(),tm.getNetworkType(),PhoneInfoUtil.getLac(this)).equals("LTE"))
		{
			int ltetac=PhoneInfoUtil.getLteTac(this);
			// tac and eci keep their previous values when the new reading is -1 or empty, so a
			// momentary failed read does not lose the last known cell.
			if(ltetac!=-1) tac=ltetac+"";
			String lteeci=PhoneInfoUtil.getLteEci(this);
			if(!TextUtils.isEmpty(lteeci)) eci=PhoneInfoUtil.getLteCid(this)+"";
			// "-1" is the starting value of both fields; no lookup happens until both have been
			// read at least once.
			if(!tac.equals("-1")&&!eci.equals("-1"))
			{
				SharedPreferences taccid=this.getSharedPreferences("tacciinfo", Context.MODE_PRIVATE);
				// The cache key is the two ids joined by "<&_&>", the same format handleMessage
				// writes for LTE replies.
				String taccValue=taccid.getString(tac+"<&_&>"+eci, null);
				if(taccValue==null)
				{
					taccid.edit().remove(tac+"<&_&>"+eci).commit();
					requestCellInfo(tac, eci, "LTE".hashCode());
				}
				else
				{
					// A cached value that getGeoPoint cannot turn into a point is removed, so the
					// next update requests it again.
					GeoPoint tmp=getGeoPoint(taccValue);
					if (tmp!=null) 
					{
						curGeoPoint_lte=tmp;
						if(locData!=null) overlayMainCell_lte.updateItem(this,curGeoPoint_lte,new GeoPoint((int) (locData.latitude *1e6), (int) ( locData.longitude *1e6)));
					}
					else
					{
						taccid.edit().remove(tac+"<&_&>"+eci).commit();
					}
				}
			} 
		}
		else
		{
			// The 2G/3G path uses the "lacciinfo" cache and the "23G" request code; otherwise it
			// matches the LTE path.
			int lac = PhoneInfoUtil.getLac(this);
			int ci = PhoneInfoUtil.getCid(this);
			SharedPreferences lacci=this.getSharedPreferences("lacciinfo", Context.MODE_PRIVATE);
			String value=lacci.getString(lac+"<&_&>"+ci, null);
			if(value==null)
			{
				lacci.edit().remove(lac+"<&_&>"+ci).commit();
				requestCellInfo(lac, ci, "23G".hashCode());
			}
			else
			{
				GeoPoint tmp=getGeoPoint(value);
				if (tmp!=null)
				{
					curGeoPoint=tmp;
					if(locData!=null) overlayMainCell.updateItem(this,curGeoPoint,new GeoPoint((int) (locData.latitude *1e6), (int)(locData.longitude *1e6)));
				}
				else
				{
					lacci.edit().remove(lac+"<&_&>"+ci).commit();
				}
			}
		}
		return super.onSignalStrengthsChanged(signalStrength);
	}

	private GeoPoint getGeoPoint(String value) 
	{
		GeoPoint point=null;
		if(value!=null&&value.split("<&_&>").length>=6)
		{
			String[] splits=value.split("<&_&>");
			int longitude=Integer.valueOf(splits[4])/10;
			int latitude=Integer.valueOf(splits[5])/10;
			try 
			{
				point=CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(latitude,longitude));
			} catch (Exception e) {}
		} 
		return point;
	}

	@Override
	public boolean onCellInfoChanged(List<CellInfo> cellInfo)
	{
		// Uses the first LTE entry and stops; this only updates tac and eci, and the next signal
		// or location callback does the lookup with them.
		if(cellInfo!=null)
		{
			for(CellInfo item:cellInfo)
			{
				if(item instanceof CellInfoLte)
				{
					CellInfoLte lteCellInfo=(CellInfoLte)item;
					CellIdentityLte identityLte=lteCellInfo.getCellIdentity();
					int enbid=identityLte.getCi()>>8;
					int cid=(identityLte.getCi())&0xff;
					tac=new StringBuilder(String.valueOf(identityLte.getTac())).toString();
					// Splits the cell identity into its high bits and low byte and recombines
					// them; for example ci 1715004 gives 6699 and 60, and 6699*256+60 is 1715004
					// again.
					eci=new StringBuilder(String.valueOf(enbid*256+cid)).toString();
					break;
				}
			}
		}
		return super.onCellInfoChanged(cellInfo);
	}

	/**
	 * The last 2G/3G or CDMA pair seen, used to skip repeated location callbacks for the same
	 * cell.
	 */
	private int lastlac=-1,lastci=-1;
	@Override
	public boolean onCellLocationChanged(CellLocation location)
	{
		TelephonyManager tm= (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String type=PhoneInfoUtil.getVoiceRadioType(getApplicationContext(),tm.getNetworkType(),PhoneInfoUtil.getLac(this));
		if (location instanceof GsmCellLocation) 
		{
			try 
			{
				int lac = PhoneInfoUtil.getLac(location);
				int ci = PhoneInfoUtil.getCid(location);
				// The GSM cache lookup runs only when the pair changed since the last callback.
				if(!(lac==lastlac&&ci==lastci))
				{
					lastlac=lac;
					lastci=ci;
					SharedPreferences lacci=getSharedPreferences("lacciinfo", Context.MODE_PRIVATE);
					String value=lacci.getString(lac+"<&_&>"+ci, null);
					if(value==null)
					{
						// Ids of -1 mean the cell could not be read, so no request is sent for
						// them.
						if(lac!=-1&&ci!=-1)
						{
							lacci.edit().remove(lac+"<&_&>"+ci).commit();
							requestCellInfo(lac, ci, "23G".hashCode());
						}
					}
					else
					{
						GeoPoint tmp=getGeoPoint(value);
						if (tmp!=null)
						{
							curGeoPoint=tmp;
							if(locData!=null) overlayMainCell.updateItem(this,curGeoPoint,new GeoPoint((int) (locData.latitude *1e6), (int)(locData.longitude *1e6)));
						}
						else
						{
							lacci.edit().remove(lac+"<&_&>"+ci).commit();
						}
					}
				}
				// The LTE lookup below runs on every GSM-type location update, even when lac and
				// ci did not change.
				if(type.equals("LTE"))
				{
					int ltetac=PhoneInfoUtil.getLteTac(location);
					if(ltetac!=-1) tac=ltetac+"";
					String lteeci=PhoneInfoUtil.getLteEci(location);
					if(!TextUtils.isEmpty(lteeci)) eci=PhoneInfoUtil.getLteCid(location)+"";
					SharedPreferences taccid=this.getSharedPreferences("tacciinfo", Context.MODE_PRIVATE);
					String taccValue=taccid.getString(tac+"<&_&>"+eci, null);
					if(taccValue==null)
					{
						if(!tac.equals("-1")&&!eci.equals("-1"))
						{
							taccid.edit().remove(tac+"<&_&>"+eci).commit();
							requestCellInfo(tac, eci, "LTE".hashCode());
						}
					}
					else
					{
						GeoPoint tmp=getGeoPoint(taccValue);
						if (tmp!=null) 
						{
							curGeoPoint_lte=tmp;
							if(locData!=null) overlayMainCell_lte.updateItem(this,curGeoPoint_lte,new GeoPoint((int) (locData.latitude *1e6), (int) ( locData.longitude *1e6)));
						}
						else
						{
							taccid.edit().remove(tac+"<&_&>"+eci).commit();
						}
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		else if (location instanceof CdmaCellLocation) 
		{
			CdmaCellLocation cellLocation = (CdmaCellLocation) location;
			if (cellLocation != null) 
			{
				// The CDMA system id and network id are packed into one number; for example sid
				// 13824 and nid 1 give 13824*65536+1 = 905969665.
				int lac = cellLocation.getSystemId()*0x10000 + cellLocation.getNetworkId();
				int ci = cellLocation.getBaseStationId();// 基站id
				if (lac==lastlac&&ci==lastci) 
				{
					// A repeated CDMA cell returns false at once, without calling the base class.
					return false;
				} 
				else 
				{
					lastlac=lac;
					lastci=ci;
					SharedPreferences lacci=getSharedPreferences("lacciinfo", Context.MODE_PRIVATE);
					lacci.edit().putString(lac+"<&_&>"+ci, "").commit();
				}
			}
		}
		return super.onCellLocationChanged(location);
	}
	
	private void requestCellInfo(Object lac,Object ci,int requestCode)
	{
		// lac and ci are Objects so both the int pair of 2G/3G and the string pair of LTE can be
		// sent; requestCode picks the handleMessage branch that stores the reply.
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("lac", lac);
		params.put("ci", ci);
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this, new MtnosHttpHandler(this, this).setNetworkAbnormal(false), url_cellinfo, params, requestCode);
	}
	/**
	 * mLeft, mTop, mRight and mBottom are the pixel bounds of the selection interior; mLastX and
	 * mLastY keep the last raw touch position between move events.
	 */
	private static int mOffset = 0; 
	private int mLeft = 0; 
	private int mTop = 0 ; 
	private int mRight = 0; 
	private int mBottom = 0; 
	private static int mLastX =0; 
	private static int mLastY=0; 
	private void getRectLatLng()
	{
		MyLog.d("RectLatLng", "RectLatLng");
		FrameLayout.LayoutParams selectParams = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
		// The box margins and size are shrunk by mOffset on every side; for example topMargin 100,
		// height 600 and offset 36 give mTop 136 and mBottom 664.
		mTop = selectParams.topMargin + mOffset; 
		mLeft = selectParams.leftMargin +mOffset; 
		mBottom = selectParams.topMargin + selectParams.height - mOffset; 
 		mRight = selectParams.leftMargin + selectParams.width -mOffset; 
 		updateCellSelectedList();
	}
	
	public synchronized void updateCellSelectedList()
	{
		// Cleared first, so markers that left the rectangle disappear from the list.
		data_selected.clear();
		try
		{	
			Projection projection=mMapView.getProjection();
			// The top-left pixel maps to the north-west corner, so lat1 is the larger latitude and
			// lng1 the smaller longitude; the test below therefore keeps lat between lat2 and lat1
			// and lng between lng1 and lng2, edges included.
			int lng1 = projection.fromPixels(mLeft,mTop).getLongitudeE6();
			int lat1 = projection.fromPixels(mLeft,mTop).getLatitudeE6();
			int lng2 = projection.fromPixels(mRight,mBottom).getLongitudeE6();
			int lat2 = projection.fromPixels(mRight,mBottom).getLatitudeE6();
			
			// The current 2G/3G ids are read once; any marker with the same pair gets the
			// serving-cell icon.
			int lac=PhoneInfoUtil.getLac(this),ci=PhoneInfoUtil.getCid(this);
			// Only layers currently on the map are searched, so a layer turned off in the layer
			// dialog contributes no rows.
			if(mMapView.getOverlays().contains(overlayItemGSM))
			{
				List<MarkerInfo> tmp=overlayItemGSM.getItems();
				for (MarkerInfo markerInfo : tmp) 
				{
					// Marker coordinates are stored in GeoPoint integer units after conversion in
					// handleMessage, the same units the projection returns.
					float lat=markerInfo.getLatitude();
					float lng = markerInfo.getLongitude();
					if ( (lat>=lat2&&lat<=lat1&&lng>=lng1&&lng<=lng2) )
					{
						HashMap<String, Object> map=new HashMap<String, Object>();
						map.put("cellname", markerInfo.getCellname()+"(GSM)");
						if(markerInfo.getBstype()==MarkerInfo.BsType.Indoor){
							map.put("type", String.format("基站类型:%s", "室内",markerInfo.getDirection()));
						}else{
							map.put("type", String.format("基站类型:%s\t\t方向角:%d\t\t频点:%d", "室外",markerInfo.getDirection(),markerInfo.getPdtype()));
						}
						if(markerInfo.getLac()==lac&&markerInfo.getCi()==ci)
							map.put("img", R.drawable.bg_marker_currcell);
						else
							map.put("img",overlayItemGSM.getMarker(markerInfo));
						data_selected.add(map);
					}
				}
			}
			if(mMapView.getOverlays().contains(overlayItemTD))
			{
				List<MarkerInfo> tmp=overlayItemTD.getItems();
				for (MarkerInfo markerInfo : tmp) 
				{
					float lat=markerInfo.getLatitude();
					float lng = markerInfo.getLongitude();
					if ( (lat>=lat2&&lat<=lat1&&lng>=lng1&&lng<=lng2) )
					{
						HashMap<String, Object> map=new HashMap<String, Object>();
						map.put("cellname", markerInfo.getCellname()+"(TD)");
						if(markerInfo.getBstype()==MarkerInfo.BsType.Indoor){
							map.put("type", String.format("基站类型:%s", "室内",markerInfo.getDirection()));
						}else{
							map.put("type", String.format("基站类型:%s\t\t方向角:%d\t\t频点:%d", "室外",markerInfo.getDirection(),markerInfo.getPdtype()));
						}
						if(markerInfo.getLac()==lac&&markerInfo.getCi()==ci)
							map.put("img", R.drawable.bg_marker_currcell);
						else
							map.put("img",overlayItemTD.getMarker(markerInfo));
						data_selected.add(map);
					}
				}
			}
			if(mMapView.getOverlays().contains(overlayItemLTE))
			{
				List<MarkerInfo> tmp=overlayItemLTE.getItems();
				for (MarkerInfo markerInfo : tmp) 
				{
					float lat=markerInfo.getLatitude();
					float lng = markerInfo.getLongitude();
					if ( (lat>=lat2&&lat<=lat1&&lng>=lng1&&lng<=lng2) )
					{
						HashMap<String, Object> map=new HashMap<String, Object>();
						map.put("cellname", markerInfo.getCellname()+"(LTE)");
						if(markerInfo.getBstype()==MarkerInfo.BsType.Indoor){
							map.put("type", String.format("基站类型:%s", "室内",markerInfo.getDirection()));
						}else{
							map.put("type", String.format("基站类型:%s\t\t方向角:%d\t\t频点:%d", "室外",markerInfo.getDirection(),markerInfo.getPdtype()));
						}
						if(markerInfo.getLac()==lac&&markerInfo.getCi()==ci)
							map.put("img", R.drawable.bg_marker_currcell);
						else
							map.put("img",overlayItemLTE.getMarker(markerInfo));
						data_selected.add(map);
					}
				}
			}
			// The visibility change and adapter refresh run only after all three layers have been
			// scanned.
			initToUpdateSelectedList();
		}
		catch (Exception e)
		{
			// On any failure the list keeps whatever was added before the error and the adapter is
			// not notified.
			MyLog.e("updateCellSelectedList", "错误");
		}
	}

	private void initToUpdateSelectedList()
	{
		// The Runnable is run directly on the calling thread, not posted, so the list is shown or
		// hidden before this method returns.
		Runnable r = new Runnable() 
		{
			@Override
			public void run() 
			{
				if(data_selected.size()>0)
				{
					rlselectedlist.setVisibility(View.VISIBLE);
				}
				else {
					rlselectedlist.setVisibility(View.INVISIBLE);
				}
				adapter_selected.notifyDataSetChanged();
			}
		};
		r.run();
	}
	
	private void initOverlay()
	{
		// Only the location overlay and the ranging overlay are added to the map here; the cell
		// layers are added by addToMapView in loadData, and the search overlay by
		// onActivityResult.
		locationOverlay =new MyLocationOverlay(mMapView);
 		mMapView.getOverlays().add(locationOverlay);
 		locationOverlay.enableCompass();
		mMapView.refresh();
		
		//GSM
		overlayItemGSM=new OverlayItemGSM(null, mMapView,this);
		//TD
		overlayItemTD=new OverlayItemTD(null, mMapView,this);		
		//LTE
		overlayItemLTE=new OverlayItemLTE(null, mMapView,this);		
		
		overlayRanging=new OverlayRanging(null, mMapView,this);
		//当前小区标注
		overlayMainCell=new OverlayMainCell(null, mMapView,getResources().getDrawable(R.drawable.bg_marker_currcell),
				getResources().getColor(R.color.green5));
		
		overlayMainCell_lte=new OverlayMainCell(null, mMapView,getResources().getDrawable(R.drawable.bg_marker_currcell_lte),
				getResources().getColor(R.color.blue5));
		
		overitemSearch=new OverlayItemSearch(null,mMapView,this);
		
		
		//添加到地图对象列表
 		mMapView.getOverlays().add(overlayRanging);
	}

	public void setLocationMode(MyLocationOverlay.LocationMode locationMode)
	{
		locationOverlay.setLocationMode(locationMode);
	}

	/**
	 * Empty hook called each time ranging is switched on or off; a subclass can override it to
	 * react.
	 */
	public void cejuStateChanged(boolean isSelected)
	{
		
	}

	/**
	 * Turns ranging fully off: the button, the measurement panel, the overlay and the shown
	 * distance are all reset.
	 */
	public void closeRanging()
	{
		ib_ceju.setSelected(false);
		ll_celiang.setVisibility(View.GONE);
		overlayRanging.setRanding(false);
		cejuStateChanged(false);
		resetdistance();
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the rectangle and list take no layout space.
	 */
	public void closeSelectCell()
	{
		ib_select.setSelected(false);
		mRelativeLayout.setVisibility(View.GONE);
		rlselectedlist.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) 
	{
		int id=v.getId();
		if(id==R.id.ib_zoomdown)
		{
			mMapView.getController().zoomOut();
		}
		else if(id==R.id.ib_zoomup)
		{
			mMapView.getController().zoomIn();
		}
		else if(id==R.id.ib_ceju)
		{
			// Ranging and cell selection exclude each other: turning ranging on closes the
			// selection, and turning the selection on calls closeRanging.
			ib_ceju.setSelected(!ib_ceju.isSelected());
			ll_celiang.setVisibility(ib_ceju.isSelected()? View.VISIBLE:View.GONE);
			overlayRanging.setRanding(ib_ceju.isSelected());
			cejuStateChanged(ib_ceju.isSelected());
			resetdistance();
			if(ib_ceju.isSelected()){
				closeSelectCell();
			}
		}
		else if(id==R.id.ib_clear)
		{
			overlayRanging.reset();
			tv_distance.setText(overlayRanging.getDistance());
		}
		else if(id==R.id.ib_delete)
		{
			overlayRanging.delPoint();
			tv_distance.setText(overlayRanging.getDistance());
		}
		else if(id==R.id.ib_layout)
		{
			// layoutselect is a working copy of each row's State; the menu list only takes it over
			// when the confirm button is pressed.
			layoutselect = new boolean[layoutMenuList.size()];
			final SimpleAdapter mAdapter=new SimpleAdapter(this, layoutMenuList, R.layout.listformat_overlay, 
					new String[] {"Tl","Name","Img_state"}, 
					new int[] {R.id.iv_tl,R.id.tv_tlname,R.id.iv_state});
			for(int i=0;i<layoutMenuList.size();i++)
			{
				layoutselect[i] = (Boolean) layoutMenuList.get(i).get("State");
				// Img_state is rebuilt from State each time the dialog opens, so icon changes from
				// a cancelled dialog do not carry over.
				layoutMenuList.get(i).put("Img_state", (layoutselect[i] ? R.drawable.bg_checkbox_checked:
					R.drawable.bg_checkbox_unchecked));
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("图层");  
			builder.setAdapter(mAdapter, new DialogInterface.OnClickListener()
				{  
				    @Override
				    public void onClick(DialogInterface dialog, int which) 
				    {  
					    	DialogControl.Show(dialog);
					    	// Tapping a row flips only the working copy and its checkbox icon,
					    	// then refreshes the adapter so the icon changes at once.
					    	layoutselect[which] = !layoutselect[which];
					    	layoutMenuList.get(which).put("Img_state", (layoutselect[which] ? R.drawable.bg_checkbox_checked:
					    			R.drawable.bg_checkbox_unchecked));
					    	mAdapter.notifyDataSetChanged();
				    }  
				} );
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() 
				{  
				    @Override
				    public void onClick(DialogInterface dialog, int which) 
				    {  
				    	// The negative button, labelled 确定, commits the choices and reloads data
				    	// so layers are added or removed at once; the positive button, labelled
				    	// 取消, only hides the dialog.
				    	for(int i=0;i<layoutselect.length;i++)
				    	{
				    		layoutMenuList.get(i).put("State", layoutselect[i]);
				    	}
				    	loadData();
				    	DialogControl.Hide(dialog);
				    }  
				} );
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() 
			{  
			    @Override
			    public void onClick(DialogInterface dialog, int which) 
			    { 
			    	DialogControl.Hide(dialog);
			    }  
			} );
			builder.create();
			builder.show();
		}
		else if(id==R.id.ib_more)
		{
			ib_more.setSelected(!ib_more.isSelected());
			ll_morelayout.setVisibility(ib_more.isSelected()? View.VISIBLE:View.GONE);
		}
		else if(id==R.id.ib_reset)
		{
			// Follow mode is switched on even when the button is already selected; the map jumps
			// to the last known fix only when the button was not selected.
			IsNeedToLocaltion = true;
			if(!ib_loc.isSelected())
			{
				ib_loc.setSelected(!ib_loc.isSelected());
				if(ib_loc.isSelected())
				{
					mMapController.animateTo(new GeoPoint((int) (locData.latitude *1e6), (int) (locData.longitude *1e6)));
				} 
			}
		}
		else if(id==R.id.ib_selection)
		{
			ib_select.setSelected(!ib_select.isSelected());
			mRelativeLayout.setVisibility(ib_select.isSelected()? View.VISIBLE:View.GONE);
			rlselectedlist.setVisibility(ib_select.isSelected()? View.VISIBLE:View.GONE);
			if(ib_select.isSelected())
			{
				getRectLatLng();	
				closeRanging();
			}
		}
		else if(id==R.id.ibtn_search)
		{
			// The search screen reports back through resultCode 10 or 11, handled in
			// onActivityResult.
			Intent searchIntent=new Intent(this, CellSearchActivity.class);
			startActivityForResult(searchIntent, 0);
		}
	}

	private boolean[] layoutselect=null;
	
	private void resetdistance()
	{
		// Clears all ranging points and shows zero metres, whatever was measured before.
		overlayRanging.reset();
		tv_distance.setText("0 米");
	}

	@Override
	protected void onPause() 
	{
		// The map view gets the pause and resume events so it can stop and restart its own
		// rendering with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		try 
		{
			// The zoom and map centre are saved in degrees, the form init reads back; the try
			// keeps a failure here from skipping the cleanup below.
			mPreferences_mapinfo.edit().putFloat("zoomlevel", mMapView.getZoomLevel())
				.putFloat("latitude", mMapView.getMapCenter().getLatitudeE6()*1.0f/1E6f)
				.putFloat("longitude", mMapView.getMapCenter().getLongitudeE6()*1.0f/1E6f)
				.commit();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		if (mLocClient != null) 
		{
			// The listener is unregistered before the client stops, so no fix arrives after the
			// views are destroyed.
			mLocClient.unRegisterLocationListener(myListener); 
			mLocClient.stop(); 
		}
		if (mOffline != null)
		{
			mOffline.destroy();
		}
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	public class BLocationListenner implements BDLocationListener 
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// A null fix is ignored and the previous position stays.
			if (location == null) return;
			try 
			{
				// The new fix is compared with the previous one before locData is overwritten; a
				// jump of more than 200 m reloads cell data around the new position.
				if(DistanceUtil.getDistance(new GeoPoint((int) (locData.latitude *1e6), (int)(locData.longitude *1e6)),
						new GeoPoint((int) (location.getLatitude() *1e6), (int)(location.getLongitude() *1e6)))>200)
				{
					loadData();
				}
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				// Only the 2G/3G serving-cell line is redrawn with the new position here; the LTE
				// marker is updated by the telephony callbacks.
				if (curGeoPoint!=null) 
				{
					overlayMainCell.updateItem(BaseMapView.this,curGeoPoint,new GeoPoint((int) (locData.latitude *1e6), (int) (locData.longitude * 1e6)));
				}
 				locationOverlay.setData(locData);
				// In follow mode each fix recentres the map on the device.
				if(IsNeedToLocaltion){
					mMapController.animateTo(new GeoPoint((int) (locData.latitude *1e6), (int) (locData.longitude *1e6)));
				}
				mMapView.refresh();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}

	public void setLocData(LocationData locData)
	{
		// Fields are copied into the existing locData, so code holding that object sees the new
		// position.
		this.locData.latitude = locData.latitude;
		this.locData.longitude = locData.longitude;
		this.locData.accuracy = locData.accuracy;
		this.locData.direction = locData.direction;
		locationOverlay.setData(locData);
		mMapView.refresh();
	}
	
	/**
	 * The raw X position of the latest touch-down.
	 */
	int originX = 0;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Shared by the box body and its four corners; the view's tag decides which edges move.
		boolean bRet = false;
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			mLastX = (int) event.getRawX();
			mLastY= (int) event.getRawY();
			originX=mLastX;
			// Returning true on touch-down is what makes the view receive the following move and
			// up events.
			bRet = true;
			break;
		case MotionEvent.ACTION_MOVE:
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRelativeLayout
					.getLayoutParams();
			// Deltas use raw screen coordinates, so moving the box under the finger does not
			// distort the next delta.
			int dx = (int) event.getRawX() - mLastX;
			int dy = (int) event.getRawY() - mLastY;
			mLastX = (int) event.getRawX();
			mLastY= (int) event.getRawY();
			if ( v.getTag().equals("relative_layout")) 
			{
				params.leftMargin += dx;
				params.topMargin += dy;
			} 
			else if (v.getTag().equals("top_left")) 
			{
				// Dragging the top-left corner moves the origin and resizes the opposite way; for
				// example dx = -20 and dy = -10 grow the box by 20 px wide and 10 px high while
				// shifting it up and left.
				params.leftMargin += dx;
				params.topMargin += dy;
				params.width -= dx;
				params.height -= dy;
			} 
			else if (v.getTag().equals("top_right")) 
			{
				params.topMargin += dy;
				params.width += dx;
				params.height -= dy;
			} 
			else if (v.getTag().equals("bottom_left")) 
			{
				params.leftMargin += dx;
				params.width -= dx;
				params.height += dy;
			} 
			else if (v.getTag().equals("bottom_right")) 
			{
				params.width += dx;
				params.height += dy;
			}
			
			// Size is clamped to the allowed area and to at least 100 px each way; for example a
			// height dragged down to 60 becomes 100.
			params.width=params.width>(int)mRect.width() ? (int)mRect.width():params.width;
			params.height=params.height>(int)mRect.height() ? (int)mRect.height() : params.height;
			
			params.width=params.width<100 ? 100:params.width;
			params.height=params.height<100 ? 100:(params.height);
			
			setSelection(params.leftMargin, params.topMargin, params.width,params.height);
			bRet = true;
			break;
		case MotionEvent.ACTION_UP:
			// Markers are listed again only when the finger is lifted, not on every move.
			if(ib_select.isSelected()){
				getRectLatLng();
			}
			bRet = true;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		}
		return bRet;
	}
	
	private void setSelection(int x, int y, int w, int h)
    {
        int max_w = (int) mRect.width();
        int max_h = (int) mRect.height();

        // Width and height are clamped to mRect, then x and y so the whole box stays inside; for
        // example with a 1080 px wide area and w = 400, x = 900 is lowered to x_max = 680.
        if (w > max_w) w = max_w;
        else if (w < 0) w = 0;
        if (h > max_h) h = max_h;
        else if (h < 0) h = 0;

        int x_min = (int) mRect.left;
        int y_min = (int) mRect.top;
        int x_max = (int) mRect.right - w;
        int y_max = (int) mRect.bottom - h;

        if (x < x_min) x = x_min;
        else if (x > x_max) x = x_max;
        if (y < y_min) y = y_min;
        else if (y > y_max) y = y_max;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
        // Right and bottom margins take up the rest of the area, so the box keeps the clamped
        // size; for x = 680 and w = 400 in 1080 px the right margin is 0.
        params.setMargins(x, y, (int) mRect.width() - w - x, (int) mRect.height() - h - y);
        mRelativeLayout.requestLayout();
    }
	
	@Override
	public void onGetOfflineMapState(int arg0, int arg1)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The menu item id 0 is what onMenuItemSelected checks to open the offline map download
		// screen.
		menu.add(0,0,0,"离线地图");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		if(item.getItemId()==0)
		{
			Intent intent=new Intent(this, OfflineMapDownloadView.class);
			startActivity(intent);
			forword();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The menu key is consumed without calling super when this activity runs inside a parent
		// activity; on its own it goes to the base class.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			if(getParent()==null){
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected int getMinZoomLevel()
	{
		// Below this zoom level loadData removes the cell layers instead of requesting data.
		return getResources().getInteger(R.integer.map_minzoomlevel);
	}
	
	public List<String> getShowOverlayNames()
	{
		// Returns the display names of the rows whose State is true, in menu order.
		List<String> names=new ArrayList<String>();
		for(HashMap<String, Object> map:layoutMenuList)
		{
			if((Boolean)map.get("State")) names.add(map.get("Name").toString());
		}
		return names;
	}
	/**
	 * Hook that subclasses can override to return false, which stops all cell data loading and
	 * hides the layer button.
	 */
	public boolean needLoadData(){return true;}
	
	public void loadData()
	{
		// Requests only run when data is wanted, the zoom is at least the minimum and the screen
		// overlaps the fixed area from getSG_Temp; if the screen is outside that area, the
		// overlays are neither added nor removed.
		if(needLoadData())
		{
			if(mMapView.getZoomLevel()>=getMinZoomLevel())
			{
				if(checkSreenIsInData(getSG_Temp(),getSG()))
				{
					List<String> names=getShowOverlayNames();
					if(names.contains(OVERLAY_GSM_NAME))
					{
						overlayItemGSM.addToMapView();
						// For each enabled layer, the grid ids from Tools.getSG2 for the fixed
						// area and the screen are filtered against that layer's cache and joined
						// with commas; for example ids 12, 13 and 14 with 13 cached give "12,14".
						List<Integer> list=Tools.getSG2(getSG_Temp(), getSG());
						String strsgids="";
						for (int i = 0; i < list.size(); i++)
						{
							if(!gsmcelllists.containsKey(list.get(i).toString()))
							{
								strsgids+=(strsgids.length()>0? ",":"")+list.get(i);
							}
						}
						// When all ids are cached, no request is sent and the markers already held
						// by the overlay are reused.
						if(strsgids.length()>0)
						{
							queryData(strsgids, MAP_GSM_URL);
						}
					}
					else
					{
    				overlayItemGSM.removeSelf();
					}
					
					if(names.contains(OVERLAY_TD_NAME))
					{
						overlayItemTD.addToMapView();
						List<Integer> list=Tools.getSG2(getSG_Temp(), getSG());
						String strsgids="";
						for (int i = 0; i < list.size(); i++) 
						{
							if(!tdcelllists.containsKey(list.get(i).toString()))
							{
								strsgids+=(strsgids.length()>0? ",":"")+list.get(i);
							}
						}
						if(strsgids.length()>0)
						{
							queryData(strsgids, MAP_TD_URL);
						}
					}
					else
					{
						overlayItemTD.removeSelf();
					}
					
					if(names.contains(OVERLAY_LTE_NAME))
					{
						overlayItemLTE.addToMapView();
						List<Integer> list=Tools.getSG2(getSG_Temp(), getSG());
						String strsgids="";
						for (int i = 0; i < list.size(); i++) 
						{
							if(!ltecelllists.containsKey(list.get(i).toString()))
							{
								strsgids+=(strsgids.length()>0? ",":"")+list.get(i);
							}
						}
						if(strsgids.length()>0)
						{
							queryData(strsgids, MAP_LTE_URL);
						}
					}
					else
					{
						overlayItemLTE.removeSelf();
					}
					
					// The serving-cell markers are redrawn only when a position is known and the
					// layer is enabled; otherwise both are removed.
					if(names.contains(OVERLAY_CURRCELL_NAME))
					{
						if (curGeoPoint!=null)
						{
							if(locData!=null) overlayMainCell.updateItem(this,curGeoPoint,new GeoPoint((int) (locData.latitude *1e6), (int) ( locData.longitude *1e6)));
						}
						if (curGeoPoint_lte!=null) 
						{
							if(locData!=null) overlayMainCell_lte.updateItem(this,curGeoPoint_lte,new GeoPoint((int) (locData.latitude *1e6), (int) ( locData.longitude *1e6)));
						}
					}
					else
					{
						overlayMainCell.removeSelf();
						overlayMainCell_lte.removeSelf();
					}
				}
			}
			else
			{
				// Below the minimum zoom the three cell layers and the 2G/3G serving-cell marker
				// are removed; the caches stay, so zooming back in does not request the same ids
				// again.
				overlayItemGSM.removeSelf();
				overlayItemTD.removeSelf();
				overlayItemLTE.removeSelf();
				overlayMainCell.removeSelf();
			}
			// Whenever the selection is active, its list is recomputed against the layers just
			// added or removed.
			if(ib_select.isSelected())
				getRectLatLng();
		}
	}

	public void queryData(String strsgids,String url)
	{
		// Sends the grid ids, the current 2G/3G lac and ci, the flags Indoor=1, Outdoor=1 and
		// ZFcell=0, and the sg_zoom resource value; the reply comes back to handleMessage.
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("strsgids", strsgids);
		params.put("Lac", PhoneInfoUtil.getLac(this));
		params.put("Ci", PhoneInfoUtil.getCid(this));
		params.put("Indoor",1);
		params.put("Outdoor",1);
		params.put("ZFcell",0);
		params.put("zoom",getResources().getInteger(R.integer.sg_zoom));
		MyLog.d("awen","map request:"+params.toString());
		NetWorkUtil.getInstance().startOneHttpRequestWithParamsWithoutShowProgress(this,new MtnosHttpHandler(this, this), url, params);
	}
	
	protected SG getSG_Temp()
	{
		// The fixed bounds are parsed from string resources as doubles, and M and N come from
		// integer resources; this is the area loadData checks the screen against.
		SG sg = new SG();
		sg.LngMax=Double.valueOf(getResources().getString(R.dimen.longitude_max));
		sg.LngMin=Double.valueOf(getResources().getString(R.dimen.longitude_min));
		sg.LatMax=Double.valueOf(getResources().getString(R.dimen.latitude_max));
		sg.LatMin=Double.valueOf(getResources().getString(R.dimen.latitude_min));
		
		sg.M=getResources().getInteger(R.integer.sg_m);
		sg.N=getResources().getInteger(R.integer.sg_n);
		return sg;
	}
	
	public SG getSG() 
	{
		// Refreshes the public screen-bound fields first, so the returned bounds match the current
		// view; M and N keep their default values.
		getScreenLngLat();
		SG sg = new SG();
		sg.LatMax = maxLat;
		sg.LatMin = minLat;
		sg.LngMax = maxLng;
		sg.LngMin = minLng;
		return sg;
	}

	public double maxLng, minLng, maxLat, minLat;
	
	public void getScreenLngLat() 
	{
		try 
		{
			// If the map view or its centre is missing, the previous bounds are rebuilt from their
			// own centre and half-spans, so they stay unchanged.
			double centerlng=(maxLng+minLng)/2.0,centerlat=(maxLat+minLat)/2.0;
			double lngspan=(maxLng-minLng)/2.0,latspan=(maxLat-minLat)/2.0;
			if(mMapView!=null&&mMapView.getMapCenter()!=null)
			{
				centerlng=mMapView.getMapCenter().getLongitudeE6(); //地图中心点经度	
				centerlat=mMapView.getMapCenter().getLatitudeE6(); //地图中心点纬度	
				lngspan=mMapView.getLongitudeSpan()/2; //地图经度跨度	
				latspan=mMapView.getLatitudeSpan()/2; // 地图纬度跨度
			}
			// Centre and spans are in GeoPoint units, so the result is scaled back to degrees; for
			// example a centre of 116397000 with half-span 10000 gives minLng 116.387 and maxLng
			// 116.407.
			minLng = (centerlng - lngspan) * 1e-6;
			maxLng = (centerlng + lngspan) * 1e-6;
			minLat = (centerlat - latspan) * 1e-6;
			maxLat = (centerlat + latspan) * 1e-6;
		} catch (Exception e) 
		{
			MyLog.e("GetScreenLngLat", "错误");
		}
	}
	
	public boolean checkSreenIsInData(SG sg, SG fsg) 
	{
		boolean isIn = true;
		// The boxes only fail to overlap when one lies strictly beyond the other; touching edges
		// count as overlapping, so fixed latitudes 30 to 32 and a screen from 32 to 33 still pass.
		if (fsg.LatMax < sg.LatMin || fsg.LatMin > sg.LatMax || fsg.LngMax < sg.LngMin || fsg.LngMin > sg.LngMax) 
		{
			System.out.println("当前(LatMax:" + fsg.LatMax + ",LatMin:"+ fsg.LatMin + ",LngMax:" + fsg.LngMax + ",LngMin:"+ fsg.LngMin);
			System.out.println("标准(LatMax:" + sg.LatMax + ",LatMin:"+ sg.LatMin + ",LngMax:" + sg.LngMax + ",LngMin:"+ sg.LngMin);
			System.out.println("超出范围~~~~~~~~~~~");
			isIn = false;
		}
		return isIn;
	}

	@Override
	public boolean handleMessage(Message msg) 
	{
		// Replies that arrive while the activity is finishing are consumed without touching views
		// or caches.
		if(isFinishing())
		{
			return true;
		}
		else if(msg.what==MAP_GSM_URL.hashCode())
		{
			JSONObject obj=(JSONObject)msg.obj;
			try 
			{
				if(obj!=null)
				{
					// getJSONObject throws when "Datas" is missing; the JSONException is caught
					// and the message is still reported as handled.
					JSONObject jobj=obj.getJSONObject("Datas");
					if(jobj!=null)
					{
						JSONArray jarraynames=jobj.names();
						for(int index=0;index<jarraynames.length();index++)
						{
							// Each key in "Datas" is a grid id; ids already cached are skipped, so
							// a repeated reply cannot add the same markers twice.
							if(!gsmcelllists.containsKey(jarraynames.get(index)))
							{
								HashMap<String, List<MarkerInfo>> tmpmap=new HashMap<String, List<MarkerInfo>>();
								if(jobj.optJSONArray(jarraynames.optString(index))!=null)
								{
									JSONArray jarray=jobj.optJSONArray(jarraynames.getString(index));
									List<MarkerInfo> list=new ArrayList<MarkerInfo>();
									for(int i=0;i<jarray.length();i++)
									{
										// Each row holds name, lac, ci, longitude, latitude,
										// direction, pdtype and bstype at indexes 0 to 7.
										JSONArray jarraytmp=jarray.optJSONArray(i);
										MarkerInfo markerInfo=new MarkerInfo();
										markerInfo.setCellname(jarraytmp.optString(0));
										markerInfo.setLac(jarraytmp.optInt(1));
										markerInfo.setCi(jarraytmp.optInt(2));
										// Coordinates are divided by 10 into GeoPoint units and
										// converted from WGS84 to Baidu coordinates, so markers
										// are stored in the same units as the map projection.
										markerInfo.setLongitude(jarraytmp.optInt(3)/10);
										markerInfo.setLatitude(jarraytmp.optInt(4)/10);
										
										GeoPoint gp=CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(markerInfo.getLatitude(), markerInfo.getLongitude()));
										markerInfo.setLatitude(gp.getLatitudeE6());
										markerInfo.setLongitude(gp.getLongitudeE6());
										markerInfo.setType("GSM");
										markerInfo.setDirection(jarraytmp.optInt(5));
										markerInfo.setPdtype(jarraytmp.optInt(6));
										markerInfo.setBstype(jarraytmp.optInt(7));
										list.add(markerInfo);
									}
									if(list.size()>0)
									{
										try 
										{
											overlayItemGSM.addOverlayItem(list);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// An id with no rows is cached as null, which still counts as
									// present for loadData.
									tmpmap.put(jarraynames.getString(index),list.size()>0?list:null);
								}
								else
								{
									tmpmap.put(jarraynames.getString(index),null);
								}
								gsmcelllists.putAll(tmpmap);
							}
						}
						// New markers may fall inside an active selection, so its list is rebuilt.
						if(ib_select.isSelected()){
							getRectLatLng();
						}
					}
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return true;
		} 
		else if(msg.what==MAP_TD_URL.hashCode())
		{
			// Same parsing as the GSM branch, filling the TD overlay and tdcelllists.
			JSONObject obj=(JSONObject)msg.obj;
			try 
			{
				if(obj!=null)
				{
					JSONObject jobj=obj.getJSONObject("Datas");
					if(jobj!=null)
					{
						JSONArray jarraynames=jobj.names();
						for(int index=0;index<jarraynames.length();index++)
						{
							if(!tdcelllists.containsKey(jarraynames.get(index)))
							{
								HashMap<String, List<MarkerInfo>> tmpmap=new HashMap<String, List<MarkerInfo>>();
								if(jobj.optJSONArray(jarraynames.optString(index))!=null)
								{
									JSONArray jarray=jobj.optJSONArray(jarraynames.getString(index));
									List<MarkerInfo> list=new ArrayList<MarkerInfo>();
									for(int i=0;i<jarray.length();i++)
									{
										JSONArray jarraytmp=jarray.optJSONArray(i);
										MarkerInfo markerInfo=new MarkerInfo();
										markerInfo.setCellname(jarraytmp.optString(0));
										markerInfo.setLac(jarraytmp.optInt(1));
										markerInfo.setCi(jarraytmp.optInt(2));
										markerInfo.setLongitude(jarraytmp.optInt(3)/10);
										markerInfo.setLatitude(jarraytmp.optInt(4)/10);
										
										GeoPoint gp=CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(markerInfo.getLatitude(), markerInfo.getLongitude()));
										markerInfo.setLatitude(gp.getLatitudeE6());
										markerInfo.setLongitude(gp.getLongitudeE6());
										markerInfo.setType("TD");
										markerInfo.setDirection(jarraytmp.optInt(5));
										markerInfo.setPdtype(jarraytmp.optInt(6));
										markerInfo.setBstype(jarraytmp.optInt(7));
										list.add(markerInfo);
									}
									if(list.size()>0)
									{
										try {
											overlayItemTD.addOverlayItem(list);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									tmpmap.put(jarraynames.getString(index),list.size()>0?list:null);
								}
								else
								{
									tmpmap.put(jarraynames.getString(index),null);
								}
								tdcelllists.putAll(tmpmap);
							}
						}
						if(ib_select.isSelected()){
							getRectLatLng();
						}
					}
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return true;
		}
		else if(msg.what==MAP_LTE_URL.hashCode())
		{
			// Same parsing as the GSM branch, filling the LTE overlay and ltecelllists.
			JSONObject obj=(JSONObject)msg.obj;
			try
			{
				if(obj!=null)
				{
					JSONObject jobj=obj.getJSONObject("Datas");
					if(jobj!=null)
					{
						JSONArray jarraynames=jobj.names();
						for(int index=0;index<jarraynames.length();index++)
						{
							if(!ltecelllists.containsKey(jarraynames.get(index)))
							{
								HashMap<String, List<MarkerInfo>> tmpmap=new HashMap<String, List<MarkerInfo>>();
								if(jobj.optJSONArray(jarraynames.optString(index))!=null)
								{
									JSONArray jarray=jobj.optJSONArray(jarraynames.getString(index));
									List<MarkerInfo> list=new ArrayList<MarkerInfo>();
									for(int i=0;i<jarray.length();i++)
									{
										JSONArray jarraytmp=jarray.optJSONArray(i);
										MarkerInfo markerInfo=new MarkerInfo();
										markerInfo.setCellname(jarraytmp.optString(0));
										markerInfo.setLac(jarraytmp.optInt(1));
										markerInfo.setCi(jarraytmp.optInt(2));
										markerInfo.setLongitude(jarraytmp.optInt(3)/10);
										markerInfo.setLatitude(jarraytmp.optInt(4)/10);
										GeoPoint gp=CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(markerInfo.getLatitude(), markerInfo.getLongitude()));
										markerInfo.setLatitude(gp.getLatitudeE6());
										markerInfo.setLongitude(gp.getLongitudeE6());
										markerInfo.setType("LTE");
										markerInfo.setDirection(jarraytmp.optInt(5));
										markerInfo.setPdtype(jarraytmp.optInt(6));
										markerInfo.setBstype(jarraytmp.optInt(7));
										list.add(markerInfo);
									}
									if(list.size()>0)
									{
										try {
											overlayItemLTE.addOverlayItem(list);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									tmpmap.put(jarraynames.getString(index),list.size()>0?list:null);
								}
								else
								{
									tmpmap.put(jarraynames.getString(index),null);
								}
								ltecelllists.putAll(tmpmap);
							}
						}
						if(ib_select.isSelected()){
							getRectLatLng();
						}
					}
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return true;
		}
		else if(msg.what=="23G".hashCode())
		{
			JSONObject job=(JSONObject)msg.obj;
			// job is printed before the null check, so a null result is logged as "null" before
			// the has("Datas") test runs.
			MyLog.e("result", job+"");
			if(job!=null&&job.has("Datas"))
			{
				try 
				{
					JSONObject cellJson=job.optJSONObject("Datas");
					if(cellJson!=null&&cellJson.length()!=0)
					{
						SharedPreferences lacci=getSharedPreferences("lacciinfo", Context.MODE_PRIVATE);
						// The cache value joins name, English name, LAC, CI, longitude and
						// latitude in the order getGeoPoint reads back.
						lacci.edit().putString(cellJson.optString("LAC")+"<&_&>"+cellJson.optString("CI"),
								cellJson.optString("小区名称")+"<&_&>"
								+cellJson.optString("小区英文名")+"<&_&>"
								+cellJson.optString("LAC")+"<&_&>"
								+cellJson.optString("CI")+"<&_&>"
								+cellJson.optString("经度")+"<&_&>"
								+cellJson.optString("纬度")).commit();
						// The marker moves only when the reply is for the cell the phone is on
						// now; a reply for a cell it has since left just fills the cache.
						if(PhoneInfoUtil.getLac(this)==cellJson.optInt("LAC")&&PhoneInfoUtil.getCid(this)==cellJson.optInt("CI"))
						{
							GeoPoint gp=CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(cellJson.optInt("纬度")/10, cellJson.optInt("经度")/10));
							curGeoPoint=gp;
							if(locData!=null) overlayMainCell.updateItem(this,curGeoPoint,new GeoPoint((int) (locData.latitude *1e6), (int) ( locData.longitude *1e6)));
						}
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return true;
		}
		else if(msg.what=="LTE".hashCode())
		{
			JSONObject job=(JSONObject)msg.obj;
			MyLog.e("result", job+"");
			if(job!=null&&job.has("Datas"))
			{
				try
				{
					JSONObject cellJson=job.optJSONObject("Datas");
					if(cellJson!=null&&cellJson.length()!=0)
					{
						// LTE replies go to "tacciinfo", keyed by the LAC and CI fields of the
						// reply, which the LTE lookups fill with tac and eci.
						SharedPreferences taccid=this.getSharedPreferences("tacciinfo", Context.MODE_PRIVATE);
						taccid.edit().putString(cellJson.optString("LAC")+"<&_&>"+cellJson.optString("CI"),
								cellJson.optString("小区名称")+"<&_&>"
								+cellJson.optString("小区英文名")+"<&_&>"
								+cellJson.optString("LAC")+"<&_&>"
								+cellJson.optString("CI")+"<&_&>"
								+cellJson.optString("经度")+"<&_&>"
								+cellJson.optString("纬度")).commit();
						// Compared as strings with the current tac and eci, since those fields
						// hold text.
						if(tac.equals(cellJson.optString("LAC"))&&eci.equals(cellJson.optString("CI")))
						{
							GeoPoint gp=CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(cellJson.optInt("纬度")/10, cellJson.optInt("经度")/10));
							curGeoPoint_lte=gp;
							if(locData!=null) overlayMainCell_lte.updateItem(this,curGeoPoint_lte,new GeoPoint((int) (locData.latitude *1e6), (int) ( locData.longitude *1e6)));
						}
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return true;
		}
		// Any other message code goes to BaseActivity's handling.
		return super.handleMessage(msg);
	}
	
	public List<HashMap<String, Object>> getTapData(GeoPoint gp)
	{
		List<HashMap<String, Object>> data=new ArrayList<HashMap<String, Object>>();
		// The current 2G/3G ids decide which GSM or TD row gets the serving-cell icon.
		int lac=PhoneInfoUtil.getLac(this),ci=PhoneInfoUtil.getCid(this);
		if(mMapView.getOverlays().contains(overlayItemGSM))
		{
			for(MarkerInfo markerInfo:overlayItemGSM.getItems())
			{
				// Only markers within intoucharea's small box around the tap point are listed,
				// from layers currently on the map.
				if(intoucharea(markerInfo.getLongitude(), markerInfo.getLatitude(), gp))
				{
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("cellname", markerInfo.getCellname()+"(GSM)");
					map.put("markerinfo", markerInfo);
					if(markerInfo.getBstype()==MarkerInfo.BsType.Indoor){
						map.put("type",String.format("基站类型:%s\nLAC:%d\t\tCI:%d", 	"室内",
								markerInfo.getLac(),markerInfo.getCi()));
					}else{
						map.put("type", String.format("基站类型:%s\t\t方向角:%d\t\t频点:%d\nLAC:%d\t\tCI:%d", "室外",markerInfo.getDirection() ,markerInfo.getPdtype() ,
								markerInfo.getLac(),markerInfo.getCi()));
					}
					if(markerInfo.getLac()==lac&&markerInfo.getCi()==ci)
						map.put("img", R.drawable.bg_marker_currcell);
					else
						map.put("img",overlayItemGSM.getMarker(markerInfo));
					data.add(map);
				}
			}
		}
		if(mMapView.getOverlays().contains(overlayItemTD))
		{
			for(MarkerInfo markerInfo:overlayItemTD.getItems())
			{
				if(intoucharea(markerInfo.getLongitude(), markerInfo.getLatitude(), gp))
				{
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("cellname", markerInfo.getCellname()+"(TD)");
					map.put("markerinfo", markerInfo);
					if(markerInfo.getBstype()==MarkerInfo.BsType.Indoor){
						map.put("type",String.format("基站类型:%s\nLAC:%d\t\tCI:%d", 	"室内",
								markerInfo.getLac(),markerInfo.getCi()));
					}else{
						map.put("type", String.format("基站类型:%s\t\t方向角:%d\t\t频点:%d\nLAC:%d\t\tCI:%d", "室外",markerInfo.getDirection() ,markerInfo.getPdtype() , 
								markerInfo.getLac(),markerInfo.getCi()));
					}
					if(markerInfo.getLac()==lac&&markerInfo.getCi()==ci)
						map.put("img", R.drawable.bg_marker_currcell);
					else
						map.put("img",overlayItemTD.getMarker(markerInfo));
					data.add(map);
				}
			}
		}
		if(mMapView.getOverlays().contains(overlayItemLTE))
		{
			for(MarkerInfo markerInfo:overlayItemLTE.getItems())
			{
				if(intoucharea(markerInfo.getLongitude(), markerInfo.getLatitude(), gp))
				{
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("cellname", markerInfo.getCellname()+"(LTE)");
					map.put("markerinfo", markerInfo);
					if(markerInfo.getBstype()==MarkerInfo.BsType.Indoor){
						// The LTE cell id is shown as its quotient and remainder by 256; for
						// example 1715004 is shown as "6699-60".
						map.put("type",String.format("基站类型:%s\nTAC:%d\t\tECI:%s", 	"室内",
								markerInfo.getLac(),(markerInfo.getCi()/256)+"-"+(markerInfo.getCi()%256)));
					}else{
						map.put("type", String.format("基站类型:%s\t\t方向角:%d\t\t频点:%d\nTAC:%d\t\tECI:%s", "室外",markerInfo.getDirection() ,markerInfo.getPdtype() ,
							markerInfo.getLac(),(markerInfo.getCi()/256)+"-"+(markerInfo.getCi()%256)));
					}
					int lte_tac=0,lte_ci=0;
					try 
					{
						// The loop does not stop early, so the last LTE entry in the list decides
						// the serving LTE cell; a failure leaves both at 0.
						List<CellInfo> cellInfos=MtnosBaseApplication.getInstance().getBaseInfo().getCellInfoList();
						if(cellInfos!=null)
						{
							for(CellInfo cellInfo:cellInfos)
							{
								if(cellInfo instanceof CellInfoLte)
								{
									lte_tac=((CellInfoLte)cellInfo).getCellIdentity().getTac();
									lte_ci=((CellInfoLte)cellInfo).getCellIdentity().getCi();
								}
							}
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					if(markerInfo.getLac()==lte_tac&&markerInfo.getCi()==lte_ci)
						map.put("img", R.drawable.bg_marker_currcell);
					else
						map.put("img",overlayItemLTE.getMarker(markerInfo));
					data.add(map);
				}
			}
		}
		return data;
	}
	
	/**
	 * 当前点击位置获取的第一个标记
	 */
	public MarkerInfo getFirstTapData(GeoPoint gp)
	{
		// Layers are checked in the order GSM, TD, LTE, and only those on the map; the first
		// marker hit is returned, or null when none is.
		if(mMapView.getOverlays().contains(overlayItemGSM))
		{
			for(MarkerInfo markerInfo:overlayItemGSM.getItems())
			{
				if(intoucharea(markerInfo.getLongitude(), markerInfo.getLatitude(), gp))
				{
					return markerInfo;
				}
			}
		}
		if(mMapView.getOverlays().contains(overlayItemTD))
		{
			for(MarkerInfo markerInfo:overlayItemTD.getItems())
			{
				if(intoucharea(markerInfo.getLongitude(), markerInfo.getLatitude(), gp))
				{
					return markerInfo;
				}
			}
		}
		if(mMapView.getOverlays().contains(overlayItemLTE))
		{
			for(MarkerInfo markerInfo:overlayItemLTE.getItems())
			{
				if(intoucharea(markerInfo.getLongitude(), markerInfo.getLatitude(), gp))
				{
					return markerInfo;
				}
			}
		}
		return null;
	}
	
	@Override
	public void OnTap(GeoPoint gp)
	{
		// A tap with no markers nearby opens nothing; otherwise every nearby marker becomes a row
		// in a read-only dialog.
		if(gp!=null)
		{
			List<HashMap<String, Object>> data=getTapData(gp);
			
			if(data!=null&&data.size()>0)
			{
				SimpleAdapter mAdapter=new SimpleAdapter(this, data, R.layout.listformat_map_tap, 
						new String[] {"cellname","type","img"}, 
						new int[] {R.id.tv_cellname,R.id.tv_type,R.id.img});
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
				mBuilder.setTitle("该位置信息");  
				mBuilder.setAdapter(mAdapter, null);
				mBuilder.setNegativeButton("确定", null);
				mBuilder.create();
				mBuilder.show();
			}
		}
	}

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: 10 shows a chosen search result and 11 removes
		// the search overlay.
		switch (resultCode) 
		{
		case 10:
			// The work is posted to the handler and so runs after onActivityResult has returned.
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					final int position=data.getIntExtra("position", 0);
					if(!mMapView.getOverlays().contains(overitemSearch))
					{
						mMapView.getOverlays().add(overitemSearch);
					}
					// Reads the static result list of CellSearchActivity at the returned position,
					// or 0 when the extra is missing, and centres the map on it.
					GeoPoint gp=new GeoPoint(CellSearchActivity.ls.get(position).getLatitude(),CellSearchActivity.ls.get(position).getLongitude());
					mMapController.setCenter(gp);
					overitemSearch.setData(CellSearchActivity.ls);
					// Message 101 goes to handleMessage through the handler.
					handler.sendEmptyMessage(101);
				}
			};
			handler.post(r);
			break;
		case 11:
			if(mMapView.getOverlays().contains(overitemSearch))
			{
				mMapView.getOverlays().remove(overitemSearch);
				mMapView.refresh();
			}
			break;
		}
	}
	
	/**
	 * 判断是否在点击范围内
	 */
	public static boolean intoucharea(int longitude,int latitude,GeoPoint gp)
	{
		// A marker counts as tapped when both coordinates are strictly within 200 GeoPoint units
		// of the tap; for example a tap at longitude 116397000 accepts 116396801 to 116397199.
		return longitude>gp.getLongitudeE6()-200&&longitude<gp.getLongitudeE6()+200
				&&latitude>gp.getLatitudeE6()-200&&latitude<gp.getLatitudeE6()+200;
	}

	
	/**
	 * Built with this activity as callback, so messages sent or posted here reach handleMessage on
	 * the thread that created the activity.
	 */
	private Handler handler=new Handler(this);
}
