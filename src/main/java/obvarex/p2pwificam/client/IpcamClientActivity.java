/*
 * Drives the app's main camera list screen: it loads saved cameras from the local database into
 * two lists, one for plain network cameras and one for battery cameras, connects each one, and
 * redraws the rows as the camera SDK reports snapshots, status changes and pairing counts. SDK
 * callbacks can arrive off the UI thread, so they are passed to Handler objects that update the
 * adapters on the main thread. Other screens send broadcasts that this activity's receiver handles
 * to add, edit or re-credential cameras. Both adapters and the add/edit screens share the static
 * lists, and a camera's list position is passed around as "camobj_index". Plain cameras use their
 * position as is; battery cameras use the position plus 100. Push-notification tokens from the IMN
 * API are matched to cameras and used to subscribe or unsubscribe, depending on a per-device
 * preference.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.imn.IMNmsg;
import com.imn.MSG_QUERYTOKEN_ACK;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;

import obvarex.p2pipcam.adapter.BatteryCameraListAdapter;
import obvarex.p2pipcam.adapter.CameraEditAdapter;
import obvarex.p2pipcam.adapter.CameraListAdapter;
import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pipcam.utils.HomeWatcher;
import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;
import obvarex.p2pwificam.listview.XBatteryListView;
import obvarex.p2pwificam.listview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wansview.p2pwificam.client.R;

/**
 * Implements IAVListener for per-camera SDK messages, IMNmsg for push-token replies, and the
 * list's pull-to-refresh listener. Other classes reach the single live instance through SELF.
 */
public class IpcamClientActivity extends BaseActivity implements IAVListener,AdapterView.OnItemClickListener,XListView.IXListViewListener,IMNmsg{
	/**
	 * Static so other activities can reach the lists and adapters directly. onDestroy does not
	 * clear them.
	 */
	public static XListView cameraListView = null;
	public static XBatteryListView batteryCameraListView=null;
	public static IpcamClientActivity SELF = null;
	/**
	 * Cameras whose stored type is 0, 1 or 4. Index n here is the "camobj_index" value n.
	 */
	public static ArrayList<CamObj> ms_arrCamObjs = null;
	/**
	 * Filled only by searchChannel: the cameras in ms_arrCamObjs whose device type is not 1.
	 */
	public static ArrayList<CamObj> ms_ipcarrCamObjs = null;
	/**
	 * Rebuilt by searchPushDev just before each push token is applied.
	 */
	public static ArrayList<CamObj> ms_pushCamObjs =null;
	/**
	 * Battery cameras. Index n here is published as camobj_index n + 100.
	 */
	public static ArrayList<CamObj> ms_batteryCamObjs=null;

	public static CameraListAdapter listAdapter = null;

	public static BatteryCameraListAdapter batteryCameraListAdapter = null;
	/**
	 * What value of Message carries to MsgHandler when a camera row's picture has changed.
	 */
	private final int SNAPSHOT = 200;

	/**
	 * Created and registered once in onStart. It stays non-null afterwards, so later onStart calls
	 * do not register it a second time.
	 */
	private CameraInfoReceiver receiver= null; 

	private CameraEditAdapter editAdapter= null;	

	public static String SHARE = "share_baojing";
	public static String SHARE_PUSH_INFO = "share_push_info";

    private DataBaseHelper helper = null;
    
    /**
     * Set in onDestroy. MsgHandler checks it so that status messages arriving after teardown do
     * not start new connections.
     */
    private boolean isExit = false;

