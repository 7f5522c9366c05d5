/*
 * Plain data holder for one function entry: its key name, display name, icon resource name, target
 * class name, data type, order, and show, bottom and offline flags. FuncUtil builds these with the
 * three-argument constructor and keys them by name.
 */
package cn.cytenix.netrecord.ui;

public class FuncItem {
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    private String name;
    private int orderNo;
    private boolean show;
    /**
     * Drawable name such as func_onetest, passed in as imgname by the constructors.
     */
    private String resName;
    /**
     * Fully qualified class name, filled from Class.getName() in FuncUtil's defaults.
     */
    private String targetClass;
    private String dataType;
    private boolean offline;
    // 是否放置在底部
    private boolean showBottom;
    //以后修改的名字
    private String showName;
    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getOrderNo() {
        return orderNo;
    }
    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
    public boolean isShow() {
        return show;
    }
    public void setShow(boolean show) {
        this.show = show;
    }
    public String getResName() {
        return resName;
    }
    public void setResName(String resName) {
        this.resName = resName;
    }
    public String getTargetClass() {
        return targetClass;
    }
    public void setTargetClass(String targetClass) {
        this.targetClass = targetClass;
    }
    public boolean isOffline() {
        return offline;
    }
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isShowBottom() {
        return showBottom;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    public FuncItem(){
    }

    /**
     * The flags are set to false explicitly; dataType, showName, resName and targetClass stay null
     * here.
     */
    public FuncItem(String name)
    {
        this.name=name;
        this.show=false;
        this.showBottom=false;
        this.offline=false;
    }

    public FuncItem(String name,String imgname)
    {
        this(name);
        this.resName=imgname;
    }

    public FuncItem(String name,String imgname,String targetClass)
    {
        this(name);
        this.resName=imgname;
        this.targetClass=targetClass;
        // dataType and showName both start as the name itself, so FuncUtil.getShowName returns the
        // name until showName is changed. The shorter constructors leave both null.
        this.dataType=name;
        this.showName=name;
    }
}
