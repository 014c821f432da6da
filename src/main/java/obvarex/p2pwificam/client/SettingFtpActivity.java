/*
 * Shows and edits a camera's FTP upload settings. onCreate resolves the camera from the intent
 * index, registers for camera callbacks and requests the current FTP info behind a spinner. The
 * reply arrives in onMsg, is copied into the shared FtpBean and handed to mHandler, which fills
 * the fields. Text watchers copy each edit back into that same FtpBean, and setFtp sends it with a
 * flag of 0 from OK or 1 from the test button. A save reply then either closes the screen or
 * starts a runnable that polls the camera for the test result until a reply or a countdown ends
 * it.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CallbackService.IMsg;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_FTP_INFO_RESP;

import obvarex.p2pipcam.bean.FtpBean;
import obvarex.p2pipcam.utils.LanguageUtil;

import wansview.p2pwificam.client.R;

public class SettingFtpActivity extends BaseActivity implements OnClickListener, IMsg {

	/**
	 * What codes for mHandler; onMsg and the interval watcher post them so that view work runs on
	 * the handler's thread.
	 */
	private final int FAIL = 0;
	private final int SUCCESS = 1;
	private final int PARAMS = 3;
	private final int UPLOADTIMETOOLONG = 4;
	private final int TEST_FTP_SUCCESS = 5;
	private final int TEST_FTP_FAIL = 6;
	private final int TESTING_RESULT = 7;

	private boolean successFlag = false; // 获取参数标识

	private ImageButton ftpOk, ftpCancel;
	private ProgressDialog progressDialog = null;

	private EditText editFtpServer, editFtpPort, editFtpUser,
			editFtpPwd, editFtpUploadInterval, EditdirectoryEntry;

	/**
	 * -1 means no camera; 0 to 99 index the main camera list and 100 and up the battery list, see
	 * getDataFromOther.
	 */
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	/**
	 * The single copy of the form state: filled from the camera reply in onMsg, overwritten by
	 * each text watcher, and read by setFtp.
	 */
	private FtpBean ftpBean = null;
	public TextView tvCameraName, ftp_pwd;
	public Button test_ftp_btn;
	public ProgressDialog test_ftp_progressdialog;
	/**
	 * Number of runnable passes before a test is given up; passes are 3 seconds apart, so 6 gives
	 * about 15 seconds after the first pass.
	 */
	public static final int TEST_FTP_TOTAL_TIME = 6;
	public int count = TEST_FTP_TOTAL_TIME;
	/**
	 * Set by the test button so that the next save reply starts polling instead of closing the
	 * screen; SUCCESS and FAIL both reset it.
	 */
	public boolean isClickTestBtn = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getDataFromOther();
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题

		setContentView(R.layout.settingftp);

		// Registered before getFTPInfo is sent so the reply reaches onMsg; onDestroy unregisters.
		CallbackService.regIMsg(this);
		progressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.ftp_getparams));
		progressDialog.show();

		ftpBean = new FtpBean();

		findView();
		setListener();
		// With no camera resolved no request goes out, so the spinner stays until back is pressed.
		if (m_curCamObj != null) {
			m_curCamObj.getFTPInfo();
		}
		test_ftp_btn = (Button) findViewById(R.id.test_ftp_btn);
		test_ftp_progressdialog = new ProgressDialog(this,
				ProgressDialog.THEME_TRADITIONAL);
		test_ftp_progressdialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		test_ftp_progressdialog.setMessage(getString(R.string.test_ftp));

		test_ftp_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isClickTestBtn = true;
				// Polling for the test result only starts once the camera accepts this save.
				setFtp(1);
			}
		});
	}

	/**
	 * Handler() binds to the looper of the thread that builds the activity, so every case here may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				if (!isClickTestBtn) {
					showToast(R.string.ftp_setting_success);
					finish();
				} else {
					// Starts polling at once; the runnable then reposts itself every 3 seconds.
					mHandler.post(runnable);

				}
				isClickTestBtn = false;
				break;
			case FAIL:
				if (!isClickTestBtn) {
					showToast(R.string.ftp_setting_failed);
				} else {
					showToast(getResources().getString(
							R.string.ftp_test_fail));
				}
				isClickTestBtn = false;
				break;
			case PARAMS:
				successFlag = true;
				progressDialog.cancel();
				// Each setText fires the matching MyTextWitch, which writes the same value back
				// into ftpBean.
				editFtpServer.setText(ftpBean.getSvr_ftp());
				editFtpPort.setText(String.valueOf(ftpBean.getPort()));
				editFtpUser.setText(ftpBean.getUser());
				editFtpPwd.setText(ftpBean.getPwd());
				editFtpUploadInterval.setText(String.valueOf(ftpBean
						.getUpload_interval()));
				EditdirectoryEntry.setText(ftpBean.getDir());
				// The test button shows only when the camera reports the test function as 1.
				if (ftpBean.getHastestfunction() == 1) {
					test_ftp_btn.setVisibility(View.VISIBLE);
				} else {
					test_ftp_btn.setVisibility(View.GONE);
				}
				break;

			case UPLOADTIMETOOLONG:
				// Clearing the field fires the interval watcher with empty text, which stores 0.
				editFtpUploadInterval.setText("");
				break;

			case TEST_FTP_SUCCESS: {
				if (test_ftp_progressdialog.isShowing()) {
					test_ftp_progressdialog.cancel();
				}
				// Drops the pending poll pass and rearms the counter for the next test.
				mHandler.removeCallbacks(runnable);
				count = TEST_FTP_TOTAL_TIME;
				showToast(R.string.ftp_test_success);
				break;
			}
			case TEST_FTP_FAIL:
				if (test_ftp_progressdialog.isShowing()) {
					test_ftp_progressdialog.cancel();
				}
				mHandler.removeCallbacks(runnable);
				showToast(R.string.ftp_test_fail);
				count = TEST_FTP_TOTAL_TIME;
				break;
			case TESTING_RESULT:
				// A TESTING_RESULT reply restarts the countdown, so polling runs another full 6
				// passes.
				count = TEST_FTP_TOTAL_TIME;
				break;
			}
		}
	};
	/**
	 * Each pass shows the test spinner, asks the camera for the result on every third count,
	 * reposts itself and counts down. From 6: passes run at 0, 3, 6, 9, 12 and 15 seconds,
	 * getTestFTP is called at counts 6 and 3, and on the sixth pass count reaches 0 and the test
	 * ends as failed.
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			if (!isFinishing() && test_ftp_progressdialog != null) {
				test_ftp_progressdialog.show();
				test_ftp_progressdialog.setCanceledOnTouchOutside(false);
			}
			if (count % 3 == 0) {
				int nRet = m_curCamObj.getTestFTP();
				System.out.println("SettingFtpActivity pMsg[0] nRet=" + nRet);

			}
			// Posted before the countdown check so that removeCallbacks below drops exactly this
			// pending pass.
			mHandler.postDelayed(runnable, 3000);
			count--;
			if (count <= 0) {
				if (!isFinishing() && test_ftp_progressdialog != null) {
					test_ftp_progressdialog.cancel();
					mHandler.removeCallbacks(runnable);
					count = TEST_FTP_TOTAL_TIME;
				}
				showToast(R.string.ftp_test_fail);
			}

		}
	};

	/**
	 * Copies one field's text into ftpBean after every change; id is the view id the watcher was
	 * registered for and picks the setter.
	 */
	private class MyTextWitch implements TextWatcher {

		private int id;

		public MyTextWitch(int id) {
			this.id = id;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			String ret = arg0.toString();
			switch (id) {

			case R.id.ftp_edit_server:
				ftpBean.setSvr_ftp(ret);
				break;

			case R.id.ftp_edit_port:
				// An empty port keeps the previous value in ftpBean; setFtp substitutes 21 when
				// the field is empty.
				if (!TextUtils.isEmpty(ret))
					ftpBean.setPort(Integer.parseInt(ret));
				break;

			case R.id.ftp_edit_user:
				ftpBean.setUser(ret);
				break;

			case R.id.ftp_edit_pwd:
				ftpBean.setPwd(ret);
				break;

			case R.id.ftp_edit_upload_interval_time:
				String inter = arg0.toString();
				if (!TextUtils.isEmpty(inter)) {
					int interval = Integer.parseInt(inter);
					// Values up to 3600 are stored. Typing 4000 keeps the old value, posts
					// UPLOADTIMETOOLONG to clear the field, and the cleared field then stores 0.
					if (interval <= 3600) {
						ftpBean.setUpload_interval(interval);
					} else {
						mHandler.sendEmptyMessage(UPLOADTIMETOOLONG);
						showToast(R.string.alerm_uploadinterval_toolong1);
					}
				} else {
					ftpBean.setUpload_interval(0);
				}
				break;

			case R.id.ftp_edit_directory_entry:
				ftpBean.setDir(ret);
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	private void setListener() {
		ftpOk.setOnClickListener(this);
		ftpCancel.setOnClickListener(this);

		MyTextWitch textWatch1 = new MyTextWitch(R.id.ftp_edit_server);
		editFtpServer.addTextChangedListener(textWatch1);

		MyTextWitch textWatch2 = new MyTextWitch(R.id.ftp_edit_port);
		editFtpPort.addTextChangedListener(textWatch2);

		MyTextWitch textWatch3 = new MyTextWitch(R.id.ftp_edit_user);
		editFtpUser.addTextChangedListener(textWatch3);

		MyTextWitch textWatch4 = new MyTextWitch(R.id.ftp_edit_pwd);
		editFtpPwd.addTextChangedListener(textWatch4);

		MyTextWitch textWatch5 = new MyTextWitch(R.id.ftp_edit_upload_interval_time);
		editFtpUploadInterval.addTextChangedListener(textWatch5);

		MyTextWitch textWatch6 = new MyTextWitch(R.id.ftp_edit_directory_entry);
		EditdirectoryEntry.addTextChangedListener(textWatch6);

		// While the fetch spinner is showing it receives the key events, so back has to be handled
		// on the dialog.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {
				
				
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: // leaves the screen: its fields are not filled yet
						finish();
						return true;
					}
				
				return false;
			}
		});
	}

	private void findView() {
		ftpOk = (ImageButton) findViewById(R.id.ftp_ok);
		ftpCancel = (ImageButton) findViewById(R.id.ftp_cancel);
		ftpOk.setBackgroundColor(Color.TRANSPARENT);
		ftpCancel.setBackgroundColor(Color.TRANSPARENT);
		editFtpServer = (EditText) findViewById(R.id.ftp_edit_server);
		editFtpPort = (EditText) findViewById(R.id.ftp_edit_port);
		editFtpUser = (EditText) findViewById(R.id.ftp_edit_user);
		editFtpPwd = (EditText) findViewById(R.id.ftp_edit_pwd);
		editFtpUploadInterval = (EditText) findViewById(R.id.ftp_edit_upload_interval_time);
		EditdirectoryEntry = (EditText) findViewById(R.id.ftp_edit_directory_entry);
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
		Bitmap mbitmap = BitmapFactory.decodeResource(super.getResources(),
				R.drawable.top_bg);
		Drawable mDrawable = new BitmapDrawable(mbitmap);
		((BitmapDrawable) mDrawable).setTileModeXY(Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		((BitmapDrawable) mDrawable).setDither(true);

		// 若是fr就设置为12
		ftp_pwd = (TextView) findViewById(R.id.ftp_tv_pwd);
		if (LanguageUtil.isLoadlanguage(this, "fr")) {
			ftp_pwd.setTextSize(12);
		}
	}

	@Override
	public void onClick(View arg0) {
		// OK saves with test flag 0; the SUCCESS reply then closes the screen.
		switch (arg0.getId()) {
		case R.id.ftp_cancel:
			finish();
			break;

		case R.id.ftp_ok:
			setFtp(0);

			break;
		}
	}

	/**
	 * Sends ftpBean to the camera. It returns silently when the bean, the directory or any string
	 * field is null, and with a toast when the user or password contains & or '. Whether the
	 * settings were applied is known only from the reply in onMsg.
	 */
	private void setFtp(int testFlag) {

		if (ftpBean == null) {
			return;
		}
		if (ftpBean.getDir() == null) {
			return;
		}
		String strDir = ftpBean.getDir().toString();
		// An empty directory is sent as root.
		if (strDir == null || strDir.isEmpty()) {
			strDir = "/";
		}
		int nPort = ftpBean.getPort();

		System.out.println("editFtpPort.getText().toString()"
				+ editFtpPort.getText().toString());
		if (ConfigureWifiActivity.containsString(ftpBean.getUser(), "&")
				|| ConfigureWifiActivity.containsString(ftpBean.getUser(), "'")) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.camera_user)
							+ " "
							+ getResources().getString(R.string.input_limit)
							+ ": '   & ", Toast.LENGTH_LONG).show();
			return;
		}
		if (ConfigureWifiActivity.containsString(ftpBean.getPwd(), "&")
				|| ConfigureWifiActivity.containsString(ftpBean.getPwd(), "'")) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.camera_pwd)
							+ " "
							+ getResources().getString(R.string.input_limit)
							+ ": '   & ", Toast.LENGTH_LONG).show();
			return;
		}
		// The field decides the default, not ftpBean: an empty port field sends 21 even when
		// ftpBean still holds an older port.
		if (editFtpPort.getText().toString() == null
				|| editFtpPort.getText().toString().equals("")) {
			nPort = 21;
		}

		if (m_curCamObj != null && ftpBean != null) {

			if (ftpBean.getSvr_ftp() == null || ftpBean.getUser() == null
					|| ftpBean.getPwd() == null || strDir == null) {
				return;
			}
			// The return value is only logged; success or failure comes back later as a callback.
			int nRet = m_curCamObj.setFTPInfo(ftpBean.getSvr_ftp(),
					ftpBean.getUser(), ftpBean.getPwd(), strDir, nPort,
					ftpBean.getMode(), 5, testFlag,
					ftpBean.getHastestfunction());
			// The password is masked in the log.
			System.out.println("SettingFtpActivity ftpBean.getSvr_ftp()="
					+ ftpBean.getSvr_ftp() + ",nPort=" + nPort
					+ ",ftpBean.getUser()=" + ftpBean.getUser()
					+ ",ftpBean.getPwd()=" + "******" + ",strDir="
					+ strDir + ",ftpBean.getMode()=" + ftpBean.getMode()
					+ ",nRet=" + nRet);

		}
	}

	private void getDataFromOther() {

		// Example: index 103 selects entry 3 of the battery camera list, and index 3 selects entry
		// 3 of the main list.
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);

		if (m_curIndex >= 0 && m_curIndex < 100) {
			if (IpcamClientActivity.ms_arrCamObjs.size() > 0) {
				m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
			}
		}

		if (m_curIndex >= 100) {
			if (IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
				m_curCamObj = IpcamClientActivity.ms_batteryCamObjs
						.get(m_curIndex - 100);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed either way: with the test spinner showing nothing more happens;
		// otherwise it acts as the Cancel button and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (test_ftp_progressdialog != null
					&& test_ftp_progressdialog.isShowing()) {
				test_ftp_progressdialog.setCanceledOnTouchOutside(false);

			} else {
				ftpCancel.performClick();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		CallbackService.unregIMsg(this);
		// Stops the self-reposting poll, which would otherwise keep calling the camera after the
		// screen is gone.
		mHandler.removeCallbacks(runnable);

		super.onDestroy();
	}

	public void onMsg(String did, int msgType, byte[] pMsg, int len, int extra) {

		// Callbacks for any camera other than this one are ignored.
		if (did == null || m_curCamObj == null || !m_curCamObj.getDid().equals(did)) {
			return;
		}

		// 获取FTP参数响应
		if (msgType == 353) {

			MSG_GET_FTP_INFO_RESP pFtp = new MSG_GET_FTP_INFO_RESP(pMsg);
			ftpBean.setSvr_ftp(pFtp.getFTPSvr());
			// The interval is set to 5 rather than read from the reply.
			ftpBean.setUpload_interval(5);
			ftpBean.setUser(pFtp.getUser());
			ftpBean.setPwd(pFtp.getPwd());
			ftpBean.setPort(pFtp.getnPort());
			ftpBean.setDir(pFtp.getDir());
			ftpBean.setMode(pFtp.getnMode());
			ftpBean.setTestwhensetting(pFtp.getnTestWhenSetting());
			ftpBean.setHastestfunction(pFtp.getnHastestFunction());
			// The views are filled on the handler's thread, not here.
			mHandler.sendEmptyMessage(PARAMS);
			System.out.println("SettingFtpActivity pMsg[0] setTestwhensetting="
					+ pFtp.getnTestWhenSetting());
		}

		// 设置FTP参数响应
		if (msgType == 355) {

			if (pMsg != null) {
				System.out.println("SettingFtpActivity pMsg[0] set="
						+ (int) pMsg[0]);
				// A first byte of 0 means the save succeeded; any other value reports failure.
				if (pMsg[0] == 0) {
					mHandler.sendEmptyMessage(SUCCESS);
				} else {
					mHandler.sendEmptyMessage(FAIL);
				}
			}

		}
		// 测试FTP结果响应
		if (msgType == 357) {
			if (pMsg != null) {
				System.out.println("SettingFtpActivity pMsg[0] test="
						+ (int) pMsg[0]);
				// 0 ends the test as a success, 4 restarts the countdown, and 1 to 3 end it as a
				// failure; other values post nothing, so the countdown keeps running.
				if (pMsg[0] == 0) {
					mHandler.sendEmptyMessage(TEST_FTP_SUCCESS);
				} else if (pMsg[0] == 4) {
					mHandler.sendEmptyMessage(TESTING_RESULT);
				} else if (pMsg[0] == 1 || pMsg[0] == 2 || pMsg[0] == 3) {
					mHandler.sendEmptyMessage(TEST_FTP_FAIL);
				}
			}
		}

	}

}
