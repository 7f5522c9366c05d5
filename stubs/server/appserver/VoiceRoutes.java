/*
 * Stands in for the app's server (the voice and video area): it serves the video stream the video tests
 * play. The test configuration names it as a "视频测试" website row ([type, subType, name, url, seconds]).
 */
package appserver;

public final class VoiceRoutes {
	/** The clip the video tests play. Other names under /video/ are not there (404): a stream that fails. */
	public static final String VIDEO_PATH = "/video/clip.mp4";
	/** Its length in bytes. */
	public static final int VIDEO_SIZE = 512 * 1024;

	private VoiceRoutes() {
	}

	public static void register(AppServer s) {
		s.route(VIDEO_PATH, req -> new AppServer.Reply(200, clip(), "video/mp4"));
	}

	/** The clip's bytes: an MP4 file-type box, then a fixed pseudo-random body, the same on every request. */
	static byte[] clip() {
		byte[] b = new byte[VIDEO_SIZE];
		byte[] ftyp = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4',
				'1' };
		System.arraycopy(ftyp, 0, b, 0, ftyp.length);
		int x = 0x2545F491;
		for (int i = ftyp.length; i < b.length; i++) {
			x ^= x << 13;
			x ^= x >>> 17;
			x ^= x << 5;
			b[i] = (byte) x;
		}
		return b;
	}
}
