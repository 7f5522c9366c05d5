/*
 * Callback carrying the chosen alarm level, the filter items and the ids as JSON strings.
 */
package cn.cytenix.netrecord.jk.ui;

/**
 * 告警筛选的回调
 */
public interface OnAlarmFilterListener {
    void onAlarmFilter(String level, String filterItems, String idsJson);
}
