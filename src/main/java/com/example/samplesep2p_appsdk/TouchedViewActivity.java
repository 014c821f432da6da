/*
 * Full-screen live view for one camera or one NVR channel. It looks up the camera object picked by
 * an intent index, attaches it to either an MJPEG view or a GL view, and starts video and audio.
 * It then registers itself as that camera's AV listener. Camera callbacks (updateMsg,
 * updateFrameInfo, updateBmpFrame) become Handler messages or runOnUiThread tasks, so connection
 * state, talk replies, resolution, brightness, contrast and flip state reach the toolbars on the
 * main thread. Toolbar taps go through onClick, which sends parameter or PTZ commands and often
 * re-requests parameters so the next response refreshes the stored values. Exit paths stop
 * recording, talk, audio and usually video, and save the chosen resolution.
 */
package com.example.samplesep2p_appsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pipcam.utils.CustomImageButton;
import obvarex.p2pipcam.utils.HomeWatcher;
import obvarex.p2pipcam.utils.ScreenObserver;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreWindowActivity;
import obvarex.p2pwificam.client.TimerRefresh;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

/**
 * Implements the camera AV listener, the timer callback that animates the hold-to-talk button, and
 * the single-tap and double-tap callbacks of both video views. Single taps toggle the toolbars;
 * double-tap handlers do nothing.
 */
