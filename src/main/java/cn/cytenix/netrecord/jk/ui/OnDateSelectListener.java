/*
 * Callback for a date range picker, which either cancels or confirms with start and end dates.
 */
package cn.cytenix.netrecord.jk.ui;

import android.view.View;

/**
 * 日期选择器的回调
 */
public interface OnDateSelectListener {
    void OnCancel(View view);

    void OnOK(View view, String dateStart, String dateEnd);
}
