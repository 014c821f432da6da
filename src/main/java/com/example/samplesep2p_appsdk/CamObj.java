/*
 * Represents one device, or one channel of it, for the P2P SDK. A device object connects by its
 * DID. Child objects for NVR channels and paired battery cameras share the device's DID and read
 * its reported state through root(). CallbackService passes SDK messages to onSDKMsg, which
 * updates the kept state before notifying this object's listeners and then the matching children.
 * Video packets go to onSDKStream, which routes them by channel, decodes JPEG frames to Bitmaps
 * and I420 for the listeners, writes them to an open MP4 recording and serves pending snapshots.
 * Sound needs beginAudioThread and audioPlayStart together; talk needs beginTalkData, which stops
 * on endTalkData.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.imn.IMNApi;
import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_GET_DEVICE_INFO_RESP;
import com.p2p.MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP;
import com.p2p.MSG_REMOTE_UPGRADE_CANCEL_RESP;
import com.p2p.MSG_REMOTE_UPGRADE_PROGRESS;
import com.p2p.MSG_START_PLAY_REC_FILE_RESP;
import com.p2p.P2PAPI;
import com.p2p.STREAM_HEAD;
import com.utility.SE_AudioCodec;
import com.utility.SE_MP4;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvarex.p2pipcam.bean.RecFileInfo;

/**
 * One camera (or one channel of an NVR or base station): what the app keeps of it, its connection, the
 * requests it sends and the state it keeps from the camera's messages, which it hands to its IAVListeners.
 */
public class CamObj {
	public static int m_nScreenWidth = 0;
	public static int m_nScreenHeigh = 0;
	public static float m_fScreenWHScale = 1.0f;
	public static int checkSDStatu = 0;

	public static String GCMTOKEN = null;
	public static String PBUNDELID = "wansview.p2pwificam.client";
	public static int ENSERVICETYPE = 1; // Firebase
	public static int ESUBOSTYPE = 1; // Android
	/**
	 * One shared push-notification client; onSDKMsg queries the token through it whenever a
	 * connect status of 11 arrives.
	 */
	public static IMNApi imn_api = new IMNApi();

	public static final int X_ROLE_ID_GUEST = 1;
	public static final int X_ROLE_ID_USER = 2;
	public static final int X_ROLE_ID_ADMIN = 3;
	private static final String BRAND = "WANSVIEW";
	/**
	 * One-element out-parameter that receives the G.711 codec handle; every instance uses it both
	 * to encode talk and to decode camera sound.
	 */
	private static final int[] ms_hG711 = new int[1];

	static {
		// Runs once when the class loads, so the handle exists before any talk or audio thread
		// uses ms_hG711[0].
		SE_AudioCodec.SEAudio_Create((short) 3, ms_hG711);
	}

	private Context m_context;
	/**
	 * Null for a device object; set only by the private constructor for channel children, which
	 * then delegate connection, DID and reported state to it.
	 */
	private CamObj m_parent = null;
	private int m_nChannel = -1; // -1: the device itself
	/**
	 * Guarded by synchronizing on the list itself; callbacks iterate over a copy from listeners().
	 */
	private final ArrayList<IAVListener> m_arrListener = new ArrayList<IAVListener>();

	private long m_lDBId = -1;
	private String m_strName = "";
	private String m_strDid = "";
	private String m_strUser = "";
	private String m_strPwd = "";
	public int m_nDeviceType = 0;
	public int m_nvr_nMaxChannel = 1;
	private int m_nMode = -1;
	private int m_nImnPushFuction = 0;
	private boolean m_bPushSelected = false;
	private int m_nBrand = 1;
	private int m_nVideoReso_userSet = 0xFF;
	private int m_nReceiveAlarm = 1;
	private Bitmap m_bmp = null;
	private int m_nSum = 0;
	private int m_nSumPic = 0;
	private String m_strTokenPublished = null;
	public boolean isChangeLUser = false;
	/**
	 * Volatile because the SDK callback thread writes it in onSDKMsg while UI code reads it
	 * through getStatus; it keeps its initial value until the first 256 message.
	 */
	private volatile int m_nStatus = 0xFFFFFF;
	public boolean m_isRecording = false;

	/**
	 * Built from null data so the field is not null before the first 293 answer replaces it; the
	 * version, role and codec getters read the device's copy.
	 */
	private MSG_GET_DEVICE_INFO_RESP m_info = new MSG_GET_DEVICE_INFO_RESP(null);
	private int m_nUpdate_status = 0;
	private int m_nUpdate_value = 0;
	/**
	 * Set from the device info (int 6), forced to 1 by each upgrade progress report, and back to 0
	 * when a cancel succeeds.
	 */
	private int m_nModeOfDevice = 0;
	private String m_strWillVersion = "";

	public CamObj[] m_nvrChannelObj = null;
	/**
	 * One slot per battery-camera channel 0 to 3, filled or cleared by onPairReport; a null slot
	 * means that channel is not paired.
	 */
	public CamObj[] m_batteryCameraObj = new CamObj[4];
	private byte[] m_arrPairIndex = new byte[4];
	private int m_nBatteryCameraPairNum = 0;
	private int m_nBatteryCameraStatus = 0;
	private int m_nBatteryCameraPower = 0;
	private String m_strBatteryAliasName = "";

	public CamObj(Context context) {
		m_context = context;
	}

	/**
	 * A channel child copies the device type once at creation; it has its own listeners, frame
	 * state and recording, but sends with the device's DID and its own channel.
	 */
	private CamObj(CamObj parent, int nChannel) {
		m_context = parent.m_context;
		m_parent = parent;
		m_nChannel = nChannel;
		m_nDeviceType = parent.m_nDeviceType;
	}

