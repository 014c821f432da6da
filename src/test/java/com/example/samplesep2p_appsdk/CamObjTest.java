package com.example.samplesep2p_appsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.p2p.*;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CamObjTest implements IAVListener, CallbackService.IMsg {
	static final String IPC = "WVCA-001001-AAAAA", BS = "WVBS-003001-EEEEE";
	final ArrayList<Object[]> m_msgs = new ArrayList<Object[]>(); // {source, msgId, data, extra}

	public void updateMsg(Object cam, int msgId, byte[] data, int len, int extra) {
		synchronized (m_msgs) {
			m_msgs.add(new Object[] { cam, msgId, data, extra });
		}
	}

	public void onMsg(String did, int msgId, byte[] data, int len, int extra) {
		synchronized (m_msgs) {
			m_msgs.add(new Object[] { did, msgId, data, extra });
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
		CamObj.deinitAPI();
		CamObj.initAPI("wansview.p2pwificam.client");
		CallbackService.regIMsg(this);
	}

	@After
	public void done() {
		CallbackService.unregIMsg(this);
	}

	/** Messages msgId seen by IAVListener (source CamObj) or IMsg (source DID). */
	ArrayList<byte[]> got(Object source, int msgId) throws Exception {
		P2PAPI.waitIdle();
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		synchronized (m_msgs) {
			for (Object[] m : m_msgs)
				if (m[0].equals(source) && (Integer) m[1] == msgId)
					list.add((byte[]) m[2]);
		}
		return list;
	}

	byte[] last(Object source, int msgId) throws Exception {
		ArrayList<byte[]> list = got(source, msgId);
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
}
