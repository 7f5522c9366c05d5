/*
 * Runs a voice-call drive test: the activity takes a number from an on-screen keypad, starts a
 * VoiceTest call and, while the call runs, records cell, signal and Baidu-coordinate samples plus
 * a running distance into SignalacquisitionDB. GeneralService is bound in onCreate and supplies
 * every location, cell and signal reading, so the call button only starts a test after the binding
 * has set mBound. Each OnCollectData callback and each cell change while testing adds rows;
 * OnStageFinish stores the call summary, and OnFinish or the back dialog leads through stopTest to
 * submitData. submitData writes a history record and a brief row, then doneFile zips the records
 * returned by SignalacquisitionDB.Query on a worker thread, starts the upload service and posts
 * HANDLER_DONEDATAEND to close the progress dialog. Duration, frequency, submission network and
 * capacity settings persist in a private preferences file.
 */
package cn.cytenix.netrecord.voice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.base.Utils;
import cn.cytenix.netrecord.covertest.SignalaAcquisitionuploadService;
import cn.cytenix.netrecord.covertest.SignalacquisitionHistoryAdapter;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoVoice;
import cn.cytenix.netrecord.db.HistoryDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfHistoryRecord;
import cn.cytenix.netrecord.db.SignalacquisitionDB;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.OnDelTouchListener;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.PhoneInfoUtil;
import cn.cytenix.util.ProvinceLacInfo;
import cn.cytenix.util.Tools;
import cn.cytenix.util.test.OnVoiceListener;
import cn.cytenix.util.test.VoiceTest;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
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

public class VoiceTestWithMap extends BaseActivity implements View.OnClickListener
{
    /**
     * Static, so the values are shared by every instance of this activity; init overwrites them
     * from preferences. acquisitionFrequency is in milliseconds, acquisitionLength in seconds and
     * recordCount is a number of stored tests.
     */
    private static int     acquisitionFrequency = 1000;
    private static int     acquisitionLength    = 3600;
    private static int     recordCount          = 20;

    private TextView       tv_title;
    private Button         btn_back;
    private Button         btn_bottom_scan;
    private Button         btn_bottom_history;
    private Button         btn_bottom_setting;
    private RelativeLayout rl_timer;
    private RelativeLayout rl_af;
    private RelativeLayout rl_submission;
    private RelativeLayout rl_recordcount;
    private RelativeLayout rl_scan_layout;
    private RelativeLayout rl_history_layout;
    private RelativeLayout rl_setting_layout;
    private RelativeLayout resultemtyLayouthistory;
    private TextView       tv_timer;
    private TextView       tv_af;
    private TextView       tv_submission;
    private TextView       tv_recordcount;
    private ListView       lv_history;
    private TextView       tv_1;
    private TextView       tv_2;
    private TextView       tv_3;
    private TextView       tv_4;
    private TextView       tv_5;
    private TextView       tv_6;
    private TextView       tv_7;
    private TextView       tv_8;
    private TextView       tv_9;
    private TextView       tv_0;
    private TextView       tv_c;
    private TextView       tv_del;
    private EditText       et_number;
    private String         testid               = "";
    private Button         btn_call;
    /**
     * Replaced in init from a resource; a location fix is accepted for distance and map rows only
     * when mService.getRadius() is below this value.
     */
    private int            validRadius          = 3000;

    /**
     * Last accepted position and the total of distances between accepted positions; both are reset
     * at the start of each test and distance is shown later divided by 1000 with a kilometre
     * label.
     */
    private GeoPoint       lastvalidGeoPoint    = null;
    private int            distance             = 0;

    private List<HashMap<String, Object>> mList_history        = new ArrayList<HashMap<String, Object>>();
    private SignalacquisitionHistoryAdapter     mAdapter_history;
    /**
     * Parallel arrays: label i describes value i, in seconds, so index 0 pairs "15秒" with 15 and
     * index 2 pairs "1小时" with 3600.
     */
    private String[]                      timerStr             = { "15秒", "30分钟", "1小时", "1.5小时", "2小时" };
    private int[]                         timerInt             = new int[] { 15, 1800, 3600, 5400, 7200 };
    private String[]                      afStr                = { "1秒", "3秒", "5秒", "10秒" };
    /**
     * Frequency values are in milliseconds, e.g. "3秒" pairs with 3000, matching how
     * acquisitionFrequency is stored.
     */
    private int[]                         afInt                = new int[] { 1 * 1000, 3 * 1000, 5 * 1000, 10 * 1000 };
    private String[]                      submissionStr        = { "仅WIFI", "通过WIFI和手机网络" };
    /**
     * Capacity labels and counts are parallel; the chosen count is passed to Delete_voice_Over
     * after each test.
     */
    private String[]                      recordcountStr       = { "20条", "50条", "100条", "200条", "500条", "1000条" };
    private int[]                         recordcountInt       = new int[] { 20, 50, 100, 200, 500, 1000 };

    private SharedPreferences             sp_test_config;
    /**
     * Replaced at test start by mService.getGeneralInfo(1); submitData then adds end coordinates,
     * addresses, type and end time before storing it.
     */
    public JSONObject                     generalObj           = new JSONObject();
    /**
     * Replaced at test start by mService.getVoiceInfo(); OnStageFinish fills it with call results
     * before it is stored as the dpt_call record.
     */
    private TestInfoVoice                 testInfoVoice        = new TestInfoVoice();
    /**
     * Neighbour-cell list refreshed by each collectdata call; its string form is saved with every
     * map row.
     */
    private JSONArray                     nrelArray            = new JSONArray();
    /**
     * One entry per OnCollectData tick with network type, lac, ci and signal; reset when a test
     * starts and stored as "rxlevs" in the history record.
     */
    private JSONArray                     rxlevArray           = new JSONArray();
    /**
     * Holds 85 until the first OnStageFinish reports the call's average level.
     */
    private int                           avgrxlev             = 85;
    /**
     * Set true only at the end of startTest and false at the start of submitData; it gates the
     * history and setting tabs, the back key, cell-change collection and the copy loop in
     * collectdata.
     */
    private boolean                       isTesting            = false;
    /**
     * When true, the HANDLER_DONEDATAEND message also plays the backward transition once the
     * submission work is done.
     */
    private boolean                       exit                 = false;
    private VoiceTest                     vt;
    /**
     * Static, so the dialog shown in submitData is reachable from the handler that dismisses it.
     */
    private static ProgressDialog         mProgressDialog      = null;

