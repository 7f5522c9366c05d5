/*
 * Runs in the background and polls a phone system service for its status-screen text about once a
 * second, copying the parsed network fields into the shared PhoneUFV singleton. onCreate binds to
 * one of two phone services, chosen by the init.svc.ril-daemon2 property. Once bound, getData
 * sends a fixed raw request to that service, and mHandler treats a message with what 1008 as the
 * reply. mHandler splits the reply into text lines, publishes the fields, then schedules message
 * 1001 one second later, which calls getData again. The loop therefore continues only for as long
 * as replies keep arriving.
 */
package cn.cytenix.util.test;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;

import cn.cytenix.util.MyLog;
import cn.cytenix.netrecord.base.PhoneUFV;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class DefaultService extends Service {
    /**
     * Set only in onServiceConnected; getData sends through it, so no request can go out before
     * the binding completes.
     */
    private Messenger mServiceMessenger;

    /**
     * Holds the text lines of the latest reply, one slot each; its 20 slots cap how many lines a
     * reply may have and still be parsed.
     */
    private String[] mStrings = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    /**
     * Created on the thread that constructs the service, so replies and the one-second timer are
     * both handled on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1008) {
                if (msg.getData().getInt("error") != 0) {
                    // A non-zero error skips parsing, but the re-poll at the end of this branch
                    // still runs.
                    int mError = msg.getData().getInt("error");
                    Log.i("ServiceModeApp_RIL", String.format("Exception Occur : %d", new Object[] { Integer.valueOf(mError) }));
                } else {
                    byte[] response = msg.getData().getByteArray("response");
                    if (response.length == 0) {
                        Log.i("ServiceModeApp_RIL", "response is null");
                    } else {
                        // Each line occupies a 34-byte record, and integer division drops a
                        // partial tail: a 110-byte response gives 3 lines, and its last 8 bytes
                        // are ignored.
                        int msgLen = response.length / 34;

                        // Only replies of at most 20 records reach the parsing branch; larger ones
                        // are logged and no line is parsed.
                        if (msgLen > mStrings.length) {
                            Log.e("ServiceModeApp_RIL", "Too many lines. " + msgLen);
                            msgLen = mStrings.length;
                        } else {
                            for (int line = 0; line < msgLen; line++) {
                                mStrings[line] = "";

                                // Bytes 0 and 1 of each record are skipped. Zero bytes are dropped
                                // rather than ending the line, so text after a zero is still
                                // appended.
                                for (int row = 2; row < 34; row++) {
                                    if (response[line * 34 + row] != 0) {
                                        mStrings[line] += (char) response[(line * 34 + row)];
                                    }

                                }

                                Log.i("ServiceModeApp_RIL", "Line " + line + " : " + mStrings[line] + "_");
                            }

                            PhoneUFV phoneUFV = PhoneUFV.getInstance();
                            String networktype;
                            String mCellId;
                            // A first line naming LTE or GSM only sets the network type.
                            if (mStrings[0].indexOf("LTE") != -1) {
                                phoneUFV.setNetworktype("LTE");
                            } else if (mStrings[0].indexOf("GSM") != -1) {
                                phoneUFV.setNetworktype("GSM");
                            } else {
                                // For other screens, a type such as "*X-Y*" becomes "Y"; the
                                // following lines must hold the UARFCN/CPid, RSCP/CID and LAC
                                // labels, otherwise the reply is logged and not published.
                                networktype = mStrings[0].replace("*", " ").trim();
                                if (networktype.split("-").length > 1) {
                                    networktype = networktype.split("-")[1];
                                }
                                try {
                                // Example: "UARFCN: 10700 CPid: 123" gives uarfcn "10700", the
                                // text between the label and "CPid", and cpid "123", the rest of
                                // the line. A missing label makes indexOf return -1, which usually
                                // throws and is caught below.
                                String uarfcn = mStrings[2].substring(mStrings[2].indexOf("UARFCN:") + 7, mStrings[2].indexOf("CPid")).trim();
                                String cpid = mStrings[2].substring(mStrings[2].indexOf("CPid:") + 5, mStrings[2].length()).trim();
                                String rscp = mStrings[3].substring(mStrings[3].indexOf("RSCP:") + 5, mStrings[3].indexOf("CID")).trim();
                                mCellId = mStrings[3].substring(mStrings[3].indexOf("CID:") + 4, mStrings[3].length()).trim();
                                // The LAC value ends at the first comma, so a line without a comma
                                // fails the substring and the reply is only logged.
                                String mLaccode = mStrings[4].substring(mStrings[4].indexOf("LAC:") + 4, mStrings[4].indexOf(",")).trim();
                                phoneUFV.setNetworktype(networktype);
                                phoneUFV.setUarfcn(uarfcn);
                                // The setters run in order, so if parseInt fails on cpid, the
                                // network type and uarfcn have already been written to phoneUFV.
                                phoneUFV.setCpid(Integer.parseInt(cpid));
                                phoneUFV.setCid(mCellId);
                                phoneUFV.setLac(mLaccode);
                                phoneUFV.setRscp(Integer.parseInt(rscp));
                                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                                    Log.e("ServiceModeApp_RIL", "Unexpected status screen", e);
                                }
                            }
                        }
                    }
                }
                // Runs after every reply, including error and empty ones, so the next request goes
                // out about 1000 ms later.
                mHandler.sendEmptyMessageDelayed(1001, 1 * 1000);
            } else if (msg.what == 1001) {
                getData();
            }
        }
    };
    /**
     * onServiceDisconnected does nothing, so mServiceMessenger keeps pointing at the old binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("tester", "onServiceConnected");
            mServiceMessenger = new Messenger(service);
            // This first request starts the poll loop; every later request comes from message
            // 1001.
            getData();
        }
    };

    /**
     * Declared after mHandler so that mHandler is already set when this initializer runs; it is
     * passed as replyTo, so replies reach handleMessage.
     */
    private Messenger ramdumpModeMessenger = new Messenger(mHandler);

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service; it only works when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    private void getData() {
        try {
            // 构造OEM RIL原始请求数据
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(1);
            dataOutputStream.writeByte(1);

            dataOutputStream.writeShort(8);

            dataOutputStream.writeByte(4);
            dataOutputStream.writeByte(4);

            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);

            // DataOutputStream writes the short big-endian, so the payload is the 8 bytes 1, 1, 0,
            // 8, 4, 4, 0, 0, the same on every call.
            invokeOemRilRequestRaw(byteArrayOutputStream.toByteArray(), mHandler.obtainMessage(1008),
                    ramdumpModeMessenger);
        } catch (IOException e) {
            Log.e("sysDump", "ioexception: ", e);
        }
    }

    /**
     * Puts the payload into the message bundle under "request", sets replyTo and sends it.
     * Afterwards the calling thread sleeps 200 ms. If a RemoteException occurs, no reply comes
     * back and polling stops.
     */
    private void invokeOemRilRequestRaw(byte[] data, Message response, Messenger messenger) {
        try {
            Bundle bundle = response.getData();
            bundle.putByteArray("request", data);
            response.setData(bundle);
            response.replyTo = messenger;
            mServiceMessenger.send(response);
            SystemClock.sleep(200);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Service对象，绑定Service，双卡待机时连接SecPhoneService2
     */
    protected void initService() {
        // Falls back to "stopped" when the property is unset; lowercasing makes an upper-case
        // "RUNNING" match too.
        String mCurrentState = SystemProperties.get("init.svc.ril-daemon2", "stopped")
                .toLowerCase();
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        if ("running".equals(mCurrentState)) {
            Log.d("tester", "Dual stanby model start connect to SecPhoneService2");
            serviceIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService2");
        } else {
            serviceIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        }
        try {
            // If binding throws, mServiceMessenger stays null and polling never starts.
            bindService(serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Logs the class names of up to 100 running services on a separate thread; the thread ends
        // after its 5-second sleep.
        new Thread() {
            public void run() {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> mServices = manager.getRunningServices(100);

                for (ActivityManager.RunningServiceInfo mServicesInfo : mServices) {
                    MyLog.d("tester", "service name:" + mServicesInfo.service.getClassName());
                }
                SystemClock.sleep(5000);
            }
        }.start();
    }
}
