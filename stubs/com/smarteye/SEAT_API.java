// Stand-in for the camera maker's sound-wave / smartlink Wi-Fi setup library (com.smarteye). What it sends (the
// Wi-Fi name and key, and the camera's DID when the caller gives one) is heard by the stand-in camera in setup
// (com.p2p.StandInCamera.joinNetwork); no sound is played. The cameras that join announce themselves: the
// IConfigSuccess listener set here hears them while SEAT_SetCallbackConfigOK(1) is on.
package com.smarteye;

import com.p2p.StandInCamera;

import java.nio.charset.StandardCharsets;

public class SEAT_API {
	/** Called on the library's thread when a camera reports that it has joined the network. */
	public interface IConfigSuccess {
		void toastMsg(String did, int deviceType);
	}

	private IConfigSuccess m_configSuccess = null;
	private boolean m_bConfigOK = false;

	public static int SEAT_Init2(String strPackageName, int nSdkVersion) {
		return 0;
	}

	public static int SEAT_GetSdkVer(byte[] buf, int nLen) {
		return 0x01000000; // 1.0.0.0
	}

	public int SEAT_Init(int nSampleRate, int nChannels) {
		return 0;
	}

	public int SEAT_DeInit() {
		SEAT_SetCallbackConfigOK(0);
		return 0;
	}

	public int SEAT_Create(int[] pHandle, int p2, int p3) {
		pHandle[0] = 1;
		return 0;
	}

	public int SEAT_Destroy(int[] pHandle) {
		pHandle[0] = 0;
		return 0;
	}

	public int SEAT_SetCallback(int nHandle, int nInterval) {
		return 0;
	}

	public void setConfigSuccess(IConfigSuccess listener) {
		m_configSuccess = listener;
		StandInCamera.listenConfigOK(listener, m_bConfigOK);
	}

	public int SEAT_SetCallbackConfigOK(int bOn) {
		m_bConfigOK = bOn == 1;
		if (m_configSuccess != null)
			StandInCamera.listenConfigOK(m_configSuccess, m_bConfigOK);
		return 0;
	}

	// The sound is not played: Start, Stop and ForceStop have nothing to do.
	public int SEAT_Start(int nHandle) {
		return 0;
	}

	public int SEAT_Stop(int nHandle) {
		return 0;
	}

	public int SEAT_ForceStop(int nHandle) {
		return 0;
	}

	private static String str(byte[] b, int nLen) {
		return b == null ? null : new String(b, 0, Math.min(nLen, b.length), StandardCharsets.UTF_8);
	}

	/** The Wi-Fi name, key and security mode as sound. */
	public int SEAT_WriteSSIDWiFi(int nHandle, int nAppType, byte[] ssid, int nSSIDLen, byte[] pwd, int nPwdLen,
			int nSecMode, byte[] mac) {
		StandInCamera.joinNetwork(str(ssid, nSSIDLen), str(pwd, nPwdLen), null);
		return 0;
	}

	/** Like SEAT_WriteSSIDWiFi, with the DID of the camera meant (or null). */
	public int SEAT_WriteSSIDWiFi2(int nHandle, int nType, byte[] ssid, int nSSIDLen, byte[] pwd, int nPwdLen,
			int nSecMode, byte[] mac, byte[] did, int nDIDLen) {
		String strDID = str(did, nDIDLen);
		StandInCamera.joinNetwork(str(ssid, nSSIDLen), str(pwd, nPwdLen),
				strDID == null || strDID.isEmpty() ? null : strDID);
		return 0;
	}

	public int SEAT_SmartlinkStart(int nMode) {
		return 0;
	}

	/** The Wi-Fi name and key by smartlink; custom may name the camera meant: "did=<DID>;". */
	public int SEAT_SmartlinkSend(byte[] ssid, int nSSIDLen, byte[] pwd, int nPwdLen, byte[] custom, int nCustomLen) {
		String strCustom = str(custom, nCustomLen), strDID = null;
		if (strCustom != null && strCustom.startsWith("did="))
			strDID = strCustom.substring(4, strCustom.indexOf(';') > 0 ? strCustom.indexOf(';') : strCustom.length());
		StandInCamera.joinNetwork(str(ssid, nSSIDLen), str(pwd, nPwdLen), strDID);
		return 0;
	}

	public int SEAT_SmartlinkStop() {
		return 0;
	}
}
