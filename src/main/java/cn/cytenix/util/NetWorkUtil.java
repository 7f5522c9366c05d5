/*
 * Sends form-encoded POST requests and multipart file uploads to a host taken from app resources,
 * each on its own background thread, and reports results to a caller's Handler. Every call gets a
 * long tag that keys static shared state: connectiontags marks a live request, tipinfos holds the
 * dialog text, requestcounts the attempt number and showprogresslist the tags waiting on the
 * dialog. A start method posts message -1, runs request or uploadFile, then posts the filled
 * result message and -2, unless the tag was removed from connectiontags to cancel it. Failed
 * attempts retry recursively, and the first Set-Cookie value seen is sent on later requests.
 */
package cn.cytenix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Mixes per-instance state (the dialog and the last context) with static per-tag bookkeeping, so
 * separate instances still share tags, cancellation and the cookie.
 */
public class NetWorkUtil {

	/**
	 * Fallback dialog text, used when a start method gets a null or empty tipinfo.
	 */
	private final String tipinfo="数据加载中...";
	/**
	 * One dialog at a time: any request that asks for progress while it is showing reuses it.
	 */
	private ProgressDialog pd=null;
	private static NetWorkUtil mNetWorkUtil;
	/**
	 * Session cookie, cut to the text before the first ';' of the first Set-Cookie header seen;
	 * once set it is sent on every request and this class does not replace it.
	 */
	public static String cookie=null;
	private Context context;
	/**
	 * Tags of requests started with isshow_progress; the back key on the dialog cancels all of
	 * them at once.
	 */
	private static List<Long> showprogresslist=Collections.synchronizedList(new ArrayList<Long>());
	/**
	 * A tag is present while its request may still deliver a result; removing it cancels, because
	 * request and uploadFile check for it between steps and then set msg.arg1 to the cancel code.
	 */
	private static List<Long> connectiontags=Collections.synchronizedList(new ArrayList<Long>());
	/**
	 * Attempt number per tag, starting at 1; a failed attempt bumps it and retries while it is at
	 * most 3, so a tag gets at most four attempts.
	 */
	private static HashMap<Long,Integer> requestcounts=new SyncMap<Integer>();
	/**
	 * Dialog text per tag, read when the dialog is created.
	 */
	private static HashMap<Long,String> tipinfos=new SyncMap<String>();
	
	/**
	 * Locks only get, put, remove and containsKey, which are the only calls this class makes on
	 * requestcounts and tipinfos; iteration and other HashMap methods are not locked.
	 */
	private static class SyncMap<V> extends HashMap<Long,V>
	{
		@Override
		public synchronized V get(Object key) { return super.get(key); }
		@Override
		public synchronized V put(Long key, V value) { return super.put(key, value); }
		@Override
		public synchronized V remove(Object key) { return super.remove(key); }
		@Override
		public synchronized boolean containsKey(Object key) { return super.containsKey(key); }
	}
	
	/**
	 * Counter mixed into tags by getTag; only its value modulo 1000 is used.
	 */
	private int requetIndex = 1;
	
	public NetWorkUtil(){}
	
	/**
	 * Creates the shared instance lazily; a collection is replaced only if it has been set to
	 * null, and then with a plain unsynchronized one.
	 */
	public static NetWorkUtil getInstance()
	{
		if(mNetWorkUtil==null)
		{
			mNetWorkUtil=new NetWorkUtil();
		}
		if(showprogresslist==null)
		{
			showprogresslist=new ArrayList<Long>();
		}
		if(connectiontags==null)
		{
			connectiontags=new ArrayList<Long>();
		}
		if(requestcounts==null)
		{
			requestcounts=new HashMap<Long, Integer>();
		}
		if(tipinfos==null)
		{
			tipinfos=new HashMap<Long,String>();
		}
		return mNetWorkUtil;
	}
	
	public String getServer_host(Context context)
	{
		return context.getResources().getString(R.string.server_host_release);
	}
	
