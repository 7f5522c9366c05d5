/*
 * This is the voice-call version of the report form. It inflates the call layout, adds ten check
 * boxes for call fault types, and packs their states into one integer. At least one box must be
 * checked for a submit click to pass the expansion check. The packed value is sent under the
 * "voice" key next to the base report fields.
 */
package cn.cytenix.netrecord.base.problem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.IToast;

import org.json.JSONObject;

public class ProblemReportedView2CallLayout extends ProblemReportedView2BaseLayout implements View.OnClickListener {
    private CheckBox call_cb1;
    private CheckBox call_cb2;
    private CheckBox call_cb3;
    private CheckBox call_cb4;
    private CheckBox call_cb5;
    private CheckBox call_cb6;
    private CheckBox call_cb7;
    private CheckBox call_cb8;
    private CheckBox call_cb9;
    private CheckBox call_cb10;

    public ProblemReportedView2CallLayout(Context context) {
        super(context);
    }

    public ProblemReportedView2CallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentView() {
        inflate(getContext(), R.layout.problemreportedview2_call, this);
    }

    /**
     * This runs from the base constructor. super.init comes first so the buttons and common
     * section are found before the check boxes.
     */
    @Override
    public void init() {
        super.init();

        call_cb1 = (CheckBox) findViewById(R.id.call_tv1);
        call_cb2 = (CheckBox) findViewById(R.id.call_tv2);
        call_cb3 = (CheckBox) findViewById(R.id.call_tv3);
        call_cb4 = (CheckBox) findViewById(R.id.call_tv4);
        call_cb5 = (CheckBox) findViewById(R.id.call_tv5);
        call_cb6 = (CheckBox) findViewById(R.id.call_tv6);
        call_cb7 = (CheckBox) findViewById(R.id.call_tv7);
        call_cb8 = (CheckBox) findViewById(R.id.call_tv8);
        call_cb9 = (CheckBox) findViewById(R.id.call_tv9);
        call_cb10 = (CheckBox) findViewById(R.id.call_tv10);
    }

    /**
     * Boxes 1 to 8 map to bits 0 to 7, box 9 to bit 9 and box 10 to bit 11. Bits 8 and 10 stay
     * clear. For example, with boxes 2 and 9 checked: 2 | 512 = 514.
     */
    private int getCallResult() {
        return (call_cb1.isChecked() ? 1 : 0) |
                (call_cb2.isChecked() ? 1 << 1 : 0) |
                (call_cb3.isChecked() ? 1 << 2 : 0) |
                (call_cb4.isChecked() ? 1 << 3 : 0) |
                (call_cb5.isChecked() ? 1 << 4 : 0) |
                (call_cb6.isChecked() ? 1 << 5 : 0) |
                (call_cb7.isChecked() ? 1 << 6 : 0) |
                (call_cb8.isChecked() ? 1 << 7 : 0) |
                (call_cb9.isChecked() ? 1 << 9 : 0) |
                (call_cb10.isChecked() ? 1 << 11 : 0);
    }

    @Override
    public boolean isFillExpansionFinish() {
        // A result of zero means no box is checked. The toast is shown and false stops the base
        // onClick before any listener call.
        if (getCallResult() == 0) {
            IToast.show(getContext(), "请选择语音服务异常类型!", 16.0F);
            return false;
        }

        return true;
    }

    @Override
    protected JSONObject getBaseInfo() {
        JSONObject jobj = super.getBaseInfo();
        try {
            jobj.put("voice", getCallResult());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj;
    }
}
