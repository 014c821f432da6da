/*
 * Confirmation dialog that shows the admin and visitor names and passwords held in static fields
 * of SettingUserActivity. When the user confirms, it checks them and sends them to the camera
 * passed in. The labels read those fields once at creation, and setUser reads them again on
 * confirm. The context must be a BaseActivity, because check failures are reported through its
 * showToast.
 */
package obvarex.p2pwificam.client;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;

import wansview.p2pwificam.client.R;

public class UserDoneDialog extends Dialog {

	/**
	 * Name of the preferences file in which setUser stores the admin name for each camera.
	 */
	public static final String SHARE_ADMIN_NAME = "share_admin";
	public Context mcontext = null;
	private CamObj m_curCamObj = null;

	public UserDoneDialog(Context context, CamObj camobj) {
		super(context);
		mcontext = context;
		m_curCamObj = camobj;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.done_user_alert);

		Button donecancel = (Button) findViewById(R.id.donecancel);
		Button doneyes = (Button) findViewById(R.id.doneyes);

		donecancel.setBackgroundColor(Color.BLUE);
		doneyes.setBackgroundColor(Color.BLUE);

		TextView manageuser = (TextView) findViewById(R.id.manageuser);
		TextView managepwd = (TextView) findViewById(R.id.managepwd);
		TextView guestuser = (TextView) findViewById(R.id.guestuser);
		TextView guestpwd = (TextView) findViewById(R.id.guestpwd);

		manageuser.setText(mcontext.getResources().getString(R.string.camera_user)+":"+SettingUserActivity.adminName);
		managepwd.setText(mcontext.getResources().getString(R.string.camera_pwd)+":"+SettingUserActivity.adminPwd);
		guestuser.setText(mcontext.getResources().getString(R.string.camera_user)+":"+SettingUserActivity.visitorName);
		guestpwd.setText(mcontext.getResources().getString(R.string.camera_pwd)+":"+SettingUserActivity.visitorPwd);
		
		
		doneyes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// setUser may refuse and show a toast, but the dialog is dismissed in either case.
				setUser();
				dismiss();
			}
		});

		donecancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

	}

	/**
	 * Unless successFlag is set, this only shows user_set_failed. Each failed check shows a toast
	 * and returns before anything is stored or sent, so a rejected entry leaves both the
	 * preferences and the camera unchanged.
	 */
	public void setUser() {
		if (SettingUserActivity.successFlag==true) {
			if (TextUtils.isEmpty(SettingUserActivity.adminName)) {
				((BaseActivity) mcontext).showToast(R.string.user_name_no_empty);
				return;
			}

			if (TextUtils.isEmpty(SettingUserActivity.visitorName)) {
				((BaseActivity) mcontext).showToast(R.string.user_name_no_empty);
				return;
			}

			// A password containing & or ' is refused, and the toast names those two characters.
			if (ConfigureWifiActivity.containsString(SettingUserActivity.adminPwd, "&")
					|| ConfigureWifiActivity.containsString(SettingUserActivity.adminPwd, "'")
					|| ConfigureWifiActivity.containsString(SettingUserActivity.visitorPwd, "&")
					|| ConfigureWifiActivity.containsString(SettingUserActivity.visitorPwd, "'")) {
				Toast.makeText(mcontext, mcontext.getResources().getString(R.string.input_limit)+": '   & ", Toast.LENGTH_LONG).show();
				return;
			}
			
			// The key is the camera id followed by adminName, e.g. id ABC gives ABCadminName, so
			// each camera keeps its own entry; commit writes synchronously before the camera call.
			SharedPreferences.Editor edit = mcontext.getSharedPreferences(SHARE_ADMIN_NAME, Context.MODE_APPEND).edit();
			edit.putString(m_curCamObj.getDid() + "adminName", SettingUserActivity.adminName);
			edit.commit();
			// The arguments pass the visitor pair first, then the admin pair.
			m_curCamObj.setUserInfo(SettingUserActivity.visitorName,
					SettingUserActivity.visitorPwd,
					SettingUserActivity.adminName,
					SettingUserActivity.adminPwd);
		} else {
			((BaseActivity) mcontext).showToast(R.string.user_set_failed);
		}
	}

}
