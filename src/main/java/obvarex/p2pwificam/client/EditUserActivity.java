/*
 * Edits one camera user account passed in by Intent extras: the name, password and role are shown
 * for change, and the result leaves as an app-package broadcast, not as an activity result.
 * getDataFromOther must run before findView, because findView reads the uid, role, device type and
 * add/delete flag to decide which controls stay usable. The three role checkboxes share one click
 * listener that leaves exactly one box checked after any click and records the choice in
 * editUserRole. Save goes through editUserInfo's checks and sends action edit_user. The delete
 * button confirms in a dialog and sends del_user. Both paths then finish the activity.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;

import java.util.regex.Pattern;

import wansview.p2pwificam.client.R;

public class EditUserActivity extends BaseActivity{
	public ImageButton edit_user_back;
	public ImageButton edit_user_done = null;
	public EditText edit_user_pwd = null;
	public EditText edit_user_name = null;
	public boolean isShowOrHidePwd = false;
	public CheckBox adminCheck,guestCheck;
	public CheckBox viewerCheck = null;
	public String editUserName,editUserPwd = "";
	/**
	 * Starts as the role from the Intent and is overwritten only by the role listener;
	 * editUserInfo sends whatever value this holds, so the role is never read back from the
	 * checkboxes.
	 */
	public int editUserRole = 0;
	public int editUserPosition;
	public Button delBtn = null;
	/**
	 * Kept as the name from the Intent even after editing, so the edit broadcast can carry both
	 * the original and the new name.
	 */
	public String oldUserName = "";
	public String userUid = "";
	
	public int m_curIndex = 0;
	public String curUserUid = "";
	public TextView text_admin_role = null, text_operator_role = null,
	text_viewer_role = null;
	/**
	 * Values of the user_add_del extra; a missing extra falls back to AddDelDisEnabled, which
	 * locks the role boxes and hides the delete button through hideBtn.
	 */
	public static final int AddDelDisEnabled = 0;
	public static final int AddDelEnabled = 1;
	public int nAddDel = 0;
	
	public LinearLayout role_line = null;
    public int deviceType = 0;
    public LinearLayout user_pwd_limit_line = null;
	/**
	 * Extras are read before setContentView and findView because findView uses them;
	 * requestWindowFeature has to come before setContentView, as Android rejects window features
	 * requested after content is set.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_user);
		findView();
	}

	public void getDataFromOther(){
		Intent intent = getIntent();
		editUserName = intent.getStringExtra("user_name");
		oldUserName = intent.getStringExtra("user_name");
		editUserPwd = intent.getStringExtra("user_pwd");
		editUserRole = intent.getIntExtra("user_role", 0);
		editUserPosition = intent.getIntExtra("user_position", 0);
		userUid = intent.getStringExtra("user_uid");
		m_curIndex = intent.getIntExtra("camobj_index", 0);
		curUserUid = intent.getStringExtra("cur_user_uid");
		nAddDel = intent.getIntExtra("user_add_del", AddDelDisEnabled);
		deviceType = intent.getIntExtra("device_type", 0);
	}
	public boolean ispsd(String psd)
    {
        // Accepts a string holding at least one letter and at least one digit in either order,
        // e.g. "abc12345" matches the first branch while "12345678" fails both; matches() tests
        // the whole string, so the outer .* parts are required.
        String pattern = ".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*";
        return  Pattern.compile(pattern).matcher(psd).matches();
    }
    public boolean isSpecialCharacter(String psd)
    {
        // Each branch needs a letter, a digit and one of @#$%^*. where the special character
        // either comes after both and ends the string, or comes before both with the string ending
        // in a letter or digit; "a1#" passes the first branch, "a#1" fits none.
        String pattern = "^[a-zA-Z].*[0-9].*[@#$%^*.]|.*[0-9].*[a-zA-Z].*[@#$%^*.]|.*[@#$%^*.].*[0-9].*[a-zA-Z]|.*[@#$%^*.].*[a-zA-Z].*[0-9]";
        return Pattern.compile(pattern).matcher(psd).matches();
    }
	public void findView(){
		role_line = (LinearLayout)findViewById(R.id.role_line);
		// Device type 3 hides the whole role row; the role boxes are still looked up and wired
		// below either way.
		if(deviceType == 3)
        {
			role_line.setVisibility(View.GONE);
        }
        else
        {
        	role_line.setVisibility(View.VISIBLE);
        }
		edit_user_back = (ImageButton)findViewById(R.id.edit_user_back);
		edit_user_done = (ImageButton)findViewById(R.id.edit_user_done);
		
		// set transparent
		edit_user_done.setBackgroundColor(Color.TRANSPARENT);
		edit_user_back.setBackgroundColor(Color.TRANSPARENT);
		adminCheck = (CheckBox)findViewById(R.id.edit_admin_role);
		guestCheck = (CheckBox)findViewById(R.id.edit_operator_role);
		viewerCheck = (CheckBox)findViewById(R.id.edit_viewer_role);
		text_admin_role = (TextView)findViewById(R.id.text_admin_role);
		text_operator_role = (TextView)findViewById(R.id.text_operator_role);
		text_viewer_role = (TextView)findViewById(R.id.text_viewer_role);
		
		adminCheck.setOnClickListener(onCheckClickListener);
		guestCheck.setOnClickListener(onCheckClickListener);
		viewerCheck.setOnClickListener(onCheckClickListener);
		/**delBtn*/
		delBtn = (Button)findViewById(R.id.deluser);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelSureDialog();
			}
		});
		
		// userUid must parse as a decimal int here, or parseInt throws; the account with uid 10001
		// gets its roles locked and its delete button hidden.
		if(Integer.parseInt(userUid) == 10001){
			hideBtn();
		}
		
		// When the edited account has the same uid as cur_user_uid, roles are locked and delete is
		// hidden, so the current user cannot delete or change their own role here; the null check
		// skips the comparison when cur_user_uid is absent.
		if(curUserUid != null && Integer.parseInt(userUid) == Integer.parseInt(curUserUid)){
			hideBtn();
			delBtn.setVisibility(View.GONE);
		}
		if(nAddDel == AddDelDisEnabled){
			hideBtn();
		}else if(nAddDel == AddDelEnabled){
			
		}
		
		edit_user_name = (EditText)findViewById(R.id.edit_user_name);
		edit_user_pwd = (EditText)findViewById(R.id.edituserpwd);
		edit_user_name.setText(editUserName);
		edit_user_pwd.setText(editUserPwd);
		user_pwd_limit_line = (LinearLayout)findViewById(R.id.user_pwd_limit_line);
		user_pwd_limit_line.setVisibility(View.GONE);
		// The text was set before the watcher below is attached, so the prefilled password does
		// not run the length check and Done starts enabled even for a short stored password.
		edit_user_done.setEnabled(true);
		edit_user_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Fewer than 8 characters shows the limit hint and disables Done; e.g. 7
				// characters disables it, typing an 8th re-enables it, and an emptied field also
				// counts as short.
				if(s.length()<8){
					user_pwd_limit_line.setVisibility(View.VISIBLE);
					edit_user_done.setEnabled(false);
				}else{
					user_pwd_limit_line.setVisibility(View.GONE);
					edit_user_done.setEnabled(true);
				}
			}
		});
		
		// Sets the initial boxes from the role; a role matching none of the three CamObj constants
		// leaves every box unchecked until the user picks one.
		if(editUserRole == CamObj.X_ROLE_ID_ADMIN){
			adminCheck.setChecked(true);
			guestCheck.setChecked(false);
			viewerCheck.setChecked(false);
		}
		
		if(editUserRole == CamObj.X_ROLE_ID_GUEST){
			adminCheck.setChecked(false);
			guestCheck.setChecked(true);
			viewerCheck.setChecked(false);
		}
		
		if(editUserRole == CamObj.X_ROLE_ID_USER){
			adminCheck.setChecked(false);
			guestCheck.setChecked(false);
			viewerCheck.setChecked(true);
		}
		
		edit_user_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears UserListActivity's static isTurnOtherPage flag before leaving; the
				// hardware back key also comes here through onKeyDown.
				UserListActivity.isTurnOtherPage = false;
				finish();
			}
		});
		
		edit_user_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editUserInfo();
			}
		});
		
		edit_user_pwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edit_user_pwd.getCompoundDrawables();
				// Index 2 of getCompoundDrawables is the right-hand drawable (order left, top,
				// right, bottom); with none set, the touch is left entirely to the EditText.
				Drawable drawable = edit_user_pwd.getCompoundDrawables()[2];
				if(null == drawable)
				{
					return false;
				}
				
				// Only finger-up is tested, so a tap toggles once. Example: width 600, right
				// padding 20 and a 48-pixel icon give a threshold of 532, so only x above 532
				// toggles.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// touch landed on the right-hand drawable: toggle password visibility
					if(event.getX() > (edit_user_pwd.getWidth()
							- edit_user_pwd.getPaddingRight() 
							- drawable.getIntrinsicWidth()))
					{
						// Each toggle resets the left drawable to the placeholder and the right
						// one to the icon for the new state; setCompoundDrawables uses the bounds
						// given, so each is bounded to its minimum size first.
						Drawable nulldrawable = getResources().getDrawable(R.drawable.null_placeholder);
						nulldrawable.setBounds(0 , 0 , nulldrawable.getMinimumWidth(), nulldrawable.getMinimumHeight());
						if(isShowOrHidePwd)
						{
							/**图片经过缩放*/
							Drawable drawable1 = getResources().getDrawable(R.drawable.passwd_off);
							drawable1.setBounds(0 , 0 , drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
							edit_user_pwd.setCompoundDrawables(nulldrawable, null, drawable1, null);
							/**设置为不可见**/
							edit_user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
							
							isShowOrHidePwd = false;
						}
						else
							{
							Drawable drawable2;
							/**图片经过缩放*/
							drawable2 = getResources().getDrawable(R.drawable.passwd_on);
							drawable2.setBounds(0 , 0 , drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
							// HideReturnsTransformationMethod shows the text as typed;
							// isShowOrHidePwd records which icon and mode are current for the next
							// tap.
							edit_user_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							edit_user_pwd.setCompoundDrawables(nulldrawable, null, drawable2, null);
							isShowOrHidePwd = true;
						}
					}
				}
				// Returns false even after toggling, so the EditText still handles the touch
				// itself, e.g. placing the cursor or opening the keyboard.
				return false;
			}
		});
	}
	
	public void editUserInfo(){
		// Reads the views fresh; checks run in order empty name, & or ' in name or password, then
		// password strength, and the first failure shows a message and returns without sending
		// anything.
		editUserName = edit_user_name.getText().toString();
		editUserPwd = edit_user_pwd.getText().toString();
		
		if(editUserName.equals("")){
			showToast(getResources().getString(R.string.user_name_no_empty));
			return;
		}
		
		if (ConfigureWifiActivity.containsString(editUserName, "&") || ConfigureWifiActivity.containsString(editUserName, "'")
				|| ConfigureWifiActivity.containsString(editUserPwd, "&") || ConfigureWifiActivity.containsString(editUserPwd, "'")) {
			showToast(R.string.input_limit);
			return;
		}
		// Strength passes if either pattern matches; the empty if-branch is the success path.
		if (ispsd(editUserPwd) || isSpecialCharacter(editUserPwd)) {
        } else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.pwd_no_strong), Toast.LENGTH_LONG).show();
            return;
        }
		
		Intent intent = new Intent();
		// Besides the edited values, the broadcast echoes position, camera index and current uid
		// from the original Intent unchanged; setPackage limits delivery to receivers in this
		// app's package.
		intent.putExtra("old_user_name", oldUserName);
		intent.putExtra("user_name", editUserName);
		intent.putExtra("user_pwd", editUserPwd);
		intent.putExtra("user_role", editUserRole);
		intent.putExtra("user_position", editUserPosition);
		intent.putExtra("user_uid", userUid);
		intent.putExtra("camobj_index", m_curIndex);
		intent.putExtra("cur_user_uid", curUserUid);
		intent.setAction("edit_user");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
	
	public void showDelSureDialog(){
		NewOrderDialog.show(this,
                getResources().getString(R.string.delete),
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
                    	// Confirming sends del_user with the values held in the fields plus the
                    	// uid, then finishes before dismissing the dialog.
                    	Intent intent = new Intent();
        				intent.putExtra("user_name", editUserName);
        				intent.putExtra("user_pwd", editUserPwd);
        				intent.putExtra("user_role", editUserRole);
        				intent.putExtra("user_uid", userUid);
        				intent.setAction("del_user");
        				intent.setPackage(getPackageName());
        				sendBroadcast(intent);
        				finish();
        				NewOrderDialog.dismiss();
                    }
                });
	}
	
	/* hidden input method */
	private void hideInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager)
		context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public void hideBtn(){
		// Locks an account that may not be changed here: removes delete, makes the role boxes
		// ignore taps and grays their text, while name and password stay editable.
		delBtn.setVisibility(View.GONE);
		adminCheck.setClickable(false);
		guestCheck.setClickable(false);
		viewerCheck.setClickable(false);
		adminCheck.setTextColor(getResources().getColor(R.color.dark_gray));
		guestCheck.setTextColor(getResources().getColor(R.color.dark_gray));		
		viewerCheck.setTextColor(getResources().getColor(R.color.dark_gray));
	}
	
	/* 加入监听的涵数 */
	View.OnClickListener onCheckClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// By the time onClick runs the CheckBox has already toggled, so isChecked() is the new
		// state. Checking a box clears the other two; tapping the checked box unchecks it, so it
		// is checked again. Either way the tapped box's role is stored.
		CheckBox check = (CheckBox) v;
		switch (v.getId()) {
		case R.id.edit_admin_role:
		    if(check.isChecked())
			{
		    	guestCheck.setChecked(false);
		    	viewerCheck.setChecked(false);
			}
		    else
			{
				adminCheck.setChecked(true);
			}
		    editUserRole = CamObj.X_ROLE_ID_ADMIN;
		    break;
		case R.id.edit_operator_role:
			if (check.isChecked()) {
				adminCheck.setChecked(false);
				viewerCheck.setChecked(false);
			} else {
				guestCheck.setChecked(true);
			}
			editUserRole = CamObj.X_ROLE_ID_GUEST;
			break;
		case R.id.edit_viewer_role:
		     if(check.isChecked())
			{
		    	adminCheck.setChecked(false);
		    	guestCheck.setChecked(false);
			}
		    else
			{
		    	viewerCheck.setChecked(true);
			}
			editUserRole = CamObj.X_ROLE_ID_USER;
			break;
		}
	}
    };
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through the back button's click so it also clears isTurnOtherPage;
		// returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			edit_user_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
