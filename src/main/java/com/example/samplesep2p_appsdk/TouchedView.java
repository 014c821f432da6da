package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

// The view for MJPEG video: draws the Bitmap of each frame the attached camera sends.
// Tap, double tap and flings (PTZ) as in TouchedViewGL.
public class TouchedView extends View implements IAVListener
{
	public static final int FLING_MIN_DISTANCE = 100;
	private static final int PTZ_ONE_STEP_TIME_MS = 500;
	private final static int WHAT_ptzStop = 5;
	private final static int WHAT_firstFrame = 6;

	public ProgressBar m_objProgressBar = null;
	public LinearLayout m_objLLayout = null;

	private CamObj m_curCamera = null;
	public int m_nChannelNo = -1;
	private Bitmap m_bmpFrame = null;
	private volatile boolean m_bFirstFrame = true;
	private Paint m_objPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Rect m_rectView = new Rect();
	private GestureDetector mGestureDetector = null;
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what) {
			case WHAT_ptzStop:
				// stop the PTZ movement started by a fling
				if (m_curCamera != null) {
					m_curCamera.PTZCtrol(0, 0, m_nChannelNo);
				}
				break;
			case WHAT_firstFrame:
				if (m_objProgressBar != null) {
					m_objProgressBar.setVisibility(View.GONE);
				}
				if (m_objLLayout != null) {
					m_objLLayout.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	public TouchedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new SimpleGestureListener());
	}

	public void attachCamera(CamObj objCamera)
	{
		m_curCamera = objCamera;
		m_nChannelNo = m_curCamera.getM_nvr_nchannel();
		m_bFirstFrame = true;
		if (m_objProgressBar != null) {
			m_objProgressBar.setVisibility(View.VISIBLE);
		}
		if (m_objLLayout != null) {
			m_objLLayout.setVisibility(View.VISIBLE);
		}
		m_curCamera.regAVListener(this);
	}

	public void deattachCamera()
	{
		if (m_objProgressBar != null) {
			m_objProgressBar.setVisibility(View.GONE);
		}
		if (m_objLLayout != null) {
			m_objLLayout.setVisibility(View.VISIBLE);
		}
		if (m_curCamera != null) {
			m_curCamera.unregAVListener(this);
		}
		synchronized (this) {
			m_bmpFrame = null;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		synchronized (this) {
			if (m_bmpFrame != null) {
				m_rectView.set(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(m_bmpFrame, null, m_rectView, m_objPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public void updateFrameInfo(Object obj, int nVideoWidth, int nVideoHeight)
	{
	}

	public void updateFrameTimestamp(Object obj, long user, long render, int buflen)
	{
	}

	public void updateBmpFrame(Object user, byte[] bmpFrame, Bitmap bMap)
	{
		if (bMap == null) {
			return;
		}
		synchronized (this) {
			m_bmpFrame = bMap;
		}
		if (m_bFirstFrame) {
			m_bFirstFrame = false;
			handler.sendEmptyMessage(WHAT_firstFrame);
		}
		postInvalidate();
	}

	public void updateMsg(Object user, int nMsg, byte[] name, int arg1, int arg2)
	{
	}

	public interface ITouchView
	{
		void touchviewDown();
	}

	private ITouchView iTouchView = null;

	public void setiTouchView(ITouchView iTouchView)
	{
		this.iTouchView = iTouchView;
	}

	public interface ITouchViewDoubleClick
	{
		void touchviewdouble(TouchedView touchView);
	}

	private ITouchViewDoubleClick iTouchViewDoubleClick = null;

	public void setiTouchViewDoubleClick(ITouchViewDoubleClick iTouchViewDoubleClick)
	{
		this.iTouchViewDoubleClick = iTouchViewDoubleClick;
	}

	private class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent motionEvent)
		{
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent)
		{
			if (iTouchView != null) {
				iTouchView.touchviewDown();
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent motionEvent)
		{
			if (iTouchViewDoubleClick != null) {
				iTouchViewDoubleClick.touchviewdouble(TouchedView.this);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent motionEventStart, MotionEvent motionEventEnd, float velocityX, float velocityY)
		{
			if (m_curCamera == null || motionEventStart == null) {
				return true;
			}
			float dx = motionEventEnd.getX() - motionEventStart.getX();
			float dy = motionEventEnd.getY() - motionEventStart.getY();
			int nCmd = 0;
			// as TouchedViewGL: right to left 4, left to right 3, up 2, down 1
			if (Math.abs(dx) > FLING_MIN_DISTANCE && Math.abs(dx) >= Math.abs(dy)) {
				nCmd = dx < 0 ? 4 : 3;
			} else if (Math.abs(dy) > FLING_MIN_DISTANCE) {
				nCmd = dy < 0 ? 2 : 1;
			}
			if (nCmd != 0) {
				m_curCamera.PTZCtrol(nCmd, 0, m_nChannelNo);
				handler.sendEmptyMessageDelayed(WHAT_ptzStop, PTZ_ONE_STEP_TIME_MS);
			}
			return true;
		}
	}
}