public class TouchedViewActivity extends BaseActivity implements
		IAVListener, TimerRefresh.IUpdate, TouchedView.ITouchView, TouchedViewGL.ITouchViewGL,
		TouchedView.ITouchViewDoubleClick, TouchedViewGL.ITouchViewGLDoubleClick {


	/**
	 * Resolution codes sent by setResolution and compared with the camera's reported nResolution
	 * and with the videoReso capability bytes. They are not contiguous: 3 and 5 have no constant,
	 * so a reported value outside this set leaves the resolution icon unchanged.
	 */
	public static final int PTZ_RESOLUTION_QVGA 		= 1;
	public static final int PTZ_RESOLUTION_VGA 		= 2;
	public static final int PTZ_RESOLUTION_720P 		= 4;
	public static final int PTZ_RESOLUTION_1080P 		= 6;
	public static final int PTZ_RESOLUTION_1296P 		= 7;

	/**
	 * Request codes passed to the permission helper and matched again in
	 * onRequestPermissionsResult. The write code guards snapshot and recording; the audio code
	 * guards both listen and talk.
	 */
	public static final int REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE = 102;
	public static final int REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE = 103;

	public static LinkedList<Integer> IorP;

	private LinearLayout bar_bottom_content;
	public static String sdAvail;
	/**
	 * Device type copied from the camera object. The value 1 selects NVR handling (per-channel
	 * camera object, reduced toolbars); any other value uses the single-camera layout.
	 */
	private int turn_dev_type = 0;

	private View view;
	private PopupWindow popupWindow = null;
	/**
	 * Cursor geometry for the preset tab strip. It is filled in by InitImageView before the page
	 * listener reads it.
	 */
	private int offset;
	private int bmpW = 0;
	/**
	 * Selected preset page, 0 or 1. setPresetCommon uses it to choose which PTZ command code to
	 * send.
	 */
	private int currIndex;
	private View popv = null;

	private TextView t1;
	private TextView t2;
	private Animation showAnim = null;
	private Animation dismissAnim;
	private Animation showTopAnim;
	private Animation dismissTopAnim;
	private ImageButton reconnectBtn = null;
	/**
	 * Set to false when a talk request goes out, and true only when a 277 reply carries
	 * TALK_SUCCESS. A long press starts sending talk data only while this is true.
	 */
	public boolean m_bTalkRespOk = false;
	/**
	 * True once the user leaves deliberately. A CONNECTED message that arrives after that stops
	 * video instead of restarting it.
	 */
	public boolean bManualExit = false;
	/**
	 * Intent extra naming the caller, possibly null. The value "camera_more_window" keeps video
	 * running on Home and screen-off (unless isTurnTouchedView is set) and restores landscape in
	 * doDestroy.
	 */
	private String m_strWindowType = "";
	private PopupWindow popupWindow_preset = null;
	/**
	 * Resolution currently requested. It starts from the user-set value, with 0xff replaced by
	 * VGA, and is overwritten by each resolution menu pick. Because it is static, every instance
	 * of this screen shares it.
	 */
	public static int m_eVideoReso;
	/**
	 * Channel index from the intent (default 0). It is passed to every start and stop call and
	 * picks the NVR channel object.
	 */
	private int m_nchannel = -1;
	private TextView cameraName = null;
	private LinearLayout talkLinearLayout = null;

	private DataBaseHelper helper = null;

	/**
	 * Camera this screen drives. For NVR devices it is the channel sub-object, not the device
	 * itself. It stays null if the intent index matches no list entry.
	 */
	private CamObj m_curCamObj = null;
	private HomeWatcher mHomeWatcher = null;					//home键
	private ScreenObserver mScreenObserver = null;				//锁屏
	private TouchedViewGL  objVideoView_GL = null;
	private TouchedView objVideoView_mjpg = null;
	private ViewPager mPager = null;
	private ImageView cursorxx = null;
	/**
	 * Capability bytes from getAVcharmeter. showResolutionPopWindow reads indexes 0 to 2 of this
	 * array to choose the menu layout.
	 */
	private byte[] videoReso = new byte[7];
	/**
	 * Visibility flags for the top and bottom bars, flipped by every show call. When both are
	 * true, both bars are on screen.
	 */
	public boolean isShowtoping;
	public boolean isUpDownPressed;
	private ProgressBar oneprogress = null;
	private PopupWindow mPopupWindowProgress;
	private CustomImageButton longClickTalkBtn = null;
	/**
	 * Last values reported by the camera's parameter response. The seek bar starts from
	 * nBrightness or nContrast, and mHandlerVideo chooses the resolution icon from nResolution.
	 */
	private int nBrightness, nContrast, nResolution;
	private RelativeLayout relalayout_view_bar_top = null;
	public boolean isLeftRight;
	public boolean isUpDown;

	/**
	 * Flip codes sent as the seventh argument of setCameraParam. They match the four nFlip cases
	 * read back in updateMsg, so the two mirror flags round-trip through the camera.
	 */
	public static final int UP_DOWN_MIRROR = 1;
	public static final int LEFT_RIGHT_MIRROR = 2;
	public static final int ALL_MIRROR = 3;
	public static final int NORMAL = 0;
	/**
	 * Local mirror state, set by taps and overwritten by each parameter response.
	 */
	public boolean m_bUpDownMirror;
	public boolean m_bLeftRightMirror;

	private String play_admin_name;

	public static String status;
	public static String sdSize;
	/**
	 * Storage figures filled in by initRecordParam; the static ones are shared by all instances.
	 */
	private File path 							= 	null;
	public static StatFs stat;
	public static long totalBlocks;
	public static long blockSize;
	public static long availableBlocks;
	/**
	 * Latest bitmap from updateBmpFrame, saved as the device thumbnail when the user leaves with
	 * back. The field keeps the reference it is given and makes no copy.
	 */
	private Bitmap mLastFrame = null ;
	public static LinearLayout layout_videoing ;
	public static TextView textViewVideoing ;
	public static TextView textView_sdsize;

	private int n_audioCodeID;
	private int n_videoCodeID;
	private List<View> listViews 				= 	null;
	private String strDID;
	private String strName;
	private String strUser;
	private String m_strProductSeries;

	public boolean isTalk ;
	public boolean isAudio ;
	public static boolean ismorebtn;

	/**
	 * Drives onTimerUpdate while the talk button is held. It is started with 500 in onLongClick
	 * and stopped on release.
	 */
	TimerRefresh timerRefresh = new TimerRefresh(this);
	private BitmapDrawable m_drawable_top_bg = null;

	private ImageButton login_top_back, 			ptzDefaultSet, 			ptzResolutoin, 		btn_rotating1;
	private ImageButton ptzTakepic, 				ptz_ctrlaudio, 			ptz_ctrltalk;
	private ImageButton ptz_brightness,				ptz_contrast, 			ptzPlayMode;
	public static PopupWindow resolutionPopWindow;

	private ImageButton ptzHoriMirror;		//水平镜像
	private ImageButton ptzVertMirror; 		//垂直镜像
	private ImageButton ptzHoriTour; 			//水平巡航
	private ImageButton ptzVertTour;			//垂直巡航

	/**
	 * Intent index. Values from 0 to 99 select ms_arrCamObjs; 100 and above select
	 * ms_batteryCamObjs at index minus 100.
	 */
	private int m_curIndex = 0;			//当前摄像机对象数组索引

	/**
	 * Auto-hide task started from the menu key while both bars are visible.
	 */
	private MyAsynTask m_asynTask = null;
	private TextView txt_camera_name = null;				//设备名称
	private ImageButton liebiao;

	/**
	 * Handler message codes. mHandlerConnect switches on DISCONNECT, TIMEOUT, CONNECTED and
	 * RECONNECT_VIDEO, and mHandlerVideo checks UPDATE_FRAME_INFO. Values only have to be distinct
	 * within one handler.
	 */
	public static final int 						UPDATE_FRAME_INFO 			= 	4;
	public static final int 						CONNECTED 					= 	2;
	public static final int 						RECONNECT_VIDEO 			= 	3;
	public static final int 						DISCONNECT 					= 	0;

	/**
	 * Selector for setBrightOrContrast. It decides which stored value seeds the seek bar and which
	 * setCameraParam slot gets the new value.
	 */
	public static final int 						BRIGHT 						= 	1;	 /*亮度*/
	public static final int 						CONTRAST 					= 	2;	/*对比度*/

	public static final int 						TIMEOUT 					= 	1;

	/**
	 * Created as a field, so it binds to the looper of the thread constructing the activity, the
	 * main thread. updateMsg posts connection status here so the view changes run on that thread.
	 */
	private Handler mHandlerConnect = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Stream lost: shows the spinner, closes an active talk session and restores the
			// microphone icon, then stops any recording.
			case DISCONNECT:
				oneprogress.setVisibility(View.VISIBLE);
				reconnectBtn.setVisibility(View.GONE);
				if(isTalk == true){
					isTalk = false;
					clickTalkEnd();
					ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
					ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
				}
				m_curCamObj.stopRecord();								//如果是正在录像
				break;

			// Connection timed out: the spinner is replaced by the reconnect button, which calls
			// connectDev when tapped.
			case TIMEOUT:
				oneprogress.setVisibility(View.GONE);
				reconnectBtn.setVisibility(View.VISIBLE);
				reconnectBtn.setBackgroundColor(Color.TRANSPARENT);
				break;

			//仍需重新刷新一下分辨率
			case CONNECTED:
				// On (re)connect, video restarts with the stored codec, resolution and channel.
				// Audio runs a full stop and thread-end before a new request and thread-begin.
				// Parameters are requested again so the toolbar state is refreshed.
				oneprogress.setVisibility(View.GONE);
				reconnectBtn.setVisibility(View.GONE);

				if (bManualExit) {
					m_curCamObj.stopVideo(m_nchannel);
				} else {
					m_curCamObj.startVideo(n_videoCodeID, m_eVideoReso, m_nchannel);
					m_curCamObj.reqStopAudio(m_nchannel);
					m_curCamObj.endAudioThread();
					m_curCamObj.reqStartAudio(n_audioCodeID, m_nchannel);
					m_curCamObj.beginAudioThread();
					m_curCamObj.getCameraParam();//获取亮度、对比度等参数
				}

				break;

			//click to reconnect
			case RECONNECT_VIDEO:
				 // Only starts the connection attempt; the outcome arrives later as a 256 status
				 // message in updateMsg.
				 m_curCamObj.connectDev();
				 oneprogress.setVisibility(View.VISIBLE);
				 reconnectBtn.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Turns the talk reply decoded in updateMsg into a toast on the main thread.
	 */
	private Handler mHandlerTalk = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			/*success*/
			case TALK_SUCCESS:
				showToast(R.string.talk_success);
				break;

			/*used*/
			case TALK_USED:
				showToast(R.string.talk_used);
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Picks the resolution icon from the nResolution field, not from msg.what, so every message
	 * refreshes it. A resolution message for 720P has what 4, which equals UPDATE_FRAME_INFO, so
	 * it also hides the spinner and the reconnect button.
	 */
	private Handler mHandlerVideo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(nResolution == PTZ_RESOLUTION_QVGA){
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_qvga);
			}
			if(nResolution == PTZ_RESOLUTION_VGA){
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_vga);
			}

			if(nResolution == PTZ_RESOLUTION_1080P){
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_1080p);
			}

			if(nResolution == PTZ_RESOLUTION_1296P){
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_1296p);
			}

			if(nResolution == PTZ_RESOLUTION_720P){
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_720p);
			}

			// Frame size info means frames are arriving, so the waiting UI is hidden.
			if(msg.what == UPDATE_FRAME_INFO) {
				if(oneprogress != null)
					oneprogress.setVisibility(View.GONE);
				if(reconnectBtn != null)
					reconnectBtn.setVisibility(View.GONE);
			}
		}
	};


	/**
	 * Returns true only for landscape; portrait and any other orientation value give false.
	 */
	public static boolean isScreenChange(Context context) {
		Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Must run first: findView reads strName, and the rest of onCreate uses m_curCamObj, both
		// set here.
		getDataFromOther();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//强制不熄屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);// 强制全屏
		// requestWindowFeature has to be called before setContentView, which comes next.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		//无标题栏

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);			//设置为横向
		setContentView(R.layout.play);

		findView();
		isScreenChange(TouchedViewActivity.this);
		// One tiled bitmap drawable serves as background for both bars. setBtnUsable reuses the
		// same drawable for the back and rotate buttons.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.top_bg);
		m_drawable_top_bg = new BitmapDrawable(bitmap);
		m_drawable_top_bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		m_drawable_top_bg.setDither(true);
		relalayout_view_bar_top.setBackgroundDrawable(m_drawable_top_bg);
		linearlayout_view_bar_bottom.setBackgroundDrawable(m_drawable_top_bg);

		// Exactly one of the two video views is shown and attached, chosen by the camera's video
		// format. doDestroy checks the same flag to detach.
		if(m_curCamObj.isMJpegVideo())
		{
			objVideoView_mjpg.setVisibility(View.VISIBLE);
			objVideoView_GL.setVisibility(View.GONE);
			objVideoView_mjpg.attachCamera(m_curCamObj);
		}
		else
		{
			objVideoView_mjpg.setVisibility(View.GONE);
			objVideoView_GL.setVisibility(View.VISIBLE);
			objVideoView_GL.attachCamera(m_curCamObj);
		}
		// Registered before video starts, so this activity is already a listener when startVideo
		// is issued.
		m_curCamObj.regAVListener(this);
		m_eVideoReso = m_curCamObj.getVideoReso_userSet(); //m_eVideoReso表示上次设置的分辨率
		// 0xff is treated as "no saved resolution" and replaced with VGA (2).
		if(m_eVideoReso == 0xff){
			m_eVideoReso = PTZ_RESOLUTION_VGA; 		//设置默认值为VGA
		}
		m_curCamObj.startVideo(n_videoCodeID, m_eVideoReso, m_nchannel);
		System.out.println("play n_videoCodeID="+n_videoCodeID+",m_eVideoReso="+m_eVideoReso+",nchannel="+m_nchannel+",m_curCamObj.isOperatePTZ()="
		+m_curCamObj.isOperatePTZ());

		// Builds the preset popup now; it is only shown later when the preset id is clicked.
		initExitPopupWindow2();

		// The answer arrives asynchronously through updateMsg (id 289) and fills in brightness,
		// contrast, resolution and mirror state.
		m_curCamObj.getCameraParam();

		// Cameras that refuse PTZ get grey bars and disabled controls, but video and audio still
		// start.
		if(!m_curCamObj.isOperatePTZ()){		//不能操作ptz时
			relalayout_view_bar_top.setBackgroundColor(Color.GRAY);			//设置灰色背景
			linearlayout_view_bar_bottom.setBackgroundColor(Color.GRAY);
			setBtnUsable();			//设置按钮不可用状态

			showToast(getResources().getString(R.string.visitor_video));
		}
		// Both branches start audio the same way. Only the toolbar variant differs: the NVR one
		// hides mirror, tour, list, talk and image controls.
		if(turn_dev_type == 1){
			showNVRTop();
			showNVRBottom();
			m_curCamObj.reqStartAudio(n_audioCodeID, m_nchannel);
			m_curCamObj.beginAudioThread();
		}else{
			showTop();
			showBottom();
			System.out.println("CamObj.java n_audioCodeID="+n_audioCodeID+",m_nchannel="+m_nchannel);
			m_curCamObj.reqStartAudio(n_audioCodeID, m_nchannel);
			m_curCamObj.beginAudioThread();
		}

		// Taps on the visible video view reach touchviewDown or touchviewglDown, which toggle the
		// bars.
		if(m_curCamObj.isMJpegVideo())
		{
			objVideoView_mjpg.setiTouchView(this);
			objVideoView_mjpg.setiTouchViewDoubleClick(this);
		}
		else
		{
			objVideoView_GL.setiTouchView(this);
			objVideoView_GL.setiTouchViewGLDoubleClick(this);
		}

		//录像相关的信息
		initRecordParam();

		// On Home, when the caller is camera_more_window and isTurnTouchedView is false, only
		// audio, talk and recording stop and video keeps running; otherwise video stops too. Both
		// paths store nResolution (the last reported value) in the database and on the camera
		// before finishing.
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				if ("camera_more_window".equals(m_strWindowType) && !MoreWindowActivity.isTurnTouchedView) {
					if (m_curCamObj != null) {
						m_curCamObj.audioPlayStop();
						m_curCamObj.reqStopAudio(m_nchannel);
						m_curCamObj.endAudioThread();
						m_curCamObj.reqStopTalk(m_nchannel);
						m_curCamObj.endTalkData();
						m_curCamObj.stopRecord();
						helper.updateVideoReso(strDID, nResolution);
						m_curCamObj.setVideoReso_userSet(nResolution);
					}
				}else{
					if (m_curCamObj != null) {
						m_curCamObj.stopVideo(m_nchannel);
						m_curCamObj.audioPlayStop();
						m_curCamObj.reqStopAudio(m_nchannel);
						m_curCamObj.endAudioThread();
						m_curCamObj.reqStopTalk(m_nchannel);
						m_curCamObj.endTalkData();
						m_curCamObj.stopRecord();
						helper.updateVideoReso(strDID, nResolution);
						m_curCamObj.setVideoReso_userSet(nResolution);
					}
				}
				// Resets the shared flag so the next Home or screen-off event starts from false.
				MoreWindowActivity.isTurnTouchedView = false;
				finish();
			}

			@Override
			public void onHomeLongPressed() {
			}
		});
		mHomeWatcher.startWatch();

		// Screen-off follows the same split as Home, but does not save the resolution.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				if("camera_more_window".equals(m_strWindowType) && !MoreWindowActivity.isTurnTouchedView)
				{
					if(m_curCamObj != null){
						m_curCamObj.audioPlayStop();
						m_curCamObj.reqStopAudio(m_nchannel);
						m_curCamObj.endAudioThread();
						m_curCamObj.endTalkData();
						m_curCamObj.reqStopTalk(m_nchannel);
						m_curCamObj.stopRecord();
					}
				}else{
					if(m_curCamObj != null){
						m_curCamObj.stopVideo(m_nchannel);
						m_curCamObj.audioPlayStop();
						m_curCamObj.reqStopAudio(m_nchannel);
						m_curCamObj.endAudioThread();
						m_curCamObj.endTalkData();
						m_curCamObj.reqStopTalk(m_nchannel);
						m_curCamObj.stopRecord();
					}
				}
				MoreWindowActivity.isTurnTouchedView = false;
				finish();
			}
		});
		
		// Simulates a tap on the rotate button. If that button routes to onClick, its branch flips
		// orientation relative to the current configuration.
		btn_rotating1.performClick();					//简单代表旋转
	}
	
	/**
	 * Positions the tab cursor. offset and bmpW are also read by MyOnPageChangeListener, so this
	 * must run before InitViewPager.
	 */
	private void InitImageView() {
		cursorxx = (ImageView)popv.findViewById(R.id.cursor);
		Bitmap	bitmapForWidth	=	BitmapFactory.decodeResource(getResources(), R.drawable.a);
		bmpW 					=	bitmapForWidth.getWidth();
		// Centres the cursor within the first of two half-screen tabs. With screen width 1920 and
		// a 100 px image: offset = (960 - 100) / 2 = 430.
		offset 					= 	(CamObj.m_nScreenWidth/2 - bmpW)/2;
		Matrix matrix 			= 	new Matrix();
		matrix.postTranslate(offset, 0);
		cursorxx.setImageMatrix(matrix);
	}
	
	
	
	/**
	 * Each tab label jumps the pager to a fixed page (0 or 1) through MyOnClickListener.
	 */
	private void InitTextView() {
		t1 = (TextView)popv.findViewById(R.id.text1);
		t2 = (TextView)popv.findViewById(R.id.text2);
		
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
	}
	
	/**
	 * Both pages are inflated from the same layout. The page listener is created here, after
	 * InitImageView, so its field initializers see the real offset and bmpW.
	 */
	private void InitViewPager() {
		
		mPager = (ViewPager)popv.findViewById(R.id.vPager);
		
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.popup, null);
		View v2 = mInflater.inflate(R.layout.popup, null);
		
		listViews.add(v1);
		listViews.add(v2);
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Builds the preset popup around a two-tab pager. It is focusable and outside-touchable, so it
	 * closes on an outside tap.
	 */
	public void initExitPopupWindow2() {
		popv 			= 	LayoutInflater.from(this).inflate(R.layout.ip_video_activity, null);
		InitImageView();
		InitTextView();
		InitViewPager();
		popupWindow_preset = new PopupWindow(popv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow_preset.setAnimationStyle(R.style.AnimationPreview);
		popupWindow_preset.setFocusable(true);
		popupWindow_preset.setOutsideTouchable(true);
		popupWindow_preset.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow_preset.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_preset.dismiss();
			}
		});

		// An outside touch dismisses the popup. Returning false lets the event continue to normal
		// handling.
		popupWindow_preset.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_preset.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * @function 设置左、中、右按钮不可用
	 * */
	public void setBtnUsable(){
		//设置不可用时 按钮采用已经更换好的颜色背景代替
		if(m_drawable_top_bg != null)
		{
			// Disables every toolbar control except the back and rotate buttons, so a visitor can
			// still leave and rotate.
			login_top_back.setBackgroundDrawable(m_drawable_top_bg);
			btn_rotating1.setBackgroundDrawable(m_drawable_top_bg);
		}

		liebiao.setEnabled(false);
		ptzHoriMirror.setEnabled(false);
		ptzVertMirror.setEnabled(false);
		ptzHoriTour.setEnabled(false);
		ptzVertTour.setEnabled(false);
		ptz_ctrlaudio.setEnabled(false);
		ptz_ctrltalk.setEnabled(false);
		ptzTakepic.setEnabled(false);
		ptzTakeVideo.setEnabled(false);
		ptz_brightness.setEnabled(false);
		ptz_contrast.setEnabled(false);
		ptzResolutoin.setEnabled(false);
		ptzPlayMode.setEnabled(false);
		ptzDefaultSet.setEnabled(false);
	}



	/**
	 * Binds views, loads the bar animations and sets both name labels from strName, so
	 * getDataFromOther must have run first. It also styles the hold-to-talk button and gets the
	 * database helper.
	 */
	public  void findView() {
		linearlayout_view_bar_bottom = findViewById(R.id.linearlayout_view_bar_bottom);
		relalayout_view_bar_top = (RelativeLayout)findViewById(R.id.relalayout_view_bar_top);
		liebiao=(ImageButton) findViewById(R.id.liebiao);
		objVideoView_mjpg	=	(TouchedView)findViewById(R.id.VideoView_mjpg);
		objVideoView_GL		=	(TouchedViewGL)findViewById(R.id.VideoView_GL);
		textView_sdsize 	= 	(TextView)findViewById(R.id.sdcard_size);
		bar_bottom_content = (LinearLayout)findViewById(R.id.bar_bottom_content);

		textViewVideoing 	= (TextView)findViewById(R.id.textTimevideoing);
		layout_videoing 	= (LinearLayout)findViewById(R.id.video_lu_linear);

		ptzHoriMirror 		= (ImageButton)findViewById(R.id.ptz_hori_mirror);
		ptzVertMirror 		= (ImageButton)findViewById(R.id.ptz_vert_mirror);
		ptzHoriTour 			= (ImageButton)findViewById(R.id.ptz_hori_tour);
		ptzVertTour 			= (ImageButton)findViewById(R.id.ptz_vert_tour);
		
		ptz_ctrlaudio   	= (ImageButton)findViewById(R.id.ptz_ctrlaudio);
		ptz_ctrltalk    	= (ImageButton)findViewById(R.id.ptz_ctrltalk);
		ptzTakepic      	= (ImageButton)findViewById(R.id.ptz_takepic);
		ptzTakeVideo    	= (ImageButton)findViewById(R.id.ptz_takevideo);
		ptz_brightness   	= (ImageButton)findViewById(R.id.ptz_brightness);
		ptz_contrast   	= (ImageButton)findViewById(R.id.ptz_contrast);
		ptzResolutoin   	= (ImageButton)findViewById(R.id.ptz_resolution);
		ptzPlayMode   	= (ImageButton)findViewById(R.id.ptz_playmode);
		ptzDefaultSet   	= (ImageButton)findViewById(R.id.ptz_default_set);
		
		btn_rotating1		= (ImageButton)findViewById(R.id.btn_rotating1);
		login_top_back 	= (ImageButton)findViewById(R.id.login_top_back);
		

		cameraName = (TextView)findViewById(R.id.cameraName);
		cameraName.setText(strName);
		txt_camera_name = (TextView)findViewById(R.id.play_cam_name);
		txt_camera_name.setText(strName);
		dismissTopAnim 		= 	AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
		showTopAnim 			= 	AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);
		showAnim 				= 	AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
		dismissAnim 			= 	AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);

		helper 					= 	DataBaseHelper.getInstance(this);
		oneprogress 			= 	(ProgressBar)findViewById(R.id.oneprogress);
		reconnectBtn 			= 	(ImageButton)findViewById(R.id.reconnect_video);
		reconnectBtn.setBackgroundColor(Color.TRANSPARENT);
		longClickTalkBtn		=	(CustomImageButton)findViewById(R.id.firstTalk);
		longClickTalkBtn.setText(getResources().getText(R.string.press_talk).toString());
		longClickTalkBtn.setColor(Color.WHITE);
		longClickTalkBtn.setTextSize(28);
		longClickTalkBtn.setBackgroundColor(Color.TRANSPARENT);
		talkLinearLayout	=	(LinearLayout)findViewById(R.id.firstTalkLine);
	}


	/**
	 * Resolves the camera from the intent index. A negative index, an index past 99 with no
	 * battery list, or an empty list leaves m_curCamObj null. Example: index 103 reads
	 * ms_batteryCamObjs at position 3.
	 */
	private void getDataFromOther(){
		Intent intent = getIntent();
		m_strWindowType = intent.getStringExtra("turn_nfoucs_type");
		m_nchannel = intent.getIntExtra("nfocus", 0);

		m_curIndex = intent.getIntExtra("camobj_index", -1);
		CamObj m_camobj = null;
		if(m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs != null &&
				IpcamClientActivity.ms_arrCamObjs.size() > 0){
			m_camobj		=	IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}

		if(m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs != null &&
				IpcamClientActivity.ms_batteryCamObjs.size() > 0){
			m_camobj		=	IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex-100);
		}

		if(m_camobj != null){
			n_videoCodeID		=	m_camobj.getm_nCurVideoCodecID();
			n_audioCodeID		=	m_camobj.getm_nCurAudioCodecID();
			videoReso				= 	m_camobj.getAVcharmeter();
			strDID					= 	m_camobj.getDid();
			strName					= 	m_camobj.getName();
			strUser					= 	m_camobj.getUser();
			m_strProductSeries = m_camobj.getProductSeriesStr();
			// For device type 1 the channel object m_nvrChannelObj[m_nchannel] becomes the
			// controlled camera; the codec and name fields still come from the parent device.
			turn_dev_type   = m_camobj.m_nDeviceType;
			if(turn_dev_type == 1){
				m_curCamObj			=	 m_camobj.m_nvrChannelObj[m_nchannel];					 //NVR对象取对应通道
			}else {
				m_curCamObj			=	m_camobj;
			}
		}
	}

	/**
	 * Fills the static storage figures only when external storage reports mounted. If StatFs
	 * throws IllegalArgumentException, status is set to removed.
	 */
	public void initRecordParam(){
		helper 					= 	DataBaseHelper.getInstance(this);
		status 					= 	Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try
			{
				path 				= 	Environment.getExternalStorageDirectory();
				stat 					= 	new StatFs(path.getPath());
				blockSize 			= 	stat.getBlockSize();
				totalBlocks 		= 	stat.getBlockCount();
				availableBlocks 	= 	stat.getAvailableBlocks();
				// The products are computed in long, so large cards do not overflow. Example:
				// 1,000,000 blocks × 4096 bytes = 4,096,000,000 bytes, turned into a localized
				// size string.
				sdSize 					= 	formatSize(totalBlocks * blockSize);
				sdAvail 				= 	formatSize(availableBlocks * blockSize);
			}
			catch (IllegalArgumentException e)
			{
				status = Environment.MEDIA_REMOVED;
			}
		}
	}


	/**
	 * Formats a byte count with the platform Formatter for this context's locale.
	 */
	public String formatSize(long size){
		return Formatter.formatFileSize(this, size);
	}


	/**
	 * Creates the list popup once, but dismissBrightAndContrastProgress sets it to null after
	 * closing it, so the next tap builds it again.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater 	= 	(LayoutInflater)getSystemService(TouchedViewActivity.LAYOUT_INFLATER_SERVICE);
			view 							=	layoutInflater.inflate(R.layout.show_popup_list, null);
			// Popup size derives from the stored screen size. With 1920×1080 it is 640×270 and is
			// shown 48 px right of the anchor.
			popupWindow 					= 	new PopupWindow(view, CamObj.m_nScreenWidth/3, CamObj.m_nScreenHeigh/4);
		}
		popupWindow.showAsDropDown(parent, CamObj.m_nScreenWidth/40, 0);
	}

	
	/**
	 * Compared with the first byte of the 277 talk reply.
	 */
	public static final int TALK_SUCCESS  = 		0;  		//talk
	public static final int TALK_USED     = 		1; 			//talking
	
	public static ImageButton ptzTakeVideo;
	public static LinkedList<byte[]> h264JpegVideoDataToRec;

	private View linearlayout_view_bar_bottom;

	/**
	 * Same toggle logic as clickView. Both branches toggle the bars; a camera without PTZ rights
	 * also gets grey bars and disabled buttons each time.
	 */
	View.OnClickListener videoViewOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if(m_curCamObj.isOperatePTZ()){		//可操作PTZ
				if(turn_dev_type == 1){
					showNVRTop();
					showNVRBottom();
				}else{
					showTop();
					showBottom();
				}
			}else{
				if(turn_dev_type == 1){
					showNVRTop();
					showNVRBottom();
				}else{
					showTop();
					showBottom();
				}
				relalayout_view_bar_top.setBackgroundColor(Color.GRAY);			//设置灰色背景
				linearlayout_view_bar_bottom.setBackgroundColor(Color.GRAY);
				setBtnUsable();			//设置按钮不可用状态
			}
		}
	};

	/**
	 * Toggles the top bar. Hiding it also closes the slider, resolution and list popups so none is
	 * left floating.
	 */
	private void showTop() {
		if(isShowtoping){
			isShowtoping = false;
			relalayout_view_bar_top.setVisibility(View.GONE);
			relalayout_view_bar_top.startAnimation(dismissTopAnim);
			dismissBrightAndContrastProgress();			//对比度和亮度界面销毁

		}else{
			isShowtoping = true;
			relalayout_view_bar_top.setVisibility(View.VISIBLE);
			relalayout_view_bar_top.startAnimation(showTopAnim);
		}

	}

	/**
	 * Toggles the bottom bar. Unlike showTop, the animation starts before the visibility change.
	 */
	private void showBottom() {

		if(isUpDownPressed == true)
		{
			isUpDownPressed = false;
			linearlayout_view_bar_bottom.startAnimation(dismissAnim);
			linearlayout_view_bar_bottom.setVisibility(View.GONE);
			dismissBrightAndContrastProgress();			//对比度和亮度界面销毁

		}
		else
		{
			isUpDownPressed = true;
			linearlayout_view_bar_bottom.startAnimation(showAnim);
			linearlayout_view_bar_bottom.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * NVR variant of showTop. When showing, it hides the mirror, tour and list buttons, which this
	 * layout does not offer for channels.
	 */
	private void showNVRTop() {

		if(isShowtoping){
			isShowtoping = false;
			relalayout_view_bar_top.setVisibility(View.GONE);
			relalayout_view_bar_top.startAnimation(dismissTopAnim);
			dismissBrightAndContrastProgress();			//对比度和亮度界面销毁
		}else{
			isShowtoping = true;
			relalayout_view_bar_top.setVisibility(View.VISIBLE);
			ptzHoriMirror.setVisibility(View.GONE);
			ptzVertMirror.setVisibility(View.GONE);
			ptzHoriTour.setVisibility(View.GONE);
			ptzVertTour.setVisibility(View.GONE);
			liebiao.setVisibility(View.GONE);
			relalayout_view_bar_top.startAnimation(showTopAnim);
		}
	}


	/**
	 * NVR variant of showBottom. In landscape the button row is centred in its frame. When shown,
	 * talk, contrast, brightness, default and resolution buttons are hidden.
	 */
	private void showNVRBottom() {
		if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
		{
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			flp.gravity = Gravity.CENTER;
			bar_bottom_content.setLayoutParams(flp);
		}

		if(isUpDownPressed == true)
		{
			isUpDownPressed = false;
			linearlayout_view_bar_bottom.startAnimation(dismissAnim);
			linearlayout_view_bar_bottom.setVisibility(View.GONE);
			dismissBrightAndContrastProgress();			//对比度和亮度界面销毁

		}
		else
		{
			isUpDownPressed = true;
			linearlayout_view_bar_bottom.startAnimation(showAnim);
			linearlayout_view_bar_bottom.setVisibility(View.VISIBLE);


			ptz_ctrltalk.setVisibility(View.GONE);
			ptz_contrast.setVisibility(View.GONE);
			ptz_brightness.setVisibility(View.GONE);
			ptzDefaultSet.setVisibility(View.GONE);
			ptzResolutoin.setVisibility(View.GONE);


		}
	}

	public void showSureDialogPlay(final Context context)
	{
		AlertDialog.Builder builder = null;
		// The theme-taking Builder constructor exists only from API 11, so older devices use the
		// plain one.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			builder = new AlertDialog.Builder(this);
		}else{
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
		}

        builder.setMessage(R.string.exit_play_show);

        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				// Sets the manual-exit and state flags before doDestroy, so a CONNECTED message
				// handled afterwards stops video instead of restarting it.
				bManualExit			    	=   true;								//返回标记
				MoreWindowActivity.isTurnTouchedView = false;
				isTalk 					=	false;
				isAudio 				= 	false;
				doDestroy();
                finish();
                // Applied after finish so this exit uses the slide animations.
                overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
            }
        });

        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

    /**
	 * @function 销毁程序时需要执行的代码
	 * */
	protected void doDestroy() {
		// Unregisters first so no further camera callbacks reach this activity during the shutdown
		// steps below.
		m_curCamObj.unregAVListener(this);
		if(m_curCamObj.isMJpegVideo())
		{
			objVideoView_mjpg.deattachCamera();
		}
		else
		{
			objVideoView_GL.deattachCamera();
		}

		isTalk = false;
		isAudio = false;

		if(m_curCamObj != null){

			//增加保存当前分辨率的数据库操作，显示画面时使用
			helper.updateVideoResoLast(m_curCamObj.getDid(), 0, m_eVideoReso);
			// This path stores m_eVideoReso, the last requested value, while the Home path stores
			// nResolution, the last reported one.
			m_curCamObj.setVideoReso_userSet(m_eVideoReso);
			
			// Recording and talk stop before video and audio, ending with the audio thread.
			m_curCamObj.stopRecord();
			m_curCamObj.reqStopTalk(m_nchannel);
			m_curCamObj.endTalkData();
			m_curCamObj.stopVideo(m_nchannel);
			m_curCamObj.audioPlayStop();
			m_curCamObj.reqStopAudio(m_nchannel);
			m_curCamObj.endAudioThread();
		}

		// Requests the orientation the caller expects on return: landscape for camera_more_window,
		// portrait otherwise.
		if(m_strWindowType != null && m_strWindowType.equals("camera_more_window")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
    /**
     * Stops the Home and screen watchers before super.onDestroy so they deliver nothing to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() 
    {
    	
    	//home键退
    	if (mHomeWatcher != null)
        {
            mHomeWatcher.stopWatch();
            mHomeWatcher = null;
        }
        
    	//锁屏退
        if (mScreenObserver != null)
        {
            mScreenObserver.stopScreenStateUpdate();
            mScreenObserver = null;
        }
        m_curCamObj.unregAVListener(this);		//Home and screen off finish without doDestroy
        // Both views are detached regardless of which one was attached.
        objVideoView_mjpg.deattachCamera();
        objVideoView_GL.deattachCamera();
        System.gc();
        
    	super.onDestroy();
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Back is consumed in every case. While recording, only a toast appears; otherwise the
		// thumbnail is saved and the confirm dialog is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(m_curCamObj.m_isRecording == true)
			{
				showToast(R.string.ptz_takevideo_show);
			}else{
				// Runs before the dialog, so the thumbnail is written and the result set even if
				// the user then cancels.
				returnLastBmp2Home();
				showSureDialogPlay(this);				//退出确认框
			}

			//finish();是在SureDialog里面点击确定时调用
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Menu toggles the bars only for PTZ-capable cameras, then manages the 5-second
			// auto-hide task.
			System.out.println("juju strUser="+strUser+",m_strDevAdminName="+play_admin_name);
			if(m_curCamObj.isOperatePTZ()){
				if(turn_dev_type == 1){
					showNVRTop();
					showNVRBottom();
				}else{
					showTop();
					showBottom();
				}
			}
			// A new auto-hide task starts each time both bars become visible; when both are
			// hidden, the last task is cancelled.
			if(isShowtoping && isUpDownPressed){
				m_asynTask = new MyAsynTask();
				m_asynTask.execute();
			}
			if(isShowtoping == false && isUpDownPressed == false){
				if(m_asynTask != null){
					m_asynTask.cancel(true);
				}
			}
		}
		
		// Only the back branch returns early; menu and all other keys fall through to the default
		// handling.
		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Opens the talk overlay and sends the talk request. Whether sending may start is decided
     * later by the reply, through m_bTalkRespOk.
     */
    public void clickTalkBegin(){			//在ptz_ctrltalk点击后执行

		talkLinearLayout.setVisibility(View.VISIBLE);

		longClickTalkBtn.setBackgroundResource(R.drawable.water1);

		ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_on);
		ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
    	m_bTalkRespOk 			=	false;

		m_curCamObj.reqStartTalk(m_nchannel);

		// ACTION_MASK strips pointer-index bits, so any finger lift stops sending. Returning false
		// lets the long-click detection keep working.
		longClickTalkBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
				{
					clickTalkStopSendData();
				}
				return false;

			}
		});
		// A long press restarts the animation timer and begins talk data only if the camera
		// accepted the request. Listening is paused while speaking when audio is on.
		longClickTalkBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				timerRefresh.stopTimer();

				System.out.println("ThreadSpeak m_bTalkRespOk="+m_bTalkRespOk);
				if(m_bTalkRespOk)				//TODO 以后判断是否开启对讲线程的标志放在若干条件的外面
				{
					timerRefresh.startTimer(500);
					m_curCamObj.beginTalkData();
				}

				if(isAudio)
				{
					m_curCamObj.audioPlayStop();
				}
				return true;
			}
		});
	}

	/**
	 * @function 点击结束或者再次点击talk需要做的操作，点击结束代表对讲没有发送数据了，再次点击代表又退回正常状态
	 * */
	public void clickTalkEnd()
	{
		// Stops sending data before the stop request is sent, then hides the overlay.
		talkLinearLayout.setVisibility(View.GONE);

		ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
		ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
		m_curCamObj.endTalkData();
		m_curCamObj.reqStopTalk(m_nchannel);
	}

	// 松开对讲按钮后停止发送对讲数据
	public void clickTalkStopSendData() {
		// Resets the button to its first image and stops the timer. Playback resumes only if audio
		// was on, undoing the audioPlayStop done at long-press start.
		longClickTalkBtn.setBackgroundResource(R.drawable.water1);
		timerRefresh.stopTimer();
		m_curCamObj.endTalkData();
		if(isAudio)
		{
			ismorebtn = true;
			m_curCamObj.audioPlayStart();
		}
	}

	/**
	 * Single dispatcher for toolbar buttons, resolution menu entries, LED entries and preset
	 * entries, keyed by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.led_open:
			if(m_curCamObj != null){
				// Both LED ids send the same setCameraParam call except the eighth argument: 2
				// here, 0 for led_close.
				m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 2, 1, 1, 256);
			}
			break;

		case R.id.led_close:
			if(m_curCamObj != null){
				m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 256);
			}
			break;

		case R.id.reconnect_video:				//object connect device
			// Goes through mHandlerConnect so reconnect shares the spinner and button handling of
			// the other connection states.
			Message msg = mHandlerConnect.obtainMessage();
			msg.what = RECONNECT_VIDEO;
			mHandlerConnect.sendMessage(msg);
			break;

		case R.id.liebiao:
			dismissBrightAndContrastProgress();
			showWindow(v);
			break;
		// Back button: blocked while recording. Otherwise it saves the thumbnail, releases the
		// camera through doDestroy and finishes without a confirm dialog.
		case R.id.login_top_back:
			dismissBrightAndContrastProgress();
			if(m_curCamObj.m_isRecording == true){
				showToast(R.string.ptz_takevideo_show);
			}else{
				MoreWindowActivity.isTurnTouchedView = false;
				bManualExit 	=	true;
				returnLastBmp2Home();
				doDestroy();
				finish();
			}
			break;
			
		case R.id.btn_rotating1:
			//不能使用传感器，否则一旦离开此页面，则屏幕永久失去旋转功能
			dismissBrightAndContrastProgress();

			// Switches to the opposite fixed orientation. Any other orientation value leaves it
			// unchanged.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				btn_rotating1.setImageResource(R.drawable.rotating2);
			}
			else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				btn_rotating1.setImageResource(R.drawable.rotating1);
			}
			break;
			
		case R.id.ptz_ctrlaudio:		//音频
				// Without the microphone permission the request is made and the tap ends; the user
				// must tap again after granting.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
				{
					PermissionGen.needPermission(TouchedViewActivity.this, REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE, new String[]{
							Manifest.permission.RECORD_AUDIO
					});
					break;
				}

				// Toggles listening and the matching icon; isAudio is also read by the talk
				// handlers.
				if(isAudio == true){
					isAudio = false;
					if(m_curCamObj != null){
						m_curCamObj.audioPlayStop();
					}
					ptz_ctrlaudio.setImageResource(R.drawable.ptz_audio_off);
					ptz_ctrlaudio.setBackgroundResource(R.drawable.ptz_takepic_selector);
				}else{
					isAudio = true;
					if(m_curCamObj != null){
						m_curCamObj.audioPlayStart();
					}
					ptz_ctrlaudio.setImageResource(R.drawable.ptz_audio_on);
					ptz_ctrlaudio.setBackgroundResource(R.drawable.ptz_takepic_selector);
				}
				break;
				
		case R.id.ptz_ctrltalk:		//对讲
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
				{
					PermissionGen.needPermission(TouchedViewActivity.this, REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE, new String[]{
							Manifest.permission.RECORD_AUDIO
					});
					break;
				}

				System.out.println("ThreadSpeak m_bTalkRespOk isTalk="+isTalk);
				// Each tap alternates between opening and closing the talk session.
				if(isTalk == true){
					isTalk = false;
					clickTalkEnd();
				}else{
					isTalk = true;
					clickTalkBegin();
				}
				
				break;
				
		case R.id.ptz_takepic:		//截图
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					PermissionGen.needPermission(TouchedViewActivity.this, REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE, new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					});
					break;
				}

				dismissBrightAndContrastProgress();
				if(existSdcard() == true){
					// A non-negative result from getSnapshot counts as success.
					int nCapState = m_curCamObj.getSnapshot(0, false);
					if(nCapState >= 0){
						showToast(R.string.ptz_takepic_ok);
					}else{
						showToast(R.string.ptz_takepic_fail);
					}
				}else{
					showToast(R.string.check_sd_card);
				}
				break;
				
				
		case R.id.ptz_takevideo:
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					PermissionGen
							.needPermission(TouchedViewActivity.this, REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE, new String[]{
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							});
					break;
				}

				dismissBrightAndContrastProgress();
				if(existSdcard() == true){
					// A single call toggles recording; m_isRecording, read by back and resolution,
					// tracks the state.
					m_curCamObj.startStopRecord();
				}else{
					showToast(R.string.check_sd_card);
				}
				break;
				
		case R.id.ptz_brightness:				//亮度
				// Closes any open slider first, so at most one slider popup exists.
				if(mPopupWindowProgress != null) {
					if (mPopupWindowProgress.isShowing()) {
						mPopupWindowProgress.dismiss();
						mPopupWindowProgress = null;
					}
				}
				setBrightOrContrast(BRIGHT);
				break;
				
		case R.id.ptz_contrast:				//对比度
				if(mPopupWindowProgress != null) {
					if (mPopupWindowProgress.isShowing()) {
						mPopupWindowProgress.dismiss();
						mPopupWindowProgress = null;
					}
				}
				setBrightOrContrast(CONTRAST);
				break;
				
		case R.id.ptz_resolution:
				if(m_curCamObj != null){
					// Resolution changes are refused while recording. return has the same effect
					// as break here.
					if(m_curCamObj.m_isRecording == true){
						showToast(R.string.ptz_takevideoing_cut);

						return;
					}
				}
				dismissBrightAndContrastProgress();
				showResolutionPopWindow();
				break;
				
		// Each resolution entry sends the code, updates the icon at once and stores it in
		// m_eVideoReso so doDestroy saves it. The JPEG and H.264 menus share the QVGA and VGA
		// codes.
		case R.id.ptz_resolution_h264_qvga:
				dismissBrightAndContrastProgress();
				nResolution = PTZ_RESOLUTION_QVGA;
				setResolution(nResolution);
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_qvga);
				m_eVideoReso = nResolution; //设置全局变量 相当于进行了setCameraParam中有效值的设置
				break;
				
		case R.id.ptz_resolution_h264_vga:
				dismissBrightAndContrastProgress();
				nResolution = PTZ_RESOLUTION_VGA;
				setResolution(nResolution);
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_vga);
				m_eVideoReso = nResolution; //设置全局变量 相当于进行了setCameraParam中有效值的设置
				break;
				
		case R.id.ptz_resolution_h264_1080p:
			dismissBrightAndContrastProgress();
			nResolution = PTZ_RESOLUTION_1080P;
			setResolution(nResolution);
			ptzResolutoin.setImageResource(R.drawable.ptz_resolution_1080p);
			m_eVideoReso = nResolution; //设置全局变量 相当于进行了setCameraParam中有效值的设置
			break;

		case R.id.ptz_resolution_h264_1296p:
		{
			dismissBrightAndContrastProgress();
			nResolution = PTZ_RESOLUTION_1296P;
			setResolution(nResolution);
			ptzResolutoin.setImageResource(R.drawable.ptz_resolution_1296p);
			m_eVideoReso = nResolution; //设置全局变量 相当于进行了setCameraParam中有效值的设置
			break;
		}
		case R.id.ptz_resolution_h264_720p:
			dismissBrightAndContrastProgress();
			nResolution = PTZ_RESOLUTION_720P;
			setResolution(nResolution);
			ptzResolutoin.setImageResource(R.drawable.ptz_resolution_720p);
			m_eVideoReso = nResolution; //设置全局变量 相当于进行了setCameraParam中有效值的设置
			break;

		case R.id.ptz_resolution_jpeg_qvga:
				dismissBrightAndContrastProgress();
				nResolution = PTZ_RESOLUTION_QVGA;
				setResolution(nResolution);
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_qvga);
				m_eVideoReso = nResolution; //设置全局变量 相当于进行了setCameraParam中有效值的设置
				break;
				
		case R.id.ptz_resolution_jpeg_vga:
				dismissBrightAndContrastProgress();
				nResolution = PTZ_RESOLUTION_VGA;
				setResolution(nResolution);
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_vga);
				m_eVideoReso = nResolution; //设置全局变量 相当于进行了setCameraParam中有效值的设置
				break;
				

				
		// Toggles horizontal tour with PTZ code 48, and sends code 0 when toggling off. 0x44AA has
		// a zero alpha byte, so the background becomes transparent; 0xFF0044AA is opaque.
		case R.id.ptz_hori_tour:		//水平巡航
				dismissBrightAndContrastProgress();
				if(isLeftRight == true){
					ptzHoriTour.setBackgroundColor(0x44AA);
					isLeftRight = false;
					if(m_curCamObj != null){
						m_curCamObj.PTZCtrol(0, 0, m_nchannel);	
					}
				}else{
					ptzHoriTour.setBackgroundColor(0xFF0044AA);
					isLeftRight = true;
					if(m_curCamObj != null){
						m_curCamObj.PTZCtrol(48, 0, m_nchannel);
					}
				}
				break;
				
		// Same toggle as the horizontal tour, using PTZ code 49 and its own isUpDown flag.
		case R.id.ptz_vert_tour:		//垂直巡航
				dismissBrightAndContrastProgress();
				if(isUpDown == true){
					ptzVertTour.setBackgroundColor(0x44AA);
					isUpDown = false;
					if(m_curCamObj != null){
						m_curCamObj.PTZCtrol(0, 0, m_nchannel);	
					}
				}else{
					ptzVertTour.setBackgroundColor(0xFF0044AA);
					isUpDown = true;
					if(m_curCamObj != null){
						m_curCamObj.PTZCtrol(49, 0, m_nchannel);	
					}
				}
				break;
			case R.id.ptz_hori_mirror:			//水平镜像

					// Combines the new horizontal state with the current vertical one. Example:
					// up-down true, left-right false gives ALL_MIRROR (3).
					int nFLip = 0;

					if (m_bLeftRightMirror == true) {
						ptzHoriMirror.setBackgroundColor(0xFFFFFF);
						if (m_bUpDownMirror == true) {
							nFLip = UP_DOWN_MIRROR;
						} else {
							nFLip = NORMAL;
						}
					} else {
						ptzHoriMirror.setBackgroundColor(0xFF0044AA);
						if (m_bUpDownMirror == true) {
							nFLip = ALL_MIRROR;
						} else {
							nFLip = LEFT_RIGHT_MIRROR;
						}
					}
					if(m_curCamObj != null){
						m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, nFLip, 0, 1, 1, 128);
					}
					// The flag is flipped only after sending, so the code computed above used the
					// old state.
					m_bLeftRightMirror = !m_bLeftRightMirror;
				break;
		case R.id.ptz_vert_mirror:			//垂直镜像
					// Mirror image of the horizontal case. Example: up-down false, left-right true
					// gives ALL_MIRROR (3).
					int nVerticalFLip = 0;
					if (m_bUpDownMirror == true) {
						ptzVertMirror.setBackgroundColor(0xFFFFFF);
						if (m_bLeftRightMirror == true) {
							nVerticalFLip = LEFT_RIGHT_MIRROR;
						} else {
							nVerticalFLip = NORMAL;
						}
					} else {
						ptzVertMirror.setBackgroundColor(0xFF0044AA);
						if (m_bLeftRightMirror == true) {
							nVerticalFLip = ALL_MIRROR;
						} else {
							nVerticalFLip = UP_DOWN_MIRROR;
						}
					}
					if(m_curCamObj != null){
						m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, nVerticalFLip, 0, 1, 1, 128);
					}
					m_bUpDownMirror = !m_bUpDownMirror;
					break;
		case R.id.ptz_default_set:
				dismissBrightAndContrastProgress();
				if(m_curCamObj != null){
					m_curCamObj.setDefaultValue();
				}
				// Mirror flags and colours reset locally first; the re-request then lets the
				// camera's reply override them.
				ptzVertMirror.setBackgroundColor(0xFFFFFF);
				ptzHoriMirror.setBackgroundColor(0xFFFFFF);
				m_bLeftRightMirror = false;
				m_bUpDownMirror = false;
				m_curCamObj.getCameraParam();
				showToast(R.string.ptz_default_vedio_params);
				break;
		case R.id.preset:			//预置点
				// Centred in the window that holds cameraName.
				popupWindow_preset.showAtLocation(cameraName, Gravity.CENTER, 0, 0);
				break;
				
		case R.id.pre1:
				// Entries pre1 to pre15 map to preset positions 0 to 14.
				setPresetCommon(0);
				break;

		case R.id.pre2:
				setPresetCommon(1);
				break;

		case R.id.pre3:
				setPresetCommon(2);
				break;

		case R.id.pre4:
				setPresetCommon(3);
				break;

		case R.id.pre5:
				setPresetCommon(4);
				break;

		case R.id.pre6:
				setPresetCommon(5);
				break;

		case R.id.pre7:
				setPresetCommon(6);
				break;
				
		case R.id.pre8:
				setPresetCommon(7);
			break;

		case R.id.pre9:
				setPresetCommon(8);
				break;

		case R.id.pre10:
				setPresetCommon(9);
				break;

		case R.id.pre11:
				setPresetCommon(10);
				break;

		case R.id.pre12:
				setPresetCommon(11);
				break;

		case R.id.pre13:
				setPresetCommon(12);
				break;

		case R.id.pre14:
				setPresetCommon(13);
				break;

		case R.id.pre15:
				setPresetCommon(14);
				break;
		default:
			break;
		}
   }

    /**
     * The selected tab chooses the command: page 0 sends PTZ code 65 and page 1 sends 64, both
     * with the preset position. The popup closes afterwards.
     */
    public void setPresetCommon(int position) {
    	
		if(currIndex == 0)
		{
			if(m_curCamObj != null){
				m_curCamObj.PTZCtrol(65, position, m_nchannel);
			}
		}
		else
		{
			if(m_curCamObj != null){
				m_curCamObj.PTZCtrol(64, position, m_nchannel);
			}
		}
		popupWindow_preset.dismiss();
    }
    
    protected void setResolution(int reso) {
		if(m_curCamObj != null){
			// Sends only the resolution, then re-requests parameters so the 289 reply updates
			// nResolution and the icon.
			m_curCamObj.setCameraParam(reso, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1);
			m_curCamObj.getCameraParam();
		}
    }
    
    /**
     * True only when external storage reports mounted; read-only media count as absent.
     */
    private boolean existSdcard() {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    private void returnLastBmp2Home()
    {
    	// Returns result code 2 with the device id to the caller. The file is written on a new
    	// thread so the UI is not held up; without a frame, nothing is saved.
    	setResult(2, new Intent().putExtra("did", strDID));	// IpcamClientActivity shows it as the list picture
    	new Thread()
    	{
    		@Override
    		public void run()
    		{
    			if(mLastFrame != null){
					saveBmpToSDcard(strDID, mLastFrame);
    			}
    		}
    	}.start();
    }

    //保存最后一帧画面作为设备的首页截图
    private void saveBmpToSDcard(String did, Bitmap bitmap)
    {
    	// Writes external/IPcamer/picid/<did>.jpg, replacing any earlier file. The database row is
    	// added only if none exists for that id.
    	File dir = new File(Environment.getExternalStorageDirectory(), "IPcamer/picid");
    	if(!dir.exists()){
    		dir.mkdirs();
    	}
    	FileOutputStream stream = null;
    	try
    	{
    		File picFile = new File(dir, did + ".jpg");
    		stream = new FileOutputStream(picFile);
    		// JPEG at quality 80; flush and the database step run only if compress succeeds.
    		if(bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)){
    			stream.flush();
    			Cursor cursor = helper.queryFirstpic(did);
    			if(cursor.getCount() <= 0){
    				String absolutePath = picFile.getAbsolutePath();
    				helper.addFirstpic(did, absolutePath);
    			}
    			if(cursor != null){
    				cursor.close();
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		if(stream != null){
    			try {
    				stream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }

	/**
	 * Frame timestamps are not used by this screen.
	 */
	@Override
    public void updateFrameTimestamp(Object sender, long pts, long duration, int displayFrames)
    {
    	
    }
	
	
    private void showResolutionPopWindow()
    {
		// The popup is static; a second tap while it is showing does nothing.
		if(resolutionPopWindow != null && resolutionPopWindow.isShowing()){
			return;
		}

    	// Chooses the menu by product series: "L" gets the JPEG menu and series containing "M1" or
    	// "M2" get the H.264 menu. Series that match no branch show nothing. m_strProductSeries
    	// must be non-null here.
    	if (m_strProductSeries.equals("L"))
    	{
	    	LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_jpeg, null);
	    	resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
	    	resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
    	}
    	else if(m_strProductSeries.contains("M1"))
    	{
			LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_h264, null);
			resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
			resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
    	}
    	else if(m_strProductSeries.contains("M2"))
		{
			LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_h264, null);
			resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
			resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
		}
    	else if (m_strProductSeries.equals("X1"))
    	{
    		if(videoReso != null){
    			// Checks run in order and the first match wins. Example bytes {2, 4, 0}: no check
    			// on index 2 matches and index 1 is not 1080P, so the last test (VGA and 720P)
    			// picks the 720p layout.
    			if (videoReso[2] == PTZ_RESOLUTION_720P)
				{
					LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_h264, null);
					resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
					resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				}
				else if (videoReso[2] == PTZ_RESOLUTION_1080P)
				{
					LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_xh264, null);
					resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
					resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				}
				else if (videoReso[1] == PTZ_RESOLUTION_1080P)
				{
					LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_1080p, null);
					resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
					resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				}
				else if (videoReso[2] == PTZ_RESOLUTION_1296P)
				{
					LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_xxh264, null);
					resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
					resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				}
				else if(videoReso[0] == PTZ_RESOLUTION_VGA && videoReso[1] == PTZ_RESOLUTION_720P){
					LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_720p, null);
					resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
					resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				}
    		}
    		
    	}
    	else if(m_strProductSeries.equals("X2"))
    	{
			// Two separate ifs, but videoReso[1] cannot equal both codes, so at most one popup is
			// built.
			if(videoReso[1] == PTZ_RESOLUTION_1080P)
			{
				LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_1080p, null);
				resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
				resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
			}
			if(videoReso[1] == PTZ_RESOLUTION_720P)
			{
				LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ptz_resolution_720p, null);
				resolutionPopWindow = new PopupWindow(ipcamareso, 180, LayoutParams.WRAP_CONTENT);
				resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
			}
		}
    }
    
    //显示亮度或者对比度
    private void setBrightOrContrast(int what) {
    	
    	// Popup size comes from the current display size, so it follows the present orientation.
    	int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		final int type = what;
    	LinearLayout ipcamareso = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.brightprogress, null);
    	SeekBar seekbar = (SeekBar)ipcamareso.findViewById(R.id.brightseekBar1);
    	
    	// Range 0 to 255, seeded from the last reported value.
    	seekbar.setMax(255);
    	switch (what) {
		case BRIGHT:
			seekbar.setProgress(nBrightness);
			break;

		case CONTRAST:
			seekbar.setProgress(nContrast);
			break;
		default:
			break;
		}

    	seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is sent only when the finger lifts, not on every progress change.
				// Brightness uses the second argument with last argument 2; contrast uses the
				// third with 4.
				int progress = seekBar.getProgress();
				switch (type) {
				case BRIGHT:
					nBrightness = progress;
					if(m_curCamObj != null){
						m_curCamObj.setCameraParam(0, nBrightness, 0, 0, 0, 0, 0, 0, 1, 1, 2);
					}
					break;

				case CONTRAST:
					nContrast = progress;
					if(m_curCamObj != null){
						m_curCamObj.setCameraParam(0, 0, nContrast, 0, 0, 0, 0, 0, 1, 1, 4);
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
    	
    	// Example on a 1920×1080 display: 960×108, placed 180 px from the top.
    	mPopupWindowProgress = new PopupWindow(ipcamareso, screenWidth/2, screenHeight/10);
    	mPopupWindowProgress.showAtLocation((View) findViewById(R.id.play), Gravity.TOP, 0, screenHeight/6);
	}
    
    //销毁 亮度、对比度调节框
    private void dismissBrightAndContrastProgress() {

		// Each popup is closed and set to null only if showing; nothing is touched while the
		// activity is finishing.
		if (this != null && !isFinishing() && mPopupWindowProgress != null)
		{
			if (mPopupWindowProgress.isShowing())
			{
				mPopupWindowProgress.dismiss();
				mPopupWindowProgress = null;
			}
		}
		if (this != null && !isFinishing() && resolutionPopWindow != null)
		{
			if (resolutionPopWindow.isShowing())
			{
				resolutionPopWindow.dismiss();
				resolutionPopWindow = null;
			}
		}

		if (this != null && !isFinishing() && popupWindow != null)
		{
			if (popupWindow.isShowing())
			{
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	@Override
	public void updateFrameInfo(Object sender, int nWidth, int nHeight) {
		System.out.println("updateFramInfo");
		Message msg = new Message();
		msg.what = UPDATE_FRAME_INFO;
		msg.arg1 = nWidth;
		msg.arg2 = nHeight;
		mHandlerVideo.sendMessage(msg);								//获得当前帧率或每秒比特数，界面显示可用

	}

	@Override
	public void updateBmpFrame(Object sender, byte[] bytBmpFrame, Bitmap bmpFrame)
	{
		// Called per decoded frame; only the newest bitmap is kept.
		mLastFrame = bmpFrame;				//用来解决home键返回时的保存截图问题

	}

	@Override
	public void updateMsg(Object sender, int msgId, byte[] msgBuf, int msgBufLen, int msgExtra) {
		if(msgId == 289)						//获取摄像机参数的回应
		{
			// Parses the reply and stores brightness, contrast and resolution. The OSD getters'
			// results are not stored. The message is sent with what set to the resolution code.
			MSG_GET_CAMERA_PARAM_RESP respObj = new MSG_GET_CAMERA_PARAM_RESP(msgBuf);
			nBrightness = respObj.getnBright();
			nContrast = respObj.getnContrast();
			nResolution = respObj.getnResolution();
			//设置下标题画面上名字显示和是否显示时间等的开关设置，在设备列表界面进行显示
			respObj.getChOSDName(); //通道时间名称(用于多个通道区分)
			respObj.getbOSDName(); //显示设备名称
			respObj.getbOSDTime();	//显示设备时间

			respObj.getbOSDTempHumi();	//显示设备温湿度

			System.out.println("TouchedViewActivity nResolution="+nResolution);
			Message msg = new Message();
			msg.what = nResolution;
			mHandlerVideo.sendMessage(msg);
			
			Message connectMsg = new Message();
			connectMsg.what = RECONNECT_VIDEO;
			
			//0 正常, 1 翻转, 2 镜像, 3 翻转+镜像
			switch (respObj.getnFlip()) {
		// Flags are set on the calling thread; button colours change through runOnUiThread.
		case 0:
			m_bUpDownMirror = false;
			m_bLeftRightMirror = false;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ptzVertMirror.setBackgroundColor(0xFFFFFF);
					ptzHoriMirror.setBackgroundColor(0xFFFFFF);
				}
			});
			break;
		case 1:
			m_bUpDownMirror = true;
			m_bLeftRightMirror = false;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ptzHoriMirror.setBackgroundColor(0xFFFFFF);
					ptzVertMirror.setBackgroundColor(0xFF0044AA);
				}
			});
			break;
		case 2:
			m_bUpDownMirror = false;
			m_bLeftRightMirror = true;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ptzHoriMirror.setBackgroundColor(0xFF0044AA);
					ptzVertMirror.setBackgroundColor(0xFFFFFF);
				}
			});
			break;
		case 3:
			m_bUpDownMirror = true;
			m_bLeftRightMirror = true;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ptzHoriMirror.setBackgroundColor(0xFF0044AA);
					ptzVertMirror.setBackgroundColor(0xFF0044AA);
				}
			});
			break;

		default:
			break;
	}
		}else if(msgId == 483){				//电池摄像机参数的回应
			System.out.println("SEP2P_MSG_BATTERY_CAM_GET_PARAM_RESP");
			MSG_BATTERY_CAM_GET_PARAM_RESP param=new MSG_BATTERY_CAM_GET_PARAM_RESP(msgBuf);
			// Battery cameras report flip in their own reply; the mapping of 0 to 3 onto the two
			// flags matches the 289 case.
			int nFlip = param.getByt_Cam_Video_nFlip();

			int byt_nChannelCam = param.getByt_nChannelCam();

			switch (nFlip) {
			case 0:
				m_bUpDownMirror = false;
				m_bLeftRightMirror = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ptzVertMirror.setBackgroundColor(0xFFFFFF);
						ptzHoriMirror.setBackgroundColor(0xFFFFFF);
					}
				});
				break;
			case 1:
				m_bUpDownMirror = true;
				m_bLeftRightMirror = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ptzHoriMirror.setBackgroundColor(0xFFFFFF);
						ptzVertMirror.setBackgroundColor(0xFF0044AA);
					}
				});
				break;
			case 2:
				m_bUpDownMirror = false;
				m_bLeftRightMirror = true;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ptzHoriMirror.setBackgroundColor(0xFF0044AA);
						ptzVertMirror.setBackgroundColor(0xFFFFFF);
					}
				});
				break;
			case 3:
				m_bUpDownMirror = true;
				m_bLeftRightMirror = true;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ptzHoriMirror.setBackgroundColor(0xFF0044AA);
						ptzVertMirror.setBackgroundColor(0xFF0044AA);
					}
				});
				break;

			default:
				break;
		}
		}else if(msgId == 256){				//连接状态
			MSG_CONNECT_STATUS resp = new MSG_CONNECT_STATUS(msgBuf);
			// Status 11 maps to CONNECTED (only with a camera object present), 4 to DISCONNECT and
			// 7 to TIMEOUT. Other statuses are ignored.
			int status = resp.getConnectStatus();
			if (status == 11) {
				if (m_curCamObj != null) {			//注意同步保存数据前要有对象数据的存在，否则直接空指针异常
					Message msg = mHandlerConnect.obtainMessage();
					msg.what = CONNECTED;
					mHandlerConnect.sendMessage(msg);
				}
			} else if (status == 4) {
				Message msg = mHandlerConnect.obtainMessage();
				msg.what = DISCONNECT;
				mHandlerConnect.sendMessage(msg);
			} else if (status == 7) {
				Message msg = mHandlerConnect.obtainMessage();
				msg.what = TIMEOUT;
				mHandlerConnect.sendMessage(msg);

			}
		}else if(msgId == 277)				//对讲请求的回应
		{
			// The first byte decides: TALK_SUCCESS sets m_bTalkRespOk, TALK_USED only shows a
			// toast. A null buffer is logged.
			if(msgBuf != null){
				if(msgBuf[0] == TALK_SUCCESS){
					m_bTalkRespOk = true;
					System.out.println("TouchedViewActivity::onMsg] ThreadSpeak talk success...");
					Message msg = mHandlerTalk.obtainMessage();
					msg.what = TALK_SUCCESS;
					mHandlerTalk.sendMessage(msg);
				}else if(msgBuf[0] == TALK_USED){
					System.out.println("TouchedViewActivity::onMsg] Other is talking...");
					Message msg = mHandlerTalk.obtainMessage();
					msg.what = TALK_USED;
					mHandlerTalk.sendMessage(msg);
				}
			}else{
				System.out.println("TouchedViewActivity::onMsg] Talk failed");
			}
		}

	}

	//长按按钮演示效果改变示例
	private int m_nCountChgImg = 0;
	@Override
	public void onTimerUpdate() {
		// Cycles five images by counter modulo 5. Example: counter 7 gives 7 % 5 = 2, showing
		// water4. water1 is set at press start and on release.
		if(m_nCountChgImg%5 == 0){
			longClickTalkBtn.setBackgroundResource(R.drawable.water2);
		}
		if(m_nCountChgImg%5 == 1){
			longClickTalkBtn.setBackgroundResource(R.drawable.water3);
		}
		if(m_nCountChgImg%5 == 2){
			longClickTalkBtn.setBackgroundResource(R.drawable.water4);
		}
		if(m_nCountChgImg%5 == 3){
			longClickTalkBtn.setBackgroundResource(R.drawable.water5);
		}
		if(m_nCountChgImg%5 == 4){
			longClickTalkBtn.setBackgroundResource(R.drawable.water6);
		}
		m_nCountChgImg++;
	}
	
	/**
	 * Pager adapter over a fixed view list, using the View-container overloads. Each page is added
	 * at index 0 and matched by identity in isViewFromObject.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews 	= 	mListViews;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once, when the listener is built in InitViewPager. Example: offset 430 and bmpW
		 * 100 give one = 960 (half of 1920) and two = 1920.
		 */
		int one 		= 	offset * 2 + bmpW;		// 页卡1 -> 页卡2 偏移量 
		int two 		= 	one * 2;		// 页卡1 -> 页卡3 偏移量
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if(currIndex == 1)
				{
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				else if(currIndex == 2)
				{
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;

			case 1:
				if(currIndex == 0)
				{
					animation = new TranslateAnimation(offset, one, 0, 0);
				}
				else if(currIndex == 2)
				{
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
				
			case 2:
				if(currIndex == 0)
				{
					animation = new TranslateAnimation(offset, two, 0, 0);
				}
				else if(currIndex == 1)
				{
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
				
			default:
				break;
			}
			// Stored before recolouring; setPresetCommon reads this value to pick the command
			// code.
			currIndex = position;
			
			if(currIndex == 0)
			{
				t1.setTextColor(Color.BLUE);
				t2.setTextColor(Color.WHITE);
			}
			else
			{
				t2.setTextColor(Color.BLUE);
				t1.setTextColor(Color.WHITE);
			}
			// fillAfter keeps the cursor at its end position after the 300 ms slide.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursorxx.startAnimation(animation);
		}
	}
	
    public class MyOnClickListener implements View.OnClickListener {
		
    	/**
    	 * Fixed page this tab label jumps to.
    	 */
    	private int index = 0;
    	
    	public MyOnClickListener(int i) {
    		index = i;
    	}
		
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	@Override
	public void touchviewDown() {
		// Single taps from either video view end up in clickView.
		clickView();
	}
	
	@Override
	public void touchviewglDown() {
		clickView();
	}
	
	public void clickView()
	{
		// Both branches toggle the bars the same way. Non-PTZ cameras are also re-greyed and
		// disabled on every tap.
		if(m_curCamObj.isOperatePTZ()){		//可操作PTZ
			if(turn_dev_type == 1){
				showNVRTop();
				showNVRBottom();
			}else{
				showTop();
				showBottom();
			}
		}else{				//不能操作ptz时
			if(turn_dev_type == 1){
				showNVRTop();
				showNVRBottom();
			}else{
				showTop();
				showBottom();
			}
			relalayout_view_bar_top.setBackgroundColor(Color.GRAY);			//设置灰色背景
			linearlayout_view_bar_bottom.setBackgroundColor(Color.GRAY);
			setBtnUsable();			//设置按钮不可用状态
		}
	}

	/**
	 * @function 自动隐藏界面事件
	 * */
	class MyAsynTask extends AsyncTask<Object,Object,Object>{

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Sleeps 5 seconds on a worker thread. cancel(true) interrupts the sleep, and a
				// cancelled task does not reach onPostExecute.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread; it hides the bars only if both are still visible after the
			// delay.
			if(isShowtoping && isUpDownPressed){
				showTop();
				showBottom();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Double taps are accepted but do nothing.
	 */
	@Override
	public void touchviewdouble(TouchedView touchView) {
	}

	@Override
	public void touchviewgldouble(TouchedViewGL touchView) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults)
	{
		// Rechecks the permission instead of reading grantResults. It acts only when still denied
		// and no rationale is to be shown, then offers a dialog that opens the app's settings page
		// and requests again.
		if(requestCode == REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE){
			if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				//用户勾住不在提示
				if (!ActivityCompat.shouldShowRequestPermissionRationale(TouchedViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(TouchedViewActivity.this);
					builder.setMessage(getResources().getString(R.string.must_open_permission));
					builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Uri packageURI = Uri.parse("package:"+getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
							PermissionGen.needPermission(TouchedViewActivity.this, REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE, new String[]{
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							});
						}
					});

					builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
					builder.show();
				}
			}
			// Only the two codes handled here are passed on to super.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}else if(requestCode == REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE){
			// Same flow as the write case, for the microphone permission used by listen and talk.
			if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
				//用户勾住不在提示
				if (!ActivityCompat.shouldShowRequestPermissionRationale(TouchedViewActivity.this, Manifest.permission.RECORD_AUDIO))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(TouchedViewActivity.this);
					builder.setMessage(getResources().getString(R.string.must_open_permission));
					builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Uri packageURI = Uri.parse("package:"+getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
							PermissionGen.needPermission(TouchedViewActivity.this, REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE, new String[]{
									Manifest.permission.RECORD_AUDIO
							});
						}
					});

					builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
					builder.show();
				}
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
