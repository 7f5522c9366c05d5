/*
 * Runs a WLAN association test and queues its result for upload. A caller sets the target BSSID
 * and SSID, the attempt count, the data type and a GeneralService, then calls startTest. startTest
 * resets state, takes general and bind info, and starts a worker thread that calls connectWifiAp
 * once per attempt, posts each result row to the UI thread through mHandler, and sleeps 500 ms
 * between attempts. While isTesting is true, collectedData appends cell and Wi-Fi samples into
 * three JSON arrays. If stopTest was not called, the run ends by showing the summary, filling the
 * bind record, and having submitData write the combined JSON to the upload database and start the
 * upload service if needed.
 */
package cn.cytenix.netrecord.wlan;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoBind;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.CheckforuploadService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.SQLiteHelperOfUploadData;
import cn.cytenix.util.Tools;
import cn.cytenix.util.UploadDB;
import cn.cytenix.util.test.WifiConnectTest;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scroll view that runs a fixed number of association attempts to the test AP on a worker thread,
 * lists each attempt's delay, then shows the average delay and success rate and queues the results
 * for upload.
 */
public class WlanTestGLLayout extends ScrollView {

    /**
     * Created in init on the thread that builds the view; the worker thread posts every view
     * change through it.
     */
    private Handler              mHandler;

    /**
     * Holds either the placeholder from addEmptyView or the per-attempt rows with 1-pixel dividers
     * between them.
     */
    private LinearLayout         ll_testlist;

    private TextView             tv_avg_associatedelay, tv_avg_associatesuccess_rate;

    private GeneralService       generalService;

    private TestInfoBind         mTestInfoBind;

    private WifiConnectTest      wifiConnectTest;

    private String               testbssid = "", testssid = "";
    /**
     * Request path stored with every row that submitData queues through UploadDB.Insert.
     */
    private String               url       = "/submit/DataSpeedTest.aspx";

    /**
     * Sets the number of attempts per run and is also the divisor of the success rate, so a count
     * of 0 runs no attempts and then divides by zero on the worker thread.
     */
    private int                  testCount = 4;

    private String               dataType  = "";

    /**
     * Read by the worker loop and by collectedData. startTest sets it to true, and reset and
     * stopTest clear it. Clearing it ends the loop before the next attempt and skips the summary
     * and upload.
     */
    private boolean              isTesting = false;
    /**
     * Samples gathered by collectedData during a run; reset replaces them so that an upload
     * carries only one run's samples.
     */
    private JSONArray            mobilemaininfo, mobilenrelinfo, wifiinfo;

    private JSONObject           generalObj;

    private OnTestListener       mOnTestListener = null;

    public WlanTestGLLayout(Context context)
    {
        super(context);
        init();
    }

    public WlanTestGLLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public void setOnTestListener(OnTestListener mOnTestListener)
    {
        this.mOnTestListener = mOnTestListener;
    }

    /**
     * Inflates the layout and looks up its children before calling reset, because reset's
     * addEmptyView writes into ll_testlist.
     */
    private void init()
    {
        mobilemaininfo = new JSONArray();
        mobilenrelinfo = new JSONArray();
        wifiinfo = new JSONArray();
        generalObj = new JSONObject();
        isTesting = false;
        inflate(getContext(), R.layout.wlantestgllaout, this);
        tv_avg_associatedelay = (TextView) findViewById(R.id.avg_associatedelay);
        tv_avg_associatesuccess_rate = (TextView) findViewById(R.id.avg_associatesuccess_rate);
        ll_testlist = (LinearLayout) findViewById(R.id.ll_testlist);
        mHandler = new Handler();

        wifiConnectTest = new WifiConnectTest(getContext());

        reset();
    }

    /**
     * Clears the flag, shows the placeholder, and replaces the bind object, the sample arrays and
     * generalObj with fresh empty ones; it edits views, so call it on the UI thread.
     */
    public void reset()
    {
        isTesting = false;
        addEmptyView();
        mTestInfoBind = new TestInfoBind();
        mobilemaininfo = new JSONArray();
        mobilenrelinfo = new JSONArray();
        wifiinfo = new JSONArray();
        generalObj = new JSONObject();
    }

    /**
     * The worker loop reads testCount on every iteration, and the summary reads it again for the
     * rate and the bind count.
     */
    public void setTestGLCount(int testGLCount)
    {
        this.testCount = testGLCount;
    }

    public void setTestBssid(String bssid)
    {
        this.testbssid = bssid;
    }

