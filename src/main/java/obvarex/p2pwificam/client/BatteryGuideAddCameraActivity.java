/*
 * Guides the user through adding a battery camera by collecting a name, DID, user and password. It
 * then either forwards these to the Wi-Fi information step or connects to the device and records
 * it. onCreate reads the launching intent's extras before inflating the layout, and findView then
 * wires the fields, the buttons and a reusable result dialog. A connection attempt reuses the
 * shared CamObj with the same DID from IpcamClientActivity.ms_arrCamObjs, or adds a new one, and
 * registers this activity as its listener. Status callbacks arrive in updateMsg, pass through
 * MsgHandler and end in the result dialog's success or failure layout; only status 11 saves the
 * camera to the database.
 */
package obvarex.p2pwificam.client;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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

import wansview.p2pwificam.client.R;

/**
 * Also acts as the IAVListener for whichever CamObj it connects; only updateMsg does any work, and
 * the three frame callbacks at the end are empty.
 */
public class BatteryGuideAddCameraActivity extends BaseActivity implements IAVListener {

	public ImageButton guide_back_btn = null;
	public String strDID = null;
	public EditText guide_add_did;
	public EditText guide_add_user;
	public EditText guide_add_pwd = null;
	public String str_guide_pwd = null;
	public boolean isShowOrHidePwd = false;
	public EditText guide_add_name;
	public Button next_btn = null;
	public String str_guide_did;
	public String str_guide_user;
	public String str_guide_name;
	/**
	 * Sent to the next step as camera_type; fixed at 1 here.
	 */
	private int CameraType = 1;
	public String strType = null;
	/**
	 * Camera currently being connected, shared with IpcamClientActivity.ms_arrCamObjs. It is
	 * cleared only in cancelDialog, which also removes it from that list; while it is non-null,
	 * connectCamera creates no new object.
	 */
	public CamObj objTmp = null;
	public DataBaseHelper add_helper = null;
	public ProgressDialog dialog = null;
	public String strDevName;
	public String strUser;
	public String strPwd = "";
	/**
	 * type, maxchannel, ispush and nReceiveNum go unchanged both to AddCamera and to the database
	 * row, so the two records agree; nReceiveNum is passed as its string form, "1".
	 */
	public int type = 0;
	public int maxchannel = 1;
	String ispush = "0";
	public int nReceiveNum = 1;
	public ConnectResultDialog resultDialog = null;
	public View customView = null;
	/**
	 * Result dialog shown after a connection attempt: success_line offers going on to Wi-Fi
	 * settings or back to MainActivity, and fail_line offers retry or cancel. Its button fields
	 * are set from outside by findView and must be assigned before the first show, because
	 * onCreate attaches listeners to them.
	 */
	class ConnectResultDialog extends Dialog {
		Context context;
		private View customView;
		public Button okBtn;
		public Button cancelsuccessBtn ;
		public Button tryBtn ;
		public Button cancelfailBtn = null;	
		public TextView fail_reson_text ;	
		public TextView reson_discribe_text = null;
		public LinearLayout success_line;
		public LinearLayout fail_line = null;
		/**
		 * Inflates wired_connecting_camera_dialog up front so findView can look up its children
		 * through getCustomView before the dialog is ever shown.
		 */
		public ConnectResultDialog(Context context) {
			super(context);
			this.context = context;
			customView = LayoutInflater.from(context).inflate(R.layout.wired_connecting_camera_dialog, null);
		}
		/**
		 * Leaves customView null; findView uses the one-argument constructor instead.
		 */
		public ConnectResultDialog(Context context, int theme) {
			super(context, theme);
		}
		
		@Override
		public View findViewById(int id) {
			return super.findViewById(id);
		}

