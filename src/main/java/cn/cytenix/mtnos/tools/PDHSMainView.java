/*
 * Converts between LTE frequencies in MHz and channel numbers, and between GSM uplink MHz,
 * downlink MHz and channel numbers, as the user types. Each system has a band spinner whose
 * position picks the clamping range and the linear formula, and selecting a band resets the fields
 * to that band's first values. Each editable field has a TextWatcher that rewrites its own text to
 * a clamped value and fills the sibling fields. Focus listeners keep only the focused field's
 * watcher attached, so those programmatic writes are not converted back. Each watcher also
 * detaches itself around its own setText calls to avoid re-entry.
 */
package cn.cytenix.mtnos.tools;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;

import java.math.BigDecimal;

public class PDHSMainView extends BaseActivity {

	private ImageButton back;
	/**
	 * The three sp_td* spinners have no conversion logic; they are only kept at a shared position.
	 */
	private Spinner sp_ltepduan,sp_tdpduan,sp_tdpl,sp_tdpd,sp_gsmpduan;
	/**
	 * LTE MHz and channel inputs, then GSM uplink MHz, downlink MHz and channel inputs.
	 */
	private EditText ed_ltepl,ed_ltepd,ed_gsmpl_u,ed_gsmpl_d,ed_gsmpd;
	private TextView tv_ltefw,gsm_plfwup,gsm_plfwdw;
	
