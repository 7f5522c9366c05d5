/*
 * Builds a bottom bar of function buttons from a list of items. Each entry becomes an inflated
 * item view with its drawable looked up by resource name, its label set and the item kept as the
 * view's tag. A Context and items must arrive through the list constructor or setData before init
 * is called; without both, init hides the view. Fewer than four items form one 70 dp row;
 * otherwise the items are split over two rows in 140 dp with a horizontal divider between them.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomView extends LinearLayout{

	private List<FuncItem> datas = new ArrayList<FuncItem>();
	private OnClickItemListener mOnClickItemListener = null;
	/**
	 * Set only by the list constructor and setData; the two layout constructors leave it null, so
	 * init hides the view until setData has supplied it.
	 */
	private Context context;
	
	public interface OnClickItemListener{
		public void OnClickItem(View v,FuncItem Info);
	}
	
	public BottomView(Context context) {
		super(context);
		
	}

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomView(Context context,List<FuncItem> datas){
		super(context);
		this.context = context;
		if(datas != null&&datas.size()>0){
			this.datas.addAll(datas);
		}
	}
	
	public void setmOnClickItemListener(
			OnClickItemListener mOnClickItemListener) {
		this.mOnClickItemListener = mOnClickItemListener;
	}
	
	/**
	 * Appends rather than replaces, so a second call keeps the earlier items as well; null or
	 * empty lists are ignored.
	 */
	public void setData(Context context,List<FuncItem> datas){
		this.context = context;
		if(datas != null&&datas.size()>0){
			this.datas.addAll(datas);
		}
	}
	
	public void init(){
		if(context == null||datas.size()<=0){
			setVisibility(View.GONE);
			return ;
		}
		this.setOrientation(VERTICAL);
		int funcsize = datas.size();
		if(funcsize<4){
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(HORIZONTAL);
			for(int i=0;i<datas.size();i++){
				View view = View.inflate(context, R.layout.bottomitemview, null);
				view.setTag(datas.get(i));
				ImageView img = (ImageView)view.findViewById(R.id.img);
				// A name with no matching drawable makes getIdentifier return 0.
				img.setImageResource(context.getResources().getIdentifier(datas.get(i).getResName(), "drawable", context.getPackageName()));
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mOnClickItemListener!=null&&v.getTag() instanceof FuncItem)
							mOnClickItemListener.OnClickItem(v, (FuncItem)v.getTag());
					}
				});
				FontFitTextView tv = (FontFitTextView)view.findViewById(R.id.fontFitTextView1);
				tv.setText(datas.get(i).getShowName());
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
				linearLayout.addView(view,llp);
				
				// Dividers are added after the first and second items only: three items get one
				// divider between each pair, while one or two items also get a divider after the
				// last item.
				if(i<2){
					ImageView img_line = new ImageView(context);
					img_line.setScaleType(ImageView.ScaleType.FIT_XY);
					img_line.setImageResource(R.drawable.bottom_div_v_line);
					linearLayout.addView(img_line,LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
			}
			addView(linearLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			// Needs the view to already have layout params, for example from being inflated or
			// added to a parent, before init runs.
			getLayoutParams().height = DensityUtil.dip2px(context, 70);
		}else{
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(HORIZONTAL);
			LinearLayout linearLayout2 = new LinearLayout(context);
			linearLayout2.setOrientation(HORIZONTAL);
			// The top row takes size/2 items and the bottom row the rest, so an odd count puts the
			// extra item below; for example, 5 items give 2 on top and 3 below.
			int firstrows = datas.size()/2;
			for(int i=0;i<datas.size();i++){
				View view = View.inflate(context, R.layout.bottomitemview, null);
				view.setTag(datas.get(i));
				ImageView img = (ImageView)view.findViewById(R.id.img);
				img.setImageResource(context.getResources().getIdentifier(datas.get(i).getResName(), "drawable", context.getPackageName()));
				FontFitTextView tv = (FontFitTextView)view.findViewById(R.id.fontFitTextView1);
				tv.setText(datas.get(i).getShowName());
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mOnClickItemListener!=null&&v.getTag() instanceof FuncItem)
							mOnClickItemListener.OnClickItem(v, (FuncItem)v.getTag());
					}
				});
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
				if(i<firstrows){
					linearLayout.addView(view,llp);
					// Dividers go only between neighbours in the same row, so the last item of
					// each row has none after it.
					if(i<firstrows-1){
						ImageView img_line = new ImageView(context);
						img_line.setScaleType(ImageView.ScaleType.FIT_XY);
						img_line.setImageResource(R.drawable.bottom_div_v_line);
						linearLayout.addView(img_line,LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					}
				}else{
					linearLayout2.addView(view,llp);
					if(i<funcsize-1){
						ImageView img_line = new ImageView(context);
						img_line.setScaleType(ImageView.ScaleType.FIT_XY);
						img_line.setImageResource(R.drawable.bottom_div_v_line);
						linearLayout2.addView(img_line,LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					}
				}
			}
			
			
			// Both rows get zero height and weight 1, so they split the 140 dp equally around the
			// divider.
			LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
			addView(linearLayout,llp2);
			
			ImageView img_line = new ImageView(context);
			img_line.setScaleType(ImageView.ScaleType.FIT_XY);
			img_line.setImageResource(R.drawable.bottom_div_h_line);
			addView(img_line,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			addView(linearLayout2,llp2);
			getLayoutParams().height = DensityUtil.dip2px(context, 140);
		}
	}
	
	
}
