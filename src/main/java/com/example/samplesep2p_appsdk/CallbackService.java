/*
 * Routes the SDK's callback traffic through static state, so ms_sdkCallback can be handed to the
 * SDK without a service instance. A camera must be put in the map with regCamObj before its
 * traffic arrives: otherwise its messages reach only the IMsg listeners, and its stream data is
 * dropped. The listener list and the map are guarded in different ways.
 */
package com.example.samplesep2p_appsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.p2p.P2PAPI;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the SDK's callbacks: finds the camera by DID, lets it update its state and tell its listeners, then
 * hands the message to every registered IMsg. Works through its statics, whether or not the service runs.
 */
public class CallbackService extends Service {
	public interface IMsg {
		void onMsg(String did, int msgId, byte[] data, int len, int extra);
	}

	public interface ILANSearch {
		void onLANSearch(byte[] data, int len);
	}

	/**
	 * Copy-on-write lets onMsg iterate without a lock while regIMsg or unregIMsg run on another
	 * thread; addIfAbsent keeps one entry per listener.
	 */
	private static final CopyOnWriteArrayList<IMsg> ms_arrIMsg = new CopyOnWriteArrayList<IMsg>();
	/**
	 * volatile so the main-thread Runnable sees the latest value set by setLANSearchInterface.
	 */
	private static volatile ILANSearch ms_LANSearch = null;
	private static final HashMap<String, CamObj> ms_mapCamObj = new HashMap<String, CamObj>();

	static final P2PAPI.ICallback ms_sdkCallback = new P2PAPI.ICallback() {
		public void onMsg(String did, int ch, int msgId, byte[] data, int len, int extra) {
			CamObj cam;
			// The lock is held only for the lookup, and the camera is called outside it, so a slow
			// handler does not block regCamObj.
			synchronized (ms_mapCamObj) {
				cam = ms_mapCamObj.get(did);
			}
			if (cam != null)
				cam.onSDKMsg(ch, msgId, data, len, extra);
			// Listeners get the message even when no camera matches the DID; the channel is not
			// passed on.
			for (IMsg l : ms_arrIMsg)
				l.onMsg(did, msgId, data, len, extra);
		}

		public void onStream(String did, byte[] data, int len) {
			CamObj cam;
			synchronized (ms_mapCamObj) {
				cam = ms_mapCamObj.get(did);
			}
			if (cam != null)
				cam.onSDKStream(data, len);
		}

		public void onLANSearch(final byte[] data, final int len) {
			// The listener is read when the Runnable runs, so one cleared before then gets
			// nothing.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					ILANSearch l = ms_LANSearch;
					if (l != null)
						l.onLANSearch(data, len);
				}
			});
		}
	};

	public static void regIMsg(IMsg l) {
		ms_arrIMsg.addIfAbsent(l);
	}

	public static void unregIMsg(IMsg l) {
		ms_arrIMsg.remove(l);
	}

	public static void setLANSearchInterface(ILANSearch l) {
		ms_LANSearch = l;
	}

	static void regCamObj(CamObj cam) {
		synchronized (ms_mapCamObj) {
			// A second camera with the same DID replaces the first.
			ms_mapCamObj.put(cam.getDid(), cam);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("CallbackService onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
