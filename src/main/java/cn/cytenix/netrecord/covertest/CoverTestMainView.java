/*
 * Runs a timed radio coverage test: a bound GeneralService supplies cell ids, signal levels and
 * location fixes, and this activity group charts them, shows one summary row per serving cell, and
 * stores geotagged samples in SignalacquisitionDB. A polling thread started in onCreate sends
 * HANDLER_RXLEV every acquisitionFrequency ms to refresh the chart and rows. Once a test starts, a
 * one-second ticker sends HANDLER_TIME, which samples at the chosen frequency, adds up distance
 * from accurate fixes, broadcasts points to the embedded map activity and writes rows on worker
 * threads. stopTest writes the session summary, then DoneFile zips every stored row and starts the
 * upload service. The `exit` flag stops every loop, and the selected state of btn_scan marks a
 * running test; onStartTest and stopTest need mService to be bound already.
 */
package cn.cytenix.netrecord.covertest;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BasePagerAdapter;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.IMtnosBaseInfoNotify;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.MtnosBaseInfoObservable;
import cn.cytenix.netrecord.base.MtnosBaseInfoObserver;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.db.SignalacquisitionDB;
import cn.cytenix.netrecord.map.MGeoPoint;
import cn.cytenix.netrecord.ui.HelperPopupWindow;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.OnDelTouchListener;
import cn.cytenix.netrecord.ui.RxlevChartView;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.ProvinceLacInfo;
import cn.cytenix.util.ScreenManager;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its IMtnosBaseInfoNotify callbacks update the GSM/CDMA and LTE identity labels, the LTE signal
 * text and the set of pager pages. The map view is another activity hosted through the local
 * activity manager, and it receives data only through the broadcasts sent below.
 */
public class CoverTestMainView extends ActivityGroup implements IMtnosBaseInfoNotify {
    /**
     * Sampling interval in milliseconds. It is the sleep time of both polling threads and the
     * divisor that gates HANDLER_TIME. It is static, and onCreate reloads it from preferences each
     * time, so the field default only holds until then.
     */
    private static int acquisitionFrequency = 1000;
    /**
     * Test length in seconds, compared with `time` on every HANDLER_TIME tick. onCreate replaces
     * it with the stored preference, whose default is 30*60 rather than this initializer.
     */
    private static int acquisitionLength = 60 * 60;
    /**
     * Local storage limit shown on the settings page. stopTest reads the SAVEDATA_CAPACITY
     * preference directly instead of this field.
     */
    private static int recordCapacity = 20;
    private boolean mBound;
    private boolean fullScreen = false;
    /**
     * stopTest shows this dialog and the HANDLER_DONEDATAEND branch dismisses it once DoneFile has
     * finished or the JSON step has failed.
     */
    private static ProgressDialog mProgressDialog = null;
    private PowerManager.WakeLock wakeLock;
    /**
     * Extra key/value pairs copied into generalObj at stop time; they can overwrite keys already
     * set there. setExtension may pass null, and stopTest then skips the merge.
     */
    private HashMap<String, Object> extension = new HashMap<String, Object>();
    /**
     * Set when HANDLER_TIME sees a cell change. The next HANDLER_RXLEV tick consumes it to mark a
     * divider in the chart.
     */
    private boolean isDivideLine = false;

    public void setExtension(HashMap<String, Object> extension) {
        this.extension = extension;
    }

    private String showName;
    private String dataType;
    /**
     * Start time in milliseconds as a string. It tags every stored sample, names the .dat and .zip
     * files, and is parsed back with Long.valueOf to get the test duration.
     */
    private String testid = "";
    /**
     * Upper bound on the fix radius from the service. A fix counts only when 0 < radius <
     * validRadius, for distance, map broadcasts and the first seed point alike. onCreate
     * overwrites the default from a resource.
     */
    private int validRadius = 100;

    /**
     * Returns an empty string while the service is unbound, for example before onServiceConnected
     * or after onDestroy.
     */
    protected String getBaiduAddr() {
        return mService != null ? mService.getAddr() : "";
    }

    /**
     * Hook for a user-entered test address; stopTest stores its result under "address", so this
     * base version always stores "".
     */
    protected String getAddr() {
        return "";
    }

    protected boolean isMustInputAddr() {
        return this.getResources().getBoolean(R.dimen.testaddr);
    }

    private SharedPreferences mPreferences;
    private TextView tv_title;
    private Button back;
    private TextView tv_time;
    private TextView tv_nettype;
    private TextView tv_cgi;

    private LinearLayout ll_list;
    private RelativeLayout rl_map;

    private TextView tv_distance;

    private TextView tv_rxlev;

    private Button btn_scan;
    private Button btn_switch;

    private RxlevChartView mRxlevChartView;

    private List<View> views = new ArrayList<View>();
    private LinearLayout ll_currcell;
    private LinearLayout ll_currltecell;
    private LinearLayout ll_nrelcell;
    private View view_currcell;
    private View view_currltecell;
    private View view_nrel;

    private TextView tv_page;
    private ViewPager mViewPager;
    private BasePagerAdapter basePagerAdapter;

    private Button btn_bottom_scan;
    private Button btn_bottom_history;
    private Button btn_bottom_setting;
    private RelativeLayout rl_scan_layout;
    private RelativeLayout rl_history_layout;
    private RelativeLayout rl_setting_layout;
    private RelativeLayout rl_timer;
    private TextView tv_timer;
    private RelativeLayout rl_af;
    private TextView tv_af;
    private RelativeLayout rl_submission;
    private TextView tv_submission;
    private RelativeLayout rl_recordcount;
    private TextView tv_recordcount;
    private ListView lv_history;
    private SignalacquisitionHistoryAdapter mAdapter_history;
    private List<HashMap<String, Object>> mList_history = new ArrayList<HashMap<String, Object>>();
    private RelativeLayout resultemtyLayouthistory;
    private LinearLayout linear_lte;
    private TextView tv_nettype_lte;
    private TextView tv_cgi_lte;
    private TextView tv_rxlev_lte;

    /**
     * Time in milliseconds when the current GSM cell was entered; the summary rows show (now -
     * lastchangtime)/1000 seconds.
     */
    private long lastchangtime = 0;
    /**
     * -1 means no cell has been recorded yet. HANDLER_TIME closes a cell row only when both the
     * old and the new ci are not -1.
     */
    private int lastci = -1;
    private int lastlac = -1;
    /**
     * Live GSM ids. onCellLocationChanged and HANDLER_RXLEV refresh them, and onStartTest copies
     * them into lastlac/lastci.
     */
    private int lac = -1;
    private int ci = -1;
    /**
     * LTE counterparts. tac and cid are refreshed only in HANDLER_RXLEV while the LTE panel is
     * visible, and HANDLER_TIME compares them with lasttac/lastcid.
     */
    private int lasttac = -1;
    private int lastcid = -1;
    private int tac = -1;
    private int cid = -1;
    private long lastchangtime_lte = 0;

    /**
     * Readings taken since the current cell was entered; both lists are cleared on a cell change.
     * The LTE list holds SINR values already divided by 10, not signal levels.
     */
    private List<Integer> rxlevlist = new ArrayList<Integer>();
    private List<Float> rxlevlist_lte = new ArrayList<Float>();

    /**
     * Elapsed test seconds. The ticker thread increments it and the main-thread handler reads and
     * resets it.
     */
    private int time = 0;
    /**
     * Previous accepted fix. The first accurate fix only seeds it, so distance grows from the
     * second accurate fix on.
     */
    private GeoPoint lastvalidGeoPoint = null;
    /**
     * Metres travelled. `+=` with the double from DistanceUtil narrows each step to int, so a 12.7
     * m step adds 12.
     */
    private int distance = 0;
    SharedPreferences sPreferences;
    /**
     * Two-digit zero padding for the clock, e.g. 5 → "05".
     */
    private DecimalFormat df = new DecimalFormat("00");
    /**
     * One-decimal format for history minutes and kilometres, e.g. 754 s / 60 = 12.566 → "12.6".
     */
    private DecimalFormat df2 = new DecimalFormat("#0.0");
    /**
     * Starts true and becomes false near the end of onCreate. It is set true again by onDestroy or
     * by confirming stop in back(). Every background loop polls it, and HANDLER_DONEDATAEND
     * finishes the activity only when it is true.
     */
    private boolean exit = true;
    private final int HANDLER_TIME_UPDATE = 1000, HANDLER_TIME = 100001, HANDLER_RXLEV = 100002,
            HANDLER_NREL = 100003, HANDLER_DONEDATAEND = 100005;// 回调

