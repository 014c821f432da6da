/*
 * Drives a full-screen live view for one channel of a device of type 3. The intent picks the
 * device from IpcamClientActivity.ms_batteryCamObjs, and onCreate attaches that channel's CamObj
 * to the GL view, registers as its AV listener and starts video and audio. Camera callbacks arrive
 * in updateMsg, updateFrameInfo and updateBmpFrame, possibly off the UI thread, and are passed to
 * three Handlers (connection, talk, video) or to runOnUiThread before any widget is touched. The
 * top and bottom bars are toggled together and hidden again by a 5-second AsyncTask. Leaving
 * through back, Home, screen-off or destroy stops recording, talk, video and audio on the CamObj
 * and stores the resolution setting.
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
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.MSG_CONNECT_STATUS;

import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pipcam.utils.CustomImageButton;
import obvarex.p2pipcam.utils.HomeWatcher;
import obvarex.p2pipcam.utils.ScreenObserver;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreWindowActivity;
import obvarex.p2pwificam.client.NewOrderDialog;
import obvarex.p2pwificam.client.OnDialogBtnClickListener;
import obvarex.p2pwificam.client.TimerRefresh;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

/**
 * Receives AV and message callbacks from CamObj (IAVListener), talk-animation ticks from
 * TimerRefresh (IUpdate), and taps from TouchedViewGL.
 */
