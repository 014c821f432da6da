/*
 * Shows up to four battery cameras paired to one base-station camera object as rows with a
 * last-frame snapshot, name, battery level, online state and PIR sensitivity, and sends row
 * buttons to live view, settings, rename, delete and local playback screens. onCreate resolves the
 * camera object from the intent index, binds the per-row views, requests each channel's parameters
 * and wires the rows once the device is online. onResume scans external storage for .mp4
 * recordings and groups them by channel for the playback buttons. Device callbacks arrive through
 * updateMsg, which posts them to MsgHandler, where pair reports, PIR levels, alias changes and
 * status changes update the rows. Row i shows channel getArrPairIndex()[i], so every per-channel
 * update first finds its row through that array.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.example.samplesep2p_appsdk.BatteryTouchedViewActivity;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedViewGL;
import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.MSG_BATTERY_CAM_SET_ALIAS_RESP;

import obvarex.p2pipcam.bean.CameraAliasNameBean;
import obvarex.p2pipcam.bean.MovieInfo;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wansview.p2pwificam.client.R;

/**
 * Implements IAVListener to receive device messages from the camera object it registers with, and
 * the touch interfaces so the GL views and the scroll view report touches back here.
 */
public class BatteryCameraPlayActivity extends BaseActivity implements IAVListener, TouchedViewGL.ITouchViewGL, TouchedViewGL.ITouchViewGLDoubleClick, View.OnTouchListener{
	private ImageButton back_btn = null;
	/**
	 * Per-row PIR sensitivity labels, set both from the popup in setPirSetting and from parameter
	 * responses in MsgHandler.
	 */
	public TextView[] pir_alerm_tv_triggerlevel = new TextView[4];
	/**
	 * Each four-element view array holds one view per row; index i in every array, and in the
	 * matching id array below, belongs to the same on-screen row.
	 */
	private TouchedViewGL[] batteryCameraTouchedViewGL = new TouchedViewGL[4];
	private LinearLayout[] editbsNameLine = new LinearLayout[4];
	/**
	 * Handler what-code for a parsed PIR parameter response; it differs from the raw device codes
	 * 256, 479 and 481 that are the other cases.
	 */
	public static final int GETTING_PIR_WHAT = 2;
	private LinearLayout[] battery_camera_line = new LinearLayout[4];
    private LinearLayout[] battery_camera_offline_line = new LinearLayout[4];
	private FrameLayout[] mainFrameLayouts=new FrameLayout[4];
	private TextView[] editbsNameText = new TextView[4];
	private TextView[] batteryPowerText = new TextView[4];
	private ImageView[] editPlayImg = new ImageView[4];
	private ImageView[] settingImage = new ImageView[4];
    private ImageView[] playbackimage = new ImageView[4];
    private ImageView[] controlPlayimg = new ImageView[4];
    private ImageView[] batterypowerimg = new ImageView[4];
    private ImageView[] lastFrameimg = new ImageView[4];
	private static final int MAX_CAMERA_CHANNEL = 4;
	/**
	 * Row index reused as the loop variable in playAndSet; the click listeners set there use fixed
	 * row numbers instead of reading it.
	 */
	private int clickPosition;
	private int n_videoCodeID;
	private int n_eVideoReso;
	private int n_audioCodeID;
	/**
	 * Resource ids looked up in findView; position i maps to row i.
	 */
	private int[] editplayname = { R.id.edit_play_name_1, R.id.edit_play_name_2, R.id.edit_play_name_3, R.id.edit_play_name_4 };
	private int[] editplayimg = { R.id.edit_play_img_1, R.id.edit_play_img_2, R.id.edit_play_img_3, R.id.edit_play_img_4};
	private int[] settingimg = {R.id.batter_camera_setting_1, R.id.batter_camera_setting_2, R.id.batter_camera_setting_3, R.id.batter_camera_setting_4 };
	private int[] editpalyback = {R.id.batter_camera_playback_1,R.id.batter_camera_playback_2,R.id.batter_camera_playback_3,R.id.batter_camera_playback_4 };
	private int[] touchedviewgl = {R.id.bc_touchedviewgl1,R.id.bc_touchedviewgl2,R.id.bc_touchedviewgl3,R.id.bc_touchedviewgl4 };
	private int[] controlplayimg = {R.id.battery_play_center1,R.id.battery_play_center2,R.id.battery_play_center3,R.id.battery_play_center4};
	private int[] framelayouts = {R.id.battery_camera_frame1,R.id.battery_camera_frame2,R.id.battery_camera_frame3,R.id.battery_camera_frame4};
	private int[] linelayouts = {R.id.battery_camera_line1,R.id.battery_camera_line2,R.id.battery_camera_line3,R.id.battery_camera_line4};
	private int[] batterypowers = {R.id.battery_power_left_1,R.id.battery_power_left_2,R.id.battery_power_left_3,R.id.battery_power_left_4};
    private int[] batterycameraofflines = {R.id.battery_play_center_offline_1,R.id.battery_play_center_offline_2,R.id.battery_play_center_offline_3,R.id.battery_play_center_offline_4};
	private int[] showlastFrame = {R.id.touchedviewglimg1,R.id.touchedviewglimg2,R.id.touchedviewglimg3,R.id.touchedviewglimg4};
	private CamObj camObj = null;
	/**
	 * Index from the launching intent: below 100 it selects from ms_arrCamObjs, 100 and up from
	 * ms_batteryCamObjs; it is forwarded unchanged to child activities as camobj_index.
	 */
	private int m_curIndex = 0;
	private boolean[] isOpenOrClose = new boolean[4]; //是否关闭摄像头
	/**
	 * Recordings grouped by channel, keyed by the channel number as a decimal string such as "2";
	 * rebuilt on every onResume and read by the playback buttons.
	 */
	private Map<String, List<MovieInfo>> maps=null;
	
