/*
 * This is the coverage version of the form. It adds a radio group whose choice is sent as
 * "abntype", and it resets that group when cleared.
 */
package cn.cytenix.netrecord.base.problem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import cn.cytenix.netrecord.base.R;

import org.json.JSONObject;

public class ProblemReportedView2CoversLayout extends ProblemReportedView2BaseLayout implements View.OnClickListener {
    private RadioGroup radioGroup;

    public ProblemReportedView2CoversLayout(Context context) {
        super(context);
    }

    public ProblemReportedView2CoversLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentView() {
        inflate(getContext(), R.layout.problemreportedview2_covers, this);
    }

    @Override
    public void init() {
        super.init();

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    /**
     * Only rb_covers_1 gives 1. Any other state, including no selection (-1), gives 2.
     */
    private int getAbntype() {
        int checkid = radioGroup.getCheckedRadioButtonId();
        return checkid == R.id.rb_covers_1 ? 1 : 2;
    }

    @Override
    protected JSONObject getBaseInfo() {
        JSONObject jobj = super.getBaseInfo();
        try {
            jobj.put("abntype", getAbntype());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jobj;
    }

    @Override
    public void clear() {
        // The first option is restored before the common section is cleared.
        radioGroup.check(R.id.rb_covers_1);
        super.clear();
    }
}