    // 服务绑定
    private boolean                       mBound;
    private GeneralService           mService;

    /**
     * Binding callback; until onServiceConnected runs, mService is null and the call button only
     * shows a waiting toast.
     */
    private ServiceConnection mConnection = new ServiceConnection()
                                                   {

                                                       @Override
                                                       public void onServiceConnected( ComponentName className,
                                                                                       IBinder service )
                                                       {
                                                           // We've bound to LocalService,
                                                           // cast the IBinder and get
                                                           // LocalService instance
                                                           GeneralService.LocalBinder binder = ( GeneralService.LocalBinder ) service;
                                                           mService = binder.getService();
                                                           mBound = true;
                                                           // The service is given the stored number and a
                                                           // cell-change listener as soon as it is available,
                                                           // before any test can start.
                                                           mService.setNumber( GV.getNumber( getApplicationContext() ) );
                                                           mService.AddOnCellLocationChangedListener( new GeneralService.OnCellLocationChangedListener()
                                                                                                           {
                                                                                                               @Override
                                                                                                               public void OnCellLocationChanged( int lac,
                                                                                                                                                  int ci )
                                                                                                               {
                                                                                                                   // Cell changes outside a test are ignored; during a
                                                                                                                   // test each change runs collectdata on its own
                                                                                                                   // thread, and the synchronized method serialises
                                                                                                                   // overlapping calls.
                                                                                                                   if ( isTesting )
                                                                                                                   {
                                                                                                                       new Thread()
                                                                                                                       {
                                                                                                                           public void run()
                                                                                                                           {
                                                                                                                               collectdata();
                                                                                                                           }
                                                                                                                       }.start();
                                                                                                                   }
                                                                                                               }
                                                                                                           } );
                                                       }

                                                       @Override
                                                       public void onServiceDisconnected( ComponentName name )
                                                       {
                                                           // Only the flag is cleared; mService keeps its last
                                                           // reference.
                                                           mBound = false;
                                                       }
                                                   };
    /**
     * Starts true and is overwritten by each OnStageFinish; exposed through isHungup.
     */
    private boolean                                hungup               = true;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.voicetestwithmap );
        // Application-wide flag that stays set until onDestroy clears it.
        MtnosBaseApplication.hasForegroundTest = true;
        sp_test_config = getSharedPreferences( "SIGNALACQUISITION_VOICETEST_CONFIG", Context.MODE_PRIVATE );
        // Keeps the screen on for the whole activity so the display does not turn off during a
        // long test.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        init();
        addListener();
        // Bind to GeneralService
        Intent intent = new Intent( getApplicationContext(), GeneralService.class );
        // Binding is asynchronous; mConnection receives the service later on the main thread.
        bindService( intent, mConnection, Context.BIND_AUTO_CREATE );

        accessBaseInfo( true );

        // Runs 100 ms after creation through the main-thread handler.
        mHandler.postDelayed( new Runnable()
                              {

                                  @Override
                                  public void run()
                                  {
                                      Utils.stopAllScheduleTask( getApplicationContext() );
                                  }
                              }, 100 );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Set so that a HANDLER_DONEDATAEND still pending after destruction takes the
        // backward-animation path.
        exit = true;
        // Unbind from the service
        if ( mBound )
        {
            // Unbinding only when bound avoids unbinding a connection that was never established.
            unbindService( mConnection );
            mService = null;
            mBound = false;
        }
        MtnosBaseApplication.hasForegroundTest = false;

    }

    @Override
    public boolean needOpenGPS()
    {
        // Answers the base class's GPS query with true for this activity.
        return true;
    }

    protected void init()
    {
        btn_back = ( Button ) findViewById( R.id.btn_back );
        tv_title = ( TextView ) findViewById( R.id.tv_title );
        btn_bottom_scan = ( Button ) findViewById( R.id.btn_test_scan );
        btn_bottom_history = ( Button ) findViewById( R.id.btn_test_history );
        btn_bottom_setting = ( Button ) findViewById( R.id.btn_test_setting );
        rl_scan_layout = ( RelativeLayout ) findViewById( R.id.rl_scan_layout );
        rl_history_layout = ( RelativeLayout ) findViewById( R.id.rl_history_layout );
        rl_setting_layout = ( RelativeLayout ) findViewById( R.id.rl_setting_layout );
        rl_timer = ( RelativeLayout ) findViewById( R.id.rl_timer );
        rl_af = ( RelativeLayout ) findViewById( R.id.rl_af );
        rl_submission = ( RelativeLayout ) findViewById( R.id.rl_submission );
        rl_recordcount = ( RelativeLayout ) findViewById( R.id.rl_recordcount );
        tv_timer = ( TextView ) findViewById( R.id.tv_item1_value );
        tv_af = ( TextView ) findViewById( R.id.tv_item2_value );
        tv_submission = ( TextView ) findViewById( R.id.tv_item3_value );
        tv_recordcount = ( TextView ) findViewById( R.id.tv_item4_value );
        lv_history = ( ListView ) findViewById( R.id.lv_history );
        // The empty view is inflated, sized to fill and added to the list's parent, because
        // setEmptyView only toggles visibility of a view already in the hierarchy.
        resultemtyLayouthistory = ( RelativeLayout ) ( LayoutInflater.from( this ) ).inflate( R.layout.emptyview2,
                                                                                              null );
        resultemtyLayouthistory.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        ViewGroup parentViewnetcell = ( ViewGroup ) lv_history.getParent();
        parentViewnetcell.addView( resultemtyLayouthistory );
        lv_history.setEmptyView( resultemtyLayouthistory );

        tv_title.setText( showName );

        // Saved values are in milliseconds; the resource fallback is in seconds and is multiplied
        // by 1000, so a resource value of 3 would give 3000.
        acquisitionFrequency = sp_test_config.getInt( "ACQUISITION_FREQUENCY",
                                                      getResources().getInteger( R.integer.voice_acquisition_frequency_default ) * 1000 );
        MyLog.d( "voice", "采集频率" + acquisitionFrequency );
        // If the stored frequency matches no entry in afInt, the label keeps whatever text the
        // layout gave it.
        for ( int i = 0; i < afInt.length; i++ )
        {
            if ( afInt[i] == acquisitionFrequency )
            {
                tv_af.setText( afStr[i] );
                break;
            }
        }

        // Stored in seconds with no scaling; startTest multiplies by 1000 when it builds the
        // VoiceTest.
        acquisitionLength = sp_test_config.getInt( "ACQUISITION_LENGTH",
                                                   getResources().getInteger( R.integer.voice_calllong_default ) );
        for ( int i = 0; i < timerInt.length; i++ )
        {
            if ( timerInt[i] == acquisitionLength )
            {
                tv_timer.setText( timerStr[i] );
                break;
            }
        }

        // The submission setting is stored as its label text, defaulting to the second option.
        tv_submission.setText( sp_test_config.getString( "ACQUISITIONDATA_SUBMISSION", submissionStr[1] ) );
        // The label is built from the number itself, so any stored count displays even if it is
        // not one of recordcountInt.
        recordCount = sp_test_config.getInt( "SAVEDATA_CAPACITY", 20 );
        tv_recordcount.setText( recordCount + "条" );

        mAdapter_history = new SignalacquisitionHistoryAdapter( this, mList_history );
        lv_history.setAdapter( mAdapter_history );
        // The activity opens on the scan tab (index 0).
        setVisiable( 0 );

        tv_1 = ( TextView ) findViewById( R.id.pone );
        tv_2 = ( TextView ) findViewById( R.id.ptwo );
        tv_3 = ( TextView ) findViewById( R.id.pthree );
        tv_4 = ( TextView ) findViewById( R.id.pfour );
        tv_5 = ( TextView ) findViewById( R.id.pfive );
        tv_6 = ( TextView ) findViewById( R.id.psix );
        tv_7 = ( TextView ) findViewById( R.id.pseven );
        tv_8 = ( TextView ) findViewById( R.id.peight );
        tv_9 = ( TextView ) findViewById( R.id.pnine );
        tv_0 = ( TextView ) findViewById( R.id.pzero );
        tv_c = ( TextView ) findViewById( R.id.pc );
        tv_del = ( TextView ) findViewById( R.id.pback );
        et_number = ( EditText ) findViewById( R.id.phone_number );
        btn_call = ( Button ) findViewById( R.id.btn_call );
        // Restores the last number saved when a call was started.
        et_number.setText( getSharedPreferences( "HISTORY_RECORD", MODE_PRIVATE ).getString( "CALL_PHONENUMBER", "" ) );

        validRadius = getResources().getInteger( R.integer.covertest_radius );

    }

    /**
     * Index 0 shows the scan layout, 1 history and 2 settings; any other value hides all three and
     * deselects every tab button.
     */
    private void setVisiable( int layoutid )
    {
        btn_bottom_scan.setSelected( layoutid == 0 );
        btn_bottom_history.setSelected( layoutid == 1 );
        btn_bottom_setting.setSelected( layoutid == 2 );
        rl_scan_layout.setVisibility( ( layoutid == 0 ) ? LinearLayout.VISIBLE : LinearLayout.GONE );
        rl_history_layout.setVisibility( ( layoutid == 1 ) ? LinearLayout.VISIBLE : LinearLayout.GONE );
        rl_setting_layout.setVisibility( ( layoutid == 2 ) ? LinearLayout.VISIBLE : LinearLayout.GONE );
    }

    protected void addListener()
    {
        btn_back.setOnClickListener( this );
        rl_timer.setOnClickListener( this );
        rl_af.setOnClickListener( this );
        rl_submission.setOnClickListener( this );
        rl_recordcount.setOnClickListener( this );
        btn_bottom_scan.setOnClickListener( this );
        btn_bottom_history.setOnClickListener( this );
        btn_bottom_setting.setOnClickListener( this );
        tv_1.setOnClickListener( this );
        tv_2.setOnClickListener( this );
        tv_3.setOnClickListener( this );
        tv_4.setOnClickListener( this );
        tv_5.setOnClickListener( this );
        tv_6.setOnClickListener( this );
        tv_7.setOnClickListener( this );
        tv_8.setOnClickListener( this );
        tv_9.setOnClickListener( this );
        tv_0.setOnClickListener( this );
        tv_c.setOnClickListener( this );
        tv_del.setOnClickListener( this );
        btn_call.setOnClickListener( this );
        // The touch listener is given the same list and adapter that the item-click handler and
        // LoadAcquisitioinData use.
        lv_history.setOnTouchListener( new OnDelTouchListener( this, mList_history, mAdapter_history ) );
        lv_history.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 )
            {
                // The "id" value is the testid column that LoadAcquisitioinData put in the map; it
                // is passed to the replay view as "rebackid".
                String rebackid = mList_history.get( arg2 ).get( "id" ).toString();

                Intent intent = new Intent( VoiceTestWithMap.this, VoiceTestRebackView.class );
                intent.putExtra( "rebackid", rebackid );
                VoiceTestWithMap.this.startActivity( intent );
                SwitchingAnim.forward( VoiceTestWithMap.this );
            }
        } );
    }

    @Override
    public void onClick( View v )
    {

        // Ids are compared in an if-else chain, mixing view ids read from fields with resource
        // ids.
        int id = v.getId();

        if ( id == btn_back.getId() )
        {
            back();
        }
        else if ( id == R.id.rl_timer )
        {
            // Finds the current duration's index to preselect it; if none matches, the first
            // option is preselected.
            int selectid = 0;
            for ( int i = 0; i < timerInt.length; i++ )
            {
                if ( timerInt[i] == acquisitionLength )
                {
                    selectid = i;
                    break;
                }
            }
            AlertDialog.Builder mBuilder = new AlertDialog.Builder( this );
            mBuilder.setTitle( "采集时长" );
            mBuilder.setSingleChoiceItems( timerStr, selectid, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    tv_timer.setText( timerStr[which] );
                    acquisitionLength = timerInt[which];
                    // commit writes synchronously; startTest reads this preference rather than the
                    // static field, so this write is what the next test uses.
                    sp_test_config.edit().putInt( "ACQUISITION_LENGTH", acquisitionLength ).commit();
                    dialog.dismiss();
                }
            } );

            mBuilder.show();
        }
        else if ( id == R.id.rl_af )
        {
            // Preselects the current frequency, falling back to index 0 when no entry matches.
            int selectid = 0;
            for ( int i = 0; i < afInt.length; i++ )
            {
                if ( afInt[i] == acquisitionFrequency )
                {
                    selectid = i;
                    break;
                }
            }
            AlertDialog.Builder mBuilder = new AlertDialog.Builder( this );
            mBuilder.setTitle( "采集频率" );
            mBuilder.setSingleChoiceItems( afStr, selectid, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    tv_af.setText( afStr[which] );
                    acquisitionFrequency = afInt[which];
                    // Stored in milliseconds, the same unit startTest passes to VoiceTest without
                    // scaling.
                    sp_test_config.edit().putInt( "ACQUISITION_FREQUENCY", acquisitionFrequency ).commit();
                    dialog.dismiss();
                }
            } );

            mBuilder.show();
        }
        else if ( id == R.id.rl_submission )
        {
            int selectid = 0;
            for ( int i = 0; i < submissionStr.length; i++ )
            {
                // The current choice is found by comparing label text, since only the label is
                // stored.
                if ( submissionStr[i].equals( tv_submission.getText().toString() ) )
                {
                    selectid = i;
                    break;
                }
            }
            AlertDialog.Builder mBuilder = new AlertDialog.Builder( this );
            mBuilder.setTitle( "数据提交网络环境" );
            mBuilder.setSingleChoiceItems( submissionStr, selectid, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    tv_submission.setText( submissionStr[which] );
                    sp_test_config.edit().putString( "ACQUISITIONDATA_SUBMISSION", submissionStr[which] ).commit();
                    dialog.dismiss();
                }
            } );

            mBuilder.show();
        }
        else if ( id == R.id.rl_recordcount )
        {
            // Preselects the current capacity, falling back to the first entry.
            int selectid = 0;
            for ( int i = 0; i < recordcountInt.length; i++ )
            {
                if ( recordcountInt[i] == recordCount )
                {
                    selectid = i;
                    break;
                }
            }
            AlertDialog.Builder mBuilder = new AlertDialog.Builder( this );
            mBuilder.setTitle( "本地保存数据容量" );
            mBuilder.setSingleChoiceItems( recordcountStr, selectid, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    tv_recordcount.setText( recordcountStr[which] );
                    recordCount = recordcountInt[which];
                    // Read again in submitData, where it limits how many tests Delete_voice_Over
                    // keeps.
                    sp_test_config.edit().putInt( "SAVEDATA_CAPACITY", recordCount ).commit();
                    dialog.dismiss();
                }
            } );

            mBuilder.show();
        }
        else if ( id == R.id.btn_test_scan )
        {
            setVisiable( 0 );
        }
        else if ( id == R.id.btn_test_history )
        {
            // History is blocked while a test runs, so the list is never reloaded during
            // collection.
            if ( isTesting )
            {
                IToast.show( this, "您正在采集数据,请采集采集完成后再操作!", 16 );
            }
            else
            {
                // Reloads only when switching into the tab; a second tap on an already selected
                // tab does not query again.
                if ( !btn_bottom_history.isSelected() )
                {
                    LoadAcquisitioinData();
                    mAdapter_history.notifyDataSetChanged();
                }
                setVisiable( 1 );
            }
        }
        else if ( id == R.id.btn_test_setting )
        {
            if ( isTesting )
            {
                IToast.show( this, "您正在采集数据！", 16 );
            }
            else
            {
                setVisiable( 2 );
            }
        }
        else if ( id == tv_1.getId() )
        {
            // Each keypad digit appends one character by rewriting the whole text.
            et_number.setText( et_number.getText().toString() + "1" );
        }
        else if ( id == tv_2.getId() )
        {
            et_number.setText( et_number.getText().toString() + "2" );
        }
        else if ( id == tv_3.getId() )
        {
            et_number.setText( et_number.getText().toString() + "3" );
        }
        else if ( id == tv_4.getId() )
        {
            et_number.setText( et_number.getText().toString() + "4" );
        }
        else if ( id == tv_5.getId() )
        {
            et_number.setText( et_number.getText().toString() + "5" );
        }
        else if ( id == tv_6.getId() )
        {
            et_number.setText( et_number.getText().toString() + "6" );
        }
        else if ( id == tv_7.getId() )
        {
            et_number.setText( et_number.getText().toString() + "7" );
        }
        else if ( id == tv_8.getId() )
        {
            et_number.setText( et_number.getText().toString() + "8" );
        }
        else if ( id == tv_9.getId() )
        {
            et_number.setText( et_number.getText().toString() + "9" );
        }
        else if ( id == tv_0.getId() )
        {
            et_number.setText( et_number.getText().toString() + "0" );
        }
        else if ( id == tv_c.getId() )
        {
            // Clears the number completely.
            et_number.setText( "" );
        }
        else if ( id == tv_del.getId() )
        {
            // Removes the last character; an empty field is left unchanged.
            String phonenumber = et_number.getText().toString();
            if ( phonenumber.length() > 0 )
            {
                et_number.setText( phonenumber.substring( 0, phonenumber.length() - 1 ) );
            }
        }
        else if ( id == btn_call.getId() )
        {
            // A test starts only after the service binding is complete, since startTest reads
            // general and voice info from mService.
            if ( mBound )
            {
                if ( et_number.getText().toString().length() == 0 )
                {
                    IToast.show( this, "请输入测试号码", 16 );
                }
                else
                {
                    // Saves the number so init can restore it next time.
                    getSharedPreferences( "HISTORY_RECORD", MODE_PRIVATE ).edit()
                                                                           .putString( "CALL_PHONENUMBER",
                                                                                       et_number.getText().toString() )
                                                                           .commit();

                    // Current time in milliseconds as a string; it names the zip and data files,
                    // keys map rows and the brief row, and submitData subtracts it from the
                    // current time to get the duration.
                    testid = System.currentTimeMillis() + "";
                    // The hook returns false here, so the test starts at once; an override
                    // returning true leaves starting to the subclass.
                    if ( !ShowDialogBeforeTest( et_number.getText().toString() ) )
                    {
                        startTest( et_number.getText().toString() );
                    }
                }
            }
            else
            {
                IToast.show( this, "测试环境初始化中，请稍后...", 16 );
            }
        }
    }

    protected boolean ShowDialogBeforeTest( String phoneNumber )
    {
        return false;
    }

    /**
     * Call length in seconds from the last OnStageFinish, 0 before any stage has finished.
     */
    public int getCallLong()
    {
        return callLong;
    }

    private int callLong = 0;

    public boolean isHungup()
    {
        return hungup;
    }

    /**
     * Message code posted when submission work ends, whether from the doneFile worker or the
     * JSONException path in submitData.
     */
    private final int HANDLER_DONEDATAEND = 100005;
    /**
     * Builds the VoiceTest, registers its callbacks, starts it and only then sets isTesting, so
     * the run's per-test state must be reset here before any callback can use it.
     */
    protected void startTest( String telephone )
    {

        // A new test starts with no accepted position and zero distance.
        lastvalidGeoPoint = null;
        distance = 0;

        // Called before the VoiceTest exists, so it runs before any callback of the new test can
        // insert rows.
        SignalacquisitionDB.Delete( this );

        // The duration setting is stored in seconds, so it is multiplied by 1000 here; for example
        // 1800 becomes 1800000 ms. The frequency setting is already stored in milliseconds, and
        // the "* 1000" applies only to the resource fallback default (in seconds) when no
        // preference has been saved, as in init.
        vt = new VoiceTest( this,
                            telephone,
                            sp_test_config.getInt( "ACQUISITION_LENGTH",
                                                   getResources().getInteger( R.integer.voice_calllong_default ) ) * 1000,
                            1,
                            sp_test_config.getInt( "ACQUISITION_FREQUENCY",
                                                   getResources().getInteger( R.integer.voice_acquisition_frequency_default ) * 1000 ),
                            false,
                            100,
                            getClass(),
                            false );

        // Callbacks: OnStageFinish stores the call summary, OnCollectData samples signal and
        // position, OnFinish ends the test.
        vt.AddOnTaskListener( new OnVoiceListener()
        {

            @Override
            public void OnStageFinish( int stage, int maxrxlev, int minrxlev, int avgrxlev, String callnum,
                                       String starttime, String endtime, boolean hungup )
            {
                MyLog.d( "voice", String.format( "maxrxlev:%d,minrxlev:%d,avgrxlev:%d,callnum:%s",
                                                maxrxlev,
                                                minrxlev,
                                                avgrxlev,
                                                callnum ) );
                // The reported hang-up state and average level are kept on the activity for
                // isHungup and the history record.
                VoiceTestWithMap.this.hungup = hungup;
                VoiceTestWithMap.this.avgrxlev = avgrxlev;
                testInfoVoice.setCallee( callnum );
                testInfoVoice.setMaxrxlev( maxrxlev );
                testInfoVoice.setMinrxlev( minrxlev );
                testInfoVoice.setRxlev( avgrxlev );
                testInfoVoice.setStarttime( starttime );
                testInfoVoice.setEndtime( endtime );
                // Both times are parsed to dates and subtracted; e.g. start 10:00:00 and end
                // 10:01:30 give 90000 ms, which becomes 90 seconds.
                callLong = ( int ) ( DateTimeUtil.getFormatDateTime( endtime ).getTime() - DateTimeUtil.getFormatDateTime( starttime ).getTime() ) / 1000;
                try
                {
                    // The summary is queued as a record typed "dpt_call"; a failure is only
                    // printed and the test continues.
                    SignalacquisitionDB.Insert( VoiceTestWithMap.this,
                                                new JSONObject().put( "type", "dpt_call" )
                                                                .put( "data", testInfoVoice.getJsonObject() )
                                                                .toString() );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFinish()
            {
                // Only stops if still testing, so a test already stopped from the back dialog is
                // not submitted a second time.
                if ( isTesting )
                {
                    stopTest();
                }
            }

            @Override
            public void OnCollectData()
            {
                // Skips sampling once the activity is finishing.
                if ( !VoiceTestWithMap.this.isFinishing() )
                {
                    try
                    {
                        // The first non-zero fix seeds the last position; a latitude or longitude
                        // of 0 is treated as no fix.
                        if ( lastvalidGeoPoint == null
                             && mService.getBaiduLat() != 0
                             && mService.getBaiduLng() != 0 )
                        {
                            lastvalidGeoPoint = new GeoPoint( mService.getBaiduLat(), mService.getBaiduLng() );
                        }
                        try
                        {
                            // The signal sample is appended on every tick whether or not a
                            // position fix exists; any error while building it is dropped.
                            JSONObject signalObj = new JSONObject();
                            signalObj.put( "type", mService.getNetworkType( 1 ) );
                            signalObj.put( "lac", mService.getLac() );
                            signalObj.put( "ci", mService.getCi() );
                            signalObj.put( "signal", mService.getSignalStrength() );
                            rxlevArray.put( signalObj );
                        }
                        catch ( Exception e )
                        {
                        }
                        MyLog.d( "voice", "误差:" + mService.getRadius() );
                        // A fix counts only if its accuracy radius is below validRadius, e.g. 120
                        // passes against 3000, and both coordinates are non-zero.
                        if ( mService.getRadius() < validRadius
                             && mService.getBaiduLat() != 0
                             && mService.getBaiduLng() != 0 )
                        {
                            // Coordinates are integers in millionths of a degree, so 39915000
                            // times 1e-6 gives 39.915; on the tick that seeded the position the
                            // point is compared with itself.
                            distance += ( int ) Tools.getShortDistance( lastvalidGeoPoint.getLongitudeE6() * 1e-6,
                                                                lastvalidGeoPoint.getLatitudeE6() * 1e-6,
                                                                mService.getBaiduLng() * 1e-6,
                                                                mService.getBaiduLat() * 1e-6 );
                            // The current fix becomes the start of the next distance segment.
                            lastvalidGeoPoint.setLatitudeE6( mService.getBaiduLat() );
                            lastvalidGeoPoint.setLongitudeE6( mService.getBaiduLng() );

                            if ( mService.getBaiduLat() != 0 && mService.getBaiduLng() != 0 )
                            {

                                String nrelInfo = null;
                                try
                                {
                                    // Uses the neighbour list from the last collectdata call; if
                                    // that conversion fails, null is stored.
                                    nrelInfo = nrelArray.toString();
                                }
                                catch ( Exception e )
                                {
                                    e.printStackTrace();
                                }

                                // An "LTE" radio type is replaced by "TD" when the lac is above
                                // the province lac value and by "GSM" otherwise.
                                String nettype = PhoneInfoUtil.getRadioType( VoiceTestWithMap.this );
                                if ( nettype.equals( "LTE" ) )
                                {
                                    if ( mService.getLac() > ProvinceLacInfo.getProvinceLac( VoiceTestWithMap.this ) )
                                        nettype = "TD";
                                    else
                                        nettype = "GSM";
                                }

                                String date = DateTimeUtil.getCurrDateTimeStr();

                                // Map row keyed by testid, the same id the history list later
                                // passes to the replay view.
                                SignalacquisitionDB.Insert_forreback( VoiceTestWithMap.this,
                                                                      "23G",
                                                                      testid,
                                                                      mService.getLac(),
                                                                      mService.getCi() + "",
                                                                      mService.getSignalStrength(),
                                                                      mService.getBaiduLng() * 1e-6,
                                                                      mService.getBaiduLat() * 1e-6,
                                                                      date,
                                                                      nrelInfo,
                                                                      nettype );

                            }

                        }
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                    // Each tick also writes current- and neighbour-cell records, in addition to
                    // the writes triggered by cell changes.
                    collectdata();
                }

            }
        } );
        // The signal buffer and info objects are replaced after the test starts, while isTesting
        // is still false.
        vt.startTest();
        rxlevArray = new JSONArray();
        generalObj = mService.getGeneralInfo( 1 );
        testInfoVoice = mService.getVoiceInfo();
        // Set last, so cell-change collection and the tab locks begin only after the info objects
        // are in place.
        isTesting = true;
    }

    /**
     * Rebuilds the history list from brief rows: column 0 is the id, 1 the start time, 2 seconds,
     * 3 and 4 the start and end addresses, 5 the distance and 6 the upload flag.
     */
    private void LoadAcquisitioinData()
    {
        Cursor cursor = SignalacquisitionDB.Query_voice_brief( this );
        mList_history.clear();
        // The list is cleared first, so an empty or null result leaves the empty view showing.
        if ( cursor == null || cursor.getCount() <= 0 )
        {
            return;
        }

        while ( cursor.moveToNext() )
        {
            // Seconds become minutes with one decimal, e.g. 150 gives "2.5分钟"; the distance is
            // divided by 1000, so 2500 gives "2.5公里".
            String timeString = String.format( "%s(%.1f分钟)",
                                               cursor.getString( 1 ),
                                               ( float ) cursor.getInt( 2 ) / 60 );
            String addr = String.format( "%s-%s(%.1f公里)",
                                         cursor.getString( 3 ),
                                         cursor.getString( 4 ),
                                         ( float ) cursor.getInt( 5 ) / 1000 );
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put( "time", timeString );
            map.put( "addr", addr );
            // Flag 1 picks the unsaved icon; submitData inserts each new brief row with 1.
            map.put( "img",
                     ( cursor.getInt( 6 ) == 1 ) ? R.drawable.unsaved // 未上传
                                                       : R.drawable.saved );
            map.put( "id", cursor.getString( 0 ) );
            mList_history.add( map );
        }
        cursor.close();
    }

    /**
     * Synchronized because the cell-change threads and the OnCollectData callback can call it at
     * the same time.
     */
    private synchronized void collectdata()
    {
        try
        {
            JSONObject cellinfo = mService.getCellInfo( 1 );
            // Replaces the shared neighbour list and queues the current cell as a "main" record in
            // a one-element array.
            nrelArray = cellinfo.getJSONArray( "nrel" );
            SignalacquisitionDB.Insert( this,
                                        new JSONObject().put( "type", "main" )
                                                        .put( "data", new JSONArray().put( cellinfo.getJSONObject( "current" ) ) )
                                                        .toString() );
            JSONArray tmpNrelArray = new JSONArray();
            if ( nrelArray != null )
            {
                for ( int i = 0; i < nrelArray.length(); i++ )
                {
                    // If the test stops while copying neighbours, the method returns before
                    // writing the "cnrel" record.
                    if ( !isTesting )
                    {
                        return;
                    }
                    tmpNrelArray.put( nrelArray.getJSONObject( i ) );
                }
            }
            // The copied neighbour list is queued as a "cnrel" record.
            SignalacquisitionDB.Insert( this, new JSONObject().put( "type", "cnrel" )
                                                              .put( "data", tmpNrelArray )
                                                              .toString() );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

    }

    @Override
    public void back()
    {
        // While testing, back asks for confirmation instead of leaving; only the confirm button
        // stops and submits.
        if ( isTesting )
        {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder( this );
            mBuilder.setTitle( "提示" );
            mBuilder.setMessage( "您正在采集数据,是否停止采集?" );
            // The confirm label is on the negative button and the cancel label on the positive
            // one, which only dismisses.
            mBuilder.setNegativeButton( "确定", new android.content.DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    exit = true;
                    stopTest();
                }
            } );
            mBuilder.setPositiveButton( "取消", null );
            mBuilder.create();
            mBuilder.show();
        }
        else
        {
            // With no test running, back marks the exit and leaves through the base class.
            exit = true;
            super.back();
        }
    }

    /**
     * Hook returning false, so stopTest submits directly.
     */
    public boolean showSubmitDialog()
    {
        return false;
    }

    /**
     * Either submits immediately or, if the hook returns true, hands over to showDialogAfterTest.
     */
    private void stopTest()
    {
        if ( !showSubmitDialog() )
        {
            submitData();
        }
        else
        {
            showDialogAfterTest();
        }
    }

    /**
     * Empty hook used when showSubmitDialog returns true.
     */
    public void showDialogAfterTest()
    {

    }

    /**
     * Extra general fields; null means none are merged in submitData.
     */
    public HashMap<String, Object> getExpandGeneral()
    {
        return null;
    }

    /**
     * Empty address by default; submitData stores it under "address".
     */
    protected String getAddr()
    {
        return "";
    }

    /**
     * Falls back to an empty string when the service is not bound.
     */
    protected String getBaiduAddr()
    {
        return mService != null ? mService.getAddr() : "";
    }

    /**
     * Main-thread handler that ends the submission: dismisses the progress dialog and, if exit is
     * set, plays the backward transition.
     */
    private Handler mHandler = new Handler()
                             {
                                 public void handleMessage( Message msg )
                                 {
                                     super.handleMessage( msg );
                                     switch ( msg.what )
                                     {
                                     case HANDLER_DONEDATAEND:
                                         // The static dialog is dismissed only if one was created.
                                         if ( mProgressDialog != null )
                                         {
                                             mProgressDialog.dismiss();
                                         }
                                         if ( exit )
                                         {
                                             SwitchingAnim.backward( VoiceTestWithMap.this );
                                         }
                                         break;
                                     }
                                 }
                             };

    /**
     * Ends the test and stores its results: general info, history record, brief row and queued
     * records, then starts the file and upload work in doneFile.
     */
    public void submitData()
    {
        try
        {
            // Cleared first so that collectdata loops stop and a later OnFinish does not call
            // stopTest again.
            isTesting = false;

            // The indeterminate dialog stays up until HANDLER_DONEDATAEND arrives from doneFile or
            // from the JSONException path below.
            mProgressDialog = ProgressDialog.show( this, "", "", true );
            mProgressDialog.setContentView( R.layout.util_progresslayout );
            TextView tvMsg = ( TextView ) mProgressDialog.findViewById( R.id.id_tv_loadingmsg );
            tvMsg.setText( "正在提交数据..." );

            // End-of-test coordinates in both Baidu and WGS84 form, read from the service at the
            // moment of submission.
            generalObj.put( "latitude_baidu_end", mService.getBaiduLat() );
            generalObj.put( "latitude_wgs84_end", mService.getWgs84Lat() );
            generalObj.put( "longitude_baidu_end", mService.getBaiduLng() );
            generalObj.put( "longitude_wgs84_end", mService.getWgs84Lng() );
            generalObj.put( "baidu_address_end", mService.getAddr() );
            generalObj.put( "address", getAddr() ); // 地址，没地址则为空
            generalObj.put( "type", dataType ); // 业务类型
            generalObj.put( "endtime", DateTimeUtil.getCurrDateTimeStr() ); // 测试结束时间

            // Extra fields from the hook are copied in and replace any existing keys with the same
            // name.
            HashMap<String, Object> tmp = getExpandGeneral();
            if ( tmp != null )
            {
                for ( String key : tmp.keySet() )
                {
                    generalObj.put( key, tmp.get( key ) );
                }
            }
            // Bundles general info, the call summary, all signal samples and the average level
            // into one history record.
            JSONObject historyObj = new JSONObject();
            historyObj.put( "general", generalObj );
            historyObj.put( "dpt_call", testInfoVoice.getJsonObject() );
            historyObj.put( "rxlevs", rxlevArray );
            historyObj.put( "avgrxlev", avgrxlev );
            String historyStr;
            // 序列化失败时稍后重试
            while ( true )
            {
                // The loop has no retry limit; it sleeps 50 ms between attempts until
                // serialisation succeeds.
                try
                {
                    historyStr = historyObj.toString();
                    break;
                }
                catch ( Exception e )
                {
                    SystemClock.sleep( 50 );
                }
            }

            // The history database is opened, written once and closed within this method.
            SQLiteHelperOfHistoryRecord sqlHelper_history = new SQLiteHelperOfHistoryRecord( this );
            SQLiteDatabase db = sqlHelper_history.getWritableDatabase();
            HistoryDB.insert( db,
                              5,
                              generalObj.optString( "starttime" ),
                              historyStr );
            db.close();

            // Duration is derived from testid, e.g. testid 1000000 and a current time of 1090000
            // give 90 seconds; the accumulated distance and an upload flag of 1 are stored with
            // it.
            SignalacquisitionDB.Insert_voice_brief( this,
                                                    testid,
                                                    generalObj.getString( "starttime" ),
                                                    ( int ) ( ( new Date().getTime() - Long.valueOf( testid ) ) / 1000 ),
                                                    generalObj.getString( "baidu_address_start" ),
                                                    mService.getAddr(),
                                                    distance,
                                                    1 );
            // General info is also queued as a "general" record so doneFile includes it in the
            // data file.
            SignalacquisitionDB.Insert( this,
                                        new JSONObject().put( "type", "general" )
                                                        .put( "data", generalObj )
                                                        .toString() );
            // Trims stored tests to the capacity setting, read from preferences with a default of
            // 20.
            SignalacquisitionDB.Delete_voice_Over( this,
                                                   sp_test_config.getInt( "SAVEDATA_CAPACITY", 20 ) );
            // doneFile runs on a worker thread, so the toast appears before the file is written.
            doneFile();
            IToast.show( this, "测试完成!提交数据已进入队列", 16 );
        }
        catch ( JSONException e )
        {
            // doneFile is not reached on this path, so the done message is sent here to close the
            // progress dialog.
            e.printStackTrace();
            mHandler.sendEmptyMessage( HANDLER_DONEDATAEND );
        }

    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // The hardware back key is swallowed during a test, leaving the on-screen back button and
        // its confirmation dialog as the way to stop.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if ( isTesting )
            {
                return true;
            }
            else
            {
                back();
                return true;
            }
        }
        else
        {
            return super.onKeyDown( keyCode, event );
        }
    }

    /**
     * On a worker thread, writes each queued record as one line of a temporary file, compresses it
     * into a zip named after testid, deletes the temporary file and starts the upload service.
     */
    private void doneFile()
    {
        Thread mThread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {
                    // Each row's first column holds one record string.
                    Cursor mCursor = SignalacquisitionDB.Query( VoiceTestWithMap.this );
                    File dataFile = null;
                    File dataZip = null;
                    try
                    {
                        File tmpFile_path = null;
                        File strFile_path = null;
                        // mkdir creates only the last folder, which is enough because the files
                        // directory already exists.
                        tmpFile_path = new File( getFilesDir().getAbsolutePath() + "/signalacquisition_tmp/" );
                        if ( !tmpFile_path.exists() )
                        {
                            tmpFile_path.mkdir();
                        }
                        strFile_path = new File( getFilesDir().getAbsolutePath() + "/signalacquisition_zip/" );
                        if ( !strFile_path.exists() )
                        {
                            strFile_path.mkdir();
                        }

                        MyLog.d( "AbsolutePath", getFilesDir().getAbsolutePath() );
                        // Both files are named after testid, so each test gets its own data file
                        // and zip.
                        dataFile = new File( getFilesDir().getAbsolutePath() + "/signalacquisition_tmp/", testid + ".dat" );
                        dataZip = new File( getFilesDir().getAbsolutePath() + "/signalacquisition_zip/", testid + ".zip" );

                        FileWriter fw;
                        BufferedWriter bw;
                        ZipOutputStream zos = null;

                        fw = new FileWriter( dataFile );
                        bw = new BufferedWriter( fw );
                        zos = new ZipOutputStream( new FileOutputStream( dataZip ) );
                        zos.setComment( "www.vendor.example" );
                        zos.setMethod( ZipOutputStream.DEFLATED );
                        zos.setLevel( Deflater.BEST_COMPRESSION );

                        // The counter flushes the writer after 1001 records and then every 1001
                        // records, since the test sees the value before the increment.
                        int i = 0;
                        while ( mCursor.moveToNext() )
                        {
                            String record = mCursor.getString( 0 );
                            bw.write( record, 0, record.length() );
                            bw.newLine();
                            if ( i++ == 1000 )
                            {
                                i = 0;
                                bw.flush();

                            }
                        }

                        // The writer is flushed and closed before the file is read back for
                        // compression.
                        bw.flush();
                        bw.close();

                        MyLog.i( "voice", "压缩前文件大小:" + dataFile.length() );

                        // Copies the data file into a single zip entry in 10 KB chunks, keeping
                        // the file's modification time on the entry.
                        byte[] buf = new byte[10240];
                        int num = 0;
                        FileInputStream fis = new FileInputStream( dataFile );
                        ZipEntry ze = new ZipEntry( dataFile.getName() );
                        ze.setTime( dataFile.lastModified() );
                        zos.putNextEntry( ze );
                        // read returns -1 at end of file, which ends the loop.
                        while ( ( num = fis.read( buf ) ) > 0 )
                        {
                            zos.write( buf, 0, num );
                            zos.flush();

                        }
                        zos.closeEntry();
                        zos.close();
                        fis.close();
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Runs even after an IOException: the temporary file is deleted and the
                        // upload service is started with "byself" set to 1.
                        if ( dataFile != null )
                        {
                            dataFile.delete();
                        }

                        MyLog.i( "voice", "压缩后文件大小:" + dataZip.length() );

                        Intent intent = new Intent( VoiceTestWithMap.this, SignalaAcquisitionuploadService.class );
                        intent.putExtra( "byself", 1 );
                        VoiceTestWithMap.this.startService( intent );

                        // Closes the cursor if it is still open.
                        if ( !mCursor.isClosed() )
                        {
                            mCursor.close();
                        }
                    }
                    // A short pause before the done message is sent.
                    SystemClock.sleep( 100 );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Sent in every case, so the progress dialog is dismissed even when file
                    // writing fails.
                    mHandler.sendEmptyMessage( HANDLER_DONEDATAEND );
                }

            }

        };
        mThread.start();

    }

}