	/**
	 * Readings that the camera reports once per device (status, info, upgrade progress) live on
	 * the device object, so children read them through this.
	 */
	private CamObj root() {
		return m_parent == null ? this : m_parent;
	}

	// ---- SDK ----

	public static int initAPI(String strPackageName) {
		// The package name is only printed; the SDK is given CallbackService's callback, through
		// which every message and stream packet reaches regCamObj-registered objects.
		System.out.println("CamObj initAPI " + strPackageName);
		return P2PAPI.init(CallbackService.ms_sdkCallback);
	}

	public static int deinitAPI() {
		return P2PAPI.deinit();
	}

	/** Each camera found goes to CallbackService's ILANSearch as SEARCH_RESP bytes. */
	public static int startSearchInLAN() {
		return P2PAPI.startSearch();
	}

	public static int stopSearchInLAN() {
		return P2PAPI.stopSearch();
	}

	// ---- connection and listeners ----

	public int connectDev() {
		// Children never connect themselves; only the device object is registered and connected,
		// so one connection serves all its channels.
		if (m_parent != null)
			return m_parent.connectDev();
		// Registration comes before P2PAPI.connect so the object is known to CallbackService when
		// the connection's first status messages come back.
		CallbackService.regCamObj(this);
		return P2PAPI.connect(m_strDid, m_strUser, m_strPwd);
	}

	public int disconnectDev() {
		if (m_parent != null)
			return m_parent.disconnectDev();
		return P2PAPI.disconnect(m_strDid);
	}

	public void regAVListener(IAVListener listener) {
		synchronized (m_arrListener) {
			// A listener added twice is ignored. Resetting the frame width makes onStream see a
			// size change on the next frame and call updateFrameInfo, so the new listener learns
			// the size.
			if (!m_arrListener.contains(listener)) {
				m_arrListener.add(listener);
				m_nFrameWidth = 0; // the next frame tells its size again
			}
		}
	}

	public void unregAVListener(IAVListener listener) {
		synchronized (m_arrListener) {
			m_arrListener.remove(listener);
		}
	}

	/**
	 * Callbacks run on this copy outside the lock, so a listener may register or unregister from
	 * inside a callback without disturbing the iteration.
	 */
	private IAVListener[] listeners() {
		synchronized (m_arrListener) {
			return m_arrListener.toArray(new IAVListener[0]);
		}
	}

	/** A message of the camera (from CallbackService): keep what it tells, then hand it on. */
	void onSDKMsg(int ch, int msgId, byte[] data, int len, int extra) {
		// Taken before the handlers run: a 481 report may null out a battery child, and that child
		// must still receive the report that removed it.
		ArrayList<CamObj> children = children();
		if (msgId == 256) {
			m_nStatus = new MSG_CONNECT_STATUS(data).getConnectStatus();
			System.out.println("CamObj " + m_strDid + " status=" + m_nStatus);
			// Status 11 triggers a push-token query for this DID through the shared imn_api.
			if (m_nStatus == 11)
				imn_api.IMN_QueryToken(m_strDid);
		} else if (msgId == 293) {
			m_info = new MSG_GET_DEVICE_INFO_RESP(data);
			// With type 1 this creates the four NVR children, so they exist before the child loop
			// below picks them up.
			setM_nDeviceType(m_info.getInt(2));
			m_nvr_nMaxChannel = m_info.getInt(3);
			m_nModeOfDevice = m_info.getInt(6);
			// The brand flag is 1 only when the vendor string equals BRAND; isBrand reads it.
			m_nBrand = BRAND.equals(getM_strVendor()) ? 1 : 0;
		} else if (msgId == 453) {
			MSG_REMOTE_UPGRADE_PROGRESS progress = new MSG_REMOTE_UPGRADE_PROGRESS(data);
			m_nUpdate_status = progress.getnStatus();
			m_nUpdate_value = progress.getByt_nProgress();
			m_strWillVersion = progress.getByt_chWillUpg_SysFWVersion();
			// Any progress report marks the device as upgrading until a successful cancel.
			m_nModeOfDevice = 1;
		} else if (msgId == 451) {
			if (new MSG_REMOTE_UPGRADE_CANCEL_RESP(data).getnResult() == 0)
				m_nModeOfDevice = 0;
		} else if (msgId == 481) {
			onPairReport(data);
		} else if (msgId == 425) {
			// Each page of recordings appends its entries; getRemote_rec_file_by_yyyymmdd with
			// bFirst is what empties the list.
			MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP page = new MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP(data);
			for (int i = 0; i < page.getnCount(); i++)
				m_arrRecFile.add(new RecFileInfo(page.getChFilePath(i), page.getChStartTime(i), page.getChEndTime(i),
						page.getnTimeLen_sec(i), page.getnFileSize(i)));
		} else if (msgId == 427 && new MSG_START_PLAY_REC_FILE_RESP(data).getnResult() == 1) {
			if (m_iShowLastposition != null) // first: the screen's "no frames" stop cancels a later showlast
				m_iShowLastposition.showlast();
			// Zero timestamp and zero frame count tell the listeners the playback is over.
			for (IAVListener l : listeners())
				l.updateFrameTimestamp(this, 0, 0, 0); // the recording has ended
		}
		// Listeners hear the message only after the state above is updated, so getters called from
		// updateMsg already return the new values.
		for (IAVListener l : listeners())
			l.updateMsg(this, msgId, data, len, extra);
		// Adds children created while handling this message, such as new NVR channels or newly
		// paired battery cameras, without repeating ones already listed.
		for (CamObj child : children())
			if (!children.contains(child))
				children.add(child);
		// A child gets a message when ch equals its channel. With ch below 0, only 256 and 481 go
		// to every child; other device-wide messages stay with the device. Example: ch 2 with 293
		// reaches the channel-2 NVR child and, if paired, the channel-2 battery child.
		for (CamObj child : children)
			if (ch == child.m_nChannel || (ch < 0 && (msgId == 256 || msgId == 481)))
				for (IAVListener l : child.listeners())
					l.updateMsg(child, msgId, data, len, extra);
	}

