/*
 * Builds one result row for a video test: the constructor inflates the layout, finds its five text
 * fields, and fills them with formatted zeros so nothing shows blank before data arrives. The
 * caller adds the view from getViews() to its own layout. It then calls the three refresh methods
 * whenever new wait-time, speed, flow, fluency or load-time values come in.
 */
package cn.cytenix.netrecord.video;

import android.content.Context;
import android.view.View;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.FontFitTextView;
import cn.cytenix.util.Tools;
import cn.cytenix.util.ViewHolder;

public class VideoTestItemView {
	private FontFitTextView fftv_waittime;//等待时间

	private FontFitTextView fftv_avgspeed;//平均网速

	private FontFitTextView fftv_totalflow;//累计流量
	private FontFitTextView fftv_fluency;//流畅度

	private FontFitTextView fftv_downloadtime;//加载时间

	private View view;

	public VideoTestItemView(Context context) {
		view = View.inflate(context, R.layout.video_test_item_layout, null);
		fftv_waittime = (FontFitTextView) ViewHolder.get(view,R.id.fftv_waittime);
		fftv_avgspeed = (FontFitTextView) ViewHolder.get(view,R.id.fftv_avgspeed);
		fftv_downloadtime = (FontFitTextView) ViewHolder.get(view,R.id.fftv_downloadtime);
		fftv_totalflow = (FontFitTextView) ViewHolder.get(view,R.id.fftv_totalflow);
		fftv_fluency = (FontFitTextView) ViewHolder.get(view,R.id.fftv_fluency);
		refreshView_waittime(0,0);
		refreshView_avgspeed_flow_fluency(0,0.0f,0);
		refreshView_loadtime(0);
	}
	
	public View getViews(){
		return view;
	}
	/**
	 * The URL index is put in square brackets in front of the formatted wait time, so index 2
	 * shows as "[2]" followed by whatever Tools.FormatTimeUnit returns.
	 */
	public void refreshView_waittime(int urlindex,long waittime){
		fftv_waittime.setText("["+urlindex+"]"+Tools.FormatTimeUnit(waittime));
	}

	public void refreshView_avgspeed_flow_fluency(long avgspeed,float downloadsize ,int fluency){
		fftv_avgspeed.setText(Tools.FormatUnit(avgspeed, true, 1024));
		fftv_totalflow.setText(Tools.FormatFlowUnit(downloadsize));
		// "%d%%" prints the integer followed by a literal percent sign, so a fluency of 87 shows
		// as "87%".
		fftv_fluency.setText(String.format("%d%%", fluency));
	}
	
	public void refreshView_loadtime(long loadingtime){
		fftv_downloadtime.setText(Tools.FormatTimeUnit(loadingtime));
	}
}
