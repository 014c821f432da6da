/*
 * Collects a new camera user's name, password and role, then broadcasts them inside the app
 * package as UserListActivity.ADD_USER; it sends nothing to a camera. The three role boxes behave
 * as radio buttons over ROLES and start on the user role. The name must not be empty, and neither
 * field may contain & or '. The password must pass the strength check before the broadcast goes
 * out and the screen closes.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import java.util.regex.Pattern;

import wansview.p2pwificam.client.R;

/**
 * 添加用户: 名称, 密码(规则同EditUserActivity), 角色; 完成后广播add_user, UserListActivity负责设置
 */
public class AddUserActivity extends BaseActivity {
	private EditText add_user_name = null;
	private EditText add_user_pwd = null;
	/**
	 * roleChecks[i] goes with ROLES[i]. The admin, operator and viewer boxes map to the admin,
	 * guest and user role ids, in that order.
	 */
	private CheckBox[] roleChecks = new CheckBox[3];
	private static final int[] ROLES = {CamObj.X_ROLE_ID_ADMIN, CamObj.X_ROLE_ID_GUEST, CamObj.X_ROLE_ID_USER};
	private int addUserRole = CamObj.X_ROLE_ID_USER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_user);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.add_user_title);
		add_user_name = (EditText) findViewById(R.id.add_user_name);
		add_user_pwd = (EditText) findViewById(R.id.add_user_pwd);
		roleChecks[0] = (CheckBox) findViewById(R.id.add_admin_role);
		roleChecks[1] = (CheckBox) findViewById(R.id.add_operator_role);
		roleChecks[2] = (CheckBox) findViewById(R.id.add_viewer_role);
		for (int i = 0; i < 3; i++) {
			final int n = i;
			// Only the box whose role equals addUserRole starts checked, which is index 2.
			roleChecks[i].setChecked(ROLES[i] == addUserRole);
			roleChecks[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addUserRole = ROLES[n];
					// A click checks the clicked box and unchecks the others, so clicking the box
					// that is already checked keeps it checked.
					for (int j = 0; j < 3; j++) {
						roleChecks[j].setChecked(j == n);
					}
				}
			});
		}
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back clears this flag without sending a broadcast.
				UserListActivity.isTurnOtherPage = false;
				finish();
			}
		});
		((Button) findViewById(R.id.add_user_done)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addUser();
			}
		});
	}

	private void addUser() {
		String name = add_user_name.getText().toString();
		String pwd = add_user_pwd.getText().toString();
		if (name.equals("")) {
			showToast(R.string.user_name_no_empty);
			return;
		}
		if (ConfigureWifiActivity.containsString(name, "&") || ConfigureWifiActivity.containsString(name, "'")
				|| ConfigureWifiActivity.containsString(pwd, "&") || ConfigureWifiActivity.containsString(pwd, "'")) {
			showToast(R.string.input_limit);
			return;
		}
		// 同EditUserActivity: 至少8位, 字母加数字(可含特殊字符)
		if (pwd.length() < 8 || !(Pattern.compile(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*").matcher(pwd).matches()
				|| Pattern.compile("^[a-zA-Z].*[0-9].*[@#$%^*.]|.*[0-9].*[a-zA-Z].*[@#$%^*.]|.*[@#$%^*.].*[0-9].*[a-zA-Z]|.*[@#$%^*.].*[a-zA-Z].*[0-9]").matcher(pwd).matches())) {
			showToast(R.string.pwd_no_strong);
			return;
		}
		Intent intent = new Intent(UserListActivity.ADD_USER);
		intent.putExtra(UserListActivity.USER_NAME, name);
		intent.putExtra(UserListActivity.USER_PWD, pwd);
		intent.putExtra(UserListActivity.USER_ROLE, addUserRole);
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
}
