/*
 * Runs LitePal's startup first, then installs AbnormalHandler with the application context.
 */
package cn.cytenix.util;

import org.litepal.LitePalApplication;

public class MtnosBaseApplication extends LitePalApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		AbnormalHandler crashHandler = AbnormalHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
	
}
