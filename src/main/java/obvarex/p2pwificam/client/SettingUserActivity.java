/*
 * Screen for editing a camera's admin, operator and visitor credentials. On creation it finds the
 * camera object from the intent index, shows a spinner, registers for camera messages and asks the
 * camera for its user info. onMsg parses the replies into the static name and password fields and
 * posts codes to mHandler, which updates the views on the handler's looper. Text watchers copy
 * every edit back into the same static fields, so OK always works from the latest text. A set-user
 * success saves the admin credentials to the database and the camera object, broadcasts the change
 * and closes the screen; per-camera show-password choices persist in SharedPreferences.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_USER_INFO_RESP;

import obvarex.p2pipcam.db.DataBaseHelper;

import wansview.p2pwificam.client.R;

/**
 * Acts as its own listener for the three show-password checkboxes, the OK and cancel buttons, and
 * camera messages delivered through CallbackService.
 */
public class SettingUserActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, CallbackService.IMsg {

	private EditText editName = null;
	private EditText editPwd = null;
	private CheckBox cbxShowPwd = null;
	private static final String SHARE = "share_pref";

	private ImageButton btnOk = null;
	private ImageButton btnCancel = null;
	/**
	 * Static, so the values survive this instance; onMsg and the text watchers write them, and OK
	 * and the SUCCESS branch read them.
	 */
	public static String adminName = "";
	public static String adminPwd = "";
	private ProgressDialog progressDialog = null;
	/**
	 * Delay in milliseconds for both the deferred camera-info broadcast and settingRunnable.
	 */
	private final int TIMEOUT = 3000;
	/**
	 * FAILED, SUCCESS and PARAMS are the msg.what codes onMsg sends to mHandler.
	 */
	private final int FAILED = 0;
	private final int SUCCESS = 1;
	private final int PARAMS = 3;
	private DataBaseHelper helper = null;

	// operator
	private EditText editOperatorName = null;
	private EditText editOperatorPwd = null;
	private CheckBox cboxShowOperatorPwd = null;
	// visitor
	private EditText editVisitorName = null;
	private EditText editVisitorPwd = null;
	private CheckBox cboxShowVisitorPwd = null;

	private boolean admin_select_check = false;
	private boolean visitor_select_check = false;
	private boolean operator_select_check = false;

	public static String operatorName = "";
	public static String operatorPwd = "";
	public static String visitorName = "";
	public static String visitorPwd = "";
	/**
	 * -1 when the intent carries no index; 0 to 99 index ms_arrCamObjs, 100 and up index
	 * ms_batteryCamObjs after subtracting 100.
	 */
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private String strDID = null;
	private TextView visitorTitle = null;
	private LinearLayout visitoruserline = null;
	private LinearLayout visitorpwdline = null;
	private ImageView visitorImageview = null;
	private ImageView useroperatorImageView = null;

