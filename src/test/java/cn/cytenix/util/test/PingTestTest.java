package cn.cytenix.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cytenix.netrecord.speedtest.SpeedTestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ping engine reads the system ping's output (iputils-ping): each reply, then delay, jitter and loss. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedTestHost.RealSleepClock.class)
public class PingTestTest {

	@Test
	public void readsEachReplyAndTheSummaryOfTheSystemPing() {
		final List<Integer> seqs = new ArrayList<>();
		final List<Object[]> finished = new ArrayList<>();
		PingTest ping = new PingTest("http://127.0.0.1:18080/files/pingtest.txt", 2);
		ping.setOnPingListener(new OnPingListener() {
			@Override
			public void OnPingListen(int icmp_seq, int delay) {
				seqs.add(icmp_seq);
			}

			@Override
			public void OnPingFinish(int delay, int jitter, int lossrate, String ip, String pingtext) {
				finished.add(new Object[] { delay, jitter, lossrate, ip });
			}
		});
		ping.startTest();
		assertTrue(SpeedTestHost.waitFor(10000, () -> !finished.isEmpty()));
		assertEquals(List.of(1, 2), seqs);
		assertEquals(0, finished.get(0)[2]);
		assertEquals("127.0.0.1", finished.get(0)[3]);
		assertTrue((Integer) finished.get(0)[0] >= 0);
	}
}
