// Stand-in for the camera maker's SDK (com.p2p): the cameras themselves. Each camera listed in the settings
// file standin-cameras.txt (read at init) keeps its own state (users, image parameters, Wi-Fi, clock, mail, FTP,
// alarm, SD card and its recordings, firmware, base-station pairs, PTZ position and presets) and answers the
// requests of the connected app from it. Its streams are JPEG pictures drawn from that state and a tone.
// A camera in setup (not yet on a network) joins one when it hears the Wi-Fi name and key (joinNetwork, from
// SEAT_API's sound wave or smartlink, or readWifiQR) and then announces itself to SEAT_API's listeners. Until
// then it offers a hotspot whose name holds its DID: while that is the phone's Wi-Fi, the phone finds and
// connects it there, and the settings' Wi-Fi gives it a network.
package com.p2p;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import com.smarteye.SEAT_API;
import com.utility.SE_AudioCodec;

public class StandInCamera {
	public static final int ROLE_GUEST = 1, ROLE_USER = 2, ROLE_ADMIN = 3, ADMIN_UID = 10001;
	private static final int OFF = 0, ONLINE = 1, WAITING = 2;
	private static final int[] PARAM_MASK = { 1, 2, 4, 8, 16, 64, 128, 256, 1024, 2048 };
	private static final int[][] FRAME_SIZE = { { 160, 120 }, { 320, 240 }, { 640, 480 }, { 640, 360 },
			{ 1280, 720 }, { 1280, 960 }, { 1920, 1080 }, { 2304, 1296 } }; // by resolution 0..7
	private static final int PAGE = 4; // recordings per answer 425
	private static final LinkedHashMap<String, StandInCamera> ms_cams = new LinkedHashMap<String, StandInCamera>();
	private static final ArrayList<String[]> ms_wifis = new ArrayList<String[]>();
	private static final ArrayList<SEAT_API.IConfigSuccess> ms_configOK = new ArrayList<SEAT_API.IConfigSuccess>();
	private static final long ANNOUNCE_MS = 30000; // how long a camera announces that it has joined

	private final String m_strDID;
	private final String[] m_cols;
	private final HashMap<String, String> m_opts = new HashMap<String, String>();
	private final int m_nType;
	private String m_strFirmware;
	private volatile int m_nSession = OFF;
	private String m_strSessUser, m_strSessPwd;
	private int m_nSessRole;
	private boolean m_bDown = false;
	private boolean m_bOnNetwork;
	private long m_lJoined = 0;
	private int m_nUpgrade = 0, m_nUpgradeGen = 0;
	private String m_strUpgradeTo = "";

	private static class User {
		int uid, role;
		String name, pwd;

		User(int uid, int role, String name, String pwd) {
			this.uid = uid;
			this.role = role;
			this.name = name;
			this.pwd = pwd;
		}
	}

	private ArrayList<User> m_arrUser;
	private int[] m_arrParam;
	private int m_bOSDName, m_bOSDTime, m_bOSDTempHumi;
	private String m_strOSDName, m_strSSID;
	private long m_lClockOffset;
	private int m_nTimeZone, m_bNTP;
	private String m_strNTPServer;
	private String[] m_arrMail;
	private int m_nMailPort, m_nMailSSL;
	private String[] m_arrFtp;
	private int m_nFtpPort, m_nFtpMode, m_nFtpTest;
	private byte[] m_arrAlarm;
	private int m_nSDTotal, m_bSDCover, m_nSDTimeLen, m_bSDRecordTime, m_nSDChannel;
	private int m_nUnpaired;
	private int[][] m_arrPair;
	private String[] m_arrAlias;

	private static class Rec {
		String path;
		long start; // ms
		int len; // s
	}

	private final ArrayList<Rec> m_arrRec = new ArrayList<Rec>();
	private final int[] m_arrStreamReso = { 2, 2, 2, 2 };
	private final boolean[] m_arrVideo = new boolean[4], m_arrAudio = new boolean[4], m_arrTalk = new boolean[4];
	private int m_nTalkBytes = 0, m_nTone = 0, m_nTick = 0;
	private int m_nPtzX = 50, m_nPtzY = 50, m_nPtzMove = 0, m_nCruiseStep = 2;
	private final int[] m_arrPreset = new int[16];
	private Rec m_playing = null;
	private long m_lPlayMs = 0;
	private boolean m_bTicking = false;

	static synchronized void clear() {
		ms_cams.clear();
	}

