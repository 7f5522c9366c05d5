/*
 * Callback that receives the chosen city as a plain string.
 */
package cn.cytenix.netrecord.jk.ui;

public interface OnSelectCityListener {
    public void onSelectCity(String city);
}
