/*
 * Lays out a list of test item views as a scrolling grid of columnNum columns, built from
 * horizontal rows stacked in one vertical layout. setData swaps in the list and rebuilds every row
 * while keeping the scroll position. Each item is tagged with its index, so the click and
 * long-click handlers can fetch its info and pass its id, state, type or name to the listener. An
 * optional add button follows the last item, and the last row is padded with empty weighted views
 * so every cell has the same width. Set columnNum and hasAddButton before setData, since only
 * initView reads them.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.internettest.ProfessionalWorkTestInfo;
import cn.cytenix.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class CustomGridView extends ScrollView{

	private Context context;
	/**
	 * 按几列来显示
	 */
	private int columnNum = 3;
	private LinearLayout linearLayout;
	private List<InternetTestItemView> mList = new ArrayList<InternetTestItemView>();
	
	/**
	 * 是否显示“+”添加按钮
	 */
	private boolean hasAddButton = true;
	private OnGridViewItemClickListener mOnGridViewItemClickListener = null;
	private int addPluButtonResId = R.drawable.add_image;
	
	
	/**
	 * A class with no-op defaults rather than an interface, so callers override only the callbacks
	 * they need; when OnItemClick returns true, the tapped item view also runs its own onClick.
	 */
	public static class OnGridViewItemClickListener{
		public void OnClickAdd(){};
		public boolean OnItemClick(View view,int id,int state){return false;};
        public boolean OnItemLongClick(View v, int id, int type , String webName){return false;}
	}
	
	public CustomGridView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void setOnGridViewItemClickListener(
			OnGridViewItemClickListener mOnGridViewItemClickListener) {
		this.mOnGridViewItemClickListener = mOnGridViewItemClickListener;
	}

	public void setColumnNum(int columnNum) {
		this.columnNum = columnNum;
	}

	public void setHasAddButton(boolean hasAddButton) {
		this.hasAddButton = hasAddButton;
	}

	private void init(){
		setFadingEdgeLength(0);
		setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(linearLayout);
	}
	
	public void setData(List<InternetTestItemView> mList){
		// A null list keeps the previous one, but the layout is still rebuilt.
		if(mList != null)
			this.mList = mList;
		// Saved before the rebuild and restored after it, so removing and re-adding every row
		// leaves the user at the same place.
		int scrollY = getScrollY();
		initView();
		scrollTo(0, scrollY);
	}

    public void reset(){
        for(InternetTestItemView view : mList){
            view.setResult("");
        }
    }

	public void setProgressHide(){
		for(InternetTestItemView view : mList){
			view.setProgressShow(false);
		}
	}
	
	private void initView(){
		linearLayout.removeAllViews();
		LinearLayout tmpLayout =null;
		for(int i=0;i<mList.size();i++){
			// 因为每个mList.item都可能会有其他parent，所以，添加前先判断一下是否有parent，如果有parent，先清除
			if(mList.get(i).getParent()!=null&&mList.get(i).getParent() instanceof LinearLayout){
				((LinearLayout)mList.get(i).getParent()).removeView(mList.get(i));
			}
			// Opens a new row at indices 0, columnNum, 2*columnNum and so on; with three columns,
			// items 0 to 2 share the first row and item 3 opens the second.
			if(i%columnNum==0){
				tmpLayout = new LinearLayout(context);
				tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.addView(tmpLayout);
			}
			
			// The click handlers read this index back, so it must still match the item's position
			// in mList when the tap happens.
			mList.get(i).setTag(i);
			mList.get(i).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int posstion = Integer.valueOf(v.getTag().toString());
					ProfessionalWorkTestInfo info = mList.get(posstion).getInfo();
					MyLog.d("lumi", "点击Item:"+posstion);
					if(mOnGridViewItemClickListener != null){
                        if(mOnGridViewItemClickListener.OnItemClick(v, info.getId(),info.getState()))
                            ((InternetTestItemView) v).onClick(v);
                    }
				}
			});
			mList.get(i).setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					int posstion = Integer.valueOf(v.getTag().toString());
					ProfessionalWorkTestInfo info = mList.get(posstion).getInfo();
					MyLog.d("lumi", "长按Item:"+posstion);
					if(mOnGridViewItemClickListener!=null)
						return mOnGridViewItemClickListener.OnItemLongClick(v, info.getId(), info.getType(), info.getName());
					return false;
				}
			});
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			llp.weight = 1.0f;
			tmpLayout.addView(mList.get(i), llp);
			
			if(i==mList.size()-1){
				if(hasAddButton){
					// When the last item completes its row, the add button needs a new row; with 3
					// columns and 6 items, i=5 and 5%3 is 2, so the button goes on a third row.
					if(i%columnNum==columnNum-1){
						tmpLayout = new LinearLayout(context);
						tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout.addView(tmpLayout);
					}
					LinearLayout.LayoutParams tmp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
					tmp.weight = 1.0f;
					tmpLayout.addView(addPluButton(), tmp);
				}
				// Pads the last row with empty weighted views up to columnNum children so its
				// cells line up with the full rows above. With 3 columns, 4 items and the add
				// button, the second row has 2 children and gets 1 filler.
				int count = columnNum-tmpLayout.getChildCount();
				for(int m=0;m<count;m++){
					LinearLayout.LayoutParams tmp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
					tmp.weight = 1.0f;
					View view = new View(context);
					tmpLayout.addView(view, tmp);
				}
			
			}
		}
		// An empty list makes the loop add nothing, so this builds a row holding just the add
		// button and fillers; without the add button the grid stays empty.
		if(mList.size()==0&&hasAddButton){
			tmpLayout = new LinearLayout(context);
			tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.addView(tmpLayout);
			
			if(hasAddButton){
				LinearLayout.LayoutParams tmp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				tmp.weight = 1.0f;
				tmpLayout.addView(addPluButton(), tmp);
			}
			int count = columnNum-tmpLayout.getChildCount();
			for(int m=0;m<count;m++){
				LinearLayout.LayoutParams tmp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				tmp.weight = 1.0f;
				View view = new View(context);
				tmpLayout.addView(view, tmp);
			}
		}
	}
	
	public void setAddPluButtonResId(int addPluButtonResId) {
		this.addPluButtonResId = addPluButtonResId;
	}

	/**
	 * The click listener is set on the centred image, so taps on the rest of the square cell do
	 * nothing.
	 */
	private SquareRelativeLayout addPluButton(){
		
		SquareRelativeLayout srl = new SquareRelativeLayout(context);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(addPluButtonResId);
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyLog.d("lumi", "点击Add");
				if(mOnGridViewItemClickListener!=null)
					mOnGridViewItemClickListener.OnClickAdd();
				
			}
		});
		srl.addView(iv,rlp);
		
		return srl;
	}
}
