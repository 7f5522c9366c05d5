package cn.cytenix.netrecord.base.problem;

import android.view.View;

/**
 * Callbacks for the two submit paths.
 */
public interface OnSubmitListener
{
    /**
     * 测试并提交
     * 
     * @param v
     */
    void onTestSubmit(View v);

    /**
     * 直接提交
     * 
     * @param v
     */
    void onDirectSubmit(View v);
}
