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

	/** Runs the engine once against the stand-in and gives the delay, average speed and success count it ends with. */
	private static long[] run(int lengthMs, String path, int threads, boolean once) throws Exception {
		AppServer.start();
		SpeedTestHost.serve(SpeedTestService.class);
		final List<long[]> finished = new ArrayList<>();
		SpeedTest st = new SpeedTest(RuntimeEnvironment.getApplication(), 1, lengthMs, AppServer.url(path), threads, once);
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
		return finished.get(0);
	}

	@Test
	public void aDownloadThatNeverStartsEndsAtTheTestLengthWithNoDelayAndNoSpeed() throws Exception {
		long[] finished = run(1000, "/files/missing.rar", 2, false);
		assertEquals(-1, finished[0]);
		assertEquals(0, finished[1]);
		assertEquals(0, finished[2]);
	}

	@Test
	public void aDownloadOnceTestFetchesTheFileWholeAndEndsWithoutWaitingForTheTestLength() throws Exception {
		long[] finished = run(60000, "/files/CD.RAR", 1, true);
		assertEquals(1, finished[2]);
		assertTrue(finished[0] >= 0);
	}
}
