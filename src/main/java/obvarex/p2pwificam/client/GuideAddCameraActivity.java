/*
 * Collects a camera's name, id, user name and password, then takes one of two paths chosen by the
 * "add_camera_type" extra. On the wireless path it checks the location permission and forwards the
 * fields to the WiFi information screen. On the other path it connects the camera through a CamObj
 * and waits for status callbacks in updateMsg. Those callbacks are relayed through MsgHandler to
 * the UI thread, which saves the camera to the database on success and shows a success or failure
 * dialog with follow-up buttons. objTmp, the progress dialog and the static camera lists on
 * IpcamClientActivity are shared across these steps, and getDataFromOther must run before
 * findView.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;

import obvarex.p2pipcam.db.DataBaseHelper;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

/**
 * Implements IAVListener so that any CamObj registered with regAVListener(this) reports back here.
 * Of those callbacks, only updateMsg does any work.
 */
public class GuideAddCameraActivity extends BaseActivity implements IAVListener {

    public ImageButton guide_back_btn = null;
    /**
     * Filled from the "cameraid" extra to prefill the id field, then replaced by the field's text
     * each time connectCamera runs.
     */
    public String strDID = null;
    public EditText guide_add_did, guide_add_user;
    public EditText  guide_add_pwd = null;
    public EditText  guide_add_name = null;
    public String  str_guide_name, str_guide_did, str_guide_user, str_guide_pwd;
    /**
     * audioHZ, wifiConfig and devType come from the incoming intent and are passed on unchanged on
     * the wireless path. An audioHZ of "2" also swaps the two tip texts.
     */
    public String strDevName, audioHZ, wifiConfig, devType, strUser;
    /**
     * True while the password field shows plain text; flipped each time the eye icon at the right
     * of the field is touched.
     */
    public boolean isShowOrHidePwd = false;
    public Button next_btn = null;
    /**
     * The handler "what" code sent after a snapshot updates a list image; it must stay distinct
     * from 256, the code used for status messages.
     */
    public static final int SNAPSHOT = 5;
    /**
     * Sent to the WiFi information screen as the "camera_type" extra.
     */
    private int CameraType= 1;  //Ipc need 1
    public String strType = null;
    /**
     * The camera currently being connected, shared by connectCamera, MsgHandler and the result
     * dialog buttons. It is null when no attempt is pending, and cancelDialog resets it to null.
     */
    public CamObj objTmp = null;
    
    public DataBaseHelper add_helper=null;
    /**
     * Progress dialog created again on each connectCamera call; the status handling dismisses it.
     */
    public ProgressDialog dialog = null;
    public String strPwd = ""; 
    /**
     * type, maxchannel, ispush and nReceiveNum are passed as they are to AddCamera and
     * addCamera2db; nReceiveNum is sent as text, so 1 becomes "1".
     */
    public int type = 0;
    public int maxchannel = 1;
    String ispush = "0";
    public int nReceiveNum = 1;

    public ConnectResultDialog resultDialog = null;
    public View customView = null;
    public TextView guide_add_camera_tip1,guide_add_camera_tip2 = null;
    public String version = "";
    public String add_camera_type = "";
    /**
     * Counts online reports for a device of type 3. The first report moves the camera into the
     * battery list; any later report only refreshes that list.
     */
    public int enterNum=0;

    /**
     * On each touch-down, hides the soft keyboard when the touch falls outside the focused
     * EditText. The event is always passed on, so normal touch handling still happens.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(ev.getAction() == MotionEvent.ACTION_DOWN) {
    		View v = getCurrentFocus();
    		if (isShouldHideKeyboard(v, ev)) {
    			hideKeyboard(v.getWindowToken());
    		}
    	}
    	return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in window coordinates. The comparisons are strict, so for a field with left 100 and width
	 * 200, x=150 returns false, while x=100 (on the edge) or x=350 returns true.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
			+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
			// 点击EditText的事件，忽略它。
			return false;
			} else {
			return true;
			}
		}	
			// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨这球选择其他的焦点
		return false;
	}
	
	/**
	 * A null token means there is no window to hide the keyboard from, so nothing is done.
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}	

    /**
     * Android requires requestWindowFeature before setContentView. getDataFromOther runs before
     * findView because findView reads strDID and audioHZ.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDataFromOther();
        setContentView(R.layout.guide_add_camera);
        findView();
    }

    /**
     * Returns false for a null s instead of throwing; used to reject names that contain & or '.
     */
    public static boolean containsString(String s, String subString) {  
        if (s != null) {  
        	return s.contains(subString);  
        } else {  
        	return false;  
        }  
    }    
    
