/*
 * Draws base-station markers on a Baidu MapView, one OverlayItem per MarkerInfo, using an indoor
 * icon or one of 36 outdoor icons picked by the marker's direction. Markers build up in
 * markerlist. addToMapView attaches the overlay and builds items from the whole list, while
 * addOverlayItem appends to the list and, if the overlay is already attached, builds items only
 * for the new entries. Items are built in a Runnable posted to mHandler and added in batches of
 * 100, with a map refresh after each batch. removeSelf detaches the overlay and drops its items
 * but keeps markerlist, so a later addToMapView rebuilds every marker.
 */
package cn.cytenix.netrecord.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.MyLog;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OverlayItemTD extends ItemizedOverlay<OverlayItem> {
   
  /**
   * Every MarkerInfo ever added, kept so the items can be rebuilt after removeSelf and
   * addToMapView.
   */
  private List<MarkerInfo> markerlist=new ArrayList<MarkerInfo>();
  /**
   * Outdoor icons in 10-degree steps, index 0 to 35, loaded in the constructor in the same order
   * as marker_out_resids.
   */
  private Drawable[] marker_out=null;
  /**
   * Resource ids in the same order as marker_out, so an index picks the same icon in getMarker and
   * in initItems.
   */
  private int[] marker_out_resids= new int[] {
    R.drawable.markertd_out_00,
    R.drawable.markertd_out_10,
    R.drawable.markertd_out_20,
    R.drawable.markertd_out_30,
    R.drawable.markertd_out_40,
    R.drawable.markertd_out_50,
    R.drawable.markertd_out_60,
    R.drawable.markertd_out_70,
    R.drawable.markertd_out_80,
    R.drawable.markertd_out_90,
    R.drawable.markertd_out_100,
    R.drawable.markertd_out_110,
    R.drawable.markertd_out_120,
    R.drawable.markertd_out_130,
    R.drawable.markertd_out_140,
    R.drawable.markertd_out_150,
    R.drawable.markertd_out_160,
    R.drawable.markertd_out_170,
    R.drawable.markertd_out_180,
    R.drawable.markertd_out_190,
    R.drawable.markertd_out_200,
    R.drawable.markertd_out_210,
    R.drawable.markertd_out_220,
    R.drawable.markertd_out_230,
    R.drawable.markertd_out_240,
    R.drawable.markertd_out_250,
    R.drawable.markertd_out_260,
    R.drawable.markertd_out_270,
    R.drawable.markertd_out_280,
    R.drawable.markertd_out_290,
    R.drawable.markertd_out_300,
    R.drawable.markertd_out_310,
    R.drawable.markertd_out_320,
    R.drawable.markertd_out_330,
    R.drawable.markertd_out_340,
    R.drawable.markertd_out_350};
  private Drawable markerindoor=null;
  /**
   * Created on the constructing thread, so posted item-building work runs on that thread's looper.
   */
  private Handler mHandler=new Handler();
  private Context mContext;
  private MapView mapview;
  private OnTapListener mOnTapListener=null;
  
  /**
   * Loads all 36 outdoor drawables and the indoor drawable once, so item building only indexes
   * arrays.
   */
  public OverlayItemTD(Drawable drawable,MapView mapView,Context context)
  {
            
    super(drawable,mapView);//调用父类的构造函数
    mContext=context;
    mapview=mapView;
    marker_out=new Drawable[] {
       mContext.getResources().getDrawable(R.drawable.markertd_out_00),
       mContext.getResources().getDrawable(R.drawable.markertd_out_10),
       mContext.getResources().getDrawable(R.drawable.markertd_out_20),
       mContext.getResources().getDrawable(R.drawable.markertd_out_30),
       mContext.getResources().getDrawable(R.drawable.markertd_out_40),
       mContext.getResources().getDrawable(R.drawable.markertd_out_50),
       mContext.getResources().getDrawable(R.drawable.markertd_out_60),
       mContext.getResources().getDrawable(R.drawable.markertd_out_70),
       mContext.getResources().getDrawable(R.drawable.markertd_out_80),
       mContext.getResources().getDrawable(R.drawable.markertd_out_90),
       mContext.getResources().getDrawable(R.drawable.markertd_out_100),
       mContext.getResources().getDrawable(R.drawable.markertd_out_110),
       mContext.getResources().getDrawable(R.drawable.markertd_out_120),
       mContext.getResources().getDrawable(R.drawable.markertd_out_130),
       mContext.getResources().getDrawable(R.drawable.markertd_out_140),
       mContext.getResources().getDrawable(R.drawable.markertd_out_150),
       mContext.getResources().getDrawable(R.drawable.markertd_out_160),
       mContext.getResources().getDrawable(R.drawable.markertd_out_170),
       mContext.getResources().getDrawable(R.drawable.markertd_out_180),
       mContext.getResources().getDrawable(R.drawable.markertd_out_190),
       mContext.getResources().getDrawable(R.drawable.markertd_out_200),
       mContext.getResources().getDrawable(R.drawable.markertd_out_210),
       mContext.getResources().getDrawable(R.drawable.markertd_out_220),
       mContext.getResources().getDrawable(R.drawable.markertd_out_230),
       mContext.getResources().getDrawable(R.drawable.markertd_out_240),
       mContext.getResources().getDrawable(R.drawable.markertd_out_250),
       mContext.getResources().getDrawable(R.drawable.markertd_out_260),
       mContext.getResources().getDrawable(R.drawable.markertd_out_270),
       mContext.getResources().getDrawable(R.drawable.markertd_out_280),
       mContext.getResources().getDrawable(R.drawable.markertd_out_290),
       mContext.getResources().getDrawable(R.drawable.markertd_out_300),
       mContext.getResources().getDrawable(R.drawable.markertd_out_310),
       mContext.getResources().getDrawable(R.drawable.markertd_out_320),
       mContext.getResources().getDrawable(R.drawable.markertd_out_330),
       mContext.getResources().getDrawable(R.drawable.markertd_out_340),
       mContext.getResources().getDrawable(R.drawable.markertd_out_350)};
       markerindoor=mContext.getResources().getDrawable(R.drawable.markertd_indoor);
  }
  /**
   * Returns a drawable resource id rather than a Drawable: the indoor id, or the outdoor id for
   * the direction's 10-degree step.
   */
  public int getMarker(MarkerInfo markerInfo)
  {
	  int makerid=1;
	  if (markerInfo.getBstype()==MarkerInfo.BsType.Indoor)
	  {
		  //标注了室内属性设置显示室内图标
		  makerid=R.drawable.markertd_indoor;
	  }
	  else
	  {
		  // The remainder keeps its sign in Java, so abs gives the index: direction 355 gives 35,
		  // and -45 gives -45 % 360 = -45, then -4, then 4.
		  makerid=Math.abs((markerInfo.getDirection() % 360) / 10);
		  makerid=marker_out_resids[makerid];
	  }
	  return makerid;
  }
 
//添加当前的OverlayItem物件到地图上
  public void addToMapView()
  {
    // The contains check makes repeated calls harmless, so items are built only once per attach.
    if (!mapview.getOverlays().contains(OverlayItemTD.this)) {
      mapview.getOverlays().add(OverlayItemTD.this);
      // Builds items from the whole accumulated list, including markers added while the overlay
      // was detached.
      initItems(markerlist);//第一次执行初始化所有的OverlayItem物件，以后OverlayItem数据可增量加入
    }
    
  }
  public void removeSelf() {
    if (mapview.getOverlays().contains(OverlayItemTD.this)) {
    	mapview.getOverlays().remove(OverlayItemTD.this);
    	// Only the drawn items are removed; markerlist keeps its entries.
    	removeAll();
    }
  }

  /**
   * Returns the live list, not a copy, so callers' changes affect later rebuilds.
   */
  public List<MarkerInfo> getItems(){
    return markerlist;
  }
  /**
   * The list is read later, when the posted Runnable runs, not during this call.
   */
  private synchronized void initItems(final List<MarkerInfo> markerlist)
  {
    
    mHandler.post( new Runnable(){
      @Override
      public void run() {
        List<OverlayItem> items=new ArrayList<OverlayItem>();
        for (MarkerInfo markerInfo : markerlist)
        {
          GeoPoint gp=new GeoPoint(markerInfo.getLatitude(),markerInfo.getLongitude());
          OverlayItem oi= new OverlayItem(gp,"","");
          // Same direction-to-index rule as getMarker, used here as an index into the preloaded
          // Drawables.
          int makerid=Math.abs((markerInfo.getDirection() % 360) / 10);
          oi.setMarker(markerInfo.getBstype() == MarkerInfo.BsType.Indoor ? markerindoor : marker_out[makerid]);
          // Anchor value 1 is passed to the SDK for every item.
          oi.setAnchor(1);
          items.add(oi);
          // 每满100个批量加入一次
          if (items.size() >= 100){
            // For example, 250 markers are added as 100, 100 and 50, with three refreshes.
            addItems(items);
            items.clear();
          }
        }
        // Flushes the last partial batch; an empty list adds nothing and skips the refresh.
        if (items.size() > 0){
          addItems(items);
        }

        
      
      }  
    }); 
  } 
  /**
   * Adds one batch and refreshes the map; an exception is printed and that batch is lost, but the
   * loop goes on with the next batch.
   */
  private synchronized void addItems(List<OverlayItem> items){
        try {
          addItem(items);
          mapview.refresh();
        } catch (Exception e) {
          e.printStackTrace();
        }
  }  
  public void addOverlayItem(List<MarkerInfo> markerlist){
    if(markerlist!=null){
      // New markers are kept in markerlist for a later rebuild, and only the new ones are turned
      // into items while the overlay is on the map. A null list is ignored.
      this.markerlist.addAll(markerlist);
      if (mapview.getOverlays().contains(OverlayItemTD.this)) {
        initItems(markerlist);
      }
    }
    
  }

  @Override
	protected boolean onTap(int index)
	{
		MyLog.d("maplog", "TD->onTap1");
		if(mOnTapListener!=null)
		{
			mOnTapListener.OnTap(getItem(index).getPoint());
		}
		// Returns true whether or not a listener is set.
		return true;
	}
  public void setOnTapListener(OnTapListener l)
  {
	  mOnTapListener=l;
  }
 
}
