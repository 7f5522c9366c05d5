/*
 * Replays a recorded signal trajectory on a map for the id passed in the "rebackid" extra. Shortly
 * after creation it reads the rows for type "23G" from SignalacquisitionDB and draws every row
 * with positive coordinates as an MGeoPoint on the line overlay, then moves the map to the first
 * point. Touching the line asks the cell overlay to query neighbour data for the touched point,
 * and touching elsewhere hides its popup. The back button and the back key both leave through
 * back().
 */
package cn.cytenix.netrecord.voice;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.SignalacquisitionDB;
import cn.cytenix.netrecord.map.BaseMapView;
import cn.cytenix.netrecord.map.MGeoPoint;
import cn.cytenix.netrecord.map.OnTouchLineListener;
import cn.cytenix.netrecord.map.OverlayMainNrelCell;
import cn.cytenix.netrecord.map.OverlayRebackLine;
import cn.cytenix.netrecord.ui.IToast;

public class VoiceTestRebackView extends BaseMapView {
    private String rebackid = null;
    private Button btn_back;
    private OverlayRebackLine overlayRebackLine;
    private OverlayMainNrelCell overlayMainNrelCell;

    private RadioGroup radioGroup;

    private Handler mHandler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before the base onCreate runs, so rebackid is already set when any
        // base setup uses this instance.
        rebackid = getIntent().getStringExtra("rebackid");
        super.onCreate(savedInstanceState);
        // Loading is posted with a 200 ms delay on the main handler, so it runs after onCreate has
        // returned.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                loadData("23G", true);
            }
        }, 200);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.covertestrebackview);
    }

    @Override
    public boolean needLoadData() {
        // Answers false to the base class; this screen loads its own data through loadData.
        return false;
    }

    @Override
    protected void init() {
        super.init();
        btn_back = (Button) findViewById(R.id.back);
        // The line overlay is added before the cell overlay, so it comes first in the map's
        // overlay list.
        overlayRebackLine = new OverlayRebackLine(this, null, mMapView);
        mMapView.getOverlays().add(overlayRebackLine);
        overlayMainNrelCell = new OverlayMainNrelCell(this, null, mMapView);
        mMapView.getOverlays().add(overlayMainNrelCell);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setVisibility(View.GONE);
    }

    private void loadData(String type, boolean moveToFirst) {
        // A missing id only shows a toast, but the moveToFirst step below still runs on the empty
        // line overlay.
        if (rebackid == null) {
            IToast.show(this, "没有数据回放", 16.0F);
        } else {
            Cursor cursor = SignalacquisitionDB.Query_forreback(VoiceTestRebackView.this, rebackid, type);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            // A row is drawn only when both coordinate columns are positive; zero
                            // or negative values are skipped.
                            if (cursor.getDouble(5) > 0 && cursor.getDouble(6) > 0) {
                                // Column 6 becomes the first MGeoPoint argument and column 5 the
                                // second, each scaled by 1E6 and truncated to int, so 116.404
                                // becomes 116404000.
                                MGeoPoint mgp = new MGeoPoint((int) (cursor.getDouble(6) * 1E6), (int) (cursor.getDouble(5) * 1E6));
                                mgp.setRxlev(cursor.getInt(4));
                                mgp.setLac(cursor.getInt(2));
                                mgp.setCi(cursor.getInt(3));
                                mgp.setNrelString(cursor.getString(8));
                                mgp.setType(cursor.getString(0));
                                mgp.setNetworktype(cursor.getString(9));
                                mgp.setTime(cursor.getString(7));
                                overlayRebackLine.drawTrajectory(mgp);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops drawing at the failing row; the points already drawn
                    // stay, and the cursor is still closed below.
                    e.printStackTrace();
                }

            }
            if (cursor != null) {
                cursor.close();
            }
        }
        if (moveToFirst) {
            overlayRebackLine.moveToFirstPoint();
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        btn_back.setOnClickListener(this);
        overlayRebackLine.setOnTouchLineListener(new OnTouchLineListener() {

            @Override
            public void OnTouchLine(MGeoPoint mgp) {
                overlayMainNrelCell.queryNrel(mgp);
            }

            @Override
            public void OnTouchOutOfLine() {
                overlayMainNrelCell.hidePop();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            back();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to the same back() as the button and consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