	static synchronized void load() {
		ms_cams.clear();
		ms_wifis.clear();
		ms_configOK.clear();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(
					StandInCamera.class.getResourceAsStream("/standin-cameras.txt"), StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.trim().split("\\s+");
				if (f[0].isEmpty() || f[0].startsWith("#"))
					continue;
				if (f[0].equals("wifi"))
					ms_wifis.add(f);
				else if (f.length >= 6 && f[0].contains("-")) // a camera; other lines are for other stand-ins
					ms_cams.put(f[0], new StandInCamera(f));
			}
			r.close();
		} catch (Exception e) {
			System.out.println("stand-in camera settings not read: " + e);
		}
	}

	static synchronized StandInCamera find(String did) {
		return did == null ? null : ms_cams.get(did);
	}

	static synchronized ArrayList<StandInCamera> all() {
		return new ArrayList<StandInCamera>(ms_cams.values());
	}

	private StandInCamera(String[] cols) {
		m_cols = cols;
		m_strDID = cols[0];
		m_nType = Integer.parseInt(cols[3]);
		m_strFirmware = cols[5];
		for (int i = 6; i < cols.length; i++)
			m_opts.put(cols[i].substring(0, cols[i].indexOf('=')), cols[i].substring(cols[i].indexOf('=') + 1));
		m_nUnpaired = opt("unpaired", 0);
		m_arrPair = new int[4][];
		m_arrAlias = new String[4];
		for (int ch = 0; ch < 4; ch++) {
			m_arrPair[ch] = new int[] { ch < opt("paired", 0) ? 1 : 0, 1, 5, 0, 50 }; // paired, online, power, flip, PIR
			m_arrAlias[ch] = "";
		}
		factoryDefaults();
		m_bOnNetwork = opt("setup", 0) == 0;
		if (!m_bOnNetwork)
			m_strSSID = "";
		if (m_opts.containsKey("rec"))
			for (String r : m_opts.get("rec").split(",")) { // yyyyMMddHHmmss+seconds
				Rec rec = new Rec();
				try {
					rec.start = new SimpleDateFormat("yyyyMMddHHmmss").parse(r.substring(0, 14)).getTime();
				} catch (java.text.ParseException e) {
					continue;
				}
				rec.len = Integer.parseInt(r.substring(15));
				rec.path = "/mnt/sd/record/" + r.substring(0, 8) + "/" + r.substring(8, 14) + ".mp4";
				m_arrRec.add(rec);
			}
		Arrays.fill(m_arrPreset, -1);
	}

	private int opt(String key, int def) {
		return m_opts.containsKey(key) ? Integer.parseInt(m_opts.get(key)) : def;
	}

	private void factoryDefaults() {
		m_arrUser = new ArrayList<User>();
		m_arrUser.add(new User(ADMIN_UID, ROLE_ADMIN, m_cols[1], m_cols[2]));
		m_arrParam = new int[] { 2, 128, 128, 128, 128, 0, 0, 0, 50, 50 };
		m_bOSDName = 0;
		m_bOSDTime = 1;
		m_bOSDTempHumi = 0;
		m_strOSDName = "";
		m_strSSID = ms_wifis.isEmpty() ? "" : ms_wifis.get(0)[1];
		m_lClockOffset = 0;
		m_nTimeZone = 0;
		m_bNTP = 1;
		m_strNTPServer = "pool.ntp.org";
		m_arrMail = new String[9];
		Arrays.fill(m_arrMail, "");
		m_nMailPort = 25;
		m_nMailSSL = 0;
		m_arrFtp = new String[] { "", "", "", "/" };
		m_nFtpPort = 21;
		m_nFtpMode = 0;
		m_nFtpTest = 4;
		MSG_GET_ALARM_INFO_RESP alarm = new MSG_GET_ALARM_INFO_RESP();
		alarm.set_md_level(0, 1);
		alarm.set_audio_alarm(false, 1);
		alarm.set_temp_max(40);
		alarm.set_humi_max(90);
		alarm.set_trigger_alone(true);
		alarm.set_io_out_timelen(10);
		alarm.set_presetbit_alarm(false, 1);
		alarm.set_speaker_timelen(10);
		for (int day = 0; day < 7; day++)
			for (int slot = 0; slot < 96; slot++)
				alarm.set15MinutesFlag(day, slot, true);
		m_arrAlarm = alarm.getBytes();
		m_arrAlarm[MSG_GET_ALARM_INFO_RESP.HAS_TEMP_HUMI] = (byte) opt("temphumi", 0);
		m_nSDTotal = opt("sd", 0);
		m_bSDCover = 1;
		m_nSDTimeLen = 5;
		m_bSDRecordTime = 0;
		m_nSDChannel = 0;
	}

	boolean isOnline() {
		return m_nSession == ONLINE;
	}

	boolean isOnNetwork() {
		return m_bOnNetwork;
	}

	/** The camera in setup whose hotspot is the phone's Wi-Fi (the host's WifiManager), or null. */
	static StandInCamera hotspot() {
		Application app = ActivityThread.currentApplication();
		String ssid = app == null ? null
				: ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
		for (StandInCamera cam : all())
			if (!cam.m_bOnNetwork && ssid != null && ssid.contains(cam.m_strDID))
				return cam;
		return null;
	}

	// ---- Wi-Fi setup ----

	/** The camera in setup with this DID (or, did null, the first of the settings file) hears the Wi-Fi name
	 *  and key; with a network of that name and the right key it joins it. The DID that joined, or null. */
	public static String joinNetwork(String ssid, String key, String did) {
		final StandInCamera cam;
		synchronized (StandInCamera.class) {
			StandInCamera found = null;
			for (StandInCamera c : ms_cams.values())
				if (found == null && !c.m_bOnNetwork && (did == null || c.m_strDID.equals(did)))
					found = c;
			String[] net = null;
			for (String[] w : ms_wifis)
				if (w[1].equals(ssid))
					net = w;
			if (found == null || net == null || (!net[2].equals("0") && !(net.length > 4 ? net[4] : "").equals(key)))
				return null;
			cam = found;
			cam.m_bOnNetwork = true;
			cam.m_strSSID = ssid;
			cam.m_lJoined = System.currentTimeMillis();
			System.out.println("stand-in camera " + cam.m_strDID + " joined " + ssid);
			for (SEAT_API.IConfigSuccess l : ms_configOK)
				cam.announce(l);
		}
		return cam.m_strDID;
	}

	/** The first camera in setup that is not a base station (those are set up by sound only) reads the QR
	 *  shown by the app: "ssid=<ssid>\npwd=<key>\nmode=<mode>". The DID that joined, or null. */
	public static String readWifiQR(String text) {
		String ssid = null, key = "", did = null;
		for (String line : text.split("\n")) {
			if (line.startsWith("ssid="))
				ssid = line.substring(5);
			else if (line.startsWith("pwd="))
				key = line.substring(4);
		}
		for (StandInCamera c : all())
			if (did == null && !c.m_bOnNetwork && c.m_nType != 3)
				did = c.m_strDID;
		return ssid == null || did == null ? null : joinNetwork(ssid, key, did);
	}

	/** A SEAT_API listener (on) hears the announcements of the cameras that join, and of those that joined lately. */
	public static synchronized void listenConfigOK(SEAT_API.IConfigSuccess l, boolean on) {
		ms_configOK.remove(l);
		if (!on || l == null)
			return;
		ms_configOK.add(l);
		for (StandInCamera cam : ms_cams.values())
			if (cam.m_lJoined > System.currentTimeMillis() - ANNOUNCE_MS)
				cam.announce(l);
	}

	private void announce(final SEAT_API.IConfigSuccess l) {
		P2PAPI.post(0, new Runnable() {
			public void run() {
				l.toastMsg(m_strDID, m_nType);
			}
		});
	}

	// ---- connection ----

	static void connect(String did, String user, String pwd) {
		P2PAPI.reply(did, -1, 256, status(2), 0);
		StandInCamera cam = find(did);
		if (cam == null || !(cam.m_bOnNetwork || cam == hotspot())) {
			P2PAPI.reply(did, -1, 256, status(cam == null ? 5 : 6), 0);
			return;
		}
		cam.m_strSessUser = user;
		cam.m_strSessPwd = pwd;
		cam.m_nSession = WAITING;
		if (!cam.m_bDown)
			cam.login();
	}

	private void login() {
		User u = user(m_strSessUser);
		if (u == null || !u.pwd.equals(m_strSessPwd)) {
			m_nSession = OFF;
			P2PAPI.reply(m_strDID, -1, 256, status(8), 0);
			return;
		}
		m_nSessRole = u.role;
		m_nSession = ONLINE;
		P2PAPI.reply(m_strDID, -1, 293, deviceInfo(), 0);
		P2PAPI.reply(m_strDID, -1, 256, status(11), 0);
		P2PAPI.reply(m_strDID, -1, 297, jpeg(-1, 1, System.currentTimeMillis()), 0);
		if (m_nType == 3)
			P2PAPI.reply(m_strDID, -1, 481, pairReport(), 0);
	}

	void disconnect() {
		if (m_nSession != OFF)
			P2PAPI.reply(m_strDID, -1, 256, status(4), 0);
		m_nSession = OFF;
		stopStreams();
	}

	private void stopStreams() {
		Arrays.fill(m_arrVideo, false);
		Arrays.fill(m_arrAudio, false);
		Arrays.fill(m_arrTalk, false);
		m_playing = null;
		m_nPtzMove = 0;
	}

	/** The camera sees an alarm (atype bits: 1 GPIO, 2 motion, 4 audio, 8 click, 16 temperature, 32 humidity)
	 *  and, when on a network, tells the push server, which sends it to the phones subscribed to the camera. */
	public static void raiseAlarm(String did, int atype) {
		StandInCamera cam = find(did);
		if (cam != null && cam.m_bOnNetwork)
			com.imn.IMNApi.push(did, atype, System.currentTimeMillis());
	}

	/** Goes down for a moment; the app's session connects again when it is back. */
	private void reboot() {
		m_bDown = true;
		stopStreams();
		if (m_nSession == ONLINE) {
			m_nSession = WAITING;
			P2PAPI.reply(m_strDID, -1, 256, status(4), 0);
		}
		P2PAPI.post(500, new Runnable() {
			public void run() {
				m_bDown = false;
				if (m_nSession == WAITING) {
					P2PAPI.reply(m_strDID, -1, 256, status(2), 0);
					login();
				}
			}
		});
	}

	private static byte[] status(int status) {
		return Buf.bytes(Buf.out().putInt(status));
	}

	private User user(String name) {
		for (User u : m_arrUser)
			if (u.name.equals(name))
				return u;
		return null;
	}

	byte[] searchResp() {
		ByteBuffer b = Buf.out();
		Buf.put(b, m_strDID, Buf.STR);
		Buf.put(b, mac(0), Buf.STR);
		return Buf.bytes(b.putInt(m_nType));
	}

	private String mac(int n) {
		int h = m_strDID.hashCode();
		return String.format("00:1A:%02X:%02X:%02X:%02X", (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF, n);
	}

	private String series() {
		return m_cols[4];
	}

	private byte[] deviceInfo() {
		ByteBuffer b = Buf.out();
		int n = new ArrayList<String>(ms_cams.keySet()).indexOf(m_strDID);
		String[] s = { m_strFirmware, "3.1.0.8", "1.2.0.4", "2018-06-20 10:00:00", "192.168.1." + (100 + n),
				"203.0.113." + (10 + n), mac(0), m_opts.containsKey("vendor") ? m_opts.get("vendor") : "WANSVIEW",
				"SN" + m_strDID.replace("-", ""), "1.0.2", series() };
		for (String v : s)
			Buf.put(b, v, Buf.STR);
		Buf.ints(b, 80, 1, m_nType, opt("channels", 1), m_nSessRole, series().startsWith("X") ? 1 : 0,
				m_nUpgrade > 0 ? 1 : 0, series().equals("L") ? 1 : 2, 258);
		String[] streams = (m_opts.containsKey("streams") ? m_opts.get("streams") : "2,4,0").split(",");
		for (String v : streams)
			b.put(Byte.parseByte(v));
		return Buf.bytes(b);
	}

	/** A picture of what the camera sees: its DID, channel, the time and where the PTZ points. */
	private byte[] jpeg(int ch, int reso, long time) {
		int[] size = FRAME_SIZE[reso >= 0 && reso < FRAME_SIZE.length ? reso : 2];
		int w = size[0], h = size[1];
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x20, 0x40 + 0x30 * Math.max(ch, 0), 0x80));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(0, h - h / 20, (int) (time / 1000 % 60) * w / 60, h / 20);
		g.fillOval(m_nPtzX * (w - h / 10) / 100, m_nPtzY * (h - h / 10) / 100, h / 10, h / 10);
		try {
			g.drawString(m_strDID + " ch" + Math.max(ch, 0), 10, 20);
			g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)), 10, 40);
		} catch (Throwable e) {
			// no fonts on this machine: the picture stays plain
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	private static int i(Object o) {
		return ((Number) o).intValue();
	}

	private void reply(int ch, int msgId, byte[] data) {
		P2PAPI.reply(m_strDID, ch, msgId, data, 0);
	}

	private void result(int ch, int msgId, boolean ok) {
		reply(ch, msgId, Buf.bytes(Buf.out().putInt(ok ? 0 : 1)));
	}

	// ---- requests (id = answer id - 1 for the answers the app names) ----

	void request(int ch, int msgId, Object[] a) {
		ByteBuffer b = Buf.out();
		switch (msgId) {
		case 288: // camera parameters
			Buf.ints(b, m_arrParam);
			Buf.ints(b, 1, m_bOSDName, m_bOSDTime, m_bOSDTempHumi);
			reply(ch, 289, Buf.bytes(Buf.put(b, m_strOSDName, Buf.STR)));
			break;
		case 290: // set the parameters its mask selects
			for (int i = 0; i < PARAM_MASK.length; i++)
				if ((i(a[10]) & PARAM_MASK[i]) != 0)
					m_arrParam[i] = i(a[i]);
			m_arrStreamReso[0] = m_arrParam[0];
			result(ch, 291, true);
			break;
		case 298: // OSD
			m_bOSDName = i(a[10]);
			m_bOSDTime = i(a[11]);
			m_bOSDTempHumi = i(a[12]);
			m_strOSDName = (String) a[13];
			result(ch, 291, true);
			break;
		case 300: // image defaults
			m_arrParam[1] = m_arrParam[2] = m_arrParam[3] = m_arrParam[4] = 128;
			m_arrParam[6] = 0;
			result(ch, 291, true);
			break;
		case 292:
			reply(ch, 293, deviceInfo());
			break;
		case 304:
			reply(ch, 305, Buf.bytes(Buf.put(b, m_strSSID, Buf.STR)));
			break;
		case 306:
			b.putInt(ms_wifis.size());
			for (String[] w : ms_wifis)
				Buf.put(b, w[1], Buf.STR).putInt(Integer.parseInt(w[2])).putInt(Integer.parseInt(w[3]));
			reply(ch, 307, Buf.bytes(b));
			break;
		case 308:
			m_strSSID = (String) a[0];
			m_bOnNetwork = true; // one reached on its hotspot leaves it for this network
			result(ch, 309, true);
			break;
		case 310:
			b.putInt((int) ((System.currentTimeMillis() + m_lClockOffset) / 1000)).putInt(m_nTimeZone).putInt(m_bNTP);
			reply(ch, 311, Buf.bytes(Buf.put(b, m_strNTPServer, Buf.STR)));
			break;
		case 312:
			m_lClockOffset = i(a[0]) * 1000L - System.currentTimeMillis();
			m_nTimeZone = i(a[1]);
			m_bNTP = i(a[2]);
			m_strNTPServer = (String) a[3];
			result(ch, 313, true);
			break;
		case 314:
			Buf.put(b, m_arrMail[0], Buf.STR).putInt(m_nMailPort).putInt(m_nMailSSL);
			for (int i = 1; i < 9; i++)
				Buf.put(b, m_arrMail[i], Buf.STR);
			reply(ch, 315, Buf.bytes(b));
			break;
		case 316: // svr, port, ssl, user, pwd, sender, r1..r4, subject
			m_arrMail[0] = (String) a[0];
			m_nMailPort = i(a[1]);
			m_nMailSSL = i(a[2]);
			for (int i = 1; i < 9; i++)
				m_arrMail[i] = (String) a[i + 2];
			result(ch, 317, true);
			break;
		case 320: {
			User visitor = null;
			for (User u : m_arrUser)
				if (u.role == ROLE_USER && visitor == null)
					visitor = u;
			Buf.put(b, m_arrUser.get(0).name, Buf.STR);
			Buf.put(b, m_arrUser.get(0).pwd, Buf.STR);
			Buf.put(b, visitor == null ? "" : visitor.name, Buf.STR);
			reply(ch, 321, Buf.bytes(Buf.put(b, visitor == null ? "" : visitor.pwd, Buf.STR)));
			break;
		}
		case 322: // visitor, visitor password, admin, admin password
			if (((String) a[2]).isEmpty()) {
				result(ch, 323, false);
				break;
			}
			m_arrUser.get(0).name = (String) a[2];
			m_arrUser.get(0).pwd = (String) a[3];
			if (!((String) a[0]).isEmpty())
				setVisitor((String) a[0], (String) a[1]);
			result(ch, 323, true);
			break;
		case 324:
			Buf.ints(b, m_arrUser.size(), m_nSessRole, user(m_strSessUser) == null ? 0 : user(m_strSessUser).uid);
			for (User u : m_arrUser)
				Buf.put(Buf.put(Buf.ints(b, u.uid, u.role), u.name, Buf.STR), u.pwd, Buf.STR);
			reply(ch, 325, Buf.bytes(b));
			break;
		case 326:
			users(ch, i(a[1]), (String) a[2], (String) a[3], i(a[4]), i(a[5]));
			break;
		case 352:
			for (String v : m_arrFtp)
				Buf.put(b, v, Buf.STR);
			reply(ch, 353, Buf.bytes(Buf.ints(b, m_nFtpPort, m_nFtpMode, 0, 1)));
			break;
		case 354: // svr, user, pwd, dir, port, mode, interval, test, has test
			for (int i = 0; i < 4; i++)
				m_arrFtp[i] = (String) a[i];
			m_nFtpPort = i(a[4]);
			m_nFtpMode = i(a[5]);
			if (i(a[7]) == 1) // the camera logs in to the server it was given
				m_nFtpTest = m_arrFtp[0].isEmpty() ? 1 : m_arrFtp[1].isEmpty() ? 2 : m_nFtpPort <= 0 ? 3 : 0;
			result(ch, 355, true);
			break;
		case 356:
			reply(ch, 357, Buf.bytes(b.putInt(m_nFtpTest)));
			break;
		case 384:
			reply(ch, 385, m_arrAlarm.clone());
			break;
		case 386: {
			byte has = m_arrAlarm[MSG_GET_ALARM_INFO_RESP.HAS_TEMP_HUMI];
			m_arrAlarm = Arrays.copyOf((byte[]) a[0], m_arrAlarm.length);
			m_arrAlarm[MSG_GET_ALARM_INFO_RESP.HAS_TEMP_HUMI] = has;
			result(ch, 387, true);
			break;
		}
		case 400: {
			int streams = 0;
			for (String v : (m_opts.containsKey("streams") ? m_opts.get("streams") : "2,4,0").split(","))
				streams += v.equals("0") ? 0 : 1;
			int used = 0;
			for (Rec r : m_arrRec)
				used += r.len * 64 / 1024 + 1;
			Buf.ints(b, m_bSDCover, m_nSDTimeLen, m_bSDRecordTime, m_nSDTotal > 0 ? 1 : 0, m_nSDTotal, m_nSDTotal - used);
			reply(ch, 401, Buf.bytes(Buf.ints(b, streams > 1 ? streams : 0, m_nSDChannel)));
			break;
		}
		case 402: // cover, length (min), scheduled recording, channel
			boolean ok = m_nSDTotal > 0 && i(a[1]) > 0;
			if (ok) {
				m_bSDCover = i(a[0]);
				m_nSDTimeLen = i(a[1]);
				m_bSDRecordTime = i(a[2]);
				m_nSDChannel = i(a[3]);
			}
			result(ch, 403, ok);
			break;
		case 404:
			m_arrRec.clear();
			break;
		case 260: // video: codec, resolution, channel
			m_arrStreamReso[i(a[2])] = i(a[1]);
			if (i(a[2]) == 0)
				m_arrParam[0] = i(a[1]);
			m_arrVideo[i(a[2])] = true;
			tick(false);
			break;
		case 262:
			m_arrVideo[i(a[0])] = false;
			break;
		case 272: // audio: codec, channel
			m_arrAudio[i(a[1])] = true;
			tick(false);
			break;
		case 274:
			m_arrAudio[i(a[0])] = false;
			break;
		case 276: // talk: one at a time per channel
			boolean busy = m_arrTalk[i(a[0])];
			m_arrTalk[i(a[0])] = true;
			reply(i(a[0]), 277, new byte[] { (byte) (busy ? 1 : 0), (byte) i(a[0]), 0, 0 });
			break;
		case 278:
			m_arrTalk[i(a[0])] = false;
			break;
		case 280: // talk data (A-law) to the speaker
			if (m_arrTalk[i(a[0])])
				m_nTalkBytes += ((byte[]) a[1]).length;
			break;
		case 282: // PTZ: command, argument, channel
			ptz(i(a[0]), i(a[1]));
			break;
		case 422: { // days of a month with recordings
			TreeSet<String> days = new TreeSet<String>();
			for (Rec r : m_arrRec)
				if (new SimpleDateFormat("yyyyMM").format(new Date(r.start)).equals("" + i(a[0])))
					days.add(new SimpleDateFormat("dd").format(new Date(r.start)));
			b.putInt(i(a[0]));
			reply(ch, 423, Buf.bytes(Buf.put(b, String.join(",", days), 2 * Buf.STR)));
			break;
		}
		case 424: // recordings of a day: day, type, page
			recFiles(ch, "" + i(a[0]), i(a[2]));
			break;
		case 426: { // play a recording: only I-frames, from second, path
			Rec r = rec((String) a[2]);
			int result = m_playing != null ? 11 : r == null ? 12 : 0;
			if (result == 0) {
				m_playing = r;
				m_lPlayMs = i(a[1]) * 1000L;
				tick(false);
			}
			reply(ch, 427, Buf.bytes(b.putInt(result)));
			break;
		}
		case 428:
			m_playing = null;
			result(ch, 429, true);
			break;
		case 440: {
			Rec r = rec((String) a[0]);
			m_arrRec.remove(r);
			reply(ch, 441, Buf.bytes(Buf.put(b.putInt(r != null ? 0 : 1), (String) a[0], Buf.STR)));
			break;
		}
		case 448:
			upgrade((String) a[4], i(a[8]));
			break;
		case 450: // cancel, possible while downloading
			boolean canCancel = m_nUpgrade == 1;
			if (canCancel) {
				m_nUpgrade = 0;
				m_nUpgradeGen++;
			}
			reply(ch, 451, Buf.bytes(b.putInt(canCancel ? 0 : 1)));
			break;
		case 344: // push info: the camera's token is with the push server already
			break;
		case 340:
			reboot();
			break;
		case 342:
			factoryDefaults();
			reboot();
			break;
		case 480: // pair the next battery camera that is ready
			for (int free = 0; free < 4 && m_nUnpaired > 0; free++)
				if (m_arrPair[free][0] == 0) {
					m_arrPair[free] = new int[] { 1, 1, 5, 0, 50 };
					m_arrAlias[free] = "";
					m_nUnpaired--;
					break;
				}
			reply(-1, 481, pairReport());
			break;
		case 482:
			b.putInt(i(a[0])).putInt(m_arrPair[i(a[0])][2]);
			reply(i(a[0]), 483, Buf.bytes(Buf.ints(b, m_arrPair[i(a[0])][3], m_arrPair[i(a[0])][4])));
			break;
		case 484: // channel, 0, flip, PIR, ..., mask (2 flip, 4 PIR)
			int c = i(a[0]);
			if ((i(a[11]) & 2) != 0)
				m_arrPair[c][3] = i(a[2]);
			if ((i(a[11]) & 4) != 0)
				m_arrPair[c][4] = i(a[3]);
			result(c, 485, m_arrPair[c][0] == 1);
			break;
		case 486:
			int del = i(a[0]);
			boolean paired = m_arrPair[del][0] == 1;
			m_arrPair[del][0] = 0;
			reply(del, 487, Buf.bytes(Buf.ints(b, paired ? 0 : 1, del)));
			reply(-1, 481, pairReport());
			break;
		case 478:
			int aliasCh = i(a[0]);
			m_arrAlias[aliasCh] = (String) a[1];
			reply(aliasCh, 479, Buf.bytes(Buf.put(Buf.ints(b, 0, aliasCh), m_arrAlias[aliasCh], Buf.STR)));
			reply(-1, 481, pairReport());
			break;
		default:
			System.out.println("stand-in camera " + m_strDID + ": request " + msgId + " not known");
		}
	}

	private Rec rec(String path) {
		for (Rec r : m_arrRec)
			if (r.path.equals(path))
				return r;
		return null;
	}

	/** Answer 425: one page of the day's recordings; extra is the page, or -1 for the last one. */
	private void recFiles(int ch, String day, int page) {
		ArrayList<Rec> list = new ArrayList<Rec>();
		for (Rec r : m_arrRec)
			if (new SimpleDateFormat("yyyyMMdd").format(new Date(r.start)).equals(day))
				list.add(r);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ByteBuffer b = Buf.out();
		int from = Math.min(page * PAGE, list.size()), to = Math.min(from + PAGE, list.size());
		b.putInt(to - from);
		for (Rec r : list.subList(from, to)) {
			Buf.put(b, r.path, Buf.STR);
			Buf.put(b, fmt.format(new Date(r.start)), 32);
			Buf.put(b, fmt.format(new Date(r.start + r.len * 1000L)), 32);
			b.putInt(r.len).putInt(r.len * 64);
		}
		P2PAPI.reply(m_strDID, ch, 425, Buf.bytes(b), to >= list.size() ? -1 : page);
	}

	/** 0 stop, 1-4 move, 48/49 horizontal/vertical cruise, 64 set preset, 65 go to preset. */
	private void ptz(int cmd, int arg) {
		if (cmd == 64 && arg >= 0 && arg < m_arrPreset.length)
			m_arrPreset[arg] = m_nPtzX * 1000 + m_nPtzY;
		else if (cmd == 65 && arg >= 0 && arg < m_arrPreset.length && m_arrPreset[arg] >= 0) {
			m_nPtzX = m_arrPreset[arg] / 1000;
			m_nPtzY = m_arrPreset[arg] % 1000;
		} else if (cmd <= 4 || cmd == 48 || cmd == 49) {
			m_nPtzMove = cmd;
			tick(false);
		}
	}

	/** Every 100 ms while the camera streams or moves: audio each time, video and playback every other. */
	private void tick(boolean bTimer) {
		if (!bTimer) {
			if (!m_bTicking)
				P2PAPI.post(100, new Runnable() {
					public void run() {
						tick(true);
					}
				}, true);
			m_bTicking = true;
			return;
		}
		if (find(m_strDID) != this) // the SDK was closed
			stopStreams();
		long now = System.currentTimeMillis();
		m_nTick++;
		if (m_nPtzMove != 0) {
			int dx = m_nPtzMove == 3 ? -2 : m_nPtzMove == 4 ? 2 : m_nPtzMove == 48 ? m_nCruiseStep : 0;
			int dy = m_nPtzMove == 1 ? -2 : m_nPtzMove == 2 ? 2 : m_nPtzMove == 49 ? m_nCruiseStep : 0;
			m_nPtzX = Math.max(0, Math.min(100, m_nPtzX + dx));
			m_nPtzY = Math.max(0, Math.min(100, m_nPtzY + dy));
			if ((m_nPtzMove == 48 && (m_nPtzX == 0 || m_nPtzX == 100))
					|| (m_nPtzMove == 49 && (m_nPtzY == 0 || m_nPtzY == 100)))
				m_nCruiseStep = -m_nCruiseStep;
		}
		for (int ch = 0; ch < 4; ch++) {
			if (m_arrAudio[ch]) {
				byte[] pcm = new byte[1600];
				for (int i = 0; i < 800; i++, m_nTone++) {
					short v = (short) (6000 * Math.sin(2 * Math.PI * 440 * m_nTone / 8000));
					pcm[2 * i] = (byte) v;
					pcm[2 * i + 1] = (byte) (v >> 8);
				}
				byte[] alaw = new byte[800];
				SE_AudioCodec.SEAudio_Encode(0, pcm, pcm.length, alaw, new int[] { alaw.length });
				P2PAPI.stream(m_strDID, STREAM_HEAD.frame(258, ch, now, STREAM_HEAD.TYPE_AUDIO, alaw));
			}
			if (m_arrVideo[ch] && m_nTick % 2 == 0)
				P2PAPI.stream(m_strDID, STREAM_HEAD.frame(1, ch, now, STREAM_HEAD.TYPE_VIDEO,
						jpeg(ch, m_arrStreamReso[ch], now)));
		}
		Rec play = m_playing;
		if (play != null && m_nTick % 2 == 0) {
			P2PAPI.stream(m_strDID, STREAM_HEAD.frame(1, 0, m_lPlayMs, STREAM_HEAD.TYPE_PLAYBACK,
					jpeg(0, m_arrParam[0], play.start + m_lPlayMs)));
			m_lPlayMs += 200;
			if (m_lPlayMs >= play.len * 1000L) {
				m_playing = null;
				reply(-1, 427, Buf.bytes(Buf.out().putInt(1)));
			}
		}
		boolean more = m_nPtzMove != 0 || m_playing != null;
		for (int ch = 0; ch < 4; ch++)
			more |= m_arrVideo[ch] || m_arrAudio[ch];
		m_bTicking = false;
		if (more)
			tick(false);
	}

	private void setVisitor(String name, String pwd) {
		for (User u : m_arrUser)
			if (u.role == ROLE_USER) {
				u.name = name;
				u.pwd = pwd;
				return;
			}
		m_arrUser.add(new User(nextUid(), ROLE_USER, name, pwd));
	}

	private int nextUid() {
		int uid = ADMIN_UID;
		for (User u : m_arrUser)
			uid = Math.max(uid, u.uid);
		return uid + 1;
	}

	/** op 1 add, 2 delete, 3 edit; answer 327: result, count, op, ..., uid (bytes 16-19). */
	private void users(int ch, int op, String name, String pwd, int role, int uid) {
		User u = null;
		for (User x : m_arrUser)
			if (x.uid == uid)
				u = x;
		int result = 0;
		if (op == 1 && user(name) == null && m_arrUser.size() < 8) {
			uid = nextUid();
			m_arrUser.add(new User(uid, role, name, pwd));
		} else if (op == 2 && u != null && uid != ADMIN_UID)
			m_arrUser.remove(u);
		else if (op == 3 && u != null && (user(name) == null || user(name) == u)) {
			u.name = name;
			u.pwd = pwd;
			if (uid != ADMIN_UID)
				u.role = role;
		} else
			result = 1;
		ByteBuffer b = Buf.out();
		b.put((byte) result).put((byte) 1).put((byte) op).put(new byte[13]).putInt(uid);
		reply(ch, 327, Buf.bytes(b));
	}

	/** Download (progress in steps), then erase and reboot with the new firmware. */
	private void upgrade(final String version, final int size) {
		boolean ok = m_nUpgrade == 0 && version != null && !version.isEmpty();
		result(-1, 449, ok);
		if (!ok)
			return;
		m_nUpgrade = 1;
		m_strUpgradeTo = version;
		upgradeStep(++m_nUpgradeGen, 0, version, size);
	}

	/** Step n of an upgrade, 100 ms after the step before it has been reported (a cancel in between stops it). */
	private void upgradeStep(final int gen, final int n, final String version, final int size) {
		P2PAPI.post(n == 0 ? 0 : 100, new Runnable() {
			public void run() {
				if (gen != m_nUpgradeGen)
					return;
				if (n < 6)
					progress(n == 0 ? 0 : 1, (n - 1) * 25);
				else if (size <= 0) {
					progress(3, 0);
					m_nUpgrade = 0;
					m_nUpgradeGen++;
				} else if (n < 10) {
					m_nUpgrade = 2;
					progress(new int[] { 2, 4, 5, 6 }[n - 6], 100);
				} else {
					m_strFirmware = version;
					m_nUpgrade = 0;
					reboot();
				}
				if (n < 10)
					upgradeStep(gen, n + 1, version, size);
			}
		});
	}

	private void progress(int status, int value) {
		ByteBuffer b = Buf.put(Buf.out(), m_strDID, Buf.STR).putInt(status).putInt(Math.max(value, 0));
		reply(-1, 453, Buf.bytes(Buf.put(b, m_strUpgradeTo, Buf.STR)));
	}

	private byte[] pairReport() {
		ByteBuffer b = Buf.out();
		int n = 0;
		byte[] index = new byte[4];
		for (int c = 0; c < 4; c++)
			if (m_arrPair[c][0] == 1)
				index[n++] = (byte) c;
		b.putInt(n).put(index);
		for (int c = 0; c < 4; c++) {
			Buf.ints(b, c, m_arrPair[c][0] == 1 ? m_arrPair[c][1] : 0, m_arrPair[c][0], m_arrPair[c][2]);
			Buf.put(b, m_arrAlias[c], Buf.STR);
			Buf.put(b, m_arrPair[c][0] == 1 ? "192.168.10." + (20 + c) : "", Buf.STR);
			Buf.put(b, m_arrPair[c][0] == 1 ? mac(c + 1) : "", Buf.STR);
		}
		return Buf.bytes(b);
	}
}
