package cn.cytenix.netrecord.bj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import appserver.AppServer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * Starts the app as a new user would, under Robolectric (the host): the server stand-in, the manifest's permissions
 * granted as an install on target 22 does, a phone with a SIM the server does not know on an LTE cell; then the
 * launcher activity, registration and the main menu. Prints each screen's visible texts and saves a screenshot of
 * each to target/screens/. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {
	private static final String IMSI = "460001357924680";
	private int shot;
	private SignalStrength signal;

	@Test
	public void start() throws Exception {
		AppServer.start();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(pkg.requestedPermissions);

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setDeviceId("861234567890123");
		shadowOf(tm).setLine1Number("+8613812345678");
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4301, 123457);
		shadowOf(tm).setCellLocation(cell);
		CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(4301).setCi(123457).setPci(77).build())
				.setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-92).setRssnr(125).build()).build();
		shadowOf(tm).setAllCellInfo(Collections.singletonList(lte));
		signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-77).build(), ((CellInfoLte) lte).getCellSignalStrength())).build();
		shadowOf(tm).setSignalStrength(signal);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		// splash, then registration for this SIM, then the main menu (and its first-run guide)
		while ((launch = next(screen)) != null) {
			Activity previous = screen;
			screen = open(launch);
			if (screen.getClass().getSimpleName().startsWith("RegisterView")) {
				register(screen);
			}
			if (previous.getClass().getSimpleName().startsWith("MainView") && next(screen) == null) {
				break;
			}
		}
	}

	/** Launches what the intent names and shows it once its requests are answered. */
	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		// the phone reports its signal again, now that the screen listens
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(signal);
		Screens.waitUntil(() -> Screens.dialog() == null, 5000);
		show(a);
		return a;
	}

	/** Waits for the screen to start the next one (its replies come on other threads). */
	private static Intent next(Activity a) throws Exception {
		Intent[] next = new Intent[1];
		Screens.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 8000);
		return next[0];
	}

	/** The registration form: the number is filled from the SIM; tap the button the form names. */
	private void register(Activity a) throws Exception {
		find((ViewGroup) a.getWindow().getDecorView()).performClick();
	}

	private static Button find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof Button && v.isShown()) {
				return (Button) v;
			}
			if (v instanceof ViewGroup && find((ViewGroup) v) != null) {
				return find((ViewGroup) v);
			}
		}
		return null;
	}

	private void show(Activity a) throws Exception {
		String name = String.format("%02d_%s", ++shot, a.getClass().getSimpleName());
		System.out.println("== " + name + ": " + Screens.texts(a));
		Screens.screenshot(a.getWindow().getDecorView(), new File("target/screens/" + name + ".png"));
	}
}
