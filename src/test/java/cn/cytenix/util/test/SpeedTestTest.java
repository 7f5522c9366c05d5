package cn.cytenix.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cytenix.netrecord.speedtest.SpeedTestHost;

import appserver.AppServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The HTTP download engine's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class SpeedTestTest {

	@Test
	public void aDownloadThatNeverStartsEndsAtTheTestLengthWithNoDelayAndNoSpeed() throws Exception {
		AppServer.start();
		SpeedTestHost.serve(SpeedTestService.class);
		final List<long[]> finished = new ArrayList<>();
		SpeedTest st = new SpeedTest(RuntimeEnvironment.getApplication(), 1, 1000, AppServer.url("/files/missing.rar"), 2);
		st.AddOnHttpListener(new OnHttpListener() {
			@Override
			public void OnSpeedListen(int speed, int avgspeed, float loadsize) {
			}

			@Override
			public void OnSpeedListen(int speed) {
			}

			@Override
			public void OnFinish(long delay, int avgspeed, int maxspeed, int successcount, float loadsize) {
				finished.add(new long[] { delay, avgspeed, successcount });
			}
		});
		st.StartTest();
		assertTrue(SpeedTestHost.waitFor(10000, () -> !finished.isEmpty()));
		assertEquals(-1, finished.get(0)[0]);
		assertEquals(0, finished.get(0)[1]);
		assertEquals(0, finished.get(0)[2]);
	}

	@Test
	public void aDownloadOnceTestFetchesTheFileWholeAndEndsWithoutWaitingForTheTestLength() throws Exception {
		AppServer.start();
		SpeedTestHost.serve(SpeedTestService.class);
		final List<long[]> finished = new ArrayList<>();
		SpeedTest st = new SpeedTest(RuntimeEnvironment.getApplication(), 1, 60000, AppServer.url("/files/CD.RAR"), 1, true);
		st.AddOnHttpListener(new OnHttpListener() {
			@Override
			public void OnSpeedListen(int speed, int avgspeed, float loadsize) {
			}

			@Override
			public void OnSpeedListen(int speed) {
			}

			@Override
			public void OnFinish(long delay, int avgspeed, int maxspeed, int successcount, float loadsize) {
				finished.add(new long[] { delay, avgspeed, successcount });
			}
		});
		st.StartTest();
		assertTrue(SpeedTestHost.waitFor(20000, () -> !finished.isEmpty()));
		assertEquals(1, finished.get(0)[2]);
		assertTrue(finished.get(0)[0] >= 0);
	}
}