    public void setTestSsid(String ssid)
    {
        this.testssid = ssid;
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    public void setGeneralService(GeneralService generalService)
    {
        this.generalService = generalService;
    }

    /**
     * 采集数据
     */
    public void collectedData()
    {
        // Does nothing unless a run is active. Each call appends the serving cell object and every
        // neighbour and Wi-Fi entry, so repeated calls accumulate entries. Any exception, such as
        // one from a null generalService, is printed, and the rest of that call's samples are
        // dropped.
        try
        {
            if (isTesting)
            {

                JSONObject tmpjobj = generalService.getCellInfo().optJSONObject("current");
                mobilemaininfo.put(tmpjobj);

                JSONArray tmpjarray = generalService.getCellInfo().optJSONArray("nrel");
                if (tmpjarray != null)
                {
                    for (int i = 0; i < tmpjarray.length(); i++)
                    {
                        mobilenrelinfo.put(tmpjarray.getJSONObject(i));
                    }
                }
                JSONArray tmpjarray2 = generalService.getWifiInfo();
                if (tmpjarray2 != null)
                {
                    for (int i = 0; i < tmpjarray2.length(); i++)
                    {
                        wifiinfo.put(tmpjarray2.getJSONObject(i));
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onDestroy()
    {
        wifiConnectTest.onDestroy();
    }

    /**
     * Call on the UI thread, because reset edits views. A failure while reading general or bind
     * info is only printed, and the attempts still run with the objects that reset left.
     */
    public void startTest()
    {
        reset();
        isTesting = true;
        try
        {
            generalObj = generalService.getGeneralInfo();
            mTestInfoBind = generalService.getBindInfo();
            mTestInfoBind.setBssid(testbssid);
            mTestInfoBind.setSsid(testssid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                // delay1 sums the delays of successful attempts only, and success counts those
                // attempts.
                int delay1 = 0;
                int success = 0;
                for (int i = 0; i < testCount && isTesting; i++)
                {
                    final int index = i + 1;
                    // Blocks this worker thread for the length of one attempt.
                    int tmp = wifiConnectTest.connectWifiAp(testbssid);
                    // Only a connection time strictly between 0 and 15000 ms counts as a success;
                    // failures add nothing to the total delay and are shown as "N/A".
                    if (tmp <= 0 || tmp >= 15000)
                    {
                        tmp = -1;
                    }
                    else
                    {
                        delay1 += tmp;
                        success++;
                    }
                    // Copied into final locals because the posted runnable runs later on the UI
                    // thread and needs this attempt's values.
                    final int tmp2 = tmp;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            // The first row clears the placeholder, and each later row gets a
                            // divider above it, so four attempts give four rows and three lines.
                            if (index == 1)
                            {
                                ll_testlist.removeAllViews();
                            }
                            if (index > 1 && index <= testCount)
                            {
                                View view = new View(getContext());
                                view.setBackgroundColor(getResources().getColor(R.color.blue_line));
                                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT, 1);
                                ll_testlist.addView(view, llp);
                            }
                            // A failed attempt holds -1 here and is shown as N/A; the first column
                            // shows the 1-based attempt number.
                            ItemView itemView = new ItemView(getContext(), index + "", (tmp2 <= 0 ? "N/A" : tmp2) + "");
                            ll_testlist.addView(itemView);
                        }
                    });
                    // If stopTest runs during this pause, the current iteration still finishes;
                    // the loop only stops before the next attempt.
                    SystemClock.sleep(500);
                }
                // Skipped when stopTest cleared the flag, so a cancelled run posts no summary,
                // uploads nothing and reports no finish.
                if (isTesting)
                {
                    // The rate divides by testCount, not by the attempts made; the average delay
                    // divides by the successes and is 0 when none succeeded. Example: 4 attempts,
                    // 3 successes with delays 100, 120, 140 give rate 75 and average delay
                    // 360 / 3 = 120.
                    final int success_rate = success * 100 / testCount;
                    final int avgDelay = success > 0 ? delay1 / success : 0;
                    final String success_rateStr = String.format("%d", success_rate);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            // 成功耗时
                            tv_avg_associatedelay.setText(avgDelay + "");
                            tv_avg_associatesuccess_rate.setText(success_rateStr);
                            // 设置三测数据
                            mTestInfoBind.setLac(generalService.getLac());
                            mTestInfoBind.setCi(generalService.getCi());
                            mTestInfoBind.setChannelnumber(generalService.getChannel());
                            mTestInfoBind.setCount(testCount);
                            // The delay is parsed back from the text just set, so it equals
                            // avgDelay, for example 120.
                            mTestInfoBind.setDelay(Double.valueOf(tv_avg_associatedelay.getText().toString())
                                    .intValue());
                            mTestInfoBind.setEndtime(DateTimeUtil.getCurrDateTimeStr());
                            mTestInfoBind.setFrequency(generalService.getFrequency());
                            mTestInfoBind.setDstype(generalService.getNetworkType());
                            mTestInfoBind.setNetworktype(generalService.getNetworkType());
                            mTestInfoBind.setRssi(generalService.getRssi());
                            mTestInfoBind.setRxlev(generalService.getSignalStrength());
                            mTestInfoBind.setSuccratio(success_rate);
                            // 组合新的三测数据，并上传
                            submitData();

                            // 测试完成回调
                            if (mOnTestListener != null)
                            {
                                // Reports completion with this class's fully qualified name.
                                mOnTestListener.onTestFinish(WlanTestGLLayout.this.getClass().getName());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 提交测试数据
     */
    protected void submitData()
    {
        // Adds end-of-test location, address, type and time to generalObj, then wraps it with the
        // bind record and the three sample arrays. The result is stored in the upload database as
        // a body of the form reqJSONStr=..., keyed by the current time in milliseconds. Any
        // exception is printed, and the toast and the service start are then skipped.
        try
        {
            JSONObject obj = new JSONObject();
            generalObj.put("latitude_baidu_end", generalService.getBaiduLat());
            generalObj.put("latitude_wgs84_end", generalService.getWgs84Lat());
            generalObj.put("longitude_baidu_end", generalService.getBaiduLng());
            generalObj.put("longitude_wgs84_end", generalService.getWgs84Lng());
            generalObj.put("baidu_address_end", generalService.getAddr());
            generalObj.put("address", "");
            generalObj.put("type", dataType);
            generalObj.put("endtime", DateTimeUtil.getCurrDateTimeStr());
            generalObj.put("ip_ext", "");
            
            obj.put("general", generalObj);
            obj.put("bind", mTestInfoBind.getJsonObject());
            obj.put("cap_main", mobilemaininfo);
            obj.put("cap_nrel", mobilenrelinfo);
            obj.put("cap_wifi", wifiinfo);

            SQLiteHelperOfUploadData sqlHelper_upload = new SQLiteHelperOfUploadData(getContext());
            SQLiteDatabase db = sqlHelper_upload.getReadableDatabase();
            // The millisecond timestamp serves as the row id, so two submissions in the same
            // millisecond get the same id.
            String id = new Date().getTime() + "";
            UploadDB.Insert(db, id, "覆盖测试_关联", url, "reqJSONStr=" + obj.toString(), 1);
            db.close();

            IToast.show(getContext(), "测试完成!提交数据已进入队列", 16);

            if (!Tools.isServiceRunning(getContext(), CheckforuploadService.class.getName()))
            {
                getContext().startService(new Intent(getContext(), CheckforuploadService.class));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag, asks the helper to abort its attempt, and reports cancellation to the
     * listener even when no test was running.
     */
    public void stopTest()
    {
        isTesting = false;
        if (wifiConnectTest != null)
        {
            wifiConnectTest.stopConnect();
        }
        if (mOnTestListener != null)
        {
            mOnTestListener.onCannelTest(getClass().getName());
        }
    }

    /**
     * Replaces all rows with one centred orange placeholder text with 8 dp of vertical padding.
     */
    private void addEmptyView()
    {
        TextView tv = new TextView(getContext());
        tv.setText("尚没测试数据");
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dip2px(getContext(), 8);
        tv.setPadding(0, padding, 0, padding);
        tv.setTextColor(getResources().getColor(R.color.orange));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        ll_testlist.removeAllViews();
        ll_testlist.addView(tv, llp);
    }

    /**
     * One result row whose first text is the attempt number and whose second is the delay in
     * milliseconds or N/A.
     */
    private class ItemView extends LinearLayout {

        private TextView tv_text1, tv_text2;

        public ItemView(Context context, String text1, String text2)
        {
            super(context);
            inflate(getContext(), R.layout.wlantestgllayoutitemview, this);
            tv_text1 = (TextView) findViewById(R.id.tv_text1);
            tv_text2 = (TextView) findViewById(R.id.tv_text2);
            tv_text1.setText(text1);
            tv_text2.setText(text2);
        }
    }

}