    /**
     * Chart windows of at most 60 points each. When LTE is hidden, -141 is appended to the LTE
     * series so both lists keep the same length and stay in step.
     */
    private ArrayList<Integer> dataList = new ArrayList<Integer>();
    private ArrayList<Integer> datalist_lte = new ArrayList<Integer>();
    /**
     * Static list owned by RxlevChartView, with one flag per chart slot. The code here removes
     * index 60 after inserting, so it needs at least 60 entries to be present.
     */
    private List<Boolean> divideLines = RxlevChartView.divideLines; // 分割线信号

    /**
     * Main-thread dispatcher. Only the ticker and polling threads post to it; all view updates and
     * state changes for a tick happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Redraws the HH:MM:SS clock from `time`.
            if (msg.what == HANDLER_TIME_UPDATE) {
                tv_time.setText(IntToTime(time));
            } else if (msg.what == HANDLER_RXLEV) {
                // Arrives every acquisitionFrequency ms whether or not a test is running. It does
                // nothing until the service is bound, and it only logs after exit is set.
                if (mService != null) {
                    MyLog.d("HANDLER_RXLEV", exit + "");
                    // Requests fresh cell location callbacks so the onCellLocationChanged and
                    // service values stay current.
                    CellLocation.requestLocationUpdate();
                    if (!exit) {
                        lac = mService.getLac();
                        ci = mService.getCi();
                        {
                            /*---------------------------------------画数据线---------------------------------------*/
                            if (dataList.size() >= 60) {
                                if (divideLines != null) {
                                    divideLines.remove(0);
                                    if (isDivideLine) {
                                        divideLines.add(59, true);
                                        isDivideLine = false;
                                    } else {
                                        divideLines.add(59, false);
                                    }
                                }
                            } else {
                                // While the window is still filling, the divider goes at the
                                // latest existing point (size-1) and the tail slot is removed so
                                // the flag list keeps its length. With no points yet, the pending
                                // divider waits for a later tick.
                                if (isDivideLine) {
                                    if (dataList.size() > 0) {
                                        divideLines.add(dataList.size() - 1, true);
                                        divideLines.remove(60);
                                        isDivideLine = false;
                                    }
                                }
                            }
                            // Trimming before appending keeps both chart lists at 60 points or
                            // fewer.
                            if (dataList.size() >= 60) {
                                dataList.remove(0);
                            }
							/*---------------------------------------画数据线---------------------------------------*/
                            if (datalist_lte.size() >= 60) {
                                datalist_lte.remove(0);
                            }
                            // LTE panel visibility, set in onDataConnectionStateChanged, serves
                            // throughout as the "data bearer is LTE" flag.
                            if (linear_lte.getVisibility() == View.VISIBLE) {
                                tac = mService.getLteTac();
                                cid = mService.getLteCid();
                                int tmp_lte = mService.getLteSignalStrength();
                                datalist_lte.add(tmp_lte);
                                MyLog.d("awen", "snr:" + mService.getLteSnr());
                                // A reading equal to any of the three listed values is not added
                                // to the statistics. Accepted values are scaled by 1/10, e.g. 125
                                // → 12.5.
                                if (mService.getLteSnr() != 214748368
                                        && mService.getLteSnr() != Integer.MAX_VALUE && mService.getLteSnr() != 0)
                                    rxlevlist_lte.add(mService.getLteSnr() / 10.0f);
                            } else {
                                datalist_lte.add(-141);
                            }

                            // One GSM reading feeds both the per-cell statistics and the chart
                            // window.
                            int tmp = mService.getSignalStrength();
                            rxlevlist.add(tmp);
                            dataList.add(tmp);
                            mRxlevChartView.update(dataList, datalist_lte);
                            // When the reported radio type is "LTE", the label shows "TD" if the
                            // service's LAC is greater than the ProvinceLacInfo threshold for this
                            // context, and "GSM" otherwise.
                            String nettype = PhoneInfoUtil.getRadioType(CoverTestMainView.this);
                            if (nettype.equals("LTE")) {
                                if (mService.getLac() > ProvinceLacInfo.getProvinceLac(CoverTestMainView.this))
                                    nettype = "TD";
                                else
                                    nettype = "GSM";
                            }
                            tv_nettype.setText(nettype);
                            tv_rxlev.setText("信号强度:" + tmp);