	/**
	 * NVR children first, then battery children, null slots skipped; the list is fresh on each
	 * call.
	 */
	private ArrayList<CamObj> children() {
		ArrayList<CamObj> list = new ArrayList<CamObj>();
		for (CamObj[] arr : new CamObj[][] { m_nvrChannelObj, m_batteryCameraObj })
			if (arr != null)
				for (CamObj child : arr)
					if (child != null)
						list.add(child);
		return list;
	}

	/**
	 * Reads one pair entry per slot, indexes 0 to 3. An unpaired slot is emptied. A paired slot
	 * keeps its existing object, so listeners already registered on it stay, and only gets one if
	 * empty. Example: entry 1 unpaired nulls slot 1; entry 2 paired with slot 2 empty creates new
	 * CamObj(this, 2).
	 */
	private void onPairReport(byte[] data) {
		MSG_BATTERY_CAM_PAIR_INFO_REPORT report = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(data);
		CAM_PAIR_INFO[] info = report.getStCameraPairInfo();
		for (int ch = 0; ch < m_batteryCameraObj.length; ch++) {
			if (info[ch].getCamPaired() == 0) {
				m_batteryCameraObj[ch] = null;
				continue;
			}
			if (m_batteryCameraObj[ch] == null)
				m_batteryCameraObj[ch] = new CamObj(this, ch);
			m_batteryCameraObj[ch].m_nBatteryCameraStatus = info[ch].getCamOnline();
			m_batteryCameraObj[ch].m_nBatteryCameraPower = info[ch].getByt_CamnPower();
			m_batteryCameraObj[ch].m_strBatteryAliasName = info[ch].getByt_chAlias();
		}
		// Replaced whole by each report, together with the pair count, on the device object only.
		m_arrPairIndex = report.getByt_nPairIndex();
		m_nBatteryCameraPairNum = report.getnPairNum();
	}

	/**
	 * Every request goes out under the device's DID with this object's channel, -1 for the device
	 * itself; the arguments are passed in the order each request lists them.
	 */
	private int send(int msgId, Object... args) {
		return P2PAPI.sendRequest(getDid(), m_nChannel, msgId, args);
	}

	// ---- requests; each answer comes as the message named ----

	/** 289 */
	public int getCameraParam() {
		return send(288);
	}

	/** 291; only the parameters the mask selects change (1 resolution, 2 brightness, 4 contrast, 8, 16,
	 *  64 50/60 Hz, 128 flip, 256 IR LED, 1024 microphone volume, 2048 speaker volume). */
	public int setCameraParam(int nResolution, int nBright, int nContrast, int nSaturation, int nHue, int nMode,
			int nFlip, int nIRLed, int nMICVolume, int nSPKVolume, int nMask) {
		return send(290, nResolution, nBright, nContrast, nSaturation, nHue, nMode, nFlip, nIRLed, nMICVolume,
				nSPKVolume, nMask);
	}

	/** 291 */
	public int setOSDCameraParam(int nGPIO0Mode, int bGPIO0Status, int p3, int p4, int bOSDExternAlarm,
			int bHPatrolStart, int bVPatrolStart, int p8, int p9, int p10, int bOSDName, int bOSDTime,
			int bOSDTempHumi, String strOSDName) {
		return send(298, nGPIO0Mode, bGPIO0Status, p3, p4, bOSDExternAlarm, bHPatrolStart, bVPatrolStart, p8, p9,
				p10, bOSDName, bOSDTime, bOSDTempHumi, strOSDName);
	}

	/** 291; brightness, contrast and flip back to the camera's defaults. */
	public int setDefaultValue() {
		return send(300);
	}

	/** 293; the version and network getters follow it. */
	public int getVersionInfo() {
		return send(292);
	}

	/** 305 */
	public int getCurrentwifi() {
		return send(304);
	}

	/** 307 */
	public int getWifiList() {
		return send(306);
	}

	/** 309; the camera then is on that network (305). */
	public int setWifi(String strSSID, String strKey, int nAuthType) {
		return send(308, strSSID, strKey, nAuthType);
	}

	/** 311 */
	public int getDateTime() {
		return send(310);
	}

	/** 313 */
	public int setDateTime(int nSecToNow, int nTimeZone, int bEnableNTP, String strNTPServer) {
		return send(312, nSecToNow, nTimeZone, bEnableNTP, strNTPServer);
	}

	/** 315 */
	public int getMailInfo() {
		return send(314);
	}

	/** 317 */
	public int setMailInfo(String strSvr, int nPort, int nSSL, String strUser, String strPwd, String strSender,
			String strReceiver1, String strReceiver2, String strReceiver3, String strReceiver4, String strSubject) {
		return send(316, strSvr, nPort, nSSL, strUser, strPwd, strSender, strReceiver1, strReceiver2, strReceiver3,
				strReceiver4, strSubject);
	}

	/** 321 */
	public int getUserInfo() {
		return send(320);
	}

	/** 323; an empty visitor leaves the visitor as it is. */
	public int setUserInfo(String strVisitor, String strVisitorPwd, String strAdmin, String strAdminPwd) {
		return send(322, strVisitor, strVisitorPwd, strAdmin, strAdminPwd);
	}

	/** 325 */
	public int getUserInfo2() {
		return send(324);
	}

	/** 327; nOp 1 add, 2 delete, 3 edit. */
	public int setUserInfo2(int nCount, int nOp, String strName, String strPwd, int nRole, int nUid) {
		return send(326, nCount, nOp, strName, strPwd, nRole, nUid);
	}

