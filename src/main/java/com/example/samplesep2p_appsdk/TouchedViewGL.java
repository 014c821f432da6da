/*
 * Displays planar YUV 4:2:0 video frames from a camera and turns touch gestures into zoom, pan,
 * tap and camera PTZ commands. Frames arrive through the IAVListener callbacks.
 * GLRender.writeSample splits each frame into Y, U and V buffers under the renderer's lock, and
 * onDrawFrame uploads them as three luminance textures that a fragment shader converts to RGB.
 * Pinch gestures drive the renderer's zoom, and one-finger drags pan the zoomed image. When the
 * image is not zoomed, flings send a PTZ move plus a delayed stop message through the handler.
 * attachCamera must run before frames or flings can reach a camera.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TouchedViewGL extends GLSurfaceView implements View.OnTouchListener, IAVListener
{
	/**
	 * A fling must travel more than 100 pixels along an axis. With a minimum velocity of 0, any
	 * nonzero speed on that axis passes the Math.abs check.
	 */
	public static final int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 0;
	/**
	 * Delay between the PTZ move sent by a fling and the stop command the handler sends
	 * afterwards.
	 */
	private static final int PTZ_ONE_STEP_TIME_MS = 500;
	
	private final static int WHAT_ptzStop = 5;
	/**
	 * onTouch, ScaleListener and onFling share the mode: DRAG allows panning in ACTION_MOVE, ZOOM
	 * blocks it, and any mode other than NONE makes onFling ignore the gesture.
	 */
	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_DRAG = 1;
	public static final int TOUCH_MODE_ZOOM = 2;
	public static final int TOUCH_EVENT_CLICK = 3;
	/**
	 * Bounds for m_fSaveScale, which ScaleListener.onScale clamps.
	 */
	public static final float MIN_SCALE = 1.0f;
	public static final float MAX_SCALE = 3.0f;
	/**
	 * Bounds that setPan clamps the accumulated pan to, on each axis.
	 */
	public static final float MIN_PAN_COEF = -1.0f;
	public static final float MAX_PAN_COEF = 1.0f;
	/**
	 * Scales from 1.0 to 1.001 count as unzoomed: isZoomin is true only from 1.001 up, and draw
	 * resets the pan to zero inside this band.
	 */
	public static final float SCALE_COEF1 = 1.0f;
	public static final float SCALE_COEF1_001 = 1.001f;
	
	private int m_eTouchMode = TOUCH_MODE_NONE;
	private GLRender m_objRender = null;
	private GestureDetector mGestureDetector = null;
	private ScaleGestureDetector mScaleDetector = null;
	/**
	 * Cumulative pinch scale, kept in [MIN_SCALE, MAX_SCALE] and pushed to the renderer on every
	 * scale event.
	 */
	private float m_fSaveScale = 1.0f;
	/**
	 * Last holds the previous drag position, so each ACTION_MOVE pans by its own delta. Start
	 * holds the ACTION_DOWN point, used for click detection.
	 */
	private PointF m_objPointFLast = new PointF();
	private PointF m_objPointFStart = new PointF();
	/**
	 * Set by updateFrameInfo and handed to writeSample with every frame. While these are 0,
	 * writeSample drops the frames.
	 */
	private int m_nVideoWidth = 0;  //视频源分辨率宽
	private int m_nVideoHeigh = 0;
	/**
	 * Written by GLRender.onSurfaceChanged and read in draw to tell portrait from landscape.
	 */
	private int m_nGLViewWidth = 0;   //opengl视图大小
	private int m_nGLViewHeigh = 0;
	public ProgressBar m_objProgressBar = null;
	public LinearLayout m_objLLayout = null;
	
	private CamObj m_curCamera = null;
	/**
	 * Channel sent with every PTZ command. It stays -1 until attachCamera reads it from the
	 * camera.
	 */
	public int m_nChannelNo = -1;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view. Each stop
	 * message carries its camera in obj and its channel in arg1, so it reaches the target of the
	 * original move even after another camera is attached.
	 */
	private Handler handler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	    	super.handleMessage(msg);
	        switch(msg.what) {
	        case TouchedViewGL.WHAT_ptzStop:
	        	// stop the PTZ movement started by a fling, on the camera and channel it was sent to
	        	((CamObj)msg.obj).PTZCtrol(0, 0, msg.arg1);
	        	break;
	        }
	    }
	};
	
	/**
	 * This constructor only installs the renderer. It sets no touch listener and builds no gesture
	 * detectors. GLRender's constructor sets the EGL client version, which GLSurfaceView requires
	 * before setRenderer.
	 */
	public TouchedViewGL( Context context )
	{
		super( context );
		if( m_objRender == null )
		{
			m_objRender = new GLRender( this );
		}
		if( m_objRender != null )
		{
			super.setRenderer( m_objRender );
		}
	}
	
	public TouchedViewGL( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		// Must come before setRenderer. GLRender's constructor sets the same version again.
		this.setEGLContextClientVersion( 2 );
		if( m_objRender == null )
		{
			m_objRender = new GLRender( this );
		}
		if( m_objRender != null )
		{
			super.setRenderer( m_objRender );
		}
		// Every touch goes through onTouch, which feeds both detectors before applying its own
		// drag and click logic.
		setOnTouchListener(this);
		mGestureDetector = new GestureDetector( context, new SimpleGestureListener() );
		mScaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
		System.out.println( "TouchedViwGL.java] mScaleDetector" );
	}
	
	/**
	 * objCamera must not be null, because its channel is read before the null check. The view
	 * registers itself as the camera's AV listener, the source of the update* callbacks below.
	 */
	public void attachCamera(CamObj objCamera)
	{
		m_curCamera = objCamera;
		m_nChannelNo = m_curCamera.getM_nvr_nchannel();
		if (m_objProgressBar != null) {
			m_objProgressBar.setVisibility(View.VISIBLE);
		}
		if (m_objLLayout != null) {
			m_objLLayout.setVisibility(View.VISIBLE);
		}
		if( m_curCamera != null )
		{
			m_curCamera.regAVListener(this);
		}
	}
	
	/**
	 * Hides the progress bar but leaves the layout visible, and unregisters from frames.
	 * m_curCamera is not cleared, so later flings still address it.
	 */
	public void deattachCamera()
	{
		if (m_objProgressBar != null) {
			m_objProgressBar.setVisibility(View.GONE);
		}
		if( m_objLLayout != null )
		{
			m_objLLayout.setVisibility(View.VISIBLE);
		}
		if( m_curCamera != null )
		{
			m_curCamera.unregAVListener(this); 
		}
	}
	
	/**
	 * True once the renderer's scale reaches 1.001.
	 */
	public boolean isZoomin()
	{
		return m_objRender.isZoomin();
	}
	
	public boolean onTouch(View v, MotionEvent event)
	{
		// The scale detector runs first, so onScaleBegin can switch the mode to ZOOM before the
		// switch below checks for DRAG. Because getAction() is not masked, the ACTION_POINTER_UP
		// case matches only when pointer index 0 lifts.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);	
		PointF objPointFCur = new PointF( event.getX(), event.getY() );
		
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
		    {
		    	m_eTouchMode = TOUCH_MODE_DRAG;
		    	m_objPointFLast.set( event.getX(), event.getY() );
		    	m_objPointFStart.set( m_objPointFLast );
		    	break;
		    }
			case MotionEvent.ACTION_POINTER_UP:
		    {
		    	System.out.println( "action_pointer_up" );
		    	// Ends panning until the next ACTION_DOWN, so the finger still down cannot drag
		    	// the image after a pinch.
		    	m_eTouchMode = TOUCH_MODE_NONE;
		    	break;
		    }
			case MotionEvent.ACTION_UP:
			{
				System.out.println( "action_up" );
				m_eTouchMode = TOUCH_MODE_NONE;
				// A release within 3 pixels of the press on both axes counts as a click. For
				// example, a press at (100,100) and a release at (102,101) give diffs 2 and 1, so
				// performClick runs.
				int xDiff = (int)Math.abs( objPointFCur.x - m_objPointFStart.x );
				int yDiff = (int)Math.abs( objPointFCur.y - m_objPointFStart.y );
				if( xDiff < 3 && yDiff < 3 )
				{
					performClick();
					System.out.println( "TouchedViwGL.java, performClick()" );
				}
				return true;
			}
			case MotionEvent.ACTION_MOVE:
		    {
		    	System.out.println( "action_move" );
		    	if( m_eTouchMode == TOUCH_MODE_DRAG )
		    	{
			        // Pixel deltas are divided by 8000 to get pan units, so 80 pixels become 0.01.
			        // Y is negated because screen y grows downward while GL y grows upward.
			        float xDiff = ( ( objPointFCur.x - m_objPointFLast.x ) / 8000.0f );
			        float yDiff = ( -( objPointFCur.y - m_objPointFLast.y ) / 8000.0f );
			        float xDiffTemp = 0, yDiffTemp = 0;
			        if( xDiff > 0 )
			        {
			        	xDiffTemp = xDiff;
			        }
			        else
			        {
			        	xDiffTemp = -xDiff;
			        }
			        if( yDiff > 0 )
			        {
			        	yDiffTemp = yDiff;
			        }
			        else
			        {
			        	yDiffTemp = -yDiff;
			        }
			        // When the image is unzoomed, the drag stops after this move. This move still
			        // reaches setPan, but draw zeroes the pan while the scale is at most 1.001.
			        if( !m_objRender.isZoomin() )
			    	{
			    		m_eTouchMode = TOUCH_MODE_NONE;
			    	}
			        // Only the dominant axis pans, and a tie keeps y. For example, deltas (0.01,
			        // -0.004) become a pan of (0.01, 0).
			        if( xDiffTemp > yDiffTemp )
			        {
			        	yDiff = 0;
			        }
			        else
			        {
			        	xDiff = 0;
			        }
			        // setPan adds the delta to the current pan and clamps it. The next onDrawFrame
			        // applies the new value.
			        m_objRender.setPan( xDiff, yDiff );
			        m_objPointFLast.set( objPointFCur );
		    	}
		    	break;
		    }
		}
		return true;
	}
	
	
	/**
	 * Stores the size that updateBmpFrame passes to writeSample. The obj argument is ignored.
	 */
	public void updateFrameInfo(Object obj, int nVideoWidth,int nVideoHeight)
	{
		m_nVideoWidth = nVideoWidth;
    	m_nVideoHeigh = nVideoHeight;
    	System.out.println( "TouchedViewGL.java, video W,H=" + m_nVideoWidth + "," + m_nVideoHeigh );
	}
	
	public void updateFrameTimestamp(Object obj, long timestamp, long duration, int displayFrames)
	{
		
	}
	

	/**
	 * The Bitmap is ignored, and only the raw YUV bytes are rendered. writeSample holds the
	 * renderer's lock, so the copy never overlaps a texture upload in onDrawFrame.
	 */
	public void updateBmpFrame(Object user, byte[] bmpFrame, Bitmap bMap)
	{
		m_objRender.writeSample( bmpFrame, m_nVideoWidth, m_nVideoHeigh );
	}
	
	
	public void updateMsg(Object user, int nMsg, byte[] pMsg, int nMsgLen,
			int nExtra) {
		
	}
	/**
	 * Callback for a confirmed single tap.
	 */
	public interface ITouchViewGL{
	    // 接口方法
        void touchviewglDown();
        
	}
	
	/**
	 * Must be set before the first single tap, because onSingleTapConfirmed calls it without a
	 * null check.
	 */
	private ITouchViewGL iTouchViewgl = null;
	
	public void setiTouchView(ITouchViewGL iTouchViewgl) {
		this.iTouchViewgl = iTouchViewgl;
	}
	
	
	
    /**
     * Callback for a double tap. It receives this view.
     */
    public interface ITouchViewGLDoubleClick
    {
    	// 接口方法
    	void touchviewgldouble(TouchedViewGL touchviewgl);
    	
    }
    
    public ITouchViewGLDoubleClick iTouchViewGLDoubleClick = null;
	
    public void setiTouchViewGLDoubleClick(ITouchViewGLDoubleClick iTouchViewGLDoubleClick){
    	this.iTouchViewGLDoubleClick = iTouchViewGLDoubleClick;
    }
	
	
	/**
	 * Fed from onTouch. Most overrides only log and defer to the base class. The real work is in
	 * the single-tap, double-tap and fling handlers.
	 */
	public class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent)
		{	
			// The detector fires this only after the double-tap timeout passes with no second tap,
			// so a double tap never triggers it.
			System.out.println( "onSingleTapConfirmed" );
			iTouchViewgl.touchviewglDown();
			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent motionEvent)
		{
			// Runs for each of the down, move and up events of the second tap.
			System.out.println( "onDoubleTapEvent" );
			return super.onDoubleTapEvent( motionEvent );
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent motionEvent)
		{
			// iTouchViewGLDoubleClick must be set before a double tap reaches here.
			System.out.println( "onDoubleTap" );
			iTouchViewGLDoubleClick.touchviewgldouble(TouchedViewGL.this);	// once: onDoubleTapEvent comes for each event of the second tap
			return super.onDoubleTap( motionEvent );
		}
		
		@Override
		public boolean onDown(MotionEvent motionEvent)
		{
			System.out.println( "onDown" );
			return super.onDown( motionEvent );
		}
		
		@Override
		public void onShowPress(MotionEvent motionEvent)
		{
			System.out.println( "onShowPress" );
			super.onShowPress( motionEvent );
		}
		
		@Override
		public boolean onFling(MotionEvent motionEventStart, MotionEvent motionEventEnd,
							   float velocityX, float velocityY)
		{	
			// The detector reports a fling during ACTION_UP, before onTouch's switch resets the
			// mode. The first move of an unzoomed drag has already set the mode to NONE, while a
			// zoomed drag keeps DRAG, so only flings on an unzoomed image move the camera.
			if( m_eTouchMode != TOUCH_MODE_NONE || m_objRender.isZoomin() )
			{
				return true;
			}
			
			// The finger moved left by more than 100 pixels, which sends code 4. For example,
			// start x 500 and end x 350 give 150 > 100. The horizontal and vertical checks are
			// independent, so a diagonal fling sends two moves and schedules two stops.
			if( motionEventStart.getX() - motionEventEnd.getX() > FLING_MIN_DISTANCE &&
				Math.abs(velocityX) > FLING_MIN_VELOCITY )
			{
				System.out.println( "PTZ_CTRL_RIGHT" );
				if( m_curCamera != null )
				{
					m_curCamera.PTZCtrol(4, 0, m_nChannelNo);
					// Schedules the matching stop PTZ_ONE_STEP_TIME_MS later, so each fling moves
					// the camera one step.
					handler.sendMessageDelayed(handler.obtainMessage(WHAT_ptzStop, m_nChannelNo, 0, m_curCamera), PTZ_ONE_STEP_TIME_MS);
				}
			}
			else if( motionEventEnd.getX() - motionEventStart.getX() > FLING_MIN_DISTANCE &&
					 Math.abs(velocityX) > FLING_MIN_VELOCITY )
			{
				System.out.println( "PTZ_CTRL_LEFT" );
				if( m_curCamera != null )
				{
					m_curCamera.PTZCtrol(3, 0, m_nChannelNo);
					handler.sendMessageDelayed(handler.obtainMessage(WHAT_ptzStop, m_nChannelNo, 0, m_curCamera), PTZ_ONE_STEP_TIME_MS);
				}
			}
			
			// The finger moved up by more than 100 pixels, which sends code 2.
			if( motionEventStart.getY() - motionEventEnd.getY() > FLING_MIN_DISTANCE &&
				Math.abs( velocityY ) > FLING_MIN_VELOCITY )
			{
				System.out.println( "PTZ_CTRL_DOWN" );
				if( m_curCamera != null )
				{
					m_curCamera.PTZCtrol(2, 0, m_nChannelNo);
					handler.sendMessageDelayed(handler.obtainMessage(WHAT_ptzStop, m_nChannelNo, 0, m_curCamera), PTZ_ONE_STEP_TIME_MS);
				}
			}
			else if( motionEventEnd.getY() - motionEventStart.getY() > FLING_MIN_DISTANCE &&
					 Math.abs( velocityY ) > FLING_MIN_VELOCITY )
			{
				System.out.println( "PTZ_CTRL_UP" );
				if( m_curCamera != null )
				{
					m_curCamera.PTZCtrol(1, 0, m_nChannelNo);
					handler.sendMessageDelayed(handler.obtainMessage(WHAT_ptzStop, m_nChannelNo, 0, m_curCamera), PTZ_ONE_STEP_TIME_MS);
				}
			}
			// Always consumes the fling, including the ignored cases.
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2,
								float distanceX, float distanceY)
		{
			System.out.println( "onScroll" );
			return super.onScroll( motionEvent1, motionEvent2, distanceX, distanceY );
		}
		
		@Override
		public void onLongPress(MotionEvent motionEvent)
		{
			System.out.println( "onLongPress" );
			super.onLongPress( motionEvent );
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent motionEvent)
		{
			System.out.println( "onSingleTapUp" );
			return super.onSingleTapUp( motionEvent );
		}

	}
	
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScaleBegin( ScaleGestureDetector detector )
		{	
			// Entering ZOOM blocks drag panning until the next ACTION_DOWN.
			m_eTouchMode = TOUCH_MODE_ZOOM;
			return true;
		}
		
		@Override
		public boolean onScale( ScaleGestureDetector detector )
		{	
			//scale
	        float scaleFactor = (float)Math.min( Math.max( .95f, detector.getScaleFactor() ), 1.05 );
	        // The factor from the line above is limited to [0.95, 1.05], so one event changes the
	        // zoom by at most 5%. For example, 2.9 × 1.05 = 3.045, which is clamped to MAX_SCALE
	        // 3.0.
	        m_fSaveScale *= scaleFactor;
	        m_eTouchMode = TOUCH_MODE_ZOOM;
	        if( m_fSaveScale > MAX_SCALE )
	        {
	        	m_fSaveScale = MAX_SCALE;
	        }
	        else if( m_fSaveScale < MIN_SCALE )
	        {
	        	m_fSaveScale = MIN_SCALE;
	        }

	        // requestRender asks for a redraw with the new scale.
	        m_objRender.setZoom( m_fSaveScale );
	        requestRender();
	        
			return true;
		}
	}
	
	/**
	 * Runs on the GL thread. It shares its Y/U/V buffers and video size with writeSample through
	 * synchronized(this). Its video size fields shadow the outer view's fields of the same names,
	 * and draw reads the outer view's GL size.
	 */
	private class GLRender implements GLSurfaceView.Renderer
	{
		int m_handleProgram = 0;
		int m_nVideoHeigh = 0;
		int m_nVideoWidth = 0;
		/**
		 * Buffers sized width×height for Y and width×height/4 for each chroma plane. They are
		 * reallocated only when the frame size changes.
		 */
		ByteBuffer m_objBytsBuf_U = null;
		ByteBuffer m_objBytsBuf_V = null;
		ByteBuffer m_objBytsBuf_Y = null;
		FloatBuffer m_objFloatBuf_pos = null;
		FloatBuffer m_objFloatBuf_textCood = null;
		int m_idVertexShader = 0;
		int m_idYuvFragmentShader = 0;
		int m_nSlotPos = 0;
		int m_nSlotText = 0;
		/**
		 * Texture names come from onSurfaceCreated. Index 0 holds Y, 1 holds U and 2 holds V,
		 * matching the sampler locations in m_arrSlotTextu.
		 */
		int[] m_arrTextureName = new int[3];
		int[] m_arrSlotTextu = new int[ 3 ];
		private final float[] m_matrixMVP = new float[16];
		private final float[] m_matrixProjection = new float[16];
		private final float[] m_matrixView = new float[16];
		private int m_handleMVPMatrix = 0;
		/**
		 * Zoom and pan read by draw. The pan is in units applied before scaling.
		 */
		private float m_fScale = 1.0f;
		private float m_nPanX = 0.0f, m_nPanY = 0.0f;
		private TouchedViewGL m_glSurfaceView	= null;
		
		/**
		 * Sets the EGL client version here because the view calls setRenderer right after
		 * constructing this renderer.
		 */
		public GLRender( GLSurfaceView glSurfaceView )
		{
			glSurfaceView.setEGLContextClientVersion( 2 );
			m_glSurfaceView	= (TouchedViewGL)glSurfaceView;
		}
		
		/***************************************
		 * compileShader
		 *
		 * @param   shaderSrc   String (in)
	 	 * @param   shaderType  int    (in)
	 	 *
	 	 * @return  shaderID    int    (out)
		***************************************/
		public int compileShader( String shaderSrc, int shaderType )
		{
			// Returns 0 if the shader cannot be created or does not compile. A failed shader is
			// deleted first.
			int shaderID = GLES20.glCreateShader( shaderType );
			if( shaderID != 0 )
			{		
				int[] arrCompiled = new int[ 1 ];
				GLES20.glShaderSource( shaderID, shaderSrc );
				GLES20.glCompileShader( shaderID );
				GLES20.glGetShaderiv( shaderID, GLES20.GL_COMPILE_STATUS, arrCompiled, 0 );
				if( arrCompiled[ 0 ] == 0 )
				{
					GLES20.glDeleteShader( shaderID );
					shaderID = 0;
				}
			}
			return shaderID;	
		}
		
		/***************************************
		 * createShaders
		 *
	 	 * @return  ret    long
		***************************************/
		public long createShaders()
		{
			// Each texture holds one byte per pixel as GL_LUMINANCE, so .r reads that byte as a
			// value in [0,1].
			String uniformSample = "uniform sampler2D Ytex;\n";
			uniformSample += "uniform sampler2D Utex;\n";
			uniformSample += "uniform sampler2D Vtex;\n";
			String varyShaderSrc = uniformSample + "precision mediump float;  \n";
			varyShaderSrc += "varying vec4 VaryingTexCoord0; \n";
			varyShaderSrc += "vec4 color;\n";
			varyShaderSrc += "void main()\n";
			varyShaderSrc += "{\n";
			varyShaderSrc += "float yuv0 = (texture2D(Ytex,VaryingTexCoord0.xy)).r;\n";
			varyShaderSrc += "float yuv1 = (texture2D(Utex,VaryingTexCoord0.xy)).r;\n";
			varyShaderSrc += "float yuv2 = (texture2D(Vtex,VaryingTexCoord0.xy)).r;\n";
			varyShaderSrc += "\n";

			// The offsets fold in the 0.5 chroma midpoint: 0.7011 = 1.4022 × 0.5, so V = 0.5 adds
			// nothing. Each channel is then clamped to [0,1].
			varyShaderSrc += "color.r = yuv0 + 1.4022 * yuv2 - 0.7011;\n";
			varyShaderSrc += "color.r = (color.r < 0.0) ? 0.0 : ((color.r > 1.0) ? 1.0 : color.r);\n";

			// 0.53005 = (0.3456 + 0.7145) × 0.5, the same midpoint correction for both chroma
			// terms.
			varyShaderSrc += "color.g = yuv0 - 0.3456 * yuv1 - 0.7145 * yuv2 + 0.53005;\n";
			varyShaderSrc += "color.g = (color.g < 0.0) ? 0.0 : ((color.g > 1.0) ? 1.0 : color.g);\n";

			// 0.8855 = 1.771 × 0.5.
			varyShaderSrc += "color.b = yuv0 + 1.771 * yuv1 - 0.8855;\n";
			varyShaderSrc += "color.b = (color.b < 0.0) ? 0.0 : ((color.b > 1.0) ? 1.0 : color.b);\n";

			varyShaderSrc += "gl_FragColor = color;\n";
			varyShaderSrc += "}\n";
			
			// The vertex shader transforms each corner by uMVPMatrix and passes its texture
			// coordinate through unchanged.
			String shaderVertex = "uniform mat4 uMVPMatrix;   \n";
			shaderVertex += "attribute vec4 vPosition;  \n";
			shaderVertex += "attribute vec4 myTexCoord; \n";
			shaderVertex += "varying vec4 VaryingTexCoord0; \n";
			shaderVertex += "void main(){               \n";
			shaderVertex += "VaryingTexCoord0 = myTexCoord; \n";
			shaderVertex += "gl_Position = uMVPMatrix * vPosition; \n";
			shaderVertex += "}  \n";
			
			int[] arrLinked = new int[1];
			m_idVertexShader = compileShader( shaderVertex, GLES20.GL_VERTEX_SHADER );
			m_idYuvFragmentShader = compileShader( varyShaderSrc, GLES20.GL_FRAGMENT_SHADER );
			m_handleProgram = GLES20.glCreateProgram();
			GLES20.glAttachShader( m_handleProgram, m_idVertexShader );
			GLES20.glAttachShader( m_handleProgram, m_idYuvFragmentShader );
			GLES20.glLinkProgram( m_handleProgram );
			GLES20.glGetProgramiv( m_handleProgram, GLES20.GL_LINK_STATUS, arrLinked, 0 );
			// destroyShaders also clears the vertex buffers, but onSurfaceCreated calls
			// initVTextPos after this method, so they are rebuilt.
			if( arrLinked[ 0 ] == 0 )
			{
				destroyShaders();
			}
			
			// These names must match the identifiers in the shader sources above.
			m_nSlotText  = GLES20.glGetAttribLocation( m_handleProgram, "myTexCoord" );
			m_arrSlotTextu[0] = GLES20.glGetUniformLocation( m_handleProgram, "Ytex" );
			m_arrSlotTextu[1] = GLES20.glGetUniformLocation( m_handleProgram, "Utex" );
			m_arrSlotTextu[2] = GLES20.glGetUniformLocation( m_handleProgram, "Vtex" );
			m_nSlotPos   = GLES20.glGetAttribLocation( m_handleProgram, "vPosition" );

			return 0L;
		}
		
		/***************************************
		 * destroyShaders 销毁着色器程序
		 *
		 * @param    void
		 *
		 * @return  ret    long
		***************************************/
		public long destroyShaders()
		{
			// Detaches the shaders before deleting the program, and zeroes each handle so a second
			// call does nothing.
			if( m_handleProgram != 0 )
			{
				GLES20.glDetachShader( m_handleProgram, m_idYuvFragmentShader );
				GLES20.glDetachShader( m_handleProgram, m_idVertexShader );
				GLES20.glDeleteProgram( m_handleProgram );
				m_handleProgram = 0;
			}
			
			if( m_idYuvFragmentShader != 0 )
			{
				GLES20.glDeleteShader( m_idYuvFragmentShader );
				m_idYuvFragmentShader = 0;
			}
			
			if( m_idVertexShader != 0 )
			{
				GLES20.glDeleteShader( m_idVertexShader );
				m_idVertexShader = 0;
			}
			
			unInitVTextPos();
			return 0L;
		}
		
		/**********************************************
		 *loadTexture
		 *
		 * @param    texture id
		 * @param    texture width
		 * @param    texturer height
		 * @param    data pointer to write to plan of texture
		 * DESC  注册texture plan，将数据写入plan
		***********************************************/	
		public int loadTexture( int textHand, int nTexWidth, int nTexHeigh, Buffer objBuf )
		{
			// Binds to whichever texture unit the caller activated last, so draw activates units
			// 0, 1 and 2 before each call.
			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textHand );
			// GLES 2.0 samples non-power-of-two textures only with non-mipmap filters and
			// CLAMP_TO_EDGE wrapping, so these settings allow any video size.
			GLES20.glTexParameteri (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
			GLES20.glTexParameteri (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
			// Re-specifies the whole texture on each call, with one byte per texel.
			GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, nTexWidth, nTexHeigh,
					  0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, objBuf );
			return 0;
		}
		
		/***************************************
		 * initVTextPos
		 * 设置纹理坐标和顶点坐标
	 	 *
	 	 * @return  ret    int    (int)
		***************************************/
		public int initVTextPos()
		{										
			//纹理显示区域 可见范围 0-1
			float[] arrVtexCoord = new float[] { // Texture coordinates
               		0.0f, 0.0f, 0.0f, 1.0f,
               		0.0f, 1.0f, 0.0f, 1.0f,
               		1.0f, 0.0f, 0.0f, 1.0f,
               		1.0f, 1.0f, 0.0f, 1.0f
          	};
			// Direct, native-order buffers because glVertexAttribPointer reads them from native
			// code. Four vertices × 4 floats × 4 bytes = 64 bytes.
			m_objFloatBuf_textCood = ( ByteBuffer.allocateDirect( arrVtexCoord.length * 4 ) ).
								 order( ByteOrder.nativeOrder() ).asFloatBuffer();
	        m_objFloatBuf_textCood.put( arrVtexCoord ).position( 0 );
	        
	        //顶点坐标的位置 (float)
			float[] arrVPositionData = new float[] { // Position coordinates
				-1.0f, 1.0f, .0f, 1f,
				-1.0f, -1.0f, .0f, 1f,
				1.0f, 1.0f, .0f, 1f,
				1.0f, -1.0f, .0f, 1f
	        };
			// Strip order is top-left, bottom-left, top-right, bottom-right. Texture coordinate
			// (0,0) pairs with the top-left corner, so the first image row appears at the top.
			m_objFloatBuf_pos = ( ByteBuffer.allocateDirect( arrVPositionData.length * 4 ) ).
								 order( ByteOrder.nativeOrder() ).asFloatBuffer();
			m_objFloatBuf_pos.put( arrVPositionData ).position( 0 );
			return 0;
		}
		
		/***************************************
		 * unInitVTextPos
		 * 解初化 坐标顶点
		 *
		 * @param   void
	 	 *
	 	 * @return  ret    int    (int)
		***************************************/
		public int unInitVTextPos()
		{
			// Only drops the references. Direct buffer memory is freed when the buffers are
			// collected.
			if( m_objFloatBuf_pos != null )
			{
				m_objFloatBuf_pos = null;
			}
			if( m_objFloatBuf_textCood != null )
			{
				m_objFloatBuf_textCood = null;
			}
			return 0;
		}
		
		/***************************************
		 * checkGlError 检查GL 函数的结果
		 *
		 * @param   op    String (in)
		***************************************/
		public void checkGlError( String op )
		{
			int error;
			// The throw ends the loop on the first error, so at most one error is reported. The
			// exception propagates on the GL thread.
			while( ( error = GLES20.glGetError() ) != GLES20.GL_NO_ERROR )
			{
				System.out.println( op + ":glError " + error );
				throw new RuntimeException( op + ":glError " + error );
			}
		}
		
		/***************************************
		 * onDrawFrame  opengl绘制处理
		 *
	 	 * @param   gl      GL10 	   (in)
		***************************************/	
		@Override
		public void onDrawFrame( GL10 gl )
		{
			// Same lock as writeSample, so a frame is never uploaded while it is being
			// overwritten. Nothing is drawn until the first frame has been written.
			synchronized( this )
			{
				if( m_nVideoWidth != 0 && m_nVideoHeigh != 0 &&
					m_objBytsBuf_Y != null && m_objBytsBuf_U != null &&
					m_objBytsBuf_V != null )
				{
					draw( m_objBytsBuf_Y, m_objBytsBuf_U, m_objBytsBuf_V, m_nVideoWidth, m_nVideoHeigh, gl );
				}	
			}
		}		
		
		public int draw( ByteBuffer YBuf, ByteBuffer UBuf, ByteBuffer VBuf, int width, int height, GL10 gl ) 
		{
			// Clearing happens before glClearColor, so each clear uses the color set on the
			// previous frame. The first frame uses the default color.
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );	
			GLES20.glClearColor( 0f, 0f, 0f, 1f );
			
			// The eye sits at z=3 looking at the origin. Scaling z by 0 below flattens the quad
			// onto the plane.
			Matrix.setLookAtM(  m_matrixView, 0, 0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f );
			Matrix.multiplyMM(  m_matrixMVP, 0, m_matrixProjection, 0, m_matrixView, 0 );
			float scaleY = 0;
			// A worked example for portrait: with scale 1 and m_fScreenWHScale 0.5625, scaleY = 9
			// / (0.5625 × 16) = 1.
			if(m_nGLViewWidth < m_nGLViewHeigh){
				// portrait: only the Y scale is corrected for the 16:9 aspect
				scaleY = m_fScale * 9 / (CamObj.m_fScreenWHScale * 16);
				Matrix.scaleM(m_matrixMVP, 0, m_fScale, scaleY, 0.0f);
			}else{
				Matrix.scaleM(m_matrixMVP, 0, m_fScale, m_fScale, 0.0f);
			}
			
			
			
			// While unzoomed, the pan resets to zero so the image stays centered.
			if( m_fScale >= SCALE_COEF1 && m_fScale <= SCALE_COEF1_001 )
			{
				m_nPanX = 0.0f;
				m_nPanY = 0.0f;
			}
			// The translation is applied after the scale in matrix order, so the offset is
			// multiplied by the scale. For example, pan 0.5 at scale 2 shifts the image by 1.0.
			Matrix.translateM(  m_matrixMVP, 0, m_nPanX, m_nPanY, 0.0f );		
			GLES20.glUseProgram(m_handleProgram); 
			
			
			// The location is looked up on every frame. glUseProgram above must come first,
			// because glUniform calls apply to the program in use.
			m_handleMVPMatrix = GLES20.glGetUniformLocation( m_handleProgram, "uMVPMatrix" );
			checkGlError( "glGetUniformLocation" );
			GLES20.glUniformMatrix4fv( m_handleMVPMatrix, 1, false, m_matrixMVP, 0 ); 
			checkGlError( "glUniformMatrix4fv" );

			//
			// begin draw
			// create y Texture
			YBuf.position( 0 );
			// Units 0, 1 and 2 match the values that glUniform1i below gives to the Ytex, Utex and
			// Vtex samplers.
			GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
			loadTexture( m_arrTextureName[ 0 ], width, height, YBuf );
			
			// create u Texture
			UBuf.position( 0 );
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1 );
			// Chroma planes are half width and half height. For example, 640×480 gives 320×240 =
			// 76800 bytes, which equals width×height/4 in writeSample.
			loadTexture( m_arrTextureName[ 1 ], width >> 1, height >> 1, UBuf );

			// create v Texture
			VBuf.position( 0 );
			GLES20.glActiveTexture( GLES20.GL_TEXTURE2 );
			loadTexture( m_arrTextureName[ 2 ], width >> 1, height >> 1, VBuf );

			GLES20.glUniform1i( m_arrSlotTextu[ 0 ], 0 );
			GLES20.glUniform1i( m_arrSlotTextu[ 1 ], 1 );
			GLES20.glUniform1i( m_arrSlotTextu[ 2 ], 2 );

			//从指定的数组索引0开始读取顶点数据，bufLen=4*4,每个s=4bytes
			m_objFloatBuf_pos.position( 0 );
			// 4 floats per vertex, and stride 0 means tightly packed.
			GLES20.glEnableVertexAttribArray( m_nSlotPos );   
			GLES20.glVertexAttribPointer( m_nSlotPos, 4, GLES20.GL_FLOAT, false, 0,  m_objFloatBuf_pos );
			
			//同理，纹理坐标数据 buf
			m_objFloatBuf_textCood.position( 0 );
			GLES20.glEnableVertexAttribArray( m_nSlotText );
			GLES20.glVertexAttribPointer( m_nSlotText, 4, GLES20.GL_FLOAT, false, 0, m_objFloatBuf_textCood );
			
			// draw  triangle_strip
	        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
	        
	        // notify the GL that we didn't use this attribute this frame
	        GLES20.glDisableVertexAttribArray( m_nSlotPos );
	        GLES20.glDisableVertexAttribArray( m_nSlotText );
			return 0;
		}
		
		@Override
		public void onSurfaceCreated( GL10 gl, EGLConfig config )
		{
			System.out.println( "TouchedViewGL.java, GLRender] onSurfaceCreated" );
			// Runs whenever an EGL context is created, and rebuilds every GL object because
			// handles from an earlier context are not valid in the new one.
			GLES20.glGenTextures( 3, m_arrTextureName, 0 );
			createShaders();
			initVTextPos();
		}
		
		@Override
		public void onSurfaceChanged( GL10 gl, int width, int height )
		{	
			System.out.println( "TouchedViewGL.java, GLRender] onSurfaceCreated,wxh=" + width + "," + height );
			// Stored in the outer view's fields that draw reads. The projection maps [-1,1] on
			// both axes regardless of aspect, so draw corrects the aspect only in portrait.
			m_nGLViewWidth	= width;
			m_nGLViewHeigh	= height;
			GLES20.glViewport( 0, 0, width, height );
			Matrix.orthoM( m_matrixProjection, 0, -1.0f, 1.0f, -1.0f, 1.0f, 3f, -3.0f );
		}
		public boolean isZoomin()
		{
			// The 1.001 threshold keeps scales just above 1 from counting as zoomed.
			if( m_fScale >= SCALE_COEF1_001 )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		public void setZoom( float scale )
		{	
			m_fScale = scale;	
			// Only the lower bound is enforced here. ScaleListener clamps the upper bound to
			// MAX_SCALE before calling.
			if(m_fScale<1){
				m_fScale = 1.0f;
			}
		}
		
		public void setPan( float panX, float panY )
		{
			// Deltas accumulate and each axis is clamped. For example, 0.995 + 0.01 = 1.005, which
			// becomes 1.0.
			panX += m_nPanX;
			panY += m_nPanY;
			if( panX > MAX_PAN_COEF )
			{
				panX = MAX_PAN_COEF;
			}
			else if( panX < MIN_PAN_COEF )
			{
				panX = MIN_PAN_COEF;
			}
			if( panY > MAX_PAN_COEF )
			{
				panY = MAX_PAN_COEF;
			}
			else if( panY < MIN_PAN_COEF )
			{
				panY = MIN_PAN_COEF;
			}
			m_nPanX = panX;
			m_nPanY = panY;	
		}
		
		/***************************************
		 * writeSample 写YUV数据
		 *
		 * @param   buffer    byte[] (in)
	 	 * @param   nWidth    int    (in)
	 	 * @param   nHeight   int    (in)
	 	 *
	 	 * @return  ret    int    (int)
		***************************************/
		int writeSample( byte[] buffer, int nWidth, int nHeight )
		{
			synchronized( this )
			{
				// A zero size or null buffer returns 0 and the frame is dropped.
				if( nWidth != 0 && nHeight != 0 && buffer != null )
				{
					// Buffers are reallocated only when the size changes, so frames of the same
					// size reuse them.
					if( nWidth != m_nVideoWidth || nHeight != m_nVideoHeigh )
					{
						m_nVideoWidth 	= nWidth;
						m_nVideoHeigh	= nHeight;
						m_objBytsBuf_Y = ByteBuffer.allocate( m_nVideoWidth * m_nVideoHeigh );
						m_objBytsBuf_U = ByteBuffer.allocate( m_nVideoWidth * m_nVideoHeigh / 4 );
						m_objBytsBuf_V = ByteBuffer.allocate( m_nVideoWidth * m_nVideoHeigh / 4 );
					}		
					
					if( m_objBytsBuf_Y != null )
					{
						m_objBytsBuf_Y.position( 0 );
						// The layout is the Y plane first, then U, then V. The buffer needs at
						// least width×height×3/2 bytes, or put throws IndexOutOfBoundsException.
						m_objBytsBuf_Y.put( buffer, 0, m_nVideoWidth * m_nVideoHeigh );
						m_objBytsBuf_Y.position( 0 );
					}
					 
					if( m_objBytsBuf_U != null )
					{
						m_objBytsBuf_U.position( 0 );
						// U starts right after Y. For 640×480 that is offset 307200, 76800 bytes
						// long.
						m_objBytsBuf_U.put( buffer, m_nVideoWidth * m_nVideoHeigh, m_nVideoWidth * m_nVideoHeigh / 4 );
						m_objBytsBuf_U.position( 0 );
					}
					 
					if( m_objBytsBuf_V != null )
					{
						m_objBytsBuf_V.position( 0 );
						// V starts after Y and U, at 5×width×height/4. For 640×480 that is offset
						// 384000.
						m_objBytsBuf_V.put( buffer, (m_nVideoWidth * m_nVideoHeigh * 5 ) / 4, m_nVideoWidth * m_nVideoHeigh / 4 );
						m_objBytsBuf_V.position( 0 );
					}
					
					// Returns 1 when all three planes were copied.
					return 1;
				}
				else
				{  
					return 0;
				} 
			}
		}	
	}
}