	/**
	 * Created in onResume's onPreExecute; onDestroy reads it and so relies on onResume having run.
	 */
	private ProgressDialog dialog=null;
	/**
	 * Every .mp4 found by getVideoFile in the current scan, before grouping by channel.
	 */
	private List<MovieInfo> playList=null;
	/**
	 * Pair info from the latest 481 report, indexed by channel number through arrPairIndex, not by
	 * row.
	 */
	private CAM_PAIR_INFO[] cam_pair_infos = null;
	private int batteryCameraIndex = 0;
	private String batteryCameraIP = "";
	private String batteryCameraMac = "";
	private int batteryCameraStatus = 0;
	/**
	 * Pair count from the latest report; at most four rows are filled from it.
	 */
	private int nBatteryCameraPairNum = 0;
	/**
	 * Power and alias of the last row processed in the 481 case; overwritten row by row.
	 */
	public int nBatteryCameraPower = 0;
	public String nBatteryAliasName = "";
	private MyStatusBroadCast myStatusBroadCast = null;
	private TextView bs_name_txt = null;
	/**
	 * Channel number for each row as sent in the 481 report; written in updateMsg before the
	 * message is posted, then read by the handler.
	 */
	byte[] arrPairIndex = null;
    public LinearLayout[] edit_camera_line=new LinearLayout[4];
    public int[] edit_camera_line_id={R.id.edit_camera_line_1,R.id.edit_camera_line_2,R.id.edit_camera_line_3,R.id.edit_camera_line_4};
    public ImageView[] del_img =new ImageView[4];
    public int[] del_img_id ={R.id.batter_camera_del_1,R.id.batter_camera_del_2,R.id.batter_camera_del_3,R.id.batter_camera_del_4};
    public ImageView[] pir_alerm_img_leveldrop = new ImageView[4];
    public int[] pir_alerm_img_leveldrop_id={R.id.pir_alerm_img_leveldrop1,R.id.pir_alerm_img_leveldrop2,R.id.pir_alerm_img_leveldrop3,R.id.pir_alerm_img_leveldrop4};
    public int[] pir_alerm_tv_triggerlevel_id={R.id.pir_alerm_tv_triggerlevel1,R.id.pir_alerm_tv_triggerlevel2,R.id.pir_alerm_tv_triggerlevel3,R.id.pir_alerm_tv_triggerlevel4};
    /**
     * One popup slot per row; setPirSetting replaces the slot on each open, and a touch on the
     * scroll view or the activity dismisses every popup that is showing.
     */
    public PopupWindow[] triggerLevelPopWindow = new PopupWindow[4];
    /**
     * Last level picked per row from the popup, one of 90, 50, 20 or 0; starts at 50.
     */
    public int[] pirProgress = {50,50,50,50};
    public ScrollView scrollView = null;
    public LinearLayout[] pir_alarm_sensitive_line=new LinearLayout[4];
	public int[] pir_alarm_sensitive_line_id = {R.id.pir_alarm_sensitive_line1 , R.id.pir_alarm_sensitive_line2,
			R.id.pir_alarm_sensitive_line3,R.id.pir_alarm_sensitive_line4};

    /**
     * Shown only when a 481 report has zero pairs, hidden otherwise.
     */
    public LinearLayout ll_no_camera = null;

	@Override
	protected void onResume() {
		// Scanning and grouping run on a background thread behind a progress dialog; onPreExecute
		// runs synchronously inside execute on the main thread, so dialog, playList and maps are
		// fresh before this method returns.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(BatteryCameraPlayActivity.this, ProgressDialog.THEME_TRADITIONAL);
				dialog.setMessage(getResources().getString(R.string.data_loading));
				// The list and map are replaced, not cleared, so a playback button tapped while
				// the scan runs may find no entry for its channel and then sends no recordings.
				playList =new ArrayList<MovieInfo>();
				maps=new HashMap<String, List<MovieInfo>>();
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// Recordings live under IPcamer/video on external storage; the folder is created
				// when missing so the scan has a root.
				File mFile = new File(Environment
						.getExternalStorageDirectory(),
						"IPcamer/video");
				if (!mFile.exists()) {
					mFile.mkdirs();
				}
				(BatteryCameraPlayActivity.this).getVideoFile(mFile);
				byte nBatteryChannel=0;
				// One pass per paired row: a recording belongs to the row's channel when its
				// camera-name prefix equals this device's id and its parsed channel equals that
				// channel.
				for(int i = 0; i < camObj.getnBatteryCameraPairNum(); i++) {
					List<MovieInfo> movieInfos=new ArrayList<MovieInfo>();
					if (camObj.m_batteryCameraObj[camObj.getArrPairIndex()[i]] != null){
						nBatteryChannel = camObj.getArrPairIndex()[i];
						
						for(int k=0;k<playList.size();k++) {
							if (camObj.getDid().equals(playList.get(k).getCamerName()) && nBatteryChannel == playList.get(k).getRecordChannel()) {
								movieInfos.add(playList.get(k));
							}
						}
						// The count goes onto the channel's battery camera object and into
						// SharedPreferences.
						camObj.m_batteryCameraObj[nBatteryChannel].setSumPic(movieInfos.size());
						System.out.println("adapter activity sum" + nBatteryChannel);
					}
					SharedPreferences sp_videosum = getSharedPreferences("videosum", Context.MODE_APPEND);
					SharedPreferences.Editor videosumEditor = sp_videosum.edit();
					System.out.println("onResume nchannel=" + nBatteryChannel);
					// Key is device id + "videosum" + channel, e.g. id "D1" and channel 2 give
					// "D1videosum2".
					videosumEditor.putInt(camObj.getDid() + "videosum" + nBatteryChannel, movieInfos.size());
					videosumEditor.commit();
					// Stored under the channel as a string, e.g. channel 2 under "2", which
					// matches the pairIndex + "" lookup in the playback listeners.
					maps.put(nBatteryChannel + "", movieInfos);
				}
				return null;
			}

