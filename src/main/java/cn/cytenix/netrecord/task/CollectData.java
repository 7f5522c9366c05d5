package cn.cytenix.netrecord.task;

import cn.cytenix.netrecord.datacollect.GeneralService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Samples the serving cell, the neighbour cells and Wi-Fi from GeneralService once a second while
 * a task test runs; the arrays become the record's cap_main, cap_nrel and cap_wifi.
 */
public class CollectData {
    private JSONArray mCurrentCellArray = new JSONArray();
    private JSONArray mNrelCellArray = new JSONArray();
    private JSONArray mWifiArray = new JSONArray();
    private Timer mTimer;
    private GeneralService mService;

    /**
     * Starts over with empty arrays and takes the first sample at once.
     */
    public synchronized void startCollect(GeneralService service) {
        stopCollect();
        mService = service;
        mCurrentCellArray = new JSONArray();
        mNrelCellArray = new JSONArray();
        mWifiArray = new JSONArray();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                collect();
            }
        }, 0, 1000);
    }

    public synchronized void stopCollect() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private synchronized void collect() {
        if (mTimer == null) {
            return;
        }
        try {
            JSONArray wifiInfo = mService.getWifiInfo();
            for (int i = 0; i < wifiInfo.length(); i++) {
                mWifiArray.put(wifiInfo.get(i));
            }
            JSONObject cellInfo = mService.getCellInfo();
            mCurrentCellArray.put(cellInfo.getJSONObject("current"));
            JSONArray nrelInfo = cellInfo.getJSONArray("nrel");
            for (int i = 0; i < nrelInfo.length(); i++) {
                mNrelCellArray.put(nrelInfo.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized JSONArray getmCurrentCellArray() {
        return mCurrentCellArray;
    }

    public synchronized JSONArray getmNrelCellArray() {
        return mNrelCellArray;
    }

    public synchronized JSONArray getmWifiArray() {
        return mWifiArray;
    }
}
