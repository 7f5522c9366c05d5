/*
 * A reusable form block for a problem report, inflated from its own layout, that collects a place
 * name, network and coverage checkboxes, two linked scene spinners and two radio groups. The
 * constructors inflate and bind the views, then attach listeners. Choosing a first-level scene
 * rebuilds the second-level spinner from a matching string array. The caller reads the answers
 * through getters that pack checkbox sets into bit flags and radio choices into small ints, uses
 * isFillFinish to validate the form, and calls clear to reset it.
 */
package cn.cytenix.netrecord.base.problem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.scenestest.MySpinnerArrayAdapter;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.MySpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 投诉的通用模块
 */
public class ProblemReportCommonLayout extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    /**
     * Every view field is bound once in init and is non-null only after init has run.
     */
    private EditText et_addr;
    private CheckBox cb_nettype_2g;
    private CheckBox cb_nettype_3g;
    private CheckBox cb_nettype_4g;
    private CheckBox cb_covers_indoor;
    private CheckBox cb_covers_outdoor;
    private MySpinner sp_scenes1;
    private MySpinner sp_scenes2;
    private RadioGroup rg_influencescope, rg_isrepeatreport;

    /**
     * Recreated on every reset, and adapter2 also on every first-level selection, so these always
     * match what the spinners are showing.
     */
    private MySpinnerArrayAdapter<String> adapter1, adapter2;


    public ProblemReportCommonLayout(Context context) {
        super(context);
        // init must run before addListener, which dereferences the views that init looks up; in
        // the other order it would throw a NullPointerException.
        init();
        addListener();
    }

    public ProblemReportCommonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        addListener();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, which is why findViewById on this finds them.
        inflate(getContext(), R.layout.problemreportedview2_common, this);
        et_addr = (EditText) findViewById(R.id.et_addr);
        cb_nettype_2g = (CheckBox) findViewById(R.id.cb_nettype_2g);
        cb_nettype_3g = (CheckBox) findViewById(R.id.cb_nettype_3g);
        cb_nettype_4g = (CheckBox) findViewById(R.id.cb_nettype_4g);
        cb_covers_indoor = (CheckBox) findViewById(R.id.cb_covers_indoor);
        cb_covers_outdoor = (CheckBox) findViewById(R.id.cb_covers_outdoor);

        sp_scenes1 = (MySpinner) findViewById(R.id.sp_scenes_1);
        sp_scenes2 = (MySpinner) findViewById(R.id.sp_scenes_2);
        rg_influencescope = (RadioGroup) findViewById(R.id.rg_influencescope);
        rg_isrepeatreport = (RadioGroup) findViewById(R.id.rg_isrepeatreport);
        restAdapter();
    }

    /**
     * Rebuilds both spinners from scratch; clear() also calls it, so it doubles as the spinner
     * reset.
     */
    public void restAdapter() {
        List<String> list1 = new ArrayList<>();
        // The "请选择" prompt sits at index 0, so real first-level scenes start at index 1.
        list1.add("请选择");
        list1.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes1)));

        adapter1 = new MySpinnerArrayAdapter<>(getContext(), list1, sp_scenes1);
        sp_scenes1.setAdapter(adapter1);

        sp_scenes1.setSelection(-1);

        // -1 matches no case in getScenes2, so the second spinner starts with only the prompt
        // entry.
        List<String> list2 = getScenes2(-1);
        adapter2 = new MySpinnerArrayAdapter<>(getContext(), list2, sp_scenes2);
        sp_scenes2.setAdapter(adapter2);
    }

    private void addListener() {
        rg_influencescope.setOnCheckedChangeListener(this);
        rg_isrepeatreport.setOnCheckedChangeListener(this);
        sp_scenes1.setmOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position, String s) {
                // The selected position picks the sub-list: position 2 loads
                // problemreport_scenes2_3, while positions outside 0..8 give just the prompt.
                adapter2 = new MySpinnerArrayAdapter<>(getContext(), getScenes2(position), sp_scenes2);
                sp_scenes2.setAdapter(adapter2);

                // Drops any old second-level choice so that it cannot outlive a change of its
                // parent scene.
                sp_scenes2.setSelection(-1);
            }
        });
    }

    /**
     * Bit 0 is 2G, bit 1 is 3G and bit 2 is 4G; with 2G and 4G checked the result is 1 | 4 = 5.
     */
    public int getNetTypeValue() {
        return (cb_nettype_2g.isChecked() ? 1 : 0) | (cb_nettype_3g.isChecked() ? 1 << 1 : 0)
                | (cb_nettype_4g.isChecked() ? 1 << 2 : 0);
    }

    /**
     * Bit 0 is indoor and bit 1 is outdoor, so both checked gives 3 and none gives 0.
     */
    public int getCoversTypeValue() {
        return (cb_covers_indoor.isChecked() ? 1 : 0) | (cb_covers_outdoor.isChecked() ? 1 << 1 : 0);
    }

    /**
     * Only rb_repeatreport_1 yields 1; every other button, or no checked button, yields 0.
     */
    public int getDuplicate() {
        int checkedID = rg_isrepeatreport.getCheckedRadioButtonId();
        if (checkedID == R.id.rb_repeatreport_1)
            return 1;
        else
            return 0;
    }

    public String getScenes1() {
        return sp_scenes1.getSelectedItem().toString();
    }

    public String getScenes2() {
        return sp_scenes2.getSelectedItem().toString();
    }

    public String getTestAddr() {
        return et_addr.getText().toString().trim();
    }


    /**
     * Maps the three buttons to 1, 2 and 4, and gives 0 when none is checked.
     */
    public int getInflunceScopeValue() {
        int checkedID = rg_influencescope.getCheckedRadioButtonId();
        return checkedID == R.id.rb_influencescope1 ? 1 : (checkedID == R.id.rb_influencescope2 ? 2
                : (checkedID == R.id.rb_influencescope3 ? 4 : 0));
    }

    /**
     * The checks run in form order, and only the first missing field shows a toast before false is
     * returned.
     */
    public boolean isFillFinish() {
        if (et_addr.getText().toString().trim().length() == 0) {
            IToast.show(getContext(), "请输入地点名称", 16.0F);
        } else if (!cb_nettype_2g.isChecked() && !cb_nettype_3g.isChecked() && !cb_nettype_4g.isChecked()) {
            IToast.show(getContext(), "请选择网络类型", 16.0F);
        } else if (!cb_covers_indoor.isChecked() && !cb_covers_outdoor.isChecked()) {
            IToast.show(getContext(), "请选择覆盖类型", 16.0F);
        } else if (sp_scenes1.getSelectedItemPosition() == -1) {
            IToast.show(getContext(), "请选择一级场景", 16.0F);
        } else if (sp_scenes2.getSelectedItemPosition() == -1) {
            IToast.show(getContext(), "请选择二级场景", 16.0F);
        } else
            return true;
        return false;
    }


    /**
     * Always returns a new list starting with the prompt, so the index of a real sub-scene is one
     * more than its index in the resource array.
     */
    private List<String> getScenes2(int position) {

        List<String> list2 = new ArrayList<String>();
        list2.add("请选择");
        switch (position) {
            case 0:
                list2.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes2_1)));
                break;
            case 1:
                list2.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes2_2)));
                break;
            case 2:
                list2.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes2_3)));
                break;
            case 3:
                list2.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes2_4)));
                break;
            case 4:
                list2.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes2_5)));
                break;
            case 5:
                list2.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes2_6)));
                break;
            case 6:
                list2.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes2_7)));
                break;
            case 7:
                list2.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes2_8)));
                break;
            case 8:
                list2.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.problemreport_scenes2_9)));
                break;
        }
        return list2;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Resets the form to its default state: empty fields, rebuilt spinners, influence scope 4 and
     * a non-repeat report (getDuplicate returns 0).
     */
    public void clear() {
        et_addr.setText("");
        cb_nettype_2g.setChecked(false);
        cb_nettype_3g.setChecked(false);
        cb_nettype_4g.setChecked(false);
        cb_covers_indoor.setChecked(false);
        cb_covers_outdoor.setChecked(false);
        restAdapter();
        rg_influencescope.check(R.id.rb_influencescope3);
        rg_isrepeatreport.check(R.id.rb_repeatreport_2);
    }
}
