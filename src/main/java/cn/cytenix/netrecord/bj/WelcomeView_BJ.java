/*
 * Points the base welcome screen at MainView_BJ as its main screen and at RegisterView for
 * registration.
 */
package cn.cytenix.netrecord.bj;

import cn.cytenix.netrecord.base.RegisterView;
import cn.cytenix.netrecord.base.WelcomeView;

public class WelcomeView_BJ extends WelcomeView {
    @Override
    public Class<?> MainView() {
        return MainView_BJ.class;
    }

    @Override
    public Class<?> RegisterView() {
        return RegisterView.class;
    }
}