	/** 353 */
	public int getFTPInfo() {
		return send(352);
	}

	/** 355; with nTestWhenSetting 1 the camera tests the server (ask getTestFTP). */
	public int setFTPInfo(String strSvr, String strUser, String strPwd, String strDir, int nPort, int nMode,
			int nUploadInterval, int nTestWhenSetting, int nHasTestFunction) {
		return send(354, strSvr, strUser, strPwd, strDir, nPort, nMode, nUploadInterval, nTestWhenSetting,
				nHasTestFunction);
	}

	/** 357: 0 ok, 1/2/3 failed, 4 testing. */
	public int getTestFTP() {
		return send(356);
	}

	/** 385 */
	public int getAlarmInfo() {
		return send(384);
	}

	/** 387; the body is MSG_GET_ALARM_INFO_RESP.getBytes(). */
	public int setAlarmInfo(byte[] data) {
		return send(386, data);
	}

	/** 401 */
	public int getSDCardInfo() {
		return send(400);
	}

	/** 403 */
	public int setSDcardInfo(int bRecordCover, int nRecordTimeLen, int bRecordTime, int nChannel) {
		return send(402, bRecordCover, nRecordTimeLen, bRecordTime, nChannel);
	}

	/** No answer; the card is empty afterwards. */
	public int formatSDcard() {
		return send(404);
	}

	/** 449, then 453 progress until status 6 and a reboot with the new firmware. */
	public int updateFirm(String strIP, int nPort, String strUser, String strPwd, String strVersion,
			String strBuiltTime, String strCRC, String strPath, int nSize) {
		// Stored before sending so the target version is known before any progress arrives; each
		// 453 report then overwrites it with the version the camera reports.
		m_strWillVersion = strVersion;
		return send(448, strIP, nPort, strUser, strPwd, strVersion, strBuiltTime, strCRC, strPath, nSize);
	}

	/** 451 */
	public int cancelUpdate() {
		return send(450);
	}

	/** 0 when sent; the camera drops and comes back. */
	public int setRebootDevice() {
		return send(340);
	}

	/** 0 when sent; the camera restores its defaults, drops and comes back. */
	public int setRestoreFactory() {
		return send(342);
	}

	public int get_push_info() {
		return send(344);
	}

	/** 483 */
	public int getBatteryParam(byte nChannel) {
		// The byte channel is widened to int, matching the other requests' argument types.
		return send(482, (int) nChannel);
	}

	/** 485; only the fields the mask (12th) selects change: 2 flip (3rd), 4 PIR sensitivity (4th). */
	public int setBatteryParam(int nChannel, int p2, int nFlip, int nPir, int p5, int p6, int p7, int p8, int p9,
			int p10, int p11, int nMask, int p13, int p14, int p15) {
		return send(484, nChannel, p2, nFlip, nPir, p5, p6, p7, p8, p9, p10, p11, nMask, p13, p14, p15);
	}

	/** 487, then a new 481. */
	public int delBatteryCamera(byte nChannel) {
		return send(486, (int) nChannel);
	}

	/** 479, then a new 481. */
	public int setBatteryAliasName(int nChannel, String strAlias) {
		return send(478, nChannel, strAlias);
	}

	/** The base station pairs the next battery camera that is ready; a new 481 follows. */
	public int startPairBatteryCamera() {
		return send(480);
	}

	// ---- live media and SD-card recordings ----

	public interface IShowposition {
		void show(long sec);
	}

	public interface IShowLastposition {
		void showlast();
	}

	private boolean m_bVideoStarted = false;
	private int m_nFrameWidth = 0;
	private int m_nFrameHeight = 0;
	private byte[] m_arrLastJpeg = null;
	private File m_fileSnapshot = null;
	private int m_nRecHandle = -1;
	private final Handler m_handlerRec = new Handler(Looper.getMainLooper());
	private View m_viewRecLayout = null;
	private TextView m_textRecTime = null, m_textRecSdSize = null;
	private String m_strRecSdSize = "";
	private int m_nRecSec = 0;
	private volatile boolean m_bAudioPlay = false;
	private volatile Thread m_threadAudio = null;
	private volatile Thread m_threadTalk = null;
	private final LinkedBlockingQueue<byte[]> m_queueAudio = new LinkedBlockingQueue<byte[]>();
	private int m_nTalkChannel = 0;
	private final ArrayList<RecFileInfo> m_arrRecFile = new ArrayList<RecFileInfo>();
	private int m_nRecDay = 0;
	private int m_nRecPage = 0;
	private int m_nPlayFrames = 0;
	private IShowposition m_iShowposition = null;
	private IShowLastposition m_iShowLastposition = null;

	/** The frames follow: updateFrameInfo(width, height), then updateBmpFrame(I420 bytes, Bitmap) each. */
	public int startVideo(int nCodec, int nReso, int nChannel) {
		// The flag records that live video was requested; getSnapshot uses it when no frame has
		// been stored yet. The width reset makes the first frame report its size.
		m_bVideoStarted = true;
		m_nFrameWidth = 0;
		return send(260, nCodec, nReso, nChannel);
	}

	public int stopVideo(int nChannel) {
		// The last JPEG stays stored after stopping, so getSnapshot can still write it.
		m_bVideoStarted = false;
		return send(262, nChannel);
	}

	/** true while the video is NOT started: the meaning its callers give it. */
	public boolean isStartVideo() {
		return !m_bVideoStarted;
	}

	public boolean isMJpegVideo() {
		return getm_nCurVideoCodecID() == 1;
	}

