/*
 * Traces the network path to a host by pinging it once per hop with TTL 1, 2, 3 and so on up to
 * 20, one ping at a time. starttest resolves the host on a worker thread. startnext then posts a
 * PingTask to the handler for the current hop and stores a sample for that hop. The task's
 * onProgressUpdate parses the ping output: a reply from the target itself ends the trace, while a
 * TTL-exceeded reply records the router address, starts a separate delay ping to it (counted in
 * pingthreads) and moves on to the next hop. Five timeouts or the hop limit fall back to a plain
 * PingTest. TestFinish waits briefly for outstanding delay pings, then reports the route and the
 * per-hop samples as JSON to the OnFinishListener.
 */
package cn.cytenix.netrecord.internettest;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import cn.cytenix.netrecord.datacollect.GeneralService;
import cn.cytenix.netrecord.datacollect.TestInfoRoute;
import cn.cytenix.netrecord.datacollect.TestInfoRouteSample;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.MyLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class RouteTest {
	private String testurl = "";
	/**
	 * Address used as the ping target; set in starttest and falls back to testurl itself when name
	 * resolution fails.
	 */
	private String testurl_ip = null;
	/**
	 * Checked before a ping starts and while its output is read; stoptest clears it so the read
	 * loop stops and later hops see it false.
	 */
	private boolean isTestting = false;
	private OnFinishListener mOnFinishListener = null;
	private int testindex = 1;// current hop, used as the ping TTL
	private GeneralService mService;
	private AtomicInteger pingthreads = new AtomicInteger();// outstanding per-hop delay pings
	private Thread mThread;
	private TestInfoRoute testInfoRoute = new TestInfoRoute();
	/**
	 * Hop number to sample: created in startnext, filled in when that hop's reply is parsed, given
	 * a delay by the per-hop pings and serialized in TestFinish.
	 */
	private HashMap<Integer, TestInfoRouteSample> routeSampleMap = new HashMap<Integer, TestInfoRouteSample>();
	/**
	 * new Handler() binds to the looper of the thread that constructs RouteTest, so that thread
	 * must have one; every hop and the finish polling run on it.
	 */
	private Handler handler = new Handler();

	public RouteTest() {
		super();
	}

	public RouteTest(String testurl, GeneralService mService) {
		super();
		this.testurl = testurl;
		this.mService = mService;
	}

	public String getTesturl() {
		return testurl;
	}

	public void setTesturl(String testurl) {
		this.testurl = testurl;
	}

	public GeneralService getmService() {
		return mService;
	}

	public void setmService(GeneralService mService) {
		this.mService = mService;
	}

	public void setOnFinishListener(OnFinishListener mOnFinishListener) {
		this.mOnFinishListener = mOnFinishListener;
	}

	/**
	 * Clears the timeout streak and the delay-ping counter. Host resolution runs on a new thread
	 * because InetAddress.getByName may do a network lookup.
	 */
	public void starttest() {
		pingthreads.set(0);
		overtimecount = 0;
		this.isTestting = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				testInfoRoute = mService.getRouteInfo();
				testInfoRoute.setUrl(testurl);
				try {
					InetAddress mInetAddress = InetAddress
							.getByName(testurl.replaceFirst("^https?://", "").split("[/:]")[0]);
					testurl_ip = mInetAddress.getHostAddress();
				} catch (Exception e) {
					testurl_ip = testurl;
					e.printStackTrace();
				}
				// Called from the worker thread; startnext only posts to the handler, so the
				// AsyncTask is executed from the handler's thread.
				startnext();
			}
		});
		mThread.start();
	}

	public void stoptest() {
		this.isTestting = false;
		if (mThread != null) {
			try {
				mThread.interrupt();
				mThread = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Counts timeouts since the last reply containing " received"; at 5 the hop-by-hop trace is
	 * abandoned.
	 */
	int overtimecount = 0;

	private void startnext() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// ping the target with the current hop as TTL
				new PingTask().execute(testurl,
						"ping -w 3 -c 1 -t " + testindex + " " + testurl_ip);
				TestInfoRouteSample testInfoRouteSample = mService
						.getRouteSampleInfo();
				testInfoRouteSample.setRouteno(testindex);
				testInfoRouteSample.setUrl(testurl);
				routeSampleMap.put(testindex, testInfoRouteSample);
			}
		});
	}

	/**
	 * Runs one ping command (params[0] is the url, params[1] the command line) and hands its whole
	 * output to onProgressUpdate as a single string.
	 */
	class PingTask extends AsyncTask<String, String, Void> {
		Process mProcess;
		/**
		 * -1 means nothing was measured; onPostExecute treats any other value as the target having
		 * answered.
		 */
		int mPingResponse = -1;
		int mPingLostRate = -1;
		String url = "";
		String Ping_ip = "0.0.0.0";
		Timer mTimer = null;
		boolean isOvertime = false;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mPingResponse = -1;
			mPingLostRate = -1;
			Ping_ip = "0.0.0.0";
			isOvertime = false;
		}

		@Override
		public Void doInBackground(String... params) {
			try {
				if (isTestting) {
					url = params[0];
					mProcess = Runtime.getRuntime().exec(params[1]);
					MyLog.d("awen", "exe ... " + params[1]);
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(mProcess.getInputStream()));
					// kill the ping process if it runs longer than 5 seconds
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							MyLog.d("awen", "over time");
							// Set before destroy so the parser counts this run as a timeout even
							// if partial output was read.
							isOvertime = true;
							try {
								mProcess.destroy();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 1000 * 5);

					StringBuffer sb = new StringBuffer();
					// Collects every output line until the stream ends (normal exit or destroy) or
					// the test is stopped.
					while (isTestting) {
						String lineStr = bufferedReader.readLine();
						if (lineStr == null) {
							break;
						}
						if (!isTestting) {
							try {
								mProcess.destroy();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						sb.append(lineStr).append("\r\n");
					}
					// A single progress call, so onProgressUpdate parses the complete output at
					// once on the UI thread.
					publishProgress(sb.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The "error" marker is counted as a timeout by onProgressUpdate.
				publishProgress("error");
			}
			return null;
		}

		@Override
		public void onProgressUpdate(String... values) {
			MyLog.d("awen", "onProgressUpdate");
			try {
				MyLog.d("awen",
						"result:" + values[0] + "\r\n"
								+ DateTimeUtil.getCurrDateTimeStr());
				// Expected output contains "N packets transmitted, N received"
				// and, on success, "rtt min/avg/max/mdev = a/b/c/d ms"
				String responseStr = values[0];
				if (responseStr.indexOf("PING") != -1) {
					Ping_ip = responseStr.substring(
							responseStr.indexOf(" (") + (" (").length(),
							responseStr.indexOf(")"));
				}
				int lostIndex = responseStr.indexOf(" received");
				if (lostIndex != -1) {
					overtimecount = 0;
					// Reads the single character before " received": "1 packets transmitted, 1
					// received" gives 1. With -c 1 the count is 0 or 1.
					int receivedpackets = Integer.valueOf(responseStr.substring(
							lostIndex - 1, lostIndex));
					if (receivedpackets > 0) {
						// the target itself answered: take the average rtt
						int rttIndex = responseStr.indexOf("rtt");
						if (rttIndex != -1) {
							String s = responseStr
									.substring(rttIndex, responseStr.length());
							try {
								// "rtt min/avg/max/mdev = 10.1/12.5/14.0/0.3 ms" gives
								// "10.1/12.5/14.0/0.3 ms" after the '=' split, then "12.5" as the
								// second '/' field; intValue truncates it to 12.
								String avgTime = s.split("=")[1].trim()
										.split("/")[1];
								mPingResponse = Double.valueOf(avgTime)
										.intValue();
								if (routeSampleMap.containsKey(testindex)) {
									TestInfoRouteSample tmp = routeSampleMap
											.get(testindex);
									tmp.setEndtime(DateTimeUtil
											.getCurrDateTimeStr());
									tmp.setErrorcode(0);
									tmp.setIp(Ping_ip);
									tmp.setRouteip(Ping_ip);
								}
								// Leaves testindex unchanged; onPostExecute then sees
								// mPingResponse set and finishes the trace.
								return;
							} catch (Exception e) {
							}
						}
					}
					// intermediate hop: take the router ip from the TTL-exceeded reply
					String ip = getIp(responseStr);
					if (routeSampleMap.containsKey(testindex)) {
						TestInfoRouteSample tmp = routeSampleMap
								.get(testindex);
						tmp.setEndtime(DateTimeUtil
								.getCurrDateTimeStr());
						tmp.setErrorcode(0);
						tmp.setIp(Ping_ip);
						// ip + "" stores the text "null" when no router address was found.
						tmp.setRouteip(ip + "");
					}
					if (ip != null) {
						getDelay(testindex, ip);
					}
					testindex++;
					// The hop limit is 20. Past it no further ping is started, and onPostExecute
					// finishes because testindex > 20.
					if (testindex <= 20) {
						startnext();
					}
				} else {
					MyLog.d("awen", "isOvertime:" + isOvertime);
					// A timeout counts when the timer fired, the output was empty or the ping
					// could not run; other replies without " received" retry the hop without counting.
					if (isOvertime || responseStr.length() == 0
							|| responseStr.equals("error")) {
						overtimecount++;
					}
					if (testindex <= 20) {
						// Below 5 timeouts the same hop is retried, since testindex is not
						// advanced here.
						if (overtimecount < 5) {
							startnext();
						} else {
							// too many timeouts: finish with a direct ping to the target
							PingTest pt = new PingTest(testurl_ip, 3);
							pt.setOnFinishListener(new OnFinishListener() {
								@Override
								void OnPingFinish(int index, int delay) {
									super.OnPingFinish(index, delay);
									isTestting = false;
									mPingResponse = delay;
									// -1 marks an abandoned trace; TestFinish writes it as both
									// the error code and the hop count.
									testindex = -1;
									TestFinish();
								}
							});
							pt.starttest();
						}
					} else {
						// hop limit reached: finish with a direct ping to the target
						PingTest pt = new PingTest(testurl_ip, 3);
						pt.setOnFinishListener(new OnFinishListener() {
							@Override
							void OnPingFinish(int index, int delay) {
								super.OnPingFinish(index, delay);
								isTestting = false;
								mPingResponse = delay;
								testindex = -1;
								TestFinish();
							}
						});
						pt.starttest();
					}
					MyLog.d("awen", "no contains received");

				}
				// Stops the 5 second timer so it cannot destroy a process after the output was
				// handled.
				if (mTimer != null) {
					try {
						mTimer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.d("awen", "error2");
				// Any parsing failure also ends the trace through the fallback ping.
				PingTest pt = new PingTest(testurl_ip, 3);
				pt.setOnFinishListener(new OnFinishListener() {
					@Override
					void OnPingFinish(int index, int delay) {
						super.OnPingFinish(index, delay);
						isTestting = false;
						mPingResponse = delay;
						testindex = -1;
						TestFinish();
					}
				});
				pt.starttest();
			}
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			MyLog.d("awen", "onPostExecute");
			try {
				if (isTestting) {
					if (testindex > 20 || mPingResponse != -1) {
						TestFinish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Error code and hops both take testindex: the hop at which the target answered, 21 after
		 * the limit, or -1 after a fallback.
		 */
		private void TestFinish() {
			try {
				if (mOnFinishListener != null) {
					testInfoRoute.setIp(Ping_ip);
					testInfoRoute.setEndtime(DateTimeUtil
							.getCurrDateTimeStr());
					testInfoRoute.setErrorcode(testindex);
					testInfoRoute.setDelay(mPingResponse);
					testInfoRoute.setHops(testindex);
					// wait up to 3 seconds for the per-hop delay pings
					final int[] count = new int[] { 0 };
					// 30 polls of 100 ms cap the wait at 3 seconds; the polls are posted to the
					// handler so the calling thread is not blocked.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Re-posts itself every 100 ms while delay pings are outstanding, at
							// most 30 times.
							if (pingthreads.get() != 0 && count[0] < 30) {
								count[0] = count[0] + 1;
								handler.postDelayed(this, 100);
								return;
							}
							try {
								JSONArray jarray = new JSONArray();
								// Every stored hop sample becomes one JSON object in the array
								// sent to the listener.
								Set<Integer> keys = routeSampleMap.keySet();
								for (Integer key : keys) {
									jarray.put(routeSampleMap.get(key).getJsonObject());
								}
								mOnFinishListener.OnFinish(mPingResponse, testindex,
										testInfoRoute.getJsonObject(), jarray);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns null unless the output contains "Time to live exceeded" together with both the
		 * "From " and " icmp_seq=" markers.
		 */
		private String getIp(String responseStr) {
			String ip = null;
			try {
				if (responseStr.contains("Time to live exceeded")) {
					int fromIndex = responseStr.indexOf("From ");
					int icmpIndex = responseStr.indexOf(" icmp_seq=");
					if (fromIndex != -1 && icmpIndex != -1) {
						ip = responseStr.substring(fromIndex + "From ".length(),
								icmpIndex);
						MyLog.d("awen", "\u6838\u5bf9\u524d>>" + ip);
						// the part after "From " may hold a host name, e.g.
						// From host (192.168.123.1) icmp_seq=3 Time to live exceeded
						ip = findip(ip);
						MyLog.d("awen", "\u6838\u5bf9\u540e>>" + ip);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ip;
		}

		/**
		 * Starts a ping to one router and stores its delay in that hop's sample. pingthreads goes
		 * up here and down in the callback, which lets TestFinish wait for it.
		 */
		private void getDelay(final int index, String ip) {
			try {
				PingTest pt = new PingTest(ip, 1);
				pt.setIndex(index);
				pt.setOnFinishListener(new OnFinishListener() {
					@Override
					void OnPingFinish(int index, int delay) {
						super.OnPingFinish(index, delay);
						MyLog.d("awen", "index:" + index + "\u65f6\u5ef6" + delay);
						pingthreads.addAndGet(-1);
						if (routeSampleMap.containsKey(index)) {
							routeSampleMap.get(index).setDelay(delay);
						}
					}
				});
				pt.starttest();
				pingthreads.addAndGet(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// returns the last IPv4 address found in str
		private String findip(String str) {
			Pattern pattern = Pattern
					.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
			Matcher matcher = pattern.matcher(str);
			String ip = null;
			while (matcher != null) {
				if (matcher.find()) {
					ip = matcher.group();
				} else {
					break;
				}
			}
			return ip;
		}
	}

}
