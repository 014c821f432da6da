/*
 * Plays a recorded file from a P2P camera in a GL view, with a seek bar, a play/pause button and
 * previous/next-file buttons. The camera comes from one of two static lists, picked by an index in
 * the launching Intent. startPlayCallback attaches the view, registers this activity as AV
 * listener and asks the camera to start at a second offset; stopPlayCallback stops it and cancels
 * the once-per-second ticker. Camera callbacks are turned into Messages or Runnables and posted to
 * handlers created with the activity, so widgets change only there. m_nCurProgress, the position
 * in seconds, is written by the seek bar, the ticker and show().
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedViewPlayBackGL;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_START_PLAY_REC_FILE_RESP;

import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pipcam.utils.ShowToastUtil;

import java.util.ArrayList;
import java.util.List;

import wansview.p2pwificam.client.R;

/**
 * Implements IAVListener for frame and protocol messages, and the two CamObj interfaces for
 * position and end-of-playback callbacks from the camera object.
 */
public class VideoPlayBackActivity extends BaseActivity implements IAVListener, CamObj.IShowposition, CamObj.IShowLastposition {
    /**
     * Codes for mHandlerVideo; WHAT_UPDATE_TIMESTAMP, WHAT_CAM_DISCONNECT and WHAT_PLAYBACK_RESULT
     * are each sent from one camera callback below.
     */
    private static final int WHAT_CAM_DISCONNECT = 0x2;
    private static final int WHAT_PLAYBACK_RESULT = 0x3;
    private static final int WHAT_UPDATE_TIMESTAMP = 0x1;

    private ImageButton button_back = null;
    private Button button_play = null;
    private Button button_left = null;
    private Button button_right = null;
    private TouchedViewPlayBackGL img_playvideo = null;
    private TextView currentTime, sumTime;
    CamObj m_curCamObj = null;
    /**
     * Index into m_listFileArray; the left/right handlers restore it whenever a step would leave
     * the range 0 to size-1.
     */
    private int m_nCurFileIndex = 0;
    private boolean isPlaying = false;
    private ArrayList<RecFileInfo> m_listFileArray = null;
    private TextView takevideo_title;
    private SeekBar progressBar = null;
    Handler mHandlerTimer = new Handler();
    /**
     * Current position in seconds; the seek bar maximum is the file length in seconds, so a
     * progress value equals a second offset.
     */
    private int m_nCurProgress = 0;
    /**
     * Set only in onCreate from the first file opened; show_lastrunnable fills the bar to this
     * value.
     */
    int nTimeLen_sec;
    private ProgressBar PlaybackProgress = null;
    public boolean isplayback = true;
    public boolean isrecordback = true;
    public int sposition = 0;
    public List dataList = new ArrayList();