	/**
	 * These overloads never show a dialog; hascode -1 means the result message's what is
	 * url.hashCode().
	 */
	public void startOneHttpRequestWithParamsWithoutShowProgress(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,String funcName)
	{
		startOneHttpRequestWithParams(context,handler, url, params, false,"",-1,funcName);
	}
	public void startOneHttpRequestWithParamsWithoutShowProgress(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params)
	{
		startOneHttpRequestWithParams(context,handler, url, params, false,"",-1);
	}
	public void startOneHttpRequestWithParamsWithoutShowProgress(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,int hascode,String funcName)
	{
		startOneHttpRequestWithParams(context,handler, url, params, false,"",hascode,funcName);
	}
	public void startOneHttpRequestWithParamsWithoutShowProgress(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,int hascode)
	{
		startOneHttpRequestWithParams(context,handler, url, params, false,"",hascode);
	}
	
	
	/**
	 * The overloads all lead to the ten-argument version, filling in hascode -1, an empty
	 * funcName, and 3000 ms connect and 120000 ms read timeouts as needed.
	 */
	public synchronized void startOneHttpRequestWithParams(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final boolean isshow_progress,String tipinfo,String funcName)
	{
		startOneHttpRequestWithParams(context, handler, url, params, isshow_progress, tipinfo, -1,funcName);	
	}
	
	public synchronized void startOneHttpRequestWithParams(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final boolean isshow_progress,String tipinfo)
	{
		startOneHttpRequestWithParams(context, handler, url, params, isshow_progress, tipinfo, -1);
		
	}
	public synchronized void startOneHttpRequestWithParams(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final boolean isshow_progress,
			String tipinfo,int connecttimeout,int readtimeout)
	{
		startOneHttpRequestWithParams(context, handler, url, params, isshow_progress, tipinfo, -1,"",connecttimeout,readtimeout);
	}
	public synchronized void startOneHttpRequestWithParams(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final boolean isshow_progress,
			String tipinfo,final int hascode)
	{
		startOneHttpRequestWithParams(context, handler, url, params, isshow_progress, tipinfo, hascode,"");
	}
	public synchronized void startOneHttpRequestWithParams(final Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final boolean isshow_progress,
			String tipinfo,final int hascode,final String funcName)
	{
		startOneHttpRequestWithParams(context, handler, url, params, isshow_progress , tipinfo, hascode,funcName,3000,120000);
	}
	/**
	 * Registers the tag's text and attempt count, opens the dialog if asked, then does the network
	 * work on a new thread. That thread posts what -1, runs request, and unless it came back
	 * cancelled, hides this tag's dialog and posts the result (what is hascode, or url.hashCode()
	 * when hascode is -1; arg1 the status; obj the reply text) followed by what -2. A cancelled
	 * request posts neither, so a caller waiting for -2 gets nothing.
	 */
	public synchronized void startOneHttpRequestWithParams(final Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final boolean isshow_progress,
			String tipinfo,final int hascode,final String funcName,final int connecttimeout,final int readtimeout)
	{
		// Overwrites the context that showProgress uses, so the dialog is built on the most recent
		// caller's context.
		this.context=context;
		final long tag=getTag();
		if(!TextUtils.isEmpty(tipinfo))
		{
			tipinfos.put(tag, tipinfo);
		}
		else
		{
			tipinfos.put(tag, this.tipinfo);
		}
		// Seeds the attempt count that request uses to decide on retries and on registering the
		// tag.
		requestcounts.put(tag, 1);
		if(isshow_progress)
		{
			MyLog.d("awen", "添加progress:"+tag);
			showprogresslist.add(tag);
			if(showprogresslist.contains(tag))
			{
				showProgress(tag);
			}
		}
		new Thread()
		{
			public void run() {
				Message msg = handler.obtainMessage();

				Bundle b = new Bundle();
				// Every result carries a "server" value of 0 in its data bundle.
				b.putInt("server", 0);
				msg.setData(b);
				if (hascode == -1)
					msg.what = url.hashCode();
				else
					msg.what = hascode;
				
				handler.sendMessage(handler.obtainMessage(-1));
				// Runs synchronously on this thread, including any retries, and leaves the status
				// in msg.arg1 and the reply in msg.obj.
				request(context, url, params, msg,tag,funcName,connecttimeout, readtimeout);

				// A cancelled request also skips hideProgress; when cancelled from the back key,
				// the dialog has already been cleared and dismissed.
				if(msg.arg1!=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL)
				{
					
					hideProgress(tag);

					handler.sendMessage(msg);
					handler.sendMessage(handler.obtainMessage(-2));
				}
				else
				{
					MyLog.d("awen", "取消http请求");
				}
			}
		}.start();
		
	}
	
