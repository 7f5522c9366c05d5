package cn.cytenix.netrecord.base;

import static cn.cytenix.netrecord.voice.VoiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import appserver.AppServer;
import cn.cytenix.netrecord.share.ShareView;

import com.icegreen.greenmail.util.GreenMail;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A screen that crashes: the app's crash handler mails the log to the stand-in's mail server, once for each crash. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private GreenMail mail;

	@Before
	public void setUp() throws Exception {
		mail = AppServer.start().mail;
		mail.purgeEmailFromAllMailboxes();
		// the handler ends the process after its report: here the test's JVM goes on
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	@After
	public void tearDown() {
		System.setSecurityManager(null);
	}

	/** Does the host's part for an exception a screen throws on the main thread: it goes to the default handler. */
	private static void crash(Activity screen, String what) {
		try {
			screen.runOnUiThread(() -> {
				throw new IllegalStateException(what);
			});
		} catch (IllegalStateException e) {
			try {
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			} catch (SecurityException exit) {
				return;
			}
		}
		throw new AssertionError("the handler did not end the process");
	}

	private static String body(MimeMessage m) throws Exception {
		return (String) ((MimeMultipart) m.getContent()).getBodyPart(0).getContent();
	}

	@Test
	public void eachCrashIsMailedOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = Robolectric.buildActivity(ShareView.class, new Intent(app, ShareView.class)).setup().get();
		String[] crashes = { "first fault", "first fault", "second fault" };
		int[] mailed = { 1, 1, 2 };
		for (int i = 0; i < crashes.length; i++) {
			crash(screen, crashes[i]);
			final int n = mailed[i];
			final String last = crashes[i];
			// the report sent is kept, so the next crash compares with it
			assertTrue(waitFor(() -> mail.getReceivedMessages().length == n
					&& app.getSharedPreferences("CRASH_INFO", 0).getString("CRASH_CONTENT", "").contains(last)));
		}
		Thread.sleep(500);
		MimeMessage[] mails = mail.getReceivedMessages();
		assertEquals(2, mails.length);
		assertEquals("网络记录仪bug", mails[0].getSubject());
		assertEquals("crash-inbox@mail.example", mails[0].getAllRecipients()[0].toString());
		assertTrue(body(mails[0]).contains("java.lang.IllegalStateException: first fault"));
		assertTrue(body(mails[0]).contains("at cn.cytenix.netrecord.base.CrashReportTest"));
		assertTrue(body(mails[1]).contains("java.lang.IllegalStateException: second fault"));
	}
}
