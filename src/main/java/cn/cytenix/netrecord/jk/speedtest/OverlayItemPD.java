/*
 * Keeps a growing list of MarkerInfo records and shows them as colored markers on a Baidu map
 * overlay. addOverlayItem appends records and builds items only for the new ones. addToMapView
 * attaches the overlay and builds items for the whole list, and removeSelf detaches it and clears
 * its items while keeping the list. Item building is posted to a Handler and added in batches of
 * at most 100, with a map refresh after each batch. A tap stores every record at the tapped spot
 * in shared GISMapView state and shows a popup for the first.
 */
package cn.cytenix.netrecord.jk.speedtest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.jk.map.GISMapView;
import cn.cytenix.netrecord.map.MarkerInfo;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OverlayItemPD extends ItemizedOverlay<OverlayItem> {
    private Context mContext;
    private List<MarkerInfo> markerlist = new ArrayList<MarkerInfo>();
    private MapView mapview;
    /**
     * Created on the constructing thread, so posted work runs on that thread's looper.
     */
    private Handler mHandler = new Handler();

    public OverlayItemPD(Drawable marker, MapView mapview, Context context) {
        super(marker, mapview);
        mContext = context;
        this.mapview = mapview;
    }

    public int getMarker(MarkerInfo m) {
        // Returns the same drawable whatever record is passed.
        int markerid = R.drawable.mark_jiake;
        return markerid;
    }

    public void addToMapView() {
        // The contains check keeps the overlay from being added twice and its items from being
        // built twice.
        if (!mapview.getOverlays().contains(OverlayItemPD.this)) {
            mapview.getOverlays().add(OverlayItemPD.this);
            initItems(markerlist);
        }
    }

    public void removeSelf() {
        if (mapview.getOverlays().contains(this)) {
            mapview.getOverlays().remove(this);
            removeAll();
        }
    }

    /**
     * 获得所有Marker
     */
    public List<MarkerInfo> getItems() {
        return markerlist;
    }

    /**
     * 将marker信息按速率着色后分批加入地图（每批最多100个）
     */
    private synchronized void initItems(final List<MarkerInfo> markerlist) {
        // Colors by avgspeed divided by 8: positive and below 2048 is red, 2048 up to 10240 is
        // yellow, 10240 and above is green, and zero or negative is black; e.g. 40000 gives 5000,
        // yellow.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                List<OverlayItem> items = new ArrayList<OverlayItem>();
                for (int i = 0; i < markerlist.size(); i++) {
                    MarkerInfo mm = markerlist.get(i);

                    GeoPoint gp = new GeoPoint(mm.getLatitude(), mm.getLongitude());
                    OverlayItem oi = new OverlayItem(gp, "", "");

                    if (mm.getAvgspeed() / 8.0 < 2 * 1024 && mm.getAvgspeed() > 0) {
                        oi.setMarker(mContext.getResources().getDrawable(R.drawable.mark_red));
                    } else if (mm.getAvgspeed() / 8.0 >= 2 * 1024 && mm.getAvgspeed() / 8.0 < 10 * 1024) {
                        oi.setMarker(mContext.getResources().getDrawable(R.drawable.mark_yellow));
                    } else if (mm.getAvgspeed() / 8.0 >= 10) {
                        oi.setMarker(mContext.getResources().getDrawable(R.drawable.mark_green));
                    } else {
                        oi.setMarker(mContext.getResources().getDrawable(R.drawable.mark_black));
                    }
                    oi.setAnchor(1);
                    items.add(oi);
                    // Flushes every 100 items, so each addItem call and refresh handles a bounded
                    // batch.
                    if (items.size() >= 100) {
                        addItems(items);
                        items.clear();
                    }
                }
                if (items.size() > 0) {
                    addItems(items);
                }
            }
        });
    }

    private synchronized void addItems(List<OverlayItem> items) {
        try {
            addItem(items);
            mapview.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加一组marker并显示到地图上
     */
    public void addOverlayItem(List<MarkerInfo> markerlist) {
        if (markerlist != null) {
            // New records join the stored list, but only they are turned into items, so items
            // already on the map are not added again.
            this.markerlist.addAll(markerlist);
            initItems(markerlist);
        }
    }

    @Override
    protected boolean onTap(int i) {
        GeoPoint pt = getItem(i).getPoint();
        // Resets the shared list and index, then gathers every record whose coordinates equal the
        // tapped point after integer division by 100. Returns true so the tap counts as handled.
        GISMapView.touchmarkerlist.clear();
        GISMapView.touchcount = 0;
        for (int m = 0; m < markerlist.size(); m++) {
            if (markerlist.get(m).getLatitude() / 100 == pt.getLatitudeE6() / 100 && markerlist.get(m).getLongitude() / 100 == pt.getLongitudeE6() / 100) {
                MarkerInfo mi = markerlist.get(m);
                GISMapView.touchmarkerlist.add(mi);
            }
        }
        if (GISMapView.touchmarkerlist.size() > 0) {
            GISMapView.textviewcellname.setText(GISMapView.touchmarkerlist.get(GISMapView.touchcount).getCellname());
            GISMapView.popupOverlay.showPopup(GISMapView.mPopView, pt, 0);
        }
        return true;
    }

    @Override
    public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        // Any tap on the map hides the popup before the default handling runs.
        GISMapView.popupOverlay.hidePop();
        return super.onTap(geoPoint, mapView);
    }

}