    /**
     * Binds the widgets and prefills the id field. It also assigns the result dialog's button and
     * text fields from its inflated view. This must happen before the dialog is first shown,
     * because ConnectResultDialog.onCreate attaches listeners to those fields.
     */
    public void findView() {
        guide_back_btn = (ImageButton) findViewById(R.id.guide_add_camera_back);
        guide_back_btn.setBackgroundColor(Color.TRANSPARENT);
        guide_add_did = (EditText) findViewById(R.id.guide_add_did);
        guide_add_user = (EditText) findViewById(R.id.guide_add_user);
        guide_add_pwd = (EditText) findViewById(R.id.guide_add_pwd);
        guide_add_name = (EditText) findViewById(R.id.guide_add_name);
        next_btn = (Button) findViewById(R.id.next_btn);
        guide_add_did.setText(strDID);
        
        // Database helper used by addCamera2db and by the battery-camera update in the status
        // handler.
        add_helper = DataBaseHelper.getInstance(GuideAddCameraActivity.this);
        resultDialog = new ConnectResultDialog(this);
    	customView = resultDialog.getCustomView();
    	resultDialog.okBtn = (Button)customView.findViewById(R.id.success_ok_btn);
    	resultDialog.cancelsuccessBtn =  (Button)customView.findViewById(R.id.success_cancel_btn);
    	resultDialog.tryBtn = (Button)customView.findViewById(R.id.fail_try_again_btn);
    	resultDialog.cancelfailBtn =(Button) customView.findViewById(R.id.fail_cancel_btn);
    	resultDialog.fail_reson_text=(TextView)customView.findViewById(R.id.fail_reason);
    	resultDialog.success_line=(LinearLayout) customView.findViewById(R.id.success_line);
    	resultDialog.fail_line=(LinearLayout) customView.findViewById(R.id.fail_line);
    	resultDialog.reson_discribe_text=(TextView)customView.findViewById(R.id.reason_discribe);
    	
    	guide_add_camera_tip1 = (TextView) findViewById(R.id.guide_add_camera_tip1);
    	guide_add_camera_tip2 = (TextView) findViewById(R.id.guide_add_camera_tip2);
    	// The null check keeps a missing "obtain_audiohz" extra on the default tips.
    	if(audioHZ!=null && audioHZ.equals("2")){
    	    guide_add_camera_tip1.setText(getResources().getString(R.string.bs_information_tip1));
    	    guide_add_camera_tip2.setText(getResources().getString(R.string.bs_information_tip2));
    	}

        // Opens the preparation screen that matches the current path, without calling finish on
        // this activity.
        guide_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent;
            	if(add_camera_type!=null && add_camera_type.equals("turn_wireless_camera_activity")){
                	intent = new Intent(GuideAddCameraActivity.this, GuideConnectCameraActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(GuideAddCameraActivity.this, Wired_Prepare_Camera_Activity.class);
                    startActivity(intent);
                }
            }
        });

        // The wireless path validates the name and the permission and then hands off to another
        // screen. Every other value of add_camera_type, including null, connects here through
        // connectCamera.
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	
                if(add_camera_type!=null && add_camera_type.equals("turn_wireless_camera_activity")){
                	str_guide_name = guide_add_name.getText().toString();
                	str_guide_did = guide_add_did.getText().toString();
                	str_guide_user = guide_add_user.getText().toString();
                	str_guide_pwd = guide_add_pwd.getText().toString();
                    if (str_guide_name.equals("") || str_guide_name == null) {
                        showToast(R.string.device_name_not_null);
                        return;
                    }
                    // A name containing & or ' is rejected; the toast names both characters.
                    if (containsString(str_guide_name,"&") ||containsString(str_guide_name,"\'")){
                    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_limit) + ": '   & ", Toast.LENGTH_LONG).show();
                    	return;
                    }
                    // When the permission is missing it is only requested, and nothing navigates.
                    // The user has to press next again once it is granted, because
                    // onRequestPermissionsResult never starts the next screen.
                    if (ContextCompat.checkSelfPermission(GuideAddCameraActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        //没有权限，申请权限
                        PermissionGen.needPermission(GuideAddCameraActivity.this, REQUEST_FINE_LOCATION_CODE, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                        });
                    }else{
	                    // Sends the text fields as entered, together with the intent values read
	                    // in getDataFromOther.
	                    Intent intent = new Intent(GuideAddCameraActivity.this, GuideWiFiInformationActivity.class);
	                    intent.putExtra("camera_name", str_guide_name);
	                    intent.putExtra("cameraid", str_guide_did);
	                    intent.putExtra("camera_user", str_guide_user);
	                    intent.putExtra("camera_pwd", str_guide_pwd);
	                    intent.putExtra("camera_type", CameraType);
	                    intent.putExtra("device_version_type", version);
	                    intent.putExtra("obtain_audiohz", audioHZ);
	                    intent.putExtra("obtain_wificonfig", wifiConfig);
	                    intent.putExtra("obtain_devtype", devType);
	                    startActivity(intent);
                    }
                }else{
                    connectCamera();
                }
            }
        });
        // Toggles the password between masked and plain text when a touch-up lands on the
        // right-hand icon. It returns false so the EditText still handles the touch for focus and
        // the cursor.
        guide_add_pwd.setOnTouchListener(new View.OnTouchListener() 
        {
            //getCompoundDrawables()返回一个大小为4的数组来表示左(0),上(1)，右(2)，下(3)方的图片，如果哪个方向没有设置就为空
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// getCompoundDrawables returns left, top, right and bottom in that order; index 0
				// is the left icon and index 2 the right.
				Drawable drawablepwdtemp = guide_add_pwd.getCompoundDrawables()[0];
				Drawable drawableRight =  guide_add_pwd.getCompoundDrawables()[2];//右边
				// Without a right icon there is nothing to toggle.
				if (null == drawableRight) {
					return false;
				}
				if(event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// A hit counts when x is beyond width minus right padding minus icon width. For
				// example, width 600, padding 20 and icon 48 accept x greater than 532.
				if (event.getX() > guide_add_pwd.getWidth()- guide_add_pwd.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
					// The left icon is replaced by a placeholder with bounds set, because
					// setCompoundDrawables draws only drawables whose bounds have been given.
					drawablepwdtemp = getResources().getDrawable(R.drawable.null_placeholder);
					drawablepwdtemp.setBounds(0, 0, drawablepwdtemp.getMinimumWidth(), drawablepwdtemp.getMinimumHeight());

					if(isShowOrHidePwd) // 显示为明文时点击图片，图片上的“默认掩码”字样隐藏该对象 
					{
						drawableRight  = getResources().getDrawable(R.drawable.passwd_off);
						// The right icon's bounds are 20 pixels wider than its minimum, which also
						// widens the hit area used in the check above.
						drawableRight .setBounds(0, 0,drawableRight .getMinimumWidth()+20, drawableRight .getMinimumHeight());
						guide_add_pwd.setCompoundDrawables(drawablepwdtemp, null, drawableRight, null);
						guide_add_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
						isShowOrHidePwd = false;
					}
					else
					{
						drawableRight  = getResources().getDrawable(R.drawable.passwd_on);
						drawableRight .setBounds(0, 0,drawableRight .getMinimumWidth()+20, drawableRight .getMinimumHeight());
						guide_add_pwd.setCompoundDrawables(drawablepwdtemp, null, drawableRight, null);
						guide_add_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 设置 为明文EditText
						isShowOrHidePwd = true;
					}
				}
				return false;
			}       
        });
    }
    
    /**
     * Any missing extra leaves its field null. A null add_camera_type leads to the connect path in
     * the next button and the wired screen in the back button.
     */
    public void getDataFromOther() {
        Intent intent = getIntent();
        strType = intent.getStringExtra("turn_activity");
        add_camera_type = intent.getStringExtra("add_camera_type");
        strDID = intent.getStringExtra("cameraid");
        audioHZ = intent.getStringExtra("obtain_audiohz");
        wifiConfig = intent.getStringExtra("obtain_wificonfig");
        devType = intent.getStringExtra("obtain_devtype");
        strDID = intent.getStringExtra("cameraid");
    }

    /**
     * Checks, in order, that the name is present, that it has no & or ', that the id is present
     * and that the user is present; the password may be empty. It then shows progress and starts
     * connecting. The outcome arrives later as status messages through updateMsg and MsgHandler.
     */
    public void connectCamera() {
    	strDevName=guide_add_name.getText().toString();
    	strUser=guide_add_user.getText().toString();
    	strPwd=guide_add_pwd.getText().toString();
    	strDID=guide_add_did.getText().toString();
        if(strDevName.length() == 0) {
            showToast(R.string.input_camera_name);
            return;
        }
        
        if (containsString(strDevName,"&") ||containsString(strDevName,"\'")){
        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_limit) + ": '   & ", Toast.LENGTH_LONG).show();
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

        // Touching outside does not close the dialog; it stays up until a status message or
        // disconnectResponse dismisses it.
        dialog = new ProgressDialog(GuideAddCameraActivity.this);
        dialog.setMessage(getResources().getString(R.string.wired_connecting_camera));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Reuses a camera already in the shared list that has the same id. Each match is
        // disconnected, re-registered, given the new credentials and reconnected, and objTmp ends
        // up holding the last match.
        if (IpcamClientActivity.ms_arrCamObjs != null) {
        	//先查找是否存在此id对象
        	for (int i = 0; i < IpcamClientActivity.ms_arrCamObjs.size(); i++) {
	            if (strDID.equals(IpcamClientActivity.ms_arrCamObjs.get(i).getDid())) {
	            	objTmp = IpcamClientActivity.ms_arrCamObjs.get(i);
	            	if(objTmp!=null){
		        		objTmp.disconnectDev();
		        		objTmp.regAVListener(this);
		        		objTmp.setDid(strDID);
		            	objTmp.setPwd(strPwd);
		            	objTmp.setUser(strUser);
		            	objTmp.connectDev();
	            	}
	            	
	            }
            }
        }
        // Creates a new camera only when no existing one was found. A null return from AddCamera
        // is reported with the duplicate-id message and closes the progress dialog.
        if (objTmp == null && IpcamClientActivity.listAdapter != null) {
        	type = 0;
    		objTmp = IpcamClientActivity.listAdapter.AddCamera(
  					  -1, strDevName, strDID, strUser, strPwd, type,
  					  maxchannel, ispush, 0, 1, 255, 0, ""+nReceiveNum);
    		if(objTmp!=null){    			
        		objTmp.regAVListener(this);
        		objTmp.connectDev();
    		}else{
                showToast(R.string.double_did_show);
                dialog.dismiss();
            }
        }
    }
    
    /**
     * Writes the camera row through the helper and returns its id as a long, which callers store
     * with setDBId.
     */
    public long addCamera2db(String strName, String strDevID, String strUser, String strPwd, int type, int maxchannel, String ispush, int brand, int videoReso, int test, String alarmFlag)
    {
        return add_helper.createCamera(strName, strDevID, strUser, strPwd, type, maxchannel, ispush, brand, videoReso, test, alarmFlag);
    }
    
    @Override
    public void updateFrameInfo(Object camera, int width, int height) {

    }

    /**
     * Does no view work itself. Status and snapshot events are posted to MsgHandler, which was
     * created on the main thread when the activity was built, so its handleMessage runs there.
     */
    @Override
    public void updateMsg(Object camera, int type, byte[] msg, int len, int extra) {
        CamObj obj = (CamObj) camera;
        if (type == 297) { // 截图通知
        	// Undecodable snapshot bytes give a null bitmap and are ignored. The list is refreshed
        	// only when UpdateCameraImage reports that a list image was changed.
        	Bitmap bmpSs = BitmapFactory.decodeByteArray(msg, 0, len);
            if (bmpSs == null) return;
            if (IpcamClientActivity.listAdapter.UpdateCameraImage(obj.getDid(), bmpSs)) {
                MsgHandler.sendEmptyMessage(SNAPSHOT);
            }
        }else if(type == 256){ // 状态通知
        	// The camera goes along as msg.obj, but the handler reads the status from objTmp.
        	Message msgUI = MsgHandler.obtainMessage();
            msgUI.what = type;
            msgUI.obj = obj;            
            MsgHandler.sendMessage(msgUI);
        }
    }

    @Override
    public void updateFrameTimestamp(Object camera, long timestamp, long duration,
            int displayFrames) {
    }

    @Override
    public void updateBmpFrame(Object camera, byte[] frame, Bitmap bmp) {
    }

    /**
     * Turns status messages for objTmp into the success or failure dialog, and snapshot messages
     * into a list refresh.
     */
    private Handler MsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SNAPSHOT:
                	IpcamClientActivity.listAdapter.notifyDataSetChanged();
                    break;
                case 256:
                	// Status messages that arrive after cancelDialog has cleared objTmp are
                	// dropped.
                	if(objTmp!=null){
	            	    // When isBrand is false the attempt fails with the cannot-connect reason,
	            	    // whatever the status is. The text is set after show and appears in the
	            	    // open dialog.
	            	    if (!objTmp.isBrand()){
	                	    disconnectResponse();
	                		resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_cannot_connect));
	                		break;
	            		}
	               	    int status = objTmp.getStatus();
	               	    if (status == 11) // 在线
	               	    {
	               	    	// A type 3 device goes to the battery camera list; any other online
	               	    	// device stays in the regular list.
	               	    	if (objTmp.getM_nDeviceType()==3){
	               	    		enterNum++;
	               	    		//多次点击同一个did
	               	    		if (enterNum>1){
	               	    			IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter, IpcamClientActivity.batteryCameraListView);
	               	    			IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
	               	    		}else{
	               	    			//disconnectResponse时未删除的对象
	               	    			objTmp.disconnectDev();
	               	    			IpcamClientActivity.listAdapter.delCamera(objTmp.getDid());
	               	    			//类型为电池机
	                		        CamObj oBatCamera=IpcamClientActivity.batteryCameraListAdapter.AddCamera(-1, objTmp.getName(), objTmp.getDid(), objTmp.getUser(), objTmp.getPwd(), objTmp.getM_nDeviceType(),
	                    	                                            			   0, "0", 0, 1, 255, 0, "1");
	                        	            if (oBatCamera != null){
	                        	            	oBatCamera.regAVListener(GuideAddCameraActivity.this);
	                        	            	// The database row takes its values from the fields
	                        	            	// captured in connectCamera, not from objTmp's
	                        	            	// getters.
	                        	            	oBatCamera.setDBId(addCamera2db(strDevName, strDID, strUser, strPwd, type, maxchannel, ispush, 1, 255, 0, ""+ nReceiveNum));
	                        	            	//电池机类型，数据库更新设备类型和最大通道数量
	                        	    			add_helper.updateNVRCamera(objTmp.getDid(), objTmp.m_nDeviceType, objTmp.m_nvr_nMaxChannel);
	                        	            	oBatCamera.connectDev();
	                        	            	//显示在BatterycameraListView
	                        	            	IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter, IpcamClientActivity.batteryCameraListView);
		                 		                IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
		                 		                // With objTmp pointing at the battery entry, the OK
		                 		                // button looks up its index through
		                 		                // getBatteryDBidBy.
		                 		                objTmp = oBatCamera;
	                        	            } else showToast(R.string.double_did_show);
	               	    		}
	               	    		// Both type 3 sub-branches end by dismissing progress and showing
	               	    		// the success layout.
	               	    		dialog.dismiss();
	               	    		IpcamClientActivity.listAdapter.notifyDataSetChanged();
	               	    		resultDialog.fail_line.setVisibility(View.GONE);
	               	    		resultDialog.success_line.setVisibility(View.VISIBLE);
	               	    		resultDialog.fail_reson_text.setVisibility(View.GONE);
	               	    		resultDialog.reson_discribe_text.setText(getResources().getString(R.string.wired_camera_connect_success_ask));
	               	    		resultDialog.show();

	               	    	}else{
	               	    	  dialog.dismiss();
	               	    	  if (objTmp.getDBId() < 0) { // saved once, not again for each status message that finds it online
	               	    	      long columnId = addCamera2db(strDevName, strDID, strUser, strPwd, type, maxchannel, ispush, 1, 255, 0, ""+ nReceiveNum);
	               	    	      objTmp.setDBId(columnId);
	               	    	  }
	               	    	  IpcamClientActivity.listAdapter.notifyDataSetChanged();
	              			  // The alarm screen's adapter is refreshed only if it exists.
	              			  if (AlarmActivity.listAdapter != null) {
	              				AlarmActivity.listAdapter.notifyDataSetChanged();
	              			  }
                    	      resultDialog.fail_line.setVisibility(View.GONE); 
                    	      resultDialog.success_line.setVisibility(View.VISIBLE);
                    	      resultDialog.fail_reson_text.setVisibility(View.GONE); 
                    	      resultDialog.reson_discribe_text.setText(getResources().getString(R.string.wired_camera_connect_success_ask));
                    	      // The dialog is not shown once the activity is finishing, because
                    	      // showing a dialog on a window that is closing can throw.
                    	      if(resultDialog != null && !isFinishing()) resultDialog.show();
	               	    	}
	               	    }
	               	    else if (status == 3)
	               	    {
	               	    	disconnectResponse();
	               		    resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_connect_failed));
	               		    
	               	    }
	               	    else if (status == 4)
	               	    {
	               	    	disconnectResponse();
	               		    resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_disconnect));

	               	    }
	               	    else if (status == 5)
	               	    {
	               	    	disconnectResponse();
	               		    resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_invalid_id));

	               	    }
	               	    else if (status == 7)
	               	    {
	               	    	disconnectResponse();
	               		    resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_connect_timeout));
	               	    }
	               	    else if (status == 8)
	               	    {
	               	    	disconnectResponse();
	               		    resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_connect_log_errer));
	               	    }
	               	    else if (status == 10)
	               	    {
	               	    	disconnectResponse();
	               		    resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_exceedmaxuser));
	               	    }
	               	    else if (status == 6)
	               	    {
	               	    	disconnectResponse();
	               		    resultDialog.fail_reson_text.setText(getResources().getString(R.string.device_not_on_line));
	               	    }
                	}
               	break;  
            }
            
        }
    };
    
    /**
     * Switches the result dialog to its failure layout and shows it, unless the activity is
     * finishing; callers set the specific reason afterwards. It always unregisters the listener,
     * so later status messages from this camera stop arriving. It does not disconnect the device
     * or clear objTmp; cancelDialog does that.
     */
    public void disconnectResponse()
    {
    	if(!isFinishing()){
    		dialog.dismiss();
     	    resultDialog.fail_line.setVisibility(View.VISIBLE);
     	    resultDialog.success_line.setVisibility(View.GONE);
     	    resultDialog.fail_reson_text.setVisibility(View.VISIBLE);
     	    resultDialog.reson_discribe_text.setText(getResources().getString(R.string.wired_camera_connect_fail_ask));
     	    resultDialog.show();
    	}
 	    if(objTmp!=null) objTmp.unregAVListener(this);
    }
  
    /**
     * A single dialog whose success and failure rows the activity switches between before each
     * show. Its button and text fields are assigned from outside, in findView.
     */
    class ConnectResultDialog extends Dialog{
    	//需要重写按钮的点击事件onClick
    	public Button okBtn, cancelsuccessBtn, tryBtn, cancelfailBtn = null;
        Context context;
        private View customView;
       
        public TextView reson_discribe_text = null;
        public TextView fail_reson_text = null;
        public LinearLayout success_line = null;
        public LinearLayout fail_line = null;
        
        /**
         * Inflates the layout at construction, so getCustomView returns its child views before the
         * first show.
         */
        public ConnectResultDialog(Context context) {
            super(context);
            this.context = context;
            customView = LayoutInflater.from(context).inflate(R.layout.wired_connecting_camera_dialog, null);;
        }
  
        public ConnectResultDialog(Context context, int theme) {
            super(context, theme);
        }
  
        public View findViewById(int id){
            return super.findViewById(id);
        }
  
        public View getCustomView(){
            return customView;
        }
  
        /**
         * Runs on the first show. This is where the listeners are attached, so all four button
         * fields must already be set.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(customView);
            
            okBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the WiFi settings screen for the camera. The index comes from the
					// battery list for device type 3 and from the regular list otherwise.
					dismiss();
					Intent intent = new Intent(GuideAddCameraActivity.this, Wired_Setting_WiFi_Info_Activity.class);
					int id = objTmp.getM_nDeviceType() == 3 ? IpcamClientActivity.getBatteryDBidBy(objTmp) : IpcamClientActivity.getDBidBy(objTmp);
					intent.putExtra("camobj_index", id);
		            startActivity(intent);
				}
            	
            });
            cancelsuccessBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					// Leaves the add flow for the main screen.
					Intent intent = new Intent(GuideAddCameraActivity.this, MainActivity.class);
		            startActivity(intent);
				}
            	
            });           
            tryBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Drops the current camera before reconnecting, so connectCamera searches
					// again and may create a new object.
					cancelDialog();
					connectCamera();
				}
            	
            });
            cancelfailBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cancelDialog();
				}
            	
            });
        }
        /**
         * Dismisses the dialog and, if a camera is pending, unregisters, disconnects and removes
         * it from the shared list, then clears objTmp so that later status messages are ignored.
         */
        public void cancelDialog(){
        	dismiss();
        	if(objTmp!=null){
        		objTmp.unregAVListener(GuideAddCameraActivity.this);
        		objTmp.disconnectDev();
        		IpcamClientActivity.ms_arrCamObjs.remove(objTmp);
        		objTmp = null;
        	}
        }
    }
    
   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key does the same as the on-screen back button.
            guide_back_btn.performClick();
        }
        // Returns true for back, so the default finish does not run; other keys go to the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 获取权限回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the location permission is still denied and no rationale should be shown, a dialog
        // offers to open the app's settings page. A grant here does not move on; the user presses
        // next again.
        switch (requestCode){
            case GuideAddCameraActivity.REQUEST_FINE_LOCATION_CODE:
                if ((ContextCompat.checkSelfPermission(GuideAddCameraActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))){
                    //Dialog提示打开权限再回到应用
                    AlertDialog.Builder dialog = new AlertDialog.Builder(GuideAddCameraActivity.this);
                    dialog.setMessage(getResources().getString(R.string.must_open_location_permission));
                    dialog.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "package:" URI opens the details page of this app.
                            Uri packageUri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                            startActivity(intent);
                            // Requests the permission again straight after opening the settings
                            // screen.
                            PermissionGen.needPermission(GuideAddCameraActivity.this, GuideAddCameraActivity.REQUEST_FINE_LOCATION_CODE, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            });
                        }
                    });
                    dialog.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                }
                // Passes the result on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * The request code is used both when asking for the permission and in the switch of
     * onRequestPermissionsResult, so the two must match.
     */
    public static final int REQUEST_FINE_LOCATION_CODE = 104; //获取ACCESS_FINE_LOCATION 权限请求码

 }
