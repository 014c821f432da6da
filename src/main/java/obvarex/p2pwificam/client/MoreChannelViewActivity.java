/*
 * Shows up to four channels of one recorder-style camera in a grid and lets the user start, stop
 * and enlarge each channel. onCreate first resolves the camera from a launch index via
 * getDataFromOther. It then inflates the layout, and initObject binds four view slots and
 * registers the activity as the camera's AV listener. onStart starts video on every channel object
 * that exists, list item taps toggle single channels, and a double tap on a slot stops all streams
 * and opens the single-view activity. Back, home and screen-off all stop the streams, and
 * onDestroy unregisters the listener. Listener message 256 is posted through MsgHandler so the
 * adapter refresh runs on the thread that created the activity.
 */
package obvarex.p2pwificam.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.example.samplesep2p_appsdk.TouchedViewGL;

import obvarex.p2pipcam.adapter.CameraMoreChannelAdapter;
import obvarex.p2pipcam.utils.HomeWatcher;
import obvarex.p2pipcam.utils.ScreenObserver;
import obvarex.p2pwificam.listview.XListViewMore;

import wansview.p2pwificam.client.R;

public class MoreChannelViewActivity extends BaseActivity implements
        IAVListener, TouchedView.ITouchView,
        TouchedViewGL.ITouchViewGL, TouchedView.ITouchViewDoubleClick,
        TouchedViewGL.ITouchViewGLDoubleClick {
    private ImageButton more_window_back = null;
    private XListViewMore cameraListView = null;
    private CameraMoreChannelAdapter morechannelAdapter = null;
    /**
     * Screen width copied from CamObj.m_nScreenWidth in onCreate, used only for the slide offsets
     * in onClick; stays -1 until then.
     */
    public int m_nWidth = -1;
    private ImageView btn_come_back = null;
    /**
     * True while more_window_line1 is visible; onClick flips it each time it hides or shows the
     * row.
     */
    private boolean isCome = true;
    private LinearLayout more_window_line1;

    private static final int MAX_NUM_TOUCHED_VIEW = 4; // 最多有4个视频
    /**
     * Slot i owns one GL view and one MJPEG view; imgStartPlay and imgStopPlay pick which one to
     * use from isMJpegVideo of channel i.
     */
    private TouchedViewGL[] m_arrTouchedView_gl = new TouchedViewGL[MAX_NUM_TOUCHED_VIEW]; // 用于非MJPEG视频的View
    private TouchedView[] m_arrTouchedView = new TouchedView[MAX_NUM_TOUCHED_VIEW]; // 用于MJPEG视频的View
    private TextView[] m_objTextView = new TextView[MAX_NUM_TOUCHED_VIEW];
    private ProgressBar[] m_objProgressBar = new ProgressBar[MAX_NUM_TOUCHED_VIEW];
    private LinearLayout[] m_objLLayout = new LinearLayout[MAX_NUM_TOUCHED_VIEW];

    private static final int MsgHandler_WHAT_VIDEO_ARRIVE = 4;
    private boolean isTurnTouchedView = false;
    private ScreenObserver mScreenObserver = null;
    private HomeWatcher mHomeWatcher = null;

    /**
     * Values 0..99 index IpcamClientActivity.ms_arrCamObjs, and values from 100 up index
     * ms_batteryCamObjs after subtracting 100. For example, 103 selects battery camera 3.
     */
    private int m_curIndex = 0; //摄像机所在IpcamClientActivity.ms_arrCamObjs的位置 ，
    public CamObj camObj = null; //当前的摄像机信息

    /**
     * Per-slot playing flag, set by imgStartPlay and the item-click toggle, cleared by
     * imgStopPlay; the item click reads it to decide between start and stop.
     */
    private boolean[] isOpenOrClose = new boolean[4];

    private int n_videoCodeID;
    private int n_audioCodeID;
    private int n_eVideoReso;
    /**
     * Channel picked in the list, equal to list position minus one, so list position 1 maps to
     * channel 0.
     */
    private int m_nchannel;


    /**
     * 处理摄像机回调消息，收到256时刷新通道列表
     */
    @SuppressLint("HandlerLeak")
    public Handler MsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The frame-arrival message (4) is deliberately a no-op; only 256, forwarded from
            // updateMsg, refreshes the channel list.
            switch (msg.what) {
                case MsgHandler_WHAT_VIDEO_ARRIVE:
                    break;
                case 256:
                    morechannelAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * If the extra is missing, the index is -1, neither branch runs and camObj stays null;
     * initObject then dereferences it directly.
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        m_curIndex = intent.getIntExtra("camobj_index", -1);

        if (m_curIndex >= 0 && m_curIndex < 100) {
            if (IpcamClientActivity.ms_arrCamObjs.size() > 0) {
                camObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
            }
        }
        // Battery cameras share the index space by being offset by 100, which the subtraction
        // below undoes.
        if (m_curIndex >= 100) {
            if (IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
                camObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
            }
        }

    }

    public void initObject() {
        // Registered before the views are bound so updateMsg and updateFrameInfo start reaching
        // this activity as soon as the camera reports.
        camObj.regAVListener(this);

        int arrId_TouchedViewGL[] = new int[]{R.id.imageView1_gl,
                R.id.imageView2_gl, R.id.imageView3_gl, R.id.imageView4_gl};
        int arrId_TouchedView[] = new int[]{R.id.imageView1,
                R.id.imageView2, R.id.imageView3, R.id.imageView4};

        int arrId_Progress[] = new int[]{R.id.more_progressbar1,
                R.id.more_progressbar2, R.id.more_progressbar3,
                R.id.more_progressbar4};
        int arrId_LLayout[] = new int[]{R.id.ll_device_bg1,
                R.id.ll_device_bg2, R.id.ll_device_bg3, R.id.ll_device_bg4};
        int arrId_TextView[] = new int[]{R.id.device_img_name1,
                R.id.device_img_name2, R.id.device_img_name3, R.id.device_img_name4};

        // The five id arrays are ordered the same way, so index i pulls the i-th view of each kind
        // into slot i.
        for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {

            //for non-MJPEG stream
            m_arrTouchedView_gl[i] = (TouchedViewGL) this.findViewById(arrId_TouchedViewGL[i]);

            //for MJPEG stream
            m_arrTouchedView[i] = (TouchedView) this.findViewById(arrId_TouchedView[i]);

            m_objProgressBar[i] = (ProgressBar) this.findViewById(arrId_Progress[i]);
            m_objLLayout[i] = (LinearLayout) this.findViewById(arrId_LLayout[i]);
            m_objTextView[i] = (TextView) this.findViewById(arrId_TextView[i]);

            // Only the MJPEG view is handed the slot's progress bar and background layout; the GL
            // view gets neither here.
            m_arrTouchedView[i].m_objProgressBar = m_objProgressBar[i];
            m_arrTouchedView[i].m_objLLayout = m_objLLayout[i];

            //not playing
            isOpenOrClose[i] = false;

            //set touched listener
            m_arrTouchedView[i].setiTouchView(this);
            m_arrTouchedView_gl[i].setiTouchView(this);

            //set touched listener for ViewDoubleClick
            m_arrTouchedView_gl[i].setiTouchViewGLDoubleClick(this);
            m_arrTouchedView[i].setiTouchViewDoubleClick(this);
        }


        // Codec and resolution are read once here and reused for every startVideo call in onStart
        // and in the item click. Element 1 of getAVcharmeter() is taken as the resolution value.
        n_videoCodeID = camObj.getm_nCurVideoCodecID();
        n_audioCodeID = camObj.getm_nCurAudioCodecID();
        n_eVideoReso = camObj.getAVcharmeter()[1];
        m_nchannel = 0;


    }


    @Override
    public void touchviewdouble(TouchedView view) {
        clickTouchViewDouble(view);

    }


    @Override
    public void touchviewgldouble(TouchedViewGL gl) {
        clickTouchViewGLDouble(gl);

    }

    /**
     * Maps the tapped GL view to slot 0..3, with unknown ids falling back to slot 0. Only when
     * getPosition accepts the slot does it stop all four streams and open TouchedViewActivity with
     * the camera index, the slot and the "camera_more_window" origin tag.
     */
    public void clickTouchViewGLDouble(TouchedViewGL v) {
        // 通过监听到的view 取得他的id;
        int viewId = v.getId();
        int nfocus;
        switch (viewId) {
            case R.id.imageView1_gl:
                nfocus = 0;
                break;
            case R.id.imageView2_gl:
                nfocus = 1;
                break;
            case R.id.imageView3_gl:
                nfocus = 2;
                break;
            case R.id.imageView4_gl:
                nfocus = 3;
                break;

            default:
                nfocus = 0;
        }

        // getPosition returns -1 for a slot with no channel object, a channel already streaming,
        // or a camera that is not in status 11. In those cases the double tap is ignored.
        if (getPosition(nfocus) != -1) {
            closeAllDevice();
            Intent intent = new Intent(this, TouchedViewActivity.class);
            intent.putExtra("camobj_index", m_curIndex);
            intent.putExtra("nfocus", nfocus);
            intent.putExtra("turn_nfoucs_type", "camera_more_window");
            startActivity(intent);
            isTurnTouchedView = true;
        }

    }

    /**
     * Same slot mapping and launch as clickTouchViewGLDouble, keyed on the MJPEG view ids instead.
     */
    public void clickTouchViewDouble(TouchedView v) {
        // 通过监听到的view 取得他的id;
        int viewId = v.getId();
        int nfocus;
        switch (viewId) {
            case R.id.imageView1:
                nfocus = 0;
                break;
            case R.id.imageView2:
                nfocus = 1;
                break;
            case R.id.imageView3:
                nfocus = 2;
                break;
            case R.id.imageView4:
                nfocus = 3;
                break;

            default:
                nfocus = 0;
        }

        if (getPosition(nfocus) != -1) {
            closeAllDevice();
            Intent intent = new Intent(this, TouchedViewActivity.class);
            intent.putExtra("camobj_index", m_curIndex);
            intent.putExtra("nfocus", nfocus);
            intent.putExtra("turn_nfoucs_type", "camera_more_window");
            startActivity(intent);
            isTurnTouchedView = true;
        }

    }


    /**
     * 记录上次点击的时间，用于判断双击
     */
    private long firstClick = 0;

    /**
     * A tap more than 2200 ms after the recorded time only records the new time. A tap within 2200
     * ms is treated as a double tap and launches the single view. For example, taps at T and
     * T+1500 give a difference of 1500, which is at most 2200, so the view opens.
     */
    private class OnFoucsViewListener_gl implements View.OnClickListener {
        int nfocus = 0;

        @Override
        public void onClick(View v) {
            int idV = v.getId();
            switch (idV) {
                case R.id.imageView1_gl:
                    nfocus = 0;
                    break;
                case R.id.imageView2_gl:
                    nfocus = 1;
                    break;
                case R.id.imageView3_gl:
                    nfocus = 2;
                    break;
                case R.id.imageView4_gl:
                    nfocus = 3;
                    break;

                default:
                    // Unknown ids leave nfocus at the slot from this listener's previous click,
                    // because the field persists between clicks.
                    break;
            }
            // firstClick is shared by both listener classes and is not reset after a launch. So
            // taps on two different slots, or a third tap within 2200 ms of the first, also count
            // as a double tap.
            if ((System.currentTimeMillis() - firstClick) > 2200) {
                firstClick = System.currentTimeMillis();
            } else {

                if (getPosition(nfocus) != -1) {
                    closeAllDevice();
                    Intent intent = new Intent(MoreChannelViewActivity.this, TouchedViewActivity.class);
                    intent.putExtra("camobj_index", m_curIndex);
                    intent.putExtra("nfocus", nfocus);
                    intent.putExtra("turn_nfoucs_type", "camera_more_window");
                    startActivity(intent);
                    isTurnTouchedView = true;
                }

            }

        }

    }


    /**
     * MJPEG-view counterpart of OnFoucsViewListener_gl, with the same 2200 ms window and the same
     * shared firstClick.
     */
    private class OnFoucsViewListener implements View.OnClickListener {
        int nfocus = 0;

        @Override
        public void onClick(View v) {
            int idV = v.getId();
            switch (idV) {
                case R.id.imageView1:
                    nfocus = 0;
                    break;
                case R.id.imageView2:
                    nfocus = 1;
                    break;
                case R.id.imageView3:
                    nfocus = 2;
                    break;
                case R.id.imageView4:
                    nfocus = 3;
                    break;

                default:
                    break;
            }

            if ((System.currentTimeMillis() - firstClick) > 2200) {
                firstClick = System.currentTimeMillis();
            } else {

                if (getPosition(nfocus) != -1) {
                    closeAllDevice();
                    Intent intent = new Intent(MoreChannelViewActivity.this, TouchedViewActivity.class);
                    intent.putExtra("camobj_index", m_curIndex);
                    intent.putExtra("nfocus", nfocus);
                    intent.putExtra("turn_nfoucs_type", "camera_more_window");
                    startActivity(intent);
                    isTurnTouchedView = true;
                }

            }

        }

    }


    /**
     * Returns the slot unchanged only when it lies in 0..3, the channel array and its entry exist,
     * that channel is not already streaming, and the camera status is 11. Every other case returns
     * -1.
     */
    private int getPosition(int position) {
        if (position >= 0 && position < 4) {
            if (camObj.m_nvrChannelObj == null || camObj.m_nvrChannelObj[position] == null
                    || camObj.m_nvrChannelObj[position].isStartVideo()) {
                return -1;
            }
            System.out.println("isStartVideo" + camObj.m_nvrChannelObj[position].isStartVideo() + "status" + camObj.m_nvrChannelObj[position].getStatus());
        } else {
            return -1;
        }
        // 11 is the same status value onItemClick checks before choosing between connectDev and
        // toggling a channel.
        if (camObj.getStatus() != 11) {
            return -1;
        }

        return position;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initObject, because initObject uses camObj.
        getDataFromOther();

        // Window flags and requestWindowFeature are applied before setContentView, as Android
        // requires for window features.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_channel);
        btn_come_back = (ImageView) this.findViewById(R.id.btn_come_back);
        more_window_line1 = (LinearLayout) this
                .findViewById(R.id.more_window_line1);
        more_window_back = (ImageButton) this
                .findViewById(R.id.more_window_back);
        more_window_back.setBackgroundColor(Color.TRANSPARENT);


        more_window_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //关闭endcode 回调等相关功能
                try {
                    // Forces portrait, stops every stream, then waits 200 ms before finishing. If
                    // the sleep is interrupted, finish is skipped.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    closeAllDevice();
                    Thread.sleep(200);
                    finish();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }


            }
        });
        cameraListView = (XListViewMore) this
                .findViewById(R.id.listviewCamera1);
        // The adapter receives this activity twice, once per constructor parameter.
        morechannelAdapter = new CameraMoreChannelAdapter(this, this);
        cameraListView.setAdapter(morechannelAdapter);
        morechannelAdapter.notifyDataSetChanged();

        // Runs after setContentView so findViewById can resolve the slot views.
        initObject();

        cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                m_nchannel = position - 1;
                // While the camera is not in status 11, a tap only asks it to connect and leaves
                // the channel state untouched.
                if (camObj.getStatus() != 11) {
                    camObj.connectDev();
                } else {
                    // Toggles the channel. Both imgStartPlay and the next line set the flag to
                    // true, and imgStopPlay and the line after it set it to false.
                    if (!isOpenOrClose[m_nchannel]) {
                        camObj.m_nvrChannelObj[m_nchannel].startVideo(n_videoCodeID, n_eVideoReso, m_nchannel);
                        imgStartPlay(m_nchannel);
                        isOpenOrClose[m_nchannel] = true;
                    } else {
                        camObj.m_nvrChannelObj[m_nchannel].stopVideo(m_nchannel);
                        imgStopPlay(m_nchannel);
                        isOpenOrClose[m_nchannel] = false;
                    }

                }

            }
        });


        m_nWidth = CamObj.m_nScreenWidth;

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Stops and detaches each existing channel when home is pressed. onStart restarts
                // them when the activity becomes visible again.
                for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
                    if (camObj.m_nvrChannelObj != null && camObj.m_nvrChannelObj[i] != null) {
                        camObj.m_nvrChannelObj[i].stopVideo(i);
                        imgStopPlay(i);
                    }
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();


        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                // Turning the screen off stops all streams; onScreenOn does nothing, so playback
                // is not resumed here.
                closeAllDevice();
            }
        });


    }

    /**
     * 关闭所有监控画面的video
     */
    private void closeAllDevice() {
        // Stops the stream and detaches the view for each slot that has a channel object.
        // imgStopPlay also clears the slot's playing flag and refreshes the adapter.
        for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
            if (camObj.m_nvrChannelObj != null && camObj.m_nvrChannelObj[i] != null) {
                camObj.m_nvrChannelObj[i].stopVideo(i);
                imgStopPlay(i);
            }
        }
    }

    /**
     * Attaches the channel to whichever view type matches its stream and marks the slot as
     * playing. It then labels the slot with the channel string plus a 1-based number, so slot 2
     * shows the string followed by 3. It does nothing when the slot has no channel object.
     */
    public void imgStartPlay(int position) {

        if (camObj.m_nvrChannelObj[position] != null) {
            if (camObj.m_nvrChannelObj[position].isMJpegVideo()) {
                m_arrTouchedView[position].attachCamera(camObj.m_nvrChannelObj[position]);
            } else {
                m_arrTouchedView_gl[position].attachCamera(camObj.m_nvrChannelObj[position]);
            }
            isOpenOrClose[position] = true;
            m_objTextView[position].setText(this.getResources().getString(R.string.channel) + (position + 1));
            if (morechannelAdapter != null) {
                morechannelAdapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Detaches the view matching the channel's stream type, clears the playing flag and refreshes
     * the list so it reflects the stop.
     */
    public void imgStopPlay(int position) {
        if (camObj.m_nvrChannelObj[position].isMJpegVideo()) {
            m_arrTouchedView[position].deattachCamera();
        } else {
            m_arrTouchedView_gl[position].deattachCamera();
        }
        isOpenOrClose[position] = false;

        if (morechannelAdapter != null) {
            morechannelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        // Starts video on every existing channel with the codec and resolution captured in
        // initObject, before calling super.onStart. A null channel array ends the loop at once.
        for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
            if (camObj.m_nvrChannelObj == null) {
                break;
            }
            if (camObj.m_nvrChannelObj[i] != null) {
                camObj.m_nvrChannelObj[i].startVideo(n_videoCodeID, n_eVideoReso, i);
                imgStartPlay(i);
            }

        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Watchers are released first, then each channel is stopped. The AV listener is
        // unregistered last, so callbacks can arrive until the streams are down.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
            mHomeWatcher = null;
        }
        if (mScreenObserver != null) {
            mScreenObserver.stopScreenStateUpdate();
            mScreenObserver = null;
        }
        for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
            if (camObj.m_nvrChannelObj == null) {
                break;
            }
            if (camObj.m_nvrChannelObj[i] != null) {
                camObj.m_nvrChannelObj[i].stopVideo(i);
                imgStopPlay(i);
            }

        }
        camObj.unregAVListener(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * Toggles the side row. Hiding slides it from 0 to m_nWidth/3 over 100 ms, and showing slides
     * it from m_nWidth to m_nWidth/3*2 over 50 ms. Integer division applies, so a width of 1000
     * gives offsets of 333 and 666.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_come_back:// 隐藏和现实横向的更多选择项//
                if (isCome) {
                    btn_come_back.setBackgroundColor(Color.TRANSPARENT);
                    btn_come_back.setBackgroundResource(R.drawable.back);
                    TranslateAnimation animation = new TranslateAnimation(0,
                            m_nWidth / 3 * 1, 0, 0);
                    animation.setDuration(100);// 设置动画持续时间
                    animation.setRepeatCount(0);// 设置重复次数
                    more_window_line1.startAnimation(animation);
                    more_window_line1.setVisibility(View.GONE);

                    isCome = false;
                } else {
                    btn_come_back.setBackgroundColor(Color.TRANSPARENT);
                    btn_come_back.setBackgroundResource(R.drawable.come);
                    TranslateAnimation animation = new TranslateAnimation(
                            m_nWidth, m_nWidth / 3 * 2, 0, 0);
                    animation.setDuration(50);// 设置动画持续时间
                    animation.setRepeatCount(0);// 设置重复次数
                    more_window_line1.startAnimation(animation);
                    more_window_line1.setVisibility(View.VISIBLE);

                    isCome = true;

                }
                break;


        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the on-screen back button but without forcing portrait. It returns
        // true to consume the key, or falls through to the default handling if the 200 ms sleep is
        // interrupted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            try {
                closeAllDevice();
                Thread.sleep(200);
                finish();
                return true;
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void updateMsg(Object obj, int msgId, byte[] arg2, int arg3, int arg4) {
        // Only message id 256 is forwarded; it reaches the adapter refresh in MsgHandler.
        if (msgId == 256) {
            Message msgto = MsgHandler.obtainMessage();
            msgto.what = msgId;
            msgto.obj = obj;
            MsgHandler.sendMessage(msgto);
        }

    }


    @Override
    public void updateBmpFrame(Object obj, byte[] imgBits, Bitmap bmp) {
    }

    /**
     * Every frame-size report posts message 4, which MsgHandler accepts without further action.
     */
    @Override
    public void updateFrameInfo(Object obj, int width, int height) {

        System.out.println("More updateFrameInfo");

        Message msgto = MsgHandler.obtainMessage();
        msgto.what = MsgHandler_WHAT_VIDEO_ARRIVE;

        msgto.obj = obj;
        MsgHandler.sendMessage(msgto);


    }


    @Override
    public void updateFrameTimestamp(Object obj, long timestamp,
                                     long duration, int displayFrames) {
    }

    @Override
    public void touchviewDown() {

    }

    @Override
    public void touchviewglDown() {


    }

}