    public RelativeLayout playbackrelay = null;
    public LinearLayout controlplayline = null;
    public long firstTime;
    public long lastTime;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 去掉标题栏 */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playbackvideo_activity);
        // 初始化控件
        img_playvideo = (TouchedViewPlayBackGL) findViewById(R.id.img_playvideo);

        playbackrelay = (RelativeLayout) findViewById(R.id.playbackrelay);
        controlplayline = (LinearLayout) findViewById(R.id.controlplayline);

        button_play = (Button) findViewById(R.id.btn_play);
        button_left = (Button) findViewById(R.id.btn_left);
        button_right = (Button) findViewById(R.id.btn_right);
        currentTime = (TextView) findViewById(R.id.currenttime);
        sumTime = (TextView) findViewById(R.id.sumtime);
        takevideo_title = (TextView) findViewById(R.id.takevideo_title);
        progressBar = (SeekBar) findViewById(R.id.progressBar1);
        PlaybackProgress = (ProgressBar) findViewById(R.id.playbackprogress);

        // 初始化传递过来的设备实例
        Intent intent = getIntent();
        // 索引 >= 100 表示电池摄像机列表中的设备
        int camobj_index = intent.getIntExtra("camobj_index", -1);
        // 获取接收的录像路径相对位置
        if (camobj_index > -1 && camobj_index < 100 && IpcamClientActivity.ms_arrCamObjs != null && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
            m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(camobj_index);
            m_nCurFileIndex = intent.getIntExtra("playrecposition", 0);
            m_listFileArray = m_curCamObj.getRecFileInfoList();
        } else if (camobj_index >= 100 && IpcamClientActivity.ms_batteryCamObjs != null && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
            m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(camobj_index - 100);
            m_nCurFileIndex = intent.getIntExtra("playrecposition", 0);
            m_listFileArray = m_curCamObj.getRecFileInfoList();
        }
        if (m_curCamObj == null) { // no camera to play from, e.g. recreated before the camera list is loaded
            finish();
            return;
        }
        // Both callbacks are cleared again in onDestroy.
        m_curCamObj.setiShowposition(this);
        m_curCamObj.setiShowLastposition(this);

        // The seek bar range and total-time label follow the selected file; left/right repeat this
        // for the new file.
        nTimeLen_sec = m_listFileArray.get(m_nCurFileIndex).getnTimeLen_sec();
        sumTime.setText(sec_nToStr(nTimeLen_sec));

        progressBar.setMax(nTimeLen_sec);
        // Touch start stops playback at the current progress and release restarts from the dragged
        // position; onProgressChanged also fires for programmatic setProgress, so m_nCurProgress
        // tracks every bar change.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startPlayCallback(m_nCurFileIndex, seekBar.getProgress());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopPlayCallback(m_nCurFileIndex, seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                m_nCurProgress = progress;
            }
        });

        // 开始播放该录像文件
        startPlayCallback(m_nCurFileIndex, 0);

        // 返回按钮
        button_back = (ImageButton) findViewById(R.id.back);
        button_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
                // Called after finish so the exit uses these animations.
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }

        });

        button_play.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (m_curCamObj == null) {
                    return;
                }

                // isPlaying is set true only by a successful start and false by every stop, so the
                // button resumes from m_nCurProgress or pauses there.
                if (isPlaying) {
                    stopPlayCallback(m_nCurFileIndex, m_nCurProgress);
                } else {
                    startPlayCallback(m_nCurFileIndex, m_nCurProgress);
                }
            }
        });

        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback of the current file is stopped before moving; at index 0 the decrement
                // gives -1, which is reset to 0 with a toast and nothing restarted.
                stopPlayCallback(m_nCurFileIndex, m_nCurProgress);

                --m_nCurFileIndex;
                System.out.println("m_nCurFileIndex=" + m_nCurFileIndex);
                if (m_nCurFileIndex >= 0) {
                    int time = m_listFileArray.get(m_nCurFileIndex).getnTimeLen_sec();
                    progressBar.setMax(time);
                    sumTime.setText(sec_nToStr(time));
                    startPlayCallback(m_nCurFileIndex, 0);
                } else {
                    m_nCurFileIndex = 0;
                    ShowToastUtil.showToast(VideoPlayBackActivity.this, getResources().getString(
                            R.string.already_first_one_record));
                }

                // Keeps the selection in AllVideoCheckActivity's static adapter in step with the
                // file now shown here.
                AllVideoCheckActivity.listadapter.setSelectItem(m_nCurFileIndex);
                AllVideoCheckActivity.listadapter.notifyDataSetInvalidated();

            }
        });

        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stopPlayCallback(m_nCurFileIndex, m_nCurProgress);

                ++m_nCurFileIndex;
                System.out.println("m_nCurFileIndex=" + m_nCurFileIndex);
                // With 5 files and index 4, the increment gives 5, which fails this test and is
                // stepped back to 4 with a toast.
                if (m_nCurFileIndex < m_listFileArray.size()) {
                    int time = m_listFileArray.get(m_nCurFileIndex).getnTimeLen_sec();
                    progressBar.setMax(time);

                    sumTime.setText(sec_nToStr(time));
                    startPlayCallback(m_nCurFileIndex, 0);
                } else {
                    m_nCurFileIndex--;
                    ShowToastUtil.showToast(VideoPlayBackActivity.this,
                            getResources().getString(R.string.already_end_one_record));
                }
                AllVideoCheckActivity.listadapter.setSelectItem(m_nCurFileIndex);
                AllVideoCheckActivity.listadapter.notifyDataSetInvalidated();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through button_back so it finishes with the same animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果按下的是返回键
            // 退出视频播放
            button_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onStop() {
        super.onStop();
    }

    Handler show_handler = new Handler();
    /**
     * Applies the position stored by show() to the bar and time label.
     */
    Runnable show_runnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(m_nCurProgress);
            currentTime.setText(sec_nToStr(m_nCurProgress));
        }
    };
    Handler show_lasthandler = new Handler();
    /**
     * End of playback: toast, then fill the bar and label to nTimeLen_sec.
     */
    Runnable show_lastrunnable = new Runnable() {
        @Override
        public void run() {
            ShowToastUtil.showToast(VideoPlayBackActivity.this,
                    (VideoPlayBackActivity.this).getResources().getString(R.string.playback_end));
            progressBar.setProgress(nTimeLen_sec);
            currentTime.setText(sec_nToStr(nTimeLen_sec));
        }
    };

    // 开始播放回调
    public void startPlayCallback(int position, int progress) {
        String url = m_listFileArray.get(position).getChFilePath();
        // View and listener are set up before startPlayback so early frames and messages are
        // received; a negative result undoes both and shows the disconnect toast.
        img_playvideo.attachCamera(m_curCamObj);
        m_curCamObj.regAVListener(this);
        int nRet = 0;
        progressBar.setProgress(progress);
        // The second argument is the start offset in seconds, taken from the seek bar scale.
        nRet = m_curCamObj.startPlayback(0, progress, url);
        System.out.println("CamObj videoPlayback nRet=" + nRet + ",strFilenameWithPath=" + url);
        if (nRet < 0) {
            m_curCamObj.unregAVListener(this);
            img_playvideo.deattachCamera();
            ShowToastUtil.showToast(VideoPlayBackActivity.this,
                    getResources().getString(R.string.pppp_status_disconnect));
            return;
        } else {
            PlaybackProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            button_play.setBackgroundResource(R.drawable.video_play_play_selector);
            isPlaying = true;

            // Starts the one-second ticker; stopPlayCallback and the message handler remove it.
            mHandlerTimer.post(runnable);

            String name = "";
            int index = -1;
            // The title is the text after the last '/', e.g. "/rec/a.avi" gives "a.avi"; a path
            // without '/' leaves the title empty.
            index = url.lastIndexOf('/');
            if (index >= 0) {
                name = url.substring(index + 1);
            }
            takevideo_title.setText(name);

        }
        try {
            // Reached only after a successful start; blocks the calling thread, the UI thread for
            // every caller here, for 500 ms.
            Thread.sleep(500);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }

    }

    // 暂停播放回调
    public void stopPlayCallback(int position, int progress) {
        // An index at or past the list size makes the whole call do nothing.
        if (position < m_listFileArray.size()) {
            String url = m_listFileArray.get(position).getChFilePath();

            int nRet = m_curCamObj.stopPlayback(url);

            // Cancelling the ticker and any pending end-of-playback runnable keeps either from
            // moving the bar after the stop; the bar is then set to the given progress, so passing
            // 0 rewinds it.
            mHandlerTimer.removeCallbacks(runnable);
            show_lasthandler.removeCallbacks(show_lastrunnable);
            progressBar.setProgress(progress);
            currentTime.setText(sec_nToStr(progress));
            button_play.setBackgroundResource(R.drawable.video_play_pause_selector);
            isPlaying = false;
            // The 500 ms wait happens only when stopPlayback returns a non-negative value.
            if (nRet >= 0) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Formats seconds as hh:mm:ss, e.g. 3725 gives 1 h, 125 % 60... that is 3725/3600=1,
     * (3725%3600)/60=2, 5, so "01:02:05"; hours are not capped, and zero or negative gives
     * "00:00:00".
     */
    private String sec_nToStr(int sec) {

        if (sec <= 0) {
            return "00:00:00";
        }

        int h = sec / 3600;
        int m = (sec % 3600) / 60;
        int s = (sec % (3600)) % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Created on the activity's thread, so handleMessage can touch widgets for messages sent from
     * camera callbacks.
     */
    private Handler mHandlerVideo = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case WHAT_UPDATE_TIMESTAMP:
                    System.out.println("msg.arg2=" + msg.arg2);
                    // 没有显示帧时视为播放结束
                    if (msg.arg2 == 0) {
                        mHandlerTimer.removeCallbacks(runnable);
                        show_lasthandler.removeCallbacks(show_lastrunnable);
                        stopPlayCallback(m_nCurFileIndex, 0);
                        PlaybackProgress.setVisibility(View.GONE);
                    }
                    break;
                // A disconnect cancels the ticker and shows the spinner; playback is not restarted
                // here.
                case WHAT_CAM_DISCONNECT:
                    mHandlerTimer.removeCallbacks(runnable);
                    show_lasthandler.removeCallbacks(show_lastrunnable);
                    PlaybackProgress.setVisibility(View.VISIBLE);
                    ShowToastUtil.showToast(VideoPlayBackActivity.this,
                            getResources().getString(R.string.pppp_status_disconnect));
                    break;
                // arg1 carries the start-play result: 0 shows success, 1 does nothing, 11 cancels
                // the ticker, toasts and closes the activity, 12 and 13 show failure toasts, and
                // any other value is ignored.
                case WHAT_PLAYBACK_RESULT:
                    int nResult = msg.arg1;
                    if (nResult == 0) {

                        ShowToastUtil
                                .showToast(VideoPlayBackActivity.this,
                                        VideoPlayBackActivity.this.getResources().getString(
                                                R.string.playback_ok));
                    } else if (nResult == 1) {

                    } else if (nResult == 11) {
                        mHandlerTimer.removeCallbacks(runnable);
                        ShowToastUtil.showToast(VideoPlayBackActivity.this,
                                VideoPlayBackActivity.this.getResources().getString(
                                        R.string.already_playback));
                        finish();
                    } else if (nResult == 12) {
                        ShowToastUtil.showToast(VideoPlayBackActivity.this,
                                VideoPlayBackActivity.this.getResources().getString(
                                        R.string.failed_open));
                    } else if (nResult == 13) {
                        ShowToastUtil.showToast(VideoPlayBackActivity.this,
                                VideoPlayBackActivity.this.getResources().getString(
                                        R.string.playback_fail));
                    }

                    break;
                default:
                    break;
            }

            ;
        }

        ;
    };
    /**
     * Reschedules itself first, so it keeps running at the end; below the maximum it adds one
     * second to the bar, e.g. max 60 and progress 59 gives 60, after which only the rescheduling
     * continues.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            mHandlerTimer.postDelayed(this, 1000);
            if (m_nCurProgress < progressBar.getMax()) {
                m_nCurProgress = (progressBar.getProgress() + 1);
                progressBar.setProgress(m_nCurProgress);
                currentTime.setText(sec_nToStr(m_nCurProgress));
            }
        }
    };

    @Override
    public void updateMsg(final Object sender, final int msgType, final byte[] pMsgData,
                          int nMsgSize,
                          int cmdtype) {
        // 427: 开始播放录像文件的响应
        if (msgType == 427) {
            int nResult = -1;
            MSG_START_PLAY_REC_FILE_RESP startPlay = new MSG_START_PLAY_REC_FILE_RESP(pMsgData);
            nResult = startPlay.getnResult();
            Message msg = new Message();
            msg.arg1 = nResult;
            msg.what = WHAT_PLAYBACK_RESULT;
            mHandlerVideo.sendMessage(msg);
            System.out.println("VideoPlayBackActivity nResult==" + nResult);
        } else if (msgType == 429) {
        } else if (msgType == 256) {
            // 256: 连接状态
            System.out.println("videoplayback] SEP2P_MSG_CONNECT_STATUS");
            int nStatus = new MSG_CONNECT_STATUS(pMsgData).getConnectStatus();
            // Only status value 4 is acted on; other statuses are just logged above.
            if (nStatus == 4) {
                Message msg = new Message();
                msg.what = WHAT_CAM_DISCONNECT;
                mHandlerVideo.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("videoPlayBack onDestory");
        // The null check covers the path where onCreate finished before a camera was found.
        if (m_curCamObj != null) {
            // Playback is stopped first, then the listener, view and position callbacks set in
            // onCreate and startPlayCallback are removed from the camera object, which stays in a
            // static list after this activity is gone.
            stopPlayCallback(m_nCurFileIndex, m_nCurProgress);
            m_curCamObj.unregAVListener(this);
            img_playvideo.deattachCamera();
            m_curCamObj.setiShowposition(null);
            m_curCamObj.setiShowLastposition(null);
        }
        super.onDestroy();
    }

    @Override
    public void updateFrameInfo(Object sender, int width, int height) {
    }

    @Override
    public void updateFrameTimestamp(Object sender, long ts, long duration, int displayFrames) {
        // ts is cut to int in arg1, but the handler reads only arg2, the displayed-frame count.
        Message msg = new Message();
        msg.what = WHAT_UPDATE_TIMESTAMP;
        msg.arg1 = (int) ts;
        msg.arg2 = displayFrames;
        mHandlerVideo.sendMessage(msg);
    }

    @Override
    public void updateBmpFrame(Object sender, byte[] rgb, Bitmap bmp) {

    }

    //ISHOWPOSITION
    @Override
    public void show(long position) {
        System.out.println("batteryCamera m_nCurProgress=" + m_nCurProgress);
        // The camera's reported position replaces m_nCurProgress and is drawn through
        // show_handler.
        m_nCurProgress = (int) position;
        show_handler.post(show_runnable);
    }

    //ISHOWLastPOSITION
    @Override
    public void showlast() {
        // Posts the end-of-playback update; stopPlayCallback removes it if still pending.
        show_lasthandler.post(show_lastrunnable);
    }

}
