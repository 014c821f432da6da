/*
 * Collects a camera's name, ID, user and password, either typed, picked from a LAN search or read
 * from a scanned code, and registers the camera with the shared camera lists and the database.
 * When launched with a camera_option extra the screen starts in edit mode with those fields
 * prefilled. A search runs CamObj.startSearchInLAN on a worker thread; onLANSearch feeds type-3
 * responses into listAdapter; after SEARCH_USE_TIME the updateThread runnable stops the search and
 * shows the results dialog. done() validates the fields, adds a CamObj to one of the two list
 * adapters held by IpcamClientActivity, saves it, connects it and starts MainActivity. Events from
 * that connected camera reach updateMsg and then MsgHandler, which may move the camera from the
 * battery list to the main list.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

public class AddBSActivity extends BaseActivity implements OnClickListener ,CallbackService.ILANSearch ,IAVListener {
	final public static int REQUEST_CAMERA_PERMISSION_CODE = 101;
	/**
	 * Message code that updateThread sends to updateListHandler once the search window has ended.
	 */
	public static int SEARCHRESULT_UPDATE_MSG = 1;
	/**
	 * Length of each LAN search in milliseconds, used as the post delay for updateThread.
	 */
	public static int SEARCH_USE_TIME = 3000;
	private EditText devNameEdit = null;
	private EditText userEdit = null;
	private EditText pwdEdit = null;
	private EditText didEdit = null;
	private String strName = "";
	private String strUser ="";
	private String strPwd = "";
	private String strOldDID = "";
	private ImageButton back = null;
	private ImageButton done = null;
	private TextView btnSearchCamera = null;
	private SearchListAdapter listAdapter = null;
	private ProgressDialog progressdlg = null;
	private boolean isSearched=false;
	/**
	 * 0xFFFF is the sentinel for no camera_option extra, meaning add mode; any other value means
	 * edit mode with prefilled fields.
	 */
	private int option = 0xFFFF;
	private int CameraType = 1;
	public final static int SNAPSHOT = 5;
	public RelativeLayout guide_relay=null;
	public LinearLayout linearLayout1 = null;
	public TextView textview_add_camera = null;
	public CamObj objTmp = null;
	public DataBaseHelper add_helper = null;
	public ImageView scan_code_img = null;
	public RelativeLayout wired_guide_line = null;
	/**
	 * Starts at 3 and changes only when a search result is picked; done() uses it with isSearched
	 * to choose the target list.
	 */
	public int nDeviceType = 3;
	public static String filename = "";
	public static String  filecontent = "";
	/**
	 * SharedPreferences file where done() stores the entered user name under the key DID +
	 * "adminName".
	 */
	public static final String SHARE_ADMIN_NAME= "share_admin";
	/**
	 * Posted with a delay to updateListHandler, so it runs on the main thread and can dismiss the
	 * dialog and trigger the results dialog.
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
	 * Runs on the main thread; shows the found cameras, or a toast when there are none.
	 */
	Handler updateListHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			if(msg.what == SEARCHRESULT_UPDATE_MSG )
			{
				listAdapter.notifyDataSetChanged();
				if(listAdapter.getCount()>0)
				{
					AlertDialog.Builder builder =null;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						builder = new AlertDialog.Builder(AddBSActivity.this);
					}
					else
					{
						builder = new AlertDialog.Builder(AddBSActivity.this, AlertDialog.THEME_TRADITIONAL);
					}
					builder.setTitle(getResources().getString(R.string.add_search_result));
					builder.setPositiveButton(getResources().getString(R.string.refresh),
							new DialogInterface.OnClickListener(){

								public void onClick(DialogInterface dialog, int which) 
								{
									startSearch();
								}
								
							}
							);
					builder.setNegativeButton(getResources().getString(R.string.str_cancel),null);
					builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							// Picking a row fills the form with the found name and ID, sets the
							// user to "admin", clears the password and records the device type for
							// done().
							Map<String,Object> camera = listAdapter.getItemContent(which);
							if(camera==null)
							{
								return;
							}
							String cameraname = (String)camera.get("camera_name");
							String did = (String)camera.get("cameraid");
							nDeviceType =  (Integer)(camera.get("device_type"));
							System.out.println("AddBSActivity nDeviceType="+nDeviceType);
							devNameEdit.setText(cameraname);
							userEdit.setText("admin");
							pwdEdit.setText("");
							didEdit.setText(did);
						}
					});
					// Skips showing the dialog when the search ends after the activity has begun
					// finishing.
					if(!AddBSActivity.this.isFinishing())
						builder.show();
				}
				else
				{
					AddBSActivity.this.showToast(R.string.add_search_no);
					// Resetting the flag makes the next search button press start a new search
					// instead of reopening an empty result list.
					isSearched = false;
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_bs);
		add_helper = DataBaseHelper.getInstance(this);
		Intent intent = this.getIntent();
		option = intent.getIntExtra("camera_option", 0xFFFF);
		// Edit mode: the existing camera's values come from the launching intent, and strOldDID
		// keeps the ID before any edit.
		if(0xFFFF!=option)
		{
			strName = intent.getStringExtra("camera_name");
			strOldDID = intent.getStringExtra("cameraid");
			strUser = intent.getStringExtra("camera_user");
			strPwd = intent.getStringExtra("camera_pwd");
		}
		// A single spinner dialog is created here and reused by every search.
		progressdlg = new ProgressDialog(this,AlertDialog.THEME_TRADITIONAL);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setMessage(getString(R.string.searching_tip));
		listAdapter = new SearchListAdapter(this);
		findView();
		InitParams();
		// Registers this activity so each LAN search response arrives in onLANSearch.
		CallbackService.setLANSearchInterface(this);
	}
	
	/**
	 * Must run after findView, because it writes to the views that findView looks up.
	 */
	private void InitParams() {
		if(0xFFFF!=option)
		{
			devNameEdit.setText(strName);
			userEdit.setText(strUser);
			pwdEdit.setText(strPwd);
			didEdit.setText(strOldDID);
		}
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		btnSearchCamera.setOnClickListener(this);
	}

	@Override
	protected void onStop() 
	{
		// Ends any running search and its spinner when the screen leaves the foreground.
		progressdlg.dismiss();
		CamObj.stopSearchInLAN();
		super.onStop();
	}
	/**
	 * Null-tolerant substring check; a null whole string gives false.
	 */
	public static boolean containsString(String whole, String part)
	{
		return (whole != null && whole.contains(part));
	}

	/**
	 * Clears old results and shows the spinner, then searches for SEARCH_USE_TIME. For example, a
	 * press at t=0 collects responses until about t=3000 ms, when updateThread stops the search
	 * and posts the result message.
	 */
	private void startSearch()
	{
		listAdapter.ClearAll();
		progressdlg.setMessage(getString(R.string.searching_tip));
		progressdlg.show();
		Thread searchThread = new Thread(new SearchThread());
		searchThread.start();
		updateListHandler.postDelayed(updateThread, SEARCH_USE_TIME);
	}
	private class SearchThread implements Runnable
	{
		@Override
		public void run() 
		{
			CamObj.startSearchInLAN();
		}
	}
	/**
	 * Receives events from cameras that done() or MsgHandler registered; both handled cases end in
	 * a SNAPSHOT message so the list work runs on the main thread.
	 */
	@Override
	public void updateMsg(Object camera, int msgType, byte[] data, int len,int extra) 
	{
		CamObj cam = (CamObj)camera;
		// 297: snapshot data arrived
		if(msgType == 297) 
		{
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, len);
			// Bytes that do not decode to a bitmap are ignored.
			if(bm==null)
				return;
			boolean isUpdate = false;
			// A SNAPSHOT message is sent only when the main list adapter reports that it updated
			// the image for this camera's ID.
			isUpdate = IpcamClientActivity.listAdapter.UpdateCameraImage(cam.getDid(), bm);
			if(isUpdate)
				MsgHandler.sendEmptyMessage(SNAPSHOT);
		}
		else if(msgType == 256)
		{
			MsgHandler.sendEmptyMessage(SNAPSHOT);
		}
	}
	private void findView()
	{
		back = (ImageButton)findViewById(R.id.back);
		done = (ImageButton)findViewById(R.id.done);
		back.setBackgroundColor(Color.TRANSPARENT );
		done.setBackgroundColor(Color.TRANSPARENT );
		devNameEdit = (EditText)findViewById(R.id.editDevName);
		userEdit = (EditText)findViewById(R.id.editUser);
		pwdEdit = (EditText)findViewById(R.id.editPwd);
		didEdit = (EditText)findViewById(R.id.editDID);
		btnSearchCamera = (TextView)findViewById(R.id.btn_searchCamera);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		textview_add_camera = (TextView)findViewById(R.id.textview_add_camera);
		scan_code_img = (ImageView)findViewById(R.id.scan_code_img);
		// Without camera permission, the request goes through PermissionGen and the flow continues
		// in onRequestPermissionsResult; with permission, the scanner opens and its result returns
		// to onActivityResult.
		scan_code_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ContextCompat.checkSelfPermission(AddBSActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
					PermissionGen.needPermission(AddBSActivity.this, REQUEST_CAMERA_PERMISSION_CODE,
							new String[] {
									Manifest.permission.CAMERA
							}
					);
				else {
					Intent intent = new Intent(AddBSActivity.this,CaptureActivity.class);
					intent.putExtra("camera_option", 7);
					intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
					AddBSActivity.this.startActivityForResult(intent,0);
					AddBSActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Hides the soft keyboard for each of the four input fields before the screen closes.
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);//强制隐藏键盘
			imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
			// Removing the pending updateThread keeps the results dialog from firing after the
			// activity has finished.
			if(updateListHandler!=null){
				updateListHandler.removeCallbacks(updateThread);
			}
			if(progressdlg!=null){
				progressdlg.dismiss();
			}
			finish();
			AddBSActivity.this.overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
			break;
		case R.id.done:
			done();
			AddBSActivity.this.overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
			break;
		// Opens the same scanner as the scan icon, but skips the permission check and the
		// add_camera_type extra.
		case R.id.scanID:
			Intent intent = new Intent(this,CaptureActivity.class);
			intent.putExtra("camera_option", 7);
			this.startActivityForResult(intent,0);
			this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.btn_searchCamera:
			searchCamera();
			break;
		}
	}
	/**
	 * The first press starts a search; later presses reopen the last results, whose Refresh button
	 * starts a new search.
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
			AlertDialog.Builder builder = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				builder = new AlertDialog.Builder(this);
			}
			else
			{
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
			}
			builder.setTitle(getResources().getString(R.string.add_search_result));
			builder.setPositiveButton(getResources().getString(R.string.refresh),
					new DialogInterface.OnClickListener(){

						public void onClick(DialogInterface dialog, int which) 
						{
							startSearch();
						}
						
					}
					);
			builder.setNegativeButton(getResources().getString(R.string.str_cancel),null);
			builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					Map<String,Object> camera = listAdapter.getItemContent(which);
					if(camera==null)
					{
						return;
					}
					String cameraname = (String)camera.get("camera_name");
					String did = (String)camera.get("cameraid");
					nDeviceType =  (Integer)(camera.get("device_type"));
					devNameEdit.setText(cameraname);
					userEdit.setText("admin");
					pwdEdit.setText("");
					didEdit.setText(did);
				}
			});
			builder.show();
		}
	}
	/**
	 * Checks run in this order: name, forbidden characters, ID, then user; the password may be
	 * empty.
	 */
	private void done() 
	{
		Intent intent = new Intent(this, MainActivity.class);
		String name = devNameEdit.getText().toString();
		String user = userEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		String did = didEdit.getText().toString();
		if(name.length()==0)
		{
			showToast(R.string.input_camera_name);
			return;
		}
		// Names containing an apostrophe or ampersand are rejected; for example, "Bob's cam" shows
		// the input limit toast.
		if (containsString(name, "&")||containsString(name, "'"))
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_limit)+": '   & ", Toast.LENGTH_LONG).show();
			return;
		}
		if(did.length()==0)
		{
			showToast(R.string.input_camera_id);
			return;
		}
		if(user.length()==0)
		{
			showToast(R.string.input_camera_user);
			return;
		}
		intent.setAction("object.ipcam.client.camerainforeceiver");
		// Add mode is sent as option 1, so the following check is true in both modes and
		// camera_old_id is always put.
		if(option==0xFFFF)
			option=1;
		intent.putExtra("camera_option", option);
		if(0xFFFF!=option)
			intent.putExtra("camera_old_id", strOldDID);
		intent.putExtra("camera_name", name);
		intent.putExtra("cameraid", did);
		intent.putExtra("camera_user", user);
		intent.putExtra("camera_pwd", pwd);
		intent.putExtra("camera_type", CameraType);
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);//强制隐藏键盘
		imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
		// Only a search-picked device whose type is not 3 goes to the main list; typed, scanned or
		// type-3 entries go to the battery list.
		if(isSearched && nDeviceType !=3){
			
			// A null return is reported as a duplicate ID, and no database row is written for it.
			objTmp = IpcamClientActivity.listAdapter.AddCamera(-1, name, did, user, pwd, nDeviceType, 1, "0",0,1,255,0,1+"");
			if(objTmp!=null){
				showToast(R.string.add_success);
				// Registering this activity routes the camera's events to updateMsg; the new
				// database row id is stored on the object before connecting.
				objTmp.regAVListener(this);
				long id = addCamera2db(name, did, user, pwd, nDeviceType,1,"0",1,255,0,1+"");
				objTmp.setDBId(id);
				objTmp.connectDev();
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
			}else{
				showToast(R.string.double_did_show);
			}
		}else{
			System.out.println("AddBSActivity "+"objTmp="+nDeviceType);
			objTmp = IpcamClientActivity.batteryCameraListAdapter.AddCamera(-1, name, did, user, pwd, nDeviceType, 1, "0",0,1,255,0,1+"");
			if(objTmp!=null){
				showToast(R.string.add_success);
				objTmp.regAVListener(this);
				long id = addCamera2db(name, did, user, pwd, nDeviceType,1,"0",1,255,0,1+"");
				objTmp.setDBId(id);
				objTmp.connectDev();
				// Resizes the battery list view to fit its rows before it redraws.
				IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter, 
						IpcamClientActivity.batteryCameraListView);
				IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
				System.out.println("AddBSActivity "+"IpcamClientActivity.batteryCameraListAdapter=");

			}else{
				showToast(R.string.double_did_show);
			}
		}
		// MainActivity is started whether or not the camera was added; the user name is then
		// saved, for example under the key "ABC123adminName" for ID ABC123.
		startActivity(intent);
		SharedPreferences share_admin = AddBSActivity.this.getSharedPreferences(SHARE_ADMIN_NAME, Activity.MODE_APPEND);
		Editor edi = share_admin.edit();
		edi.putString(did+"adminName", user);
		edi.commit();
	}
	/**
	 * Writes body to a file under external storage when it is mounted; otherwise it writes a fixed
	 * message through the same path, and any exception is only printed.
	 */
	public static void createSDCardXML(String fileName, String body)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			try {
				saveToSDCard(fileName, body);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else
		{
			try {
				saveToSDCard(fileName, "sdcard is not exist!");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * The FileWriter opens in append mode, so repeated calls with the same file name add to the
	 * end of the file.
	 */
	public static void saveToSDCard(String fileName, String body) throws Exception
	{
		FileWriter fw = null;
		try 
		{
			File file = new File(Environment.getExternalStorageDirectory()+"/"+fileName);
			fw = new FileWriter(file,true);
			fw.write(body);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}


	/**
	 * Passes the values to DataBaseHelper.createCamera and returns the new row id, which done()
	 * attaches to the CamObj.
	 */
	public long addCamera2db(String name,String did,String user,String pwd,int type,int channel,String pushFunc,int brand,
			int videoReso,int test,String alarmFlag)
	{
		return add_helper.createCamera(name, did, user, pwd,type,channel,pushFunc,brand,videoReso,test,alarmFlag);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(null!=progressdlg)
				progressdlg.dismiss();
			String did = data.getStringExtra("cameraid");
			didEdit.setText(did);
			userEdit.setText("admin");
			devNameEdit.setText("BS"+"_"+getNumbers(did));
		}
	}
	/**
	 * Returns the first run of digits, or "" when there is none; for example, "AB12CD345" gives
	 * "12", because the loop returns on its first match.
	 */
	public static String getNumbers(String content) {  
	    Pattern pattern = Pattern.compile("\\d+");  
	    Matcher matcher = pattern.matcher(content);  
	    while (matcher.find()) {  
	        return matcher.group(0);  
	    }  
	    return "";  
	}
	/**
	 * On the first SNAPSHOT for a device whose type is not 3, the camera is disconnected, removed
	 * from the battery list and re-added to the main list, keeping its database id. Later
	 * SNAPSHOTs only refresh the main list, and the battery list is resized and redrawn on every
	 * SNAPSHOT.
	 */
	private Handler MsgHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == SNAPSHOT ) {
				System.out.println("alexadd test2");

				if(objTmp.getM_nDeviceType()==3){

		        }else{
		        	enterNum++;
		        if(enterNum<=1){
		        	 objTmp.disconnectDev();
			 		IpcamClientActivity.batteryCameraListAdapter.delCamera(objTmp.getDid());
			 		 IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter, 
			 					IpcamClientActivity.batteryCameraListView);
			 		IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();

					CamObj ipcObj;								
					ipcObj = IpcamClientActivity.listAdapter.AddCamera(-1, objTmp.getName(), objTmp.getDid(), objTmp.getUser(), objTmp.getPwd(), objTmp.getM_nDeviceType(), 0, "0",0,1,255,0,1+"");
					if(ipcObj!=null){
						ipcObj.regAVListener(AddBSActivity.this);
						// The existing database row is updated by ID and reused through setDBId,
						// so this move creates no new row.
						add_helper.updateNVRCamera(objTmp.getDid(),objTmp.m_nDeviceType, objTmp.m_nvr_nMaxChannel);
						long camid = objTmp.getDBId();
						ipcObj.setDBId(camid);
						ipcObj.connectDev();
						IpcamClientActivity.listAdapter.notifyDataSetChanged();
					}else{
						AddBSActivity.this.showToast(R.string.double_did_show);
					}
	            }
	             
	             else{
	            	IpcamClientActivity.listAdapter.notifyDataSetChanged();

	           }
		        }
				IpcamClientActivity. setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter, 
	        			IpcamClientActivity.batteryCameraListView);
				IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();

	        }
		}
	};
	/**
	 * Counts SNAPSHOT messages for devices whose type is not 3; it is never reset, so the list
	 * move happens once per activity instance.
	 */
	public int enterNum = 0;
	/**
	 * The hardware back key goes through the back button handler, so keyboard hiding, callback
	 * removal and dialog dismissal happen there as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			back.performClick();
			return true;
		}
		return super.onKeyDown( keyCode, event);
	}

	@Override
	public void updateFrameTimestamp(Object camera, long timestamp,long duration, int displayFrames) {
	}
	@Override
	public void updateFrameInfo(Object camera, int width, int height) {

	}
	@Override
	public void updateBmpFrame(Object camera, byte[] bmp, Bitmap bitmap) {

	}
	@Override
	public void onLANSearch(byte[] result, int length) {
		SEARCH_RESP resp = new SEARCH_RESP(result);
		int nType = resp.getnDeviceType();
		if(nType ==3){
			if (!listAdapter.AddCamera(resp.getMacAddr(), "BS"+"_"+getNumbers(resp.getDID()), resp.getDID(), nType)) {
				return;
			}
		}
		
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(requestCode == REQUEST_CAMERA_PERMISSION_CODE) {
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AddBSActivity.this);
					builder.setMessage(getResources().getString(R.string.must_open_permission));
					builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri packageURI = Uri.parse("package:" + getPackageName());
							Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(i);
							// Asks for the permission again right after opening the settings
							// screen.
							PermissionGen.needPermission(AddBSActivity.this, REQUEST_CAMERA_PERMISSION_CODE,
									new String[] {
											Manifest.permission.CAMERA
									}
							);
						}
					});
					builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				}
			} else {
				Intent intent = new Intent(AddBSActivity.this,CaptureActivity.class);
				intent.putExtra("camera_option", 7);
				intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
				AddBSActivity.this.startActivityForResult(intent,0);
				AddBSActivity.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
