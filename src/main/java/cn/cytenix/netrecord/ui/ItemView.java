/*
 * Builds name/value rows inside a relative layout and reports clicks on them through its own
 * listener interface. setItem creates a standalone row holding a right-aligned name label and a
 * value. The value is either a text label or, for image rows with a ".jpg" value, a thumbnail
 * fetched on a background thread. The worker thread hands the decoded bitmap and its target view
 * to mHandler, which sets the bitmap on the handler's thread. Each row's click goes to whatever
 * listener is set at click time, so the listener may be set before or after rows are made.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.NetWorkUtil;
import cn.cytenix.util.Tools;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class ItemView extends RelativeLayout  {
	/**
	 * Null until set; clicks on rows are dropped while it is null.
	 */
	private OnClickListener onClickListener = null;
	
	public ItemView(Context context) {
		super(context);
	}
	
	/**
	 * Called with the row's name, which is stored as its tag, and the row's raw value string.
	 */
	public interface OnClickListener {
        public void onClick(String tag,String path);
    }
	
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {		
		this.onClickListener = onClickListener;
	}

	
	/**
	 * The returned row is not added to this view; the caller must add it to a parent. namewidth is
	 * in dp: the name fills it after a 6dp left margin, and the value starts at namewidth + 20 dp.
	 * For example, namewidth 80 puts the name at 6 to 86dp and the value from 100dp.
	 */
	public RelativeLayout setItem(Context context, final String strname,
			final String strvalue, int namewidth, int namecolor, int valuecolor) throws JSONException{
		
		RelativeLayout rl = new RelativeLayout(context);
		
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		// The 8dp top and bottom padding sets each row's height around its wrapped content.
		rl.setPadding(0,DensityUtil.dip2px(context, 8),0,DensityUtil.dip2px(context, 8));
		
		rl.setLayoutParams(rlp);
		
		TextView tv = new TextView(context);

		tv.setText(strname);
		tv.setTextSize(Tools.GetFitFontSize(context,tv.getText().toString(),DensityUtil.dip2px(context, namewidth),14));
		tv.setTextColor(namecolor);
		tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		
		MarginLayoutParams namemlp = new MarginLayoutParams(DensityUtil.dip2px(context, namewidth), LayoutParams.WRAP_CONTENT);
		LayoutParams namelp = new LayoutParams(namemlp);
		namelp.setMargins(DensityUtil.dip2px(context, 6), 0, 0, 0);
		namelp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		rl.addView(tv, namelp);
		
		final String path = strvalue;

		// Only rows whose name equals this fixed label are treated as images; every other row
		// shows strvalue as text.
		if(strname.equals("图片")){
			if(strvalue.indexOf(".jpg")!=-1){
				final String url = "http://"+NetWorkUtil.getInstance().getServer_host(context)+"/"+strvalue.split("/")[1]+"/thumbnail/"+strvalue.split("/")[2];
				// Each image row keeps its own view; the message hands it to the handler with its bitmap.
				final ImageView imageView = new ImageView(context);
				// Network I/O runs off the calling thread, so the row is returned at once with an
				// empty image view that fills in later.
				new Thread() {
					@Override public void run() {								
						HttpGet httpRequest = new HttpGet(url);
						HttpClient httpclient = new DefaultHttpClient();
						try {
							HttpResponse httpResponse = httpclient.execute(httpRequest);
							// On any other status nothing is sent and the image view stays empty.
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								HttpEntity httpEntity = httpResponse.getEntity();
								InputStream is = httpEntity.getContent();
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								is.close();
								Message mes = new Message();
								mes.obj = new Object[] { imageView, bitmap };
								mHandler.sendMessage(mes);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}										
						super.run();
					}																		
				}.start();
				// Thumbnails get a fixed 150 by 150 dp box whatever the bitmap size.
				MarginLayoutParams valuemlp = new MarginLayoutParams(DensityUtil.dip2px(context, 150),DensityUtil.dip2px(context, 150));
				
				LayoutParams valuelp = new LayoutParams(valuemlp);
				valuelp.addRule(RelativeLayout.CENTER_VERTICAL);
				valuelp.setMargins(DensityUtil.dip2px(context, namewidth + 20), 0, DensityUtil.dip2px(context, 8), 0);
				
				rl.addView(imageView,valuelp);
			}else{
				// An image-labelled row without ".jpg" in its value shows a fixed placeholder text
				// instead.
				TextView value = new TextView(context);
				
				value.setText("无图");
				value.setTextColor(valuecolor);
				value.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				
				MarginLayoutParams valuemlp = new MarginLayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				LayoutParams valuelp = new LayoutParams(valuemlp);
				valuelp.addRule(RelativeLayout.CENTER_VERTICAL);
				valuelp.setMargins(DensityUtil.dip2px(context, namewidth + 20), 0, DensityUtil.dip2px(context, 8), 0);
				
				rl.addView(value,valuelp);
				
			}
		}else{
			TextView value = new TextView(context);
			
			value.setTextColor(valuecolor);
			value.setText(strvalue);
			value.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			
			MarginLayoutParams valuemlp = new MarginLayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			LayoutParams valuelp = new LayoutParams(valuemlp);
			valuelp.addRule(RelativeLayout.CENTER_VERTICAL);
			valuelp.setMargins(DensityUtil.dip2px(context, namewidth + 20), 0, DensityUtil.dip2px(context, 8), 0);
			
			rl.addView(value,valuelp);					
		}
		
		// The click handler reads the name back from this tag.
		rl.setTag(strname);
		
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v.getTag().toString(),path);
				}
			}
		});
		
		return rl;

	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view. Views
	 * must therefore be built on a thread with a Looper, normally the main thread, for bitmaps to
	 * be set there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// row[0] is the target view and row[1] the bitmap, as packed by the download thread.
			Object[] row = (Object[]) msg.obj;
			((ImageView) row[0]).setImageBitmap((Bitmap) row[1]);
		}
	};

}