		public View getCustomView() {
			return customView;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because Android rejects window feature requests
			// once content has been set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.setContentView(customView);
			okBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// setDBId on success ties objTmp to its new row, so
					// IpcamClientActivity.getDBidBy can give the settings screen its index. The
					// listener was already unregistered, but the connection was left open.
					dismiss();
					Intent intent = new Intent(BatteryGuideAddCameraActivity.this,Wired_Setting_WiFi_Info_Activity.class);
					intent.putExtra("camobj_index", IpcamClientActivity.getDBidBy(objTmp));
					startActivity(intent);
				}
			});
			cancelsuccessBtn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					Intent intent = new Intent(BatteryGuideAddCameraActivity.this,MainActivity.class);
					startActivity(intent);
				}
			});
			// Retry tears down the previous object first, so connectCamera finds no entry for the
			// DID and creates a fresh one through AddCamera.
			tryBtn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					cancelDialog();
					connectCamera();
				}
			});
			cancelfailBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelDialog();				
				}
			});
		}
		
		/**
		 * Ends an attempt fully: stops callbacks, drops the device connection and removes the
		 * object from the shared list before clearing objTmp. A second call only dismisses, since
		 * objTmp is then null.
		 */
		public void cancelDialog() {
			dismiss();
			if( objTmp != null){
				objTmp.unregAVListener(BatteryGuideAddCameraActivity.this);
				objTmp.disconnectDev();
				IpcamClientActivity.ms_arrCamObjs.remove(objTmp);
				objTmp = null;
			}
			
		}
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        //设置标题窗口效果  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Extras must be read before findView, which fills the DID field from strDID.
		getDataFromOther();
		setContentView(R.layout.battery_guide_add_camera);
		findView();
    }
	@Override
	protected void onDestroy() {
		// Only stops callbacks; the connection and the entry in ms_arrCamObjs are left as they
		// are.
		if(objTmp!=null){
			objTmp.unregAVListener(this);
		}
		super.onDestroy();
	}
	/**
	 * Null content gives false rather than throwing; for example ("cam&1", "&") gives true and
	 * (null, "&") gives false.
	 */
	public static boolean containsString(String content,String character){
        if (content != null) {
            return content.contains(character);
        }
        return false;
    }
	
	public  String version = "" ;
	public String add_camera_type = "";
	public void findView(){
		guide_back_btn = (ImageButton)findViewById(R.id.guide_add_camera_back);
		guide_back_btn.setBackgroundColor(Color.TRANSPARENT);
		guide_add_did = (EditText)findViewById(R.id.guide_add_did);
		guide_add_user = (EditText)findViewById(R.id.guide_add_user);
		guide_add_pwd = (EditText)findViewById(R.id.guide_add_pwd);
		guide_add_name = (EditText)findViewById(R.id.guide_add_name);
		next_btn = (Button)findViewById(R.id.next_btn);
		guide_add_did.setText(strDID);
		add_helper = DataBaseHelper.getInstance(this);
		// Created once and reused for every attempt; its children are looked up through the
		// inflated view because the dialog has no content until its own onCreate runs.
		resultDialog = new ConnectResultDialog(this);
		customView = resultDialog.getCustomView();
		resultDialog.okBtn = (Button) customView.findViewById(R.id.success_ok_btn);
		resultDialog.cancelsuccessBtn = (Button) customView.findViewById(R.id.success_cancel_btn);
		resultDialog.tryBtn = (Button) customView.findViewById(R.id.fail_try_again_btn);
		resultDialog.cancelfailBtn = (Button) customView.findViewById(R.id.fail_cancel_btn);
		resultDialog.fail_reson_text = (TextView) customView.findViewById(R.id.fail_reason);
		resultDialog.success_line = (LinearLayout) customView.findViewById(R.id.success_line);
		resultDialog.fail_line = (LinearLayout) customView.findViewById(R.id.fail_line);
		resultDialog.reson_discribe_text = (TextView) customView.findViewById(R.id.reason_discribe);
		guide_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BatteryGuideAddCameraActivity.this.finish();
				
			}		
		});
		
		// The next step does not connect. It checks only that the name is non-empty and free of &
		// and ', then hands the typed values and the three obtain_* extras from the launching
		// intent to BatteryGuideWiFiInformationActivity unchanged. DID, user and password are not
		// checked here.
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				str_guide_name = guide_add_name.getText().toString();
				str_guide_did = guide_add_did.getText().toString();
				str_guide_user = guide_add_user.getText().toString();
				str_guide_pwd = guide_add_pwd.getText().toString();
				/**
				 * 我需要在这里对用户输入的摄像机名称进行判断（不能为"&"和"'"）
				 */
				if(!str_guide_name.equals("") && str_guide_name!=null){
					if(containsString(str_guide_name, "&") || containsString(str_guide_name, "'")){
						Toast.makeText(getApplicationContext(), 
								getResources().getString(R.string.input_limit) + ": '   & ", Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(BatteryGuideAddCameraActivity.this,BatteryGuideWiFiInformationActivity.class);	
					intent.putExtra("camera_name",str_guide_name);
					intent.putExtra("cameraid", str_guide_did);
					intent.putExtra("camera_user", str_guide_user);
					intent.putExtra("camera_pwd", str_guide_pwd);	
					intent.putExtra("camera_type", CameraType);
					intent.putExtra("obtain_audiohz", audioHZ);
					intent.putExtra("obtain_wificonfig", wifiConfig);
					intent.putExtra("obtain_devtype", devType);
					startActivity(intent);
				}else{
					showToast(R.string.device_name_not_null);
				}
			}
		});
		// Toggles password visibility when a tap ends on the right compound drawable. With a width
		// of 600, right padding of 20 and an icon 40 wide, any ACTION_UP with x above 540 counts.
		// Returning false in every case lets the EditText still handle the touch for focus and
		// cursor.
		guide_add_pwd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				guide_add_pwd.getCompoundDrawables();
				Drawable drawableRight = guide_add_pwd.getCompoundDrawables()[2];
				if(drawableRight == null){
		            return false;
		        }
		        if(event.getAction() != MotionEvent.ACTION_UP){
		            return false;
		        }
		        if(event.getX() > guide_add_pwd.getWidth() - guide_add_pwd.getPaddingRight() - drawableRight.getIntrinsicWidth()){
		        	// The left slot is refilled with a placeholder at its natural size each time,
		        	// because setCompoundDrawables replaces all four slots.
		        	Drawable drawable = getResources().getDrawable(R.drawable.null_placeholder);
			           drawable.setBounds(0, 0,
	                       drawable.getMinimumWidth(), drawable.getMinimumHeight());
		        	// true means the text is currently shown: this branch hides it and switches to
		        	// passwd_off, and the other branch does the reverse.
		        	if(isShowOrHidePwd ){
		        		Drawable drawableOffRight = getResources().getDrawable(R.drawable.passwd_off);// 得到要设置在RightDrawable位置的图片
		        		drawableOffRight.setBounds(0, 0,
		        							  drawableOffRight.getMinimumWidth()+20, drawableOffRight.getMinimumHeight());// 重新设定图片距左边的距离
		        		guide_add_pwd.setCompoundDrawables(drawable, null, drawableOffRight, null);
		        		guide_add_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		        		isShowOrHidePwd = false;
		        	}else{
		        		Drawable drawableOnRight = getResources().getDrawable(R.drawable.passwd_on);// 得到要设置在RightDrawable位置的图片
		        		drawableOnRight.setBounds(0, 0,
						  drawableOnRight.getMinimumWidth()+20, drawableOnRight.getMinimumHeight());// 重新设定图片距左边的距离
		        		guide_add_pwd.setCompoundDrawables(drawable, null, drawableOnRight, null);
		        		guide_add_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		        		isShowOrHidePwd = true;
		        	}
		            return false;			
		        }			 
				return false;
			}
		});
	}
	public String audioHZ;
	public String wifiConfig;
	public String devType;
	/**
	 * Any extra may be absent, leaving its field null; a null strDID leaves the DID field empty.
	 */
	public void getDataFromOther() {
		Intent intent = getIntent();
		version = intent.getStringExtra("device_version_type");
		strType = intent.getStringExtra("turn_activity");
		add_camera_type = intent.getStringExtra("add_camera_type");
		strDID = intent.getStringExtra("cameraid");
		audioHZ = intent.getStringExtra("obtain_audiohz");
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");
	}
	/**
	 * Checks run in the order name, forbidden characters, DID, user, and stop at the first failure
	 * with a toast; an empty password is allowed. Only once all pass is the progress dialog shown,
	 * and it stays up until MsgHandler or the duplicate-DID branch dismisses it.
	 */
	public void connectCamera(){
		strDevName = guide_add_name.getText().toString();
		strUser = guide_add_user.getText().toString();
		strPwd = guide_add_pwd.getText().toString();
		strDID = guide_add_did.getText().toString();
		/**
		 * 我需要在这里对用户输入的摄像机名称进行判断（不能为"&"和"'"）
		 */
		if (strDevName.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		}
		if(containsString(strDevName, "&") || containsString(strDevName,"'")){
			Toast.makeText(getApplicationContext(), 
					getResources().getString(R.string.input_limit) + ": '   & ", Toast.LENGTH_LONG).show();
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
		dialog = new ProgressDialog(BatteryGuideAddCameraActivity.this);
		dialog.setMessage(getResources().getString(R.string.wired_connecting_camera));
		dialog.show();
		if (IpcamClientActivity.ms_arrCamObjs != null) {
			int i;
			// Each entry whose DID matches is disconnected, given the new credentials and
			// reconnected; with several matches, objTmp ends as the last one.
			for (i = 0; i < IpcamClientActivity.ms_arrCamObjs.size(); i++) {
				if (strDID.equals(IpcamClientActivity.ms_arrCamObjs.get(i).getDid())) {
					objTmp = IpcamClientActivity.ms_arrCamObjs.get(i);
					if (objTmp != null) {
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
		
		// No match was found, so AddCamera creates and lists a new object; a null result is
		// reported as a duplicate DID.
		if (objTmp == null) {
			if(IpcamClientActivity.listAdapter != null){
				objTmp = IpcamClientActivity.listAdapter.AddCamera(-1, strDevName, strDID, strUser, strPwd, type, maxchannel,ispush,0,1,255,0,nReceiveNum+"");				
				if (objTmp != null) {
					objTmp.regAVListener(this);
					objTmp.connectDev();
				}else{
					showToast(R.string.double_did_show);				
					dialog.dismiss();
				}
			}
		}
		
	}
	/**
	 * Writes the row through the shared DataBaseHelper and returns its id, which MsgHandler stores
	 * on the camera object.
	 */
	public long addCamera2db(String name, String did, String user,String pwd,int type,int channel,String ispush,int brand,int videoReso,int test,String alarmFlag){
		long id = add_helper.createCamera(name, did, user,pwd,type,channel,ispush,brand,videoReso,test,alarmFlag);
		return id;
		
	}
	/**
	 * May be called on a thread other than the main one, so UI work is sent to MsgHandler rather
	 * than done here. Other message ids are ignored.
	 */
	@Override
	public void updateMsg(Object camobj, int msgId, byte[] data, int len, int extra) {
		CamObj obj = (CamObj) camobj;
		Message msg;
		// 297: JPEG snapshot, 256: connection status
		if(msgId == 297){
			// A failed decode returns null and the frame is dropped; the list is refreshed only
			// when UpdateCameraImage reports a change.
			Bitmap bmpTmp = BitmapFactory.decodeByteArray(data, 0, len);
			if (bmpTmp != null) {
				if(IpcamClientActivity.listAdapter.UpdateCameraImage(obj.getDid(), bmpTmp)){
					MsgHandler.sendEmptyMessage(SNAPSHOT);
				}
			}
		}else if (msgId == 256) {
			msg = MsgHandler.obtainMessage();
			msg.what = msgId;
			msg.obj = obj;
			MsgHandler.sendMessage(msg);
		}
		
		
		
	}
	/**
	 * Differs from 256, so both message kinds can share MsgHandler's switch.
	 */
	public static final int SNAPSHOT = 5;
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler MsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			CamObj shakeTemp = null;
			switch (msg.what) {
			case SNAPSHOT:				
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
				break;
			case 256:
				if (objTmp != null) {
					shakeTemp = objTmp;
					// A camera whose isBrand is false is treated as a failed connection before its
					// status is even read.
					if(objTmp.isBrand() == false){
						disconnectResponse();
						resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_cannot_connect));
						break;
					}
					int status = shakeTemp.getStatus();					
					// Status 11 is the only success case: the progress dialog closes, the camera
					// is saved with brand 1 and videoReso 255, and the new row id is set on the
					// object before the battery list is resized and refreshed.
					if (status == 11) {
						dialog.dismiss();					
						long added_db_id = addCamera2db(strDevName,
								strDID,
								strUser,
								strPwd,
								type,
								maxchannel,
								ispush,
								1,
								255, 
								0,
								nReceiveNum+"");
						shakeTemp.setDBId(added_db_id);
						IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter,IpcamClientActivity.batteryCameraListView);
						IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
						resultDialog.fail_line.setVisibility(View.GONE);
						resultDialog.success_line.setVisibility(View.VISIBLE);
						resultDialog.fail_reson_text.setVisibility(View.GONE);
						resultDialog.reson_discribe_text.setText(getResources().getString(R.string.wired_camera_connect_success_ask));
						resultDialog.show();
						// Unregistering stops later status changes from reopening the dialog; the
						// connection itself stays open.
						if(objTmp!=null){
							objTmp.unregAVListener(BatteryGuideAddCameraActivity.this);
						}
					} else if (status == 7) {
						disconnectResponse();	
						resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_connect_timeout));
					} else if (status == 3) {
						disconnectResponse();
						resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_connect_failed));
					} else if (status == 4) {
						disconnectResponse();	
						resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_disconnect));
					} else if (status == 10) {
						disconnectResponse();
						resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_exceedmaxuser));
					}else if (status == 8) {
						disconnectResponse();	
						resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_connect_log_errer));
					}else if (status == 6) {
						disconnectResponse();	
						resultDialog.fail_reson_text.setText(getResources().getString(R.string.device_not_on_line));
					}else if (status == 5) {
						disconnectResponse();
						resultDialog.fail_reson_text.setText(getResources().getString(R.string.pppp_status_invalid_id));
					}
				}	
				break;
			}
		}
		
	};
	
	/**
	 * Shared by every failure branch: closes the progress dialog, switches the dialog to its fail
	 * layout and stops callbacks. objTmp stays set and in ms_arrCamObjs until the retry or cancel
	 * button calls cancelDialog.
	 */
	public void disconnectResponse(){
		dialog.dismiss();	
		resultDialog.fail_line.setVisibility(View.VISIBLE);
		resultDialog.success_line.setVisibility(View.GONE);
		resultDialog.fail_reson_text.setVisibility(View.VISIBLE);
		resultDialog.reson_discribe_text.setText(getResources().getString(R.string.wired_camera_connect_fail_ask));
		resultDialog.show();
		if(objTmp!=null){
			objTmp.unregAVListener(BatteryGuideAddCameraActivity.this);
		}	 
	}
	/**
	 * 实现点击空白处隐藏软键盘
	 */
	 @Override
	    public boolean dispatchTouchEvent(MotionEvent ev)
	    {
	        // Checked on ACTION_DOWN, before the touch reaches any child view.
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) 
	        {
	            View v = getCurrentFocus();
	            if (isShouldHideKeyboard(v, ev))
	            {
	                hideKeyboard(v.getWindowToken());
	            }
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	    private boolean isShouldHideKeyboard(View v, MotionEvent ev)
	    {
	        // True only when an EditText has focus and the touch falls outside its rectangle in
	        // the window. For a field at (40,300) sized 500x80, a touch at (100,350) keeps the
	        // keyboard and one at (100,500) hides it; a touch exactly on an edge counts as
	        // outside.
	        if (v != null && (v instanceof EditText))
	        {
	            int[] location = {0, 0};
	            v.getLocationInWindow(location);
	            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
	                    + v.getWidth();
	            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom)
	            {
	                return false;
	            }
	            else
	            {
	                return true;
	            }
	        }
	        return false;
	    }
	    private void hideKeyboard(IBinder token)
	    {
	        // Nothing is done when the focused view has no window token.
	        if (token != null) 
	        {
	            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is routed through the back button so both paths finish the activity the same
			// way; returning true for it stops the default back handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				guide_back_btn.performClick();
			}
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
		@Override
		public void updateFrameInfo(Object camobj, int width, int height) {
			
		}
		@Override
		public void updateFrameTimestamp(Object camobj, long timestamp,
				long duration, int displayFrames) {
			
		}
		@Override
		public void updateBmpFrame(Object camobj, byte[] buf, Bitmap bmp) {
			
		}
}
