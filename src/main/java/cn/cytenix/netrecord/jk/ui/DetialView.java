/*
 * Shows a detail screen from intent extras: a title, a JSON array of entries in "content", and a
 * name width in "namelength" that defaults to 100. The first four entries go to the top list and
 * get dbm or kbps appended to the number at index 1; the rest go to the lower list. Both lists are
 * MyCustomListView instances. If the first kbps value is not positive, the top section is hidden
 * and the "nothing" text is shown.
 */
package cn.cytenix.netrecord.jk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.MyCustomListView;

import org.json.JSONArray;
import org.json.JSONException;

public class DetialView extends BaseActivity
{
	private TextView titletext;
	private ImageButton back;
	private TextView nothing;
	private LinearLayout detialviewlayoutTop;
	private LinearLayout detialviewlayout;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detialview);
		
		back=(ImageButton) findViewById(R.id.ib_back);
		titletext=(TextView) findViewById(R.id.titletext);
		detialviewlayout=(LinearLayout) findViewById(R.id.detialviewlayout);
		detialviewlayoutTop=(LinearLayout) findViewById(R.id.detialviewlayoutTop);
		nothing=(TextView) findViewById(R.id.nothing);
		Intent intent=getIntent();
		titletext.setText(intent.getStringExtra("titletext"));
		// A content array with fewer than four entries makes a getJSONArray call throw
		// JSONException, which is only printed, so neither list is added.
		try
		{
			JSONArray jarray=new JSONArray(intent.getStringExtra("content"));
			JSONArray jaArray1=new JSONArray();
			JSONArray jaArray2=new JSONArray();
			for (int i = 0; i <jarray.length(); i++)
			{
				if(i<4){
					jaArray1.put(jarray.get(i));
				}else{
					jaArray2.put(jarray.get(i));
				}
			}
			// This check must come before the units are appended, because getDouble would then
			// fail on text such as "12.0 kbps".
			if(jaArray1.getJSONArray(1).getDouble(1)<=0)
			{
				nothing.setVisibility(View.VISIBLE);
				detialviewlayoutTop.setVisibility(View.GONE);
			}
			
			// Double concatenation adds ".0" to whole numbers, e.g. -75 becomes "-75.0 dbm".
			jaArray1.getJSONArray(0).put(1, jaArray1.getJSONArray(0).getDouble(1) + " dbm");
			jaArray1.getJSONArray(1).put(1, jaArray1.getJSONArray(1).getDouble(1) + " kbps");
			jaArray1.getJSONArray(2).put(1, jaArray1.getJSONArray(2).getDouble(1) + " kbps");
			jaArray1.getJSONArray(3).put(1, jaArray1.getJSONArray(3).getDouble(1) + " kbps");
			
			MyCustomListView  mclv=new MyCustomListView(this);
			mclv.initData(this, jaArray1, intent.getIntExtra("namelength", 100));
			detialviewlayoutTop.addView(mclv);
			MyCustomListView  mclv2=new MyCustomListView(this);
			mclv2.initData(this, jaArray2, intent.getIntExtra("namelength", 100));
			detialviewlayout.addView(mclv2);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				back();
			}
		});
	}
}
