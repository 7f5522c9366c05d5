/*
 * Runs rounds of FTP download and upload against servers listed in the config, charting speeds and
 * saving each round's result. Server settings are JSON strings taken one at a time from the front
 * of the config list and parsed into FtpInfo, and each server is tested testcount times. test()
 * runs one round: it posts a result row, builds and starts an FtpTest, and the listener callbacks
 * update the row and charts. When the upload finishes, the record is stored as type 7 and a new
 * thread calls test() again. Once no configs remain and testindex has reached testcount, test()
 * calls the finish listener instead.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoFTP;
import cn.cytenix.netrecord.db.SQLiteHelperOfTestData;
import cn.cytenix.netrecord.db.TestDataDB;
import cn.cytenix.netrecord.ui.SpeedLineChart;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.test.FtpTest;
import cn.cytenix.util.test.OnFtpListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ScenesTest_Ftp 
{
	
	private Context context;
	private GeneralService mService;
	private Config_Ftp config;
	private TextView tv_scenestest_title,tv_curspeed;
	private LinearLayout ll_item;
	/**
	 * Each chart plots one average-speed point per progress update, and both series are cleared at
	 * the start of each round.
	 */
	private SpeedLineChart slc_download,slc_upload;
	private List<Float> datas_download=new ArrayList<Float>();
	private List<Float> datas_upload=new ArrayList<Float>();
	private View view;
	private Handler mHandler=new Handler();
	private SQLiteHelperOfTestData sqlHelper=null;
	private TestInfoFTP testInfoFTP=new TestInfoFTP();
	private OnTestFinishListener mOnTestFinishListener=null;
	private int testindex=0;//执行到第几个测试任务，即testindex次测试已经完成
	private Thread mThread;
	/**
	 * Checked at the start of test() and in every FTP callback; once it is false, no further round
	 * is chained.
	 */
	private boolean isTesting=false;
	/**
	 * Parsed settings of the current server, reused for all testcount rounds until the next config
	 * is taken.
	 */
	private FtpInfo ftpInfo=new FtpInfo();
	public ScenesTest_Ftp(Context context,Config_Ftp config,GeneralService mService,SQLiteHelperOfTestData sqlHelper) 
	{
		this.context=context;
		this.config=config;
		this.mService=mService;
		this.sqlHelper=sqlHelper;
		initView();
	}
	
	/**
	 * 添加监听
	 * @param mOnTestFinishListener
	 */
	public void AddOnTestFinishListener(OnTestFinishListener mOnTestFinishListener)
	{
		this.mOnTestFinishListener=mOnTestFinishListener;
	}
	/**
	 * 初始化view
	 */
	protected void initView() 
	{
		view=View.inflate(context, R.layout.scenestest_ftp, null);
		tv_scenestest_title=(TextView) view.findViewById(R.id.tv_scenestest_title);
		tv_scenestest_title.setText("FTP测试");
		tv_curspeed=(TextView) view.findViewById(R.id.tv_curspeed);
		ll_item=(LinearLayout) view.findViewById(R.id.ll_item);
		slc_download=(SpeedLineChart) view.findViewById(R.id.slc_down);
		slc_upload=(SpeedLineChart) view.findViewById(R.id.slc_up);
		slc_download.setGridColor(context.getResources().getColor(R.color.blue_line));
		slc_upload.setGridColor(context.getResources().getColor(R.color.blue_line));
		slc_download.setTextColor(context.getResources().getColor(R.color.white));
		slc_upload.setTextColor(context.getResources().getColor(R.color.white));
		slc_download.reloadAll(datas_download);
		slc_upload.reloadAll(datas_upload);
	}
	/**
	 * 获取显示的view
	 * @return
	 */
	public View getView() 
	{
		return view;
	}
	/**
	 * 开始测试
	 */
	public void StartTest()
	{
		isTesting=true;
		// Resetting to 0 makes the first test() call take a config from the list.
		testindex=0;
		datas_download.clear();
		datas_upload.clear();
		mThread=new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the first round runs on mThread; later rounds each run on a new thread
				// started after a round ends.
				test();
			}
		});
		mThread.start();
	}
	// 开始测试
	private void test() 
	{
		if (!isTesting)
			return;

		// Also true while configs remain after the last round of a server; that case restarts with
		// testindex already reset to 0. An empty list with no server taken yet finishes.
		if (config.getFtpInfos().size()>0 || (testindex > 0 && testindex < config.getTestcount())) 
		{
			datas_download.clear();
			datas_upload.clear();
			// A new server config is taken from the front of the list only when a round starts, so
			// the list shrinks by one per server; the check above keeps the list non-empty here.
			if (testindex == 0)
			{
				String configStr=config.getFtpInfos().remove(0);
				MyLog.d("awen", "ftp配置:"+configStr);
				ftpInfo=new Gson().fromJson(configStr,FtpInfo.class);
			}	
			// A fresh record is taken from the service for every round, so download and upload
			// values belong to a single round.
			testInfoFTP = mService.getFtpInfo();
			testInfoFTP.setUrl(ftpInfo.getAddr());
			View view_item = View.inflate(context,
					R.layout.scenestest_ftp_itemlayout, null);
			final TextView tv_config = (TextView) view_item
					.findViewById(R.id.tv_config);
			final TextView tv_download_avgspeed = (TextView) view_item
					.findViewById(R.id.tv_avgspeed_download);
			final TextView tv_download_maxspeed = (TextView) view_item
					.findViewById(R.id.tv_maxspeed_download);
			final TextView tv_upload_avgspeed = (TextView) view_item
					.findViewById(R.id.tv_avgspeed_upload);
			final TextView tv_upload_maxspeed = (TextView) view_item
					.findViewById(R.id.tv_maxspeed_upload);
			mHandler.post(new Runnable() {
				public void run() {
					// testindex is read when this runs on the Handler's thread; for the first
					// round of a server it reads 0, giving "[1]".
					tv_config.setText(String.format("[%d]%s,下载文件:%s,上传文件大小:%s",
							testindex + 1, ftpInfo.getAddr(), ftpInfo.getDownloadfilename(),
							FormetFileSize(ftpInfo.getUploadfilesize())));
					tv_upload_avgspeed.setText("待测试");
					tv_upload_maxspeed.setText("待测试");
					tv_download_avgspeed.setText("待测试");
					tv_download_maxspeed.setText("待测试");
					ll_item.addView(view_item);
				}
			});
			// Upload size is passed divided by 1024 (2048 becomes 2.0), and the test length is
			// converted from seconds to milliseconds (10 becomes 10000).
			final FtpTest st = new FtpTest(context, ftpInfo.getAddr(), ftpInfo.getPort(), ftpInfo.getUsername(),
					ftpInfo.getPassword(),ftpInfo.getThreads(), ftpInfo.getDownloadfilename(), ftpInfo.getUploadfilesize()/1024F, 1, ftpInfo.getTesttimelength()*1000, ftpInfo.getUploadpath());
			final String errorinfo = "";
			// When the check fails, the round still counts as done; it shows "N/A" and writes no
			// database record.
			if (st.CheckCondition(errorinfo)) 
			{
				st.AddOnFtpListener(new OnFtpListener() {
					@Override
					public void OnFtpUpLoadUpdate(long upLoadFileSize,
							final int avgspeed, final int curspeed) 
					{
						// When the test has been stopped, each callback stops the FtpTest instead
						// of updating the view.
						if (!isTesting)
							st.StopTest();
						else 
						{
							mHandler.post(new Runnable() {
								@Override
								public void run() 
								{
									MyLog.d("awen", "slc_upload");
									tv_curspeed.setText(String.format("%dkbps",curspeed));
									datas_upload.add(1.0F * avgspeed);
									slc_upload.reload(datas_upload);
								}
							});
						}
					}
					@Override
					public void OnFtpUpLoadFinish(long upLoadFileSize,
							final int avgspeed, final int maxspeed,
							final int uploadfiles) 
					{
						if (!isTesting)
							st.StopTest();
						else 
						{
							mHandler.post(new Runnable() {
								@Override
								public void run() 
								{
									tv_upload_avgspeed.setText(avgspeed+ "");
									tv_upload_maxspeed.setText(maxspeed+ "");
								}
							});
							// Completes the record whose download fields were filled earlier by
							// OnFtpDownLoadFinish, then saves it.
							testInfoFTP.setEndtime(DateTimeUtil.getCurrDateTimeStr());
							testInfoFTP.setUl_filenum(uploadfiles);
							testInfoFTP.setUl_maxspeed(maxspeed);
							testInfoFTP.setUl_size((int)upLoadFileSize);
							testInfoFTP.setUl_speed(avgspeed);
							try 
							{
								SQLiteDatabase db = sqlHelper
										.getWritableDatabase();
								TestDataDB.insertTestData(db,
										7,
										testInfoFTP.getJsonObject()
												.toString());
							} catch (Exception e) 
							{
								e.printStackTrace();
							} 
							// Example with testcount 2 and two servers: after round 1 the index is
							// 1, so it pauses. After round 2 the index is 2 and one config is
							// left, so it pauses and resets to 0. After the second server's round
							// 2 the list is empty, so there is no pause, and test() finishes.
							testindex++;
							if (testindex<config.getTestcount()) 
							{
								SystemClock.sleep(config.getTesttimedex()*1000);
							}
							else if (config.getFtpInfos().size()>0) 
							{
								SystemClock.sleep(config.getTesttimedex()*1000);
								testindex=0;
							}
							
							// The next round starts on a new thread, so this callback returns
							// instead of running the whole round inside it.
							new Thread() 
							{
								public void run() {
									test();
								}
							}.start();
						}
					}
					@Override
					public void OnFtpDownLoadUpdate(long downLoadFileSize,
							final int avgspeed, final int curspeed) 
					{
						if (!isTesting)
							st.StopTest();
						else 
						{
							mHandler.post(new Runnable() {
								@Override
								public void run() 
								{
									tv_curspeed.setText(String.format("%dkbps",curspeed));
									datas_download.add(1.0F * avgspeed);
									slc_download.reload(datas_download);
								}
							});
						}
					}
					@Override
					public void OnFtpDownLoadFinish(long downLoadFileSize,final int avgspeed, final int maxspeed,final int downloadfiles) {
						if (!isTesting)
							st.StopTest();
						else 
						{
							mHandler.post(new Runnable() {
								@Override
								public void run() 
								{
									tv_download_avgspeed.setText(avgspeed+ "");
									tv_download_maxspeed.setText(maxspeed+ "");
									tv_upload_avgspeed.setText("测试中");
									tv_upload_maxspeed.setText("测试中");
								}
							});
							// Download results are only kept here; the record is stored when the
							// upload finishes.
							testInfoFTP.setDl_filenum(downloadfiles);
							testInfoFTP.setDl_maxspeed(maxspeed);
							testInfoFTP.setDl_size((int)downLoadFileSize);
							testInfoFTP.setDl_speed(avgspeed);							
						}
					}
				});
				st.StartTest();
				mHandler.post(new Runnable() {
					public void run() 
					{
						tv_download_avgspeed.setText("测试中");
						tv_download_maxspeed.setText("测试中");
					}
				});
			} 
			else 
			{
				MyLog.d("awen", errorinfo);
				mHandler.post(new Runnable() {
					public void run() 
					{
						tv_upload_avgspeed.setText("N/A");
						tv_upload_maxspeed.setText("N/A");
						tv_download_avgspeed.setText("N/A");
						tv_download_maxspeed.setText("N/A");
						tv_curspeed.setText("");
					}
				});
				// Advances the round counter the same way as a finished upload, so a server whose
				// check fails still uses up its rounds.
				testindex++;
				
				if (testindex<config.getTestcount()) 
				{
					SystemClock.sleep(config.getTesttimedex()*1000);
				}
				else if (config.getFtpInfos().size()>0) 
				{
					SystemClock.sleep(config.getTesttimedex()*1000);
					testindex=0;
				}
				
				new Thread() 
				{
					public void run() 
					{
						test();
					}
				}.start();
			}
		} 
		else if (mOnTestFinishListener != null) 
			mOnTestFinishListener.OnFinish();
	}
	/**
	 * 停止测试
	 */
	public void StopTest()
	{
		// Only the first round's thread is held here; later rounds end through the isTesting
		// checks in test() and the callbacks.
		isTesting=false;
		if (mThread!=null) 
		{
			try 
			{
				mThread.interrupt();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Treats the value as kilobytes: 500 gives "500.00KB", 1536 gives "1.50MB" and 1048576 gives
	 * "1.00GB".
	 */
	public String FormetFileSize(long fileS) {// 格式化文件大小
		String fileSizeString;
		if (fileS < 1024) {
			fileSizeString = String.format("%.2fKB", (double) fileS);
		} else if (fileS < 1048576) {
			fileSizeString = String.format("%.2fMB", fileS / 1024.0);
		} else {
			fileSizeString = String.format("%.2fGB", fileS / 1024.0 / 1024.0);
		}
		return fileSizeString;
	}
}
