/*
 * Builds a titled block for a detail screen: the constructor inflates a layout with a title and a
 * container, and initData sets the title and adds one inflated key/value row per entry.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;

import java.util.List;

public class ScenesTestDetialItemView {
	
	private View view     = null;
	private TextView tv_title;
	private LinearLayout ll_content;
	
	public ScenesTestDetialItemView(Context context){
		view = View.inflate(context, R.layout.scenestestdetial_itemlayout, null);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
	}
	
	public View getView(){
		return view;
	}
	/**
	 * Rows are appended to ll_content without clearing it, so a second call adds to the rows
	 * already shown; a null title or list leaves that part unchanged.
	 */
	public void initData(Context context,String title,List<ScenesTestDetialItem> datas){
		if(title != null){
			tv_title.setText(title);
		}
		if(datas != null){
			for(int i = 0;i < datas.size();i++){
				View tmpView = View.inflate(context, R.layout.listformat_scenestestdetial_item, null);						

				TextView tv_key = (TextView) tmpView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) tmpView.findViewById(R.id.tv_value);						

				tv_key.setText(datas.get(i).getKey());
				tv_value.setText(datas.get(i).getValue());
				
				ll_content.addView(tmpView);
			}
		}
	}

}
