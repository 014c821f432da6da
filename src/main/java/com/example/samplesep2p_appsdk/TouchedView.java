/*
 * Draws each frame Bitmap that a camera hands over through IAVListener, stretched over the whole
 * view, and turns gestures into callbacks and PTZ moves. attachCamera registers the view with a
 * CamObj and shows the loading widgets. The first frame after that hides the widgets on the UI
 * thread, and each frame asks for a redraw. Frames arrive on the SDK's thread and onDraw reads
 * them on the UI thread through the volatile m_bmpFrame. A long enough fling sends a direction
 * command to the attached camera, then a delayed command 0 to the same camera and channel.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/** Shows a camera's MJPEG video: the Bitmap of each frame. Tap, double tap, and a fling moves the PTZ. */
public class TouchedView extends View implements IAVListener {
	/**
	 * Delay between the direction command a fling sends and the command 0 that follows it.
	 */
	private static final int PTZ_ONE_STEP_TIME_MS = 500;
	public ProgressBar m_objProgressBar = null;
	public LinearLayout m_objLLayout = null;
	private CamObj m_curCamera = null;
	/**
	 * Volatile because updateBmpFrame writes it on the SDK's thread and onDraw reads it on the UI
	 * thread. Null means no frame has arrived since construction or the last attachCamera.
	 */
	private volatile Bitmap m_bmpFrame = null;
	/**
	 * Bound to the thread that constructs the view, the UI thread for an inflated view, so the
	 * posted runnables run there.
	 */
	private final Handler m_handler = new Handler();
	private final GestureDetector m_gestureDetector;

	public interface ITouchView {
		void touchviewDown();
	}

	public interface ITouchViewDoubleClick {
		void touchviewdouble(TouchedView view);
	}

	private ITouchView iTouchView = null;
	private ITouchViewDoubleClick iTouchViewDoubleClick = null;

	public TouchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Returning true for the down event makes the view keep getting the rest of the
			// gesture; without it, taps and flings would never be reported.
			public boolean onDown(MotionEvent e) {
				return true;
			}

			// Fires only after the double-tap timeout passes, so a double tap does not also call
			// touchviewDown.
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (iTouchView != null)
					iTouchView.touchviewDown();
				return true;
			}

			public boolean onDoubleTap(MotionEvent e) {
				if (iTouchViewDoubleClick != null)
					iTouchViewDoubleClick.touchviewdouble(TouchedView.this);
				return true;
			}

			public boolean onFling(MotionEvent start, MotionEvent end, float vx, float vy) {
				float dx = end.getX() - start.getX(), dy = end.getY() - start.getY();
				if (m_curCamera == null || Math.max(Math.abs(dx), Math.abs(dy)) < TouchedViewGL.FLING_MIN_DISTANCE)
					return false;
				// The larger axis wins. A swipe with dx = -200 and dy = 50 gives command 4. Right
				// gives 3, up (dy < 0) gives 2 and down gives 1.
				int nCmd = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 4 : 3) : (dy < 0 ? 2 : 1);
				final CamObj cam = m_curCamera; // the stop goes to the camera moved, even if the view is detached or attached to another
				// Read now so the delayed command goes to the same channel.
				final int nChannel = m_curCamera.getM_nvr_nchannel();
				m_curCamera.PTZCtrol(nCmd, 0, nChannel);
				m_handler.postDelayed(new Runnable() {
					public void run() {
						cam.PTZCtrol(0, 0, nChannel);
					}
				}, PTZ_ONE_STEP_TIME_MS);
				return true;
			}
		});
	}

	/**
	 * objCamera must not be null because regAVListener is called on it. Clearing the frame makes
	 * the next frame count as the first one, so it hides the loading widgets again.
	 */
	public void attachCamera(CamObj objCamera) {
		m_curCamera = objCamera;
		m_bmpFrame = null;
		if (m_objProgressBar != null)
			m_objProgressBar.setVisibility(View.VISIBLE);
		if (m_objLLayout != null)
			m_objLLayout.setVisibility(View.VISIBLE);
		m_curCamera.regAVListener(this);
	}

	public void deattachCamera() {
		if (m_objProgressBar != null)
			m_objProgressBar.setVisibility(View.GONE);
		if (m_curCamera != null)
			m_curCamera.unregAVListener(this);
		m_curCamera = null;
	}

	public void setiTouchView(ITouchView iTouchView) {
		this.iTouchView = iTouchView;
	}

	public void setiTouchViewDoubleClick(ITouchViewDoubleClick iTouchViewDoubleClick) {
		this.iTouchViewDoubleClick = iTouchViewDoubleClick;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return m_gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Read once into a local so a frame that arrives mid-draw cannot change it between the
		// check and the draw. A null source rect scales the whole bitmap to the view, ignoring
		// aspect ratio.
		Bitmap bmp = m_bmpFrame;
		if (bmp != null)
			canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}

	public void updateBmpFrame(Object cam, byte[] frame, Bitmap bmp) {
		// True only for the first frame since construction or attachCamera. The widgets are hidden
		// through the handler because this runs off the UI thread.
		boolean bFirst = m_bmpFrame == null;
		m_bmpFrame = bmp;
		if (bFirst)
			m_handler.post(new Runnable() {
				public void run() {
					if (m_objProgressBar != null)
						m_objProgressBar.setVisibility(View.GONE);
					if (m_objLLayout != null)
						m_objLLayout.setVisibility(View.GONE);
				}
			});
		// postInvalidate rather than invalidate because this runs on the SDK's thread.
		postInvalidate();
	}

	public void updateFrameInfo(Object cam, int width, int height) {
	}

	public void updateFrameTimestamp(Object cam, long timestamp, long duration, int displayFrames) {
	}

	public void updateMsg(Object cam, int nMsgID, byte[] pMsg, int nMsgLen, int nExtra) {
	}
}