	/** false for a viewer (X_ROLE_ID_USER, the visitor list); an operator (X_ROLE_ID_GUEST) moves the camera. */
	public boolean isOperatePTZ() {
		return root().m_info.getInt(4) != X_ROLE_ID_USER;
	}

	/** nCmd 0 stop, 1-4 move, 48/49 horizontal/vertical cruise, 64 set preset nArg, 65 go to preset nArg. */
	public int PTZCtrol(int nCmd, int nArg, int nChannel) {
		return send(282, nCmd, nArg, nChannel);
	}

	public int reqStartAudio(int nCodec, int nChannel) {
		return send(272, nCodec, nChannel);
	}

	public int reqStopAudio(int nChannel) {
		return send(274, nChannel);
	}

	/** Starts the thread that plays the camera's sound; silent until audioPlayStart. */
	public void beginAudioThread() {
		// Only one player thread at a time; a second call while one runs does nothing.
		if (m_threadAudio != null)
			return;
		m_threadAudio = new Thread() {
			public void run() {
				// At least 3200 bytes, which is 200 ms of 8000 Hz mono 16-bit sound (8000 × 2 ×
				// 0.2).
				int nBuf = Math.max(AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT), 3200);
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, nBuf, AudioTrack.MODE_STREAM);
				track.play();
				try {
					// The thread runs only while it is the current m_threadAudio. endAudioThread,
					// or a new thread replacing it, ends the loop within one 200 ms poll, after
					// which the track is stopped and released.
					while (m_threadAudio == this) {
						byte[] pcm = m_queueAudio.poll(200, TimeUnit.MILLISECONDS);
						if (pcm != null)
							track.write(pcm, 0, pcm.length);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				track.stop();
				track.release();
			}
		};
		m_threadAudio.start();
	}

	public void endAudioThread() {
		// Clearing the field ends the thread's loop; clearing the queue drops sound not yet
		// played.
		m_threadAudio = null;
		m_queueAudio.clear();
	}

	public void audioPlayStart() {
		// Only gates decoding in onStream; nothing is heard unless beginAudioThread also runs.
		m_bAudioPlay = true;
	}

	public void audioPlayStop() {
		m_bAudioPlay = false;
		// Dropping the queue keeps old sound from playing when audioPlayStart is called again.
		m_queueAudio.clear();
	}

	/** 277: data[0] 0 ok, 1 busy. */
	public int reqStartTalk(int nChannel) {
		// Stored for the talk thread, which sends each audio block to this channel.
		m_nTalkChannel = nChannel;
		return send(276, nChannel);
	}

	public int reqStopTalk(int nChannel) {
		return send(278, nChannel);
	}

