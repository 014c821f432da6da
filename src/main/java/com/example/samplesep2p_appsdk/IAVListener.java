package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;

/** What a camera (CamObj) tells the screens that listen on it; called on the SDK's thread. */
public interface IAVListener {
	/** A message of the camera: msgId, its payload and length, and a message-specific value. */
	void updateMsg(Object cam, int nMsgID, byte[] pMsg, int nMsgLen, int nExtra);

	/** A video frame: I420 bytes (width * height * 3 / 2) and the same picture as a Bitmap. */
	void updateBmpFrame(Object cam, byte[] frame, Bitmap bmp);

	/** The size of the frames that follow; called before the first frame and when it changes. */
	void updateFrameInfo(Object cam, int width, int height);

	/** Playback position of an SD-card recording; displayFrames 0 when it has ended. */
	void updateFrameTimestamp(Object cam, long timestamp, long duration, int displayFrames);
}
