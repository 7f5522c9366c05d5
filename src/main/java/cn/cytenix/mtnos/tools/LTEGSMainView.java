/*
 * Works out a path loss from the sp_pinduan and sp_juli choices, then estimates outdoor and indoor
 * levels for the device profile chosen in sp_sbname. Each spinner listener stores its choice in a
 * shared field and then calls calculate. calculate reads all of these fields and writes the loss
 * and both levels to the text views. Either level is shown in red when it is below -108.
 */
package cn.cytenix.mtnos.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;

public class LTEGSMainView extends BaseActivity{
	private ImageButton back;
	private Spinner sp_pinduan,sp_juli,sp_sbname;
	private TextView tv_sunhao,tv_sbgl,tv_txzy,tv_crsgl,tv_txcrs,tv_lteshiwai,tv_lteshinei;

	/**
	 * These are parallel tables indexed by the sp_sbname position, with nine entries each, and
	 * crsgonglv and txcrsgonglv below follow the same indexing. A spinner with more than nine
	 * items would throw ArrayIndexOutOfBoundsException in onItemSelected.
	 */
	private double [] sbgonglv = new double[]{40,20,10,0.5,0.5,0.25,0.2,0.05,0.015};
	private double [] tianxian = new double[]{10,10,10,10,2.5,2.5,2.5,2.5,3};

	//接受功率
	private int [] crsgonglv = new int[]{15,12,9,-4,-4,-7,-8,-14,-19};
	//天线接受功率
	private int [] txcrsgonglv = new int[]{24,21,19,6,-1,-4,-5,-11,-16};

	/**
	 * sbgl, txzy, crsgl and txcrsgl start at index 0 of their tables, so calculate gives the
	 * index-0 result before any device is picked.
	 */
	private String pinduan="900",juli="1";
	private double sbgl=40,txzy=10;
	private int crsgl=15,txcrsgl=24,selectIndex=0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltegsview);
		back = (ImageButton) findViewById(R.id.ib_back);
		sp_pinduan=(Spinner) findViewById(R.id.sp_pinduan);
		sp_juli=(Spinner) findViewById(R.id.sp_juli);
		sp_sbname=(Spinner) findViewById(R.id.sp_sbname);
		tv_sunhao=(TextView) findViewById(R.id.tv_sunhao);
		tv_sbgl=(TextView) findViewById(R.id.tv_sbgl);
		tv_txzy=(TextView) findViewById(R.id.tv_txzy);
		tv_crsgl=(TextView) findViewById(R.id.tv_crsgl);
		tv_txcrs=(TextView) findViewById(R.id.tv_txcrs);
		tv_lteshiwai=(TextView) findViewById(R.id.tv_lteshiwai);
		tv_lteshinei=(TextView) findViewById(R.id.tv_lteshinei);

		setListeners();
	}
	private void setListeners(){
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});

		sp_pinduan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.textcolor2));
				pinduan=sp_pinduan.getItemAtPosition(position).toString();
				calculate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		sp_juli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.textcolor2));
				juli = sp_juli.getItemAtPosition(position).toString();
				calculate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_sbname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.textcolor2));
				// calculate uses selectIndex to pick the indoor offset: positions above 3 subtract
				// 40, and positions 0 to 3 subtract 50.
				selectIndex=position;
				sbgl=sbgonglv[position];
				txzy=tianxian[position];
				crsgl=crsgonglv[position];
				txcrsgl=txcrsgonglv[position];
				tv_sbgl.setText(sbgl+"");
				tv_txzy.setText(txzy+"");
				tv_crsgl.setText(crsgl+"");
				tv_txcrs.setText(txcrsgl+"");
				calculate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});	
	}



	private void calculate(){
		// Both spinner texts must parse as integers, or Integer.valueOf throws
		// NumberFormatException.
		int Fc=Integer.valueOf(pinduan);
		int d=Integer.valueOf(juli);
		// This is the free-space loss form 32.4 + 20·log10(Fc) + 20·log10(distance), with juli
		// divided by 1000. With 900 and 1: 32.4 + 59.085 − 60 = 31.485, which is shown as 31.49.
		double la=32.4+20*Math.log10(Fc)+20*Math.log10(d / 1000.0);
		tv_sunhao.setText(String.format("%.2f", la));
		// The outdoor level is txcrsgl minus the loss, rounded down: 24 − 31.485 = −7.485, which
		// gives −8.
		int shiwai=(int) Math.floor(txcrsgl-la);	
		if (shiwai<-108){
			tv_lteshiwai.setTextColor(getResources().getColor(R.color.red));
		}else{
			tv_lteshiwai.setTextColor(getResources().getColor(R.color.textcolor1));
		}
		tv_lteshiwai.setText(shiwai+"");
		int shinei=0;
		// At index 0, the indoor level is −8 − 50 = −58.
		if (selectIndex>3){
			shinei=shiwai-40;
		}else{
			shinei=shiwai-50;
		}
		if (shinei<-108){
			tv_lteshinei.setTextColor(getResources().getColor(R.color.red));
		}else{
			tv_lteshinei.setTextColor(getResources().getColor(R.color.textcolor1));
		}
		tv_lteshinei.setText(shinei+"");
	}
}
