/*
 * Lets the user enter or edit a camera's name, ID, user and password, filling the fields from a
 * LAN search, a scanned code or the launching intent, then registers the camera and hands the
 * details to MainActivity. A LAN search runs on a worker thread while onLANSearch fills
 * listAdapter. After SEARCH_USE_TIME ms, updateThread stops the search and posts to
 * updateListHandler, which shows the results in a dialog whose picks fill the form. done validates
 * the form, adds a CamObj to IpcamClientActivity's battery or regular list, stores it through
 * DataBaseHelper and connects it. Later device callbacks reach updateMsg and are handled on the
 * main thread by MsgHandler.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.SEARCH_RESP;

import obvarex.p2pipcam.adapter.SearchListAdapter;
import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

/**
 * Acts as its own click listener, LAN search receiver and audio/video listener for cameras it
 * adds, so registration in onCreate and done routes callbacks back here.
 */
public class AddCameraActivity extends BaseActivity implements View.OnClickListener,CallbackService.ILANSearch, IAVListener
{
	private EditText devNameEdit = null;
	private EditText userEdit = null;
	private EditText pwdEdit = null;
	private EditText didEdit = null;
	private String strName = "";
	private String strUser = "";
	private String strPwd = "";
	/**
	 * ID passed in when editing a camera; done sends it back as camera_old_id.
	 */
	private String strOldDID = "";
	private ImageButton back = null;
	private ImageButton done = null;
	private TextView btnScanId = null;
	private TextView btnSearchCamera = null;

	private SearchListAdapter listAdapter = null;
	private ProgressDialog progressdlg = null;
	/**
	 * Becomes true once a search starts, so later presses of the search button reopen the result
	 * dialog instead of searching again; done also uses it to choose the battery list. It resets
	 * to false when a search finds nothing.
	 */
	private boolean isSearched = false;
	/**
	 * 0xffff means no camera_option extra arrived, so the form starts empty; any other value means
	 * the fields were prefilled from the intent.
	 */
	private int option = 0xffff;
	private int CameraType = 1;

	
	public static int SEARCHRESULT_UPDATE_MSG = 1;
	
	public RelativeLayout guide_relay = null;
	public LinearLayout linearLayout1 = null;
	public  TextView textview_add_camera = null;
	/**
	 * Camera most recently added by done; MsgHandler reads its type and details, so SNAPSHOT
	 * handling depends on done having set it.
	 */
	public CamObj objTmp = null;
	public DataBaseHelper add_helper = null;

	public ImageView scan_code_img = null;
	public RelativeLayout wired_guide_line = null;
	
	/**
	 * Starts at 0 and changes only when a search result is picked from the dialog.
	 */
	public int nDeviceType = 0;

