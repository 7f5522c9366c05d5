/*
 * Shows the tools menu screen and routes its taps: the back button calls the inherited back(), and
 * each of the two rows opens its own activity. onCreate must inflate the layout and look up all
 * three views before setListeners runs, because the listeners are attached to those fields.
 */
package cn.cytenix.netrecord.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.cytenix.mtnos.tools.LTEGSMainView;
import cn.cytenix.mtnos.tools.PDHSMainView;
import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;

public class ToolsMainView extends BaseActivity{
	
	private Button back;
	private RelativeLayout rl_ltegusuan;
	private RelativeLayout rl_pdhuansuan;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.toolsview);
		 back = (Button)findViewById(R.id.back);
		 rl_ltegusuan = (RelativeLayout)findViewById(R.id.rl_ltegusuan);
		 rl_pdhuansuan = (RelativeLayout)findViewById(R.id.rl_pdhuansuan);
		 setListeners();
	}
	
	private void setListeners(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		rl_ltegusuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolsMainView.this,LTEGSMainView.class);
				startActivity(intent);
				// Called right after startActivity so the given enter and exit animations replace
				// the default transition for this switch of screens.
				overridePendingTransition(R.anim.view_push_left_in,R.anim.view_push_left_out);
			}
		});
		rl_pdhuansuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolsMainView.this, PDHSMainView.class);
				startActivity(intent);
				overridePendingTransition(R.anim.view_push_left_in,R.anim.view_push_left_out);
			}
		});
	}
	
	
}