	public synchronized void startUploadFile(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final List<String> filenames,boolean isshow_progress,String tipinfo)
	{
		startUploadFile( context, handler, url, params, filenames, isshow_progress, tipinfo, "");
	}
	
	/**
	 * Same flow as the request starter, but it runs uploadFile and what is always url.hashCode().
	 */
	public synchronized void startUploadFile(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final List<String> filenames,final boolean isshow_progress,String tipinfo,final String funcName)
	{
		this.context=context;
		final long tag=getTag();
		if(!TextUtils.isEmpty(tipinfo))
		{
			tipinfos.put(tag, tipinfo);
		}
		else
		{
			tipinfos.put(tag, this.tipinfo);
		}
		requestcounts.put(tag, 1);
		if(isshow_progress)
		{
			MyLog.d("awen", "添加progress:"+tag);
			showprogresslist.add(tag);
			if(showprogresslist.contains(tag))
			{
				showProgress(tag);
			}
		}
		new Thread()
		{
			public void run() {

				Message msg = handler.obtainMessage();

				Bundle b = new Bundle();
				b.putInt("server", 0);
				msg.setData(b);
				msg.what = url.hashCode();
				
				handler.sendMessage(handler.obtainMessage(-1));
				uploadFile(context, url, params, filenames, msg,tag,funcName);
				
				if(msg.arg1!=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL)
				{
					hideProgress(tag);
					handler.sendMessage(msg);
					handler.sendMessage(handler.obtainMessage(-2));
				}
				else
				{
					MyLog.d("awen", "取消http请求");
				}
			}
		}.start();
		
	}
	/**
	 * Builds a tag from uptime in milliseconds times 1000 plus the counter's last three digits;
	 * e.g. uptime 5000 ms and counter 1002 give 5000002. Calls in the same millisecond differ
	 * unless their counters are a multiple of 1000 apart.
	 */
	private synchronized long getTag()
	{
		requetIndex++;
		return SystemClock.elapsedRealtime()*1000+requetIndex%1000;
	}
	
	
	public synchronized void startOneHttpRequestWithParamsReturnSuccess(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final boolean isshow_progress,
			String tipinfo,final int hascode)
	{
		startOneHttpRequestWithParamsReturnSuccess(context, handler, url, params, isshow_progress, tipinfo, hascode, "");
	}
	/**
	 * Like the plain starter, but rewrites the reply so the handler always gets arg1 as success
	 * and a JSON object whose success is 1.
	 */
	public synchronized void startOneHttpRequestWithParamsReturnSuccess(Context context,final Handler handler,
			final String url,final HashMap<String, Object> params,final boolean isshow_progress,
			String tipinfo,final int hascode,final String funcName)
	{
		this.context=context;
		// Tags here use a random 0 to 999 suffix instead of getTag's counter.
		final long tag=SystemClock.elapsedRealtime()*1000+new Random().nextInt(1000);
		if(!TextUtils.isEmpty(tipinfo))
		{
			tipinfos.put(tag, tipinfo);
		}
		else
		{
			tipinfos.put(tag, this.tipinfo);
		}
		requestcounts.put(tag, 1);
		if(isshow_progress)
		{
			MyLog.d("awen", "添加progress:"+tag);
			showprogresslist.add(tag);
			if(showprogresslist.contains(tag))
			{
				showProgress(tag);
			}
		}
		new Thread()
		{
			public void run() {
				Message msg = handler.obtainMessage();

				Bundle b = new Bundle();
				b.putInt("server", 0);
				msg.setData(b);
				if (hascode == -1)
					msg.what = url.hashCode();
				else
					msg.what = hascode;

				handler.sendMessage(handler.obtainMessage(-1));

				request(context, url, params, msg,tag,funcName,3000,120000);
				
				if(msg.arg1!=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL)
				{
					
					hideProgress(tag);
					
					JSONObject temobj;
					try {
						// msg.obj is null after a failed request, so toString throws and control
						// goes to the fallback object below; a reply that is not JSON ends there
						// too.
						temobj = new JSONObject(msg.obj.toString());
						
						// The server's own success flag survives only as the result text: 1 gives
						// the first label, anything else the second; e.g. {"success":0,"d":5}
						// becomes {"success":1,"d":5,"result":"失败"}.
						temobj.put("result", temobj.optInt("success")==1?"成功":"失败");
						temobj.put("success", 1);
						
						msg.obj  = temobj.toString();
						
						msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
					} catch (Exception e1) {
						e1.printStackTrace();
						
						try {
							// Fallback reply when the response could not be parsed: result holds
							// the failure label and success is still 1.
							temobj = new JSONObject();
							temobj.put("result", "失败");
							temobj.put("success", 1);
							msg.obj  = temobj.toString();
							
							msg.arg1 = MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					

					handler.sendMessage(msg);
					handler.sendMessage(handler.obtainMessage(-2));
				}
				else
				{
					MyLog.d("awen", "取消http请求");
				}
			}
		}.start();
		
	}
	
	/**
	 * These overloads default funcName to empty and the timeouts to 3000 ms connect and 120000 ms
	 * read.
	 */
	public void request(Context context,final String url,
			final HashMap<String, Object> params,Message msg,long tag,String funcName)
	{
		request(context, url, params, msg,tag,funcName,3000,120000);
	}
	
	public void request(Context context,final String url,
			final HashMap<String, Object> params,Message msg,long tag)
	{
		request(context, url, params, msg,tag,"",3000,120000);
	}
	
	/**
	 * Performs one POST attempt, and any retries through its finally block, on the caller's
	 * thread. The body is the form-encoded params plus device fields; the decoded reply goes to
	 * msg.obj and a status to msg.arg1. Retries reuse the same msg, so the caller sees the last
	 * attempt's values.
	 */
	public void request(Context context,final String url,
			final HashMap<String, Object> params,Message msg,long tag,String funcName,int connecttimeout,int readtimeout)
	{
		final String urlAll = "http://"+getServer_host(context)+url;
		
		// Becomes false only on a non-200 reply or an exception while the tag is still registered;
		// finally uses it to decide on cleanup and retry.
		boolean success = true;
		
		MyLog.d("awen","1---request:"+tag+"---count:"+requestcounts.get(tag)+" url:"+url);
		HttpURLConnection url_con =null;
		InputStream in = null;
		try {
			URL mURL = new URL(urlAll);
			url_con = ( HttpURLConnection)mURL.openConnection();
			// a retry keeps the tag of the first attempt; callers sharing tag 0 each add their own
			Integer count=requestcounts.get(tag);
			if(count==null||count==1)
				connectiontags.add(tag);
			
			
			url_con.setRequestMethod("POST");
			if(cookie!=null)
			{
	            url_con.setRequestProperty("Cookie",cookie);
			}
			url_con.setRequestProperty("Accept-Encoding", "gzip"); 
			url_con.setRequestProperty("Accept-Language", "UTF-8");
			url_con.setConnectTimeout(connecttimeout);
			url_con.setReadTimeout(readtimeout);
			url_con.setDoOutput(true);
			url_con.setDoInput(true);

			// Keys are added as they are and values are URL-encoded as UTF-8, each pair led by
			// '&'; e.g. {a="1 b"} gives "&a=1+b".
			String strparams="";
            if(params!=null&&params.size()>0)
            {
            	for(Map.Entry<String,Object> entry:params.entrySet())
    			{
    				strparams+="&"+entry.getKey()+"="+URLEncoder.encode(entry.getValue().toString(), "UTF-8");
    			}
            }
            
			// Each default field is appended only if its name text is not already in the body; the
			// test is a plain substring search, so a key such as "oci=" also counts as ci being
			// present.
			if(strparams.indexOf("imsi=")==-1)
			{
				strparams+="&imsi="+PhoneInfoUtil.getImsi(context);
			}
			if(strparams.indexOf("imei=")==-1)
			{
				strparams+="&imei="+PhoneInfoUtil.getImei(context);
			}
			if(strparams.indexOf("lac=")==-1)
			{
				strparams+="&lac="+PhoneInfoUtil.getLac(context);
			}
			if(strparams.indexOf("ci=")==-1)
			{
				strparams+="&ci="+PhoneInfoUtil.getCid(context);
			}
			if(strparams.indexOf("version=")==-1)
			{
				strparams+="&version="+context.getResources().getString(R.string.version);
			}
			if(strparams.indexOf("model=")==-1)
			{
				strparams+="&model="+Build.MODEL;
			}
			if(strparams.indexOf("OSVersion=")==-1)
			{
				strparams+="&OSVersion="+Build.VERSION.RELEASE;
			}
			if(strparams.indexOf("networkType=")==-1)
			{
				
				strparams+="&networkType="+PhoneInfoUtil.getNetworkType(context);
			}
			if(strparams.indexOf("networkType=")==-1)
			{
				strparams+="&networkType="+PhoneInfoUtil.getNetworkType(context);
			}
			if(strparams.indexOf("apn=")==-1)
			{
				
				strparams+="&apn="+PhoneInfoUtil.getAPN(context);
			}
			// funcName is appended without URL encoding.
			if(strparams.indexOf("funcName=")==-1)
			{
				strparams+="&funcName="+funcName;
			}
			// getBytes uses the platform default charset; the param values are already
			// percent-encoded, so only the appended fields depend on it.
			byte[] bodyBytes = strparams.getBytes();
			url_con.getOutputStream().write(bodyBytes,0,bodyBytes.length);
			url_con.getOutputStream().flush();
			url_con.getOutputStream().close();
			in = url_con.getInputStream();
			
			// The request has been sent and the response started; if the tag was removed
			// meanwhile, no reply is stored. success stays true, so finally clears the tag's
			// entries.
			if(!connectiontags.contains(tag))
			{
				msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
				return;
			}
			// Any non-null content encoding is treated as gzip.
			if (url_con.getResponseCode() == HttpURLConnection.HTTP_OK ){  
			    // 获取响应内容体     
				if(url_con.getContentEncoding()!=null)
				{
					ByteArrayOutputStream barrOut = new ByteArrayOutputStream(); 
					GZIPInputStream gInputStream = new GZIPInputStream(in); 
					byte[] buffer = new byte[1024]; 
					int len; 
					// Reading stops early if the tag is removed, and the check below then marks
					// the attempt cancelled rather than storing partial data.
					while ((len = gInputStream.read(buffer)) != -1&&connectiontags.contains(tag)) 
						barrOut.write(buffer, 0, len);
					byte[] getb = barrOut.toByteArray(); 
					barrOut.close(); 
					// 解压后的每个字节都偏移了8，还原
					for(int i=0;i<getb.length;i++)
					{
						// The compound assignment narrows back to byte, so values wrap: -125 minus
						// 8 gives 123.
						getb[i]-=8;
					}
					if(!connectiontags.contains(tag))
					{
						msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
						return;
					}
					// new String uses the platform default charset, while the plain branch decodes
					// as UTF-8.
					msg.obj = new String(getb);
					msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
				}
				else
				{
					BufferedReader	rd = new BufferedReader(new InputStreamReader(in, "UTF-8") );
					if(!connectiontags.contains(tag))
					{
						msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
						rd.close();
						return;
					}
					// Only the first line of a plain reply is kept; an empty body gives null.
					msg.obj = rd.readLine();
					msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
					rd.close();	
				}
			}
			else 
			{
				// A non-200 reply counts as cancelled only when the tag is gone; otherwise it is a
				// failure that may be retried.
				if(url_con!=null&&!connectiontags.contains(tag))
				{
					msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
				}
				else
				{
					success = false;
					msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_FAILED;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// An exception after the tag was removed is reported as a cancel, which leaves success
			// true and so is not retried.
			if(url_con!=null&&!connectiontags.contains(tag))
			{
				msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
			}
			else
			{
				success = false;
				msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_FAILED;
			}
		}
		finally
		{
			if(url_con!=null)
			{
				// Per-tag state is cleared after a success or cancel, or once a failing attempt's
				// count is above 3; earlier failures keep the tag registered so the retry reuses
				// it.
				if (success||(requestcounts!=null&&requestcounts.containsKey(tag)&&requestcounts.get(tag)>3)) {

					MyLog.d("awen","2---request:"+tag+"---count:"+requestcounts.get(tag));
					connectiontags.remove(tag);
					tipinfos.remove(tag);
					requestcounts.remove(tag);
				}
				
				MyLog.d("awen","3---request:"+tag+"---count:"+requestcounts.get(tag));
				
				// The cookie is read only while none is stored, keeping the text before the first
				// ';'; e.g. "sid=ab; Path=/" gives "sid=ab".
				if(cookie==null)
				{
					String cookieValue = url_con.getHeaderField("Set-Cookie");
		            if(cookieValue==null)
		            {
		            	cookie=null;
		            }
		            else
		            {
		            	int end = cookieValue.indexOf(";");
		            	cookie = end==-1 ? cookieValue : cookieValue.substring(0, end);
		            }
				}
			}
			
			if(in!=null)
			{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Retries by recursion inside finally with the same msg and tag. Counts go 1, 2, 3, 4:
			// a failure at 4 meets the cleanup above, which removes the count, so this check sees
			// null and stops after four attempts.
			if(!success&&requestcounts.get(tag)!=null&&requestcounts.get(tag)<=3)
			{
				requestcounts.put(tag, requestcounts.get(tag)+1);
				request(context, url, params, msg,tag,funcName,connecttimeout,readtimeout);
			}
			
		}
	}
	
	/**
	 * Creates and shows the shared dialog with this tag's text, or only logs if one is already
	 * showing, in which case the new tag just waits in showprogresslist.
	 */
	private void showProgress(Long tag) {
		try {
			if (pd!=null&&pd.isShowing()) 
			{
				MyLog.d("awen", "progress is showing");
			}
			else
			{
				pd=new ProgressDialog(context);
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				pd.setContentView(R.layout.util_progresslayout);
				TextView tvMsg = (TextView) pd.findViewById(R.id.id_tv_loadingmsg);
				tvMsg.setText(tipinfos.get(tag));
				pd.getWindow().getAttributes().gravity = Gravity.CENTER;
				pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Iterating a synchronized list needs its lock held by hand. Every
							// listed tag leaves connectiontags, so each of those requests ends as
							// cancelled; text and count are removed only for the tag that opened
							// the dialog.
							synchronized (showprogresslist) {
							for(int i=0;i<showprogresslist.size();i++)
							{
								MyLog.d("awen", "取消请求:"+showprogresslist.get(i));
								connectiontags.remove(showprogresslist.get(i));
								tipinfos.remove(tag);
								requestcounts.remove(tag);
								
							}
							showprogresslist.clear();
							}
							if(pd!=null)
							pd.dismiss();
							// Consuming the back key stops the dialog's default cancel; other keys
							// pass through.
							return true;
						} else
							return false;
					}
				});
				pd.setIndeterminateDrawable(context.getResources().getDrawable(
						R.drawable.bg_progress));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any listed tag that finishes dismisses the shared dialog, even while other listed tags are
	 * still running; a tag that was never listed only logs.
	 */
	private void hideProgress(long tag) {
		try {
			if(!showprogresslist.contains(tag))
			{
				MyLog.d("awen", "progress["+showprogresslist.toString()+"]:"+tag+"没有显示");
			}
			else
			{
				
				if (pd != null) 
				{
					MyLog.d("awen", "移除progress:"+tag);
					showprogresslist.remove(tag);
					pd.dismiss();
				}
				else
				{
					MyLog.d("awen", "pd is null");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a multipart POST with one text part per param, device fields included, and one part
	 * named file per path that is a regular file, then decodes the reply like request.
	 * Cancellation is checked after the text parts, before each 1 KB file chunk and after the
	 * reply is read. Failures retry as in request, up to four attempts.
	 */
	public void uploadFile(Context context,String uploadUrl, HashMap<String, Object> params,List<String> filenames,Message msg,long tag,String funcName) {
		final String BOUNDARY = UUID.randomUUID().toString();
		// 内容分隔符
		final String PREFIX = "--", LINEND = "\r\n";
		final String MULTIPART_FROM_DATA = "multipart/form-data";
		final String CHARSET = "UTF-8";
		DataOutputStream outStream = null;
		HttpURLConnection conn = null;
		boolean success=true;
		try {
			URL uri = new URL("http://" + getInstance().getServer_host(context)
					+ uploadUrl);
			

			
			MyLog.d("awen","1---upload:"+tag+"---count:"+requestcounts.get(tag)+" url:"+uploadUrl);
			
			conn = (HttpURLConnection) uri.openConnection();

			// Fixed 130000 ms read and 60000 ms connect timeouts; this path takes no timeout
			// arguments.
			conn.setReadTimeout(130000);
			conn.setDoInput(true);// 允许输入 
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Encoding", "gzip"); 
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);
			conn.setConnectTimeout(60000);
			conn.setRequestProperty("Cookie", cookie);
			
			// Writes the device fields into the caller's map, replacing entries with the same
			// names; retries put them again with fresh values.
			params.put("imsi", PhoneInfoUtil.getImsi(context));
			params.put("imei", PhoneInfoUtil.getImei(context));
			params.put("submittime", DateTimeUtil.getCurrDateTimeStr());
			params.put("version", context.getResources().getString(R.string.version));
			params.put("model", Build.MODEL);
			params.put("OSVersion", Build.VERSION.RELEASE);
			params.put("networkType", PhoneInfoUtil.getNetworkType(context));
			params.put("apn", PhoneInfoUtil.getAPN(context));
			params.put("funcName", funcName);
			
			// 首先组拼文本类型的参数
			StringBuilder sb = new StringBuilder();
			
			if (params != null) {
				params.put("submittime", DateTimeUtil.getCurrDateTimeStr());
				// Each entry becomes its own part: boundary line, headers, blank line, the value's
				// string form, line end.
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET
							+ LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(entry.getValue());
					sb.append(LINEND);
				}
			}
			// Unlike request, the tag is added on every attempt if it is absent.
			if(!connectiontags.contains(tag))
				connectiontags.add(tag);
			outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			// Cancel check after the text parts have been written.
			if(!connectiontags.contains(tag))
			{
				msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
				return;
			}
			// 发送文件数据
			
			List<File> files = new ArrayList<File>();
			if (filenames != null && filenames.size() > 0) {
				for (int c = 0; c < filenames.size(); c++) {
					
					File file = new File(filenames.get(c));
					
					// Missing paths and directories are skipped without error.
					if (file.isFile()) {
						files.add(file);
					}
				}
			}
			if (files != null) {

				for (int i = 0; i < files.size(); i++) {
					MyLog.d("awen",
							"文件:" + files.get(i).getAbsolutePath());
					File file = files.get(i);
					
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX);
					sb1.append(BOUNDARY);
					sb1.append(LINEND);
					// Every file uses the same field name, file, with its own name as filename.
					sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\""
									+ file.getName() + "\"" + LINEND);
					sb1.append("Content-Type: application/octet-stream; charset="
									+ CHARSET + LINEND);
					sb1.append(LINEND);
					outStream.write(sb1.toString().getBytes());
					
					
					InputStream is = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						// Checked before each 1 KB chunk, so a cancel stops a large upload
						// mid-file.
						if(!connectiontags.contains(tag))
						{
							msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
							is.close();
							return;
						}
						outStream.write(buffer, 0, len);
					}
					is.close();
					outStream.write(LINEND.getBytes());
				}
			}

			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			// The closing delimiter is the boundary with -- on both sides.
			outStream.write(end_data);
			outStream.flush();
			// 得到响应码
			int res = conn.getResponseCode();
			// Unlike request, the gzip read here does not stop on cancellation; the tag is checked
			// only after the whole reply has been read.
			if (res == 200) {
				InputStream in = conn.getInputStream();
                String result = null;    
                
                if(conn.getContentEncoding()!=null)
                {
                	ByteArrayOutputStream barrOut = new ByteArrayOutputStream(); 
					GZIPInputStream gInputStream = new GZIPInputStream(in); 
					byte[] buffer = new byte[1024]; 
					int len=0; 
					while ((len = gInputStream.read(buffer)) != -1) 
						barrOut.write(buffer, 0, len);
					byte[] getb = barrOut.toByteArray(); 
					barrOut.close(); 
					// 解压后的每个字节都偏移了8，还原
					for(int i=0;i<getb.length;i++)
					{
						getb[i]-=8;
					}
					result = new String(getb);
                }
				else
				{
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					result = rd.readLine();
					rd.close();
				}
				in.close();
				if(!connectiontags.contains(tag))
				{
					msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
					return;
				}
				msg.obj = result;
				msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
			} else {
				if(uploadUrl!=null&&!connectiontags.contains(tag))
				{
					msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
				}
				else
				{
					msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_FAILED;
					
					success=false;
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(uploadUrl!=null&&!connectiontags.contains(tag))
			{
				msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_CANCEL;
			}
			else
			{
				success=false;
				msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_FAILED;
			}
		}
		finally
		{
			if(conn!=null)
			{
				// Same cleanup rule as request: clear on success or cancel, or after the fourth
				// attempt fails.
				if (success||(requestcounts!=null&&requestcounts.containsKey(tag)&&requestcounts.get(tag)>3)) {

					MyLog.d("awen","2---upload:"+tag+"---count:"+requestcounts.get(tag));
					connectiontags.remove(tag);
					tipinfos.remove(tag);
					requestcounts.remove(tag);
				}
				
				MyLog.d("awen","3---upload:"+tag+"---count:"+requestcounts.get(tag));
				
				if(cookie==null)
				{
					String cookieValue = conn.getHeaderField("Set-Cookie");
		            if(cookieValue==null)
		            {
		            	cookie=null;
		            }
		            else
		            {
		            	int end = cookieValue.indexOf(";");
		            	cookie = end==-1 ? cookieValue : cookieValue.substring(0, end);
		            }
				}
			}
			
			if(outStream!=null)
			{
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Retries resend the same params map, which already holds the device fields from the
			// previous attempt.
			if(!success&&requestcounts.get(tag)!=null&&requestcounts.get(tag)<=3)
			{
				requestcounts.put(tag, requestcounts.get(tag)+1);
				uploadFile(context, uploadUrl, params, filenames, msg,tag,funcName);
			}
			
		}
	}


}