	/**
	 * What values tokenHandler accepts. onIMNMsgCallback maps raw IMN ids 5, 51 and 53 onto them.
	 */
	public static final int MSG_GET_TOKEN = 14;
	public static final int MSG_SUBSCRIBE_ACK = 15;
	public static final int MSG_UNSUBSCRIBE_ACK = 16;
    /**
     * Scratch list rebuilt by searchAllDevice. It holds both camera lists, and GetDataTask
     * iterates it.
     */
    public static  ArrayList<CamObj> totalArrayList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ipcamclient);
		findView();
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		CamObj.m_nScreenWidth = outMetrics.widthPixels;
		CamObj.m_nScreenHeigh = outMetrics.heightPixels;
		// The ratio is only set in portrait. For example, 1080x1920 gives 1920/1080 ≈ 1.78. In
		// landscape the previous value of the static field is kept.
		if (CamObj.m_nScreenWidth < CamObj.m_nScreenHeigh){
			CamObj.m_fScreenWHScale = 1.0f*CamObj.m_nScreenHeigh/CamObj.m_nScreenWidth;
			
		}

		// Created only when still null, so cameras already in the static lists from an earlier
		// instance are kept.
		if (ms_arrCamObjs==null){
			ms_arrCamObjs = new ArrayList<CamObj>();
		}
		if (ms_ipcarrCamObjs==null){
			ms_ipcarrCamObjs = new ArrayList<CamObj>();
		}

		if (ms_pushCamObjs ==null){
			ms_pushCamObjs = new ArrayList<CamObj>();
		}

		if(ms_batteryCamObjs==null){
		    ms_batteryCamObjs=new ArrayList<CamObj>();
        }
		// Published before the adapters are built, so any code that reaches SELF during setup sees
		// this instance.
		SELF = this;
		cameraListView = (XListView) findViewById(R.id.listviewCamera);
		listAdapter = new CameraListAdapter(this,this);
		editAdapter=new CameraEditAdapter(this);
		cameraListView.setAdapter(listAdapter);
        // The list header holds the add-network-camera entry and an auto-scrolling banner gallery.
        View guidhead= LayoutInflater.from(this).inflate(R.layout.addvidicon_listitem, null);
		add_network_img=(ImageView)guidhead.findViewById(R.id.add_network_img);
		add_network_img.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(IpcamClientActivity.this, CategorizeAddCamera.class);
				intent.putExtra("turn_activity","turn_manual_camera_activity");
				startActivity(intent);
			}
		});
		pictureGallery=(MyGalley)guidhead.findViewById(R.id.mygallery);
		ImageAdapter adapter=new ImageAdapter(this);
		pictureGallery.setAdapter(adapter);
		// After a 2 s delay, task fires every 2 s to advance the banner by one item.
		Timer timer=new Timer();
		timer.schedule(task,2000,2000);
        cameraListView.addHeaderView(guidhead);
        View guidfoot= LayoutInflater.from(this).inflate(R.layout.add_bottom_listitem, null);
		add_battery_img=(ImageView)guidfoot.findViewById(R.id.add_battery_img);
		add_battery_img.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				IpcamClientActivity.searchAllDevice();
				Intent intent=new Intent();
				intent.setClass(IpcamClientActivity.this, AddBatteryCameraCategories.class);
				intent.putExtra("turn_activity","turn_manual_camera_activity");
				startActivity(intent);
			}
		});
        // The footer contains the add-battery entry and the whole battery camera list, nested
        // inside the main list.
        cameraListView.addFooterView(guidfoot);

		// The battery list lives inside the footer, so its height has to be set by hand after each
		// change (see setListViewHeightBasedOnChildren).
		batteryCameraListView=(XBatteryListView)guidfoot.findViewById(R.id.batterylistviewCamera);
		batteryCameraListAdapter = new BatteryCameraListAdapter(this,this);
		batteryCameraListView.setAdapter(batteryCameraListAdapter);
        add_battery_camera_linearlayout=(LinearLayout)guidfoot.findViewById(R.id.add_battery_line);
		add_net_work_linearlayout=(LinearLayout)guidhead.findViewById(R.id.add_network_line);
		// Unlike add_network_img's handler, this one refreshes totalArrayList before opening the
		// add-camera screen.
		add_net_work_linearlayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                IpcamClientActivity.searchAllDevice();
				Intent intent=new Intent();
				intent.setClass(IpcamClientActivity.this, CategorizeAddCamera.class);
				intent.putExtra("turn_activity","turn_manual_camera_activity");
				startActivity(intent);
			}
		});
		System.out.println("-----juju2019 IpcamClientActivity.this="+IpcamClientActivity.this);
		add_battery_camera_linearlayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                IpcamClientActivity.searchAllDevice();
                Intent intent=new Intent();
                intent.setClass(IpcamClientActivity.this, AddBatteryCameraCategories.class);
                intent.putExtra("turn_activity","turn_manual_camera_activity");
                startActivity(intent);
            }
        });

		// Order matters here. The SDK must be initialised before any CamObj is created.
		// initCameraList fills the lists through the adapters, and only then can connectAll and
		// batteryconnectAll iterate them.
		helper = DataBaseHelper.getInstance(this);
		cameraListView.setXListViewListener(this);

		CamObj.initAPI(this.getPackageName());
		CamObj.imn_api.regAPI_IMNMsg(this);
		searchAllDevice();
		initCameraList();	
		connectAll();

        batteryconnectAll();
		// Only records the home press. onRestart uses the flag to refresh every connection when
		// the user returns.
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed(){
				isPressHome=true;	
				
			}

			@Override
			public void onHomeLongPressed() {
				
				
			}
		});
		mHomeWatcher.startWatch();
	}

	public ImageButton add_camera_btn=null;
	public LinearLayout add_net_work_linearlayout,add_battery_camera_linearlayout;
	public ImageView add_network_img;
	public ScrollView scrollView;
	public MyGalley pictureGallery;

	public int index=0;
	public ImageView add_battery_img;
	/**
	 * Wires the scan button. The QR scanner opens only when the CAMERA permission is already
	 * granted; otherwise a toast is shown and the app's system settings page is opened instead.
	 */
	private void findView() {
		add_camera_btn = (ImageButton)this.findViewById(R.id.add_camera_btn);
		add_camera_btn.setBackgroundColor(Color.TRANSPARENT);
		add_camera_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (ContextCompat.checkSelfPermission(IpcamClientActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.must_open_permission),
							Toast.LENGTH_LONG).show();
					// 跳转到系统设置权限页面
					Uri packageURI = Uri.parse("package:"+getPackageName());
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					startActivity(intent);
				}else {
					Intent intent = new Intent(IpcamClientActivity.this,
							CaptureActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				
			}
		});
	}

	// 动态调整高度
    public static void setListViewHeightBasedOnChildren(
    		BatteryCameraListAdapter adapter, XBatteryListView listView) {
        // Every row is inflated and measured with unspecified specs (0, 0) to add up their natural
        // heights. For example, three 120 px rows with a 2 px divider give 360 + 2 × 2 = 364 px.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) { // listAdapter.getCount()Adapter中的条目数
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		// The list's layout params must be MarginLayoutParams, or this cast throws
		// ClassCastException. The 10 px margins are applied on every call.
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)params;
		mp.setMargins(10,10,10,10);
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);    
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is used by showVideo and onItemClick when a viewer is opened. Result code
		// 2 means the viewer returned a "did" whose saved snapshot should now be shown in the
		// list.
		if (requestCode==2&&resultCode==2) {
			String did= data.getStringExtra("did");
	         showPlayLastBmp(did);		
		}	
	}

    private void showPlayLastBmp(final String did){
    	// File decoding runs on a worker thread. Only the redraw is posted to MsgHandler, because
    	// adapters must be refreshed on the UI thread.
    	new Thread(){
			public void run() {
				File folder = new File(Environment.getExternalStorageDirectory(),"IPcamer/picid");
				File f = new File(folder,did+ ".jpg");
				String s = f.getAbsolutePath();
				Bitmap bitmap = BitmapFactory.decodeFile(s);
				System.out.println("ipcam filepath="+s);

			     // If the file is missing, decodeFile yields null and that null is still passed to
			     // UpdateCameraImage. A redraw is requested only when that call returns true.
			     if(listAdapter.UpdateCameraImage(did, bitmap))
			        	MsgHandler.sendEmptyMessage(SNAPSHOT);
			}
		}.start();        
    } 
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The menu key opens the confirmation dialog. The key event still goes on to the
    	// superclass.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
    		showSureDialog(this);
		}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Despite the name, this returns the camera's position in ms_arrCamObjs, matched by database
     * id, or -1 if the camera is null or not found. For example, a match at the third entry
     * returns 2.
     */
    public static int getDBidBy(CamObj obj){
    	if (obj == null){
    		return -1;
    	}
    	int n = 0;
    	for(CamObj o: ms_arrCamObjs){
    		if (o.getDBId() == obj.getDBId()){
    			return n;
    		}
    		n++;
    	}
    	return -1;
    }
    
    public static int getBatteryDBidBy(CamObj obj){
        if (obj == null){
            return -1;
        }

        // Battery positions start at 100, so the second battery camera gives 101. The receiver
        // treats any camobj_index of 100 or more as a battery index and subtracts 100.
        int n = 100;
        for(CamObj o: ms_batteryCamObjs){
            if (o.getDBId() == obj.getDBId()){
                return n;
            }
            n++;
        }
        return -1;
    }
    /**
     * Both DB writers are synchronized on the activity, so an update and an insert cannot run at
     * the same time. They return the helper's result unchanged.
     */
    public synchronized boolean UpdataCamera2db(String oldDID,String name,String did,String user,String pwd)
    {
    	boolean result=helper.updateCamera(oldDID, name, did, user, pwd);
		return result;
    }
    private synchronized long addCamera2db(String name,String did,String user,String pwd,int type,int channel,String pushFunc,int brand,int videoReso,int test,String alarmFlag) {
    	long result = helper.createCamera(name, did, user, pwd,type,channel,pushFunc,brand,videoReso,test,alarmFlag);
    	return result;
    }

    
    private void initCameraList() {
    	// Column positions are fixed: 0–9, then 12–14. Columns 10 and 11 are not read here.
    	Cursor cursor = helper.fetchAllCameras();
    	if(cursor!=null){
		while (cursor.moveToNext()) {
			long dbid = cursor.getLong(0);
			String name = cursor.getString(1);
			String did = cursor.getString(2);
			String user = cursor.getString(3);
			String pwd = cursor.getString(4);
			int type = cursor.getInt(5);
			int channel = cursor.getInt(6);
			String pushFunc = cursor.getString(7);
			String pushSelected = cursor.getString(8);
			int brand = cursor.getInt(9);
			int videoReso = cursor.getInt(12);
		    int test = cursor.getInt(13);
		    String alarmFlag = cursor.getString(14);
		    // Empty or missing push fields default to "0", and the alarm flag defaults to "1".
		    // pushSelected is later passed to Integer.parseInt, so a non-numeric stored value
		    // would throw.
		    if (pushFunc==null||pushFunc.equals("")) {
		    	pushFunc="0";
			}
		    if (pushSelected==null||pushSelected.equals("")) {
		    	pushSelected="0";
			}
			if (alarmFlag == null || alarmFlag.equals("")){
				alarmFlag = "1";
			}
		    System.out.println("ipcam type="+type+",did="+did);
		    // Types 0, 1 and 4 go to the main list; every other type is a battery camera. The
		    // battery list is re-measured for each added row because it sits inside the footer.
		    if (type!=0&&type!=1&&type!=4) {
		    	CamObj camera = batteryCameraListAdapter.AddCamera(dbid, name, did, user, pwd, type, channel, pushFunc, Integer.parseInt(pushSelected), brand,videoReso,test,alarmFlag);
		    	
		    	setListViewHeightBasedOnChildren(batteryCameraListAdapter,batteryCameraListView);
		    	batteryCameraListAdapter.notifyDataSetChanged();
				// A null result from AddCamera means the adapter did not add the camera. In that
				// case no listener is registered.
				if (null != camera)
					camera.regAVListener(this);
			}else{ 

				CamObj camera = listAdapter.AddCamera(dbid, name, did, user, pwd, type, channel, pushFunc, Integer.parseInt(pushSelected), brand,videoReso,test,alarmFlag);
				listAdapter.notifyDataSetChanged();
				if (null != camera)
					camera.regAVListener(this);
			}
		}
		cursor.close();
		}
    }

    /**
     * Sleeps 100 ms between cameras on the calling thread, which is the UI thread in onCreate. For
     * example, five cameras add about half a second before the first frame.
     */
    protected void connectAll(){ 
		int nsize = ms_arrCamObjs.size();
		for (int i = 0; i < nsize; i++) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CamObj camObj = ms_arrCamObjs.get(i);
			camObj.connectDev();
		}
    }    
    
    protected void disconnectAll(){
		// Disconnects by walking the adapter rather than the static list, so it reaches whatever
		// the adapter returns from getOnItem.
		int nsize = listAdapter.getCount();
		for (int i=0;i<nsize;i++) {
			CamObj camera = listAdapter.getOnItem(i);
			camera.disconnectDev();
		}
    }

	protected void batteryconnectAll(){
		int nsize = ms_batteryCamObjs.size();
		for (int i=0;i<nsize;i++) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CamObj camObj = ms_batteryCamObjs.get(i);
			camObj.connectDev();
		}
	}

	protected void batterydisconnectAll(){
		int nsize = batteryCameraListAdapter.getCount();
		for (int i=0;i<nsize;i++) {
			CamObj camera = batteryCameraListAdapter.getOnItem(i);
			camera.disconnectDev();

		}
	}

	/**
	 * Rebuilds the list of non-type-1 cameras from scratch on each call.
	 */
	public static void searchChannel() {
		ms_ipcarrCamObjs.clear();
		for(CamObj cameraObject:ms_arrCamObjs){
			if (cameraObject.getM_nDeviceType()!=1) {
				ms_ipcarrCamObjs.add(cameraObject);
			}
		}
	}
	/**
	 * Battery cameras are always included. Plain cameras are added only when their push function
	 * is 1. The combined list is then passed through MainActivity.removeDuplicate.
	 */
	public static void searchPushDev() {
		ms_pushCamObjs.clear();
		ms_pushCamObjs.addAll(ms_batteryCamObjs);
		for(CamObj cameraObject:ms_arrCamObjs){
			if (cameraObject.getImnPushFuction() == 1) {
				ms_pushCamObjs.add(cameraObject);
			}
		}

		MainActivity.removeDuplicate(ms_pushCamObjs);

	}
	
	/**
	 * Rebuilds totalArrayList with plain cameras first, then battery cameras. removeDuplicate's
	 * return value is used only for the size printout.
	 */
	public static void searchAllDevice(){
	    totalArrayList.clear();
	    totalArrayList.addAll(ms_arrCamObjs);
		totalArrayList.addAll(ms_batteryCamObjs);
		MainActivity.removeDuplicate(totalArrayList);
		ArrayList<CamObj> calist= (ArrayList<CamObj>) MainActivity.removeDuplicate(totalArrayList);
		System.out.println("zhangyanadd test size="+calist.size());

    }

	public boolean isPressHome=false;
	public HomeWatcher mHomeWatcher=null;
	
	@Override
	protected void onRestart() {
		// A refresh runs only after a home press, not after returning from this app's own screens.
		// The flag is cleared so the refresh happens once.
		if (isPressHome) {
			new GetDataTask().execute();
			isPressHome=false;
		}		
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered with FmallApplication.BROADCAST_PERMISSION, so only senders holding that
		// permission reach CameraInfoReceiver.
		if (null == receiver) {
			receiver	= new CameraInfoReceiver();
			IntentFilter itFilter	= new IntentFilter();
			itFilter.addAction("object.ipcam.client.camerainforeceiver");
		    itFilter.addAction("battery_camera_pair");
			itFilter.addAction("back");
			itFilter.addAction("other");
			itFilter.addAction("alarm_broadcastreceiver");
			registerReceiver(receiver, itFilter, FmallApplication.BROADCAST_PERMISSION, null);
		}
	}
	
	/**
	 * Forces portrait again on any configuration change. When the new configuration is landscape,
	 * portrait is requested a second time before the superclass handles the change.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// 检测屏幕的方向：纵向或横向
        if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            //当前为横屏
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(newConfig);
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// Teardown order: stop the home watcher, unregister the broadcast receiver, remove this
		// activity as a listener from every camera, disconnect everything, and only then shut down
		// the SDK and stop CallbackService.
		if (mHomeWatcher != null) {
			mHomeWatcher.stopWatch();
			mHomeWatcher=null;
		}
		// Set before disconnecting, so any status callbacks that arrive during disconnection do
		// not reconnect cameras.
		isExit = true;
		if (helper != null) {
            helper = null;
        }

        unregisterReceiver(receiver);

		// The IMN message registration is removed inside this loop once for each camera whose push
		// function is 1.
		for (CamObj camObj : ms_arrCamObjs) {
			camObj.unregAVListener(this);
			if(1 == camObj.getImnPushFuction())
			{
				CamObj.imn_api.unregAPI_IMNMsg(this);
			}
		}
		for(CamObj camObj: ms_batteryCamObjs) {
		    camObj.unregAVListener(this);
        }

		disconnectAll();
		batterydisconnectAll();
		// Called after both disconnect loops, so every camera is closed before the SDK shuts down.
		CamObj.deinitAPI();
	    Intent intent = new Intent();
		intent.setClass(this, CallbackService.class);
		stopService(intent);
	}

	/**
	 * Status 11 together with device mode 1 opens the firmware update screen; every other case
	 * opens the edit screen. Both pass the camera's list position as camobj_index.
	 */
	public void showSetting(int dbidx) {
		CamObj camera = listAdapter.getItemCamera(dbidx);
		if (camera.getStatus() == 11&&camera.getnModeOfDevice()==1) 
		{
			Intent intent	= new Intent(IpcamClientActivity.this,FirmwareUpdatingActivity.class);
			intent.putExtra("cameraid", camera.getDid());
			intent.putExtra("camera_name", camera.getName());
			intent.putExtra("fw_version_will", camera.getWill_update_system_version());
			intent.putExtra("camobj_index", getDBidBy(camera));
			this.startActivity(intent);
		}else {
		Intent intent = new Intent();
		intent.setClass(this, EditCameraActivity.class);
		intent.putExtra("camera_option", 2);			
		int nDBidx = getDBidBy(camera);		
		intent.putExtra("camobj_index", nDBidx);
		this.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

    public void showBatterySetting(int dbidx) {
        CamObj camera = batteryCameraListAdapter.getItemCamera(dbidx);
        if (camera.getStatus() == 11&&camera.getnModeOfDevice()==1)
        {
            Intent intent	= new Intent(IpcamClientActivity.this,FirmwareUpdatingActivity.class);
            intent.putExtra("cameraid", camera.getDid());
            intent.putExtra("camera_name", camera.getName());
            intent.putExtra("fw_version_will", camera.getWill_update_system_version());
            intent.putExtra("camobj_index", getBatteryDBidBy(camera));
            this.startActivity(intent);
        }else {
            Intent intent = new Intent();
	    intent.setClass(this, BaseStationEditActivity.class);
            intent.putExtra("camera_option", 2);
            int nDBidx = getBatteryDBidBy(camera);
            intent.putExtra("camobj_index", nDBidx);
            this.startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

	/**
	 * Status 5 ignores the tap. Status 11 opens a viewer or the firmware screen. Any other status
	 * starts a reconnect instead of opening video.
	 */
	public void showVideo(int dbidx) {
		 CamObj camera = listAdapter.getOnItem(dbidx);
		 if (camera == null)
			 return;

		 int nStatus = camera.getStatus();
		 if (nStatus == 5)
			 return;
		 else if (nStatus == 11) {
			 if (camera.getStatus() == 11&&camera.getnModeOfDevice()==1)
			 {
				 Intent intent	= new Intent(IpcamClientActivity.this,FirmwareUpdatingActivity.class);
				 intent.putExtra("cameraid", camera.getDid());
				 intent.putExtra("camera_name", camera.getName());
				 intent.putExtra("fw_version_will", camera.getWill_update_system_version());
				 intent.putExtra("camobj_index", getDBidBy(camera));
				 this.startActivity(intent);
			 }else{
				 // Device type 1 opens the multi-channel view; other types open the single-camera
				 // touch view. Both use request code 2, so onActivityResult can refresh the
				 // snapshot afterwards.
				 if (camera.getM_nDeviceType()==1) {
					 Intent intent = new Intent(this, MoreChannelViewActivity.class);
					 int nDBidx = getDBidBy(camera);
					 intent.putExtra("camobj_index", nDBidx);
					 startActivityForResult(intent,2);
					 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				 }else{  
					 Intent intent = new Intent(this, TouchedViewActivity.class);
					 intent.putExtra("turn_nfoucs_type", "camera_list_window");
					 intent.putExtra("way_getting_did", 1);
					 int nDBidx = getDBidBy(camera);
					 intent.putExtra("camobj_index", nDBidx);
					 startActivityForResult(intent,2);
					 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				 }
			 }
			 
		 }
		 else{  
			camera.connectDev();
		 }
	}

    /**
     * Does nothing unless the camera has status 11. Mode 1 opens the firmware screen. Otherwise
     * the number of paired cameras picks the player (more than 0) or the "no cameras paired" tip
     * (exactly 0).
     */
    public void showBatteryVideo(int dbidx) {
        CamObj battery_camera = batteryCameraListAdapter.getItemCamera(dbidx);
        if (battery_camera.getStatus() == 11){
            if(battery_camera.getnModeOfDevice()==1){

                Intent intent	= new Intent(IpcamClientActivity.this,FirmwareUpdatingActivity.class);
                intent.putExtra("cameraid", battery_camera.getDid());
                intent.putExtra("camera_name", battery_camera.getName());
                intent.putExtra("fw_version_will", battery_camera.getWill_update_system_version());
                intent.putExtra("camobj_index", getBatteryDBidBy(battery_camera));
                this.startActivity(intent);
            }else {
                // camobj_index here comes from getBatteryDBidBy, so it already carries the +100
                // offset the other screens expect.
                if (battery_camera.getnBatteryCameraPairNum() > 0) {
                    Intent intent = new Intent(this, BatteryCameraPlayActivity.class);
                    intent.putExtra("camera_option", 2);
                    intent.putExtra("battery_list_view_type", 8);
                    intent.putExtra("turn_nfoucs_type", "camera_list_window");
                    intent.putExtra("way_getting_did", 1);
                    intent.putExtra("camobj_index", getBatteryDBidBy(battery_camera));
                    intent.putExtra("battery_num", battery_camera.getnBatteryCameraPairNum());
                    this.startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                if (battery_camera.getnBatteryCameraPairNum() == 0) {
                    Intent aintent = new Intent(this, BaseStationNOCameraTip.class);
                    aintent.putExtra("camobj_index", getBatteryDBidBy(battery_camera));
                    this.startActivity(aintent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }

        }
    }
	/**
	 * Only stored here, through changerCameraStatus. Nothing in this class reads it.
	 */
	public static int cameraStatus =0;

	public static void changerCameraStatus(int status){
		cameraStatus= status;
	}

	@SuppressWarnings("unused")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Position 0 is the header view added in onCreate. Adapter item n sits at list position n
		// + 1.
		if (position == 0) // 第0项是列表头
		{
			return ;
		}		
		
		// For example, tapping list position 3 selects adapter item 2, and 2 is sent as
		// camobj_index without a getDBidBy lookup.
		final CamObj camera = listAdapter.getOnItem(position-1);
		if (camera == null)
			return;
		
		int nStatus = camera.getStatus();
		// Same status rules as showVideo: 5 ignores the tap, 11 opens a viewer or the firmware
		// screen, and anything else reconnects.
		if (nStatus == 5)
			return;
		else if (nStatus == 11) {
			if (camera.getStatus() == 11&&camera.getnModeOfDevice()==1)
			{
				Intent intent	= new Intent(IpcamClientActivity.this,FirmwareUpdatingActivity.class);
				intent.putExtra("cameraid", camera.getDid());
				intent.putExtra("camera_name", camera.getName());
				intent.putExtra("fw_version_will", camera.getWill_update_system_version());
				intent.putExtra("camobj_index", position-1);
				this.startActivity(intent);
			}else{
				if (camera.getM_nDeviceType()==1) {
					Intent intent = new Intent(this, MoreChannelViewActivity.class);
					int nDBidx = position-1;
					intent.putExtra("camobj_index", nDBidx);
					startActivityForResult(intent,2);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else{  
					Intent intent = new Intent(this, TouchedViewActivity.class);
					intent.putExtra("turn_nfoucs_type", "camera_list_window");
					intent.putExtra("way_getting_did", 1);
					 int nDBidx = position-1;
						intent.putExtra("camobj_index", nDBidx);
						startActivityForResult(intent,2);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
				                         
		}
		else{  
			camera.connectDev();
		}
			
	}

	/**
	 * Handles edit and add requests broadcast by other screens. Action "other" only asks the plain
	 * adapter to resend camera status. Every other action is routed by the "camera_option" extra.
	 */
	class CameraInfoReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("other".equals(intent.getAction())) {
				   listAdapter.sendCameraStatus();
			}else{
				int option = 0;
				// 65535 is the sentinel value when the extra is missing. Such broadcasts are
				// ignored.
				option = intent.getIntExtra("camera_option", 65535);
				if (option == 65535)
					return;
				String	oldDevId	= intent.getStringExtra("camera_old_id");
				String	name	= intent.getStringExtra("camera_name");
				String	cid		= intent.getStringExtra("cameraid");
				String	user	= intent.getStringExtra("camera_user");
				String	pwd		= intent.getStringExtra("camera_pwd");
				if (option == 1)
				{
				        	name = intent.getStringExtra("camera_name");
							cid  = intent.getStringExtra("cameraid");
							user = intent.getStringExtra("camera_user");
							pwd  = intent.getStringExtra("camera_pwd");

							// Option 1 adds a plain camera with a temporary database id of -1,
							// type 0 and channel 1. Once the row is written, the real id returned
							// by addCamera2db replaces it.
							CamObj camera = listAdapter.AddCamera(-1,name,cid,user,pwd,0,1, "0",0,1,0xFF,0,String.valueOf(1));
							// AddCamera returning null is reported as a duplicate device id.
							// Nothing is written to the database in that case.
							if (null == camera){
								showToast(R.string.double_did_show); 
								return;
							}
							camera.regAVListener(SELF);
							listAdapter.notifyDataSetChanged();
							camera.connectDev();
							long id = addCamera2db(name,cid,user,pwd,0,1,"0",1,0xFF,0,String.valueOf(1));
							camera.setDBId(id);
				}
			    else if (option == 2)
				{
					int nDBidx = intent.getIntExtra("camobj_index", -1);
					if (nDBidx < 0) 
						return;
                    // Indexes 0–99 refer to ms_arrCamObjs. 100 and above refer to
                    // ms_batteryCamObjs at index − 100; for example, 102 means the third battery
                    // camera.
                    if (nDBidx>=0&&nDBidx<100) {
                        // The adapter is first updated from the intent's values. The camera's
                        // fields are then read back from the CamObj, so the database write and the
                        // second update use what the camera now holds.
                        listAdapter.UpdateCamera(oldDevId, name, cid, user, pwd);
                        CamObj camera = ms_arrCamObjs.get(nDBidx);
                        String camname = camera.getName();
                        String oldname = intent.getStringExtra("camera_name");
                        String oldcid = camera.getDid();
                        String olddid = intent.getStringExtra("cameraid");
                        String oldusername = camera.getUser();
                        String olduser = intent.getStringExtra("camera_user");
                        String oldpwd = camera.getPwd();
                        String oldpasword = intent.getStringExtra("camera_pwd");

                        // The database row is located by the old device id. Reconnecting and the
                        // change broadcast happen only if this write succeeds.
                        boolean bUpdataSuccess = UpdataCamera2db(oldDevId, camname, oldcid, oldusername, oldpwd);
                        if (bUpdataSuccess) {
                            boolean bInitSuccess = listAdapter.UpdateCamera(oldcid, camname, oldcid, oldusername, oldpwd);
                            if (bInitSuccess) {
                                camera.disconnectDev();
                                camera.connectDev();
                                listAdapter.notifyDataSetChanged();
                            }

                            editAdapter.modifyCamera(oldDevId, oldcid, camname, oldusername, oldpwd);
                            // Tells other screens that a camera was modified (type 2), with both
                            // the new id and the old id.
                            Intent i = new Intent("del_add_modify_camera");
                            i.putExtra("type", 2);
                            i.putExtra("cameraid", oldcid);
                            i.putExtra("olddid", oldDevId);
                            i.putExtra("name", camname);
                            sendBroadcast(i);
                        }
                    }else{
                        batteryCameraListAdapter.UpdateCamera(oldDevId, name, cid, user, pwd);
                        // Subtracting 100 undoes the offset added by getBatteryDBidBy.
                        CamObj camera = ms_batteryCamObjs.get(nDBidx-100);
                        String camname = camera.getName();
                        String oldname = intent.getStringExtra("camera_name");
                        String oldcid = camera.getDid();
                        String olddid = intent.getStringExtra("cameraid");
                        String oldusername = camera.getUser();
                        String olduser = intent.getStringExtra("camera_user");
                        String oldpwd = camera.getPwd();
                        String oldpasword = intent.getStringExtra("camera_pwd");

                        boolean bUpdataSuccess = UpdataCamera2db(oldDevId, camname, oldcid, oldusername, oldpwd);
                        if (bUpdataSuccess) {
                            boolean bInitSuccess = batteryCameraListAdapter.UpdateCamera(oldcid, camname, oldcid, oldusername, oldpwd);
                            if (bInitSuccess) {
                                camera.disconnectDev();
                                camera.connectDev();
                                batteryCameraListAdapter.notifyDataSetChanged();
                            }

                            editAdapter.modifyBatteryCamera(oldDevId, oldcid, camname, oldusername, oldpwd);
                            Intent i = new Intent("del_add_modify_camera");
                            i.putExtra("type", 2);
                            i.putExtra("cameraid", oldcid);
                            i.putExtra("olddid", oldDevId);
                            i.putExtra("name", camname);
                            sendBroadcast(i);
                        }
				}
				}
				else if(option == 3){
					// Option 3 re-applies credentials without writing to the database. It updates
					// the adapter row found by the old id, then reconnects the camera.
					String old_dev = intent.getStringExtra("camera_old_id");
					int nDBidx = intent.getIntExtra("camobj_index", -1);
					if (nDBidx < 0)
						return;
                    if (nDBidx>=0&&nDBidx<100) {
                        CamObj camera = ms_arrCamObjs.get(nDBidx);
                        String camname = camera.getName();
                        String oldname = intent.getStringExtra("camera_name");
                        String oldcid = camera.getDid();
                        String olddid = intent.getStringExtra("cameraid");
                        String oldusername = camera.getUser();
                        String olduser = intent.getStringExtra("camera_user");
                        String oldpwd = camera.getPwd();
                        String oldpasword = intent.getStringExtra("camera_pwd");
                        boolean bInitSuccess = listAdapter.UpdateCamera(old_dev, camname, oldcid, oldusername, oldpwd);
                        if (bInitSuccess) {
                            int prodid = camera.getProductSeriesInt();
                            // For product series 76, the camera is rebooted instead of
                            // reconnected. isChangeLUser marks it so MsgHandler reconnects it
                            // after its next disconnect-type status.
                            if (prodid == 76)
                            {// 如果是L系列，先做切换用户名处理
                                camera.isChangeLUser = true;
                                camera.setRebootDevice();
                            } else {
                                camera.disconnectDev();
                                camera.connectDev();
                            }
                            listAdapter.notifyDataSetChanged();
                            boolean bModify = editAdapter.modifyCamera(old_dev, oldcid, camname, oldusername, oldpwd);
                            if (bModify) {
                                editAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    else{
                        CamObj camera = ms_batteryCamObjs.get(nDBidx-100);
                        String camname = camera.getName();
                        String oldname = intent.getStringExtra("camera_name");
                        String oldcid = camera.getDid();
                        String olddid = intent.getStringExtra("cameraid");
                        String oldusername = camera.getUser();
                        String olduser = intent.getStringExtra("camera_user");
                        String oldpwd = camera.getPwd();
                        String oldpasword = intent.getStringExtra("camera_pwd");
                        boolean bInitSuccess = batteryCameraListAdapter.UpdateCamera(old_dev, camname, oldcid, oldusername, oldpwd);
                        if (bInitSuccess) {
                            int prodid = camera.getProductSeriesInt();
                            if (prodid == 76)
                            {// 如果是L系列，先做切换用户名处理
                                camera.isChangeLUser = true;
                                camera.setRebootDevice();
                            } else {
                                camera.disconnectDev();
                                camera.connectDev();
                            }
                            batteryCameraListAdapter.notifyDataSetChanged();
                            boolean bModify = editAdapter.modifyCamera(old_dev, oldcid, camname, oldusername, oldpwd);
                            if (bModify) {
                                editAdapter.notifyDataSetChanged();
                            }
                        }
					}
				}
				}
		}
	}
	/**
	 * Stops the pull-to-refresh and load-more indicators. It is called from
	 * GetDataTask.onPostExecute on the UI thread.
	 */
	private void onLoad() {
		cameraListView.stopRefresh();
		cameraListView.stopLoadMore();
	}
    private void onBatteryLoad() {
        batteryCameraListView.stopRefresh();
        batteryCameraListView.stopLoadMore();
    }
	@Override
	public void onRefresh() {
		// Pull-to-refresh reconnects cameras on a background thread through GetDataTask.
		new GetDataTask().execute();

	}
	/**
	 * doInBackground runs off the UI thread; onPostExecute redraws both lists and clears both
	 * refresh indicators on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();  
		}
		@Override
		protected Void doInBackground(Void... params) {
		    	IpcamClientActivity.searchAllDevice();
			    for (CamObj camera : totalArrayList) {  
			    	// Cameras with status 5, 11 or 0 are left untouched. Every other camera is
			    	// disconnected and then connected again.
			    	if (camera.getStatus() == 5  
			    			|| camera.getStatus() == 11  
			    			|| camera.getStatus() == 0) {  
			    		continue;
			    	}
			    	camera.disconnectDev();
					camera.connectDev();
				}
			return null;  
		}
		@Override  
		protected void onPostExecute(Void result) {  
			listAdapter.notifyDataSetChanged();
			onLoad();
			batteryCameraListAdapter.notifyDataSetChanged();
			onBatteryLoad();
			super.onPostExecute(result);
		}  
	}
	
	 /**
	  * The SDK message id for a status change, also reused as the Message what value in
	  * MsgHandler.
	  */
	 private static final int MSG_UPDATE_STATUS = 256;
	@Override
	public void updateMsg(Object cam, int nMsgid, byte[] pMsg, int pMsglength, int nExtra) {
		CamObj camera = (CamObj)cam;
		// Id 297 carries an image buffer. Its first pMsglength bytes are decoded. If decoding
		// fails the message is dropped; a redraw is requested only if the adapter reports the
		// image changed.
		if (nMsgid == 297) {
			System.out.println("ipcam updateMsg="+pMsglength+",did="+camera.getDid()+",pMsglength="+pMsg.length);
			Bitmap bmp = BitmapFactory.decodeByteArray(pMsg, 0, pMsglength);
			if (null == bmp)
				return;
			if(listAdapter.UpdateCameraImage(camera.getDid(),bmp))
		         MsgHandler.sendEmptyMessage(SNAPSHOT);
		}
	    else if (nMsgid == MSG_UPDATE_STATUS) {
			Message msg = MsgHandler.obtainMessage();
			msg.what = MSG_UPDATE_STATUS;
			msg.obj = camera;
			MsgHandler.sendMessage(msg);
		}
	    // Checked separately from the chain above. Id 481 is parsed as a battery pairing report,
	    // and its pair count is stored and passed to MsgHandler.
	    if (nMsgid == 481){
	        MSG_BATTERY_CAM_PAIR_INFO_REPORT request = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(pMsg);
            nBatteryCameraPairNum = request.getnPairNum();
            Message msg = MsgHandler.obtainMessage();
            msg.what = 481;
            msg.obj = nBatteryCameraPairNum;
            MsgHandler.sendMessage(msg);
        }
	}

    public int nBatteryCameraPairNum = 0;
    public String batteryStrDid = "";

    /**
     * Created in a field initializer, so it is tied to the looper of the thread that constructs
     * the activity, and all adapter refreshes run there.
     */
    private Handler MsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case SNAPSHOT:
				listAdapter.notifyDataSetChanged();
				break;
				case MSG_UPDATE_STATUS:
				    CamObj camera = (CamObj)msg.obj;
					int nStatus = camera.getStatus();
					// Device type 3 rows live in the battery adapter; all other types are in the
					// plain adapter.
					if (camera.getM_nDeviceType()==3){
                        batteryCameraListAdapter.notifyDataSetChanged();
                    }else{
                        listAdapter.notifyDataSetChanged();
                    }
                    // Broadcasts the position of the changed camera. Battery cameras use the
                    // "battery_camobj_index" key, which carries the +100 offset.
                    Intent intent = new Intent("camera_status_change");
                    if (camera.getM_nDeviceType()==3){
                        intent.putExtra("battery_camobj_index", getBatteryDBidBy(camera));
                    }else{
                        int nDBidx = getDBidBy(camera);
                        intent.putExtra("camobj_index", nDBidx);
                    }
                    sendBroadcast(intent);
					// Status 5 or 8 disconnects the camera. A series-76 camera that is marked for
					// a user switch reconnects right away and has its mark cleared.
					if(nStatus == 5|| nStatus==8){ 
						camera.disconnectDev(); 
                        if (camera.getProductSeriesInt() == 76&&camera.isChangeLUser) {// 如果是L系列，断开后，做切换用户名处理
                            camera.connectDev();
                            camera.isChangeLUser = false;
                        }
                    }else if((nStatus == 7)||(nStatus == 3)){
						// Status 7 or 3 triggers a reconnect unless the activity is being
						// destroyed.
						if (!isExit) {
                        camera.connectDev();
                    }
                }
					
					if (camera.getM_nDeviceType()==3){
                        batteryCameraListAdapter.notifyDataSetChanged();
                    }else{
                        listAdapter.notifyDataSetChanged();
                    }
					break;
                case  481:
                    batteryCameraListAdapter.notifyDataSetChanged();
                    break;
			}
		}
	};
	 
	 /**
	  * Banner images, cycled by ImageAdapter.
	  */
	 public static int[] picture = new int[] {
			 R.drawable.camera_k,R.drawable.camera_q,R.drawable.camera_w
	 };
	 
	 /**
	  * Feeds the header gallery an endless sequence of banner images.
	  */
	 class ImageAdapter extends BaseAdapter{  
         
		   
	     private Context context;
	     public ImageAdapter(Context context){
	        this.context=context;
	     }
	  
	     /**
	      * Reports Integer.MAX_VALUE items, so scrolling never reaches an end. getView maps any
	      * position back onto the three images.
	      */
	     @Override
	     public int getCount() {
	        //这里是重点：让一个gallery可以实现Android那样可以循环滑动，只需要将count设置为最大值即可，达到一个能无限滑动的虚拟值;
	        return Integer.MAX_VALUE;
	     }
	   
	       @Override
	     public Object getItem(int i) {
	        return i;
	     }
	   
	       @Override
	     public long getItemId(int i) {
	        return i;
	     }
	   
	       @Override
	     public View getView(int i, View view, ViewGroup viewgroup) {
	            ImageView imageView=new ImageView(context);
	            // Position modulo the array length picks the image. For example, position 7 gives
	            // 7 % 3 = 1, the second drawable.
	            imageView.setImageResource(picture[i%picture.length]);
	            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
	         return imageView;
	     }
	 }
	 
	 public Map<String,Integer> batteryMap = new HashMap<String,Integer>();

	 @Override
	 public void onLoadMore() {
	 }
	 private Handler mHandler = new Handler();
	 /**
	  * Runs on the Timer thread. It reads the gallery's current position, adds one, and posts
	  * message 2, so the selection itself is changed on the UI thread.
	  */
	 private TimerTask task = new TimerTask(){  
	      public void run() {  
	          Message message = new Message();  
	          message.what = 2;  
	          // For example, if the gallery is at position 4, handler selects position 5, which
	          // shows picture 5 % 3 = 2.
	          index=pictureGallery.getSelectedItemPosition();
	          index++;
	          handler.sendMessage(message);  
	    }
	 };  
      /**
       * Only message 2 is handled: it moves the banner to the index prepared by task.
       */
      private Handler handler = new Handler(){  
          @SuppressWarnings("deprecation")  
          public void handleMessage(Message msg) {  
              switch(msg.what){  
                  case 2:  
            	  pictureGallery.setSelection(index);  
                      break;  
                  default:  
                      break;  
              }  
            super.handleMessage(msg);  
          };  
      };  

	/**
	 * Frame callbacks are unused on the list screen, so these three methods do nothing.
	 */
	@Override
	public void updateBmpFrame(Object cam, byte[] buf, Bitmap bmp) {
		
	}

	@Override
	public void updateFrameInfo(Object cam, int width, int height) {
		
	}

	@Override
	public void updateFrameTimestamp(Object arg0, long arg1, long arg2, int arg3) {

	}

	/**
	 * Maps raw IMN ids to tokenHandler messages. Id 5 is a token query reply and is forwarded only
	 * when its result is 0; 51 and 53 become subscribe and unsubscribe acknowledgements. The
	 * method returns 0 for every message.
	 */
	@Override
	public int onIMNMsgCallback(int nMsgID, byte[] pMsg, int nMsgLen, int nMsgIDEx) {

		System.out.println("onImnMsg");
		if(nMsgID == 5)
		{
			MSG_QUERYTOKEN_ACK pRecvMsg = new MSG_QUERYTOKEN_ACK(pMsg);
			// A non-zero result drops the reply, so no token is applied to any camera.
			if(pRecvMsg.get_nResult() == 0)
			{

				String did = pRecvMsg.get_chDID();
				String token = pRecvMsg.get_chPublishToken();
				final Message msg = new Message();
				msg.what = MSG_GET_TOKEN;
				Bundle bundle = new Bundle();
				bundle.putString("imndid",did);
				bundle.putString("imntoken",token);
				msg.setData(bundle);
				tokenHandler.sendMessage(msg);
			}
		}
		else if(53 == nMsgID)
		{
			// Only the what value is sent. The created Message object is not itself dispatched.
			Message message = new Message();
			message.what = MSG_UNSUBSCRIBE_ACK;
			tokenHandler.sendEmptyMessage(message.what);

		}
		else if(51 == nMsgID)
		{
			Message message = new Message();
			message.what = MSG_SUBSCRIBE_ACK;
			tokenHandler.sendEmptyMessage(message.what);
		}
		return 0;
	}
	/**
	 * Runs on the thread that created the activity. It applies a received publish token and then
	 * subscribes or unsubscribes that device for push.
	 */
	Handler tokenHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case MSG_GET_TOKEN:
				{
					Bundle bundle = msg.getData();
					String did =  bundle.getString("imndid");
					String token = bundle.getString("imntoken");
					// The push list is rebuilt first, so cameras added since the last reply are
					// included in the id match.
					searchPushDev();
					if(null != ms_pushCamObjs)
					{
						int nSize = ms_pushCamObjs.size();
						for(int i = 0; i < nSize; i++)
						{
							// Every push camera with the matching device id receives the token and
							// is asked for its push settings.
							if(did.equals(ms_pushCamObjs.get(i).getDid()))
							{
								ms_pushCamObjs.get(i).setpTokenPublished(token);
								ms_pushCamObjs.get(i).get_push_info();
							}
						}
					}
					// An empty token shows a warning and stops. A missing GCMTOKEN ends the
					// handler before any subscription call.
					if((null == token) || ("".equals(token)))
					{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.push_token_isnull),Toast.LENGTH_SHORT).show();

					}else{
						if((null == CamObj.GCMTOKEN) || ("".equals(CamObj.GCMTOKEN)))
						{
							return;
						}
						// The per-device preference key is the device id followed by "ischecked".
						// A device with no stored value defaults to true, meaning subscribed.
						SharedPreferences state = getSharedPreferences(SHARE, Context.MODE_APPEND);
                        boolean isPush = state.getBoolean(did+"ischecked", true);
                        if(isPush)
						{
							if((null != token) && (null != did) && (null != CamObj.GCMTOKEN) && (!"".equals(CamObj.GCMTOKEN)))
							{
								FirebaseMessaging.getInstance().subscribeToTopic("wansview");
								// Subscribes to the shared Firebase topic, then registers the
								// device with the IMN service. The sequence ends with a
								// MSG_SUBSCRIBE_ACK message, which currently has no action
								// attached.
								CamObj.imn_api.IMN_Subscribe(did,CamObj.GCMTOKEN,token,CamObj.PBUNDELID,"en", 65535,CamObj.ENSERVICETYPE,CamObj.ESUBOSTYPE);
							}
						}else{

							if((null != token) && (null != did) && (null != CamObj.GCMTOKEN) && (!"".equals(CamObj.GCMTOKEN)))
							{
								// When push is turned off for this device, it leaves the Firebase
								// topic and unsubscribes the device from the IMN service.
								FirebaseMessaging.getInstance().unsubscribeFromTopic("wansview");
								CamObj.imn_api.IMN_UnSubscribe(did,CamObj.GCMTOKEN,token,65535);
							}
						}
					}
				}
				break;
				case MSG_SUBSCRIBE_ACK:
				{

				}
				break;
				case MSG_UNSUBSCRIBE_ACK:
				{

				}
				break;

			}
		}
	};
	
}
