/*
 * Callback with one method per dialog button (OK, cancel and custom), each receiving the clicked
 * view.
 */
package cn.cytenix.netrecord.jk.ui;

import android.view.View;

public interface OnDialogClickListener {
    void OnOKClickListener(View v);

    void OnCancelClickListener(View v);

    void OnCustomClickListener(View v);
}