public class BatteryTouchedViewActivity extends BaseActivity implements
        IAVListener, TimerRefresh.IUpdate, TouchedViewGL.ITouchViewGL,
        TouchedViewGL.ITouchViewGLDoubleClick {

    /**
     * Request codes handed to PermissionGen and matched again in onRequestPermissionsResult; 102
     * covers storage writes (snapshot, recording) and 103 covers microphone use (audio, talk).
     */
    public static final int REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE = 102;
    public static final int REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE = 103;

    /**
     * Both bars are shown and hidden as a pair by showBatteryTop and showBatteryBottom, and share
     * the tiled background built in onCreate.
     */
    public RelativeLayout batterycamera_relalayout_view_bar_top = null;
    public LinearLayout batterycamera_linearlayout_view_bar_bottom = null;

    /**
     * Copied from the primary camera's m_nDeviceType in getDataFromOther; bar toggling and audio
     * start-up only happen when it equals 3.
     */
    private int turn_dev_type = 0;
    private Animation dismissTopAnim;
    private Animation showTopAnim;
    private Animation showAnim = null;
    private Animation dismissAnim;
    private ImageButton ptzVertMirror2, ptzHoriMirror2;
    private ImageButton ptz_ctrltalk, ptz_ctrlaudio;
    public static ImageButton ptzTakeVideo;
    public static TextView textViewVideoing, textView_sdsize;
    public static LinearLayout layout_videoing;
    private ImageButton btn_rotating1;
    public static PopupWindow resolutionPopWindow;

    private ImageButton reconnectBtn = null;
    /**
     * Values used as Message.what on mHandlerConnect; updateMsg maps connect status 4, 7 and 11 to
     * DISCONNECT, TIMEOUT and CONNECTED, and the reconnect button posts RECONNECT_VIDEO.
     */
    public static final int RECONNECT_VIDEO = 3;
    public static final int DISCONNECT = 0;
    public static final int TIMEOUT = 1;
    public static final int CONNECTED = 2;

    /**
     * Compared with the first byte of a message 277 payload in updateMsg, then reused as
     * Message.what on mHandlerTalk.
     */
    public static final int TALK_SUCCESS = 0;
    public static final int TALK_USED = 1;

    /**
     * Message.what for mHandlerVideo, posted by updateFrameInfo so that the loading spinner is
     * hidden on the UI thread once frames arrive.
     */
    public static final int UPDATE_FRAME_INFO = 4;

    private int n_videoCodeID;
    private int n_audioCodeID;

    /**
     * Reset to false by clickTalkBegin before the talk request and set to true by updateMsg on a
     * successful reply; the long-press handler only begins sending talk data while it is true.
     */
    public boolean m_bTalkRespOk = false;

    private String strDID;

    private String m_strWindowType = "";

    /**
     * Static, so it is shared across instances; set to 4 in onCreate, passed to startVideo on each
     * (re)connect, and written back to the database in doDestroy.
     */
    public static int m_eVideoReso;
    private PopupWindow mPopupWindowProgress = null;

    /**
     * isShowtoping and isUpDownPressed record whether the top and bottom bars are currently
     * visible; each show/hide method flips its own flag, and the menu key and MyAsynTask read
     * both.
     */
    public boolean isShowtoping, isUpDownPressed;
    public boolean isTalk = false, isAudio = false;
    /**
     * Counts talk-animation timer ticks; onTimerUpdate uses it modulo 5 to choose one of five
     * frames, so it is never reset.
     */
    private int m_nCountChgImg = 0;
    /**
     * Starts at -1 but is always overwritten from the "nfocus" extra (default 0) before use; it
     * indexes m_batteryCameraObj and the pair-info array in message 481.
     */
    private int m_nchannel = -1;
    private LinearLayout talkLinearLayout = null; // 长按讲话时弹出一个布局(LinearLayout)

    private DataBaseHelper helper = null;
    private int m_curIndex;
    private CamObj m_curCamObj = null;
    private HomeWatcher mHomeWatcher1 = null; // HOME键

    private ScreenObserver mScreenObserver = null; // 锁屏和显示
    public boolean bManualExit = false;

    private TouchedViewGL objVideoView_GL = null;
    private ProgressBar oneprogress = null;
    private PopupWindow popupWindow = null;
    private CustomImageButton longClickTalkBtn = null;

    /**
     * Latest bitmap delivered by updateBmpFrame; written on the callback thread and read on the
     * background thread started by returnLastBmp2Home.
     */
    private Bitmap mLastFrame = null;
    private File path = null;
    public static String status;
    public static boolean ismorebtn;

    /**
     * Current mirror state as the UI believes it; onClick combines both flags into a mirror mode
     * and updateMsg overwrites them from the camera's reported flip value.
     */
    public boolean m_bLeftRightMirror, m_bUpDownMirror;

    /**
     * Drives the talk button's ripple animation by calling onTimerUpdate; started in the
     * long-click handler and stopped when the finger lifts.
     */
    TimerRefresh timerRefresh = new TimerRefresh(BatteryTouchedViewActivity.this);
    private BitmapDrawable m_drawable_top_bg = null;

    /**
     * Holds only the hide task started by the menu key so it can be cancelled; the task started in
     * onCreate is not stored here.
     */
    private MyAsynTask m_asynTask = null;


    /**
     * Storage statistics filled by initRecordParam; sdSize and sdAvail are block size multiplied
     * by the total or available block count, formatted for display.
     */
    public static long blockSize;

    public static long totalBlocks;


    public static long availableBlocks;

    public static String sdSize, sdAvail;

    public static StatFs stat;


    /**
     * Device entry looked up from the static battery camera list; its channel array supplies
     * m_curCamObj.
     */
    public CamObj objPrimaryCam = null;


    public TextView bs_camera_title = null;
    /**
     * aliasName comes from the "aliasName" intent extra and is shown as the title in findView.
     */
    public String nBatteryAliasName = "";


    public String aliasName = "";

    /**
     * Mirror modes sent to setBatteryParam; the same 0 to 3 encoding is read back in updateMsg
     * from the flip value of message 483.
     */
    public static final int NORMAL = 0;
    public static final int UP_DOWN_MIRROR = 1;
    public static final int LEFT_RIGHT_MIRROR = 2;
    public static final int ALL_MIRROR = 3;


    /**
     * Returns true only for a landscape configuration; portrait and any other orientation value
     * give false.
     */
    public static boolean isScreenChange(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration();
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            return false;
        }
        return false;
    }


    /**
     * Order matters here: intent data must be read before setContentView and findView (the title
     * uses aliasName), and m_curCamObj must exist before the GL view is attached and streaming
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves channel, index, codec IDs, DID and m_curCamObj; everything below dereferences
        // m_curCamObj, so the intent is expected to select a type-3 device.
        getDataFromOther(); // 来源不同，处理不同

        // Window flags and requestWindowFeature go before setContentView, since Android rejects
        // feature requests once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.basestationplay);
        findView();

        isScreenChange(BatteryTouchedViewActivity.this);

        // 设置上下栏背景图片
        Bitmap bmp_top_bg = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        // The one BitmapDrawable instance is used as background for both bars.
        m_drawable_top_bg = new BitmapDrawable(bmp_top_bg);
        // 设置位图的平铺模式
        m_drawable_top_bg.setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        // 开启抖动
        m_drawable_top_bg.setDither(true);

        batterycamera_relalayout_view_bar_top.setBackground(m_drawable_top_bg);
        batterycamera_linearlayout_view_bar_bottom.setBackground(m_drawable_top_bg);

        // The GL view is attached before startVideo so that decoded frames have a surface to draw
        // on.
        objVideoView_GL.attachCamera(m_curCamObj);

        m_curCamObj.regAVListener(this);
        // Every new session starts at resolution value 4, regardless of what was stored earlier.
        m_eVideoReso = 4;
        m_curCamObj.startVideo(n_videoCodeID, m_eVideoReso, m_nchannel);
        // 电池摄像头先取得电池参数
        if (m_curCamObj.getM_nDeviceType() == 3) {
            m_curCamObj.getBatteryParam((byte) m_nchannel);
        }
        // Both bar flags start false, so these calls show both bars; the MyAsynTask below hides
        // them again after 5 seconds if still shown.
        if (turn_dev_type == 3) {
            showBatteryTop();
            showBatteryBottom();
            m_curCamObj.reqStartAudio(n_audioCodeID, m_nchannel);
            m_curCamObj.beginAudioThread();
        }
        // This task is not kept in m_asynTask, so the menu key cannot cancel it; its onPostExecute
        // re-checks both flags before hiding.
        new MyAsynTask().execute();

        objVideoView_GL.setiTouchView(this);
        objVideoView_GL.setiTouchViewGLDoubleClick(this);

        // Fills the static storage figures once; they are not refreshed later in this class.
        initRecordParam();

        /**
         * HOME键
         */
        mHomeWatcher1 = new HomeWatcher(this);
        // On Home the streams are stopped in the same order as doDestroy, but the stored
        // resolution is reset to 4 instead of keeping m_eVideoReso.
        mHomeWatcher1
                .setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

                    @Override
                    public void onHomePressed() {
                        System.out.println("stopVideo onHomePressed");
                        if (m_curCamObj != null) {
                            m_curCamObj.stopVideo(m_nchannel);
                            m_curCamObj.audioPlayStop();
                            m_curCamObj.reqStopAudio(m_nchannel);
                            m_curCamObj.endAudioThread();
                            m_curCamObj.reqStopTalk(m_nchannel);
                            m_curCamObj.endTalkData();
                            m_curCamObj.stopRecord();
                            // 清晰度的存储修改
                            helper.updateVideoReso(strDID, 4);
                            // Keeps the in-memory user setting in step with the database row just
                            // written.
                            m_curCamObj.setVideoReso_userSet(4);
                        }
                        // The shared flag is cleared before finishing so other screens see that
                        // this view has closed.
                        MoreWindowActivity.isTurnTouchedView = false;
                        finish();
                    }


                    @Override
                    public void onHomeLongPressed() {
                        System.out.println("stopVideo onHomeLongPressed");
                    }
                });
        // Listening starts only after the listener is set, so a Home press cannot arrive before it
        // is in place.
        mHomeWatcher1.startWatch();
        /**
         * HOME键结束
         */

        // 屏幕状态的监听
        mScreenObserver = new ScreenObserver(this);
        // Only screen-off has any effect: streams are stopped and the activity finishes, with no
        // resolution written to the database.
        mScreenObserver
                .requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

                    @Override
                    public void onScreenOn() {
                    }


                    @Override
                    public void onScreenOff() {
                        if (m_curCamObj != null) {
                            m_curCamObj.stopVideo(m_nchannel);
                            m_curCamObj.audioPlayStop();
                            m_curCamObj.reqStopAudio(m_nchannel);
                            m_curCamObj.endAudioThread();
                            m_curCamObj.endTalkData();
                            m_curCamObj.reqStopTalk(m_nchannel);
                            m_curCamObj.stopRecord();
                        }

                        MoreWindowActivity.isTurnTouchedView = false;
                        finish();
                    }
                });

        // Simulates a tap on the rotate button; the bs_btn_rotating1 case in onClick switches
        // between landscape and portrait based on the orientation in effect at that moment.
        btn_rotating1.performClick();
    }


    /**
     * Binds views, loads the four bar animations and styles the hold-to-talk button; it must run
     * after setContentView, or findViewById returns null.
     */
    public void findView() {
        batterycamera_relalayout_view_bar_top = (RelativeLayout) findViewById(R.id.batterycamera_relalayout_view_bar_top);
        batterycamera_linearlayout_view_bar_bottom = (LinearLayout) findViewById(R.id.batterycamera_linearlayout_view_bar_bottom);

        objVideoView_GL = (TouchedViewGL) findViewById(R.id.bs_VideoView_GL);

        textView_sdsize = (TextView) findViewById(R.id.sdcard_size);
        textViewVideoing = (TextView) findViewById(R.id.textTimevideoing);
        layout_videoing = (LinearLayout) findViewById(R.id.video_lu_linear);

        ptzHoriMirror2 = (ImageButton) findViewById(R.id.bs_ptz_hori_mirror);
        ptzVertMirror2 = (ImageButton) findViewById(R.id.bs_ptz_vert_mirror);

        ptz_ctrlaudio = (ImageButton) findViewById(R.id.bs_ptz_ctrlaudio);
        ptz_ctrltalk = (ImageButton) findViewById(R.id.bs_ptz_ctrltalk);
        ptzTakeVideo = (ImageButton) findViewById(R.id.bs_ptz_takevideo);
        btn_rotating1 = (ImageButton) findViewById(R.id.bs_btn_rotating1);


        dismissTopAnim = AnimationUtils
                .loadAnimation(this, R.anim.ptz_top_anim_dismiss);
        showTopAnim = AnimationUtils.loadAnimation(this,
                R.anim.ptz_top_anim_show);

        showAnim = AnimationUtils.loadAnimation(this,
                R.anim.ptz_otherset_anim_show);
        dismissAnim = AnimationUtils.loadAnimation(this,
                R.anim.ptz_otherset_anim_dismiss);
        // The same singleton is fetched again in initRecordParam, so both assignments yield the
        // same helper.
        helper = DataBaseHelper.getInstance(this);
        oneprogress = (ProgressBar) findViewById(R.id.bs_oneprogress);
        reconnectBtn = (ImageButton) findViewById(R.id.bs_reconnect_video);
        reconnectBtn.setBackgroundColor(Color.TRANSPARENT);// 背景全透明

        // 长按讲话
        longClickTalkBtn = (CustomImageButton) findViewById(R.id.bs_firstTalk);
        // The hold-to-talk button is drawn as white 28-size text on a transparent background until
        // a ripple frame is set.
        longClickTalkBtn.setText(getResources().getText(R.string.press_talk)
                .toString());
        longClickTalkBtn.setColor(Color.WHITE);
        longClickTalkBtn.setTextSize(28);
        longClickTalkBtn.setBackgroundColor(Color.TRANSPARENT); // 背景也全透明

        talkLinearLayout = (LinearLayout) findViewById(R.id.bs_firstTalkLine);

        bs_camera_title = (TextView) findViewById(R.id.bs_camera_title);
        // aliasName is null when the intent lacks the extra; it was read in getDataFromOther,
        // which runs before this method.
        bs_camera_title.setText(aliasName);


    }


    /**
     * Reads the launch extras and maps the list index to a camera object.
     */
    private void getDataFromOther() {

        // 这个activity的由来：点击从列表中点击电池机进入预览页面
        Intent intent = getIntent();
        m_strWindowType = intent
                .getStringExtra("turn_nfoucs_type");
        // The channel defaults to 0 when "nfocus" is absent; it indexes m_batteryCameraObj below.
        m_nchannel = intent.getIntExtra("nfocus", 0);
        m_curIndex = intent.getIntExtra("camobj_index", -1);
        aliasName = intent.getStringExtra("aliasName");
        // 电池摄像头所对应的索引是大于100的
        if (m_curIndex >= 100
                && IpcamClientActivity.ms_batteryCamObjs != null
                && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
            // Indices of 100 and above address the battery list with 100 subtracted, so
            // camobj_index 102 selects element 2; lower indices leave objPrimaryCam null.
            objPrimaryCam = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
        }
        // With no matching entry the codec IDs stay 0 and strDID and m_curCamObj stay null.
        if (objPrimaryCam != null) {
            n_videoCodeID = objPrimaryCam.getm_nCurVideoCodecID();
            n_audioCodeID = objPrimaryCam.getm_nCurAudioCodecID();
            strDID = objPrimaryCam.getDid();
            turn_dev_type = objPrimaryCam.m_nDeviceType;
            // 如果是电池摄像头，请记住它所对应的CamObj对象
            if (turn_dev_type == 3) {
                // m_curCamObj is only assigned for device type 3; for any other type it remains
                // null.
                m_curCamObj = objPrimaryCam.m_batteryCameraObj[m_nchannel];
            }
            System.out.println("TouchedView m_nchannel =" + m_nchannel);
        }
    }


    /**
     * Updates the static storage fields only while external storage is mounted; otherwise status
     * keeps the state returned and the sizes keep their previous values.
     */
    public void initRecordParam() {
        helper = DataBaseHelper.getInstance(this);
        // status is static and shared, so the last instance to run this method sets it for all
        // readers.
        status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                path = Environment.getExternalStorageDirectory();
                stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
                availableBlocks = stat.getAvailableBlocks();
                // Multiplying as longs avoids int overflow: a block size of 4096 times 1,000,000
                // blocks is 4,096,000,000 bytes, beyond the int range.
                sdSize = formatSize(totalBlocks * blockSize);
                sdAvail = formatSize(availableBlocks * blockSize);

            } catch (IllegalArgumentException e) {
                // StatFs throws IllegalArgumentException for a path it cannot stat; that case is
                // recorded as removed storage.
                status = Environment.MEDIA_REMOVED;
            }
        }

    }


    /**
     * Formatter.formatFileSize turns a byte count into a localized string in the units suited to
     * the size.
     */
    public String formatSize(long size) {
        return Formatter.formatFileSize(this, size);
    }


    /**
     * 显示隐藏布局
     */
    private void showBatteryTop() {
        // Toggles the top bar: when shown it is hidden with the dismiss animation and open popups
        // are closed; when hidden it is shown with the show animation.
        if (isShowtoping) {
            isShowtoping = false;
            batterycamera_relalayout_view_bar_top.setVisibility(View.GONE);
            batterycamera_relalayout_view_bar_top.startAnimation(dismissTopAnim);
            dismissBrightAndContrastProgress();
        } else {
            isShowtoping = true;
            batterycamera_relalayout_view_bar_top.setVisibility(View.VISIBLE);
            batterycamera_relalayout_view_bar_top.startAnimation(showTopAnim);
        }
    }


    /**
     * 显示底部布局
     */
    private void showBatteryBottom() {
        // Same toggle for the bottom bar with its own flag; the animation starts before the
        // visibility change here, the reverse of the top bar.
        if (isUpDownPressed) {
            isUpDownPressed = false;
            batterycamera_linearlayout_view_bar_bottom.startAnimation(dismissAnim);
            batterycamera_linearlayout_view_bar_bottom.setVisibility(View.GONE);
            dismissBrightAndContrastProgress();
        } else {
            isUpDownPressed = true;
            batterycamera_linearlayout_view_bar_bottom.startAnimation(showAnim);
            batterycamera_linearlayout_view_bar_bottom.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Asks for confirmation before leaving; only the right (OK) button tears down the session and
     * finishes, the left one just closes the dialog.
     */
    @SuppressWarnings("unused")
    public void showSureDialogPlay(Context context) {

        NewOrderDialog.show(
                BatteryTouchedViewActivity.this,
                getResources().getString(R.string.exit),
                getResources().getString(R.string.exit_play_show),
                getResources().getString(R.string.str_cancel),
                getResources().getString(R.string.str_ok),
                new OnDialogBtnClickListener() {

                    @Override
                    public void onRightClick() {
                        // Setting bManualExit makes a CONNECTED message that arrives during
                        // shutdown stop video instead of restarting it.
                        bManualExit = true;
                        MoreWindowActivity.isTurnTouchedView = false;
                        isTalk = false;
                        isAudio = false;
                        // doDestroy runs here before finish(), and again from onDestroy when the
                        // activity is destroyed.
                        doDestroy();
                        finish();
                        overridePendingTransition(R.anim.out_to_right,
                                R.anim.in_from_left);
                        NewOrderDialog.dismiss();
                    }


                    @Override
                    public void onLeftClick() {
                        NewOrderDialog.dismiss();
                    }
                });
    }


    /**
     * doDestroy
     */
    protected void doDestroy() {
        // Stops receiving AV callbacks and detaches the view before the streams are stopped.
        m_curCamObj.unregAVListener(this);
        objVideoView_GL.deattachCamera();


        isTalk = false;
        isAudio = false;

        if (m_curCamObj != null) {
            // Stores the resolution in use so the next session can start from it, mirrored into
            // the CamObj's user setting.
            helper.updateVideoResoLast(
                    m_curCamObj.getDid(), 0, m_eVideoReso);
            // 记录视频窗口切换后的画质类型
            m_curCamObj.setVideoReso_userSet(m_eVideoReso);

            m_curCamObj.stopRecord();
            m_curCamObj.reqStopTalk(m_nchannel);
            m_curCamObj.endTalkData();
            m_curCamObj.stopVideo(m_nchannel);
            m_curCamObj.audioPlayStop();
            m_curCamObj.reqStopAudio(m_nchannel);
            m_curCamObj.endAudioThread();
        }
        // Resets the requested orientation to portrait while the activity closes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Watchers are stopped and nulled first so no Home or screen-off callback can call finish or
     * stop streams while teardown runs.
     */
    @Override
    protected void onDestroy() {
        if (mHomeWatcher1 != null) {
            mHomeWatcher1.stopWatch();
            mHomeWatcher1 = null;
        }
        if (mScreenObserver != null) {
            mScreenObserver.stopScreenStateUpdate();
            mScreenObserver = null;
        }

        // Shared teardown with the exit dialog.
        doDestroy();

        System.gc();
        super.onDestroy();
    }


    /**
     * Back and Menu are handled here; the back branch returns true, consuming the key so the
     * system does not finish the activity by default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 查看点击返回键的实现
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A snapshot is requested with true as its second argument on every back press, even
            // when leaving is then refused because recording is on.
            m_curCamObj.getSnapshot(m_nchannel, true);
            if (m_curCamObj.m_isRecording) {
                showToast(R.string.ptz_takevideo_show);
            } else {
                // 返回时保存最后一帧图片
                returnLastBmp2Home();
                showSureDialogPlay(this);
            }

            return true;
        }
        // Menu toggles both bars, then starts a new 5-second hide task if both are now shown, or
        // cancels the pending one if both are hidden.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (turn_dev_type == 3) {
                showBatteryTop();
                showBatteryBottom();
            }
            
            if(isShowtoping && isUpDownPressed) {
                m_asynTask = new MyAsynTask();
                m_asynTask.execute();
            }
            // Cancelling with true interrupts the sleeping task; AsyncTask then skips
            // onPostExecute, so the bars are not toggled again.
            if(!isShowtoping && !isUpDownPressed && m_asynTask != null)
                m_asynTask.cancel(true);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 开始对讲
     */
    public void clickTalkBegin() {
        // Shows the hold-to-talk panel and only requests talk from the camera; audio is sent
        // later, when the button is long-pressed after a successful reply.
        talkLinearLayout.setVisibility(View.VISIBLE);
        longClickTalkBtn.setBackgroundResource(R.drawable.water1);
        ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_on);
        ptz_ctrltalk
                .setBackgroundResource(R.drawable.ptz_takepic_selector);
        // Cleared before each request so a success flag from an earlier session cannot allow
        // sending before the new reply arrives.
        m_bTalkRespOk = false;
        m_curCamObj.reqStartTalk(m_nchannel); // 在updateMsg中等待回应


        // The listeners are set again each time talk is switched on, replacing the previous ones.
        longClickTalkBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so long-click detection still
                // works; releasing the finger at any time stops sending.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    clickTalkStopSendData();
                }
                return false;
            }
        });

        // Long press restarts the ripple timer and begins sending talk data only after the camera
        // accepted the talk request; speaker playback is paused while talking if audio is enabled.
        longClickTalkBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                timerRefresh.stopTimer();
                System.out
                        .println("ThreadSpeak m_bTalkRespOk=" + m_bTalkRespOk);

                // startTimer receives 500, so the five ripple frames cycle on each tick for as
                // long as the button is held.
                if (m_bTalkRespOk) {
                    timerRefresh.startTimer(500);
                    m_curCamObj.beginTalkData();
                }
                // clickTalkStopSendData restarts playback on release when isAudio is set.
                if ((isAudio)) {
                    m_curCamObj.audioPlayStop();
                }
                return true;
            }
        });
    }


    /**
     * 结束对讲
     */
    public void clickTalkEnd() {
        // Hides the panel and ends talk both locally (endTalkData) and on the camera
        // (reqStopTalk).
        talkLinearLayout.setVisibility(View.GONE);
        ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
        ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
        m_curCamObj.endTalkData();
        m_curCamObj.reqStopTalk(m_nchannel);
    }


    /**
     * Called when the finger lifts: resets the ripple image, stops the timer and talk data, and
     * resumes speaker playback if audio was on.
     */
    public void clickTalkStopSendData() {
        longClickTalkBtn.setBackgroundResource(R.drawable.water1);
        timerRefresh.stopTimer();
        m_curCamObj.endTalkData();
        if (isAudio) {
            ismorebtn = true;
            m_curCamObj.audioPlayStart();
        }
    }


    /**
     * Click handler dispatched by view id; storage and microphone actions first check the runtime
     * permission and only request it, without acting, when it is missing.
     */
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.bs_ptz_takepic: // 点击抓图按钮

                // Without WRITE_EXTERNAL_STORAGE the snapshot is not taken; the user has to tap
                // again after granting.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //请求权限
                    PermissionGen.needPermission(this, REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    dismissBrightAndContrastProgress();
                    if (existSdcard()) {
                        // A non-negative return from getSnapshot is reported as success, a
                        // negative one as failure.
                        int ret = m_curCamObj.getSnapshot(m_nchannel, false);
                        if (ret >= 0) {
                            showToast(R.string.ptz_takepic_ok);
                        } else {
                            showToast(R.string.ptz_takepic_fail);
                        }
                    } else {
                        showToast(R.string.check_sd_card);
                    }
                }
                break;

            case R.id.bs_ptz_takevideo: // 点击录像按钮

                // Recording uses the same permission and storage checks as the snapshot before
                // bs_startStopRecord toggles recording on the channel.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //请求权限
                    PermissionGen.needPermission(this, REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    dismissBrightAndContrastProgress();
                    if (existSdcard()) {
                        m_curCamObj.bs_startStopRecord(m_nchannel);
                    } else {
                        showToast(R.string.check_sd_card);
                    }
                }
                break;

            case R.id.bs_ptz_ctrlaudio:
                // Audio toggling flips isAudio and starts or stops speaker playback, then swaps
                // the icon to match.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    //请求权限
                    PermissionGen.needPermission(this, REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE, new String[]{Manifest.permission.RECORD_AUDIO});
                } else {
                    // The CamObj is null-checked here, but the icon and isAudio change either way.
                    if (isAudio) {
                        isAudio = false;
                        if (m_curCamObj != null) {
                            m_curCamObj.audioPlayStop();
                        }
                        ptz_ctrlaudio
                                .setImageResource(R.drawable.ptz_audio_off);
                        ptz_ctrlaudio
                                .setBackgroundResource(R.drawable.ptz_takepic_selector);
                    } else {
                        isAudio = true;
                        if (m_curCamObj != null) {
                            m_curCamObj.audioPlayStart();
                        }
                        ptz_ctrlaudio.setImageResource(R.drawable.ptz_audio_on);
                        ptz_ctrlaudio
                                .setBackgroundResource(R.drawable.ptz_takepic_selector);
                    }
                }
                break;
            case R.id.bs_ptz_ctrltalk:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    //请求权限
                    PermissionGen.needPermission(this, REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE, new String[]{Manifest.permission.RECORD_AUDIO});
                } else {
                    System.out.println("ThreadSpeak m_bTalkRespOk isTalk="
                            + isTalk);
                    // isTalk alternates between begin and end; the connection handler also clears
                    // it when the camera goes offline.
                    if (isTalk) {
                        isTalk = false;
                        clickTalkEnd();
                    } else {
                        isTalk = true;
                        clickTalkBegin();
                    }
                }
                break;
            case R.id.bs_ptz_vert_mirror:
                // The new mode is computed from the state after the toggle: with vertical off and
                // horizontal on, pressing vertical sends ALL_MIRROR (3).
                int mirror_mode = 0; // 镜像方式
                if (m_bUpDownMirror) {
                    ptzVertMirror2.setBackgroundColor(0x00FFFFFF);
                    // Turning vertical off keeps horizontal if it is set (LEFT_RIGHT_MIRROR, 2),
                    // otherwise NORMAL (0).
                    mirror_mode = m_bLeftRightMirror ? LEFT_RIGHT_MIRROR : NORMAL;
                } else {
                    ptzVertMirror2.setBackgroundColor(0xFF0044AA);
                    // The button is highlighted in opaque blue while its mirror is on and
                    // transparent while off, the same colours updateMsg applies.
                    mirror_mode = m_bLeftRightMirror ? ALL_MIRROR : UP_DOWN_MIRROR;
                }
                if (m_curCamObj != null) {
                    if (m_curCamObj.getM_nDeviceType() == 3) {
                        m_curCamObj.setBatteryParam(m_nchannel, 0, mirror_mode, 0, 0,
                                0, 0, 0, 0, 0, 0, (byte) 2, (byte) 0, (byte) 0,
                                (byte) 0x01);
                    }
                }
                // The flag is flipped after the command is sent, and even when no command was sent
                // for a non-type-3 device.
                m_bUpDownMirror = !m_bUpDownMirror;
                break;
            case R.id.bs_ptz_hori_mirror:
                mirror_mode = 0; // 镜像方式
                if (m_bLeftRightMirror) {
                    ptzHoriMirror2.setBackgroundColor(0x00FFFFFF);
                    mirror_mode = m_bUpDownMirror ? UP_DOWN_MIRROR : NORMAL;
                } else {
                    ptzHoriMirror2.setBackgroundColor(0xFF0044AA);
                    mirror_mode = m_bUpDownMirror ? ALL_MIRROR : LEFT_RIGHT_MIRROR;
                }
                if (m_curCamObj != null) {
                    if (m_curCamObj.getM_nDeviceType() == 3) {
                        m_curCamObj.setBatteryParam(m_nchannel, 0, mirror_mode, 0, 0,
                                0, 0, 0, 0, 0, 0, (byte) 2, (byte) 0, (byte) 0,
                                (byte) 0x01);
                    }
                }
                m_bLeftRightMirror = !m_bLeftRightMirror;
                break;
            // Top-bar back button: same rule as the back key, leaving is refused while recording,
            // otherwise a snapshot is requested and the exit dialog shown.
            case R.id.bs_login_top_back:
                dismissBrightAndContrastProgress();
                if (m_curCamObj.m_isRecording) {
                    showToast(R.string.ptz_takevideo_show);
                } else {
                    m_curCamObj.getSnapshot(m_nchannel, true);
                    showSureDialogPlay(this);
                }
                break;
            // Flips between portrait and landscape and swaps the icon; a configuration that is
            // neither leaves everything unchanged.
            case R.id.bs_btn_rotating1:
                dismissBrightAndContrastProgress();
                // The icon shows rotating2 while landscape is requested and rotating1 while
                // portrait is requested.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    btn_rotating1.setImageResource(R.drawable.rotating2);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    btn_rotating1.setImageResource(R.drawable.rotating1);
                }
                break;
            case R.id.bs_reconnect_video:
                // The reconnect is routed through mHandlerConnect so it runs in the
                // RECONNECT_VIDEO case like other connection events.
                Message message1 = mHandlerConnect.obtainMessage();
                message1.what = RECONNECT_VIDEO;
                mHandlerConnect.sendMessage(message1);

                break;
            default:
                break;
        }
    }


    /**
     * Runs after a PermissionGen request; if the permission is still denied and no rationale
     * should be shown, the user is offered the app's settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The write permission and the audio permission are handled by two matching branches that
        // differ only in permission and request code.
        if (requestCode == REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // shouldShowRequestPermissionRationale returns false after the user chose not to
                // be asked again, so a plain request would not show a prompt; the settings page is
                // the way out.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.must_open_permission));
                    builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "package:" URI opens the details page of this app in system
                            // settings.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                            //请求权限
                            PermissionGen.needPermission(BatteryTouchedViewActivity.this, REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    });
                    builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                    builder.show();
                }
            }
            // The superclass result handling runs for both known request codes; other codes are
            // ignored.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.must_open_permission));
                    builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                            //请求权限
                            PermissionGen.needPermission(BatteryTouchedViewActivity.this, REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE, new String[]{Manifest.permission.RECORD_AUDIO});
                        }
                    });
                    builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                    builder.show();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * True only for MEDIA_MOUNTED; read-only or unmounted storage counts as absent.
     */
    private boolean existSdcard() {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }


    /**
     * Saves the last frame off the UI thread; nothing is written if no frame has arrived yet.
     */
    private void returnLastBmp2Home() {
        // 在后台线程中保存最后一帧图片
        new Thread() {

            @Override
            public void run() {
                // mLastFrame is read once at run time, so a newer frame delivered after the back
                // press may be the one saved.
                if (mLastFrame != null) {
                    saveBmpToSDcard(strDID, mLastFrame);
                }
            }
        }.start();
    }


    /**
     * Writes the bitmap as JPEG and records its path in the database the first time for this DID.
     */
    private void saveBmpToSDcard(String userChannDID, Bitmap bmpPic) {
        // Frames go to IPcamer/picid under external storage; mkdirs creates any missing parent
        // folders.
        File ipcamera = new File(Environment.getExternalStorageDirectory(),
                "IPcamer/picid");
        if (!ipcamera.exists()) {
            ipcamera.mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(ipcamera, userChannDID + ".jpg");

            fileOutputStream = new FileOutputStream(file);

            // JPEG quality 80; a failed compress skips the flush and the database step, and the
            // stream is still closed in finally.
            if (bmpPic.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream)) {
                fileOutputStream.flush();

                Cursor c = null;
                // addFirstpic runs only when there is no row yet for this DID, so later saves
                // overwrite the file but keep the first recorded path.
                c = helper.queryFirstpic(userChannDID);

                if (c.getCount() <= 0) {
                    String savePhotoPathString = file.getAbsolutePath();
                    helper.addFirstpic(userChannDID, savePhotoPathString);
                }
                if (c != null) {
                    c.close();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing sits in finally so the stream is released even when compress or the database
            // call throws.
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Closes the brightness/contrast, resolution and generic popups if visible; each reference is
     * nulled only when its popup was showing.
     */
    private void dismissBrightAndContrastProgress() {
        if (this == null || isFinishing()) {
            return;
        }

        // 调节亮度对比度的progress
        if (mPopupWindowProgress != null) {
            // Nothing is done once the activity is finishing.
            if (mPopupWindowProgress.isShowing()) {
                mPopupWindowProgress.dismiss();
                mPopupWindowProgress = null;
            }
        }
        // 调节分辨率的progress
        if (resolutionPopWindow != null) {
            if (resolutionPopWindow.isShowing()) {
                resolutionPopWindow.dismiss();
                resolutionPopWindow = null;
            }
        }

        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }


    }


    /**
     * Called by the camera with the stream's frame size; only a UI signal is posted, and arg1 and
     * arg2 carry width and height.
     */
    @Override
    public void updateFrameInfo(Object sender, int videoWidth, int videoHeight) {
        System.out.println("updateMsg updateFrameInfo");
        // Posted to a Handler because widget visibility may only be changed on the UI thread.
        Message msg = new Message();
        msg.what = UPDATE_FRAME_INFO;
        msg.arg1 = videoWidth;
        msg.arg2 = videoHeight;
        mHandlerVideo.sendMessage(msg);
    }


    @Override
    public void updateFrameTimestamp(Object sender, long ts, long duration,
                                     int displayFrames) {
    }


    /**
     * Keeps a reference to the newest decoded frame for returnLastBmp2Home; imgPixels is not used.
     */
    @Override
    public void updateBmpFrame(Object sender, byte[] imgPixels, Bitmap bmp) {
        System.out.println("updateMsg updateFrameInfo");
        mLastFrame = bmp;
    }


    /**
     * Dispatches camera messages by id: 483 flip parameters, 256 connection status, 481 pair info,
     * 277 talk reply; other ids are ignored.
     */
    @Override
    public void updateMsg(Object sender, int nMsgId, byte[] msgBuf, int msgBufLen,
                          int msgExtra) {
        // Message 483 is parsed into the flip value; the two getters before the switch discard
        // their results.
        if (nMsgId == 483) {
            MSG_BATTERY_CAM_GET_PARAM_RESP get_param = new MSG_BATTERY_CAM_GET_PARAM_RESP(msgBuf);
            get_param.getByt_Cam_Video_nFlip();
            get_param.getByt_nChannelCam();
            // Flip values 0 to 3 set both flags as NORMAL, UP_DOWN, LEFT_RIGHT or ALL_MIRROR; any
            // other value leaves the flags and buttons as they are.
            switch (get_param.getByt_Cam_Video_nFlip()) {
                // 镜像 0:普通 1：上下镜像；2：左右镜像；3：上下左右镜像
                case 0:
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = false;
                    // Flags change on the callback thread, while button colours are applied
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ptzVertMirror2.setBackgroundColor(0x00FFFFFF);
                            ptzHoriMirror2.setBackgroundColor(0x00FFFFFF);
                        }
                    });
                    break;
                case 1:
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ptzHoriMirror2.setBackgroundColor(0x00FFFFFF);
                            ptzVertMirror2.setBackgroundColor(0xFF0044AA);
                        }
                    });
                    break;
                case 2:
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ptzHoriMirror2.setBackgroundColor(0xFF0044AA);
                            ptzVertMirror2.setBackgroundColor(0x00FFFFFF);
                        }
                    });
                    break;
                case 3:
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ptzHoriMirror2.setBackgroundColor(0xFF0044AA);
                            ptzVertMirror2.setBackgroundColor(0xFF0044AA);
                        }
                    });
                    break;
                default:
                    break;
            }

        } else if (nMsgId == 256) {

            // Connect status 11 posts CONNECTED (only with a camera object), 4 posts DISCONNECT, 7
            // posts TIMEOUT; other codes post nothing.
            MSG_CONNECT_STATUS cs = new MSG_CONNECT_STATUS(msgBuf);
            if (cs.getConnectStatus() == 11) {
                if (m_curCamObj != null) {
                    Message message = mHandlerConnect.obtainMessage();
                    message.what = CONNECTED;
                    mHandlerConnect.sendMessage(message);
                }
            } else if (cs.getConnectStatus() == 4) {
                Message message = mHandlerConnect.obtainMessage();
                message.what = DISCONNECT;
                mHandlerConnect.sendMessage(message);
            } else if (cs.getConnectStatus() == 7) {
                Message msg = mHandlerConnect.obtainMessage();
                msg.what = TIMEOUT;
                mHandlerConnect.sendMessage(msg);
            }

        } else if (nMsgId == 481) {
            // The pair-info array is passed whole to the handler with what 481, which lies outside
            // the 0 to 3 range of the connection constants, so the cases cannot collide.
            MSG_BATTERY_CAM_PAIR_INFO_REPORT mbcpir = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(
                    msgBuf);

            // The array is indexed by m_nchannel here and in the handler.
            CAM_PAIR_INFO cam_pair_infos[] = mbcpir.getStCameraPairInfo();
            System.out.println("batteryTouchedView cam_pair_infos m_nchannel="
                    + m_nchannel + ",status="
                    + cam_pair_infos[m_nchannel].getCamOnline());
            Message msg = new Message();
            msg.what = nMsgId;
            msg.obj = cam_pair_infos;
            mHandlerConnect.sendMessage(msg);

        }  else if (nMsgId == 277) {
            byte[] byData = msgBuf;
            if (byData != null) {
                // Only the first payload byte is checked; 0 marks talk accepted and 1 marks talk
                // busy, and other values post nothing.
                if (byData[0] == TALK_SUCCESS) { // 第一个字节表示处理结果(0:成功,1:忙)
                    // Set before the toast is posted, so a long press after the reply can begin
                    // sending talk data.
                    m_bTalkRespOk = true;
                    System.out
                            .println("TouchedViewActivity::onMsg] ThreadSpeak talk success...");
                    Message message = mHandlerTalk.obtainMessage();
                    message.what = TALK_SUCCESS;
                    mHandlerTalk.sendMessage(message);
                } else if (byData[0] == TALK_USED) {
                    System.out
                            .println("TouchedViewActivity::onMsg] Other is talking...");
                    Message message = mHandlerTalk.obtainMessage();
                    message.what = TALK_USED;
                    mHandlerTalk.sendMessage(message);
                }
            } else {
                System.out.println("TouchedViewActivity::onMsg] Talk failed");
            }
        }
    }


    /**
     * Created on the main thread during construction and so bound to the main looper; all
     * connection-driven UI changes run here.
     */
    private Handler mHandlerConnect = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On disconnect the spinner is shown, active talk is ended and reset in the UI,
                // and recording on the channel is stopped.
                case DISCONNECT:
                    oneprogress.setVisibility(View.VISIBLE);
                    reconnectBtn.setVisibility(View.GONE);
                    // 通话标志位需要恢复
                    if (isTalk) {
                        isTalk = false;

                        clickTalkEnd();
                        ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
                        ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
                    }
                    // Recording is stopped on every disconnect, even if none is running.
                    m_curCamObj.bs_stopRecord();
                    break;
                // Timeout swaps the spinner for the reconnect button so the user can retry
                // manually.
                case TIMEOUT:
                    oneprogress.setVisibility(View.GONE);
                    reconnectBtn.setVisibility(View.VISIBLE);
                    // 设备不在线
                    reconnectBtn.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case CONNECTED:
                    oneprogress.setVisibility(View.GONE);
                    reconnectBtn.setVisibility(View.GONE);

                    // After a manual exit a late CONNECTED must not restart streaming, so video is
                    // stopped instead.
                    if (bManualExit) {
                        m_curCamObj.stopVideo(m_nchannel);
                    } else {

                        // On (re)connect video restarts at the current m_eVideoReso, and audio is
                        // stopped and then started again so the request and thread begin anew for
                        // this connection.
                        m_curCamObj.startVideo(n_videoCodeID, m_eVideoReso, m_nchannel);
                        m_curCamObj.reqStopAudio(m_nchannel);
                        m_curCamObj.endAudioThread();
                        m_curCamObj.reqStartAudio(n_audioCodeID, m_nchannel);
                        m_curCamObj.beginAudioThread();
                        m_curCamObj.getCameraParam();
                    }

                    break;
                // Asks the device to connect again and shows the spinner until a status message
                // arrives.
                case RECONNECT_VIDEO:
                    m_curCamObj.connectDev();
                    oneprogress.setVisibility(View.VISIBLE);
                    reconnectBtn.setVisibility(View.GONE);
                    break;
                // For pair info, an online value of 0 for this channel is treated as a disconnect:
                // spinner shown, talk ended, recording stopped.
                case 481:
                    CAM_PAIR_INFO cam_pair_infos[] = (CAM_PAIR_INFO[]) msg.obj;
                    if (cam_pair_infos[m_nchannel].getCamOnline() == 0)
                    // 不在线
                    {
                        oneprogress.setVisibility(View.VISIBLE);
                        reconnectBtn.setVisibility(View.GONE);
                        // 通话标志位需要恢复
                        if (isTalk) {
                            isTalk = false;

                            clickTalkEnd();
                            ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
                            ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
                        }
                        m_curCamObj.bs_stopRecord();
                    }
                // Case 481 falls through to here, which only breaks.
                default:
                    break;
            }
        }

    };


    /**
     * Called by TimerRefresh while the talk button is held; selects a ripple frame from the tick
     * count, e.g. tick 7 gives 7 % 5 = 2 and shows water4.
     */
    @Override
    public void onTimerUpdate() {
        if ((m_nCountChgImg % 5) == 0) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water2);
        }
        if ((m_nCountChgImg % 5) == 1) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water3);
        }
        if ((m_nCountChgImg % 5) == 2) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water4);
        }
        if ((m_nCountChgImg % 5) == 3) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water5);
        }
        if ((m_nCountChgImg % 5) == 4) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water6);
        }
        // The counter keeps increasing across talk sessions, so a new session resumes the cycle
        // where the last stopped.
        m_nCountChgImg++;

    }


    @Override
    public void touchviewgldouble(TouchedViewGL v) {
    }


    /**
     * A press on the GL view toggles both bars through clickView.
     */
    @Override
    public void touchviewglDown() {
        clickView();

    }


    /**
     * 点击画面显示或隐藏上下栏
     */
    public void clickView() {
        // Toggles both bars only for device type 3; other types keep them as they are.
        if (turn_dev_type == 3) {

            showBatteryTop();
            showBatteryBottom();
        }
    }


    /**
     * Turns talk replies from updateMsg into toasts on the UI thread.
     */
    private Handler mHandlerTalk = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TALK_SUCCESS:

                    showToast(R.string.talk_success);
                    break;

                case TALK_USED:
                    showToast(R.string.talk_used);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Hides the spinner and reconnect button when frame info arrives, proving video is flowing;
     * both are null-checked in case frames arrive before findView.
     */
    private Handler mHandlerVideo = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_FRAME_INFO:
                    if (oneprogress != null) {
                        oneprogress.setVisibility(View.GONE);
                    }
                    if (reconnectBtn != null) {
                        reconnectBtn.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    // 5秒后若上下栏仍显示则将其隐藏
    class MyAsynTask extends AsyncTask<Object, Object, Object> {

        /**
         * Waits 5 seconds on a background thread; an interrupt from cancel(true) is caught and the
         * task still returns.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {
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


        /**
         * Runs on the UI thread after the wait; the bars are hidden only if both are still shown,
         * so a bar the user already hid is not toggled back on.
         */
        @Override
        protected void onPostExecute(Object result) {
            if(isShowtoping && isUpDownPressed){
                showBatteryTop();
                showBatteryBottom();
            }
            super.onPostExecute(result);
        }

    }
}
