/*
 * Shows past speed-test records as colored markers on a Baidu map. init reads summary records from
 * the history database and centers the map on the last record in the array whose end coordinates
 * are both nonzero. It then hands the whole array to OverItemT. OverItemT merges records that fall
 * into the same 1000-unit coordinate cell into one marker and keeps a list of start times and
 * speeds for each cell. Tapping a marker lists that cell's records in a dialog, and choosing one
 * opens HistoryDetail for its start time. The map view is assigned only in init, and each
 * lifecycle override forwards to it.
 */
package cn.cytenix.netrecord.jk.speedtest;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.jk.ui.DialogView;
import cn.cytenix.util.Tools;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史记录地图
 */
public class HistoryMap extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Assigned in init and used by every lifecycle override below, so those callbacks depend on
     * init having run in onCreate.
     */
    MapView mapView;

    /**
     * Replaced in init by the query result; that result is checked for null before use.
     */
    private JSONArray jarrayrecord = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The shared BMapManager lives on the application object, so it is created and initialized
        // at most once, and before setContentView inflates the layout that holds the map view.
        MtnosBaseApplication app = (MtnosBaseApplication) this.getApplication();
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(new MtnosBaseApplication.MyGeneralListener());
        }
        super.onCreate(savedInstanceState);
        setContentView();
        init();
        addListener();

    }

    /**
     * onPause()通常用于暂停动画、存储程序状态等，onResume()
     * 与onPause()相对应，应该在这里恢复动画、更新状态等。它在两种场景下被调用：
     1. 当Activity第一次创建并呈现在用户面前时；
     2. 当使已经在后台的Activity恢复到前台并呈现给用户时。
     */
    @Override
    protected void onPause() {
        // Pause and resume are forwarded to the map view so the map follows the activity's
        // lifecycle.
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
        // Releases the map view before the activity itself is torn down.
        mapView.destroy();
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves and restores its own state in the same bundle as the activity.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mapView.onRestoreInstanceState(savedInstanceState);
    }

    public void setContentView() {
        setContentView(R.layout.history_map_jk);
    }

    public void init() {

        ((TextView) HistoryMap.this.findViewById(R.id.tv_title)).setText("测试地点");

        // The database is opened only for this one query and closed right after it.
        final SQLiteDatabase db = new SQLiteHelperOfHistoryRecord(this).getReadableDatabase();
        jarrayrecord = HistoryDB.querySummury(db, 1);
        db.close();

        mapView = (MapView) this.findViewById(R.id.bmapView);
        mapView.setBuiltInZoomControls(true);


        MapController mMapController = mapView.getController();

        // Walks from the end of the array and stops at the first record with both end coordinates
        // nonzero, centering there at zoom 16; if none qualifies, the map keeps its default
        // center. A record that throws, such as one without a general object, is logged and
        // skipped.
        if (jarrayrecord != null) {
            for (int i = jarrayrecord.length() - 1; i >= 0; i--) {
                try {
                    JSONObject jobj = jarrayrecord.getJSONObject(i);
                    final int lat = jobj.optJSONObject("general").optInt("latitude_baidu_end");
                    final int lng = jobj.optJSONObject("general").optInt("longitude_baidu_end");

                    if (lat == 0 || lng == 0 || lat == 0 || lng == 0) {
                        continue;
                    } else {
                        GeoPoint centerPoint = new GeoPoint(lat, lng);
                        mMapController.setCenter(centerPoint);
                        mMapController.setZoom(16);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // A null default marker is passed because every item gets its own colored marker in the
        // constructor.
        OverItemT itemOverlay = new OverItemT(this, mapView, jarrayrecord, null);
        mapView.getOverlays().add(itemOverlay);
    }

    public void addListener() {
        findViewById(R.id.ib_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {

            back();
        }
    }

    /**
     * 图标标注
     */
    public class OverItemT extends ItemizedOverlay<OverlayItem> {

        /**
         * Fixed at 1, so FormatUnit always receives true here.
         */
        private int ybType = 1;
        /**
         * Markers in creation order; onTap indexes into this list with the tapped position.
         */
        private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
        /**
         * Maps a cell key to one time/speed row per record in that cell, in reverse array order.
         */
        private HashMap<String, ArrayList<HashMap<String, String>>> mTimeMap = new HashMap<String, ArrayList<HashMap<String, String>>>();
        /**
         * Indexed by getSpeedLevel, which returns 0 to 4, one entry per level.
         */
        private int[] colorMarkers = {R.drawable.color_level1, R.drawable.color_level2, R.drawable.color_level3, R.drawable.color_level4, R.drawable.color_level5};
        private Context mContext;

        public OverItemT(Context context, MapView mapview,
                         JSONArray jarrayrecord, Drawable marker) {
            super(marker, mapview);
            this.mContext = context;

            if (jarrayrecord != null) {
                HashMap<String, Integer> countMap = new HashMap<String, Integer>();
                HashMap<String, GeoPoint> pointMap = new HashMap<String, GeoPoint>();

                // Records are read from last to first, so in each cell the record nearest the end
                // of the array sets the marker's position and color, and the others only add rows.
                for (int i = jarrayrecord.length() - 1; i >= 0; i--) {
                    try {
                        JSONObject jobj = jarrayrecord.getJSONObject(i).optJSONObject("general");
                        JSONArray jarray = jarrayrecord.getJSONObject(i).optJSONArray("http");

                        int lat = jobj.optInt("latitude_baidu_end");
                        int lng = jobj.optInt("longitude_baidu_end");
                        String timeStr = jobj.optString("starttime");
                        GeoPoint point;

                        // A record with either end coordinate zero gets no marker and no rows.
                        if (lat == 0 || lng == 0 || lat == 0 || lng == 0) {
                            continue;
                        } else {
                            // Integer division truncates each coordinate to a multiple of 1000
                            // before the two are joined; e.g. 39915123 and 116404567 give the key
                            // 39915000116404000, so records in the same cell share one marker.
                            String latlngStr = String.format("%d%d", lat / 1000 * 1000, lng / 1000 * 1000);
                            long speed = 0, tmp;
                            // Takes the largest dl_speed among the record's http entries, or 0 if
                            // there are none; a missing http array throws and the record is
                            // skipped.
                            for (int m = 0; m < jarray.length(); m++) {
                                tmp = jarray.optJSONObject(m).optLong("dl_speed");
                                if (tmp > speed) {
                                    speed = tmp;
                                }
                            }

                            // A record in a cell that already has a marker only appends its time
                            // and speed row.
                            if (countMap.containsKey(latlngStr)) {
                                int count = countMap.get(latlngStr);
                                countMap.put(latlngStr, ++count);
                                ArrayList<HashMap<String, String>> tempArray = mTimeMap.get(latlngStr);
                                HashMap<String, String> tempHashMap = new HashMap<String, String>();
                                tempHashMap.put("time", timeStr);
                                tempHashMap.put("speed", "速率：" + Tools.FormatUnit(speed, this.ybType == 1));
                                tempArray.add(tempHashMap);

                            } else {
                                // The first record in a cell creates the cell's point, its row
                                // list and its marker.
                                countMap.put(latlngStr, 0);
                                point = new GeoPoint(lat, lng);
                                pointMap.put(latlngStr, point);

                                ArrayList<HashMap<String, String>> tempArray = new ArrayList<HashMap<String, String>>();
                                HashMap<String, String> tempHashMap = new HashMap<String, String>();
                                tempHashMap.put("time", timeStr);
                                tempHashMap.put("speed", "速率：" + Tools.FormatUnit(speed, this.ybType == 1));
                                tempArray.add(tempHashMap);
                                mTimeMap.put(latlngStr, tempArray);

                                // 进行颜色标示

                                int level = getSpeedLevel(speed, jobj.optString("networktype"));
                                // Title and snippet are both the cell key; onTap reads the snippet
                                // to find the cell's rows.
                                OverlayItem overlayItem = new OverlayItem(point, latlngStr, latlngStr);
                                overlayItem.setMarker(mContext.getResources().getDrawable(colorMarkers[level]));
                                overlayItem.setAnchor(2);
                                mGeoList.add(overlayItem);


                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // All markers are added in one call after the loop.
                addItem(mGeoList);
            }
        }

        /**
         * Multiplies the speed by 8, then picks one of five bands whose limits depend on the
         * network type: WIFI or LTE, GSM or CDMA, or anything else, including a missing type. E.g.
         * WIFI with 150 gives 1200, in [1000, 1500), so level 2; GSM with 5 gives 40, level 1;
         * another type with 100 gives 800, level 3.
         */
        private int getSpeedLevel(float speed, String typeStr) {
            speed = speed * 8;
            int level;
            if (typeStr.equalsIgnoreCase("WIFI") || typeStr.equalsIgnoreCase("LTE")) {
                if (speed < 0.5 * 1024) {
                    level = 0;
                } else if (speed >= 0.5 * 1024 && speed < 1000) {
                    level = 1;
                } else if (speed >= 1000 && speed < 1500) {
                    level = 2;
                } else if (speed >= 1500 && speed < 2500) {
                    level = 3;
                } else {
                    level = 4;
                }
            } else if (typeStr.equalsIgnoreCase("GSM") || typeStr.equalsIgnoreCase("CDMA")) {
                if (speed < 20) {
                    level = 0;
                } else if (speed >= 20 && speed < 50) {
                    level = 1;
                } else if (speed >= 50 && speed < 90) {
                    level = 2;
                } else if (speed >= 90 && speed < 150) {
                    level = 3;
                } else {
                    level = 4;
                }
            } else {
                if (speed < 100) {
                    level = 0;
                } else if (speed >= 100 && speed < 500) {
                    level = 1;
                } else if (speed >= 500 && speed < 800) {
                    level = 2;
                } else if (speed >= 800 && speed < 1100) {
                    level = 3;
                } else {
                    level = 4;
                }
            }

            return level;
        }

        @Override
        protected boolean onTap(int i) {

            // The snippet holds the cell key set in the constructor, which finds the rows for the
            // tapped marker.
            String key = mGeoList.get(i).getSnippet();

            // Copied so the adapter and the click handler share their own list.
            final ArrayList<HashMap<String, String>> timeArray = new ArrayList<HashMap<String, String>>(mTimeMap.get(key));

            SimpleAdapter adapter = new SimpleAdapter(mContext, timeArray,
                    R.layout.history_map_listview_test_item, new String[]{
                    "time", "speed"}, new int[]{ R.id.text1, R.id.text2
            });
            final DialogView dv = new DialogView(mContext);
            ListView lv = new ListView(mContext);
            // Transparent cache hint, a one-pixel divider in the line color and no fading edge.
            lv.setCacheColorHint(0x00000000);
            lv.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.linecolor)));
            lv.setDividerHeight(1);
            lv.setFadingEdgeLength(0);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {

                    // Closes the dialog, then opens HistoryDetail with the chosen row's start time
                    // as the time extra.
                    dv.dismiss();
                    Intent intent = new Intent(mContext, HistoryDetail.class);

                    HashMap<String, String> tempHashMap = timeArray.get(position);
                    intent.putExtra("time", tempHashMap.get("time"));
                    mContext.startActivity(intent);
                    forword();

                }
            });
            dv.setcontent(lv);
            dv.setTitle("选择查看测速记录详情");
            dv.setCancel(null);
            dv.setOk(null);
            dv.show();

            return super.onTap(i);
        }

    }
}