                            // During a test the top row of each cell list is the live row:
                            // removeItem drops child 0 and addItem inserts the refreshed row at
                            // index 0. Earlier rows stay below it.
                            if (btn_scan.isSelected()) {
                                // Elapsed time in the current cell, shown in whole seconds, e.g.
                                // 73500 ms → "73".
                                long nowtime = new Date().getTime();
                                long timedx = nowtime - lastchangtime;
                                int[] value = getMaxAndMin(rxlevlist);
                                int maxrxlev = value[0];
                                int minrxlev = value[1];
                                int avgrxlev = value[2];
                                removeItem(ll_currcell);
                                addItem(ll_currcell, R.layout.listformat_scan_cell,
                                        new String[]{(int) timedx / 1000 + "",
                                                lastci + "",
                                                maxrxlev + "",
                                                minrxlev + "",
                                                avgrxlev + "",},
                                        new int[]{R.id.tv_timedx, R.id.tv_ci, R.id.tv_maxrxlev, R.id.tv_minrxlev,
                                                R.id.tv_avgrxlev});
                                if (linear_lte.getVisibility() == View.VISIBLE) {
                                    nowtime = new Date().getTime();
                                    timedx = nowtime - lastchangtime_lte;
                                    float[] value1 = getMaxAndMinfloat(rxlevlist_lte);
                                    float maxrxlev1 = value1[0];
                                    float minrxlev1 = value1[1];
                                    float avgrxlev1 = value1[2];
                                    // Splits the LTE cell id into its upper bits and its low 8
                                    // bits, e.g. 0x1A2B03 → "6699-3".
                                    int enbid = cid >> 8;
                                    int c = cid & 0xff;
                                    removeItem(ll_currltecell);
                                    addItem(ll_currltecell, R.layout.listformat_scan_cell,
                                            new String[]{(int) timedx / 1000 + "",
                                                    enbid + "-" + c,
                                                    String.format("%.01f", maxrxlev1) + "",
                                                    String.format("%.01f", minrxlev1) + "",
                                                    String.format("%.01f", avgrxlev1) + "",},
                                            new int[]{R.id.tv_timedx, R.id.tv_ci, R.id.tv_maxrxlev, R.id.tv_minrxlev,
                                                    R.id.tv_avgrxlev});
                                }

                            }
                        }
                    }
                }
            } else if (msg.what == HANDLER_TIME) {
                // Sent once per second by the ticker from onStartTest. When the test length is
                // reached, the test is stopped here, just as the scan button would stop it.
                if (time >= acquisitionLength) {
                    btn_scan.setSelected(false);
                    time = 0;
                    IToast.show(CoverTestMainView.this, "采集完成!", 16);
                    stopTest();
                } else {
                    MyLog.d("awen", String.format("time:%d-af:%d", time, acquisitionFrequency));
                    // Only ticks whose elapsed milliseconds are a multiple of the frequency go on.
                    // With 3000 ms, time 3 gives 3000 % 3000 = 0 and samples, while time 4 gives
                    // 1000 and returns. Frequencies that are not multiples of 1000 would sample
                    // less often.
                    if (((time * 1000) % acquisitionFrequency) != 0) {
                        MyLog.infoWriteFile("time * 1000 % af=" + ((time * 1000) % acquisitionFrequency));
                        return;
                    }
                    // Without a bound service no sample is taken for this tick.
                    if (mService == null) {
                        MyLog.infoWriteFile("mService is null");
                        return;
                    }
                    // One snapshot of all service values. The final locals are captured by the
                    // storage thread so stored rows match what was broadcast on this tick.
                    final int baiduLat = mService.getBaiduLat();
                    final int baiduLng = mService.getBaiduLng();
                    final double baiduRadius = mService.getRadius();
                    int gsmlac = mService.getLac();
                    int gsmci = mService.getCi();
                    int ltetac = mService.getLteTac();
                    int lteci = mService.getLteCid();
                    int rxlev = mService.getSignalStrength();
                    int lterxlev = mService.getLteSignalStrength();
                    int ltesnr = mService.getLteSnr();
                    MyLog.d("awen", "误差：" + baiduRadius);
                    // The first fix inside the radius limit seeds the point. The next condition
                    // then adds 0 for that same point and updates the label.
                    if (lastvalidGeoPoint == null && baiduLat != 0 && baiduLng != 0 && baiduRadius > 0
                            && baiduRadius < validRadius)
                        lastvalidGeoPoint = new GeoPoint(baiduLat, baiduLng);
                    if (lastvalidGeoPoint != null && baiduRadius > 0 && baiduRadius < validRadius) {
                        GeoPoint gp = new GeoPoint(baiduLat, baiduLng);
                        distance += DistanceUtil.getDistance(lastvalidGeoPoint, gp);
                        lastvalidGeoPoint = gp;
                        // Distances of 1000 m or more are shown in kilometres with two decimals,
                        // e.g. 1534 → "1.53公里"; shorter ones in metres, e.g. "875米".
                        tv_distance.setText(String.format("里程:%s",
                                distance >= 1000 ? String.format("%.2f", distance * 0.001) + "公里" : distance + "米"));
                    }
                    MyLog.infoWriteFile(String.format("lat:%d\tlng:%d\tradius:%f", baiduLat, baiduLng, baiduRadius));
                    // Only accurate fixes reach the map. Each broadcast has its own try block so a
                    // failure building one point does not block the others.
                    if (baiduLat != 0 && baiduLng != 0 && baiduRadius > 0 && baiduRadius < validRadius) {
                        try {
                            MGeoPoint mgp = new MGeoPoint(baiduLat, baiduLng);
                            mgp.setRxlev(rxlev);
                            mgp.setLac(gsmlac);
                            mgp.setCi(gsmci);
                            mgp.setType("23G");
                            mgp.setRadius((float) baiduRadius);
                            mgp.setTime(DateTimeUtil.getCurrDateTimeStr());
                            if (linear_lte.getVisibility() == View.VISIBLE) {
                                // With LTE visible, the mapped TD/GSM label from tv_nettype is
                                // sent; otherwise the platform network type name from
                                // PhoneInfoUtil is sent.
                                mgp.setNetworktype(tv_nettype.getText().toString());
                            } else {
                                mgp.setNetworktype(PhoneInfoUtil.getMobileNetworkType(CoverTestMainView.this));
                            }
                            MyLog.infoWriteFile(mgp.toString());
                            sendBroadcastReceiver(mgp);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // On LTE, two more points go out at the same location: one carrying the
                        // LTE level and one carrying raw SINR in the rxlev field, told apart by
                        // type.
                        if (linear_lte.getVisibility() == View.VISIBLE) {
                            try {
                                MGeoPoint mgp = new MGeoPoint(baiduLat, baiduLng);
                                mgp.setRxlev(lterxlev);
                                mgp.setLac(ltetac);
                                mgp.setCi(lteci);
                                mgp.setType("LTE");
                                mgp.setRadius((float) baiduRadius);
                                mgp.setTime(DateTimeUtil.getCurrDateTimeStr());
                                mgp.setNetworktype(PhoneInfoUtil.getMobileNetworkType(CoverTestMainView.this));
                                MyLog.infoWriteFile(mgp.toString());
                                sendBroadcastReceiver(mgp);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            try {
                                MGeoPoint mgp = new MGeoPoint(baiduLat, baiduLng);
                                mgp.setRxlev(ltesnr);
                                mgp.setLac(ltetac);
                                mgp.setCi(lteci);
                                mgp.setType("SINR");
                                mgp.setRadius((float) baiduRadius);
                                mgp.setTime(DateTimeUtil.getCurrDateTimeStr());
                                mgp.setNetworktype(PhoneInfoUtil.getMobileNetworkType(CoverTestMainView.this));
                                MyLog.infoWriteFile(mgp.toString());
                                sendBroadcastReceiver(mgp);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    // GSM cell change: a divider is queued, a finished row for the cell being left
                    // goes to the top of the list, and the per-cell state resets. The next
                    // HANDLER_RXLEV tick replaces that top row with the new cell's live row.
                    if ((lastlac != gsmlac || lastci != gsmci) && gsmci != -1) {
                        isDivideLine = true;

                        long nowtime = new Date().getTime();
                        long timedx = nowtime - lastchangtime;
                        if (gsmci != -1 && lastci != -1) {
                            int[] value = getMaxAndMin(rxlevlist);
                            int maxrxlev = value[0];
                            int minrxlev = value[1];
                            int avgrxlev = value[2];
                            addItem(ll_currcell, R.layout.listformat_scan_cell,
                                    new String[]{(int) timedx / 1000 + "",
                                            lastci + "",
                                            maxrxlev + "",
                                            minrxlev + "",
                                            avgrxlev + "",},
                                    new int[]{R.id.tv_timedx, R.id.tv_ci, R.id.tv_maxrxlev, R.id.tv_minrxlev,
                                            R.id.tv_avgrxlev});
                        }
                        lastci = gsmci;
                        lastlac = gsmlac;
                        rxlevlist.clear();
                        lastchangtime = nowtime;
                    }
                    // The LTE change test uses the tac/cid fields refreshed by HANDLER_RXLEV, not
                    // this tick's ltetac/lteci snapshot.
                    if (linear_lte.getVisibility() == View.VISIBLE) {
                        if ((lasttac != tac || lastcid != cid) && cid != -1) {
                            isDivideLine = true;

                            long nowtime = new Date().getTime();
                            long timedx = nowtime - lastchangtime_lte;
                            if (cid != -1 && lastcid != -1) {
                                float[] value = getMaxAndMinfloat(rxlevlist_lte);
                                float maxrxlev = value[0];
                                float minrxlev = value[1];
                                float avgrxlev = value[2];
                                int enbid = lastcid >> 8;
                                int c = lastcid & 0xff;
                                addItem(ll_currltecell, R.layout.listformat_scan_cell,
                                        new String[]{(int) timedx / 1000 + "",
                                                enbid + "-" + c,
                                                String.format("%.01f", maxrxlev) + "",
                                                String.format("%.01f", minrxlev) + "",
                                                String.format("%.01f", avgrxlev) + "",},
                                        new int[]{R.id.tv_timedx, R.id.tv_ci, R.id.tv_maxrxlev, R.id.tv_minrxlev,
                                                R.id.tv_avgrxlev});
                            }
                            lastcid = cid;
                            lasttac = tac;
                            rxlevlist_lte.clear();
                            lastchangtime_lte = nowtime;
                        }
                    }

                    // Database writes run off the main thread. Running and exit are checked again
                    // because the test may have stopped after this tick was queued.
                    new Thread() {
                        @Override
                        public void run() {
                            if (btn_scan.isSelected() && !exit) {
                                String date = DateTimeUtil.getCurrDateTimeStr();
                                // Storage checks only for non-zero coordinates, not the fix
                                // radius, so inaccurate fixes are still stored. Coordinates are
                                // turned from E6 integers into degrees, e.g. 39915000 × 0.000001 =
                                // 39.915.
                                if (baiduLat != 0 && baiduLng != 0) {
                                    String nrelInfo = null;
                                    try {
                                        // nrelArray still holds the neighbour list from the
                                        // previous collectdata call, because this tick's
                                        // collectdata runs after these inserts.
                                        nrelInfo = nrelArray.toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (linear_lte.getVisibility() == View.VISIBLE) {
                                        SignalacquisitionDB.Insert_forreback(CoverTestMainView.this, "23G", testid,
                                                gsmlac, gsmci + "", rxlev, baiduLng * 0.000001, baiduLat * 0.000001, date, nrelInfo,
                                                tv_nettype.getText().toString());
                                        // The LTE cell is stored as "upper-bits-low-8-bits", as in
                                        // the summary rows; this local cid hides the field of the
                                        // same name.
                                        int enbid = lteci >> 8;
                                        int cid = lteci & 0xff;
                                        SignalacquisitionDB.Insert_forreback(CoverTestMainView.this, "LTE", testid,
                                                ltetac, enbid + "-" + cid, lterxlev, baiduLng * 0.000001, baiduLat * 0.000001, date,
                                                null, "LTE");
                                        SignalacquisitionDB.Insert_forreback(CoverTestMainView.this, "SINR", testid,
                                                ltetac, enbid + "-" + cid, ltesnr, baiduLng * 0.000001, baiduLat * 0.000001, date,
                                                null, "LTE");
                                    } else {
                                        SignalacquisitionDB.Insert_forreback(CoverTestMainView.this, "23G", testid,
                                                gsmlac, gsmci + "", rxlev, baiduLng * 0.000001, baiduLat * 0.000001, date, nrelInfo,
                                                PhoneInfoUtil.getMobileNetworkType(CoverTestMainView.this));
                                    }
                                }
                                // Appends this tick's full cell snapshot and neighbour list as
                                // JSON rows, which DoneFile later packs for upload.
                                collectdata();
                            }
                        }
                    }.start();
                }
            } else if (msg.what == HANDLER_DONEDATAEND) {
                // Reached after DoneFile ends or after stopTest fails on JSON. The activity closes
                // only when the user chose to stop through back().
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                if (exit) {
                    finish();
                    overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
                }
            }

        }
    };
    private Dialog dialog;
    int historyCi;

    /**
     * Only when the flag is true: it makes the application load base info if it isn't accessible
     * yet, then registers an observer for this activity. onDestroy removes that observer.
     */
    protected void accessBaseInfo(boolean bolFinish) {
        if (bolFinish) {
            if (!MtnosBaseApplication.getInstance().isBaseInfoAccessible())
                MtnosBaseApplication.getInstance().accessBaseInfo();
            baseInfoObserver = new MtnosBaseInfoObserver(this, new Handler());
            MtnosBaseInfoObservable.getInstance().addObserver(baseInfoObserver);
        }
    }

    protected String getClassName() {
        return this.getClass().getSimpleName();
    }

    private MtnosBaseInfoObserver baseInfoObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signalacquisitionview);
        showName = getIntent().getStringExtra("showname");
        dataType = getIntent().getStringExtra("datatype");
        ScreenManager sm = ScreenManager.getScreenManager();
        sm.pushActivity(this);
        sPreferences = getSharedPreferences("OFFLINE_CONFIG", 0);
        ci = PhoneInfoUtil.getCid(this);
        lac = PhoneInfoUtil.getLac(this);
        validRadius = getResources().getInteger(R.integer.covertest_radius);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The flag list is static and outlives earlier sessions, so every divider is cleared
        // before the chart starts.
        for (int i = 0; i < RxlevChartView.divideLines.size(); i++) {
            RxlevChartView.divideLines.set(i, false);
        }
        //acquirewakelock 屏幕常亮
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A screen-bright lock held for the whole lifetime of the activity and released in
        // onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WakeLock_signalAcquisition");
        wakeLock.acquire();
        mPreferences = getSharedPreferences("SIGNALACQUISITION_COVERTEST_CONFIG", 0);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_title.setText(showName);
        back = (Button) this.findViewById(R.id.back);
        mRxlevChartView = (RxlevChartView) findViewById(R.id.lineChartView1);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        tv_page = (TextView) findViewById(R.id.tv_page);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_nettype = (TextView) findViewById(R.id.tv_nettype);
        tv_cgi = (TextView) findViewById(R.id.tv_cgi);
        tv_rxlev = (TextView) findViewById(R.id.tv_rxlev);
        btn_scan = (Button) this.findViewById(R.id.btn_scan);
        btn_switch = (Button) this.findViewById(R.id.btn_switch);
        ll_list = (LinearLayout) this.findViewById(R.id.ll_list);
        rl_map = (RelativeLayout) this.findViewById(R.id.rl_map);
        tv_distance = (TextView) this.findViewById(R.id.tv_distance);
        btn_bottom_scan = (Button) findViewById(R.id.btn_test_scan);
        btn_bottom_history = (Button) findViewById(R.id.btn_test_history);
        btn_bottom_setting = (Button) findViewById(R.id.btn_test_setting);
        rl_scan_layout = (RelativeLayout) findViewById(R.id.rl_scan_layout);
        rl_history_layout = (RelativeLayout) findViewById(R.id.rl_history_layout);
        rl_setting_layout = (RelativeLayout) findViewById(R.id.rl_setting_layout);
        rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
        rl_af = (RelativeLayout) findViewById(R.id.rl_af);
        rl_submission = (RelativeLayout) findViewById(R.id.rl_submission);
        rl_recordcount = (RelativeLayout) findViewById(R.id.rl_recordcount);
        tv_timer = (TextView) findViewById(R.id.tv_item1_value);
        tv_af = (TextView) findViewById(R.id.tv_item2_value);
        tv_submission = (TextView) findViewById(R.id.tv_item3_value);
        tv_recordcount = (TextView) findViewById(R.id.tv_item4_value);
        lv_history = (ListView) findViewById(R.id.lv_history);

        linear_lte = (LinearLayout) findViewById(R.id.linear_lte);
        tv_nettype_lte = (TextView) findViewById(R.id.tv_nettype_lte);
        tv_cgi_lte = (TextView) findViewById(R.id.tv_cgi_lte);
        tv_rxlev_lte = (TextView) findViewById(R.id.tv_rxlev_lte);
        tv_nettype_lte.setText("LTE");
        linear_lte.setVisibility(View.GONE);
        resultemtyLayouthistory = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.emptyview2, null);
        resultemtyLayouthistory.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup parentViewnetcell = (ViewGroup) lv_history.getParent();
        parentViewnetcell.addView(resultemtyLayouthistory);
        lv_history.setEmptyView(resultemtyLayouthistory);
        //加载频率
        acquisitionFrequency = mPreferences.getInt("ACQUISITION_FREQUENCY", 1000);
        MyLog.d("awen", "采集频率" + acquisitionFrequency);
        for (int i = 0; i < afInt.length; i++) {
            if (afInt[i] == acquisitionFrequency) {
                tv_af.setText(afStr[i]);
                break;
            }
        }
        //加载时长
        acquisitionLength = mPreferences.getInt("ACQUISITION_LENGTH", 30 * 60);
        for (int i = 0; i < timerInt.length; i++) {
            if (timerInt[i] == acquisitionLength) {
                tv_timer.setText(timerStr[i]);
                break;
            }
        }
        //加载提交环境
        tv_submission.setText(mPreferences.getString("ACQUISITIONDATA_SUBMISSION", submissionStr[1]));
        //加载数据容量
        recordCapacity = mPreferences.getInt("SAVEDATA_CAPACITY", 20);
        tv_recordcount.setText(recordCapacity + "条");

        try {
            // The custom clock font is optional; if loading fails, the default typeface stays.
            Typeface fontFace = Typeface.createFromAsset(this.getAssets(), "fonts/myfont.ttf");
            tv_time.setTypeface(fontFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The three page views are inflated once and reused. The pager starts with the GSM and
        // neighbour pages, and onDataConnectionStateChanged inserts the LTE page between them.
        view_currcell = View.inflate(this, R.layout.covertestcurrcelllistlayout, null);
        view_currltecell = View.inflate(this, R.layout.covertestcurrltecelllistlaylout, null);
        view_nrel = View.inflate(this, R.layout.covertestnrelcelllistlayout, null);
        ll_currcell = (LinearLayout) view_currcell.findViewById(R.id.ll_currcell);
        ll_currltecell = (LinearLayout) view_currltecell.findViewById(R.id.ll_currltecell);
        ll_nrelcell = (LinearLayout) view_nrel.findViewById(R.id.ll_nrelcell);
        views.add(view_currcell);
        views.add(view_nrel);
        basePagerAdapter = new BasePagerAdapter(views);
        mViewPager.setAdapter(basePagerAdapter);
        tv_page.setText("-1-");
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                tv_page.setText("-" + (arg0 + 1) + "-");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Must be false before the polling threads below start, or their loops would end at once.
        exit = false;
        mRxlevChartView.init(this);
        // The button's selected state is the running flag. A start goes through the
        // ShowDialogBeforeTest hook and calls onStartTest only when the hook returns false; a stop
        // resets the clock and calls stopTest.
        btn_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!btn_scan.isSelected()) {
                    if (!ShowDialogBeforeTest()) {
                        onStartTest();
                    }
                } else {
                    btn_scan.setSelected(false);
                    time = 0;
                    tv_time.setText(IntToTime(time));
                    stopTest();
                }
            }

        });

        // showMapFirst decides whether the map or the list is shown first.
        btn_switch.setSelected(showMapFirst());
        ll_list.setVisibility(btn_switch.isSelected() ? View.GONE : View.VISIBLE);
        rl_map.setVisibility(btn_switch.isSelected() ? View.VISIBLE : View.GONE);

        // Starts the real-time map activity inside this group and adds its window to rl_map.
        // Messages 100001 and 100002 from that activity's handler turn full screen on and off.
        View view1 = getLocalActivityManager().startActivity(CovertestRealTimeRebackView().getName(), new Intent(this, CovertestRealTimeRebackView())).getDecorView();
        rl_map.addView(view1);
        CovertestRealTimeRebackView activtiy = (CovertestRealTimeRebackView) getLocalActivityManager().getActivity(CovertestRealTimeRebackView().getName());
        if (activtiy != null) {
            activtiy.setHander(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 100001) {
                        setFullScreen(true);
                    } else if (msg.what == 100002) {
                        setFullScreen(false);
                    }
                    super.handleMessage(msg);
                }
            });
        }
        // Toggles between map and list with slide animations. Once the map has slid in, the
        // one-time long-press help may appear.
        btn_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_switch.setSelected(!btn_switch.isSelected());
                if (btn_switch.isSelected()) {
                    rl_map.setVisibility(View.VISIBLE);
                    ll_list.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.view_push_left_out);
                    ll_list.startAnimation(anim);
                    Animation anim2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.view_push_left_in);
                    anim2.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showLongClickFullScreenHelper();
                        }
                    });
                    rl_map.startAnimation(anim2);
                } else {
                    ll_list.setVisibility(View.VISIBLE);
                    rl_map.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.view_push_right_out);
                    rl_map.startAnimation(anim);
                    Animation anim2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.view_push_right_in);
                    ll_list.startAnimation(anim2);
                }
            }
        });
        // The adapter, the touch listener and this activity all share mList_history, so
        // LoadAcquisitioinData must refill the same list object.
        mAdapter_history = new SignalacquisitionHistoryAdapter(this, mList_history);
        lv_history.setAdapter(mAdapter_history);
        lv_history.setOnTouchListener(new OnDelTouchListener(this, mList_history, mAdapter_history));
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row's stored test id is passed as "rebackid" to the replay activity.
                String rebackid = mList_history.get(arg2).get("id").toString();
                Intent intent = new Intent(CoverTestMainView.this, CovertestRebackView());
                intent.putExtra("rebackid", rebackid);
                startActivity(intent);
                SwitchingAnim.forward(CoverTestMainView.this);
            }
        });
        // Each settings dialog preselects the index of the current value, falling back to 0 if it
        // isn't found. A choice updates the label, the field and the stored preference.
        rl_timer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectid = 0;
                for (int i = 0; i < timerInt.length; i++) {
                    if (timerInt[i] == acquisitionLength) {
                        selectid = i;
                        break;
                    }
                }
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CoverTestMainView.this);
                mBuilder.setTitle("采集时长");
                mBuilder.setSingleChoiceItems(timerStr, selectid, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_timer.setText(timerStr[which]);
                        acquisitionLength = timerInt[which];
                        mPreferences.edit().putInt("ACQUISITION_LENGTH", acquisitionLength).commit();
                        dialog.dismiss();
                    }
                });
                mBuilder.show();
            }
        });
        rl_af.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectid = 0;
                for (int i = 0; i < afInt.length; i++) {
                    if (afInt[i] == acquisitionFrequency) {
                        selectid = i;
                        break;
                    }
                }
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CoverTestMainView.this);
                mBuilder.setTitle("采集频率");
                mBuilder.setSingleChoiceItems(afStr, selectid, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_af.setText(afStr[which]);
                        acquisitionFrequency = afInt[which];
                        mPreferences.edit().putInt("ACQUISITION_FREQUENCY", acquisitionFrequency).commit();
                        dialog.dismiss();
                    }
                });
                mBuilder.show();
            }
        });
        rl_submission.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectid = 0;
                for (int i = 0; i < submissionStr.length; i++) {
                    if (submissionStr[i].equals(tv_submission.getText().toString())) {
                        selectid = i;
                        break;
                    }
                }
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CoverTestMainView.this);
                mBuilder.setTitle("数据提交网络环境");
                mBuilder.setSingleChoiceItems(submissionStr, selectid, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_submission.setText(submissionStr[which]);
                        mPreferences.edit().putString("ACQUISITIONDATA_SUBMISSION", submissionStr[which]).commit();
                        dialog.dismiss();
                    }
                });
                mBuilder.show();
            }
        });
        rl_recordcount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectid = 0;
                for (int i = 0; i < recordcountInt.length; i++) {
                    if (recordcountInt[i] == recordCapacity) {
                        selectid = i;
                        break;
                    }
                }
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CoverTestMainView.this);
                mBuilder.setTitle("本地保存数据容量");
                mBuilder.setSingleChoiceItems(recordcountStr, selectid, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_recordcount.setText(recordcountStr[which]);
                        recordCapacity = recordcountInt[which];
                        mPreferences.edit().putInt("SAVEDATA_CAPACITY", recordCapacity).commit();
                        dialog.dismiss();
                    }
                });
                mBuilder.show();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Opens on the scan tab.
        setVisiable(0);
        btn_bottom_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setVisiable(0);
            }
        });
        // History is blocked while a test runs. It is reloaded from the database only when
        // switching in from another tab, not when tapping it again.
        btn_bottom_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (btn_scan.isSelected()) {
                    IToast.show(CoverTestMainView.this, "您正在采集数据,请采集采集完成后再操作!", 16);
                } else {
                    if (!btn_bottom_history.isSelected()) {
                        LoadAcquisitioinData();
                        mAdapter_history.notifyDataSetChanged();
                    }
                    setVisiable(1);
                }
            }
        });
        btn_bottom_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (btn_scan.isSelected()) {
                    IToast.show(CoverTestMainView.this, "您正在采集数据！", 16);
                } else {
                    setVisiable(2);
                }
            }
        });

        /*---------------------------------定位---------------------------------*/
        Intent intent = new Intent(getApplicationContext(), GeneralService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Chart and statistics poller. The frequency is read again on every loop, so a changed
        // setting applies on the next sleep.
        new Thread() {
            @Override
            public void run() {
                while (!exit) {
                    SystemClock.sleep(acquisitionFrequency);
                    mHandler.sendEmptyMessage(HANDLER_RXLEV);
                }
            }
        }.start();

        // Reads platform neighbour cells on each period and rebuilds the neighbour page on the
        // main thread. RSSI is shown as rssi*2-113, e.g. 20 → -73, and CI keeps its low 16 bits,
        // e.g. 70000 → 4464.
        new Thread() {
            @Override
            public void run() {
                while (!exit) {
                    final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    List<NeighboringCellInfo> tmplist = tm.getNeighboringCellInfo();
                    if (tmplist != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ll_nrelcell.removeAllViews();
                                for (int i = 0; i < tmplist.size(); i++) {
                                    NeighboringCellInfo nc = tmplist.get(i);
                                    // Neighbours whose LAC or CID equals either of these values
                                    // are not listed.
                                    if (nc.getLac() != 65535 && nc.getCid() != 65535 && nc.getLac() != 0
                                            && nc.getCid() != 0)
                                        addItem(ll_nrelcell, R.layout.listformat_scan_nrel,
                                                new String[]{"LAC:" + nc.getLac(), "CI:" + nc.getCid() % 65536,
                                                        "信号强度:" + (nc.getRssi() * 2 - 113)},
                                                new int[]{R.id.tv_lac, R.id.tv_ci, R.id.tv_rxlev});
                                }
                            }
                        });
                    }
                    SystemClock.sleep(acquisitionFrequency);
                }
            }
        }.start();
        accessBaseInfo(true);
    }

    /**
     * Hook; returning true enables the GPS check in onWindowFocusChanged.
     */
    public boolean needOpenGPS() {
        return true;
    }

    /**
     * Shown once per helper version. The preference key is the class name with "1" appended, so
     * raising nowversion makes the help appear again.
     */
    private void showLongClickFullScreenHelper() {
        SharedPreferences mPreferences = getSharedPreferences("helper_version", 0);
        int version = mPreferences.getInt(CoverTestMainView.class.getName() + 1, 0);
        int nowversion = 1;
        if (version < nowversion) {
            HelperPopupWindow hpw = new HelperPopupWindow(this, R.drawable.bg_helper_longpressfullscreen);
            hpw.show(rl_map, Gravity.CENTER_VERTICAL, 0, 0);
            mPreferences.edit().putInt(CoverTestMainView.class.getName() + 1, nowversion).commit();
        }
    }

    /**
     * Full screen hides the title, bottom bar, switch, top area and network-type bar; all five
     * follow the same flag.
     */
    private void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        findViewById(R.id.rl_title).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_bottom).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_switch).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_top).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_nettype).setVisibility(!fullScreen ? View.VISIBLE : View.GONE);
    }

    public boolean showMapFirst() {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Checked every time the window gains focus. A single dialog is built once and reused, and
        // it is dismissed automatically once GPS is on.
        if (hasFocus && needOpenGPS()) {

            if (btn_switch.isSelected()) {
                showLongClickFullScreenHelper();
            }
            if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                if (dialog == null) {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                    mBuilder.setTitle("提示");
                    // 点外面不会消失
                    mBuilder.setCancelable(false);
                    mBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage("您还没有打开GPS定位功能，是否进入设置界面打开?");

                    // The button labelled "确定" opens the system location settings; if no activity
                    // handles that intent, a toast asks the user to enable GPS themselves.
                    mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                IToast.show(CoverTestMainView.this, "系统没有提供当前服务，请自行打开GPS服务", 16);
                            }
                        }
                    });
                    // The button labelled "返回" leaves through back(), which asks for confirmation
                    // if a test is running.
                    mBuilder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            back();
                        }
                    });
                    dialog = mBuilder.create();
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Parallel tables: entry i of each *Int array is shown as entry i of the matching *Str array.
     * Durations are in seconds, frequencies in milliseconds.
     */
    private int[] timerInt = new int[]{30 * 60, 1 * 60 * 60, 90 * 60, 2 * 60 * 60};
    private String[] timerStr = new String[]{"30分钟", "1小时", "1.5小时", "2小时"};
    private int[] afInt = new int[]{1000, 3000, 5000, 10000};
    private String[] afStr = new String[]{"1秒", "3秒", "5秒", "10秒"};
    private String[] submissionStr = new String[]{"仅WIFI", "通过WIFI和手机网络"};
    private int[] recordcountInt = new int[]{20, 50, 100, 200, 500, 1000};
    private String[] recordcountStr = new String[]{"20条", "50条", "100条", "200条", "500条", "1000条"};

    /**
     * Hook before a test starts; returning false lets the scan button call onStartTest directly.
     */
    protected boolean ShowDialogBeforeTest() {
        return false;
    }

    /**
     * Resets the per-test state and gives the test a new id. The counters and history are cleared
     * before the live rows are seeded and the ticker is started. It calls mService directly, so
     * the service must already be bound.
     */
    public void onStartTest() {
        btn_scan.setSelected(true);
        time = 0;
        lastchangtime = new Date().getTime();
        lastchangtime_lte = lastchangtime;
        testid = String.valueOf(lastchangtime);
        distance = 0;
        tv_distance.setText("里程:0米");
        lastvalidGeoPoint = null;
        // Clears the sample table before the new test writes into it.
        SignalacquisitionDB.Delete(this);
        lastci = ci;
        lastlac = lac;
        rxlevlist.clear();
        rxlevlist_lte.clear();
        ll_currcell.removeAllViews();
        ll_currltecell.removeAllViews();
        ll_nrelcell.removeAllViews();
        long timedx = 0;
        int[] value = getMaxAndMin(rxlevlist);
        int maxrxlev = value[0];
        int minrxlev = value[1];
        int avgrxlev = value[2];
        // With the lists just cleared, getMaxAndMin returns zeros, so the first live row reads "0,
        // ci, 0, 0, 0".
        addItem(ll_currcell, R.layout.listformat_scan_cell,
                new String[]{(int) timedx / 1000 + "",
                        lastci + "",
                        maxrxlev + "",
                        minrxlev + "",
                        avgrxlev + "",},
                new int[]{R.id.tv_timedx, R.id.tv_ci, R.id.tv_maxrxlev, R.id.tv_minrxlev,
                        R.id.tv_avgrxlev});
        timedx = 0;
        float[] value1 = getMaxAndMinfloat(rxlevlist_lte);
        float maxrxlev1 = value1[0];
        float minrxlev1 = value1[1];
        float avgrxlev1 = value1[2];
        // lastcid may still be -1 here; -1 >> 8 is -1 and -1 & 0xff is 255, so that row shows
        // "-1-255".
        int enbid = lastcid >> 8;
        int c = lastcid & 0xff;
        addItem(ll_currltecell, R.layout.listformat_scan_cell,
                new String[]{(int) timedx / 1000 + "",
                        enbid + "-" + c,
                        String.format("%.01f", maxrxlev1) + "",
                        String.format("%.01f", minrxlev1) + "",
                        String.format("%.01f", avgrxlev1) + "",},
                new int[]{R.id.tv_timedx, R.id.tv_ci, R.id.tv_maxrxlev, R.id.tv_minrxlev,
                        R.id.tv_avgrxlev});
        // null makes the map receive a RESET broadcast so it drops the previous test's points.
        sendBroadcastReceiver(null);
        // Start-of-test record. stopTest later reads "starttime" and "baidu_address_start" from it
        // and adds the end fields.
        generalObj = mService.getGeneralInfo();
        // One-second ticker. It sends the sampling tick and the clock update, then increments
        // `time`, and stops once the button is deselected or exit is set.
        new Thread() {
            @Override
            public void run() {
                while (btn_scan.isSelected() && !exit) {
                    SystemClock.sleep(1000);
                    if (btn_scan.isSelected()) {
                        CellLocation.requestLocationUpdate();
                        mHandler.sendEmptyMessage(HANDLER_TIME);
                        mHandler.sendEmptyMessage(HANDLER_TIME_UPDATE);
                        time++;
                    }
                }
            }
        }.start();
    }

    /**
     * While a test runs, confirming sets exit before stopTest so that HANDLER_DONEDATAEND closes
     * the activity after the upload is queued. When idle it closes at once.
     */
    private void back() {
        if (btn_scan.isSelected()) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle("提示");
            mBuilder.setMessage("您正在采集数据,是否停止采集?");
            mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exit = true;
                    stopTest();
                }
            });
            mBuilder.setPositiveButton("取消", null);
            mBuilder.create();
            mBuilder.show();
        } else {
            finish();
            overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
        }
    }

    /**
     * Builds history rows from Query_brief columns: 0 id, 1 start, 2 duration in seconds, 3 and 4
     * addresses, 5 metres, 6 flag. For example 754 s gives "(12.6分钟)" and 1534 m gives "(1.5公里)";
     * flag 1 selects the unsaved icon.
     */
    private void LoadAcquisitioinData() {
        Cursor cursor = SignalacquisitionDB.Query_brief(this);
        mList_history.clear();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String timeString = String.format("%s(%s分钟)", cursor.getString(1),
                        df2.format(cursor.getInt(2) / 60f));
                String addr = String.format("%s-%s(%s公里)", cursor.getString(3), cursor.getString(4),
                        df2.format(cursor.getInt(5) / 1000f));
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("time", timeString);
                map.put("addr", addr);
                map.put("img", cursor.getInt(6) == 1 ? R.drawable.unsaved : R.drawable.saved);
                map.put("id", cursor.getString(0));
                mList_history.add(map);
            }
            cursor.close();
        }
    }

    /**
     * Order matters. End-of-test fields and extensions go into generalObj, a brief row and the
     * general JSON row are inserted, stored tests are trimmed to the capacity, and then DoneFile
     * packs and queues everything. A JSONException skips the rest and still sends
     * HANDLER_DONEDATAEND.
     */
    private void stopTest() {
        try {
            mProgressDialog = ProgressDialog.show(CoverTestMainView.this, "", "", true);
            mProgressDialog.setContentView(R.layout.util_progresslayout);
            ((TextView) mProgressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("正在提交数据...");
            generalObj.put("latitude_baidu_end", mService.getBaiduLat());
            generalObj.put("latitude_wgs84_end", mService.getWgs84Lat());
            generalObj.put("longitude_baidu_end", mService.getBaiduLng());
            generalObj.put("longitude_wgs84_end", mService.getWgs84Lng());
            generalObj.put("baidu_address_end", mService.getAddr());
            generalObj.put("address", getAddr());
            generalObj.put("type", dataType);
            generalObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
            if (extension != null && extension.keySet().size() > 0) {
                for (String key : extension.keySet()) {
                    generalObj.put(key, extension.get(key));
                }
            }
            // Duration is the time from the test id until now, e.g. started at 1000000 ms, stopped
            // at 1754000 ms → 754 s. The final 1 is the flag that LoadAcquisitioinData shows with
            // the unsaved icon.
            SignalacquisitionDB.Insert_brief(this, testid, generalObj.getString("starttime"),
                    (int) ((new Date().getTime() - Long.valueOf(testid)) / 1000),
                    generalObj.getString("baidu_address_start"), mService.getAddr(), distance, 1);
            JSONObject totaljo = new JSONObject();
            totaljo.put("type", "general");
            totaljo.put("data", generalObj);
            SignalacquisitionDB.Insert(CoverTestMainView.this, totaljo.toString());
            // Trims stored data to the capacity setting read directly from preferences.
            SignalacquisitionDB.Delete_Over(CoverTestMainView.this, mPreferences.getInt("SAVEDATA_CAPACITY", 20));

            DoneFile();
            IToast.show(CoverTestMainView.this, "测试完成!提交数据已进入队列", 16);
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(HANDLER_DONEDATAEND);
        }
    }

    // 将采集数据写入临时文件并压缩，然后启动上传服务
    private void DoneFile() {
        // Runs on a worker thread: column 0 of every queried row is written as one line of a
        // temporary .dat file, and that file is zipped as a single entry. The inner finally
        // deletes the .dat, starts the upload service with byself=1 and closes the cursor; the
        // outer finally always sends HANDLER_DONEDATAEND.
        new Thread() {
            @Override
            public void run() {
                try {
                    FileWriter fileWriter;
                    BufferedWriter bufferedWriter;
                    File dataFile, dataZip;
                    Cursor cursor = SignalacquisitionDB.Query(CoverTestMainView.this);
                    dataZip = dataFile = null;
                    try {
                        File filetmp = new File(getFilesDir().getAbsolutePath() + "/signalacquisition_tmp/");
                        if (!filetmp.exists())
                            filetmp.mkdir();
                        filetmp = new File(getFilesDir().getAbsolutePath() + "/signalacquisition_zip/");
                        if (!filetmp.exists())
                            filetmp.mkdir();
                        MyLog.d("AbsolutePath", getFilesDir().getAbsolutePath());
                        dataFile = new File(getFilesDir().getAbsolutePath() + "/signalacquisition_tmp/", testid + ".dat");
                        dataZip = new File(getFilesDir().getAbsolutePath() + "/signalacquisition_zip/", testid + ".zip");
                        fileWriter = new FileWriter(dataFile);
                        bufferedWriter = new BufferedWriter(fileWriter);
                        ZipOutputStream fzos = new ZipOutputStream(new FileOutputStream(dataZip));
                        fzos.setComment("www.vendor.example");
                        fzos.setMethod(ZipOutputStream.DEFLATED);
                        fzos.setLevel(Deflater.BEST_COMPRESSION);
                        String data;
                        int i = 0;
                        while (cursor.moveToNext()) {
                            data = cursor.getString(0);
                            bufferedWriter.write(data, 0, data.length());
                            bufferedWriter.newLine();
                            // The counter is compared before it is incremented, so the buffer is
                            // flushed after every 1001 lines.
                            if (i++ == 1000) {
                                bufferedWriter.flush();
                                i = 0;
                            }
                        }
                        bufferedWriter.flush();
                        bufferedWriter.close();
                        MyLog.i("awen", "压缩前文件大小:" + dataFile.length());
                        int length;
                        byte[] fbuffer = new byte[10240];
                        FileInputStream fis = new FileInputStream(dataFile);
                        ZipEntry ze = new ZipEntry(dataFile.getName());
                        ze.setTime(dataFile.lastModified());
                        fzos.putNextEntry(ze);
                        // Copies the text file into the zip entry in 10 KB chunks until read
                        // returns -1 at end of file.
                        while ((length = fis.read(fbuffer)) > 0) {
                            fzos.write(fbuffer, 0, length);
                            fzos.flush();
                        }
                        fzos.closeEntry();
                        fzos.close();
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (dataFile != null) {
                            dataFile.delete();
                        }
                        MyLog.i("awen", "压缩后文件大小:" + dataZip.length());
                        Intent sintent = new Intent(CoverTestMainView.this, SignalaAcquisitionuploadService.class);
                        sintent.putExtra("byself", 1);
                        startService(sintent);

                        if (!cursor.isClosed())
                            cursor.close();
                    }
                    SystemClock.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mHandler.sendEmptyMessage(HANDLER_DONEDATAEND);
                }

            }
        }.start();
    }

    /**
     * 0 shows scan, 1 history, 2 settings; any other value hides all three tabs and deselects
     * their buttons.
     */
    private void setVisiable(int layoutid) {
        btn_bottom_scan.setSelected(layoutid == 0);
        btn_bottom_history.setSelected(layoutid == 1);
        btn_bottom_setting.setSelected(layoutid == 2);
        rl_scan_layout.setVisibility(layoutid == 0 ? View.VISIBLE : View.GONE);
        rl_history_layout.setVisibility(layoutid == 1 ? View.VISIBLE : View.GONE);
        rl_setting_layout.setVisibility(layoutid == 2 ? View.VISIBLE : View.GONE);
    }

    private GeneralService mService;

    @Override
    @SuppressLint("Wakelock")
    protected void onDestroy() {
        // Setting exit stops the polling, neighbour and ticker threads on their next check.
        // Unbinding clears mService so later handler ticks skip their work.
        super.onDestroy();
        MtnosBaseInfoObservable.getInstance().deleteObserver(baseInfoObserver);
        ScreenManager sm = ScreenManager.getScreenManager();
        sm.popActivity();
        exit = true;
        if (mBound) {
            unbindService(mConnection);
            mService = null;
            mBound = false;
        }
        if (wakeLock != null)
            wakeLock.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtnval = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In full-screen map mode the back key goes to the embedded map activity; otherwise it
            // goes through back(). The key is always reported as handled in that case.
            if (btn_switch.isSelected() && fullScreen) {
                rtnval = getCurrentActivity().onKeyDown(keyCode, event);
            } else {
                back();
            }
        } else {
            rtnval = super.onKeyDown(keyCode, event);
        }
        return rtnval;
    }

    /**
     * generalObj is the session record, replaced in onStartTest and completed in stopTest.
     * nrelArray is the latest neighbour list from collectdata, which the storage thread reads.
     */
    JSONObject generalObj = new JSONObject();
    JSONArray nrelArray = new JSONArray();
    /**
     * Synchronized because HANDLER_TIME storage threads and cell-change listener threads can both
     * call it. It writes a "main" row with the current cell, then a "cnrel" row with the
     * neighbours, and skips the "cnrel" row if the test stops while the neighbours are being
     * copied.
     */
    private synchronized void collectdata() {
        try {
            JSONObject cellinfo = mService.getCellInfo();
            nrelArray = cellinfo.getJSONArray("nrel");
            JSONObject totaljo = new JSONObject();
            totaljo.put("type", "main");
            JSONArray jArray = new JSONArray();
            jArray.put(cellinfo.getJSONObject("current"));
            totaljo.put("data", jArray);
            SignalacquisitionDB.Insert(this, totaljo.toString());
            JSONArray tmpjarray2 = new JSONArray();
            if (nrelArray != null) {
                for (int j = 0; j < nrelArray.length(); j++) {
                    tmpjarray2.put(nrelArray.getJSONObject(j));
                    if (!btn_scan.isSelected())
                        return;
                }
            }
            JSONObject totaljo2 = new JSONObject();
            totaljo2.put("type", "cnrel");
            totaljo2.put("data", tmpjarray2);
            SignalacquisitionDB.Insert(this, totaljo2.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seconds to HH:MM:SS, e.g. 3725 → 1 h, 2 min, 5 s → "01:02:05".
     */
    private String IntToTime(int time) {
        int hours = time / 3600;
        int minute = (time % 3600) / 60;
        int seconds = time % 60;
        String str = df.format(hours) + ":" + df.format(minute) + ":" + df.format(seconds);
        return str;
    }

    /**
     * Returns {max, min, truncated average}, or all zeros for an empty list. For example [-70,
     * -80, -75] → {-70, -80, -75}, and [-70, -71] → {-70, -71, -70}, because -141/2 truncates
     * toward zero.
     */
    private int[] getMaxAndMin(List<Integer> list) {
        int[] value = new int[3];
        if (list.size() > 0) {
            int max = Integer.MIN_VALUE;
            int min = Integer.MAX_VALUE;
            int gross = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) > max) {
                    max = list.get(i);
                }
                if (list.get(i) < min) {
                    min = list.get(i);
                }
                gross += list.get(i);
            }
            value[0] = max;
            value[1] = min;
            value[2] = gross / list.size();
        }
        return value;
    }

    /**
     * Float version of the same statistics, e.g. [12.5, 8.0] → {12.5, 8.0, 10.25}; an empty list
     * gives zeros.
     */
    private float[] getMaxAndMinfloat(List<Float> list) {
        float[] value = new float[3];
        if (list.size() > 0) {
            float max = -Float.MAX_VALUE;
            float min = Float.MAX_VALUE;
            float gross = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) > max) {
                    max = list.get(i);
                }
                if (list.get(i) < min) {
                    min = list.get(i);
                }
                gross += list.get(i);
            }
            value[0] = max;
            value[1] = min;
            value[2] = gross / list.size();
        }
        return value;
    }

    /**
     * Fills the view with ids vids[i] with texts[i] and adds the row at the top of the list.
     * Mismatched or null arrays add nothing.
     */
    private void addItem(LinearLayout ll, int layout, String[] texts, int[] vids) {
        if (texts == null || vids == null || texts.length != vids.length)
            return;
        View view = View.inflate(this, layout, null);
        for (int i = 0; i < texts.length; i++) {
            TextView tv = (TextView) view.findViewById(vids[i]);
            tv.setText(texts[i]);
        }
        ll.addView(view, 0);
    }

    /**
     * Drops the top row, which is the live row during a test; an empty list is left alone.
     */
    private void removeItem(LinearLayout ll) {
        if (ll.getChildCount() > 0)
            ll.removeViews(0, 1);
    }

    /**
     * Activity classes for history replay and the embedded live map, kept as overridable methods.
     */
    public Class<?> CovertestRebackView() {
        return CovertestRebackView.class;
    }

    public Class<?> CovertestRealTimeRebackView() {
        return CovertestRealTimeRebackView.class;
    }

    @Override
    public boolean onCellLocationChanged(CellLocation location) {
        // The ids are reset to -1 first, so they stay -1 if PhoneInfoUtil throws. The CGI label
        // changes only for GSM or CDMA locations.
        lac = -1;
        ci = -1;
        try {
            lac = PhoneInfoUtil.getLac(location);
            ci = PhoneInfoUtil.getCid(location);
            if (location instanceof GsmCellLocation) {
                tv_cgi.setText("CGI:" + lac + "-" + ci);
            } else if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cellLocation = (CdmaCellLocation) location;
                tv_cgi.setText("Sid:" + cellLocation.getSystemId() + " Nid:" +
                        cellLocation.getNetworkId() + " Bid:" + cellLocation.getBaseStationId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int ltetac = PhoneInfoUtil.getLteTac(location);
        String lteeci = PhoneInfoUtil.getLteEci(location);
        // The LTE label is updated only when both TAC and ECI were read.
        if (ltetac != -1 && !TextUtils.isEmpty(lteeci)) {
            tv_cgi_lte.setText(String.format("TAC:%d ECI:%s", ltetac, lteeci));
        }
        return false;
    }

    @Override
    public boolean onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Shown only on LTE. SINR is displayed in tenths, e.g. 125 → "12.5", and -1 or
        // Integer.MAX_VALUE shows "N/A" for either value.
        if (linear_lte.getVisibility() == View.VISIBLE) {
            int snr = PhoneInfoUtil.getLteSnr(signalStrength);
            int rxlev = PhoneInfoUtil.getLteRxlev(signalStrength);
            tv_rxlev_lte.setText(String.format("SINR:%s 信号强度:%s", snr != -1 && !(snr == Integer.MAX_VALUE) ?
                            String.format("%.1f", snr / 10f) :
                            "N/A",
                    rxlev != -1 && !(rxlev == Integer.MAX_VALUE) ? rxlev + "" : "N/A"));
        }
        return false;
    }

    @Override
    public boolean onCallStateChanged(int state, String incomingNumber) {
        return false;
    }

    @Override
    public boolean onDataConnectionStateChanged(int state, int networkType) {
        // LTE visibility drives LTE sampling everywhere else. The pager is rebuilt with three
        // pages on LTE and two otherwise, keeping the GSM page first and the neighbour page last.
        linear_lte.setVisibility(networkType == TelephonyManager.NETWORK_TYPE_LTE ? View.VISIBLE : View.GONE);
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            mViewPager.removeAllViews();
            views.clear();
            views.add(view_currcell);
            views.add(view_currltecell);
            views.add(view_nrel);
            basePagerAdapter.notifyDataSetChanged();
        } else {
            mViewPager.removeAllViews();
            views.clear();
            views.add(view_currcell);
            views.add(view_nrel);
            basePagerAdapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public boolean onCellInfoChanged(List<CellInfo> cellInfo) {
        // Uses only the first LTE entry, splitting its CI into upper bits and low 8 bits as the
        // summary rows do.
        if (cellInfo != null) {
            for (int i = 0; i < cellInfo.size(); i++) {
                CellInfo item = cellInfo.get(i);
                if (item instanceof CellInfoLte) {
                    CellInfoLte lteCellInfo = (CellInfoLte) item;
                    CellIdentityLte identityLte = lteCellInfo.getCellIdentity();
                    int tac = identityLte.getTac();
                    int enbid = identityLte.getCi() >> 8;
                    int cid = identityLte.getCi() & 0xff;
                    tv_cgi_lte.setText(String.format("TAC:%d ECI:%d-%d", tac, enbid, cid));
                    break;
                }
            }
        }
        return false;
    }

    /**
     * The map activity receives null as a RESET action and any point as a CHANGE action with the
     * point's fields as extras.
     */
    private void sendBroadcastReceiver(MGeoPoint mgp) {
        Intent intent;
        if (mgp == null) {
            intent = new Intent("cn.cytenix.netrecord.covertest.RESET");
        } else {
            intent = new Intent("cn.cytenix.netrecord.covertest.CHANGE");
            intent.putExtra("lac", mgp.getLac());
            intent.putExtra("ci", mgp.getCi());
            intent.putExtra("latitude", mgp.getLatitudeE6());
            intent.putExtra("longitude", mgp.getLongitudeE6());
            intent.putExtra("rxlev", mgp.getRxlev());
            intent.putExtra("type", mgp.getType());
            intent.putExtra("radius", mgp.getRadius());
            intent.putExtra("nettype", mgp.getNetworktype());
            intent.putExtra("time", mgp.getTime());
        }
        sendBroadcast(intent);
    }

    /**
     * Forwards every location fix to the map as a LOCATION broadcast, whether or not a test is
     * running.
     */
    private void setLocDataBroadcastReceiver(BDLocation location) {
        Intent intent = new Intent("cn.cytenix.netrecord.covertest.LOCATION");
        intent.putExtra("latitude", location.getLatitude());
        intent.putExtra("longitude", location.getLongitude());
        intent.putExtra("accuracy", location.getRadius());
        intent.putExtra("direction", location.getDerect());
        sendBroadcast(intent);
    }

    /**
     * Once bound, the service gets the phone number from GV. It also registers two listeners: a
     * cell change during a running test triggers an extra collectdata on a new thread, and every
     * non-null fix is forwarded to the map.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.setNumber(GV.getNumber(getApplicationContext()));
            mService.AddOnCellLocationChangedListener(new GeneralService.OnCellLocationChangedListener() {
                @Override
                public void OnCellLocationChanged(int lac, int ci) {
                    if (btn_scan.isSelected() && !exit) {
                        new Thread() {
                            @Override
                            public void run() {
                                collectdata();
                            }
                        }.start();
                    }
                    MyLog.d("awen","OnCellLocationChangedListener ~~~" + lac + "-" + ci);
                }
            });
            mService.AddOnLocationChangeListener(new GeneralService.OnLocationChangeListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        setLocDataBroadcastReceiver(location);
                        MyLog.d("awen", String.format("经纬度：%f-%f", location.getLongitude(), location.getLatitude()));
                    }
                }
            });
        }
        // Only mBound is cleared, so mService keeps its last reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

}
