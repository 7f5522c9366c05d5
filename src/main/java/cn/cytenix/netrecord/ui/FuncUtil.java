/*
 * Process-wide registry of functions, keyed by function name. The lazily created singleton loads
 * the map from the XML config file when it is constructed. If that read fails, it builds a default
 * table of sixteen entries, all hidden, and tries to save it. Callers switch entries on through
 * setFuncPorperty and query them with haveFunc, haveDwFuncs and haveHiddenFunc, which all read the
 * same shared mapFuncs. Flag changes stay in memory; nothing here writes them back to the file.
 */
package cn.cytenix.netrecord.ui;

import cn.cytenix.netrecord.base.MtnosBaseApplication;
import cn.cytenix.netrecord.base.problem.ProblemReportedView;
import cn.cytenix.netrecord.base.problem.ProblemReportedView2;
import cn.cytenix.netrecord.covertest.CoverTestMainView;
import cn.cytenix.netrecord.internettest.OneKeyTest_DW;
import cn.cytenix.netrecord.map.BMapView;
import cn.cytenix.netrecord.onekeytest.OneKeyTest;
import cn.cytenix.netrecord.report.ReportMainView;
import cn.cytenix.netrecord.scenestest.ScenesTestMainView;
import cn.cytenix.netrecord.speedtest.SpeedTestOfHttpView;
import cn.cytenix.netrecord.systeminfo.SystemInfo;
import cn.cytenix.netrecord.video.VideoTestMainView;
import cn.cytenix.netrecord.voice.VoiceTestView;
import cn.cytenix.netrecord.wlan.WlanTestMainView;
import cn.cytenix.util.MtnosXMLConfigFile;

import java.util.HashMap;

/**
 * 主要用来管理业务对象
 */

public class FuncUtil {

    public static final String Func_qxcs = "全息测试";
    public static final String Func_wlcs_dw = "无线测速_代维";
    public static final String Func_qxcs_dw = "上网测试_代维";
    public static final String Func_wlcs = "无线测速";
    public static final String Func_problem_dw = "问题上报_代维";
    public static final String Func_problem = "问题上报";
    public static final String Func_phoneinfo = "手机信息";
    public static final String Func_csbg = "测试报告";
    public static final String Func_map = "电子地图";
    public static final String Func_vedio = "视频测试";
    public static final String Func_yycs = "语音测试";
    public static final String Func_yycs_dw = "语音测试_代维";
    public static final String Func_yycs_kf = "语音测试_客服";
    public static final String Func_wlancs = "WLAN测试";
    public static final String Func_onekeytest = "一键测试";
    public static final String Func_scenestest = "场景测试";
    public static final String Func_covertest = "覆盖测试";


    /**
     * Null until loadConfig runs in the constructor. loadConfig may later replace it with a new
     * map, so maps returned earlier by getMapFuncs keep the old entries.
     */
    private HashMap<String,FuncItem> mapFuncs=null;

    private static volatile FuncUtil singleton=null;

    private FuncUtil()
    {
        loadConfig();

    }

    public HashMap<String,FuncItem> getMapFuncs(){
        return mapFuncs;
    }

    public String getShowName(String Name)
    {
        String result="";
        // Null, empty or unknown names give ""; a known name gives that item's showName, which can
        // itself be null for items whose showName was never set.
        if(Name!=null&&!Name.equals(""))
        {
            if(mapFuncs.containsKey(Name))
            {
                result=mapFuncs.get(Name).getShowName();
            }
        }
        return result;
    }

