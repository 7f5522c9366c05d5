package cn.cytenix.netrecord.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import cn.cytenix.mtnos.tools.PDHSMainView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A screen takes the menu's extras into funcName/showName/dataType, and Back leaves it with the backward animation. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	// A spinner's selection reaches its listener with the selected view, as on a device (the screen casts it).
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void plainSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void screenReadsMenuExtrasAndBackFinishesIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDHSMainView.class)
				.putExtra("funcname", "频点换算").putExtra("showname", "频点换算工具").putExtra("datatype", "tools");
		PDHSMainView screen = Robolectric.buildActivity(PDHSMainView.class, intent).setup().get();
		assertEquals("频点换算", screen.funcName);
		assertEquals("频点换算工具", screen.showName);
		assertEquals("tools", screen.dataType);

		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.isFinishing());
		assertEquals(R.anim.view_push_right_out, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
	}
}
