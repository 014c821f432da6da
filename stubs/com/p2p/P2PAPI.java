// Stand-in for the camera maker's SDK (com.p2p): the connection API that CamObj calls. Requests go to the
// stand-in cameras (StandInCamera); every answer comes back through the ICallback on one worker thread, in
// request order (later steps of a job, like upgrade progress, after their delay).
package com.p2p;

import java.util.ArrayList;

public class P2PAPI {
	public interface ICallback {
		void onMsg(String did, int ch, int msgId, byte[] data, int len, int extra);

		void onLANSearch(byte[] data, int len);

		/** An audio or video frame: a STREAM_HEAD and its data. */
		void onStream(String did, byte[] data, int len);
	}

	private static volatile ICallback ms_callback = null;
	private static final ArrayList<Object[]> ms_queue = new ArrayList<Object[]>();
	private static boolean ms_bBusy = false; // with a task that is not streaming
	private static Thread ms_worker = null;

	/** Loads the stand-in cameras from their settings file; a second call does nothing. */
	public static synchronized int init(ICallback callback) {
		if (ms_callback == null) {
			StandInCamera.load();
			ms_callback = callback;
		}
		return 0;
	}

	public static synchronized int deinit() {
		ms_callback = null;
		ms_queue.clear();
		StandInCamera.clear();
		return 0;
	}

	public static int connect(final String did, final String user, final String pwd) {
		if (ms_callback == null)
			return -1;
		post(0, new Runnable() {
			public void run() {
				StandInCamera.connect(did, user, pwd);
			}
		});
		return 0;
	}

	public static int disconnect(final String did) {
		post(0, new Runnable() {
			public void run() {
				StandInCamera cam = StandInCamera.find(did);
				if (cam != null)
					cam.disconnect();
			}
		});
		return 0;
	}

	/** Sends a request to a connected camera; ch is the channel (NVR, base station) or -1. */
	public static int sendRequest(String did, final int ch, final int msgId, final Object... args) {
		final StandInCamera cam = StandInCamera.find(did);
		if (ms_callback == null || cam == null || !cam.isOnline())
			return -1;
		post(0, new Runnable() {
			public void run() {
				if (cam.isOnline())
					cam.request(ch, msgId, args);
			}
		});
		return 0;
	}

	public static int startSearch() {
		if (ms_callback == null)
			return -1;
		post(0, new Runnable() {
			public void run() {
				StandInCamera ap = StandInCamera.hotspot(); // the phone on a camera's hotspot finds that one only
				for (StandInCamera cam : StandInCamera.all()) {
					if (ap == null ? !cam.isOnNetwork() : cam != ap)
						continue;
					byte[] data = cam.searchResp();
					ICallback cb = ms_callback;
					if (cb != null)
						cb.onLANSearch(data, data.length);
				}
			}
		});
		return 0;
	}

	public static int stopSearch() {
		return 0;
	}

	/** For tests: waits until the stand-in has done everything it has queued (but the streams it sends). */
	public static synchronized void waitIdle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (busy() && System.currentTimeMillis() < end)
			P2PAPI.class.wait(50);
	}

	private static boolean busy() {
		for (Object[] task : ms_queue)
			if (!(Boolean) task[2])
				return true;
		return ms_bBusy;
	}

	static void reply(String did, int ch, int msgId, byte[] data, int extra) {
		ICallback cb = ms_callback;
		if (cb != null)
			cb.onMsg(did, ch, msgId, data, data.length, extra);
	}

	static void stream(String did, byte[] frame) {
		ICallback cb = ms_callback;
		if (cb != null)
			cb.onStream(did, frame, frame.length);
	}

	/** Runs r on the stand-in's worker after delayMs (also used by the stand-in push server). */
	public static void post(long delayMs, Runnable r) {
		post(delayMs, r, false);
	}

	static synchronized void post(long delayMs, Runnable r, boolean bStream) {
		long due = System.currentTimeMillis() + delayMs;
		int i = ms_queue.size();
		while (i > 0 && (Long) ms_queue.get(i - 1)[0] > due)
			i--;
		ms_queue.add(i, new Object[] { due, r, bStream });
		if (ms_worker == null) {
			ms_worker = new Thread(new Runnable() {
				public void run() {
					work();
				}
			}, "stand-in camera");
			ms_worker.setDaemon(true);
			ms_worker.start();
		}
		P2PAPI.class.notifyAll();
	}

	private static void work() {
		while (true) {
			Runnable r;
			synchronized (P2PAPI.class) {
				try {
					while (ms_queue.isEmpty() || (Long) ms_queue.get(0)[0] > System.currentTimeMillis())
						P2PAPI.class.wait(ms_queue.isEmpty() ? 0 : 20);
				} catch (InterruptedException e) {
					return;
				}
				Object[] task = ms_queue.remove(0);
				r = (Runnable) task[1];
				ms_bBusy = !(Boolean) task[2];
			}
			try {
				r.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			synchronized (P2PAPI.class) {
				ms_bBusy = false;
				P2PAPI.class.notifyAll();
			}
		}
	}
}
