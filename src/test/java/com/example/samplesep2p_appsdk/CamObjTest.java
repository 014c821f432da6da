/*
 * Connects to a base station through the P2P API and checks what CamObj makes of its pair reports:
 * the pair count, the pair index array, and the sub-camera objects in m_batteryCameraObj. The test
 * class is itself the IAVListener and records every message as camera, id and data. got and last
 * wait for the API to go idle before they read that record. Each test starts from a newly
 * initialised API.
 */
package com.example.samplesep2p_appsdk;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.p2p.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// CamObj's own logic that no job test reaches: the base station's pair report fills and empties its sub-cameras.
@RunWith(RobolectricTestRunner.class)
public class CamObjTest implements IAVListener {
	static final String BS = "WVBS-003001-EEEEE";
	/**
	 * Shared by updateMsg and got, both of which lock it.
	 */
	final ArrayList<Object[]> m_msgs = new ArrayList<Object[]>(); // {camera, msgId, data}

	public void updateMsg(Object cam, int msgId, byte[] data, int len, int extra) {
		synchronized (m_msgs) {
			m_msgs.add(new Object[] { cam, msgId, data });
		}
	}

	public void updateBmpFrame(Object cam, byte[] frame, Bitmap bmp) {
	}

	public void updateFrameInfo(Object cam, int width, int height) {
	}

	public void updateFrameTimestamp(Object cam, long ts, long duration, int frames) {
	}

	@Before
	public void fresh() {
		// Deinit before init, so each test starts from a newly initialised API.
		CamObj.deinitAPI();
		CamObj.initAPI("wansview.p2pwificam.client");
	}

	/** What the camera's IAVListener got of msgId, once its answers are in. */
	ArrayList<byte[]> got(Object cam, int msgId) throws Exception {
		// Waiting for idle first puts the answers to requests already sent into the record before
		// it is read.
		P2PAPI.waitIdle();
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		synchronized (m_msgs) {
			for (Object[] m : m_msgs)
				if (m[0] == cam && m[1].equals(msgId))
					list.add((byte[]) m[2]);
		}
		return list;
	}

	byte[] last(Object cam, int msgId) throws Exception {
		ArrayList<byte[]> list = got(cam, msgId);
		// Returns null when no message of that id came for this camera.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	CamObj connect(String did, String pwd) throws Exception {
		CamObj cam = new CamObj(RuntimeEnvironment.getApplication());
		cam.setDid(did);
		cam.setUser("admin");
		cam.setPwd(pwd);
		cam.regAVListener(this);
		cam.connectDev();
		// connectDev only starts the connection; waiting for idle lets it finish and the first
		// pair report arrive.
		P2PAPI.waitIdle();
		return cam;
	}

	@Test
	public void baseStationPairReportFillsTheSubCameras() throws Exception {
		CamObj bs = connect(BS, "123456");
		assertEquals(2, bs.getnBatteryCameraPairNum());
		// The first count entries hold the paired channel numbers, here 0 and 1, and the rest are
		// 0.
		assertEquals("[0, 1, 0, 0]", Arrays.toString(bs.getArrPairIndex()));
		// Sub-cameras sit in m_batteryCameraObj by channel and carry the base station's DID.
		CamObj sub = bs.m_batteryCameraObj[1];
		assertEquals(BS, sub.getDid());
		assertEquals(1, sub.getBatteryCameraStatus());
		assertNull(bs.m_batteryCameraObj[2]);
		// The sub-camera needs its own listener, because answers for channel 1 are reported
		// against it, not against bs.
		sub.regAVListener(this);
		bs.getBatteryParam((byte) 1);
		assertEquals(1, new MSG_BATTERY_CAM_GET_PARAM_RESP(last(sub, 483)).getByt_nChannelCam());

		bs.startPairBatteryCamera();
		P2PAPI.waitIdle();
		assertEquals(3, bs.getnBatteryCameraPairNum());
		assertNotNull(bs.m_batteryCameraObj[2]);
		// Deleting channel 0 empties its slot and shifts the index array, leaving channels 1 and 2
		// in front.
		bs.delBatteryCamera((byte) 0);
		assertEquals(0, new MSG_BATTERY_CAM_DEL_CHANNEL_RESP(last(bs, 487)).getByt_nResult());
		assertEquals(2, bs.getnBatteryCameraPairNum());
		assertNull(bs.m_batteryCameraObj[0]);
		assertEquals("[1, 2]", Arrays.toString(Arrays.copyOf(bs.getArrPairIndex(), 2)));
		assertEquals(2, got(sub, 481).size()); // pairing and deleting each send a new report, also to the sub-camera
	}
}
