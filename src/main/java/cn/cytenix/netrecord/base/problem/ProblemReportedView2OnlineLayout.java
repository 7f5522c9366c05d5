/*
 * This is the online-service version of the form. It adds two groups of radio buttons, four for
 * general network faults and five for video faults. onClick manages the checked state of each
 * group itself instead of using a RadioGroup. Each button's tag holds its 1-based position, and a
 * click checks that button and unchecks the others in its group. Clicks on any other view go to
 * the base handler, which validates the form and dispatches submits. The two choices are sent as
 * power-of-two codes under "network" and "vedio".
 */
package cn.cytenix.netrecord.base.problem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import cn.cytenix.netrecord.base.R;

import org.json.JSONObject;

public class ProblemReportedView2OnlineLayout extends ProblemReportedView2BaseLayout implements View.OnClickListener {
    private RadioButton online_rb1, online_rb2, online_rb3, online_rb4;
    private RadioButton vedio_rb1, vedio_rb2, vedio_rb3, vedio_rb4, vedio_rb5;

    public ProblemReportedView2OnlineLayout(Context context) {
        super(context);
    }

    public ProblemReportedView2OnlineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentView() {
        inflate(getContext(), R.layout.problemreportedview2_online, this);
    }

    @Override
    public void init() {
        super.init();

        online_rb1 = (RadioButton) findViewById(R.id.online_tv1);
        online_rb2 = (RadioButton) findViewById(R.id.online_tv2);
        online_rb3 = (RadioButton) findViewById(R.id.online_tv3);
        online_rb4 = (RadioButton) findViewById(R.id.online_tv4);

        vedio_rb1 = (RadioButton) findViewById(R.id.online_vedio_tv1);
        vedio_rb2 = (RadioButton) findViewById(R.id.online_vedio_tv2);
        vedio_rb3 = (RadioButton) findViewById(R.id.online_vedio_tv3);
        vedio_rb4 = (RadioButton) findViewById(R.id.online_vedio_tv4);
        vedio_rb5 = (RadioButton) findViewById(R.id.online_vedio_tv5);
    }

    /**
     * This runs from the base constructor after init, so every button exists. super.addListener
     * registers the submit buttons. The tags set here are read back in onClick.
     */
    @Override
    protected void addListener() {
        super.addListener();
        online_rb1.setTag(1);
        online_rb2.setTag(2);
        online_rb3.setTag(3);
        online_rb4.setTag(4);
        online_rb1.setOnClickListener(this);
        online_rb2.setOnClickListener(this);
        online_rb3.setOnClickListener(this);
        online_rb4.setOnClickListener(this);

        vedio_rb1.setTag(1);
        vedio_rb2.setTag(2);
        vedio_rb3.setTag(3);
        vedio_rb4.setTag(4);
        vedio_rb5.setTag(5);
        vedio_rb1.setOnClickListener(this);
        vedio_rb2.setOnClickListener(this);
        vedio_rb3.setOnClickListener(this);
        vedio_rb4.setOnClickListener(this);
        vedio_rb5.setOnClickListener(this);
    }

    /**
     * Only the button whose position equals index is checked. An index outside 1 to 5 unchecks
     * them all.
     */
    private void setVedioChecked(int index) {
        vedio_rb1.setChecked(index == 1);
        vedio_rb2.setChecked(index == 2);
        vedio_rb3.setChecked(index == 3);
        vedio_rb4.setChecked(index == 4);
        vedio_rb5.setChecked(index == 5);
    }

    private void setOnlineChecked(int index) {
        online_rb1.setChecked(index == 1);
        online_rb2.setChecked(index == 2);
        online_rb3.setChecked(index == 3);
        online_rb4.setChecked(index == 4);
    }

    /**
     * For example, online_rb3 checked gives 4. If no button is checked the chain falls through to
     * 8, the same value as online_rb4.
     */
    private int getOnlineResult() {
        return online_rb1.isChecked() ? 1 : (online_rb2.isChecked() ? 2 : (online_rb3.isChecked() ? 4 : 8));
    }

    private int getVedioResult() {
        // Positions 1 to 5 give 1, 2, 4, 8 and 16. If no button is checked the result is 16, the
        // same as vedio_rb5.
        return vedio_rb1.isChecked() ? 1 : (vedio_rb2.isChecked() ? 2 : (vedio_rb3.isChecked() ? 4 : (vedio_rb4.isChecked() ? 8 : 16)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.online_tv1 || id == R.id.online_tv2 || id == R.id.online_tv3 || id == R.id.online_tv4) {
            // The tag is an Integer set in addListener. It is parsed back from its text form to
            // get the position.
            int index = Integer.valueOf(v.getTag().toString());
            setOnlineChecked(index);
        } else if (id == R.id.online_vedio_tv1 || id == R.id.online_vedio_tv2 || id == R.id.online_vedio_tv3 ||
                id == R.id.online_vedio_tv4 || id == R.id.online_vedio_tv5) {
            int index = Integer.valueOf(v.getTag().toString());
            setVedioChecked(index);
        } else {
            // Submit-button clicks reach the base handler here, which runs the checks before
            // calling the listener.
            super.onClick(v);
        }
    }

    @Override
    protected JSONObject getBaseInfo() {
        JSONObject jobj = super.getBaseInfo();
        try {
            jobj.put("network", getOnlineResult());
            jobj.put("vedio", getVedioResult());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj;
    }
}