	public static final String SHARE_ADMIN_NAME = "share_admin";
	public static final int REQUEST_CAMERA_PERMISSION_CODE = 101;

	
	/**
	 * Posted with postDelayed on updateListHandler, so it runs on that handler's thread and can
	 * dismiss the dialog; it stops the search before asking for the result list to be shown.
	 */
	Runnable updateThread = new Runnable()
	{
		public void run()
		{
			CamObj.stopSearchInLAN();
			 progressdlg.dismiss();
			
			Message msg = updateListHandler.obtainMessage();
	    	msg.what = SEARCHRESULT_UPDATE_MSG;
	    	updateListHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Built without a Looper argument, so it binds to the thread creating the activity, which is
	 * the UI thread.
	 */
	Handler updateListHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == SEARCHRESULT_UPDATE_MSG )
			{
				listAdapter.notifyDataSetChanged();
				
				// An empty result resets isSearched, so the next button press runs a new search
				// rather than showing an empty dialog.
				if(listAdapter.getCount() > 0)
				{
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						builder = new AlertDialog.Builder(AddCameraActivity.this);
					}
					else
					{
						builder = new AlertDialog.Builder(AddCameraActivity.this, AlertDialog.THEME_TRADITIONAL);
					}
					
					builder.setTitle(getResources().getString(R.string.add_search_result));
					builder.setPositiveButton(getResources().getString(R.string.refresh),new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							startSearch();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.str_cancel), null); 
					
					builder.setAdapter(listAdapter,new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							Map<String, Object> item = listAdapter.getItemContent(which);
							if (item == null) 
							{
								return;
							}
							
							String nick_name = (String) item.get("camera_name");
							String deviceid = (String) item.get("cameraid");
							
							// Unboxes the stored Integer, so every search item must carry a
							// device_type value.
							nDeviceType = (Integer)item.get("device_type");
							
							devNameEdit.setText(nick_name);
							// A picked device gets user "admin" and an empty password, leaving the
							// password for the user to type.
							userEdit.setText("admin");
							pwdEdit.setText("");
							didEdit.setText(deviceid);
						}
					});

					// Skips the dialog if the activity is already finishing, because the search
					// delay can outlast the screen.
					if(!isFinishing()){
						builder.show();
					}
				}
				else
				{
	            	showToast(R.string.add_search_no);
					isSearched = false;
				}
			}
		}
	};
	
	/**
	 * Runs startSearchInLAN off the UI thread; responses come back through onLANSearch.
	 */
	private class SearchThread implements Runnable 
	{
		public void run() 
		{
			CamObj.startSearchInLAN();
		}
	}
	
	/**
	 * Clears earlier results, shows the spinner and starts the search, then schedules updateThread
	 * after SEARCH_USE_TIME (3000 ms), so each search lasts about three seconds. The back button
	 * removes a pending updateThread.
	 */
	private void startSearch()
	{	
		listAdapter.ClearAll();
		
		progressdlg.setMessage(getString(R.string.searching_tip));
		progressdlg.show();
		new Thread(new SearchThread()).start();
		updateListHandler.postDelayed(updateThread,SEARCH_USE_TIME);
	}
	public static int SEARCH_USE_TIME = 3000;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.add_camera);	
		
		add_helper = DataBaseHelper.getInstance(AddCameraActivity.this);
		Intent intent = getIntent();
		// Defaults to 0xffff when the extra is absent, which marks an add rather than an edit.
		option = intent.getIntExtra("camera_option", 0xffff);

		if(option!=0xffff)
		{
			strName = intent.getStringExtra("camera_name");
			strOldDID = intent.getStringExtra("cameraid");
			strUser = intent.getStringExtra("camera_user");
			strPwd = intent.getStringExtra("camera_pwd");
		}
		
		// Created before findView and InitParams because onStop, the back button and
		// onActivityResult all dismiss it.
		progressdlg = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setMessage(getString(R.string.searching_tip));
		
	    listAdapter = new SearchListAdapter(this); 
		                                
		findView();
		InitParams();

		// Registers this activity to receive LAN search responses in onLANSearch.
		CallbackService.setLANSearchInterface(this);
	}
	
	private void InitParams()
	{
		if(option != 0xffff)
		{
			devNameEdit.setText(strName);
			userEdit.setText(strUser);
			pwdEdit.setText(strPwd);
			didEdit.setText(strOldDID);
		}
		
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		btnScanId.setOnClickListener(this);
		btnSearchCamera.setOnClickListener(this);
	}
	
	
	@Override
	protected void onStop() {
		progressdlg.dismiss();
		CamObj.stopSearchInLAN();
		super.onStop();
	}

	/**
	 * Returns false for a null item instead of throwing; for example, "Cam&1" with "&" gives true.
	 */
	public static boolean containsString(String searchItem, String searchStr){
		if(searchItem != null){
			return searchItem.contains(searchStr);
		}
		return false;
	}
	
	public static final int SNAPSHOT = 5;
    /**
     * Static and overwritten by each done call just before the log is written.
     */
    public static String filecontent = "";
    public static String filename = "";
    
    private Handler MsgHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case SNAPSHOT:
				
				// Only devices of type 3 go through the battery list move; every SNAPSHOT still
				// refreshes the regular list below.
				if(objTmp.getM_nDeviceType() == 3){
					enterNum ++;
					System.out.println("zhangyanadd test1" + " enterNum=" + enterNum);
					// only the first response moves the camera to the battery camera list
					if(enterNum <= 1){
						// Disconnects the old object and removes it from the regular list by DID,
						// then creates a battery list entry with the same name and credentials.
						objTmp.disconnectDev();
						IpcamClientActivity.listAdapter.delCamera(objTmp.getDid());
						CamObj batteryObj = IpcamClientActivity.batteryCameraListAdapter.AddCamera(-1, objTmp.getName(), objTmp.getDid(), objTmp.getUser(), objTmp.getPwd(),objTmp.getM_nDeviceType(), 0, "0" ,0, 1, 0xFF, 0,"1");
						if (batteryObj != null)
	                    {
							batteryObj.regAVListener(AddCameraActivity.this);
							// Carries the stored row id over, so the new object refers to the row
							// created in done; updateNVRCamera then updates that camera by DID.
							long id = objTmp.getDBId();
							batteryObj.setDBId(id);
							add_helper.updateNVRCamera(batteryObj.getDid(), batteryObj.m_nDeviceType, batteryObj.m_nvr_nMaxChannel );
							batteryObj.connectDev();
							IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter, IpcamClientActivity.batteryCameraListView);
							IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
	                    }else{
	                    	// A null result from AddCamera is reported with the double_did_show
	                    	// message.
	                    	showToast(R.string.double_did_show);
	                    }
					}else{
						System.out.println("IpcamClientActivity.batteryCameraListAdapter size=" + IpcamClientActivity.batteryCameraListAdapter.getCount());
						IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter, IpcamClientActivity.batteryCameraListView);
						IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();	
					}
				}
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
				break;	
			}
		}
	};
	/**
	 * Counts SNAPSHOT messages for type 3 devices. It is never reset in this class, so the move
	 * happens at most once per activity instance.
	 */
	int enterNum = 0;
	
	@Override
	public void updateMsg(Object obj, int msgId, byte[] data, int len, int extra) {
		CamObj mObj = (CamObj) obj;
		// 297 carries snapshot image data
		if (msgId == 297) {
			// decodeByteArray returns null for data it cannot decode, and then the message is
			// dropped.
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, len);	
			
			if(b == null)
				return;
			// SNAPSHOT is posted only when the regular list accepted the new image for this DID.
			if(IpcamClientActivity.listAdapter.UpdateCameraImage(mObj.getDid(), b))
				MsgHandler.sendEmptyMessage(SNAPSHOT);
			
		} else if (msgId == 256) {
			// This message id posts SNAPSHOT without any image.
			MsgHandler.sendEmptyMessage(SNAPSHOT);
		}
	}
	
	/**
	 * Must run before InitParams, which sets listeners and text on the views assigned here.
	 */
	private void findView()
	{
		back = (ImageButton)findViewById(R.id.back);
		done = (ImageButton)findViewById(R.id.done);
		back.setBackgroundColor(Color.TRANSPARENT);
		done.setBackgroundColor(Color.TRANSPARENT);

		devNameEdit = (EditText)findViewById(R.id.editDevName);
		userEdit = (EditText)findViewById(R.id.editUser);
		pwdEdit = (EditText)findViewById(R.id.editPwd);
		didEdit = (EditText)findViewById(R.id.editDID);
		btnScanId = (TextView)findViewById(R.id.scanID);
		btnSearchCamera = (TextView)findViewById(R.id.btn_searchCamera);
		
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		textview_add_camera = (TextView)findViewById(R.id.textview_add_camera);
		
		guide_relay = (RelativeLayout)findViewById(R.id.guide_line);
		guide_relay.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(AddCameraActivity.this, GuideConnectCameraActivity.class);
				startActivity(intent);
			}
		});

		wired_guide_line = (RelativeLayout) findViewById(R.id.wired_guide_line);
		wired_guide_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AddCameraActivity.this, Wired_Prepare_Camera_Activity.class);
				startActivity(intent);
			}
		});

		scan_code_img = (ImageView) findViewById(R.id.scan_code_img);
		scan_code_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Asks for camera permission first; when it is granted, onRequestPermissionsResult
				// opens the scanner with the same extras.
				if (ContextCompat.checkSelfPermission(AddCameraActivity.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
					PermissionGen.needPermission(AddCameraActivity.this, REQUEST_CAMERA_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA});
				}else{
					Intent intent = new Intent(AddCameraActivity.this, CaptureActivity.class);
					intent.putExtra("camera_option", 7);
					intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
					// Uses request code 0, the same as the scanID button; onActivityResult does
					// not check the code, so both scan paths fill the form the same way.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}

			}
		});
	}

	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.back:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
			
			// Removes a pending updateThread so it cannot post results after the activity
			// finishes.
			if(updateListHandler != null)
				updateListHandler.removeCallbacks(updateThread);
			if (progressdlg != null) {
				progressdlg.dismiss();
			}
			finish();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.done:
			done();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.scanID: {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("camera_option", 7);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		case R.id.btn_searchCamera:
		{
			searchCamera();
			break;
		}
		default:
			break;
		}

	}
	
	/**
	 * The first press searches. Later presses show the cached results again, with a refresh button
	 * that starts a new search.
	 */
	private void searchCamera()
	{
		if(!isSearched)
		{
			isSearched = true;

			startSearch();
		}
		else
		{
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				builder = new AlertDialog.Builder(this);
			}
			else
			{
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
			}
			
			builder.setTitle(getResources().getString(R.string.add_search_result));
			builder.setPositiveButton(getResources().getString(R.string.refresh), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					startSearch();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.str_cancel), null);
			
			builder.setAdapter(listAdapter,new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					Map<String, Object> item = listAdapter.getItemContent(which);
					
					if (item == null) 
					{
						return;
					}
					
					String nick_name = (String) item.get("camera_name");
					String deviceid = (String) item.get("cameraid");
					nDeviceType = (Integer)item.get("device_type");
					devNameEdit.setText(nick_name);
					userEdit.setText("admin");
					pwdEdit.setText("");
					didEdit.setText(deviceid);
				}
			});
			
			builder.show();
		}
	}

	/**
	 * Checks fields in order: a name with no & or ' characters, then an ID, then a user. The
	 * password may be empty. Any failure shows a toast and returns before anything is added.
	 */
	private void done() 
	{
		Intent intent = new Intent(this, MainActivity.class);

		String user = "";
		String pwd = "";
		String dev_name = devNameEdit.getText().toString();
		user = userEdit.getText().toString();

		pwd = pwdEdit.getText().toString();
		String did = didEdit.getText().toString();

		if (dev_name.length() == 0) 
		{
			showToast(R.string.input_camera_name);
			return;

		}else if(containsString(dev_name, "&") || containsString(dev_name, "'")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_limit)+": '   & ", Toast.LENGTH_LONG).show();
			return;
		}
		if (did.length() == 0) 
		{
			showToast(R.string.input_camera_id);
			return;
		}

		if (user.length() == 0) 
		{
			showToast(R.string.input_camera_user);
			return;
		}
		intent.setAction("object.ipcam.client.camerainforeceiver");
		
		// A new camera is sent with option 1, while an edit keeps the value it was opened with.
		if (option == 0xffff) 
		{
			option = 1;
		}
		
		intent.putExtra("camera_option", option);
		// option is never 0xffff by this point, so camera_old_id is always sent; for a new camera
		// it is the initial empty string.
		if(option!=0xffff)
		{
			intent.putExtra("camera_old_id", strOldDID);
		}
		intent.putExtra("camera_name", dev_name);
		intent.putExtra("cameraid", did);
		intent.putExtra("camera_user", user);
		intent.putExtra("camera_pwd", pwd);
		intent.putExtra("camera_type", CameraType);

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
		// Appends a log entry to a file on external storage; the password is written as a fixed
		// mask, not its value.
		filename = "wansview_normal.xml";
		filecontent = "\n[" + new Date(System.currentTimeMillis()) + "][AddCamera] helper:"+add_helper;
		filecontent += "\n[" + new Date(System.currentTimeMillis()) + "][AddCamera] Device info:DID:"+ did+ "-strUser:"+user +"-strPwd:***" +"-strDevName:" +dev_name;
		filecontent += "\n[AddCamera] notifyDataSetChanged before";
		createSDCardXML(filename,filecontent);
		
		
		// The battery list is chosen only when a search has been run and the last picked result
		// had type 3; any other entry goes to the regular list.
		if(isSearched && nDeviceType == 3 ){
			objTmp = IpcamClientActivity.batteryCameraListAdapter.AddCamera(-1, dev_name, did, user, pwd, nDeviceType, 1, "0" ,0, 1, 0xFF, 0,1+"");
			
			if (objTmp != null)
            {
				showToast(R.string.add_success);
				
				objTmp.regAVListener(this);
				// Stores the new row id on the object so later updates, such as the move in
				// MsgHandler, can address the same row.
				long id = addCamera2db(dev_name, did, user, pwd, nDeviceType, 1, "0",  1, 0xFF, 0,1+"");
				objTmp.setDBId(id);
				objTmp.connectDev();
				IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter, IpcamClientActivity.batteryCameraListView);
				IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
            }else{
            	showToast(R.string.double_did_show);
            }
		}else{
			objTmp = IpcamClientActivity.listAdapter.AddCamera(-1, dev_name, did, user, pwd, nDeviceType,1,"0",  0, 1, 0xFF, 0,1+"");
			System.out.println("CameraListAdapter strDid objTmp=" + objTmp);
			if (objTmp != null)
            {
				showToast(R.string.add_success);
				
				objTmp.regAVListener(this);
				long id = addCamera2db(dev_name, did, user, pwd, nDeviceType, 1, "0", 1, 0xFF, 0,1+"");
				objTmp.setDBId(id);
				objTmp.connectDev();
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
            }else{
            	showToast(R.string.double_did_show);
            }
		}
		// MainActivity is started whether or not the adapter accepted the camera.
		startActivity(intent);
		
		
		SharedPreferences preferences = getSharedPreferences(SHARE_ADMIN_NAME, MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		// Stores the user under the DID plus "adminName"; for example, DID "ABC123" uses the key
		// "ABC123adminName".
		editor.putString(did + "adminName", user);
		editor.commit();
	}
	    
    /**
     * xml文件到SD卡
     */
    public static void createSDCardXML(String fileName, String xmlContent) {

       // If external storage is not mounted, the same file call is tried with a fixed message
       // instead. Exceptions are printed, not rethrown.
       if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
           try {
              saveToSDCard(fileName, xmlContent);
           } catch (Exception e) {
              e.printStackTrace();
           }
       }else
       {
           try {
               saveToSDCard(fileName, "sdcard is not exist!");
            } catch (Exception e) {
               e.printStackTrace();
            }
       }
      

    }
    /**
     * xml储存到SD卡
     */
    public static void saveToSDCard(String fileName, String xmlContent) throws Exception {
        try {
           // Opens the file in append mode at the root of external storage, so each call adds to
           // the end instead of overwriting.
           FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory() + "/"+ fileName, true);
           fw.write(xmlContent);
           fw.close();
        } catch (IOException e) {
           e.printStackTrace();
        }
    }
    
    /**
     * Passes all fields to createCamera and returns the row id it produces, which callers store on
     * the CamObj.
     */
    public long addCamera2db(String name, String did, String user, String pwd,
			int devtype, int channel, String pushFunc, int brand, int videoReso, int test,
			String alarmFlag) {
		long id = add_helper.createCamera(name, did, user, pwd, devtype,channel,pushFunc,brand, videoReso, test, alarmFlag);
		return id;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only successful results are handled, and data is read without a null check, so the
    	// scanner must return a cameraid extra.
    	if (resultCode == RESULT_OK) {
    		if (progressdlg!=null) {
    			progressdlg.dismiss();
			}
    		String id = data.getStringExtra("cameraid");
    		didEdit.setText(id);
    		userEdit.setText("admin");
    		// The name comes from the first run of digits in the ID. For example,
    		// "ABCD-123456-EFGH" gives "Cam_123456"; an ID with no digits gives "Cam_".
    		devNameEdit.setText("Cam_"+getNumbers(id));
		}
    }

	/**获取字符串中的数字
	 */
	public static String getNumbers(String content) {
		// Returns only the first run of digits: "AB12CD34" gives "12", and a string with no digits
		// gives "".
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through the back button handler, so the keyboard is hidden,
		// the pending search update is removed and the same animation plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Required by IAVListener but left empty; this activity only reacts to updateMsg.
	 */
	@Override
	public void updateFrameInfo(Object obj, int nWidth, int nHeight) 
	{
	}

	@Override
	public void updateBmpFrame(Object obj, byte[] bmpData, Bitmap bmp) 
	{
	}

	@Override
	public void updateFrameTimestamp(Object obj, long nTimestamp, long nDuration, int nDisplayFrames) 
	{
	}

	@Override
	public void onLANSearch(byte[] data, int length)
	{
		// Parses the raw response and skips devices of type 3, so they never appear in the search
		// list. The list is redrawn later by updateListHandler, not here.
		SEARCH_RESP resp = new SEARCH_RESP(data);
		int nType = resp.getnDeviceType();
		if(nType != 3)
		{
			// Uses the same "Cam_" plus first digits naming as a scanned ID. The adapter's boolean
			// result is not acted on.
			if (listAdapter.AddCamera(resp.getMacAddr(),"Cam_"+getNumbers(resp.getDID()), resp.getDID(), nType)) 
			{
				
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Checks the current permission state rather than grantResults. A refusal with no
		// rationale to show opens a dialog offering the settings screen; a refusal with a
		// rationale does nothing; a grant opens the scanner.
		if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
					NewOrderDialog.show(AddCameraActivity.this, getResources().getString(R.string.exit_show)
							, getResources().getString(R.string.must_open_permission), getResources().getString(R.string.str_cancel)
							, getResources().getString(R.string.str_ok), new OnDialogBtnClickListener() {
						@Override
						public void onLeftClick() {
							NewOrderDialog.dismiss();
						}

						@Override
						public void onRightClick() {
							// Opens this app's details page in system settings, then asks for the
							// permission again.
							Uri packageURI = Uri.parse("package:" + AddCameraActivity.this.getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);

							PermissionGen.needPermission(AddCameraActivity.this, REQUEST_CAMERA_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA});
							NewOrderDialog.dismiss();
						}
					});
				}

			}else{
				Intent intent = new Intent(this, CaptureActivity.class);
				intent.putExtra("camera_option", 7);
				intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			// super is called only for this request code.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
