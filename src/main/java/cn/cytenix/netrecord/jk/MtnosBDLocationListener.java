/*
 * Base location listener with an empty onReceivePoi; subclasses supply the other callbacks.
 */
package cn.cytenix.netrecord.jk;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public abstract  class MtnosBDLocationListener implements BDLocationListener {

    @Override
    public void onReceivePoi(BDLocation arg0) {
        //无需实现
    }

}
