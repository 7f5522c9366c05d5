package cn.cytenix.netrecord.covertest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.map.BaseMapView;
import cn.cytenix.netrecord.map.MGeoPoint;
import cn.cytenix.netrecord.map.OverlayRebackLine;

import com.baidu.mapapi.map.LocationData;

import java.util.ArrayList;
import java.util.List;

/**
 * The live map of a running coverage test, embedded in CoverTestMainView. It draws the points
 * the test broadcasts (CHANGE), starts the track afresh on RESET and moves the own position on
 * LOCATION. A long press on the map asks the host for full screen (100001); Back in full screen
 * leaves it (100002).
 */
public class CovertestRealTimeRebackView extends BaseMapView {
    public static final String ACTION_CHANGE = "cn.cytenix.netrecord.covertest.CHANGE";
    public static final String ACTION_RESET = "cn.cytenix.netrecord.covertest.RESET";
    public static final String ACTION_LOCATION = "cn.cytenix.netrecord.covertest.LOCATION";

    private Handler mHander;
    private boolean fullScreen = false;
    private OverlayRebackLine overlayRebackLine;
    private RadioGroup radioGroup;
    // Every point of the run, so that switching the shown type can redraw its track.
    private List<MGeoPoint> points = new ArrayList<MGeoPoint>();

    public void setHander(Handler handler) {
        mHander = handler;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.covertestrealtimerebackview);
    }

    @Override
    protected void init() {
        super.init();
        overlayRebackLine = new OverlayRebackLine(this, null, mMapView);
        mMapView.getOverlays().add(overlayRebackLine);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE);
        filter.addAction(ACTION_RESET);
        filter.addAction(ACTION_LOCATION);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void addListener() {
        super.addListener();
        // The map takes every touch itself, so the long press is read alongside it.
        final GestureDetector longPress = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                if (!fullScreen && mHander != null) {
                    fullScreen = true;
                    mHander.sendEmptyMessage(100001);
                }
            }
        });
        mMapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                longPress.onTouchEvent(event);
                return false;
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                overlayRebackLine.reset();
                String type = getCheckedType();
                for (MGeoPoint mgp : points) {
                    if (mgp.getType().equals(type))
                        overlayRebackLine.drawTrajectory(mgp);
                }
            }
        });
    }

    private String getCheckedType() {
        View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        return checked != null ? checked.getTag().toString() : MGeoPoint.Type._23G;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_RESET.equals(intent.getAction())) {
                points.clear();
                overlayRebackLine.reset();
            } else if (ACTION_CHANGE.equals(intent.getAction())) {
                MGeoPoint mgp = new MGeoPoint(intent.getIntExtra("latitude", 0), intent.getIntExtra("longitude", 0));
                mgp.setLac(intent.getIntExtra("lac", -1));
                mgp.setCi(intent.getIntExtra("ci", -1));
                mgp.setRxlev(intent.getIntExtra("rxlev", 0));
                mgp.setType(intent.getStringExtra("type"));
                mgp.setRadius(intent.getFloatExtra("radius", 0));
                mgp.setNetworktype(intent.getStringExtra("nettype"));
                mgp.setTime(intent.getStringExtra("time"));
                points.add(mgp);
                if (mgp.getType().equals(getCheckedType()))
                    overlayRebackLine.drawTrajectory(mgp);
            } else if (ACTION_LOCATION.equals(intent.getAction())) {
                LocationData locData = new LocationData();
                locData.latitude = intent.getDoubleExtra("latitude", 0);
                locData.longitude = intent.getDoubleExtra("longitude", 0);
                locData.accuracy = intent.getFloatExtra("accuracy", 0);
                locData.direction = intent.getFloatExtra("direction", 0);
                setLocData(locData);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen) {
            fullScreen = false;
            if (mHander != null)
                mHander.sendEmptyMessage(100002);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