    public void loadConfig(){
        MtnosXMLConfigFile xmlconfigfile=MtnosXMLConfigFile.getInstance(MtnosBaseApplication.getInstance());
        xmlconfigfile.load();
        try
        {
            // Any exception from getObject, or a stored object that is not a HashMap, lands in the
            // catch and rebuilds the defaults.
            mapFuncs=(HashMap<String,FuncItem>)xmlconfigfile.getObject("FuncsConfig", "FuncsItem");
        }
        catch(Exception ee)
        {
            // Every default item comes from the three-argument constructor, so all start hidden
            // (show false). haveFunc reports false for them until setFuncPorperty switches them
            // on.
            mapFuncs=new HashMap<String,FuncItem>();
            mapFuncs.put(Func_qxcs, new FuncItem(Func_qxcs,"func_onetest", OneKeyTest.class.getName()));
            mapFuncs.put(Func_qxcs_dw, new FuncItem(Func_qxcs_dw,"func_onetest", OneKeyTest_DW.class.getName()));
            mapFuncs.put(Func_wlcs, new FuncItem(Func_wlcs,"func_speedtest", SpeedTestOfHttpView.class.getName()));
            mapFuncs.put(Func_wlcs_dw, new FuncItem(Func_wlcs_dw,"func_speedtest", SpeedTestOfHttpView.class.getName()));
            mapFuncs.put(Func_wlancs, new FuncItem(Func_wlancs,"func_wlantest", WlanTestMainView.class.getName()));
            mapFuncs.put(Func_problem, new FuncItem(Func_problem,"func_problemreport", ProblemReportedView2.class.getName()));
            mapFuncs.put(Func_problem_dw, new FuncItem(Func_problem_dw,"func_problemreport", ProblemReportedView.class.getName()));
            mapFuncs.put(Func_phoneinfo, new FuncItem(Func_phoneinfo,"func_phoneinfo", SystemInfo.class.getName()));
            mapFuncs.put(Func_csbg, new FuncItem(Func_csbg,"func_csbg", ReportMainView.class.getName()));
            mapFuncs.put(Func_map, new FuncItem(Func_map,"func_map", BMapView.class.getName()));
            mapFuncs.put(Func_vedio, new FuncItem(Func_vedio,"func_videotest", VideoTestMainView.class.getName()));
            // The three voice-test names share one target class, as do the two speed-test names;
            // only the key, and so showName and dataType, tells them apart.
            mapFuncs.put(Func_yycs, new FuncItem(Func_yycs,"func_voicetest", VoiceTestView.class.getName()));
            mapFuncs.put(Func_yycs_dw, new FuncItem(Func_yycs_dw,"func_voicetest", VoiceTestView.class.getName()));
            mapFuncs.put(Func_yycs_kf, new FuncItem(Func_yycs_kf,"func_voicetest", VoiceTestView.class.getName()));
            mapFuncs.put(Func_scenestest, new FuncItem(Func_scenestest,"func_scenestest", ScenesTestMainView.class.getName()));
            mapFuncs.put(Func_covertest, new FuncItem(Func_covertest,"func_covertest", CoverTestMainView.class.getName()));

            try
            {
                // A failed save is ignored, so the defaults still serve this run, and the file is
                // read again on the next loadConfig.
                xmlconfigfile.setObject("FuncsConfig", "FuncsItem", mapFuncs);
                xmlconfigfile.save();
            }
            catch(Exception e)
            {

            }
        }
    }

    /**
     * 判断功能是否开启
     */
    public boolean haveFunc(String name)
    {
        boolean result=false;
        // Example: with only "语音测试_代维" shown, haveFunc("语音测试") finds the exact key hidden, then
        // the scan finds the shown name containing it and returns true. An empty name matches any
        // shown item.
        if (mapFuncs.containsKey(name))
        {
            FuncItem fi = mapFuncs.get(name);
            if (fi.isShow()) {
                result=true;
            }
        }
        // 没有精确匹配到开启的功能时，按名称包含关系查找
        if (!result)
        {
            for (HashMap.Entry<String, FuncItem> entry : mapFuncs.entrySet())
            {
                FuncItem fi=entry.getValue();
                if (fi.getName().contains(name) && fi.isShow()) {
                    result=true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 判断是否有代维的权限
     */
    public boolean haveDwFuncs()
    {
        boolean result=false;

        for (HashMap.Entry<String, FuncItem> entry : mapFuncs.entrySet())
        {
            FuncItem fi=entry.getValue();
            // True if any shown item's name ends in "_代维"; the default table has four such names.
            if (fi.getName().endsWith("_代维") && fi.isShow()) {
                result=true;
                break;
            }
        }
        return  result;
    }

    /**
     * 判断是否有隐藏的功能
     */
    public boolean haveHiddenFunc()
    {
        boolean result=false;
        for (HashMap.Entry<String, FuncItem> entry : mapFuncs.entrySet())
        {
            FuncItem fi=entry.getValue();
            // Both flags are needed: an item marked for the bottom but hidden does not count.
            if (fi.isShowBottom() && fi.isShow()) {
                result=true;
                break;
            }
        }
        return  result;
    }

    public void setFuncPorperty(String name,boolean show)
    {
        // Unknown or null names are ignored. The item is changed in place, so the change is
        // visible through getMapFuncs at once.
        if(name!=null&&mapFuncs.containsKey(name))
        {
            FuncItem fi=mapFuncs.get(name);
            fi.setShow(show);
        }
    }

    public void setFuncPorperty(String name,boolean show,boolean showBottom)
    {
        if(name!=null&&mapFuncs.containsKey(name))
        {
            FuncItem fi=mapFuncs.get(name);
            fi.setShowBottom(showBottom);
            fi.setShow(show);
        }
    }

    //单例模式
    public static FuncUtil getInstance()
    {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads. The first call runs loadConfig, which reads through
        // MtnosBaseApplication.getInstance().
        if (singleton == null) {
            synchronized (FuncUtil.class) {
                if (singleton == null) {
                    singleton = new FuncUtil();
                }
            }
        }

        return singleton;
    }
}
