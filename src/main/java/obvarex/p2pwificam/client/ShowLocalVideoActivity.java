/*
 * Plays a list of recorded MP4 files, one at a time, handed over in the launching Intent. A
 * PlayThread reads frames through a native SE_MP4 reader handle. It decodes MJPEG frames into
 * Bitmaps that go to mPlayHandler for display, and decodes ADPCM audio to PCM for an AudioTrack.
 * Pause and resume use m_bPause together with wait/notifyAll on the activity's monitor.
 * myProRunnable polls nCurSecond to drive the progress bar. The reader handle is created in
 * onCreate and destroyed in onDestroy, and each new play thread starts only after the previous one
 * has been joined.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.STREAM_HEAD;
import com.utility.FILE_INFO;
import com.utility.SE_AudioCodec;
import com.utility.SE_MP4;

import obvarex.p2pipcam.bean.MovieInfo;

import java.util.ArrayList;

import wansview.p2pwificam.client.R;

public class ShowLocalVideoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
	private RelativeLayout bottom_bar = null;
	/**
	 * str_cur_filePath stays null when the start index is past the end of the list; PlayThread
	 * then returns at once.
	 */
	private String str_cur_filePath, str_cur_filename="";
	private ImageView img_playvideo = null;
	private RelativeLayout top_bar = null;
	private Button btn_back;
	private Button btn_right = null;
	private TextView tv_title, tv_duration_in_second;
	private TextView tv_current_time = null;
	private Button btn_left;
	private Button btn_play;
	private ProgressBar progressBar1 = null;
	private boolean isShowing;
	private boolean isPlaying;  //视频的时候是否正在播放
	public boolean isTurnvideo;
	/**
	 * Set by PlayThread and read on the UI thread by myProRunnable: seconds elapsed since the
	 * first video frame of the current file.
	 */
	private int nCurSecond = 0;
	private int nDuration_in_second = 0;
	/**
	 * Index into arrayList of the file being played; the prev/next buttons keep it within the
	 * list.
	 */
	private int local_file_cur_pos = 0;
	private int progress = 0;
	private boolean m_bPause;
	private boolean m_bInitAudio=false;
	private static final int WHAT_updateLVFrame = 3;
	private static final int WHAT_play_end = 4;
	/**
	 * 640*480*4 = 1,228,800 bytes, the size of the buffer that holds one frame read, header
	 * included; a payload longer than this ends playback.
	 */
	private static final int MAX_MJPEG_ONE_FRAME = (640*480*4);

	private AudioTrack m_AudioTrack = null;
	/**
	 * One-element out-parameter filled by SEMP4Read_Create; -1 means no reader exists. Each
	 * PlayThread opens and closes its file on this same handle.
	 */
	private int[] ppHandle = new int[1];
	private ArrayList<MovieInfo> arrayList = null;
	private PlayThread playThread = null;

	/**
	 * Case 2 shows the "play over" toast and closes the screen; myProRunnable is posted to this
	 * handler.
	 */
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					progressBar1.setProgress(progress);
					tv_current_time.setText(getTime(progress));
					break;
				case 2:
					btn_play.setBackgroundResource(R.drawable.video_play_pause_selector);
					showToast(R.string.local_video_play_over);
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * What 1 hides both bars; onCreate sends it 3 s after start. What 2 is sent by PlayThread once
	 * a file is open, to set the bar maximum and the duration text; a negative duration shows a
	 * placeholder string instead.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					isShowing = false;
					top_bar.setVisibility(View.GONE);
					bottom_bar.setVisibility(View.GONE);
					break;
				case 2:
					if (nDuration_in_second >= 0) {
						progressBar1.setMax(nDuration_in_second);
						tv_duration_in_second.setText(getTime(nDuration_in_second));
					} else
						tv_duration_in_second.setText(getResources().getString(R.string.ptz_takevideo_time_show));
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Runs on the main thread, so Bitmaps decoded on PlayThread reach the ImageView only through
	 * here.
	 */
	private Handler mPlayHandler = new Handler() {
	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_updateLVFrame:
					Bitmap bmpFrame = (Bitmap) msg.obj;
					if(bmpFrame == null) return;
					img_playvideo.setImageBitmap(bmpFrame);
					break;
				case WHAT_play_end:
					// At the file's end isPlaying is still true, so the simulated click switches
					// to the paused state; a later play press then finds the thread dead and
					// restarts the file.
					btn_play.performClick();
					break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede findView, which sets the title from str_cur_filename.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.showlocalvideo_activity);
		findView();
		setListener();
		ppHandle[0] = -1;
		// The reader must exist before startVideo, because the thread opens files on ppHandle[0].
		// Resetting it to -1 on failure makes onDestroy skip the destroy call.
		int nRes = SE_MP4.SEMP4Read_Create(ppHandle);
		if(nRes < 0) {
			ppHandle[0] = -1;
		}
		mHandler.sendEmptyMessageDelayed(1, 3000);
		startVideo();
		// isPlaying starts false, so this click sets the play icon, clears m_bPause and, if the
		// new thread has already ended, starts it again.
		btn_play.performClick();
	}

	@Override
	protected void onDestroy() {
		mProgressHandler.removeCallbacks(myProRunnable);
		synchronized (ShowLocalVideoActivity.this) {
			ShowLocalVideoActivity.this.notifyAll();
		}

		// stopPlay clears bPlaying, wakes a paused thread and joins it. The file is therefore
		// closed before SEMP4Read_Destroy frees the handle below.
		if (playThread != null)
			playThread.stopPlay();

		if(ppHandle[0] >= 0) {
			SE_MP4.SEMP4Read_Destroy(ppHandle);
			ppHandle[0] = -1;
		}
		System.out.println("ShowLocalVideoActivity onDestroy");
		super.onDestroy();
	}

	private void getDataFromOther() {
		Intent it = getIntent();
		// The display name is cut to the text after its first '!', e.g. "abc!clip.mp4" becomes
		// "clip.mp4".
		arrayList = (ArrayList<MovieInfo>) it.getSerializableExtra("local_movieInfos");
		local_file_cur_pos = it.getIntExtra("local_file_cur_pos", 0);
		isTurnvideo = it.getBooleanExtra("isTurnvideo", false);
		if(local_file_cur_pos < arrayList.size()) {
			MovieInfo movieInfo = arrayList.get(local_file_cur_pos);
			str_cur_filePath = movieInfo.getPath();
			str_cur_filename = movieInfo.getDisplayName();
			int pos1 = str_cur_filename.indexOf('!');
			if(pos1 != -1)
				str_cur_filename = str_cur_filename.substring(pos1+1);
		}
	}
	private void findView() {
		img_playvideo = (ImageView) findViewById(R.id.img_playvideo);
		top_bar = (RelativeLayout) findViewById(R.id.top_bar);
		bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(str_cur_filename);
		tv_duration_in_second = (TextView) findViewById(R.id.duration_in_second);
		tv_current_time = (TextView) findViewById(R.id.current_time);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_right = (Button) findViewById(R.id.btn_right);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		// Same size as the landscape branch of onConfigurationChanged: screen height as width,
		// screen width as height.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CamObj.m_nScreenHeigh, CamObj.m_nScreenWidth);
		layoutParams.gravity = Gravity.CENTER;
		img_playvideo.setLayoutParams(layoutParams);
	}
	private void setListener() {
		btn_back.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		img_playvideo.setOnTouchListener(this);
		top_bar.setOnTouchListener(this);
		bottom_bar.setOnTouchListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait uses a 4:3 box as wide as the screen, e.g. width 720 gives height 540.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CamObj.m_nScreenWidth, CamObj.m_nScreenWidth*3/4);
			layoutParams.gravity = Gravity.CENTER;
			img_playvideo.setLayoutParams(layoutParams);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CamObj.m_nScreenHeigh, CamObj.m_nScreenWidth);
			layoutParams.gravity = Gravity.CENTER;
			img_playvideo.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Formats whole seconds as hh:mm:ss, e.g. 3725 gives s=5, m=62, h=1, m=2, so "01:02:05". Hours
	 * are not capped, so 100 h prints "100".
	 */
	private String getTime(int second) {
		String stringTime;
		int s = second % 60;
		int m = second / 60;
		int h = m / 60;
		m = m % 60;
		stringTime = (s < 10 ? ("0" + s) : String.valueOf(s));
		stringTime = (m < 10 ? ("0" + m) : String.valueOf(m)) + ":" + stringTime;
		stringTime = (h < 10 ? ("0" + h) : String.valueOf(h)) + ":" + stringTime;
		return stringTime;
	}

	private Runnable myProRunnable = new Runnable() {

		public void run() {
			// Reposts itself every 300 ms until the bar reaches its maximum. A 0-second file gives
			// max 0 and progress 0, so polling stops on the first run. mHandler's setMax is queued
			// before this runnable, so it is applied first.
			if (progressBar1.getProgress() != progressBar1.getMax()) {
				progressBar1.setProgress(nCurSecond);
				tv_current_time.setText(getTime(nCurSecond));
				mProgressHandler.postDelayed(myProRunnable, 300);
			}

		}
	};

	private void startVideo() {
		// Joining the old thread first ensures only one thread reads from ppHandle at a time.
		if (playThread != null)
			playThread.stopPlay();
		progress = 0;
		progressBar1.setProgress(progress);
		tv_current_time.setText(getTime(progress));
		nDuration_in_second = 0;

		playThread = new PlayThread();
		playThread.start();
	}

	/**
	 * notifyAll requires holding the monitor; this wakes a PlayThread blocked in its pause wait so
	 * it can recheck m_bPause and bPlaying.
	 */
	private void restoreVideo() {
		synchronized (ShowLocalVideoActivity.this) {
			ShowLocalVideoActivity.this.notifyAll();
		}

	}

	private class PlayThread extends Thread
	{
		/**
		 * Cleared by stopPlay from the UI thread; volatile so the loop sees it without locking.
		 */
		volatile boolean bPlaying = false;
		@Override
		public void run() {
			if(str_cur_filePath == null) return;

			FILE_INFO file_info = new FILE_INFO();
			int nRes = SE_MP4.SEMP4Read_OpenMp4File(ppHandle[0], str_cur_filePath, file_info);
			if(nRes < 0) return;// 文件打开失败
			nDuration_in_second = file_info.getDurationInSecond();
			nCurSecond = 0;
			mHandler.sendEmptyMessage(2);

			STREAM_HEAD stream_head = new STREAM_HEAD();
			byte[] buf = new byte[MAX_MJPEG_ONE_FRAME];

			byte[] buf_pcm = new byte[2048];
			int[] nPcmLen = new int[1];
			int[] nHandle_audio = new int[1];

			nHandle_audio[0] = -1;
			// If creation fails, nHandle_audio stays -1 and the check on audio frames skips them.
			SE_AudioCodec.SEAudio_Create((short) 3, nHandle_audio);
			Bitmap bmpFrame;
			Message msg;
			bPlaying = true;
			mProgressHandler.postDelayed(myProRunnable, 0);

			long timestamp = 0;
			long old_timestamp = 0;
			int codec_id;
			while (bPlaying)
			{
				// A negative result, at end of file or on error, leaves the loop and sends the
				// play-end message.
				nRes = SE_MP4.SEMP4Read_ReadOneFrame(ppHandle[0], buf, buf.length);
				if(nRes < 0) break;

				// The pause check comes after the read, so the frame already read is shown once
				// playback resumes.
				if(m_bPause) {
					synchronized(ShowLocalVideoActivity.this) {
						try  {
							while (m_bPause && bPlaying) // checked under the lock: a stop or play in between is not missed
								ShowLocalVideoActivity.this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// Each read starts with a STREAM_HEAD; the payload follows at offset
				// STREAM_HEAD.SIZE.
				stream_head.setData(buf);
				codec_id = stream_head.getCodecID();
				int nStreamDataLen = stream_head.getStreamDataLen();
				timestamp = stream_head.getTimestamp();
				if (nStreamDataLen > MAX_MJPEG_ONE_FRAME) break;

				// 1: MJPEG frame, 258: ADPCM audio
				if (codec_id == 1) {
					// Moves the payload to offset 0 so the decoder can read from the buffer start;
					// System.arraycopy handles the overlapping ranges.
					System.arraycopy(buf, STREAM_HEAD.SIZE, buf, 0, nStreamDataLen);

					try{
						bmpFrame = BitmapFactory.decodeByteArray(buf, 0, nStreamDataLen);
					}
					catch(Exception e){
						e.printStackTrace();
						bmpFrame = null;
					}

					// The first video frame's timestamp becomes the base: a frame 5500 units later
					// gives nCurSecond = 5500/1000 = 5.
					if(old_timestamp == 0) {
						old_timestamp = timestamp;
					}

					if(bmpFrame!= null) {
						msg = mPlayHandler.obtainMessage();
						msg.what = WHAT_updateLVFrame;
						msg.obj = bmpFrame;
						mPlayHandler.sendMessage(msg);
					}
					nCurSecond = (int)((timestamp - old_timestamp)/1000);
				} else if (codec_id == 258 && nHandle_audio[0]>=0) {
					// After the first success initAudioDev returns false without doing anything,
					// so one track serves the whole run: 8000 Hz, channel 0 for mono, mode 1 for
					// 16-bit PCM.
					initAudioDev(8000, 0, 1);
					/*adpcm 音频*/
					System.arraycopy(buf, STREAM_HEAD.SIZE, buf, 0, nStreamDataLen);
					// In-out length: the buffer's capacity goes in, and the number of decoded
					// bytes comes out.
					nPcmLen[0]=2048;
					SE_AudioCodec.SEAudio_Decode(nHandle_audio[0], buf,nStreamDataLen, buf_pcm, nPcmLen);
					m_AudioTrack.write(buf_pcm, 0, nPcmLen[0]);
				}
			}

			// The file is closed and the track released before the thread ends, so the next thread
			// can reopen on the same handle and create a new track.
			SE_MP4.SEMP4Read_CloseMp4File(ppHandle[0]);
			SE_AudioCodec.SEAudio_Destroy(nHandle_audio);
			deinitAudioDev();
			if (bPlaying) // the file's end, not a stop for another file (whose play state it would toggle)
				mPlayHandler.sendEmptyMessage(WHAT_play_end);
		}

		public void stopPlay() {
			// Runs on the caller's thread and blocks until the play loop has finished its cleanup.
			bPlaying = false;
			restoreVideo();
			if(isAlive()){
				try {
					join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Clears the activity's field; startVideo then assigns the new thread after this
			// returns.
			playThread = null;
		}
	};

	///////////////////////////////////////////////////Audio Play////////////////////////////////////////////////////////////

	public synchronized boolean initAudioDev(int Samplerate, int channel, int file_mode) {
		int channelConfiguration;
		int playmodel;
		// Shares the activity monitor with the pause wait; a second call returns false while a
		// track exists.
		if (m_bInitAudio == true)
			return false;

		// channel 1 selects stereo and anything else mono; file_mode 1 selects 16-bit and anything
		// else 8-bit.
		if (channel == 1)
		{
			channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		else
		{
			channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}

		if (file_mode == 1)
		{
			playmodel = AudioFormat.ENCODING_PCM_16BIT;
		}
		else
		{
			playmodel = AudioFormat.ENCODING_PCM_8BIT;
		}
		AudioTrack obj = null;
		int nSndBufSize = AudioTrack.getMinBufferSize(Samplerate, channelConfiguration, playmodel);
		// An invalid rate or format gives an error code here, and no track is created.
		if ((nSndBufSize == AudioTrack.ERROR) || (nSndBufSize == AudioTrack.ERROR_BAD_VALUE)) {
			return false;
		}

		try {
			obj = new AudioTrack(AudioManager.STREAM_MUSIC, Samplerate, channelConfiguration,
					playmodel, nSndBufSize, AudioTrack.MODE_STREAM);
		}
		catch (IllegalArgumentException e2) {
			e2.printStackTrace();
			return false;
		}
		m_AudioTrack = obj;

		// A streaming track has to be playing before the decoded PCM written by PlayThread is
		// heard.
		obj.play();
		m_bInitAudio = true;
		return true;
	}

	public synchronized void deinitAudioDev() {
		// Does nothing when no track is open, so it is harmless when a file had no audio.
		if (m_bInitAudio == false)
			return;

		if (m_AudioTrack != null)
		{
			m_AudioTrack.stop();
			m_AudioTrack.release();
			m_AudioTrack = null;
		}
		m_bInitAudio = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				break;
			case R.id.btn_left:
				// Steps back, then undoes the step at the list's start: index 0 becomes -1, goes
				// back to 0, and a toast is shown.
				local_file_cur_pos--;
				if(local_file_cur_pos >= 0) {
					MovieInfo movieInfo = arrayList.get(local_file_cur_pos);
					str_cur_filePath = movieInfo.getPath();
					str_cur_filename = movieInfo.getDisplayName();
					int pos1 = str_cur_filename.indexOf('!');
					if(pos1 != -1)
						str_cur_filename = str_cur_filename.substring(pos1+1);
					tv_title.setText(str_cur_filename);

					startVideo();
				} else {
					local_file_cur_pos++;
					showToast(getResources().getString(R.string.already_first_one_record));
				}
				break;
			case R.id.btn_right:
				// Same bounds rule at the end: size-1 steps to size, goes back, and shows a toast.
				local_file_cur_pos++;
				if(local_file_cur_pos < arrayList.size()) {
					MovieInfo movieInfo = arrayList.get(local_file_cur_pos);
					str_cur_filePath = movieInfo.getPath();
					str_cur_filename = movieInfo.getDisplayName();
					int pos1 = str_cur_filename.indexOf('!');
					if(pos1 != -1)
						str_cur_filename = str_cur_filename.substring(pos1+1);
					tv_title.setText(str_cur_filename);
					startVideo();
				} else {
					local_file_cur_pos--;
					showToast(getResources().getString(R.string.already_end_one_record));
				}
				break;
			case R.id.btn_play:
				// Pausing only sets m_bPause; the thread blocks after its next read. Resuming
				// clears it and wakes the thread, or restarts the file if the thread has already
				// ended.
				if (isPlaying) {
					btn_play
							.setBackgroundResource(R.drawable.video_play_pause_selector);
					isPlaying = false;
					m_bPause = true;
				} else {
					btn_play
							.setBackgroundResource(R.drawable.video_play_play_selector);
					isPlaying = true;
					m_bPause = false;
					restoreVideo();
					if (!playThread.isAlive()) { // played to its end: again from the start
						startVideo();
					}
				}
				break;

			default:
				break;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same transition as btn_back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A tap on the video toggles both bars. Touches on the bars are consumed by returning
		// true, so they do not fall through to the video view.
		switch (v.getId()) {
			case R.id.img_playvideo:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isShowing) {
						isShowing = false;
						top_bar.setVisibility(View.GONE);
						bottom_bar.setVisibility(View.GONE);

					} else {
						isShowing = true;
						top_bar.setVisibility(View.VISIBLE);
						bottom_bar.setVisibility(View.VISIBLE);
					}
				}
				return true;
			case R.id.top_bar:
				return true;
			case R.id.bottom_bar:
				return true;
			default:
				break;
		}
		return false;
	}
}
