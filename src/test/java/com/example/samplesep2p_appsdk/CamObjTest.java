package com.example.samplesep2p_appsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.p2p.*;
import com.smarteye.SEAT_API;
import com.utility.Convert;
import com.utility.FILE_INFO;
import com.utility.SE_MP4;
import com.utility.SE_UpgApi;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvarex.p2pipcam.bean.RecFileInfo;

@RunWith(RobolectricTestRunner.class)
public class CamObjTest implements IAVListener, CallbackService.IMsg, CamObj.IShowposition, CamObj.IShowLastposition,
		SEAT_API.IConfigSuccess {
	static final String IPC = "WVCA-001001-AAAAA", BS = "WVBS-003001-EEEEE";
	static final String SETUP_IPC = "WVCD-001004-GGGGG", SETUP_BS = "WVBS-003002-FFFFF";
	final ArrayList<Object[]> m_msgs = new ArrayList<Object[]>(); // {source, msgId or kind, data, extra}

	void log(Object source, Object key, byte[] data, int extra) {
		synchronized (m_msgs) {
			m_msgs.add(new Object[] { source, key, data, extra });
		}
	}

	public void updateMsg(Object cam, int msgId, byte[] data, int len, int extra) {
		log(cam, msgId, data, extra);
	}

	public void onMsg(String did, int msgId, byte[] data, int len, int extra) {
		log(did, msgId, data, extra);
	}

	public void updateBmpFrame(Object cam, byte[] frame, Bitmap bmp) {
		log(cam, "frame", frame, bmp.getWidth() * 10000 + bmp.getHeight());
	}

	public void updateFrameInfo(Object cam, int width, int height) {
		log(cam, "info", null, width * 10000 + height);
	}

	public void updateFrameTimestamp(Object cam, long ts, long duration, int frames) {
		log(cam, "ts", null, frames);
	}

	public void show(long sec) {
		log(this, "show", null, (int) sec);
	}

	public void showlast() {
		log(this, "last", null, 0);
	}

	public void toastMsg(String did, int deviceType) {
		log(this, "joined", did.getBytes(), deviceType);
	}

	@Before
	public void fresh() {
		CamObj.deinitAPI();
		CamObj.initAPI("wansview.p2pwificam.client");
		CallbackService.regIMsg(this);
	}

	@After
	public void done() {
		CallbackService.unregIMsg(this);
	}

	/** What IAVListener (source CamObj) or IMsg (source DID) got of msgId (or of a kind of call). */
	ArrayList<Object[]> seen(Object source, Object key) {
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		synchronized (m_msgs) {
			for (Object[] m : m_msgs)
				if (m[0].equals(source) && m[1].equals(key))
					list.add(m);
		}
		return list;
	}

	ArrayList<byte[]> got(Object source, Object key) throws Exception {
		P2PAPI.waitIdle();
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		for (Object[] m : seen(source, key))
			list.add((byte[]) m[2]);
		return list;
	}

	/** Waits (streams do not count for waitIdle) until n of them came. */
	ArrayList<Object[]> await(Object source, Object key, int n) throws Exception {
		for (int i = 0; i < 300 && seen(source, key).size() < n; i++)
			Thread.sleep(50);
		return seen(source, key);
	}

	byte[] last(Object source, Object key) throws Exception {
		ArrayList<byte[]> list = got(source, key);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	CamObj connect(String did, String pwd) throws Exception {
		CamObj cam = new CamObj(RuntimeEnvironment.getApplication());
		cam.setDid(did);
		cam.setUser("admin");
		cam.setPwd(pwd);
		cam.regAVListener(this);
		cam.regAVListener(this);
		cam.connectDev();
		P2PAPI.waitIdle();
		return cam;
	}

	ArrayList<Integer> statuses(CamObj cam) throws Exception {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (byte[] b : got(cam, 256))
			list.add(new MSG_CONNECT_STATUS(b).getConnectStatus());
		return list;
	}

	@Test
	public void connectRightWrongPasswordAndUnknownDid() throws Exception {
		CamObj cam = connect(IPC, "123456");
		assertEquals("[2, 11]", statuses(cam).toString());
		assertEquals(11, cam.getStatus());
		assertEquals(2, got(IPC, 256).size());
		assertEquals("X1", cam.getProductSeriesStr());
		assertTrue(cam.isAdmin());
		Bitmap thumb = BitmapFactory.decodeByteArray(last(cam, 297), 0, last(cam, 297).length);
		assertEquals(320, thumb.getWidth());

		CamObj wrong = connect("WVCB-001002-BBBBB", "123456");
		assertEquals("[2, 8]", statuses(wrong).toString());
		CamObj unknown = connect("WVZZ-999999-ZZZZZ", "123456");
		assertEquals("[2, 5]", statuses(unknown).toString());
		assertEquals(-1, unknown.getCameraParam());
	}

	TreeMap<String, Integer> search() throws Exception {
		final TreeMap<String, Integer> found = new TreeMap<String, Integer>();
		CallbackService.setLANSearchInterface(new CallbackService.ILANSearch() {
			public void onLANSearch(byte[] data, int len) {
				found.put(new SEARCH_RESP(data).getDID(), new SEARCH_RESP(data).getnDeviceType());
			}
		});
		CamObj.startSearchInLAN();
		P2PAPI.waitIdle();
		assertTrue(found.isEmpty()); // answers come on the main thread
		shadowOf(Looper.getMainLooper()).idle();
		CallbackService.setLANSearchInterface(null);
		return found;
	}

	@Test
	public void lanSearchFindsTheListedCamerasOnTheNetwork() throws Exception {
		assertEquals("{WVBS-003001-EEEEE=3, WVCA-001001-AAAAA=0, WVCB-001002-BBBBB=0, WVCC-001003-CCCCC=0, "
				+ "WVNV-002001-DDDDD=1}", search().toString());
	}

	@Test
	public void camerasInSetupJoinByQROrWaveWithTheRightKeyThenAnnounceAndAreFound() throws Exception {
		assertEquals(SETUP_IPC, StandInCamera.readWifiQR("ssid=Guest\npwd=\nmode=0")); // base stations hear sound only
		SEAT_API seat = new SEAT_API();
		seat.setConfigSuccess(this);
		seat.SEAT_SetCallbackConfigOK(1); // hears the camera that joined lately
		assertEquals("[2, 6]", statuses(connect(SETUP_BS, "123456")).toString()); // not online yet
		seat.SEAT_WriteSSIDWiFi(1, 0, "HomeNet".getBytes(), 7, "wrong".getBytes(), 5, 9, null);
		P2PAPI.waitIdle();
		assertEquals(1, seen(this, "joined").size());
		String custom = "did=" + SETUP_BS + ";";
		seat.SEAT_SmartlinkSend("HomeNet".getBytes(), 7, "homepass1".getBytes(), 9, custom.getBytes(), custom.length());
		P2PAPI.waitIdle();
		ArrayList<Object[]> joined = seen(this, "joined");
		assertEquals(SETUP_IPC + " 0 " + SETUP_BS + " 3", new String((byte[]) joined.get(0)[2]) + " " + joined.get(0)[3]
				+ " " + new String((byte[]) joined.get(1)[2]) + " " + joined.get(1)[3]);
		assertEquals(0, (int) search().get(SETUP_IPC));
		assertEquals("[2, 11]", statuses(connect(SETUP_BS, "123456")).toString());
	}

	@Test
	public void cameraParamsSetOnlyWhatTheMaskSelects() throws Exception {
		CamObj cam = connect(IPC, "123456");
		cam.getCameraParam();
		MSG_GET_CAMERA_PARAM_RESP before = new MSG_GET_CAMERA_PARAM_RESP(last(cam, 289));
		assertEquals(128, before.getnBright());
		cam.setCameraParam(4, 200, 30, 0, 0, 1, 3, 2, 77, 66, 2 | 64);
		assertEquals(0, last(IPC, 291)[0]);
		cam.getCameraParam();
		MSG_GET_CAMERA_PARAM_RESP after = new MSG_GET_CAMERA_PARAM_RESP(last(cam, 289));
		assertEquals(200, after.getnBright());
		assertEquals(1, after.getnMode());
		assertEquals(before.getnResolution(), after.getnResolution());
		assertEquals(before.getnContrast(), after.getnContrast());
		assertEquals(before.getnFlip(), after.getnFlip());
		assertEquals(before.getByt_nMICVolume(), after.getByt_nMICVolume());
		assertEquals(before.getByt_nSPKVolume(), after.getByt_nSPKVolume());
	}

	USER_INFO[] users(CamObj cam) throws Exception {
		cam.getUserInfo2();
		return new MSG_GET_USER_INFO2_RESP(last(IPC, 325)).getArrUserInfo();
	}

	@Test
	public void usersAddEditDelete() throws Exception {
		CamObj cam = connect(IPC, "123456");
		USER_INFO[] list = users(cam);
		assertEquals(1, list.length);
		assertEquals(10001, list[0].getnUserID());
		assertEquals(CamObj.X_ROLE_ID_ADMIN, list[0].getnUserRoleID());

		cam.setUserInfo2(1, 1, "tom", "tompass1", CamObj.X_ROLE_ID_USER, 0);
		byte[] added = last(IPC, 327);
		assertEquals(0, added[0]);
		int uid = Convert.byteArrayToInt_Little(Arrays.copyOfRange(added, 16, 20));
		cam.setUserInfo2(1, 3, "tim", "timpass1", CamObj.X_ROLE_ID_GUEST, uid);
		assertEquals(0, last(IPC, 327)[0]);
		list = users(cam);
		assertEquals("tim timpass1 " + CamObj.X_ROLE_ID_GUEST + " " + uid, list[1].getUserName() + " "
				+ list[1].getUserPwd() + " " + list[1].getnUserRoleID() + " " + list[1].getnUserID());

		cam.setUserInfo2(1, 2, "admin", "123456", CamObj.X_ROLE_ID_ADMIN, 10001);
		assertEquals(1, last(IPC, 327)[0]); // the first admin stays
		cam.setUserInfo2(1, 2, "tim", "timpass1", CamObj.X_ROLE_ID_GUEST, uid);
		assertEquals(0, last(IPC, 327)[0]);
		assertEquals(1, users(cam).length);
	}

	@Test
	public void sdCardAndFtpRoundTrips() throws Exception {
		CamObj cam = connect(IPC, "123456");
		cam.setSDcardInfo(1, 10, 1, 2);
		assertEquals(0, last(IPC, 0x193)[0]);
		cam.getSDCardInfo();
		MSG_GET_SDCARD_REC_PARAM_RESP sd = new MSG_GET_SDCARD_REC_PARAM_RESP(last(IPC, 0x191));
		assertEquals("1 7580 10 1 3 2", sd.getnSDCardStatus() + " " + sd.getnSDTotalSpace() + " "
				+ sd.getnRecordTimeLen() + " " + sd.getbRecordTime() + " " + sd.getTotalChannel() + " " + sd.getnCurChannel());

		cam.setFTPInfo("ftp.home", "cam", "secret", "/up", 2121, 1, 5, 1, 1);
		assertEquals(0, last(IPC, 355)[0]);
		cam.getFTPInfo();
		MSG_GET_FTP_INFO_RESP ftp = new MSG_GET_FTP_INFO_RESP(last(IPC, 353));
		assertEquals("ftp.home cam secret /up 2121 1 1", ftp.getFTPSvr() + " " + ftp.getUser() + " " + ftp.getPwd()
				+ " " + ftp.getDir() + " " + ftp.getnPort() + " " + ftp.getnMode() + " " + ftp.getnHastestFunction());
		cam.getTestFTP();
		assertEquals(0, last(IPC, 357)[0]);
		cam.setFTPInfo("ftp.home", "", "", "/", 21, 0, 5, 1, 1);
		cam.getTestFTP();
		assertEquals(2, last(IPC, 357)[0]);
	}

	@Test
	public void alarmEveryFieldRoundTripsAndCloneIsDeep() throws Exception {
		CamObj cam = connect(IPC, "123456");
		MSG_GET_ALARM_INFO_RESP set = new MSG_GET_ALARM_INFO_RESP();
		set.set_io_in_alarm(true);
		set.set_io_in_level(true);
		for (int i = 0; i < 4; i++) {
			set.set_md_alarm(i, i % 2 == 0);
			set.set_md_level(i, i % 3);
			set.set_md_xywh(i, 10, 20, 300, 400);
		}
		set.set_audio_alarm(true, 2);
		set.set_temp_alarm(true);
		set.set_humi_alarm(true);
		set.set_temp_min(-20);
		set.set_temp_max(45);
		set.set_humi_min(10);
		set.set_humi_max(80);
		set.set_trigger_alone(false);
		set.set_pic_to_email(true);
		set.set_pic_to_ftp(true);
		set.set_record_to_ftp(false);
		set.set_pic_to_sd(true);
		set.set_record_to_sd(true);
		set.set_io_out(true);
		set.set_io_out_timelen(25);
		set.set_presetbit_alarm(true, 7);
		set.set_speaker_alarm(true);
		set.set_speaker_timelen(15);
		for (int day = 0; day < 7; day++)
			for (int slot = 0; slot < 96; slot++)
				set.set15MinutesFlag(day, slot, (day + slot) % 3 == 0);
		cam.setAlarmInfo(set.getBytes());
		assertEquals(0, last(cam, 387)[0]);
		cam.getAlarmInfo();
		MSG_GET_ALARM_INFO_RESP got = new MSG_GET_ALARM_INFO_RESP();
		got.setData(last(cam, 385));
		assertTrue(got.is_io_in_alarm() && got.is_io_in_level() && got.is_audio_alarm() && got.is_temp_alarm()
				&& got.is_humi_alarm() && got.is_trigger_join() && !got.is_trigger_alone() && got.is_pic_to_email()
				&& got.is_pic_to_ftp() && !got.is_record_to_ftp() && got.is_pic_to_sd() && got.is_record_to_sd()
				&& got.is_io_out() && got.is_presetbit_alarm() && got.is_speaker_alarm() && got.getbHasTempHumiFunction());
		for (int i = 0; i < 4; i++)
			assertEquals(i % 2 == 0 ? i % 3 : -1 - i % 3, got.get_md_alarm(i) ? got.get_md_level(i) : -1 - got.get_md_level(i));
		assertEquals("2 -20 45 10 80 25 7 15", got.get_audio_level() + " " + got.get_temp_min() + " " + got.get_temp_max()
				+ " " + got.get_humi_min() + " " + got.get_humi_max() + " " + got.get_io_out_timelen() + " "
				+ got.get_presetbit() + " " + got.get_speaker_timelen());
		for (int day = 0; day < 7; day++)
			for (int slot = 0; slot < 96; slot++)
				assertEquals((day + slot) % 3 == 0, got.get15MinutesFlag(day, slot));

		MSG_GET_ALARM_INFO_RESP copy = (MSG_GET_ALARM_INFO_RESP) got.clone();
		copy.set_io_out(false);
		copy.set15MinutesFlag(0, 0, false);
		assertTrue(got.is_io_out() && got.get15MinutesFlag(0, 0));
	}

	@Test
	public void firmwareUpgradeRunsToStatus6AndComesBackWithTheNewVersion() throws Exception {
		CamObj cam = connect(IPC, "123456");
		assertEquals("4.1.2.10", cam.getFWDdnsAppVer());
		JSONObject login = upg(null, 0, "{\"request\":\"login\", \"user\":\"app\", \"password\":\"app\",\"manu_id\":\""
				+ cam.getM_strVendor() + "\"}");
		JSONObject fw = upgQuery(login, cam);
		assertEquals("0 4.1.3.0", fw.getInt("status") + " " + fw.getString("fw_version_will"));
		cam.updateFirm(fw.getString("ftp_ip"), fw.getInt("ftp_port"), fw.getString("ftp_username"),
				fw.getString("ftp_passwd"), fw.getString("fw_version_will"), fw.getString("fw_built_time"),
				fw.getString("fw_crc_value"), fw.getString("fw_path_on_serv") + "/" + fw.getString("fw_filename"),
				fw.getInt("fw_size"));
		P2PAPI.waitIdle();
		assertEquals(0, last(IPC, 449)[0]);
		ArrayList<Integer> steps = new ArrayList<Integer>();
		for (byte[] b : got(IPC, 453))
			steps.add(new MSG_REMOTE_UPGRADE_PROGRESS(b).getnStatus());
		assertEquals("[0, 1, 1, 1, 1, 1, 2, 4, 5, 6]", steps.toString());
		assertEquals(6, cam.getUpdate_status());
		assertEquals("[2, 11, 4, 2, 11]", statuses(cam).toString());
		assertEquals("4.1.3.0", cam.getFWDdnsAppVer());
		assertEquals(0, cam.getnModeOfDevice());
		assertEquals(-4, upgQuery(login, cam).getInt("status")); // now the newest
	}

	JSONObject upg(String ip, int port, String json) throws Exception {
		byte[] buf = new byte[4096];
		assertTrue(SE_UpgApi.upg_sendReq(ip, port, json, buf, buf.length, 3000) > 0);
		return new JSONObject(SE_UpgApi.bytesToString(buf));
	}

	JSONObject upgQuery(JSONObject login, CamObj cam) throws Exception {
		return upg(login.getString("upg_serv_ip"), login.getInt("upg_serv_port"), new JSONObject()
				.put("request", "q_upg_pack").put("user", "app").put("password", "app").put("manu_id", cam.getM_strVendor())
				.put("dev_sn", cam.getChSn()).put("did", cam.getDid()).put("fw_version_now", cam.getFWDdnsAppVer())
				.put("web_version_now", cam.getChFwddns_web_ver()).toString());
	}

	@Test
	public void baseStationPairReportFillsTheSubCameras() throws Exception {
		CamObj bs = connect(BS, "123456");
		assertEquals(2, bs.getnBatteryCameraPairNum());
		assertEquals("[0, 1, 0, 0]", Arrays.toString(bs.getArrPairIndex()));
		CamObj sub = bs.m_batteryCameraObj[1];
		assertEquals(BS, sub.getDid());
		assertEquals(1, sub.getBatteryCameraStatus());
		assertNull(bs.m_batteryCameraObj[2]);
		sub.regAVListener(this);
		bs.getBatteryParam((byte) 1);
		assertEquals(1, new MSG_BATTERY_CAM_GET_PARAM_RESP(last(sub, 483)).getByt_nChannelCam());

		bs.startPairBatteryCamera();
		P2PAPI.waitIdle();
		assertEquals(3, bs.getnBatteryCameraPairNum());
		assertNotNull(bs.m_batteryCameraObj[2]);
		bs.delBatteryCamera((byte) 0);
		assertEquals(0, new MSG_BATTERY_CAM_DEL_CHANNEL_RESP(last(bs, 487)).getByt_nResult());
		assertEquals(2, bs.getnBatteryCameraPairNum());
		assertNull(bs.m_batteryCameraObj[0]);
		assertEquals("[1, 2]", Arrays.toString(Arrays.copyOf(bs.getArrPairIndex(), 2)));
		assertEquals(2, got(sub, 481).size()); // pairing and deleting each send a new report, also to the sub-camera
	}

	@Test
	public void liveVideoFramesSnapshotAndRecording() throws Exception {
		CamObj cam = connect(IPC, "123456");
		cam.reqStartAudio(cam.getm_nCurAudioCodecID(), 0);
		cam.startVideo(cam.getm_nCurVideoCodecID(), 2, 0);
		assertFalse(cam.isStartVideo()); // false: started
		ArrayList<Object[]> frames = await(cam, "frame", 3);
		assertEquals(6400480, seen(cam, "info").get(0)[3]);
		assertEquals(640 * 480 * 3 / 2, ((byte[]) frames.get(0)[2]).length);
		assertEquals(6400480, frames.get(2)[3]);

		assertEquals(0, cam.getSnapshot(0, false));
		File[] pics = new File(Environment.getExternalStorageDirectory(), "IPcamer/pic/" + IPC).listFiles();
		assertTrue(pics[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.jpg") && pics[0].length() > 0);

		cam.startStopRecord();
		assertTrue(cam.m_isRecording);
		await(cam, "frame", frames.size() + 5);
		cam.startStopRecord();
		assertFalse(cam.m_isRecording);
		cam.stopVideo(0);
		File rec = new File(Environment.getExternalStorageDirectory(), "IPcamer/video").listFiles()[0];
		assertTrue(rec.getName().startsWith(IPC + "!"));
		int[] h = new int[1];
		SE_MP4.SEMP4Read_Create(h);
		assertEquals(0, SE_MP4.SEMP4Read_OpenMp4File(h[0], rec.getPath(), new FILE_INFO()));
		byte[] buf = new byte[640 * 480 * 4];
		STREAM_HEAD head = new STREAM_HEAD();
		int video = 0, audio = 0;
		while (SE_MP4.SEMP4Read_ReadOneFrame(h[0], buf, buf.length) > 0) {
			head.setData(buf);
			if (head.getCodecID() == 1)
				video += BitmapFactory.decodeByteArray(buf, 24, head.getStreamDataLen()).getWidth() == 640 ? 1 : 0;
			audio += head.getCodecID() == 258 ? 1 : 0;
		}
		SE_MP4.SEMP4Read_Destroy(h);
		assertTrue(video >= 4 && audio >= 8);
	}

	@Test
	public void talkIsOneAtATime() throws Exception {
		CamObj cam = connect(IPC, "123456");
		cam.reqStartTalk(0);
		assertEquals(0, last(cam, 277)[0]);
		cam.reqStartTalk(0);
		assertEquals(1, last(cam, 277)[0]); // busy
		cam.reqStopTalk(0);
		cam.reqStartTalk(0);
		assertEquals(0, last(cam, 277)[0]);
	}

	@Test
	public void sdCardRecordingsDaysPagesDeleteAndPlayback() throws Exception {
		CamObj cam = connect(IPC, "123456");
		cam.getRemote_rec_day_by_yyyymm(202401, 3);
		assertEquals("05", new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(last(cam, 423)).getnChDay());
		cam.getRemote_rec_file_by_yyyymmdd(20240105, 3, true);
		P2PAPI.waitIdle();
		assertEquals(4, cam.getRecFileInfoList().size());
		cam.getRemote_rec_file_by_yyyymmdd(-1, 3, false);
		P2PAPI.waitIdle();
		assertEquals("[0, -1]", extras(cam, 425).toString()); // a page, then the last one
		assertEquals(5, cam.getRecFileInfoList().size());

		String first = cam.getRecFileInfoList().get(0).getChFilePath();
		cam.delSdcardPlayback(first);
		assertEquals(first, new MSG_DEL_REMOTE_REC_FILE_RESP(last(cam, 441)).getchFilepath());
		cam.getRemote_rec_file_by_yyyymmdd(20240105, 3, true);
		P2PAPI.waitIdle();
		assertEquals(4, cam.getRecFileInfoList().size());

		RecFileInfo shortOne = cam.getRecFileInfoList().get(3);
		assertEquals(3, shortOne.getnTimeLen_sec());
		cam.setiShowposition(this);
		cam.setiShowLastposition(this);
		cam.startPlayback(0, 1, shortOne.getChFilePath());
		assertEquals(0, new MSG_START_PLAY_REC_FILE_RESP(last(cam, 427)).getnResult());
		await(this, "last", 1);
		ArrayList<Object[]> ts = seen(cam, "ts");
		assertTrue(ts.size() >= 5 && (Integer) ts.get(0)[3] == 1 && (Integer) ts.get(ts.size() - 1)[3] == 0);
		assertEquals(2, seen(this, "show").get(ts.size() - 2)[3]); // the last frames are in second 2
	}

	ArrayList<Integer> extras(Object source, int msgId) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Object[] m : seen(source, msgId))
			list.add((Integer) m[3]);
		return list;
	}
}