	/**
	 * LTE tables indexed by the sp_ltepduan position: the MHz range and channel range shown in
	 * tv_ltefw, then the first MHz value and first channel that calculateLTE loads.
	 */
	private String[] ltepduanfw={"2570~2620","1880~1919","2300~2399","2496~2689"};
	private String[] ltepdianfw={"37750~38249","38250~38649","38650~39649","39650~41589",};
	private String[] ltepl={"2570","1880","2300","2496",};
	private String[] ltepd={"37750","38250","38650","39650",};
	/**
	 * GSM tables indexed by the sp_gsmpduan position: the uplink and downlink MHz ranges and the
	 * channel range shown in the two labels, then the start values that calculateGSM loads.
	 */
	private String[] gsmpdfwup={"890.2~914.8","880.2~889.8","1710.2~1784.8"};
	private String[] gsmpdfwdw={"935.2~959.8","925.2~934.8","1805.2~1879.8",};
	private String[] gsmpdfw={"1~124","975~1023","512~885",};
	private String[] gsmpdup={"890.2","880.2","1710.2"};
	private String[] gsmpddw={"935.2","925.2","1805.2"};
	private String[] gsmpd={"1","975","512",};
	/**
	 * Band positions read by the converters and watchers at every edit. Both start at 0 and are
	 * set by the spinner listeners after the fields are reset.
	 */
	private int lteSelectIndex=0;
	private int gsmSelectInxex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdhsview);
		
		back=(ImageButton) findViewById(R.id.ib_back);
		sp_ltepduan=(Spinner) findViewById(R.id.sp_ltepduan);
		sp_tdpduan=(Spinner) findViewById(R.id.sp_tdpduan);
		sp_tdpl=(Spinner) findViewById(R.id.sp_tdpl);
		sp_tdpd=(Spinner) findViewById(R.id.sp_tdpd);
		sp_gsmpduan=(Spinner) findViewById(R.id.sp_gsmpduan);
		ed_ltepl=(EditText) findViewById(R.id.ed_ltepl);
		ed_ltepd=(EditText) findViewById(R.id.ed_ltepd);
		ed_gsmpl_u=(EditText) findViewById(R.id.ed_gsmpl_u);
		ed_gsmpl_d=(EditText) findViewById(R.id.ed_gsmpl_d);
		ed_gsmpd=(EditText) findViewById(R.id.ed_gsmpd);
		tv_ltefw=(TextView)findViewById(R.id.tv_ltefw);
		
		gsm_plfwup=(TextView) findViewById(R.id.gsm_plfwup);
		gsm_plfwdw=(TextView) findViewById(R.id.gsm_plfwdw);
				
		// setListeners dereferences every view field, so all the findViewById calls must come
		// first.
		setListeners(); 
		
	}
	private void setListeners() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		//LTE频段点选择
		sp_ltepduan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The view is cast to TextView, so the spinner item layout has to be a TextView
				// for the recolouring to work.
				TextView tv=(TextView) view;
				tv.setTextColor(getResources().getColor(R.color.textcolor2));
				// calculateLTE reads the tables only by position, so setting lteSelectIndex
				// afterwards is enough for the next edit to use the new band.
				calculateLTE(position);
				lteSelectIndex=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		//TD频点频段选择
		sp_tdpduan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv=(TextView) view;
				tv.setTextColor(getResources().getColor(R.color.textcolor2));
				// Keeps the three TD spinners on the same position. AdapterView reports a
				// selection only when the position changes, so the mutual setSelection calls
				// settle once all three agree.
				sp_tdpl.setSelection(position);
				sp_tdpd.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		//TD频点频率选择
		sp_tdpl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv=(TextView) view;
				tv.setTextColor(getResources().getColor(R.color.textcolor2));
				sp_tdpduan.setSelection(position);
				sp_tdpd.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		//TD频点频点选择
		sp_tdpd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv=(TextView) view;
				tv.setTextColor(getResources().getColor(R.color.textcolor2));
				sp_tdpl.setSelection(position);
				sp_tdpduan.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		//GSM频点频段选择
		sp_gsmpduan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv=(TextView) view;
				tv.setTextColor(getResources().getColor(R.color.textcolor2));
				calculateGSM(position);
				gsmSelectInxex=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Both LTE watchers start attached; the focus listeners below narrow this to the focused
		// field.
		ed_ltepl.addTextChangedListener(MyLTEEditTextChangedListener);
		ed_ltepd.addTextChangedListener(MyLTEEditTextChangedListener1);
		ed_ltepl.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean onFocus) {
				// Gaining focus detaches the other field's watcher and attaches this one, and
				// losing focus detaches this one. As a result, text this watcher writes into
				// ed_ltepd is not converted back into ed_ltepl.
				if (onFocus) {
					ed_ltepd.removeTextChangedListener(MyLTEEditTextChangedListener1);
					ed_ltepl.addTextChangedListener(MyLTEEditTextChangedListener);
				} else {
					ed_ltepl.removeTextChangedListener(MyLTEEditTextChangedListener);
				}
				
			}
		});
		ed_ltepd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean onFocus) {
				if (onFocus) {
					ed_ltepl.removeTextChangedListener(MyLTEEditTextChangedListener);
					ed_ltepd.addTextChangedListener(MyLTEEditTextChangedListener1);
				} else {
					ed_ltepd.removeTextChangedListener(MyLTEEditTextChangedListener1);
				}
				
			}
		});
		
		ed_gsmpl_u.addTextChangedListener(MyGSMEditTextChangedListener);
		ed_gsmpl_d.addTextChangedListener(MyGSMEditTextChangedListener1);
		ed_gsmpd.addTextChangedListener(MyGSMEditTextChangedListener2);
		// The same scheme applies to the three GSM fields: only edits in the focused field trigger
		// a conversion.
		ed_gsmpl_u.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean onFocus) {
				if (onFocus) {
					ed_gsmpd.removeTextChangedListener(MyGSMEditTextChangedListener2);
					ed_gsmpl_d.removeTextChangedListener(MyGSMEditTextChangedListener1);
					ed_gsmpl_u.addTextChangedListener(MyGSMEditTextChangedListener);
				} else {
					ed_gsmpl_u.removeTextChangedListener(MyGSMEditTextChangedListener);
				}
				
			}
		});
		ed_gsmpl_d.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean onFocus) {
				if (onFocus) {
					ed_gsmpd.removeTextChangedListener(MyGSMEditTextChangedListener2);
					ed_gsmpl_u.removeTextChangedListener(MyGSMEditTextChangedListener);
					ed_gsmpl_d.addTextChangedListener(MyGSMEditTextChangedListener1);
				} else {
					ed_gsmpl_d.removeTextChangedListener(MyGSMEditTextChangedListener1);
				}
				
			}
		});
		ed_gsmpd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean onFocus) {
				if (onFocus) {
					ed_gsmpl_d.removeTextChangedListener(MyGSMEditTextChangedListener1);
					ed_gsmpl_u.removeTextChangedListener(MyGSMEditTextChangedListener);
					ed_gsmpd.addTextChangedListener(MyGSMEditTextChangedListener2);
				} else {
					ed_gsmpd.removeTextChangedListener(MyGSMEditTextChangedListener2);
				}
				
			}
		});
	}
	TextWatcher MyLTEEditTextChangedListener =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Converts only once ed_ltepl holds four or more characters, the length of every MHz
			// value in the LTE tables. For example, "258" does nothing and "2585" converts.
			int length=ed_ltepl.getText().toString().length();
			if (length>3) {
				ed_ltepl.removeTextChangedListener(MyLTEEditTextChangedListener);
				// pd2pl with true returns the clamped MHz, so out-of-band input such as 2700 in
				// band 0 is rewritten as 2620. The watcher is detached first so this setText does
				// not re-enter it. The text must be digits only for Integer.valueOf.
				String pl=pd2pl(Integer.valueOf(ed_ltepl.getText().toString()),true);
				ed_ltepl.setText(pl);
				// Moves the cursor to the end of the rewritten text so typing continues after the
				// last character.
				ed_ltepl.setSelection(pl.length());
				// The channel is computed from the text just written back, so it matches the
				// clamped MHz: in band 0, 2585 gives 37750 + 15 × 10 = 37900.
				String pd=pd2pl(Integer.valueOf(ed_ltepl.getText().toString()),false);
				ed_ltepd.setText(pd);
				ed_ltepl.addTextChangedListener(MyLTEEditTextChangedListener);
			} else {
				ed_ltepl.removeTextChangedListener(MyLTEEditTextChangedListener);
				ed_ltepd.setText("");
				ed_ltepl.addTextChangedListener(MyLTEEditTextChangedListener);
			}
			if (length==0) {
				ed_ltepl.removeTextChangedListener(MyLTEEditTextChangedListener);
				ed_ltepl.setText("");
				ed_ltepl.addTextChangedListener(MyLTEEditTextChangedListener);
			}
			
		}
	};
	TextWatcher MyLTEEditTextChangedListener1 =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			int length=ed_ltepd.getText().toString().length();
			// Channel input converts from five characters, the length of every channel in the LTE
			// tables. In band 0, 37905 gives 2570 + 155 / 10 = 2585, because the integer division
			// drops the last digit.
			if (length>4) {
				ed_ltepd.removeTextChangedListener(MyLTEEditTextChangedListener1);
				String pd=pl2pd(Integer.valueOf(ed_ltepd.getText().toString()),true);
				ed_ltepd.setText(pd);
				ed_ltepd.setSelection(pd.length());
				String pl=pl2pd(Integer.valueOf(ed_ltepd.getText().toString()),false);
				ed_ltepl.setText(pl);
				ed_ltepd.addTextChangedListener(MyLTEEditTextChangedListener1);
			} else {
				ed_ltepd.removeTextChangedListener(MyLTEEditTextChangedListener1);
				ed_ltepl.setText("");
				ed_ltepd.addTextChangedListener(MyLTEEditTextChangedListener1);
			}
			if (length==0) {
				ed_ltepd.removeTextChangedListener(MyLTEEditTextChangedListener1);
				ed_ltepd.setText("");
				ed_ltepd.addTextChangedListener(MyLTEEditTextChangedListener1);
			}
			
		}
	};
	/**
	 * Reads gsmSelectInxex at each edit, so changing the band changes both the length threshold
	 * and the formula used.
	 */
	TextWatcher MyGSMEditTextChangedListener =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			int length=ed_gsmpl_u.getText().toString().length();
			if (length>0) {
				boolean cancalcu=true;
				// Text ending in a decimal point, such as "890.", is left alone so the user can
				// keep typing digits after the point.
				if (ed_gsmpl_u.getText().toString().indexOf(".")!=-1) {
					if (ed_gsmpl_u.getText().toString().substring(length-1).equals(".")) {
						cancalcu=false;
					}
				}
				// The length the text must exceed before converting: more than four characters for
				// bands 0 and 1 (for example "890.4") and more than five for band 2 (for example
				// "1710.4"). The value 3 is not reached for positions 0 to 2.
				int len=3;
				if (gsmSelectInxex==0) {
					len=4;
				} else if (gsmSelectInxex==1) {
					len=4;
				} else if (gsmSelectInxex==2) {
					len=5;
				}
				if (cancalcu&&length>len) {
					ed_gsmpl_u.removeTextChangedListener(MyGSMEditTextChangedListener);
					// Mode 1 returns the typed text unchanged unless it was clamped, so an
					// in-range value keeps the user's formatting. Modes 2 and 3 give the downlink
					// and the channel from the same text.
					String pl_u=gsmplup2pdpl(ed_gsmpl_u.getText().toString(),1);
					ed_gsmpl_u.setText(pl_u);
					ed_gsmpl_u.setSelection(pl_u.length());
					String pl_d=gsmplup2pdpl(ed_gsmpl_u.getText().toString(),2);
					ed_gsmpl_d.setText(pl_d);
					String pd=gsmplup2pdpl(ed_gsmpl_u.getText().toString(),3);
					ed_gsmpd.setText(pd);
					ed_gsmpl_u.addTextChangedListener(MyGSMEditTextChangedListener);
				} else {
					ed_gsmpl_u.removeTextChangedListener(MyGSMEditTextChangedListener);
					ed_gsmpl_d.setText("");
					ed_gsmpd.setText("");
					ed_gsmpl_u.addTextChangedListener(MyGSMEditTextChangedListener);
				}
				
			} else {
				ed_gsmpl_u.removeTextChangedListener(MyGSMEditTextChangedListener);
				ed_gsmpl_u.setText("");
				ed_gsmpd.setText("");
				ed_gsmpl_u.setText("");
				ed_gsmpl_u.addTextChangedListener(MyGSMEditTextChangedListener);
			}
			
		}
	};	
	TextWatcher MyGSMEditTextChangedListener1 =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Mirrors the uplink watcher, driven by the downlink field and gsmpldw2pdpl.
			int length=ed_gsmpl_d.getText().toString().length();
			if (length>0) {
				boolean cancalcu=true;
				if (ed_gsmpl_d.getText().toString().indexOf(".")!=-1) {
					if (ed_gsmpl_d.getText().toString().substring(length-1).equals(".")) {
						cancalcu=false;
					}
				}
				int len=3;
				if (gsmSelectInxex==0) {
					len=4;
				} else if (gsmSelectInxex==1) {
					len=4;
				} else if (gsmSelectInxex==2) {
					len=5;
				}
				if (cancalcu&&length>len) {
					ed_gsmpl_d.removeTextChangedListener(MyGSMEditTextChangedListener1);
					String pl_d=gsmpldw2pdpl(ed_gsmpl_d.getText().toString(),1);
					ed_gsmpl_d.setText(pl_d);
					ed_gsmpl_d.setSelection(pl_d.length()); 
					// Mode 2 gives uplink = downlink − 45, or − 95 in band 2. In band 0, 945.0
					// gives uplink 900.0 and channel (945 − 935) / 0.2 = 50.
					String pl_u=gsmpldw2pdpl(ed_gsmpl_d.getText().toString(),2);
					ed_gsmpl_u.setText(pl_u);
					String pd=gsmpldw2pdpl(ed_gsmpl_d.getText().toString(),3);
					ed_gsmpd.setText(pd);
					ed_gsmpl_d.addTextChangedListener(MyGSMEditTextChangedListener1);
					Log.e("TAG1", pd);
				} else {
					ed_gsmpl_d.removeTextChangedListener(MyGSMEditTextChangedListener1);
					ed_gsmpl_u.setText("");
					ed_gsmpd.setText("");
					ed_gsmpl_d.addTextChangedListener(MyGSMEditTextChangedListener1);
				}
				
			} else {
				ed_gsmpl_d.removeTextChangedListener(MyGSMEditTextChangedListener1);
				ed_gsmpl_d.setText("");
				ed_gsmpd.setText("");
				ed_gsmpl_u.setText("");
				ed_gsmpl_d.addTextChangedListener(MyGSMEditTextChangedListener1);
			}	
		}
	};
	TextWatcher MyGSMEditTextChangedListener2 =new TextWatcher() {
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			int length=ed_gsmpd.getText().toString().length();
			if (length>0) {
				// Sets when conversion starts: at any length in band 0, and above two characters
				// otherwise, since band 1 and 2 channels have three or four digits. The text "0"
				// converts at once in every band and is clamped to the band's first channel.
				int len=2;
				if (gsmSelectInxex==0) {
					len=0;
				} 
				if (length<=len&&!ed_gsmpd.getText().toString().equals("0")) {
					ed_gsmpd.removeTextChangedListener(MyGSMEditTextChangedListener2);
					ed_gsmpl_u.setText("");
					ed_gsmpl_d.setText("");
					ed_gsmpd.addTextChangedListener(MyGSMEditTextChangedListener2);
				} else {
					ed_gsmpd.removeTextChangedListener(MyGSMEditTextChangedListener2);
					// Mode 1 rewrites the channel clamped to the band, so 2000 becomes 1023 in
					// band 1. Modes 2 and 3 give the uplink and downlink from the clamped channel.
					String pd=gsmpd2pl(ed_gsmpd.getText().toString(),1);
					ed_gsmpd.setText(pd);
					ed_gsmpd.setSelection(pd.length());
					String pl_u=gsmpd2pl(ed_gsmpd.getText().toString(),2);
					ed_gsmpl_u.setText(pl_u);
					String pl_d=gsmpd2pl(ed_gsmpd.getText().toString(),3);
					ed_gsmpl_d.setText(pl_d);
					ed_gsmpd.addTextChangedListener(MyGSMEditTextChangedListener2);
				}
				
			} else {
				ed_gsmpd.removeTextChangedListener(MyGSMEditTextChangedListener2);
				ed_gsmpd.setText("");
				ed_gsmpl_u.setText("");
				ed_gsmpl_d.setText("");
				ed_gsmpd.addTextChangedListener(MyGSMEditTextChangedListener2);
			}
			

			
		}
	};

	/**
	 * lte频点转频率
	 * @param pd
	 * @return
	 */
	private String pd2pl(int pd,boolean asc){
		// pd is clamped to the band's MHz range, then channel = first channel + (MHz − first MHz)
		// × 10; asc chooses whether the clamped MHz or the channel is returned. In band 2, 2350
		// gives 38650 + 50 × 10 = 39150. pl stays 0 for a position outside 0 to 3.
		int pl=0;
		switch (lteSelectIndex) {
		case 0:
			if(pd<2570){
				pd=2570;
			}else if(pd>2620){
				pd=2620;
			}
			pl=37750+(pd-2570)*10;
			
			break;
		case 1:
			if(pd<1880){
				pd=1880;
			}else if(pd>1919){
				pd=1919;
			}
			pl=38250+(pd-1880)*10;
			break;
		case 2:
			if(pd<2300){
				pd=2300;
			}else if(pd>2399){
				pd=2399;
			}
			pl=38650+(pd-2300)*10;
			break;
		case 3:
			if(pd<2496){
				pd=2496;
			}else if(pd>2689){
				pd=2689;
			}
			pl=39650+(pd-2496)*10;
			break;

		default:
			break;
		}
		if(asc){
			return String.valueOf(pd);
		}
		return String.valueOf(pl);
	}
	
	/**
	 * lte频率转频点 
	 * @param pl
	 * @return
	 */
	private String pl2pd(int pl,boolean asc) {
		 // Inverse of pd2pl: the channel is clamped to the band's channel range, then MHz = first
		 // MHz + (channel − first channel) / 10 with integer division. In band 3, 41589 gives 2496
		 // + 1939 / 10 = 2689. asc true returns the clamped channel.
		 int pd=0;
		 switch (lteSelectIndex) {
		case 0:
			if(pl<37750){
				pl=37750;
			}else if(pl>38249){
				pl=38249;
			}
			pd=2570+(pl-37750)/10;
			break;
		case 1:
			if(pl<38250){
				pl=38250;
			}else if(pl>38649){
				pl=38649;
			}
			pd=1880+(pl-38250)/10;
			break;
		case 2:
			if(pl<38650){
				pl=38650;
			}else if(pl>39649){
				pl=39649;
			}
			pd=2300+(pl-38650)/10;
			break;
		case 3:
			if(pl<39650){
				pl=39650;
			}else if(pl>41589){
				pl=41589;
			}
			pd=2496+(pl-39650)/10;
			break;

		default:
			break;
		}
		if(asc){
			return String.valueOf(pl);
		}
		return String.valueOf(pd);
	}
	
	
	/**
	 * gsm频点转频率
	 * 
	 * @param str
	 * @param i
	 * @return
	 */
	private String gsmpd2pl(String str, int i) {
		double plu = 0;// 上行频率
		double pld = 0;// 下行频率
		// Integer.valueOf needs digits only. Mode 1 returns the clamped channel, 2 the uplink and
		// any other value the downlink. In band 2, channel 600 gives 1710 + 89 × 0.2 ≈ 1727.8 and
		// a downlink about 95 higher. Results are double strings and can carry binary rounding
		// digits.
		int pd=Integer.valueOf(str);
		switch (gsmSelectInxex) {
		case 0:
			if (pd < 1) {
				pd = 1;
			} else if (pd > 124) {
				pd = 124;
			}
			plu = 890 + pd * 0.2;
			pld = 935 + pd * 0.2;
			break;
		case 1:
			if (pd < 975) {
				pd = 975;
			} else if (pd > 1023) {
				pd = 1023;
			}
			plu = 880 + (pd - 974) * 0.2;
			pld = 925 + (pd - 974) * 0.2;
			break;
		case 2:
			if (pd < 512) {
				pd = 512;
			} else if (pd > 885) {
				pd = 885;
			}
			plu = 1710 + (pd - 511) * 0.2;
			pld = 1805 + (pd - 511) * 0.2;
			break;

		default:
			break;
		}
		if (i == 1) {
			return String.valueOf(new BigDecimal(pd).setScale(0, BigDecimal.ROUND_HALF_UP));
		} else if (i == 2) {
			return String.valueOf(plu);
		}
		return String.valueOf(pld);
	}
	
	
	/**
	 * gsm频率转频点
	 * @param str
	 * @param i
	 * @return
	 */
	private String gsmplup2pdpl(String str, int i) {
		double pd = 0;//频点
		double pld = 0;// 下行频率
		// Mode 3 returns the channel, 1 the typed or clamped uplink, 2 the downlink and any other
		// mode "". turn records whether clamping happened, which decides in mode 1 between
		// returning str as typed and returning the clamped number.
		double plu=Double.valueOf(str);
		boolean turn=false;
		switch (gsmSelectInxex) {
		case 0:
			if (plu < 890.2) {
				turn=true;
				plu = 890.2;
			} else if (plu > 914.8) {
				turn=true;
				plu = 914.8;
			}
			// Dividing by 0.2 in doubles can land just off a whole number, hence the half-up
			// rounding to a whole channel in mode 3. For example, 900.0 gives 50 and a downlink of
			// 945.0.
			pd = (plu-890) / 0.2;
			pld=plu+45;
			break;
		case 1:
			if (plu < 880.2) {
				turn=true;
				plu = 880.2;
			} else if (plu > 889.8) {
				turn=true;
				plu = 889.8;
			}
			// Band 1 counts from 974: 885.0 gives 5 / 0.2 + 974 = 999 and a downlink of 930.0.
			pd = (plu-880) / 0.2+974;
			pld=plu+45;
			break;
		case 2:
			if (plu < 1710) {
				turn=true;
				plu = 1710.2;
			} else if (plu > 1784.8) {
				turn=true;
				plu = 1784.8;
			}
			// Band 2 uses an offset of 95 between the links: 1747.0 gives 37 / 0.2 + 511 = 696 and
			// a downlink of 1842.0.
			pd = (plu-1710) / 0.2+511;
			pld=plu+95;
			break;

		default:
			break;
		}
		if (i == 3) {
			return String.valueOf(new BigDecimal(pd).setScale(0, BigDecimal.ROUND_HALF_UP));
		} else if (i == 1) {
			if (turn) {
				return String.valueOf(plu);
			} 
			return str;
		} else if (i == 2) {
			return String.valueOf(pld);
		}
		return "";
	}
	
	/**
	 * gsm频率转频点
	 * @param str
	 * @param i
	 * @return
	 */
	private String gsmpldw2pdpl(String str, int i) {
		double pd = 0;//频点
		double plu=0;//上行频率
		// Inverse of gsmplup2pdpl from the downlink side. Mode 1 returns the typed or clamped
		// downlink, mode 2 the uplink and any other mode the rounded channel.
		double pld=Double.valueOf(str);// 下行频率
		boolean turn=false;
		switch (gsmSelectInxex) {
		case 0:
			if (pld < 935.2) {
				pld = 935.2;
				turn=true;
			} else if (pld > 959.8) {
				pld = 959.8;
				turn=true;
			}
			pd = (pld-935) / 0.2;
			plu=pld-45;
			break;
		case 1:
			if (pld < 925.2) {
				pld = 925.2;
				turn=true;
			} else if (pld > 934.8) {
				pld = 934.8;
				turn=true;
			}
			pd = (pld-925) / 0.2+974;
			plu=pld-45;
			break;
		case 2:
			if (pld < 1805.2) {
				pld = 1805.2;
				turn=true;
			} else if (pld > 1879.8) {
				pld = 1879.8;
				turn=true;
			}
			pd = (pld-1805) / 0.2+511;
			plu=pld-95;
			break;

		default:
			break;
		}
		if (i == 1) {
			if (turn) {
				return String.valueOf(pld);
			}
			return str;
		} else if (i == 2) {
			return String.valueOf(plu);
		}
		return String.valueOf(new BigDecimal(pd).setScale(0, BigDecimal.ROUND_HALF_UP));
	}
	
	/**
	 * 计算LTE的频点和频段
	 */
	private void calculateLTE(int index) {
		// Both watchers are detached so writing the start values does not trigger a conversion.
		ed_ltepd.removeTextChangedListener(MyLTEEditTextChangedListener1);
		ed_ltepl.removeTextChangedListener(MyLTEEditTextChangedListener);
		ed_ltepl.setText(ltepl[index]);
		ed_ltepd.setText(ltepd[index]);
		tv_ltefw.setText("频率范围(MHz):"+ltepduanfw[index]+" 频点范围(MHz):"+ltepdianfw[index]);
		// Focus moves to ed_ltepd and back so the focus listeners run even when ed_ltepl already
		// had focus. The listeners finish with only ed_ltepl's watcher attached.
		ed_ltepd.requestFocus();
		ed_ltepl.requestFocus();
	}
	
	/**
	 * 计算GSM的频点频段
	 * @param index
	 */
	private void calculateGSM(int index){
		// Watchers are off while the start values are written. Focus then cycles through all three
		// fields, so ed_gsmpd ends focused with only its own watcher attached, even if it already
		// had focus.
		ed_gsmpl_u.removeTextChangedListener(MyGSMEditTextChangedListener);
		ed_gsmpl_d.removeTextChangedListener(MyGSMEditTextChangedListener1);
		ed_gsmpd.removeTextChangedListener(MyGSMEditTextChangedListener2);
		ed_gsmpl_u.setText(gsmpdup[index]);
		ed_gsmpl_d.setText(gsmpddw[index]);
		ed_gsmpd.setText(gsmpd[index]);
		gsm_plfwup.setText("上行频率范围(MHz):"+gsmpdfwup[index]+" 频点范围:"+gsmpdfw[index]);
		gsm_plfwdw.setText("下行频率范围(MHz):"+gsmpdfwdw[index]);
		ed_gsmpl_u.requestFocus();
		ed_gsmpl_d.requestFocus();
		ed_gsmpd.requestFocus();
	}
}