	@Override
	protected void onPause() {
		// Applies the exit animation whenever the screen leaves the foreground.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because the calls below and the preference keys all depend on
		// m_curCamObj and strDID.
		getDataFromOther();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinguser);
		// The spinner stays up until the PARAMS branch of mHandler cancels it.
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.user_getparams));
		progressDialog.show();
		this.helper = DataBaseHelper.getInstance(this);
		findView();
		setLisetener();
		// Registering before getUserInfo means a reply that comes back quickly is not missed.
		CallbackService.regIMsg(this);
		if (m_curCamObj != null) {
			m_curCamObj.getUserInfo();
		}

        // Keys are the DID followed by a suffix, so a camera with DID "A1" reads
        // "A1is_admin_editor". Listeners are already attached, so a setChecked that changes state
        // also fires onCheckedChanged, which writes the same value back.
        SharedPreferences sp = getSharedPreferences(SHARE, Context.MODE_APPEND);
        admin_select_check = sp.getBoolean(strDID + "is_admin_editor", false);
        if(admin_select_check) {
            cbxShowPwd.setChecked(true);
            editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else {
            cbxShowPwd.setChecked(false);
            editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        visitor_select_check = sp.getBoolean(strDID + "is_visitor_editor", false);
        if(visitor_select_check) {
            cboxShowVisitorPwd.setChecked(true);
            editVisitorPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else {
            cboxShowVisitorPwd.setChecked(false);
            editVisitorPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        operator_select_check = sp.getBoolean(strDID + "is_operator_editor", false);
        if(operator_select_check) {
            cboxShowOperatorPwd.setChecked(true);
            editOperatorPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else {
            cboxShowOperatorPwd.setChecked(false);
            editOperatorPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }



		// X1 and X2 series cameras get no visitor section, and the operator divider image is
		// hidden too.
		if (m_curCamObj.getProductSeriesStr().equals("X1")
				|| m_curCamObj.getProductSeriesStr().equals("X2")) {
			visitorTitle.setVisibility(View.GONE);
			visitorpwdline.setVisibility(View.GONE);
			visitoruserline.setVisibility(View.GONE);
			cboxShowVisitorPwd.setVisibility(View.GONE);
			visitorImageview.setVisibility(View.GONE);
			useroperatorImageView.setVisibility(View.GONE);
		}	
		Button user_list_btn = (Button) findViewById(R.id.user_list_btn);
		user_list_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingUserActivity.this,
						UserListActivity.class);
				// Passes the same index on, so the list screen resolves the same camera by the
				// same 0–99 / 100+ rule.
				intent.putExtra("camobj_index", m_curIndex);
				SettingUserActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);

			}

		});

	}

	private void setLisetener() {
		cbxShowPwd.setOnCheckedChangeListener(this);
		cboxShowOperatorPwd.setOnCheckedChangeListener(this);
		cboxShowVisitorPwd.setOnCheckedChangeListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Each watcher carries the id of its field, so one class can route text into the right
		// static variable.
		MyTextWatch adminNameTextWatcher = new MyTextWatch(R.id.edit_admin_name);
		editName.addTextChangedListener(adminNameTextWatcher);
		MyTextWatch adminPwdTextWatcher = new MyTextWatch(R.id.edit_admin_pwd);
		editPwd.addTextChangedListener(adminPwdTextWatcher);
		MyTextWatch operatorNameTextWatch = new MyTextWatch(
				R.id.edit_operator_name);
		editOperatorName.addTextChangedListener(operatorNameTextWatch);
		MyTextWatch operatorPwdTextWatcher = new MyTextWatch(
				R.id.edit_operator_pwd);
		editOperatorPwd.addTextChangedListener(operatorPwdTextWatcher);
		MyTextWatch visitorNameTextWatch = new MyTextWatch(
				R.id.edit_visitor_name);
		editVisitorName.addTextChangedListener(visitorNameTextWatch);
		MyTextWatch visitorPwdTextWatcher = new MyTextWatch(
				R.id.edit_visitor_pwd);
		editVisitorPwd.addTextChangedListener(visitorPwdTextWatcher);
	}

	private void getDataFromOther() {
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);

		// Example: index 102 selects ms_batteryCamObjs.get(2). An empty list leaves m_curCamObj
		// null.
		if (m_curIndex >= 0 && m_curIndex < 100) {
			if (IpcamClientActivity.ms_arrCamObjs.size() > 0)
				m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100) {
			if (IpcamClientActivity.ms_batteryCamObjs.size() > 0)
				m_curCamObj = IpcamClientActivity.ms_batteryCamObjs
						.get(m_curIndex - 100);
		}
		strDID = m_curCamObj.getDid();
	}

	private void findView() {
		editName = (EditText) findViewById(R.id.edit_admin_name);
		editPwd = (EditText) findViewById(R.id.edit_admin_pwd);
		cbxShowPwd = (CheckBox) findViewById(R.id.cbox_show_admin_pwd);
		editOperatorName = (EditText) findViewById(R.id.edit_operator_name);
		editOperatorPwd = (EditText) findViewById(R.id.edit_operator_pwd);
		cboxShowOperatorPwd = (CheckBox) findViewById(R.id.cbox_show_operator_pwd);
		editVisitorName = (EditText) findViewById(R.id.edit_visitor_name);
		editVisitorPwd = (EditText) findViewById(R.id.edit_visitor_pwd);
		cboxShowVisitorPwd = (CheckBox) findViewById(R.id.cbox_show_visitor_pwd);
		btnOk = (ImageButton) findViewById(R.id.user_ok);
		btnCancel = (ImageButton) findViewById(R.id.user_cancel);	
		btnOk.setBackgroundColor(Color.TRANSPARENT);
		btnCancel.setBackgroundColor(Color.TRANSPARENT);
		Bitmap mapImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);// 纹理由图片构建
		BitmapDrawable mapDrawable = new BitmapDrawable(mapImage);
		mapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mapDrawable.setDither(true);
		visitorTitle = (TextView) findViewById(R.id.visitorTitle);
		visitoruserline = (LinearLayout) findViewById(R.id.visitoruserline);
		visitorpwdline = (LinearLayout) findViewById(R.id.visitorpwdline);
		visitorImageview = (ImageView) findViewById(R.id.visitorImageview);
		useroperatorImageView = (ImageView) findViewById(R.id.useroperatorImageView);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.user_cancel:
			// Hides the keyboard for both admin fields before finishing, so it does not linger
			// over the previous screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editPwd.getWindowToken(), 0);
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.user_ok:
			// X1/X2 cameras send the admin credentials directly. Other series need a non-empty
			// admin name and visitor name, then confirm in UserDoneDialog.
			if (m_curCamObj.getProductSeriesStr().equals("X1")
					|| m_curCamObj.getProductSeriesStr().equals("X2")) {
				setUser();
			} else {
				adminName = editName.getText().toString();
				if (adminName == null || adminName.equals("")) {
					showToast(R.string.user_name_no_empty);
				} else {
					// visitorName is the static value last set by onMsg or the visitor name
					// watcher, not read from the field here.
					if (visitorName == null || visitorName.equals("")) {
						showToast(R.string.user_name_no_empty);
					} else {
						// 弹出输入对话框
						UserDoneDialog dialog = new UserDoneDialog(this,
								m_curCamObj);
						dialog.show();
					}
				}
			}
			break;
		}
	}

	/**
	 * Created on the activity's construction thread, so these UI updates run on the main looper
	 * whatever thread onMsg is called on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				showToast(R.string.user_set_failed);
				break;
			case SUCCESS:
				// Only the "L" series gets a different success text; every other series shares one
				// message.
				if (m_curCamObj.getProductSeriesStr().equals("L")) {
					showToast(R.string.user_set_success);
				} else {
					showToast(R.string.m_user_setting_success);
				}
				// The database row and the in-memory camera object both take the new admin
				// credentials, so a later reconnect uses them.
				helper.updateCameraUser(m_curCamObj.getDid(), adminName,
						adminPwd);
				m_curCamObj.setUser(adminName);
				m_curCamObj.setPwd(adminPwd);
				Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
				intent.setPackage(SettingUserActivity.this.getPackageName());
				intent.putExtra("cameraid", m_curCamObj.getDid());
				intent.putExtra("camera_user", adminName);
				intent.putExtra("camera_pwd", adminPwd);
				intent.putExtra("camera_old_id", m_curCamObj.getDid());
				// Option 3 and the camera index travel with the new credentials; old and new id
				// are both the unchanged DID.
				intent.putExtra("camera_option", 3);
				intent.putExtra("camobj_index", m_curIndex);
				// The broadcast fires TIMEOUT ms later from the handler, even though finish() runs
				// right after this.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(intent);
					}
				}, TIMEOUT);
				// Sent at once, unlike the delayed camera-info broadcast above.
				Intent myintent = new Intent("myback");
				SettingUserActivity.this.sendBroadcast(myintent);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(editPwd.getWindowToken(), 0);
				finish();
				break;
			case PARAMS:
				// Marks that the user info arrived, which the runnable and settingRunnable check.
				successFlag = true;
				progressDialog.cancel();
				// Each setText fires that field's watcher, which writes the same value back into
				// its static variable.
				editName.setText(adminName);
				editPwd.setText(adminPwd);
				editOperatorName.setText(operatorName);
				editOperatorPwd.setText(operatorPwd);
				editVisitorName.setText(visitorName);
				editVisitorPwd.setText(visitorPwd);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Static, so the value carries over between instances of this screen until reset.
	 */
	public static boolean successFlag = false;
	Runnable runnable = new Runnable() {
		public void run() {
			// Dismisses the spinner only when no PARAMS message has set the flag.
			if (successFlag != true) {
				successFlag = false;
				progressDialog.dismiss();
			}
		}
	};

	public void setUser() {
		// Passwords containing & or ' are rejected with a toast and nothing is sent; otherwise
		// only the admin name and password go out, with empty strings in the first two slots.
		if (ConfigureWifiActivity.containsString(adminPwd,
				"&")
				|| ConfigureWifiActivity.containsString(adminPwd, "'")) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.input_limit) + ": '   & ",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			m_curCamObj.setUserInfo("", "", adminName, adminPwd);
		}
	}

	Runnable settingRunnable = new Runnable() {
		public void run() {
			// Reports failure if successFlag is still false when TIMEOUT ms have passed.
			if (successFlag != true) {
				showToast(R.string.user_set_failed);
			}
		}
	};

	public void settingTimeOut() {
		// Clears the flag before posting, so only a success arriving within TIMEOUT ms suppresses
		// the failure toast.
		successFlag = false;
		mHandler.postDelayed(settingRunnable, TIMEOUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 按下返回键
			// Unregisters early and then reuses the cancel path to hide the keyboard, finish and
			// animate.
			CallbackService.unregIMsg(this);
			btnCancel.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Stops camera messages from reaching a destroyed activity; calling it again after the
		// back key is harmless only if unregIMsg tolerates a missing entry.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox toggles plain or masked text for its password field and saves the choice
		// under its own DID-prefixed key.
		switch (buttonView.getId()) {
		case R.id.cbox_show_admin_pwd:
			if (isChecked) {
				editPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				editPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			SharedPreferences sp = getSharedPreferences(SHARE,
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(strDID + "is_admin_editor", isChecked);
			// commit writes synchronously, so the choice is stored before the screen can close.
			editor.commit();
			break;
		case R.id.cbox_show_operator_pwd:
			if (isChecked) {
				editOperatorPwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				editOperatorPwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			 sp = getSharedPreferences(SHARE,
                    Context.MODE_APPEND);
            editor = sp.edit();
            editor.putBoolean(strDID + "is_operator_editor", isChecked);
			editor.commit();
			break;
		case R.id.cbox_show_visitor_pwd:
			if (isChecked) {
				editVisitorPwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				editVisitorPwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			sp = getSharedPreferences(SHARE,
					Context.MODE_APPEND);
			editor = sp.edit();
			editor.putBoolean(strDID + "is_visitor_editor", isChecked);
			editor.commit();
			break;
		}
	}

	@Override
	public void onMsg(String did, int msgId, byte[] param, int len, int extra) {
		// Messages for other cameras are ignored; a null DID is dropped before strDID.equals runs.
		if (did == null || !strDID.equals(did)) {
			return;
		}
		// user info response
		if (msgId == 321) {
			// Only admin and visitor credentials are taken from the reply; the UI update happens
			// in the PARAMS branch.
			MSG_GET_USER_INFO_RESP resp = new MSG_GET_USER_INFO_RESP(param);
			adminName = resp.getchAdmin();
			adminPwd = resp.getchAdminPwd();
			visitorName = resp.getchVisitor();
			visitorPwd = resp.getchVisitorPwd();
			this.mHandler.sendEmptyMessage(PARAMS);
		}

		// set user info response, first byte 0 means success
		if (msgId == 323
				&& param != null) {
			// Reads param[0] only after the null check; an empty array would still fail here.
			if (param[0] == 0) {
				this.mHandler.sendEmptyMessage(SUCCESS);
			} else {
				this.mHandler.sendEmptyMessage(FAILED);
			}
		}
	}

	/**
	 * Keeps the static credential fields in step with the six edit fields, keyed by the view id
	 * given at construction.
	 */
	private class MyTextWatch implements TextWatcher {
		private int id;

		public MyTextWatch(int id) {
			this.id = id;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the final text matters, so the before and during callbacks stay empty.
			String text = s.toString();
			switch (id) {
			case R.id.edit_admin_name:
				adminName = text;
				break;
			case R.id.edit_admin_pwd:
				adminPwd = text;
				break;
			case R.id.edit_operator_name:
				operatorName = text;
				break;
			case R.id.edit_operator_pwd:
				operatorPwd = text;
				break;
			case R.id.edit_visitor_name:
				visitorName = text;
				break;
			case R.id.edit_visitor_pwd:
				visitorPwd = text;
				break;
			}
		}
	}
}