			// Runs on the main thread once grouping ends and only closes the dialog.
			protected void onPostExecute(Void result) {
				dialog.cancel(); 
			};
		}.execute();
		super.onResume();
	}

	/**
	 * Walks the folder recursively, using listFiles with a filter only for its side effect of
	 * adding each matching recording to playList; the returned array is dropped.
	 */
	private void getVideoFile(final File file) {

		file.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				// Names follow camera!video with the channel digit just before the extension, e.g.
				// "D1!rec3.mp4" gives camera "D1", video name "rec3.mp4" and channel 3.
				String name = file.getName();
				int mPos = name.lastIndexOf(".");
				int channelPos=mPos-1;
				int sepPos=name.indexOf("!");
				 // A name needs both a '.' and a '!' to be a candidate, and only the .mp4
				 // extension, in any case, is kept.
				 if(mPos != -1 && sepPos != -1){
					 if (name.substring(mPos).equalsIgnoreCase(".mp4")) {

							String VideoName = file.getName();
							MovieInfo info = new MovieInfo();
							info.setDisplayName(VideoName);
							info.setPath(file.getAbsolutePath());
							java.util.Date lastModDate = new java.util.Date(file
									.lastModified());
							info.setDate(lastModDate);
							info.setCamerName(VideoName.substring(0, VideoName.indexOf("!")));
							info.setVideoName(VideoName.substring(VideoName.indexOf("!") + 1));
							info.setSize(getSize(file.length()));
							// Only the one character before the last dot is parsed, so a channel
							// here is a single digit.
							info.setRecordChannel(Integer.parseInt(VideoName.substring(channelPos, mPos)));

							playList.add(info);

							return true;
						}
				 }
				else if (file.isDirectory()){
						getVideoFile(file);
				}
				return false;
			}
		});
	}
	
	/**
	 * Formats a byte count with integer division, e.g. 2048 gives "2KB" and 3145728 gives "3MB".
	 */
	private String getSize(long length) {
		if(length>1024&&length<=1024*1024)
			return length/1024+"KB";
		else if(length>1024*1024&&length<=1024*1024*1024){
			return length/(1024*1024)+"MB";
		}
		else if(length>0){
			return length/(1024*1024*1024)+"G";
		}
		return length+"B";
	}
	
	@Override
	protected void onStart() {
		// Registers the AV listener here as well as in findView, so device messages reach this
		// activity again after clickTouchViewGLDouble unregistered it to open the full view.
		if (null != camObj){
			camObj.regAVListener(this);
			System.out.println("onStart play");
			// When the snapshot folder is absent this array stays full of nulls; each builds a
			// path ending in "/null", which never equals a .jpg path, so no image loads.
			String[] sdPath = new String[(camObj.getnBatteryCameraPairNum())];
			File file = new File(Environment.getExternalStorageDirectory(),
					"IPcamer/lastFramePic/" + camObj.getDid());
			if (file.exists()) {
				sdPath = file.list();
			}
			for (int i = 0; i < camObj.getnBatteryCameraPairNum(); i++) {
				// Row i's snapshot is <channel>.jpg in the device folder, e.g. channel 1 gives
				// ".../lastFramePic/<did>/1.jpg"; it loads only if the folder listing contains
				// that name.
				String picPath = Environment.getExternalStorageDirectory() + "/IPcamer/lastFramePic/" + camObj.getDid() + "/" + camObj.getArrPairIndex()[i] + ".jpg";
				if (sdPath != null && sdPath.length > 0) {
					for (int j = 0; j < sdPath.length; j++) {
						String lastPicPath = Environment.getExternalStorageDirectory()+ "/IPcamer/lastFramePic/" + camObj.getDid() + "/" + sdPath[j];

						File picFile = new File(picPath);
						if (picPath.equals(lastPicPath)) {
							// The signature is the current time to the second, so a load in a
							// later second gets a new Glide cache key and reads the file again
							// instead of reusing a cached image.
							Glide.with(this)
									.load(picFile)
									.placeholder(R.drawable.default_play_camera1)
									.signature(new StringSignature(GetNowTime()))
									.into(lastFrameimg[i]);
						}
					}

				}
			}
		}
		super.onStart();
	}

	/**
	 * Local time as a string to the second; two calls within the same second return equal strings.
	 */
	public static String GetNowTime(){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String timestr = formatter.format(curDate);
		return timestr;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must come before findView and playAndSet, which read camObj; without a usable index
		// camObj stays null and both skip their device work.
		getDataFromOther();
	    setContentView(R.layout.battery_camera_play_edit);
		
		// Registers aliasNameEventBus; onDestroy unregisters it.
		EventBus.getDefault().register(this);

	 	findView();

		// Needs the view arrays that findView fills.
		playAndSet();
		// The receiver is registered with the app's broadcast permission, so only broadcasts from
		// senders holding it are delivered; onDestroy unregisters it.
		myStatusBroadCast = new MyStatusBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("camera_status_change");
		intentFilter.addAction("del_add_modify_camera");
		intentFilter.addAction("str_battery_camera_snap_delete");
		registerReceiver(myStatusBroadCast,intentFilter, FmallApplication.BROADCAST_PERMISSION, null);//注册广播

	}

	/**
	 * A touch on the scroll view closes any open sensitivity popup; returning false leaves the
	 * touch to the scroll view, so scrolling still works.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		for(int j = 0; j < 4; j++) {
			if (triggerLevelPopWindow[j] != null && triggerLevelPopWindow[j].isShowing()) {
				triggerLevelPopWindow[j].dismiss();
			}
		}
		return false;
	}

	/**
	 * Same dismissal for touches that no child view consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for(int j = 0; j < 4; j++) {
			if (triggerLevelPopWindow[j] != null && triggerLevelPopWindow[j].isShowing()) {
				triggerLevelPopWindow[j].dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Runs on the main thread because of ThreadMode.MAIN, so it sets text directly. The row is
	 * found by matching the channel against each row's pair index, the last match wins, and an
	 * unmatched channel changes nothing. An empty alias falls back to channel plus one with the
	 * channel label, e.g. channel 0 shows "1" followed by that string.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void aliasNameEventBus(CameraAliasNameBean cameraAliasNameBean){
		int nChannel = cameraAliasNameBean.getnChannelNum();
		String aliasName = cameraAliasNameBean.getAliasName();
		System.out.println("bean nchannel=" + cameraAliasNameBean.getnChannelNum() + ",aliasName=" + cameraAliasNameBean.getAliasName());
		int number = -1; // the row that shows this channel
		for (int i = 0; i < camObj.getnBatteryCameraPairNum(); i++)
			if (camObj.getArrPairIndex()[i] == nChannel)
				number = i;
		if (number < 0 || number >= editbsNameText.length) {
			return;
		}
		if (!aliasName.equals("") && aliasName != null) {
			editbsNameText[number].setText(aliasName);
		}else{
			editbsNameText[number].setText((nChannel + 1) + getResources().getString(R.string.channel));
		}
	}

	/**
	 * When the device is not online this only starts a connection; the 256 case in MsgHandler
	 * calls it again once the device is online, and that call sets the row state and listeners.
	 * Each repeat sets every listener anew, replacing the earlier one.
	 */
	public void playAndSet(){
		if (camObj != null) {
			// 11: device online
			if (camObj.getStatus() != 11) {
				camObj.connectDev();
			} else {
				// For each paired row it shows the offline line or the play icon from the stored
				// status, a battery icon and a name; setonClick is repeated on each pass with the
				// same count.
				for (int i = 0; i < camObj.getnBatteryCameraPairNum(); i++) {
					clickPosition = i;
					setonClick(camObj.getnBatteryCameraPairNum());
					if(camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]] != null){
						int mStatus = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]].getBatteryCameraStatus();
						int nChannelCam = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]].getBatteryCameraIndex();
						String offlineTip = "";
						String onlineTip = "";
						// Status 0 is the offline case; any other value counts as online.
						if (mStatus == 0) {
							offlineTip = getResources().getString(R.string.battery_camera_offline);
							controlPlayimg[clickPosition].setVisibility(View.GONE);
							battery_camera_offline_line[clickPosition].setVisibility(View.VISIBLE);
						} else {
							onlineTip = getResources().getString(R.string.battery_camera_online);
							controlPlayimg[clickPosition].setVisibility(View.VISIBLE);
							battery_camera_offline_line[clickPosition].setVisibility(View.GONE);
						}
						int batteryPower = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]].getBatteryCameraPower();
						// Power 0 shows battery_left_1, 5 shows battery_left_4 and every other
						// value battery_left_3; the 481 case uses the same mapping.
						if (batteryPower == 0){
							batterypowerimg[clickPosition].setImageResource(R.drawable.battery_left_1);
						}else if (batteryPower == 5){
							batterypowerimg[clickPosition].setImageResource(R.drawable.battery_left_4);
						}else{
							batterypowerimg[clickPosition].setImageResource(R.drawable.battery_left_3);
						}

						// An empty alias falls back to the camera index plus one, e.g. index 2
						// shows "3" with the channel label.
						String aliasNameText = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]].getBatteryAliasName();
						if (!aliasNameText.equals("") && aliasNameText != null){
							editbsNameText[clickPosition].setText(aliasNameText);
						}else{
							editbsNameText[clickPosition].setText((nChannelCam + 1) + getResources().getString(R.string.channel));
						}
						System.out.println("zhangyan Battery n_videoCodeID="+n_videoCodeID + ",n_eVideoReso=" + n_eVideoReso + ",n_audioCodeID="+n_audioCodeID
								+ ",nChannel=" + nChannelCam + ",clickPosition=" + clickPosition);
					}
				}
				// Listeners are set on all four rows even with fewer pairs; rows past the pair
				// count are hidden by setonClick and so can't be tapped. Each listener reads the
				// pair index at click time, so a later report changes which channel a row opens.
				controlPlayimg[0].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						clickTouchViewGLDouble(camObj.getArrPairIndex()[0],0);
					}
				});
				controlPlayimg[1].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						clickTouchViewGLDouble(camObj.getArrPairIndex()[1],1);
					}
				});
				controlPlayimg[2].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						clickTouchViewGLDouble(camObj.getArrPairIndex()[2],2);
					}
				});
				controlPlayimg[3].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						clickTouchViewGLDouble(camObj.getArrPairIndex()[3],3);
					}
				});
				// Settings open the PIR screen for the row's channel number, with camobj_index so
				// that screen can address the same device object.
				settingImage[0].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this, BatteryCameraPirSettingActivity.class);
						byte pairIndex = camObj.getArrPairIndex()[0];
						intent.putExtra("battery_channel",(int) pairIndex);
						System.out.println("zhangyan Battery clickPosition1=" + 0 + "channel=" + pairIndex + "pairIndex=" + pairIndex);
						intent.putExtra("camobj_index", m_curIndex);
						startActivity(intent);
					}
				});
				settingImage[1].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this, BatteryCameraPirSettingActivity.class);
						byte pairIndex = camObj.getArrPairIndex()[1];
						intent.putExtra("battery_channel",(int) pairIndex);
						int nChannelCam = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[1]].getBatteryCameraIndex();
						System.out.println("zhangyan Battery clickPosition1=" + 1 + "channel=" +  nChannelCam + "pairIndex=" + pairIndex);
						intent.putExtra("camobj_index", m_curIndex);
						startActivity(intent);
					}
				});
				settingImage[2].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this, BatteryCameraPirSettingActivity.class);
						byte pairIndex = camObj.getArrPairIndex()[2];
						intent.putExtra("battery_channel",(int) pairIndex);
						System.out.println("zhangyan Battery clickPosition1="+2+"channel="+pairIndex);
						intent.putExtra("camobj_index", m_curIndex);
						startActivity(intent);
					}
				});
				settingImage[3].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this, BatteryCameraPirSettingActivity.class);
						byte pairIndex = camObj.getArrPairIndex()[3];
						intent.putExtra("battery_channel",(int) pairIndex);
						System.out.println("zhangyan Battery clickPosition1=" + 3 + "channel=" + pairIndex);
						intent.putExtra("camobj_index", m_curIndex);
						startActivity(intent);
					}
				});
				// Delete asks for confirmation first; showDelSureDialog takes the channel number,
				// not the row.
				del_img[0].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						byte pairIndex = camObj.getArrPairIndex()[0];
						showDelSureDialog(pairIndex);
					}
				});
				del_img[1].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						byte pairIndex = camObj.getArrPairIndex()[1];
						showDelSureDialog(pairIndex);
					}
				});
				del_img[2].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						byte pairIndex = camObj.getArrPairIndex()[2];
						showDelSureDialog(pairIndex);
					}
				});
				del_img[3].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						byte pairIndex = camObj.getArrPairIndex()[3];
						showDelSureDialog(pairIndex);
					}
				});
				// Rename passes the current label as the starting name; the label here changes
				// when aliasNameEventBus or a 479 message reports the channel's alias.
				edit_camera_line[0].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this, BatteryEditNameActivity.class);
						intent.putExtra("battery_channel",(int) camObj.getArrPairIndex()[0]);
						intent.putExtra("camobj_index", m_curIndex);
						String aliasName = editbsNameText[0].getText().toString();
						intent.putExtra("alias_name", aliasName);
						startActivity(intent);
					}
				});
				edit_camera_line[1].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this, BatteryEditNameActivity.class);
						intent.putExtra("battery_channel",(int) camObj.getArrPairIndex()[1]);
						intent.putExtra("camobj_index", m_curIndex);
						String aliasName = editbsNameText[1].getText().toString();
						intent.putExtra("alias_name", aliasName);
						startActivity(intent);
					}
				});
				edit_camera_line[2].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this, BatteryEditNameActivity.class);
						intent.putExtra("battery_channel",(int) camObj.getArrPairIndex()[2]);
						intent.putExtra("camobj_index", m_curIndex);
						String aliasName = editbsNameText[2].getText().toString();
						intent.putExtra("alias_name", aliasName);
						startActivity(intent);
					}
				});
				edit_camera_line[3].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this, BatteryEditNameActivity.class);
						intent.putExtra("battery_channel",(int) camObj.getArrPairIndex()[3]);
						intent.putExtra("camobj_index", m_curIndex);
						String aliasName = editbsNameText[3].getText().toString();
						intent.putExtra("alias_name", aliasName);
						startActivity(intent);
					}
				});
				// Each level icon opens the sensitivity popup for its own row.
				pir_alerm_img_leveldrop[0].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setPirSetting(0);
					}
				});
				pir_alerm_img_leveldrop[1].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setPirSetting(1);
					}
				});
				pir_alerm_img_leveldrop[2].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setPirSetting(2);
					}
				});
				pir_alerm_img_leveldrop[3].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setPirSetting(3);
					}
				});
				// Playback opens the local list with the device name and id and, when the scan has
				// grouped recordings for this channel, those recordings as an array; picposition
				// and videoposition both carry the camobj_index value.
				playbackimage[0].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this,LocalPictureListActivity.class);
						intent.putExtra("camera_name", camObj.getName());
						intent.putExtra("cameraid", camObj.getDid());
						intent.putExtra("camobj_index", m_curIndex);
						intent.putExtra("picposition", m_curIndex);
						intent.putExtra("turn_activity", 2);
						byte pairIndex = camObj.getArrPairIndex()[0];
						intent.putExtra("battery_channel",(int) pairIndex);
						// Looked up by channel string, the same key onResume used; null until the
						// background scan has stored this channel.
						List<MovieInfo> movieInfos=maps.get(pairIndex + "");
						if(movieInfos!=null)
							intent.putExtra("zhaoxing", movieInfos.toArray());
						intent.putExtra("videoposition", m_curIndex);
						startActivity(intent); 
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

					}
				});
				playbackimage[1].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this,LocalPictureListActivity.class);
						intent.putExtra("camera_name", camObj.getName());
						intent.putExtra("cameraid", camObj.getDid());
						intent.putExtra("camobj_index", m_curIndex);
						intent.putExtra("picposition", m_curIndex);
						intent.putExtra("turn_activity", 2);
						byte pairIndex = camObj.getArrPairIndex()[1];
						intent.putExtra("battery_channel",(int) pairIndex);
						List<MovieInfo> movieInfos=maps.get(pairIndex + "");
						if(movieInfos!=null)
							intent.putExtra("zhaoxing", movieInfos.toArray());
						intent.putExtra("videoposition", m_curIndex);
						startActivity(intent); 
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				});
				playbackimage[2].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this,LocalPictureListActivity.class);
						intent.putExtra("camera_name", camObj.getName());
						intent.putExtra("cameraid", camObj.getDid());
						intent.putExtra("camobj_index", m_curIndex);
						intent.putExtra("picposition", m_curIndex);
						intent.putExtra("turn_activity", 2);
						byte pairIndex = camObj.getArrPairIndex()[2];
						intent.putExtra("battery_channel",(int) pairIndex);
						List<MovieInfo> movieInfos=maps.get(pairIndex + "");
						if(movieInfos!=null)
							intent.putExtra("zhaoxing", movieInfos.toArray());
						intent.putExtra("videoposition", m_curIndex);
						startActivity(intent); 
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				});
				playbackimage[3].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BatteryCameraPlayActivity.this,LocalPictureListActivity.class);
						intent.putExtra("camera_name", camObj.getName());
						intent.putExtra("cameraid", camObj.getDid());
						intent.putExtra("camobj_index", m_curIndex);
						intent.putExtra("picposition", m_curIndex);
						intent.putExtra("turn_activity", 2);
						byte pairIndex = camObj.getArrPairIndex()[3];
						intent.putExtra("battery_channel",(int) pairIndex);
						List<MovieInfo> movieInfos=maps.get(pairIndex + "");
						if(movieInfos!=null)
							intent.putExtra("zhaoxing", movieInfos.toArray());
						intent.putExtra("videoposition", m_curIndex);
						startActivity(intent); 
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				});
			}
		}
	}
	
	/**
	 * Builds a fresh popup on each call and stores it in the row's slot, dropping the reference to
	 * any earlier one. Each choice sets the label, stores a level in pirProgress and sends it with
	 * setBatteryParam for the row's channel. The stored values fall in MsgHandler's ranges, so a
	 * later parameter response reads back the same label: 90 high, 50 middle, 20 low, 0 close.
	 */
	public void setPirSetting(final int number){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(BatteryCameraPlayActivity.this).inflate(R.layout.piralermtriggerpopwindow, null);
		// Width is fixed at 200 pixels; the offsets place the popup 110 pixels left of and 300
		// pixels above the icon's drop-down position.
		triggerLevelPopWindow[number] = new PopupWindow(layout, 200, WindowManager.LayoutParams.WRAP_CONTENT);
		triggerLevelPopWindow[number].showAsDropDown(pir_alerm_img_leveldrop[number],-110,-300);
		TextView mHight = (TextView) layout.findViewById(R.id.trigger_hight);
		TextView mMiddel = (TextView) layout.findViewById(R.id.trigger_middel);
		TextView mLow = (TextView) layout.findViewById(R.id.trigger_low);
		TextView mClose = (TextView) layout.findViewById(R.id.trigger_close);
		mHight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pir_alerm_tv_triggerlevel[number].setText(getResources().getString(R.string.sensitivity_value_high));
				pirProgress[number] = 90;
				triggerLevelPopWindow[number].dismiss();
				if (camObj != null){
					// Only the sensitivity argument differs between the four choices; the other
					// arguments are the same in each.
					camObj.setBatteryParam(camObj.getArrPairIndex()[number], 0, 0, pirProgress[number], 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 1);
					System.out.println("pirProgress=" + pirProgress[number] + ",nChannel=" + camObj.getArrPairIndex()[number]);
				}
			}
		});
		mLow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pir_alerm_tv_triggerlevel[number].setText(getResources().getString(R.string.sensitivity_value_low));
				pirProgress[number] = 20;
				triggerLevelPopWindow[number].dismiss();
				if (camObj != null){
					camObj.setBatteryParam(camObj.getArrPairIndex()[number], 0, 0, pirProgress[number], 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 1);
					System.out.println("pirProgress=" + pirProgress[number] + ",nChannel=" + camObj.getArrPairIndex()[number]);
				}
			}
		});
		mMiddel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pir_alerm_tv_triggerlevel[number].setText(getResources().getString(R.string.sensitivity_value_middel));
				pirProgress[number] = 50;
				triggerLevelPopWindow[number].dismiss();
				if (camObj != null){
					camObj.setBatteryParam(camObj.getArrPairIndex()[number], 0, 0, pirProgress[number], 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 1);
					System.out.println("pirProgress=" + pirProgress[number] + ",nChannel=" + camObj.getArrPairIndex()[number]);
				}
			}
		});
		mClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pir_alerm_tv_triggerlevel[number].setText(getResources().getString(R.string.sensitivity_value_close));
				pirProgress[number] = 0;
				triggerLevelPopWindow[number].dismiss();
				if (camObj != null){
					camObj.setBatteryParam(camObj.getArrPairIndex()[number], 0, 0, pirProgress[number], 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 1);
					System.out.println("pirProgress=" + pirProgress[number] + ",nChannel=" + camObj.getArrPairIndex()[number]);
				}
			}
		});
	}
	/**
	 * Shows the first nPairNum rows and hides the rest, e.g. 2 shows rows 0 and 1; a count outside
	 * 0..4 leaves every row's visibility as it was.
	 */
	public void setonClick(int nPairNum){
		if (nPairNum == 0){
			battery_camera_line[0].setVisibility(View.GONE);
			battery_camera_line[1].setVisibility(View.GONE);
			battery_camera_line[2].setVisibility(View.GONE);
			battery_camera_line[3].setVisibility(View.GONE);
		}else if (nPairNum == 1) {
			battery_camera_line[0].setVisibility(View.VISIBLE);
			battery_camera_line[1].setVisibility(View.GONE);
			battery_camera_line[2].setVisibility(View.GONE);
			battery_camera_line[3].setVisibility(View.GONE);
		}else if (nPairNum == 2){
			battery_camera_line[0].setVisibility(View.VISIBLE);
			battery_camera_line[1].setVisibility(View.VISIBLE);
			battery_camera_line[2].setVisibility(View.GONE);
			battery_camera_line[3].setVisibility(View.GONE);
		} else if (nPairNum == 3){
			battery_camera_line[0].setVisibility(View.VISIBLE);
			battery_camera_line[1].setVisibility(View.VISIBLE);
			battery_camera_line[2].setVisibility(View.VISIBLE);
			battery_camera_line[3].setVisibility(View.GONE);
		}else if (nPairNum == 4){
			battery_camera_line[0].setVisibility(View.VISIBLE);
			battery_camera_line[1].setVisibility(View.VISIBLE);
			battery_camera_line[2].setVisibility(View.VISIBLE);
			battery_camera_line[3].setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Needs setContentView done and camObj already resolved.
	 */
	public void findView() {
		bs_name_txt = (TextView) findViewById(R.id.bs_name);
		scrollView = (ScrollView) findViewById(R.id.battery_camera_play_scrollview);
		// Scroll-view touches come to onTouch, which closes popups.
		scrollView.setOnTouchListener(this);
		if (camObj != null) {
			bs_name_txt.setText(camObj.getName());
			// Registering before the requests lets the 483 parameter responses reach updateMsg.
			camObj.regAVListener(this);
			// Parameters are requested for all four channels, whether or not each is paired.
			for (int i = 0; i < 4; i++) {
				camObj.getBatteryParam((byte)i);
			}
			// Codec and resolution values read here are only logged later in playAndSet.
			n_videoCodeID = camObj.getm_nCurVideoCodecID();
			n_audioCodeID = camObj.getm_nCurAudioCodecID();
			n_eVideoReso = camObj.getAVcharmeter()[0];
		}
		back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setBackgroundColor(Color.TRANSPARENT);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_no_camera = (LinearLayout) findViewById(R.id.ll_no_camera) ;
		// Hidden until a 481 report says no cameras are paired.
		ll_no_camera.setVisibility(View.GONE);
		TextView reset_bs_txt = (TextView) findViewById(R.id.reset_bs_txt);
		reset_bs_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Underlined link in the no-camera tip that opens the sync screen.
		reset_bs_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BatteryCameraPlayActivity.this,SyncBatteryCameraActivity.class);
				intent.putExtra("turn_activity","base_station_no_camera_tip_activity");
				startActivity(intent);
			}
		});
		for (int i = 0; i < 4; i++)
		{
			mainFrameLayouts[i] = (FrameLayout) findViewById(framelayouts[i]);
			battery_camera_line[i] = (LinearLayout) findViewById(linelayouts[i]);
			batteryCameraTouchedViewGL[i] = (TouchedViewGL) findViewById(touchedviewgl[i]);
			editbsNameText[i] = (TextView) findViewById(editplayname[i]);
			editPlayImg[i] = (ImageView) findViewById(editplayimg[i]);
			settingImage[i] = (ImageView) findViewById(settingimg[i]);
			playbackimage[i] = (ImageView) findViewById(editpalyback[i]);
			lastFrameimg[i] = (ImageView)findViewById(showlastFrame[i]);
			controlPlayimg[i] = (ImageView) findViewById(controlplayimg[i]);
			batterypowerimg[i] = (ImageView) findViewById(batterypowers[i]);
			battery_camera_offline_line[i] = (LinearLayout) findViewById(batterycameraofflines[i]);
			isOpenOrClose[i] = false;

            edit_camera_line[i]=(LinearLayout)findViewById(edit_camera_line_id[i]);
			del_img[i] = (ImageView)findViewById(del_img_id[i]);
			pir_alerm_img_leveldrop[i] = (ImageView) findViewById(pir_alerm_img_leveldrop_id[i]);
			pir_alerm_tv_triggerlevel[i] = (TextView) findViewById(pir_alerm_tv_triggerlevel_id[i]);

            // Both the play icon and the offline line start hidden; playAndSet or a pair report
            // decides which one shows.
            battery_camera_offline_line[i].setVisibility(View.GONE);
			controlPlayimg[i].setVisibility(View.GONE);
			// The GL views report touches and double taps to this activity, whose handlers only
			// log or do nothing.
			batteryCameraTouchedViewGL[i].setiTouchView(this);
			batteryCameraTouchedViewGL[i].setiTouchViewGLDoubleClick(this);
			pir_alarm_sensitive_line[i]=(LinearLayout)findViewById(pir_alarm_sensitive_line_id[i]);
		}
	}

	/**
	 * The right button deletes the camera on nChannel and then removes nChannel.jpg if the
	 * device's snapshot folder lists it; the left button only closes. nChannel is the channel
	 * number, so the file is the one onStart loads for that channel.
	 */
	public void showDelSureDialog(final int nChannel) {
		NewOrderDialog.show(BatteryCameraPlayActivity.this, getResources().getString(R.string.delete), getResources().getString(R.string.del_alert),getResources().getString(R.string.str_cancel), getResources().getString(R.string.str_ok),
				new OnDialogBtnClickListener() {
					@Override
					public void onRightClick() {
						if(camObj != null) {
							camObj.delBatteryCamera((byte)nChannel);
							// If the folder is missing the entries stay null and compare as
							// ".../null", so no file is deleted.
							String[] sdPath = new String[(camObj.getnBatteryCameraPairNum())];
							File picDir = new File(Environment.getExternalStorageDirectory(), "IPcamer/lastFramePic/" + camObj.getDid());
							if (picDir.exists()) {
								sdPath = picDir.list();
							}
							String picPath = Environment.getExternalStorageDirectory() + "/IPcamer/lastFramePic/" + camObj.getDid() + "/" + nChannel + ".jpg";
							for (int j = 0; j < sdPath.length; j++) {
								String lastPicPath = Environment.getExternalStorageDirectory() + "/IPcamer/lastFramePic/" + camObj.getDid() + "/" + sdPath[j];
								if (picPath.equals(lastPicPath)) {
									deleteSnapFile(picPath);
								}
							}
						}
						NewOrderDialog.dismiss();
					}

					@Override
					public void onLeftClick() {
						NewOrderDialog.dismiss();
					}
				});
	}

	/**
	 * 删除单个文件
	 * @param   sPath    被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public boolean deleteSnapFile(String sPath) {
		// A directory or a missing path returns false without any delete attempt.
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				System.out.println("删除单个文件" + sPath + "成功！");
				flag = true;   
				return flag;   
			
			} else {
				System.out.println("删除单个文件" + sPath + "失败！");
				return flag;   
			}
		} else {
			System.out.println("删除单个文件失败：" + sPath + "不存在！");
			return flag;   
		}
	}
	/**
	 * Index 100 and above addresses the battery list with 100 subtracted, e.g. 102 selects entry
	 * 2; a missing extra gives -1 and leaves camObj null.
	 */
	private void getDataFromOther() {
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		if(m_curIndex >= 0 && m_curIndex < 100) {
			if(IpcamClientActivity.ms_arrCamObjs.size() > 0)
				camObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if(m_curIndex >= 100 ){
			if(IpcamClientActivity.ms_batteryCamObjs != null){
				if(IpcamClientActivity.ms_batteryCamObjs.size() > 0)
					camObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
			}
		}
	}

	/**
	 * Undoes the registrations made in onCreate and findView: the AV listener, EventBus and the
	 * receiver.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("CameraPlay onDestroy");
		if (camObj != null) {
			camObj.unregAVListener(this);
		}
		EventBus.getDefault().unregister(this);
		unregisterReceiver(myStatusBroadCast);
		if (dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		System.out.println("CameraPlay onStop");
		super.onStop();
	}

	@Override
	public void updateBmpFrame(Object cam, byte[] data, Bitmap bmp)
	{}

	@Override
	public void updateFrameInfo(Object cam, int nWidth, int nHeigh) {
		System.out.println("UPDATE_FRAME_INFO width=" + nWidth + ",nHeigh="
				+ nHeigh);
	}

	@Override
	public void updateFrameTimestamp(Object obj, long timestamp, long duration, int displayFrames) {}

	/**
	 * Parses device messages on the calling thread and posts the results to MsgHandler, so the
	 * view updates run on the handler's thread; codes not tested here are ignored.
	 */
	@Override
	public void updateMsg(Object cam, int nMsg, byte[] data, int nLength, int nMsgParam) {
		// For 256 the camera object itself is posted, and the handler reads its status.
		if (nMsg == 256) {
			Message msg = MsgHandler.obtainMessage();
			msg.what = nMsg;
			msg.obj = (CamObj) cam;
			MsgHandler.sendMessage(msg);
		}
		// The 481 pair report also keeps count, indexes and infos in fields; the handler reads
		// arrPairIndex from the field, not from the message.
		if (nMsg == 481){
			MSG_BATTERY_CAM_PAIR_INFO_REPORT msg_battery_cam_pair_info_report = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(data);
			nBatteryCameraPairNum = msg_battery_cam_pair_info_report.getnPairNum();
			arrPairIndex = msg_battery_cam_pair_info_report.getByt_nPairIndex();
			cam_pair_infos = msg_battery_cam_pair_info_report.getStCameraPairInfo();
			Message msg = new Message();
			msg.what = nMsg;
			msg.arg1 = nBatteryCameraPairNum;
			msg.obj = cam_pair_infos;
			MsgHandler.sendMessage(msg);
		}

		// The 483 parameter response is reposted as GETTING_PIR_WHAT with the sensitivity in arg1
		// and the channel in arg2.
		if(nMsg == 483) {
			MSG_BATTERY_CAM_GET_PARAM_RESP msg_battery_cam_get_param_resp = new MSG_BATTERY_CAM_GET_PARAM_RESP(data);
			int pirSensitivity = msg_battery_cam_get_param_resp.getByt_Cam_Pir_nPirSensitivity();
			int channelCam = msg_battery_cam_get_param_resp.getByt_nChannelCam();
			System.out.println("Flip= ,pirSensitivity=" + pirSensitivity + ",channelCam=" + channelCam + ",did=" + camObj.getDid()
					+ ",power=" + msg_battery_cam_get_param_resp.getByt_Cam_nPower());
			Message message = new Message();
			message.arg1 = pirSensitivity;
			message.arg2 = channelCam;
			message.what = GETTING_PIR_WHAT;
			MsgHandler.sendMessage(message);
		}
		// The 479 alias response goes to the handler as a bundle of channel and alias; the result
		// code is only logged.
		if (nMsg == 479){
			MSG_BATTERY_CAM_SET_ALIAS_RESP msg_battery_cam_set_alias_resp = new MSG_BATTERY_CAM_SET_ALIAS_RESP(data);
			int nResult = msg_battery_cam_set_alias_resp.getNResult();
			String alias = msg_battery_cam_set_alias_resp.getchAlias();
			int nchannelNum = msg_battery_cam_set_alias_resp.getNchannelNum();

			Bundle bundle = new Bundle();
			bundle.putInt("nChannelNum", nchannelNum);
			bundle.putString("aliasName", alias);
			Message msg = new Message();
			msg.what = nMsg;
			msg.obj = bundle;
			MsgHandler.sendMessage(msg);
			System.out.println("Play nResult=" + nResult + ",alias=" + alias + ",nchannelNum=" + nchannelNum);
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it is bound
	 * to the main thread's looper and may touch views.
	 */
	Handler MsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETTING_PIR_WHAT:
				// Row lookup as in aliasNameEventBus, where an unmatched channel changes nothing.
				// Levels: 0 close, 1 to 34 low, 35 to 69 middle, 70 to 100 high, e.g. 50 shows
				// middle; a value below 0 or above 100 leaves the label as it was.
				int progress = msg.arg1;
				int number = -1;
				for (int i = 0; i < camObj.getnBatteryCameraPairNum(); i++)
					if (camObj.getArrPairIndex()[i] == msg.arg2)
						number = i;
				System.out.println("progress=" + progress + ",number=" + number);
				if (number < 0 || number >= pir_alerm_tv_triggerlevel.length) {
					break;
				}
				if (progress == 0) {
					pir_alerm_tv_triggerlevel[number].setText(getResources().getString(R.string.sensitivity_value_close));
				} else if (progress > 0 && progress < 35) {
					pir_alerm_tv_triggerlevel[number].setText(getResources().getString(R.string.sensitivity_value_low));
				} else if (progress >= 35 && progress < 70) {
					pir_alerm_tv_triggerlevel[number].setText(getResources().getString(R.string.sensitivity_value_middel));
				} else if (progress >= 70 && progress <= 100) {
					pir_alerm_tv_triggerlevel[number].setText(getResources().getString(R.string.sensitivity_value_high));
				}
				break;
			// Offline hides each paired row's play icon and shows its offline line; online
			// rebuilds the rows through playAndSet.
			case 256:
				int nStatus = ((CamObj)msg.obj).getStatus();
				System.out.println("BatteryPlay msgParam=" + nStatus + "," +
						"camObj.getnBatteryCameraPairNum()=" + camObj.getnBatteryCameraPairNum());
				if (nStatus != 11) {
					for (int i = 0;i < camObj.getnBatteryCameraPairNum(); i++) {
						System.out.println("BatteryPlay position=" + i);
						controlPlayimg[i].setVisibility(View.GONE);
						battery_camera_offline_line[i].setVisibility(View.VISIBLE);
					}
				} else {
					playAndSet(); // online now: the rows and their buttons, as onCreate sets them when online
				}

				break;
			// Applies the pair report: shows the no-camera tip on zero pairs, refreshes the shared
			// list adapter, shows the first rows, then fills at most four rows from the pair info
			// of each row's channel.
			case 481:
				cam_pair_infos = (CAM_PAIR_INFO[])msg.obj;
				nBatteryCameraPairNum = msg.arg1;
				System.out.println("BatteryCameraPlay CamObj cam_pair_infos report=" + nBatteryCameraPairNum);
				if (nBatteryCameraPairNum == 0){
					ll_no_camera.setVisibility(View.VISIBLE);
				}else{
					ll_no_camera.setVisibility(View.GONE);
				}
				IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
				setonClick(nBatteryCameraPairNum);
				int nShownPairNum = Math.min(nBatteryCameraPairNum, controlPlayimg.length);
				for (int i=0; i<nShownPairNum; i++){
					// A row whose index is missing or points outside the info array is skipped, so
					// a short or inconsistent report can't index past either array.
					if (cam_pair_infos == null || arrPairIndex == null || i >= arrPairIndex.length
							|| arrPairIndex[i] < 0 || arrPairIndex[i] >= cam_pair_infos.length) {
						continue;
					}
					batteryCameraIP = cam_pair_infos[arrPairIndex[i]].getchCamIP();
					batteryCameraMac = cam_pair_infos[arrPairIndex[i]].getchaCamMACAddr();
					batteryCameraStatus = cam_pair_infos[arrPairIndex[i]].getCamOnline();
					batteryCameraIndex = cam_pair_infos[arrPairIndex[i]].getnCamIndex();
					nBatteryCameraPower = cam_pair_infos[arrPairIndex[i]].getByt_CamnPower();
					nBatteryAliasName = cam_pair_infos[arrPairIndex[i]].getByt_chAlias();

					String offlineTip = "";
					String onlineTip = "";
					// Unlike playAndSet, this case also toggles the PIR sensitivity line, hiding
					// it while the camera is offline.
					if (batteryCameraStatus == 0){
						offlineTip = getResources().getString(R.string.battery_camera_offline);
						controlPlayimg[i].setVisibility(View.GONE);
						battery_camera_offline_line[i].setVisibility(View.VISIBLE);
						pir_alarm_sensitive_line[i].setVisibility(View.GONE);
					}else{
						onlineTip = getResources().getString(R.string.battery_camera_online);
						controlPlayimg[i].setVisibility(View.VISIBLE);
						battery_camera_offline_line[i].setVisibility(View.GONE);
						pir_alarm_sensitive_line[i].setVisibility(View.VISIBLE);
					}

					if (nBatteryCameraPower == 0){
						batterypowerimg[i].setImageResource(R.drawable.battery_left_1);
					}else if (nBatteryCameraPower == 5){
						batterypowerimg[i].setImageResource(R.drawable.battery_left_4);
					}else{
						batterypowerimg[i].setImageResource(R.drawable.battery_left_3);
					}

					if (!nBatteryAliasName.equals("") && nBatteryAliasName != null){
						editbsNameText[i].setText(nBatteryAliasName);
					}else{
						editbsNameText[i].setText((batteryCameraIndex + 1) + getResources().getString(R.string.channel));
					}
					System.out.println("test i="+i + ",nBatteryAliasName=" + nBatteryAliasName);

					// Status and power are written back to the device's battery camera object, so
					// a later playAndSet shows the same state; an index outside that array is
					// skipped.
					if (batteryCameraIndex >= 0 && batteryCameraIndex < camObj.m_batteryCameraObj.length
							&& camObj.m_batteryCameraObj[batteryCameraIndex] != null){
						camObj.m_batteryCameraObj[batteryCameraIndex].setBatteryCameraStatus(batteryCameraStatus);
						camObj.m_batteryCameraObj[batteryCameraIndex].setBatteryCameraPower(nBatteryCameraPower);
					}
					System.out.println("zhangyan BatteryCameraPlay CamObj cam_pair_infos report=" + nBatteryCameraPairNum + ","
							+ cam_pair_infos[arrPairIndex[i]].getchaCamMACAddr() + ","
							+ cam_pair_infos[arrPairIndex[i]].getchCamIP() + ","
							+ cam_pair_infos[arrPairIndex[i]].getCamOnline() + ","
							+ cam_pair_infos[arrPairIndex[i]].getCamPaired() + ",batteryCameraIndex=" + batteryCameraIndex
							+ ",battery=" + cam_pair_infos[arrPairIndex[i]].getByt_CamnPower());
				}
				break;
			// Alias update for one channel: the row is found by pair index, and an empty alias
			// shows channel plus one with the channel label.
			case 479:
				Bundle bundle = (Bundle)msg.obj;
				int nChannelNum = bundle.getInt("nChannelNum",0);
				int nRow = -1; // the row that shows this channel
				for (int i = 0; i < camObj.getnBatteryCameraPairNum(); i++)
					if (camObj.getArrPairIndex()[i] == nChannelNum)
						nRow = i;
				if (nRow < 0 || nRow >= editbsNameText.length) {
					break;
				}
				String alias = bundle.getString("aliasName");
				if (!alias.equals("") && alias != null){
					editbsNameText[nRow].setText(alias);
				}else{
					editbsNameText[nRow].setText((nChannelNum + 1) + getResources().getString(R.string.channel));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void touchviewglDown() {

	}
	@Override
	public void touchviewgldouble(TouchedViewGL touchedViewGL) {
		System.out.println("touchviewgldouble");
	}

	/**
	 * Opens the full view for channel deviceindex with the row's label. The AV listener is
	 * unregistered first, so this activity gets no device messages while the other screen is open;
	 * onStart registers it again on return.
	 */
	public void clickTouchViewGLDouble(int deviceindex,int clickPosition) { //clickPosition 0--3代表屏幕显示在第几个位置
		System.out.println("zhangyan Play m_curCamObj battery="+deviceindex);
		Intent intent = new Intent(BatteryCameraPlayActivity.this,
				BatteryTouchedViewActivity.class);
		intent.putExtra("camobj_index", m_curIndex);
		if(camObj!=null){
			camObj.unregAVListener(this);
		}
		intent.putExtra("nfocus", deviceindex);
		intent.putExtra("aliasName", editbsNameText[clickPosition].getText().toString());
		intent.putExtra("turn_nfoucs_type", "camera_more_window");
		startActivity(intent);
	}

	/**
	 * Returns -1 for a row index outside 0..3, a channel whose video is started, or a device that
	 * is not online, and otherwise the index; with no camera object the index passes unchecked.
	 */
	private int getPosition(int clickPosition){
		if(camObj != null){
			if(clickPosition < 0 || clickPosition >= MAX_CAMERA_CHANNEL)
				return -1;
			if(camObj.m_batteryCameraObj[clickPosition].isStartVideo())
				return -1;
			if (camObj.getStatus() != 11)
				return -1;
		}
		return clickPosition;
	}

	/**
	 * Back goes through back_btn, so it finishes the same way as the on-screen button; returning
	 * true for back stops the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_btn.performClick();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * On a camera_status_change broadcast it looks the device up again by m_curIndex and, when it
	 * is not online, hides the play icon and shows the offline line on all four rows, hidden rows
	 * included; an online status changes nothing here.
	 */
	private class MyStatusBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("camera_status_change".equals(intent.getAction())) {
				int position = intent.getIntExtra("battery_camobj_index", -1);
				CamObj mCamObj = null;
				CamObj mBatteryCamObj = null;
				if (m_curIndex >= 0 && m_curIndex < 100) {
					if (IpcamClientActivity.ms_arrCamObjs.size() > 0)
						mCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
				}
				if (m_curIndex >= 100) {
					if (IpcamClientActivity.ms_batteryCamObjs.size() > 0)
						mBatteryCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
				}
				int nStatus ;
				if (mBatteryCamObj != null){
					nStatus = mBatteryCamObj.getStatus();
				}else{
					nStatus = mCamObj.getStatus();
				}

				if (nStatus != 11) {
					for (int i = 0;i < 4; i++) {
						controlPlayimg[i].setVisibility(View.GONE);
						battery_camera_offline_line[i].setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
}