	/** Sends the microphone to the camera (G.711 A-law) until endTalkData. */
	public void beginTalkData() {
		// A thread already running is kept; the field is null again only after endTalkData or a
		// failure.
		if (m_threadTalk != null)
			return;
		m_threadTalk = new Thread() {
			public void run() {
				AudioRecord rec = null;
				try {
					rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(8000,
									AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200));
					rec.startRecording();
					// 1600 bytes are 800 16-bit samples, which at 8000 Hz is 100 ms.
					byte[] pcm = new byte[1600]; // 100 ms
					while (m_threadTalk == this) {
						long t = System.currentTimeMillis();
						int n = rec.read(pcm, 0, pcm.length);
						if (n > 0) {
							// A-law stores one byte per 16-bit sample, so n PCM bytes encode to n
							// / 2 bytes, 800 for a full read.
							byte[] alaw = new byte[n / 2];
							SE_AudioCodec.SEAudio_Encode(ms_hG711[0], pcm, n, alaw, new int[] { alaw.length });
							send(280, m_nTalkChannel, alaw);
						}
						// Pads each round to about 100 ms. Example: a read and send taking 30 ms
						// sleeps 70 ms; one taking over 100 ms sleeps 0.
						Thread.sleep(Math.max(0, 100 - (System.currentTimeMillis() - t)));
					}
					rec.stop();
				} catch (Exception e) {
					System.out.println("CamObj talk: " + e);
				} finally {
					if (rec != null)
						rec.release();
					// After endTalkData or a newer thread the field no longer points here and is
					// left alone; after an exception it is cleared so beginTalkData can start
					// again.
					if (m_threadTalk == this) // failed: a new beginTalkData starts again
						m_threadTalk = null;
				}
			}
		};
		m_threadTalk.start();
	}

	public void endTalkData() {
		m_threadTalk = null;
	}

	private static String now() {
		// Used in snapshot and recording file names; the pattern uses underscores instead of
		// colons.
		return new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date());
	}

	/**
	 * Creates the parent folders first; any exception, including a failed open or write, yields
	 * false, and the stream is closed either way.
	 */
	private static boolean writeFile(File file, byte[] data) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The picture shown (or the next one) as IPcamer/pic/<DID>/<time>.jpg, or with bLastFrame as
	 *  IPcamer/lastFramePic/<DID>/<channel>.jpg; < 0 without video. */
	public int getSnapshot(int nChannel, boolean bLastFrame) {
		// The timed picture name carries "_channel" only on a child object; the last-frame name
		// always uses the channel, so each call overwrites the previous file of that channel.
		File root = Environment.getExternalStorageDirectory();
		File file = bLastFrame ? new File(root, "IPcamer/lastFramePic/" + getDid() + "/" + nChannel + ".jpg")
				: new File(root, "IPcamer/pic/" + getDid() + "/" + now() + (m_parent != null ? "_" + nChannel : "")
						+ ".jpg");
		synchronized (this) {
			// A frame already received is written at once and the result is the write's.
			// Otherwise, with video started, the file is left for onStream to write with the next
			// frame, and 0 only means the request was queued.
			if (m_arrLastJpeg != null)
				return writeFile(file, m_arrLastJpeg) ? 0 : -1;
			if (!m_bVideoStarted)
				return -1;
			m_fileSnapshot = file;
		}
		return 0;
	}

	/** Starts or stops recording video and sound to IPcamer/video/<DID>!<time>.mp4, shown in TouchedViewActivity. */
	public void startStopRecord() {
		// Toggles on m_isRecording. The views and space text come from TouchedViewActivity's
		// static fields as they are at the time of the call.
		if (m_isRecording)
			stopRecord();
		else
			startRecord("", TouchedViewActivity.layout_videoing, TouchedViewActivity.textViewVideoing,
					TouchedViewActivity.textView_sdsize, TouchedViewActivity.sdAvail + " / " + TouchedViewActivity.sdSize);
	}

	/** Like startStopRecord for a base-station channel: IPcamer/video/<DID>!<time>_<channel>.mp4. */
	public void bs_startStopRecord(int nChannel) {
		if (m_isRecording)
			stopRecord();
		else
			startRecord("_" + nChannel, BatteryTouchedViewActivity.layout_videoing,
					BatteryTouchedViewActivity.textViewVideoing, BatteryTouchedViewActivity.textView_sdsize,
					BatteryTouchedViewActivity.sdAvail + " / " + BatteryTouchedViewActivity.sdSize);
	}

	/**
	 * Synchronized with onStream's frame writes, so no frame is written while the handle changes.
	 */
	private synchronized void startRecord(String strSuffix, View viewLayout, TextView textTime, TextView textSdSize,
			String strSdSize) {
		File file = new File(Environment.getExternalStorageDirectory(), "IPcamer/video/" + getDid() + "!" + now()
				+ strSuffix + ".mp4");
		file.getParentFile().mkdirs();
		m_nRecHandle = SE_MP4.SEMP4Write_Open(file.getPath());
		// A negative handle means the MP4 could not be opened: nothing records and the time
		// display is not started.
		m_isRecording = m_nRecHandle >= 0;
		System.out.println("CamObj startRecord " + file + " " + m_isRecording);
		if (m_isRecording && viewLayout != null) {
			m_viewRecLayout = viewLayout;
			m_textRecTime = textTime;
			m_textRecSdSize = textSdSize;
			m_strRecSdSize = strSdSize;
			m_nRecSec = 0;
			// The first run shows the views at 00:00; the runnable then reposts itself each
			// second.
			m_handlerRec.post(m_runRecTime);
		}
	}

	public synchronized void stopRecord() {
		// Synchronized like startRecord, so onStream cannot write to the handle after it is
		// closed.
		if (m_nRecHandle >= 0)
			SE_MP4.SEMP4Write_Close(m_nRecHandle);
		m_nRecHandle = -1;
		m_isRecording = false;
		// The pending tick is removed. A last post then runs with m_isRecording false, which hides
		// the views.
		m_handlerRec.removeCallbacks(m_runRecTime);
		if (m_viewRecLayout != null)
			m_handlerRec.post(m_runRecTime);
	}

	/** On the main thread: while recording, its time (mm:ss, each second) and the phone's free / total space; else hidden. */
	private final Runnable m_runRecTime = new Runnable() {
		public void run() {
			int nVisibility = m_isRecording ? View.VISIBLE : View.GONE;
			m_viewRecLayout.setVisibility(nVisibility);
			m_textRecSdSize.setVisibility(nVisibility);
			if (!m_isRecording)
				return;
			// m_nRecSec counts the runs since the start. Example: 75 shows "01:15".
			m_textRecTime.setText(String.format("%02d:%02d", m_nRecSec / 60, m_nRecSec % 60));
			m_textRecSdSize.setText(m_strRecSdSize);
			m_nRecSec++;
			m_handlerRec.postDelayed(this, 1000);
		}
	};

	public void bs_stopRecord() {
		stopRecord();
	}

	/** 423: the days of the month with recordings ("dd,dd"). */
	public int getRemote_rec_day_by_yyyymm(int nYYYYMM, int nType) {
		return send(422, nYYYYMM, nType);
	}

	/** 425: the next page of the day's recordings into getRecFileInfoList(), extra -1 with the last page;
	 *  bFirst starts the list again, nYYYYMMDD -1 keeps the day. */
	public int getRemote_rec_file_by_yyyymmdd(int nYYYYMMDD, int nType, boolean bFirst) {
		// bFirst empties the list that 425 answers fill and restarts the page count.
		if (bFirst) {
			m_arrRecFile.clear();
			m_nRecPage = 0;
		}
		if (nYYYYMMDD != -1)
			m_nRecDay = nYYYYMMDD;
		// The page counter post-increments: the first call after bFirst asks for page 0, the next
		// for page 1, and so on.
		return send(424, m_nRecDay, nType, m_nRecPage++);
	}

	public ArrayList<RecFileInfo> getRecFileInfoList() {
		// Returns the live list that onSDKMsg appends to from the callback thread.
		return m_arrRecFile;
	}

	/** 441 */
	public int delSdcardPlayback(String strPath) {
		return send(440, strPath);
	}

	/** 427, then the recording's frames with updateFrameTimestamp and IShowposition, IShowLastposition at the end. */
	public int startPlayback(int bOnlyIFrame, int nBeginSec, String strPath) {
		// The frame counter restarts for updateFrameTimestamp, and the width reset makes the first
		// frame report its size.
		m_nPlayFrames = 0;
		m_nFrameWidth = 0;
		return send(426, bOnlyIFrame, nBeginSec, strPath);
	}

	/** 429 */
	public int stopPlayback(String strPath) {
		return send(428, strPath);
	}

	public void setiShowposition(IShowposition iShowposition) {
		m_iShowposition = iShowposition;
	}

	public void setiShowLastposition(IShowLastposition iShowLastposition) {
		m_iShowLastposition = iShowLastposition;
	}

	/** A frame of the camera (from CallbackService): to the object of its channel; playback to this one. */
	void onSDKStream(byte[] data, int len) {
		STREAM_HEAD head = new STREAM_HEAD();
		head.setData(data);
		CamObj target = this;
		for (CamObj[] arr : new CamObj[][] { m_nvrChannelObj, m_batteryCameraObj })
			if (arr != null && head.getChannel() < arr.length && arr[head.getChannel()] != null
					&& head.getnFrameType() != STREAM_HEAD.TYPE_PLAYBACK)
				target = arr[head.getChannel()];
		target.onStream(head, data, len);
	}

	private void onStream(STREAM_HEAD head, byte[] data, int len) {
		int n = head.getStreamDataLen();
		synchronized (this) {
			// The whole packet, header included, goes to the MP4 file; playback frames are never
			// recorded.
			if (m_nRecHandle >= 0 && head.getnFrameType() != STREAM_HEAD.TYPE_PLAYBACK)
				SE_MP4.SEMP4Write_WriteOneFrame(m_nRecHandle, data, len);
		}
		// The payload is the n bytes after the fixed-size stream header.
		byte[] payload = Arrays.copyOfRange(data, STREAM_HEAD.SIZE, STREAM_HEAD.SIZE + n);
		// Frames with codec 258 are handled as G.711 sound and never reach the video path.
		if (head.getCodecID() == 258) {
			if (m_bAudioPlay && m_threadAudio != null) {
				// Each A-law byte decodes to one 16-bit sample, so n bytes become 2n PCM bytes;
				// the sound is dropped when playing is off or no thread runs.
				byte[] pcm = new byte[2 * n];
				SE_AudioCodec.SEAudio_Decode(ms_hG711[0], payload, n, pcm, new int[] { pcm.length });
				m_queueAudio.offer(pcm);
			}
			return;
		}
		File snapshot;
		// The frame is stored and any pending snapshot file taken under the lock; the file is
		// written outside it.
		synchronized (this) {
			m_arrLastJpeg = payload;
			snapshot = m_fileSnapshot;
			m_fileSnapshot = null;
		}
		if (snapshot != null)
			writeFile(snapshot, payload);
		Bitmap bmp = BitmapFactory.decodeByteArray(payload, 0, n);
		// A payload that is not a decodable image ends here; it has still been stored as the last
		// JPEG and written to any pending snapshot.
		if (bmp == null)
			return;
		IAVListener[] listeners = listeners();
		// On the first frame after a reset, or on a size change, listeners get updateFrameInfo
		// before the frame itself.
		if (bmp.getWidth() != m_nFrameWidth || bmp.getHeight() != m_nFrameHeight) {
			m_nFrameWidth = bmp.getWidth();
			m_nFrameHeight = bmp.getHeight();
			for (IAVListener l : listeners)
				l.updateFrameInfo(this, m_nFrameWidth, m_nFrameHeight);
		}
		byte[] i420 = i420(bmp);
		for (IAVListener l : listeners)
			l.updateBmpFrame(this, i420, bmp);
		if (head.getnFrameType() == STREAM_HEAD.TYPE_PLAYBACK) {
			m_nPlayFrames++;
			for (IAVListener l : listeners)
				l.updateFrameTimestamp(this, head.getTimestamp(), 0, m_nPlayFrames);
			if (m_iShowposition != null)
				m_iShowposition.show(head.getTimestamp() / 1000);
		}
	}

	/** The picture as I420: the Y plane, then U and V at half width and height. */
	private static byte[] i420(Bitmap bmp) {
		// The U plane starts after w·h luma bytes and V a quarter of that later. Example: 640×480
		// gives u 307200, v 384000 and 460800 bytes in all.
		int w = bmp.getWidth(), h = bmp.getHeight(), u = w * h, v = u + u / 4;
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] yuv = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = argb[y * w + x], r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
				// BT.601 integer conversion. Example: white (255, 255, 255) gives (220 × 255 +
				// 128) >> 8 = 219, plus 16 = 235, and U = V = 128.
				yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				// Chroma is sampled from the top-left pixel of each 2×2 block; with an odd width
				// or height, the last column or row has no chroma slot (w 5: x 4 gives 2 < 2,
				// false).
				if ((x & 1) == 0 && (y & 1) == 0 && x / 2 < w / 2 && y / 2 < h / 2) {
					int i = (y / 2) * (w / 2) + x / 2;
					yuv[u + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					yuv[v + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		return yuv;
	}

	// ---- what the camera told ----

	public int getStatus() {
		// Children report the device's connection status.
		return root().m_nStatus;
	}

	public void setStatus(int nStatus) {
		m_nStatus = nStatus;
	}

	public String getFWDdnsAppVer() {
		return root().m_info.getStr(0);
	}

	public String getP2pAppVer() {
		return root().m_info.getStr(1);
	}

	public String getP2pAPIVer() {
		return root().m_info.getStr(2);
	}

	public String getP2pAppBuildTime() {
		return root().m_info.getStr(3);
	}

	public String getsLanIpAddress() {
		return root().m_info.getStr(4);
	}

	public String getsWanIpAddress() {
		return root().m_info.getStr(5);
	}

	public String getsMacAddress() {
		return root().m_info.getStr(6);
	}

	public String getM_strVendor() {
		return root().m_info.getStr(7);
	}

	public String getChSn() {
		return root().m_info.getStr(8);
	}

	public String getChFwddns_web_ver() {
		return root().m_info.getStr(9);
	}

	/** "L", "X1", "X2", "M1", "M2" */
	public String getProductSeriesStr() {
		return root().m_info.getStr(10);
	}

	/** The series letter as a number ('L' = 76). */
	public int getProductSeriesInt() {
		String series = getProductSeriesStr();
		// An empty series gives 0; otherwise the first letter's character code, such as 88 for
		// "X1".
		return series.isEmpty() ? 0 : series.charAt(0);
	}

	public int getsHttpPort() {
		return root().m_info.getInt(0);
	}

	public int getbUpgradeByApp() {
		return root().m_info.getInt(1);
	}

	public boolean isAdmin() {
		// Reads the same role value (info int 4) as isOperatePTZ.
		return root().m_info.getInt(4) == X_ROLE_ID_ADMIN;
	}

	/** 1 when the camera can add and delete users. */
	public int getnDelAdd() {
		return root().m_info.getInt(5);
	}

	public int getm_nCurVideoCodecID() {
		return root().m_info.getInt(7);
	}

	public int getm_nCurAudioCodecID() {
		return root().m_info.getInt(8);
	}

	/** The resolution of each of the camera's streams. */
	public byte[] getAVcharmeter() {
		return root().m_info.getAVcharmeter();
	}

	public int getUpdate_status() {
		return root().m_nUpdate_status;
	}

	public int getUpdate_value() {
		return root().m_nUpdate_value;
	}

	/** 1 while the camera is upgrading its firmware. */
	public int getnModeOfDevice() {
		return root().m_nModeOfDevice;
	}

	public String getWill_update_system_version() {
		return root().m_strWillVersion;
	}

	/** The channels paired, in the order of the rows. */
	public byte[] getArrPairIndex() {
		// Kept on the device object, where onPairReport sets it; a child keeps its initial array.
		return m_arrPairIndex;
	}

	public int getnBatteryCameraPairNum() {
		return m_nBatteryCameraPairNum;
	}

	public int getBatteryCameraStatus() {
		// Meaningful on battery children, where each 481 report sets the online state and power.
		return m_nBatteryCameraStatus;
	}

	public void setBatteryCameraStatus(int nStatus) {
		m_nBatteryCameraStatus = nStatus;
	}

	public int getBatteryCameraPower() {
		return m_nBatteryCameraPower;
	}

	public void setBatteryCameraPower(int nPower) {
		m_nBatteryCameraPower = nPower;
	}

	public int getBatteryCameraIndex() {
		return m_nChannel;
	}

	public String getBatteryAliasName() {
		return m_strBatteryAliasName;
	}

	public void setSumPic(int nSum) {
		m_nSumPic = nSum;
	}

	/** The channel of an NVR or base-station channel object, else 0. */
	public int getM_nvr_nchannel() {
		// Turns the device's -1 into 0, so a device reads as channel 0.
		return Math.max(m_nChannel, 0);
	}

	// ---- what the app keeps ----

	public long getDBId() {
		return m_lDBId;
	}

	public void setDBId(long lDBId) {
		m_lDBId = lDBId;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String strName) {
		m_strName = strName;
	}

	public String getDid() {
		// Children always use the device's DID, whatever setDid stored on them.
		return m_parent == null ? m_strDid : m_parent.getDid();
	}

	public void setDid(String strDid) {
		m_strDid = strDid;
	}

	public String getUser() {
		return m_strUser;
	}

	public void setUser(String strUser) {
		m_strUser = strUser;
	}

	public String getPwd() {
		return m_strPwd;
	}

	public void setPwd(String strPwd) {
		m_strPwd = strPwd;
	}

	public int getM_nDeviceType() {
		return m_nDeviceType;
	}

	/** An NVR (type 1) gets an object per channel. */
	public void setM_nDeviceType(int nDeviceType) {
		m_nDeviceType = nDeviceType;
		// Only a device object, and only once. It always makes four children, whatever
		// m_nvr_nMaxChannel says. Each child copies type 1 at creation.
		if (nDeviceType == 1 && m_nvrChannelObj == null && m_parent == null) {
			m_nvrChannelObj = new CamObj[4];
			for (int i = 0; i < m_nvrChannelObj.length; i++)
				m_nvrChannelObj[i] = new CamObj(this, i);
		}
	}

	public void setnMaxChannel(int nMaxChannel) {
		m_nvr_nMaxChannel = nMaxChannel;
	}

	public int getNVRMaxChannelNum() {
		return m_nvr_nMaxChannel;
	}

	public void setMode(int nMode) {
		m_nMode = nMode;
	}

	public int getImnPushFuction() {
		return m_nImnPushFuction;
	}

	public void setImnPushFuction(int nPush) {
		m_nImnPushFuction = nPush;
	}

	public void setbPushSelected(boolean bSelected) {
		m_bPushSelected = bSelected;
	}

	public void setBrand(int nBrand) {
		m_nBrand = nBrand;
	}

	/** false for a camera of another brand (the app cannot use it). */
	public boolean isBrand() {
		// Children take the device's flag, which each 293 answer sets from the vendor string.
		return root().m_nBrand == 1;
	}

	/** 0xFF when the user has not chosen a resolution. */
	public int getVideoReso_userSet() {
		return m_nVideoReso_userSet;
	}

	public void setVideoReso_userSet(int nReso) {
		m_nVideoReso_userSet = nReso;
	}

	public void setnReceiveAlarm(int nReceive) {
		m_nReceiveAlarm = nReceive;
	}

	public Bitmap getBmp() {
		return m_bmp;
	}

	public void setBmp(Bitmap bmp) {
		m_bmp = bmp;
	}

	public int getnSum() {
		return m_nSum;
	}

	public void setnSum(int nSum) {
		m_nSum = nSum;
	}

	public String getpTokenPublished() {
		return m_strTokenPublished;
	}

	public void setpTokenPublished(String strToken) {
		m_strTokenPublished = strToken;
	}
}
