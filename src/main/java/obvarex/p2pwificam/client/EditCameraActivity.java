/*
 * Shows one camera's name, user, password and ID for editing, and links to live view, playback,
 * alarm settings, advanced settings and local media for that camera. getDataFromOther picks the
 * camera from one of two shared static lists in IpcamClientActivity, and then initView fills the
 * fields and shows or hides the option rows by status, admin role and device type. Each onResume
 * scans the external-storage "IPcamer/video" tree for mp4 files on a background task and groups
 * them by camera ID into maps. Saving updates the database and broadcasts the edited values;
 * deleting removes the database row and the camera from the shared list adapters.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedViewActivity;

import obvarex.p2pipcam.bean.MovieInfo;
import obvarex.p2pipcam.db.DataBaseHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wansview.p2pwificam.client.R;

public class EditCameraActivity extends BaseActivity {
	public static final String SHARE_MOTION_ALERM = "share_motion_alerm";//移动侦测报警
	public static final String SHARE_IO_ALERM="share_io_alerm";//IO侦测报警
	public static final String SHARE_TYPE = "share_type";
	public static final String SHARE_ADMIN_NAME = "share_admin";
	public static  boolean isBaojingChecked = true;
	public LinearLayout advancedLine ;
	public LinearLayout videoplaybackLine ;
	public LinearLayout startvideoLine;
	private TextView play_back_btn;
	public LinearLayout  settingalarmLine ;
	public LinearLayout  localpicvideoline =null;
	private Button start_video_btn =null;
	private TextView alarm_btn;//报警設置
	private TextView local_picture_video;
	private EditText devNameEdit, userEdit, pwdEdit ;
	private Button delCamera ;
	private ImageButton back;
	/**
	 * Static, so it is shared by every instance of this screen and keeps the last name read by
	 * done(); advancedSetting sends it to SettingActivity.
	 */
	public static String strDevName = ""; 
	/**
	 * Set only inside done(); the advancedSetting handler sends whatever these hold when it is
	 * tapped.
	 */
	private String strUser, strPwd,strDID;
	private TextView advancedSetting =  null;
	private String edit_admin_name = "";
    private EditText didEdit = null;
	/**
	 * Values copied from the camera in initView; devIdstr stays the ID as loaded and is the key
	 * for both the delete and the update calls.
	 */
	private String devIdstr, devNamestr, devPwdstr, devUserstr;
	private ImageButton done = null;
	private int CameraType = 1;
	/**
	 * 65535 is the default when nothing else is set; done() turns it into 1 and sends no old ID,
	 * while any other value makes done() also send camera_old_id.
	 */
	private int option = 65535;//编辑操作默认
	/**
	 * Replaced by the camera's status in initView when a camera is found; only the value 11 lets
	 * the option rows appear.
	 */
	private int status = 0x00ffffff; 
	/**
	 * 0 to 99 index ms_arrCamObjs, 100 and up index ms_batteryCamObjs at index minus 100, and -1
	 * means no camera was passed.
	 */
	private int m_curIndex = -1; //添加或者编辑时摄像机索引
	private CamObj m_curCamObj = null; //添加或者编辑时的摄像机
	private DataBaseHelper helper = null;
	private int nDeviceType = 0;//摄像机类型
	/**
	 * Keyed by camera DID, each value being that camera's mp4 files; rebuilt on every onResume.
	 */
	private Map<String, List<MovieInfo>> maps=null;//储存所有的文件夹集合
	/**
	 * Every mp4 file getVideoFile finds, before grouping by camera.
	 */
	private List<MovieInfo> playList=null;//将其设置成全部属性
	private ProgressDialog dialog = null;
	
	public int current_user_role = 0;//设备的当前角色
	public boolean isAdmin = false;//当前是否为管理角色

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下键盘上返回按钮
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Sends the back key through the back button's handler, so the broadcast, keyboard
			// hiding and finish happen as on a tap.
			back.performClick();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}

	}
	
	/**
	 * Example: index 103 selects entry 3 of ms_batteryCamObjs, index 5 selects entry 5 of
	 * ms_arrCamObjs; a negative index, or an empty or null list, leaves m_curCamObj null.
	 */
	public void getDataFromOther()
	{
		Intent intent =  getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		
		if(m_curIndex>=0 && m_curIndex<100)
		{
			if(IpcamClientActivity.ms_arrCamObjs != null && IpcamClientActivity.ms_arrCamObjs.size()>0)
				m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		//索引从100开始的是电池摄像机
		if(m_curIndex>=100){
			if(IpcamClientActivity.ms_batteryCamObjs != null && IpcamClientActivity.ms_batteryCamObjs.size()>0)
				m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex-100);
		
		}

		// getInt gives 0 when the extras lack camera_option.
		option = intent.getExtras().getInt("camera_option");
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before initView, which reads m_curCamObj and m_curIndex to fill the fields and
		// pick visible rows.
		getDataFromOther();
		setContentView(R.layout.camera_edit);
        
		initView();
		
		// Obtained after initView; only the delete and save handlers use it, and they run later on
		// user taps.
		helper = DataBaseHelper.getInstance(this);
		
	}
	
	@Override
	protected void onResume() {
		//当摄像机编辑模式开启时,就发读取sd卡中是否含有mp4格式的文件
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				 //加载sd卡中视频资源时启动
               dialog = new ProgressDialog(MainActivity.ms_contextMainAct, ProgressDialog.THEME_TRADITIONAL);
               dialog.setMessage(getResources().getString(R.string.data_loading));
               //创建视频列表
               playList=new ArrayList<MovieInfo>();//将其设置全局属性;
               maps=new HashMap<String, List<MovieInfo>>();//该级都是摄像机下文件夹视频集合
               dialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				File file = new File(Environment.getExternalStorageDirectory(),
						"IPcamer/video");
				           if(!file.exists()){
								file.mkdirs();
						    }
				           // Fills playList as a side effect of the file filter.
				           getVideoFile(file);
				           //当前集合中执行为读取所有的的文件缓存;现在将其以制定规划合并
				           for(int i=0;i<IpcamClientActivity.ms_arrCamObjs.size();i++){
				        	   
				        	   //使用maps集合和playlist集合对应摄像机
				        	   List<MovieInfo> videoLists=new ArrayList<MovieInfo>();
				        	   // Compares every camera with every file; a file whose name prefix
				        	   // matches no camera DID ends up in no map entry.
				        	   for(int j=0;j<playList.size();j++){
				        		   if(IpcamClientActivity.ms_arrCamObjs.get(i).getDid().equals(playList.get(j).getCamerName())){
				        			   //如果摄像机的did于当前文件夹名称相同,则代表二者是同一摄像机下数据
				        			   videoLists.add(playList.get(j));
				        		   }
				        	   }
				        	   //数据重新设置;
				        	   IpcamClientActivity.ms_arrCamObjs.get(i).setnSum(videoLists.size());//摄像机列表集合中为该集合设置属性;
				        	   // Only cameras in ms_arrCamObjs get an entry; battery cameras are
				        	   // not in this loop, so maps has no list for them.
				        	   maps.put(IpcamClientActivity.ms_arrCamObjs.get(i).getDid(), videoLists);
				           }
				           
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					// Cancel is guarded, so an exception here is only printed.
					dialog.cancel();// 进度条取消
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				for(int i=0;i<playList.size();i++){
				}
				
			}
		}.execute();
		super.onResume();
	}
	
	//读取SD卡中视频的方法;

	private void getVideoFile(File file) {
		// listFiles is used only for the filter's side effects: accept adds each matching file to
		// playList and its returned array is discarded.
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				// 判断是不是mp4格式
				int i = name.lastIndexOf("."); //获取后缀
				int ii = name.indexOf("!"); 
				// A name holding both a dot and a '!' but not ending in .mp4 falls to return false
				// without the directory check, so such a folder is not searched.
				if (i != -1&& ii !=-1) {
					name = name.substring(i);
					if (name.equalsIgnoreCase(".mp4")) {	
						String allName = file.getName();
						MovieInfo movie = new MovieInfo();
						movie.setDisplayName(allName); // 文件名称
						movie.setPath(file.getAbsolutePath());// 设置你播放所需路径
						movie.setDate(new Date(file.lastModified())); // 设置播放视频创建时间
						// Uses the first '!', so any later '!' stays in the video name.
						movie.setCamerName(allName.substring(0,allName.indexOf("!")));//设置摄像机的DID;
						movie.setVideoName(allName.substring(allName.indexOf("!")+1));//将视频的后续命名~~
						// Size is stored as text from getSize.
						movie.setSize(getSize(file.length()));// 设置文件大小
						playList.add(movie);
						return true;
					}
				}else if (file.isDirectory()) {
					
					// 递归读取子目录
					getVideoFile(file);
				}

				return false;

			}

		});
	}

	/**
	 * Integer division truncates: 1536 gives "1KB", exactly 1024 gives "1024B" and exactly 1048576
	 * gives "1024KB"; 1024*1024*1024 still fits in an int.
	 */
	private String getSize(long size) {
		
		if ((size > 1024) && (size <= (1024 * 1024))) {

			return (size / 1024) + "KB";
		} else if ((size > (1024 * 1024))
				&& (size <= (1024 * 1024 * 1024))) {

			return (size / (1024 * 1024)) + "MB";
		} else if (size > (1024 * 1024 * 1024)) {

			return (size / (1024 * 1024 * 1024)) + "G";

		} else
			return size + "B";

	}
	
	
	public void initView()
	{
		devNameEdit = (EditText)findViewById(R.id.editDevName1);
		userEdit = (EditText)findViewById(R.id.editUser1);
		pwdEdit = (EditText)findViewById(R.id.editPwd1);
		didEdit = (EditText)findViewById(R.id.editDID1);
		
		back = (ImageButton)findViewById(R.id.back);
		done = (ImageButton)findViewById(R.id.done);
		advancedSetting = (TextView) findViewById(R.id.advancedSetting);
		advancedLine = (LinearLayout) findViewById(R.id.advanceLine);
		videoplaybackLine = (LinearLayout) findViewById(R.id.videoplaybackLine);
		settingalarmLine = (LinearLayout) findViewById(R.id.alermsettingLine);
		startvideoLine = (LinearLayout)findViewById(R.id.startvideoline);
		start_video_btn = (Button)findViewById(R.id.start_video_btn);
		play_back_btn = (TextView)findViewById(R.id.video_play_back_btn);
		alarm_btn = (TextView) findViewById(R.id.alarmsettingBtn);
		delCamera = (Button)findViewById(R.id.delcamera);
		localpicvideoline = (LinearLayout)findViewById(R.id.localpicvideoline);
		local_picture_video = (TextView)findViewById(R.id.local_pic_video_btn);
		
		
		//本地SD卡图片视频
		local_picture_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_curCamObj == null)
				{
					showToast(R.string.add_camer_no_add);
					return;
				}
				Intent intent = new Intent(EditCameraActivity.this,LocalPictureListActivity.class);
				intent.putExtra("camera_name", m_curCamObj.getName());
				intent.putExtra("cameraid", m_curCamObj.getDid());
				intent.putExtra("camobj_index", m_curIndex);
				//------------------------------------------------------------
				//需要传递图片视频的Intent信息
				intent.putExtra("turn_activity", 2);//当前页面
				intent.putExtra("picposition",m_curIndex);
				List<MovieInfo> imgAndVideos = maps.get(m_curCamObj.getDid());
				if(imgAndVideos!=null){
					intent.putExtra("zhaoxing",imgAndVideos.toArray());
				//将获取的视频消息传递,在其列表页面进行图片处理.
				}
				intent.putExtra("videoposition",m_curIndex);
				//-----------------------------------------------------------
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		// With no camera these strings stay null and status keeps its default, which sends
		// initView to the branch that hides the rows.
		if (m_curCamObj != null) {
			devIdstr = m_curCamObj.getDid();
			devNamestr = m_curCamObj.getName();
			devPwdstr = m_curCamObj.getPwd();
			devUserstr = m_curCamObj.getUser();
			status = m_curCamObj.getStatus();
		}
		devNameEdit.setText(devNamestr);
		userEdit.setText(devUserstr);
		pwdEdit.setText(devPwdstr);
		didEdit.setText(devIdstr);
		
		if(m_curCamObj!=null){
			nDeviceType = m_curCamObj.getM_nDeviceType();
		}
		

		
		// Only when status is 11 does the admin check decide visibility; a non-admin sees all four
		// rows hidden and a notice.
		if(status==11){
			if(m_curCamObj!=null && m_curCamObj.isAdmin()){
			//是管理员模式
				if(nDeviceType==1){
					//为全景摄像头
					advancedLine.setVisibility(View.GONE);
					videoplaybackLine.setVisibility(View.GONE);
					settingalarmLine.setVisibility(View.GONE);
					
					localpicvideoline.setVisibility(View.GONE);
				}else{
					//为普通摄像头
					advancedLine.setVisibility(View.VISIBLE);
					videoplaybackLine.setVisibility(View.VISIBLE);
					settingalarmLine.setVisibility(View.VISIBLE);
					startvideoLine.setVisibility(View.VISIBLE);
				}
			}else{
				//不是管理员
					advancedLine.setVisibility(View.GONE);
					videoplaybackLine.setVisibility(View.GONE);
					settingalarmLine.setVisibility(View.GONE);
					startvideoLine.setVisibility(View.GONE);
					showToast(R.string.main_not_administrator);
			}
			
		}else{
			//加载信息失败;当前面板不可使用
			   if(nDeviceType==1){
				 //为全景摄像头
					localpicvideoline.setVisibility(View.GONE);
			  }
			showToast(R.string.main_setting_prompt);
			
			advancedLine.setVisibility(View.GONE);
			videoplaybackLine.setVisibility(View.GONE);
			settingalarmLine.setVisibility(View.GONE);
			startvideoLine.setVisibility(View.GONE);
		}
		
	
		done.setBackgroundColor(Color.TRANSPARENT);
		back.setBackgroundColor(Color.TRANSPARENT);
		done.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				done();
			}
		});
		
		start_video_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//当时全景摄像头点击按钮时,
				if(nDeviceType==1){
					Intent intent = new Intent(EditCameraActivity.this, MoreChannelViewActivity.class);
					intent.putExtra("camobj_index", m_curIndex);
					startActivity(intent);
				}else{
				//是普通摄像机
					Intent intent = new Intent(EditCameraActivity.this, TouchedViewActivity.class);
					intent.putExtra("way_getting_did", 2);// 代表从数组中获取数据
					intent.putExtra("camobj_index", m_curIndex);
					startActivity(intent);
				}
				// Closes this screen so returning from live view skips the edit page.
				finish();
			}
		});
		alarm_btn.setOnClickListener(new OnClickListener() {//进入报警设置界面
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditCameraActivity.this,SettingTabAlarmActivty.class);
				intent.putExtra("camobj_index", m_curIndex);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		play_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

					Intent intent = new Intent(EditCameraActivity.this,AllVideoCheckActivity.class);
					intent.putExtra("camobj_index", m_curIndex);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		// 返回按钮
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sends the same action as done() but with no extras and no package set.
				intent.setAction("object.ipcam.client.camerainforeceiver");
				sendBroadcast(intent);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);

				imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);

				imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);

				finish();
			}
		});

		advancedSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the index, not the object, so an index with no matching camera still
				// opens SettingActivity.
				if(m_curIndex < 0)
				{
					showToast(R.string.add_camer_no_add);
					return;
				}
				
				Intent intent = new Intent(EditCameraActivity.this, SettingActivity.class);
				if (m_curCamObj != null) {
					// Asks the camera for its version info before the settings screen opens.
					m_curCamObj.getVersionInfo();
				}
				
				intent.putExtra("camera_name", strDevName);
				intent.putExtra("cameraid", strDID);
				intent.putExtra("camera_user", strUser);
				intent.putExtra("camera_pwd", strPwd);
				intent.putExtra("camera_type", CameraType);
				intent.putExtra("camobj_index", m_curIndex);
				startActivity(intent);
			}

		});

		delCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDelSureDialog();

			}
		});
	}

	/**
	 * A null text gives false instead of throwing.
	 */
	public static boolean containsString(String sbfr, String kw) {
		return (sbfr != null) ? sbfr.contains(kw) : false;
	}
	
	public void showDelSureDialog() {
		NewOrderDialog.show(this, getResources().getString(R.string.delete),
				getResources().getString(R.string.del_alert),
				getResources().getString(R.string.str_cancel),
				getResources().getString(R.string.str_ok),
				new OnDialogBtnClickListener() {
					@Override
					public void onLeftClick() {
						NewOrderDialog.dismiss();
					}
					
					@Override
					public void onRightClick() {
						// Removes the database row first; the camera is disconnected and taken out
						// of the adapters only if deleteCamera returns true.
						boolean ret1 = false;
						ret1 = delCameraFromdb(devIdstr);
						if (ret1 == true) {
							if (m_curCamObj != null) {
								m_curCamObj.disconnectDev();
								}
							// Type 3 cameras live in the battery adapter, whose list view height
							// is recomputed after removal; others use the main adapter and also
							// refresh the alarm list if it exists.
							if(m_curCamObj.getM_nDeviceType() == 3){
								IpcamClientActivity.batteryCameraListAdapter.delCamera(devIdstr);
								
									IpcamClientActivity.batteryCameraListAdapter.delipcCamera(devIdstr);
								
									IpcamClientActivity.batteryCameraListAdapter.delpushCamera(devIdstr);
								
								IpcamClientActivity.setListViewHeightBasedOnChildren(
										IpcamClientActivity.batteryCameraListAdapter,IpcamClientActivity.batteryCameraListView);
								IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
							}else{
								IpcamClientActivity.listAdapter.delCamera(devIdstr);
								IpcamClientActivity.listAdapter.delipcCamera(devIdstr);
								IpcamClientActivity.listAdapter.delpushCamera(devIdstr);
								IpcamClientActivity.listAdapter.notifyDataSetChanged();
								if(AlarmActivity.listAdapter!=null){
								AlarmActivity.listAdapter.notifyDataSetChanged();
								}
							}
						}

						// Finishes whether or not the delete succeeded.
						finish();
						NewOrderDialog.dismiss();
					}
				});
	}

	/**
	 * Synchronized on this activity, so two delete calls on the same screen cannot overlap.
	 */
	private synchronized boolean delCameraFromdb(String did) {
		return helper.deleteCamera(did);
	}

	// 完成按钮
	private void done() {

		Intent intent = new Intent();
		strDevName = devNameEdit.getText().toString();
		strUser = userEdit.getText().toString();
		strPwd = pwdEdit.getText().toString();
		strDID = didEdit.getText().toString();
		// Checks run in order: empty name, name with '&' or an apostrophe, empty DID, empty user;
		// the password may be empty.
		if (strDevName.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		}
		if(containsString(strDevName, "&")||containsString(strDevName, "'")){
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.input_limit)+": '  "+" & ",Toast.LENGTH_LONG).show();
			return;
		}
		if (strDID.length() == 0) {
			showToast(R.string.input_camera_id);
			return;
		}

		if (strUser.length() == 0) {
			showToast(R.string.input_camera_user);
			return;
		}

		intent.setAction("object.ipcam.client.camerainforeceiver");
		intent.setPackage(getPackageName());
		// First save with the default option is sent as option 1 with no old ID.
		if (option == 65535) {
			option = 1;
		} else {
			intent.putExtra("camera_old_id", devIdstr);
		}

		intent.putExtra("camera_option", option);
		intent.putExtra("camobj_index", m_curIndex);
		intent.putExtra("camera_name", strDevName);
		intent.putExtra("cameraid", strDID);
		intent.putExtra("camera_user", strUser);
		intent.putExtra("camera_pwd", strPwd);
		intent.putExtra("camera_type", CameraType);
		// Passes devIdstr as both the old and the new ID, so the stored ID stays as loaded, while
		// the broadcast carries the typed strDID; the boolean result is not checked.
		UpdataCamera2db(devIdstr, strDevName, devIdstr, strUser,
				strPwd);
		// The keyboard is hidden from every field before the broadcast and finish.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
		sendBroadcast(intent);

		finish();
	}



	/**
	 * Returns the helper's result unchanged; done() ignores it.
	 */
	public synchronized boolean UpdataCamera2db(String olddid,String strDevName, String strDID, String strUser,
			String strPwd) {
		return helper.updateCamera(olddid, strDevName, strDID, strUser, strPwd);
	}

}
