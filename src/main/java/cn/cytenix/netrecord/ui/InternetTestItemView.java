/*
 * One row of a web test list, bound to a ProfessionalWorkTestInfo. Each setter writes its value
 * into info and updates the matching widget. A click on the row flips the selection mark and
 * stores it back as state 1 or 0. A ClipDrawable on iv_clip shows progress through its level, from
 * 0 to 10000. The logo comes from an assets PNG named after the URL's host; without one, a default
 * icon is used and the name's first letter is shown in tv_tag.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.internettest.ProfessionalWorkTestInfo;
import cn.cytenix.util.BitmapUtil;
import cn.cytenix.util.MyLog;

import java.io.InputStream;

public class InternetTestItemView extends LinearLayout implements View.OnClickListener {

	private ImageView iv_state;
	private ImageView iv_weblogo;
	private ImageView iv_clip;
	private ImageView iv_lock;
	private TextView tv_webname;
	private TextView tv_result;
	private TextView tv_tag;
	private ProfessionalWorkTestInfo info;
	private Context context;

	private ClipDrawable clipDrawable = null;

	private boolean showSelectState = true;


	public InternetTestItemView(Context context) {
		super(context);
		info=new ProfessionalWorkTestInfo();
		init(context);
	}

	public InternetTestItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		info=new ProfessionalWorkTestInfo();
		init(context);

	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.internettest_itemview, this);
		iv_state = (ImageView) findViewById(R.id.iv_state);
		iv_weblogo = (ImageView) findViewById(R.id.iv_weblogo);
		iv_lock = (ImageView) findViewById(R.id.iv_lock);
		iv_clip = (ImageView) findViewById(R.id.iv_clip);
		tv_webname = (TextView) findViewById(R.id.tv_webname);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_tag = (TextView) findViewById(R.id.tv_tag);

		// The cast needs the inflated layout to give iv_clip a ClipDrawable; level 0 starts with
		// nothing shown.
		clipDrawable = (ClipDrawable)iv_clip.getDrawable();

		clipDrawable.setLevel(0);
		setOnClickListener(this);
	}

	public ProfessionalWorkTestInfo getInfo() {
		return info;
	}

	public void setInfo(ProfessionalWorkTestInfo info) {
		this.info = info;
		// The name is set before the URL because setWebUrl reads tv_webname to make the fallback
		// tag letter.
		setWebName(info.getName());
		setWebUrl(info.getUrl());
		setState(info.getState());
		setType(info.getType());
	}

	public void setWebName(String webName) {
		info.setName(webName);
		tv_webname.setText(webName);
	}
	
	public void setResult(String result){
		tv_result.setText(result);
		MyLog.d("testitem", "result:"+tv_result.getText().toString());
	}
	
	public void setWebUrl(String url) {
		info.setUrl(url);
		Bitmap bitmap = getBitmapFromAssets(url);
		// Example: no asset for the host and the name "Alpha" give the default icon and tag "A";
		// an empty name leaves the tag blank.
		if (bitmap == null) {
			{
				iv_weblogo.setImageResource(R.drawable.self_icon);
				if(tv_webname.getText().toString().length()>0) {
					tv_tag.setText(tv_webname.getText().toString().substring(0, 1));
				}
				else {
					tv_tag.setText("");
				}
			}
		} else {
			iv_weblogo.setImageBitmap(bitmap);
			tv_tag.setText("");
		}

	}

	// 加载保存到本地的图片
	public void setImg(String filePath) {
		try {
			// Before layout the view's size is 0, so a 200 x 200 target is passed instead.
			Bitmap bitmap = BitmapUtil.getBitmap(filePath, iv_weblogo.getWidth() == 0 ? 200 : iv_weblogo.getWidth(),
					iv_weblogo.getHeight() == 0 ? 200 : iv_weblogo.getHeight());
			if (bitmap != null) {
				iv_weblogo.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setType(int type) {
		info.setType(type);
		// Type 0 shows the lock icon; any other type hides it.
		iv_lock.setVisibility(type == 0?View.VISIBLE:View.GONE);
	}

	public void setState(int state) {
		info.setState(state);
		// Only state 1 shows as selected; other values show as unselected but are stored as given.
		iv_state.setSelected((state == 1));
	}

	public void setShowSelectState(boolean isShow) {
		this.showSelectState = isShow;
		// This only hides the mark; clicks still toggle the state through onClick.
		iv_state.setVisibility(showSelectState ? View.VISIBLE : View.GONE);
	}

	public boolean isShowSelectState() {
		return showSelectState;
	}

	public void setProgressShow(boolean isShow){
		clipDrawable.setLevel(isShow?10000:0);
	}

	public void setProgress(int progress) {
		// Progress 0 to 10 maps onto levels 0 to 10000. getProgress reads it back by integer
		// division, so level 4500 reads as 4.
		clipDrawable.setLevel(progress * 1000);
	}

	public void setProgressMinScale(int progress, int minscale){
		// Same scheme with a caller-chosen scale: minscale 100 and progress 37 give level 3700,
		// which reads back as 37. minscale must not be 0 when reading.
		clipDrawable.setLevel(progress * minscale);
	}
	public int getProgressMinScale(int minscale){
		return clipDrawable.getLevel()/minscale;
	}

	public void setFullProgress() {
		// Level 10000 shows the whole clip, the same as setProgressShow(true).
		clipDrawable.setLevel(10000);
	}

	public int getProgress() {
		return clipDrawable.getLevel()/1000;
	}

	@Override
	public void onClick(View v) {
		iv_state.setSelected(!iv_state.isSelected());
		info.setState(iv_state.isSelected()?1:0);
	}

	// 获取assets的图片
	public Bitmap getBitmapFromAssets(String fileName) {

		Bitmap image = null;
		// 取url的域名
		String[] hostParts = fileName.split("/")[0].split(":");
		fileName = hostParts[0] + "." + "png";
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

}
