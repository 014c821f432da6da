/*
 * Runs a landscape screen that plays up to four cameras at once in tiles, next to a
 * pull-to-refresh list of every camera. The slot array m_arrCamObjInTouchedView is the shared
 * state: list taps add or remove a camera from a slot, and lifecycle hooks stop or restart every
 * filled slot. Each camera reports back through the IAVListener callbacks, which post messages to
 * MsgHandler. MsgHandler matches each message to slots by DB id and switches the spinner, overlay
 * and reconnect button of those tiles. A double tap on a playing tile stops every slot and hands
 * that camera to TouchedViewActivity.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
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

import obvarex.p2pipcam.adapter.CameraMoreAdapter;
import obvarex.p2pipcam.utils.HomeWatcher;
import obvarex.p2pipcam.utils.ScreenObserver;
import obvarex.p2pwificam.listview.XListViewMore;

import wansview.p2pwificam.client.R;

public class MoreWindowActivity extends BaseActivity implements XListViewMore.IXListViewListener, IAVListener, TouchedView.ITouchView, TouchedView.ITouchViewDoubleClick, TouchedViewGL.ITouchViewGLDoubleClick,TouchedViewGL.ITouchViewGL {
	
	
	private ImageButton more_window_back = null;
	private XListViewMore cameraListView = null;
	private CameraMoreAdapter moreAdapter = null;
	/**
	 * Copied from CamObj.m_nScreenWidth in onCreate and used only to size the slide animation in
	 * onClick.
	 */
	public int m_nWidth = -1;
	private  ImageView  btn_come_back=null;
	/**
	 * True while more_window_line1 is shown; onClick flips it on each press of btn_come_back.
	 */
	private boolean  isCome=true;
	private LinearLayout  more_window_line1;
	private static final String TAG = "info";
	/**
	 * Time of the last tap that began a double tap; both focus listeners share it, so a first tap
	 * on one tile and a second tap on another tile within 1200 ms also count as a double tap.
	 */
	private long firstClick = 0;
	private static final int MAX_NUM_TOUCHED_VIEW = 4;
	/**
	 * Slot i holds the camera playing in tile i, or null when the tile is free; every array below
	 * is indexed by the same slot number.
	 */
	public CamObj[] m_arrCamObjInTouchedView = new CamObj[MAX_NUM_TOUCHED_VIEW];
	public TouchedView[] m_arrTouchedView = new TouchedView[MAX_NUM_TOUCHED_VIEW];
	public TouchedViewGL[] m_arrTouchedView_gl = new TouchedViewGL[MAX_NUM_TOUCHED_VIEW];
	private TextView[] m_objTextView = new TextView[MAX_NUM_TOUCHED_VIEW];
	public ProgressBar[] m_objProgressBar = new ProgressBar[MAX_NUM_TOUCHED_VIEW];
	public static final int TIMEOUT = 1;
	public static final int DISCONNECT = 0;
	public static final int CONNECTED = 2;
	public static final int RECONNECT_VIDEO = 3;
	/**
	 * Distinct from 256, the message type used for status changes, so MsgHandler can tell a first
	 * frame from a status change.
	 */
	private static final int MsgHandler_WHAT_VIDEO_ARRIVE = 4;
	private ScreenObserver mScreenObserver = null;
	private HomeWatcher mHomeWatcher = null;
	/**
	 * Channel passed to every startVideo and stopVideo call here; each list tap resets it to 0.
	 */
	public int n_videoCodeID = 1, n_audioCodeID, nchannel = 0;
	/**
	 * Default only; it is overwritten before each startVideo call.
	 */
	public int n_eVideoReso=2;
	/**
	 * Static, so it is still set after this activity is gone; it is set true each time a tile is
	 * handed off to TouchedViewActivity.
	 */
	public static boolean isTurnTouchedView = false;
	public LinearLayout[] m_objLLayout = new LinearLayout[MAX_NUM_TOUCHED_VIEW];
	public ImageButton[] reconnect_video = new ImageButton[MAX_NUM_TOUCHED_VIEW];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws, so all window
		// setup comes first.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		
		setContentView(R.layout.more_window);
		btn_come_back=(ImageView)this.findViewById(R.id.btn_come_back);
		more_window_line1=(LinearLayout)this.findViewById(R.id.more_window_line1);
		more_window_back = (ImageButton) findViewById(R.id.more_window_back);
		more_window_back.setBackgroundColor(Color.TRANSPARENT);
		more_window_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try 
				{
					// Stops every tile, then blocks the UI thread for 200 ms before finishing,
					// which gives the stop calls time to act.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
					closeAllDevice();
					Thread.sleep(200);
					finish();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}

			}
		});
		cameraListView = (XListViewMore) findViewById(R.id.listviewCamera1);
		moreAdapter = new CameraMoreAdapter(MoreWindowActivity.this);
		cameraListView.setAdapter(moreAdapter);
		cameraListView.setXListViewListener(this);
		moreAdapter.notifyDataSetChanged();
		// initObject must run after setContentView, because it looks up the tile views, and before
		// connectAll, so this activity is already registered as a listener when the connection
		// status messages arrive.
		initObject();
		connectAll();
		cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// The list is shifted by one row here, so clicked row 1 maps to adapter item 0.
				CamObj item = moreAdapter.getOnItem(position - 1);
				n_videoCodeID = item.getm_nCurVideoCodecID();
				n_audioCodeID = item.getm_nCurAudioCodecID();
				// Only status 11 lets a tile toggle; any other status just calls connectDev, and
				// the outcome comes back through MsgHandler.
				if(item.getStatus() == 11){
					n_eVideoReso =2;
				}else{
					n_eVideoReso =1;
				}
				// Example: slots are [A, null, B, null]. Tapping B finds it at i=2, stops it and
				// frees the slot; because the loop breaks, i stays 2 and nothing is added. Tapping
				// C leaves i=4, so C goes into the first free slot, slot 1. If all four slots were
				// full, the toast is shown instead.
				int i = 0;
				nchannel=0;
				if (item.getStatus() == 11) {		
					for (i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
						if ((m_arrCamObjInTouchedView[i] != null) && (m_arrCamObjInTouchedView[i].getDBId() == item.getDBId())) {
							m_arrCamObjInTouchedView[i].stopVideo(nchannel);
							imgStopPlay(i); 
							m_arrCamObjInTouchedView[i] = null;
							break;
						}
					}

					if (i >= MAX_NUM_TOUCHED_VIEW) {
						for (i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
							if (m_arrCamObjInTouchedView[i] == null) {
								m_arrCamObjInTouchedView[i] = item;
								break;
							}
						}

						if (i >= MAX_NUM_TOUCHED_VIEW) {
							showToast(R.string.no_places_player);
							return;
						}
						m_arrCamObjInTouchedView[i].startVideo(n_videoCodeID, n_eVideoReso,nchannel);
						imgStartPlay(i);
					}
				} else {
					item.connectDev();
				}
			}
		});
		m_nWidth=CamObj.m_nScreenWidth;
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				// Stops video but leaves the slots assigned, so onStart can restart the same
				// cameras when the activity returns.
				for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
					if (m_arrCamObjInTouchedView[i] != null) {
						m_arrCamObjInTouchedView[i].stopVideo(nchannel);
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
				// Turning the screen off stops every tile, just like pressing Home.
				closeAllDevice();
			}
		});
	}

	/**
	 * Binds the four tiles through parallel id arrays; each tile has both an MJPEG view and a GL
	 * view, and imgStartPlay picks one of them per camera. It also registers this activity with
	 * every camera, which onDestroy undoes, and wires one reconnect button per slot.
	 */
	public void initObject() {
		int[] resouce_texorview={	R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
		int[] resouce_gl_texorview={R.id.imageView1_gl, R.id.imageView2_gl, R.id.imageView3_gl, R.id.imageView4_gl };
		int[] resouce_progress={R.id.more_progressbar1, R.id.more_progressbar2, R.id.more_progressbar3, R.id.more_progressbar4 };
		int[] resouce_LinearLayout={R.id.ll_device_bg1, R.id.ll_device_bg2, R.id.ll_device_bg3, R.id.ll_device_bg4 };
		int[] resouce_textview={R.id.device_img_name1, R.id.device_img_name2, R.id.device_img_name3, R.id.device_img_name4 };
		int[] resouce_imagebutton={R.id.reconnect_video1, R.id.reconnect_video2, R.id.reconnect_video3, R.id.reconnect_video4 };
		
		int i = 0;
		for (i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
			m_arrTouchedView[i] = (TouchedView) findViewById(resouce_texorview[i]);
			m_arrTouchedView[i].setiTouchViewDoubleClick(this);
			m_arrTouchedView_gl[i] = (TouchedViewGL) findViewById(resouce_gl_texorview[i]);
			m_arrTouchedView_gl[i].setiTouchViewGLDoubleClick(this);
			// Each call empties all four slots.
			m_arrCamObjInTouchedView[i] = null;
			m_objProgressBar[i] = (ProgressBar) findViewById(resouce_progress[i]);
			m_objLLayout[i]=(LinearLayout) findViewById(resouce_LinearLayout[i]);
			m_objTextView[i] = (TextView) findViewById(resouce_textview[i]);
			reconnect_video[i] = (ImageButton) findViewById(resouce_imagebutton[i]);
			m_arrTouchedView[i].setiTouchView(this);
			m_arrTouchedView_gl[i].setiTouchView(this);
		}
		for (CamObj obj : IpcamClientActivity.ms_ipcarrCamObjs) 
		{
			obj.regAVListener(MoreWindowActivity.this);
		}
		reconnect_video[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The camera in slot 0 is reconnected, with the spinner and overlay shown and the
				// button hidden until MsgHandler reports the result.
				CamObj beanitem = m_arrCamObjInTouchedView[0];
				m_objProgressBar[0].setVisibility(View.VISIBLE);
				m_objLLayout[0].setVisibility(View.VISIBLE);
				reconnect_video[0].setVisibility(View.GONE);
				beanitem.connectDev();
				moreAdapter.notifyDataSetChanged();
			}
		});
		reconnect_video[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CamObj beanitem = m_arrCamObjInTouchedView[1];
				m_objProgressBar[1].setVisibility(View.VISIBLE);
				m_objLLayout[1].setVisibility(View.VISIBLE);
				reconnect_video[1].setVisibility(View.GONE);
				beanitem.connectDev();
				moreAdapter.notifyDataSetChanged();
			}
		});
		reconnect_video[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CamObj beanitem = m_arrCamObjInTouchedView[2];
				m_objProgressBar[2].setVisibility(View.VISIBLE);
				m_objLLayout[2].setVisibility(View.VISIBLE);
				reconnect_video[2].setVisibility(View.GONE);
				beanitem.connectDev();
				moreAdapter.notifyDataSetChanged();
			}
		});
		reconnect_video[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CamObj beanitem = m_arrCamObjInTouchedView[3];
				m_objProgressBar[3].setVisibility(View.VISIBLE);

				m_objLLayout[3].setVisibility(View.VISIBLE);
				reconnect_video[3].setVisibility(View.GONE);
				beanitem.connectDev();
				moreAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void touchviewgldouble(TouchedViewGL arg) {
		// Forwarded so that the GL and MJPEG double-tap paths share one handler shape.
		onDoubleTouchedViewGLClick(arg);
	}

	@Override
	public void touchviewdouble(TouchedView arg) {
		onDoubleTouchedViewClick(arg);
	}

	/**
	 * Maps the tapped view to slot 0 to 3, and an unknown id falls back to slot 0. A slot opens
	 * the single view only if getPosition accepts it. All tiles are stopped first, because the
	 * single view then plays the camera itself.
	 */
	public void onDoubleTouchedViewClick(View v) {
		int i = 0;
		switch (v.getId()) {
		case R.id.imageView1:
			i = 0;
			break;
		case R.id.imageView2:
			i = 1;
			break;
		case R.id.imageView3:
			i = 2;
			break;
		case R.id.imageView4:
			i = 3;
			break;

		default:
			i = 0;
			break;
		}
		int nClickPosition = -1;
		nClickPosition = getPosition(i);
		if (nClickPosition == -1) {
			showToast(R.string.must_play);
		}else {
			// The key is named camobj_index, but the value comes from getDBidBy on the chosen
			// camera.
			int index = IpcamClientActivity.getDBidBy(m_arrCamObjInTouchedView[nClickPosition]);
			closeAllDevice();
			Intent  intent=new Intent(this,TouchedViewActivity.class);
			intent.putExtra("camobj_index",index);
			intent.putExtra("turn_nfoucs_type","camera_more_window");
			startActivity(intent);
			isTurnTouchedView = true;
		}
	}

	/**
	 * Same flow as onDoubleTouchedViewClick, for the ids of the GL views.
	 */
	public void onDoubleTouchedViewGLClick(View v) {
		int i = 0;
		switch (v.getId()) {
		case R.id.imageView1_gl:
			i = 0;
			break;
		case R.id.imageView2_gl:
			i = 1;
			break;
		case R.id.imageView3_gl:
			i = 2;
			break;
		case R.id.imageView4_gl:
			i = 3;
			break;

		default:
			i = 0;
			break;
		}
		int nClickPosition = -1;
		nClickPosition = getPosition(i);
		if (nClickPosition == -1) {
			showToast(R.string.must_play);
		}else {
			int index = IpcamClientActivity.getDBidBy(m_arrCamObjInTouchedView[nClickPosition]);
			closeAllDevice();
			Intent  intent=new Intent(this,TouchedViewActivity.class);
			intent.putExtra("camobj_index",index);
			intent.putExtra("turn_nfoucs_type","camera_more_window");
			startActivity(intent);
			isTurnTouchedView = true;
		}
	}

	/**
	 * Returns nIndex only when it is in the range 0 to 3, the slot is filled and the camera's
	 * status is 11; otherwise it returns -1, which callers treat as "must play first".
	 */
	private int getPosition(int nIndex) {
		if (nIndex < 0 || nIndex >= MAX_NUM_TOUCHED_VIEW) {
			return -1;
		} else if (m_arrCamObjInTouchedView[nIndex] == null) {
			return -1;
		} else if (m_arrCamObjInTouchedView[nIndex].getStatus() != 11) {
			return -1;
		} else {
			return nIndex;
		}
	}
	
	/**
	 * Stops video and detaches the views, but keeps the slot assignments, so a later onStart
	 * restarts the same cameras.
	 */
	private void closeAllDevice() {
		for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
			if (m_arrCamObjInTouchedView[i] != null) {
				m_arrCamObjInTouchedView[i].stopVideo(nchannel);
				imgStopPlay(i);
			}
		}
	}
	
	/**
	 * Shows the spinner and overlay first; MsgHandler hides them on status 11 or on the first
	 * frame. An MJPEG camera attaches to the plain view and any other camera to the GL view, and
	 * the unused view is hidden.
	 */
	public void imgStartPlay(final int i) {

		m_objProgressBar[i].setVisibility(View.VISIBLE);
		m_objLLayout[i].setVisibility(View.VISIBLE);
		if (m_arrCamObjInTouchedView[i] != null) {
			if (m_arrCamObjInTouchedView[i].isMJpegVideo()) {
				m_arrTouchedView[i].setVisibility(View.VISIBLE);
				m_arrTouchedView_gl[i].setVisibility(View.GONE);
				m_arrTouchedView[i].attachCamera(m_arrCamObjInTouchedView[i]);
			} else {
				m_arrTouchedView[i].setVisibility(View.GONE);
				m_arrTouchedView_gl[i].setVisibility(View.VISIBLE);
				m_arrTouchedView_gl[i].attachCamera(m_arrCamObjInTouchedView[i]);
			}
			m_objTextView[i].setText(m_arrCamObjInTouchedView[i].getName());
			if (moreAdapter!=null) {
				moreAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads the camera in slot i, so the slot must still be filled when this is called; callers
	 * clear the slot only afterwards. The overlay is left visible as a placeholder for the stopped
	 * tile.
	 */
	public void imgStopPlay(final int i) {
		m_objProgressBar[i].setVisibility(View.GONE);
		if(m_arrCamObjInTouchedView[i].isMJpegVideo()){
			m_arrTouchedView[i].deattachCamera();
		}else{
			m_arrTouchedView_gl[i].deattachCamera();
		}
		if (moreAdapter!=null) {
			moreAdapter.notifyDataSetChanged();
		}
		m_objLLayout[i].setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {

		// Restarts every filled slot with that camera's user-set resolution and current codec. On
		// the first start initObject has just emptied the slots, so nothing restarts then.
		for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
			if (m_arrCamObjInTouchedView[i] != null) {
				n_eVideoReso= m_arrCamObjInTouchedView[i].getVideoReso_userSet();
				m_arrCamObjInTouchedView[i].startVideo(m_arrCamObjInTouchedView[i].getm_nCurVideoCodecID(), n_eVideoReso,nchannel);
				imgStartPlay(i);
			}
		}

		super.onStart();
	}


	@Override
	protected void onStop() {
		
		// Sends the implicit action "back" with touch_main_more_tab = 1 whenever this screen
		// stops.
		Intent in=new Intent("back");
		in.putExtra("touch_main_more_tab", 1);
		sendBroadcast(in);
		super.onStop();
	}

	
	@Override
	protected void onDestroy() 
	{

		// Releases the Home and screen watchers before stopping the tiles, so their callbacks
		// cannot fire during teardown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏

		if (mHomeWatcher != null) {
			mHomeWatcher.stopWatch();
			mHomeWatcher = null;
		}
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
			mScreenObserver = null;
		}
		for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) 
		{
			if (m_arrCamObjInTouchedView[i] != null) 
			{
				m_arrCamObjInTouchedView[i].stopVideo(nchannel);
				imgStopPlay(i);
			}
		}
		// Pairs with regAVListener in initObject, so no camera still calls this activity after it
		// is destroyed.
		for (CamObj obj : IpcamClientActivity.ms_ipcarrCamObjs) {
			obj.unregAVListener(MoreWindowActivity.this);
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Slides the side panel more_window_line1 out or back in. With m_nWidth = 1920, hiding slides
	 * it from x 0 to 640 over 100 ms, and showing slides it from 1920 to 1280 over 50 ms;
	 * m_nWidth/3 uses integer division.
	 */
	public void onClick(View v) 
	{
		if (v.getId()==R.id.btn_come_back) 
		{
			if (isCome) {
				btn_come_back.setBackgroundColor(Color.TRANSPARENT);
				btn_come_back.setBackgroundResource(R.drawable.back);
				TranslateAnimation animation = new TranslateAnimation(
		                0, 1*(m_nWidth/3) ,
		                0, 0);
				animation.setDuration(100);
	                animation.setRepeatCount(0);
	                
	               
	                more_window_line1.startAnimation(animation);
	           
				// Visibility changes right after the animation starts, without waiting for it to
				// end.
				more_window_line1.setVisibility(View.GONE);
				isCome=false;
			}else {
				btn_come_back.setBackgroundColor(Color.TRANSPARENT);
				btn_come_back.setBackgroundResource(R.drawable.come);
				
				TranslateAnimation animation = new TranslateAnimation(
		                m_nWidth , 2*(m_nWidth/3),
		                0, 0);
	                animation.setDuration(50);
	                animation.setRepeatCount(0);
	               
	                more_window_line1.startAnimation(animation);
	                
				more_window_line1.setVisibility(View.VISIBLE);
				isCome=true;
			}
		}
	}

	
	/**
	 * Walks the adapter's items rather than the global camera array, so it covers exactly what the
	 * list shows.
	 */
	protected void disconnectAll() {
		{
			int count = moreAdapter.getCount();
			for (int i = 0; i < count; i++) {
				CamObj beanitem = moreAdapter.getOnItem(i);
				beanitem.disconnectDev();
			}

		}
	}

	/**
	 * Each connection waits first for a delay of time mod 100 plus 10, between 10 and 109 ms. For
	 * example, a clock ending in 1234 gives 34 + 10 = 44 ms. This runs from onCreate on the UI
	 * thread, so the waits add up for every camera.
	 */
	protected void connectAll() {
		for (CamObj obj : IpcamClientActivity.ms_ipcarrCamObjs) {
			long beginTime = System.currentTimeMillis();
			long retTime = beginTime % 100 + 10;
			try {
				Thread.sleep(retTime);
			} catch (Exception ex) {

			}
			obj.connectDev();
		}
	}

	/**
	 * Ends both the refresh and load-more indicators of the list.
	 */
	private void onLoad() {
		
		cameraListView.stopRefresh();
		cameraListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		
		// Reconnecting sleeps for seconds, so it runs in GetDataTask instead of on the UI thread.
		new GetDataTask().execute();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * In the background it disconnects every listed camera, waits 1 s, then reconnects each one
	 * 500 ms apart. onPostExecute, back on the UI thread, closes the refresh indicator.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			disconnectAll();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			int count = moreAdapter.getCount();
			for (int i = 0; i < count; i++) {
				final CamObj bean = moreAdapter.getOnItem(i);
				try {
					Thread.sleep(500);
				} catch (Exception ex) {

				}
				bean.connectDev();
				// If the status is still 0 right after connectDev, the adapter entry is set to 7.
				// That change goes through runOnUiThread because the adapter belongs to the UI
				// thread.
				if (bean.getStatus() == 0) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (moreAdapter.UpdataCameraStatus(bean.getDid(), 7)) {
								moreAdapter.notifyDataSetChanged();
							}
						}
					});

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			onLoad();
			moreAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Same as the back button. Returning true consumes the key, so the default back handling
		// does not finish the activity a second time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try
			{
				closeAllDevice();
				Thread.sleep(200);
				finish();				
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void updateFrameInfo(Object cookie, int width, int height) {

		// Called for each frame; MsgHandler uses it only to hide the loading overlay of the
		// matching tiles.
		Message msg = MsgHandler.obtainMessage();
		msg.what = MsgHandler_WHAT_VIDEO_ARRIVE;
		msg.obj = cookie;
		MsgHandler.sendMessage(msg);
	}

	@Override
	public void updateMsg(Object cookie, int msgType, byte[] data, int len, int extra) {

		// Only message type 256 reaches MsgHandler; every other type is dropped.
		if (msgType == 256) {

			Message msg = MsgHandler.obtainMessage();
			msg.what = msgType;
			msg.obj = cookie;
			MsgHandler.sendMessage(msg);
		}
	}
	@Override
	public void updateBmpFrame(Object cookie, byte[] data, Bitmap bmp) {
	}

	@Override
	public void updateFrameTimestamp(Object cookie, long timestamp, long duration, int displayFrames) {


	}

	/**
	 * Built with no looper argument, so it is bound to the thread that constructs the activity,
	 * and all view changes from camera callbacks run there. For type 256 it branches on the
	 * camera's status: 11 starts video, 4 shows loading, 7 offers reconnect, and 5 or 8
	 * disconnects.
	 */
	public Handler MsgHandler = new Handler()

	{
		@Override
		public void handleMessage(android.os.Message msg) {
			CamObj camobj = (CamObj) msg.obj;
			if (camobj == null)
				return;
			int status = camobj.getStatus();
			moreAdapter.notifyDataSetChanged();
			if (msg.what == 256) {
				if (status == 11) {
					for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
						// Slots are matched by DB id, and the loop does not break, so every slot
						// holding that camera is updated.
						if (m_arrCamObjInTouchedView[i] != null && camobj.getDBId() == m_arrCamObjInTouchedView[i].getDBId()) 
						{
							m_objProgressBar[i].setVisibility(View.GONE);
							m_objLLayout[i].setVisibility(View.GONE);
							reconnect_video[i].setVisibility(View.GONE);
							// Uses the resolution held statically by TouchedViewActivity, not the
							// camera's user setting used in onStart.
							n_eVideoReso= TouchedViewActivity.m_eVideoReso;
							m_arrCamObjInTouchedView[i].startVideo(m_arrCamObjInTouchedView[i].getm_nCurVideoCodecID(), n_eVideoReso,nchannel);
						}
					}
					moreAdapter.notifyDataSetChanged();
				} else if (status == 4) {
					for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) 
					{
						if (m_arrCamObjInTouchedView[i] != null
								&& camobj.getDBId() == m_arrCamObjInTouchedView[i]
										.getDBId()) {
							m_objProgressBar[i].setVisibility(View.VISIBLE);
							m_objLLayout[i].setVisibility(View.VISIBLE);
							reconnect_video[i].setVisibility(View.GONE);
						}
					}
					moreAdapter.notifyDataSetChanged();
				} else if (status == 7) {
					for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) {
						if (m_arrCamObjInTouchedView[i] != null
								&& camobj.getDBId() == m_arrCamObjInTouchedView[i].getDBId()) {
							m_objProgressBar[i].setVisibility(View.GONE);
							m_objLLayout[i].setVisibility(View.GONE);
							reconnect_video[i].setVisibility(View.VISIBLE);
							reconnect_video[i].setBackgroundColor(Color.TRANSPARENT);

							try {
								// Sleeps on the handler's thread before reconnecting, which holds
								// up other queued messages for 200 ms.
								Thread.sleep(200);
								m_arrCamObjInTouchedView[i].connectDev();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					moreAdapter.notifyDataSetChanged();
				} else if (status == 5
						|| status == 8) {
					camobj.disconnectDev();
					// After a disconnect, a camera of product series 76 with isChangeLUser set
					// reconnects once, and the flag is cleared so it does not loop.
					if (camobj.getProductSeriesInt() == 76) {
						if(camobj.isChangeLUser ==true){
							camobj.connectDev();
							camobj.isChangeLUser = false;
						}
					}
					moreAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == MsgHandler_WHAT_VIDEO_ARRIVE) {
				for (int i = 0; i < MAX_NUM_TOUCHED_VIEW; i++) 
				{
					if (m_arrCamObjInTouchedView[i] != null
							&& camobj.getDBId() == m_arrCamObjInTouchedView[i]
									.getDBId())
					{
						m_objProgressBar[i].setVisibility(View.GONE);
						m_objLLayout[i].setVisibility(View.GONE);
					}
				}
			}
		};
	};

	@Override
	public void touchviewDown() {
		
	}

	@Override
	public void touchviewglDown() {
		
	}
	
	/**
	 * Detects a double tap by hand. For example, a tap at t = 10000 ms records firstClick; a tap
	 * at 10800 ms is 800 ms later and opens the tile, while a tap at 11500 ms is 1500 ms later and
	 * just restarts the timer. An id outside the four leaves nfocus at its previous value.
	 */
	private class OnFoucsViewListener_gl implements View.OnClickListener
	{
		int nClickPosition = 0;
		int nfocus = 0;

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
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
			}
			if (System.currentTimeMillis() - firstClick > 1200) {
				firstClick = System.currentTimeMillis();
			} else {
				nClickPosition = getPosition(nfocus);
				if (nClickPosition == -1) {
					showToast(R.string.must_play);
				} else {
					int index = IpcamClientActivity
							.getDBidBy(m_arrCamObjInTouchedView[nClickPosition]);//进入单画面
					closeAllDevice();
					Intent intent=new Intent(MoreWindowActivity.this,TouchedViewActivity.class);
					intent.putExtra("camobj_index", index);
					intent.putExtra("turn_nfoucs_type","camera_more_window");
					startActivity(intent);
					isTurnTouchedView = true;
				}
			}
		}
	}
	
	/**
	 * Same double-tap logic and 1200 ms window as OnFoucsViewListener_gl, for the ids of the MJPEG
	 * views.
	 */
	private class OnFoucsViewListener_mjpeg implements View.OnClickListener
	{
		int nClickPosition = 0;
		int nfocus = 0;

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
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
			}
			if (System.currentTimeMillis() - firstClick > 1200) {
				firstClick = System.currentTimeMillis();
			} else {
				nClickPosition = getPosition(nfocus);
				if (nClickPosition == -1) {
					showToast(R.string.must_play);
				} else {
					int index = IpcamClientActivity
							.getDBidBy(m_arrCamObjInTouchedView[nClickPosition]);
					closeAllDevice();
					
					Intent intent=new Intent(MoreWindowActivity.this,TouchedViewActivity.class);
					intent.putExtra("camobj_index", index);
					intent.putExtra("turn_nfoucs_type","camera_more_window");
					startActivity(intent);
					isTurnTouchedView = true;
				}
			}
		}
	}
}
