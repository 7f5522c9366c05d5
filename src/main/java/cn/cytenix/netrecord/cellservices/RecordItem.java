package cn.cytenix.netrecord.cellservices;

/**
 * T_IdleCellLocation 中的一条采集记录
 */
public class RecordItem {
    private String time;
    private String type;
    private String data;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
