/*
 * Builds the shared problem-report form. The constructor inflates a layout, finds two submit
 * buttons and the common form section, then wires the click handler, and it does all of this
 * through methods that subclasses override to add their own fields. A click on either button first
 * runs the expansion check and then the common section's check. Only when both pass is the
 * registered listener told which button was pressed. getBaseInfo collects location, device, cell
 * and Wi-Fi readings from the GeneralService and the common section's answers into one JSON
 * object, and subclasses add their own keys to it.
 */
package cn.cytenix.netrecord.base.problem;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.PhoneInfoUtil;

import org.json.JSONObject;

public class ProblemReportedView2BaseLayout extends LinearLayout implements
        View.OnClickListener {
    private Button btn_directsubmit, btn_testsubmit;
    private ProblemReportCommonLayout problemReportCommonLayout;
    /**
     * While this is null, clicks are still validated but nothing is dispatched.
     */
    private OnSubmitListener mOnSubmitListener = null;
    /**
     * Must be set through setGeneralService before getBaseInfo runs, because every reading comes
     * from it.
     */
    private GeneralService generalService;

    /**
     * The order of steps matters: the layout must be inflated before init can find views, and
     * addListener needs the buttons that init found. Subclass overrides run here, before the
     * subclass constructor body, so subclass fields assigned in init must have no initializers, or
     * those initializers would overwrite them.
     */
    public ProblemReportedView2BaseLayout(Context context) {
        super(context);

        setContentView();
        init();
        addListener();
    }

    public ProblemReportedView2BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setContentView();
        init();
        addListener();
    }

    public void setOnSubmitListener(OnSubmitListener mOnSubmitListener) {
        this.mOnSubmitListener = mOnSubmitListener;

    }

    public void setGeneralService(GeneralService s) {
        generalService = s;
    }

    /**
     * init starts both buttons disabled, so they stay disabled until this is called with true.
     */
    public void setTestEnabled(boolean b) {
        btn_directsubmit.setEnabled(b);
        btn_testsubmit.setEnabled(b);
    }

    public void setContentView() {
        inflate(getContext(), R.layout.problemreportedview2_covers, this);
    }

    protected void init() {
        btn_directsubmit = (Button) findViewById(R.id.btn_directsubmit);
        btn_testsubmit = (Button) findViewById(R.id.btn_testsubmit);

        setTestEnabled(false);

        problemReportCommonLayout = (ProblemReportCommonLayout) findViewById(R.id.problemReportCommonLayout);
    }

    protected void addListener() {
        btn_directsubmit.setOnClickListener(this);
        btn_testsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both checks run before the id is examined, so a subclass check that shows a message
        // shows it for either button.
        if (!isFillExpansionFinish() || !problemReportCommonLayout.isFillFinish())
            return;

        if (id == R.id.btn_directsubmit) {
            if (mOnSubmitListener != null)
                mOnSubmitListener.onDirectSubmit(this);
        } else if (id == R.id.btn_testsubmit) {
            if (mOnSubmitListener != null)
                mOnSubmitListener.onTestSubmit(this);
        }
    }

    // 检查扩展区的填写是否符合要求
    public boolean isFillExpansionFinish() {
        // In the base form this check always passes; subclasses override it to block submission.
        return true;
    }

    /**
     * Each key is filled in order. If any step throws, filling stops, the keys already put are
     * kept, and that partial object is returned.
     */
    protected JSONObject getBaseInfo() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("longitude", generalService.getBaiduLng());
            jobj.put("latitude", generalService.getBaiduLat());
            jobj.put("location", generalService.getAddr());
            jobj.put("phoneNumber", GV.getNumber(getContext()));
            jobj.put("imei", generalService.getImei());
            jobj.put("imsi", generalService.getImsi());
            jobj.put("mtmodel", android.os.Build.MODEL);
            jobj.put("osversion", android.os.Build.VERSION.RELEASE);
            jobj.put("sfversion", getContext().getString(R.string.version));
            String nettype = PhoneInfoUtil.getRadioType(getContext());
            jobj.put("netType", nettype);
            // An "LTE" radio type reports the LTE TAC and cell id under lac and ci, and the LTE
            // signal strength under rxlevel. Every other type uses the classic LAC, CI and signal
            // values.
            jobj.put("lac", nettype.equals("LTE") ? generalService.getLteTac() : generalService.getLac());
            jobj.put("ci", nettype.equals("LTE") ? generalService.getLteCid() : generalService.getCi());
            jobj.put("apn", PhoneInfoUtil.getAPN(getContext()));
            jobj.put("rxlevel", nettype.equals("LTE") ? generalService.getLteSignalStrength() : generalService.getSignalStrength());
            jobj.put("ip_int", generalService.getIPAddr());
            // The external IP is always sent as an empty string.
            jobj.put("ip_ext", "");
            jobj.put("rssi", generalService.getRssi());
            jobj.put("bssid", generalService.getBSSID());
            jobj.put("ssid", generalService.getSSID());
            jobj.put("frequency", generalService.getFrequency());
            jobj.put("channel", generalService.getChannel());
            jobj.put("mac", generalService.getMac());
            jobj.put("abnaddress", problemReportCommonLayout.getTestAddr());
            jobj.put("abnnettype", problemReportCommonLayout.getNetTypeValue());
            jobj.put("covertype", problemReportCommonLayout.getCoversTypeValue());
            jobj.put("scenario1", problemReportCommonLayout.getScenes1());
            jobj.put("scenario2", problemReportCommonLayout.getScenes2());
            jobj.put("abnscope", problemReportCommonLayout.getInflunceScopeValue());
            jobj.put("duplicate", problemReportCommonLayout.getDuplicate());
            jobj.put("reporttime", DateTimeUtil.getCurrDateTimeStr());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jobj;
    }

    /**
     * Resets only the common section; subclasses reset their own controls in overrides.
     */
    public void clear() {
        problemReportCommonLayout.clear();
    }
}
