package cn.cytenix.netrecord.covertest;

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

/**
 * Replays a stored coverage test on the map. The radio group picks which track is drawn: the
 * 2/3G signal, the LTE signal or the LTE SINR; each button carries its type as its tag.
 */
public class CovertestRebackView extends BaseMapView {
    private String rebackid = null;
    private Button btn_back;
    private OverlayRebackLine overlayRebackLine;
    private OverlayMainNrelCell overlayMainNrelCell;

    private RadioGroup radioGroup;

    private Handler mHandler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        // rebackid has to be read before super.onCreate, which runs init and addListener.
        rebackid = getIntent().getStringExtra("rebackid");
        super.onCreate(savedInstanceState);
        // Loading is held back 200 ms, after the map and overlays are set up in init.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                loadData(getCheckedType(), true);
            }
        }, 200);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.covertestrebackview);
    }

    @Override
    public boolean needLoadData() {
        return false;
    }

    @Override
    protected void init() {
        super.init();
        btn_back = (Button) findViewById(R.id.back);
        overlayRebackLine = new OverlayRebackLine(this, null, mMapView);
        mMapView.getOverlays().add(overlayRebackLine);
        overlayMainNrelCell = new OverlayMainNrelCell(this, null, mMapView);
        mMapView.getOverlays().add(overlayMainNrelCell);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    private String getCheckedType() {
        View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        return checked != null ? checked.getTag().toString() : MGeoPoint.Type._23G;
    }

    private void loadData(String type, boolean moveToFirst) {
        if (rebackid == null) {
            IToast.show(this, "没有数据回放", 16.0F);
        } else {
            Cursor cursor = SignalacquisitionDB.Query_forreback(CovertestRebackView.this, rebackid, type);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // Points without a fix (zero latitude or longitude) are not drawn.
                        if (cursor.getDouble(5) > 0 && cursor.getDouble(6) > 0) {
                            MGeoPoint mgp = new MGeoPoint((int) (cursor.getDouble(6) * 1E6), (int) (cursor.getDouble(5) * 1E6));
                            mgp.setRxlev(cursor.getInt(4));
                            mgp.setLac(cursor.getInt(2));
                            // LTE rows keep the cell as "enb-cid"; it is joined back into one id.
                            String ci = cursor.getString(3);
                            if (ci != null && ci.contains("-")) {
                                String[] parts = ci.split("-");
                                mgp.setCi(Integer.parseInt(parts[0]) * 256 + Integer.parseInt(parts[1]));
                            } else {
                                mgp.setCi(cursor.getInt(3));
                            }
                            mgp.setNrelString(cursor.getString(8));
                            mgp.setType(cursor.getString(0));
                            mgp.setNetworktype(cursor.getString(9));
                            mgp.setTime(cursor.getString(7));
                            overlayRebackLine.drawTrajectory(mgp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                overlayMainNrelCell.hidePop();
                overlayRebackLine.reset();
                loadData(getCheckedType(), false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            back();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
