/*
 * Reads and writes one camera's alarm e-mail settings: SMTP server, port, SSL mode, login, sender,
 * four receivers and subject. onCreate registers for camera messages and asks the camera for its
 * mail settings. onMsg keeps only this camera's answers and hands them to mHandler. mHandler
 * either fills every field or, after a save, shows the result and closes the screen on success.
 * Saving sends the values straight from the fields, so whatever the user leaves in them is what
 * the camera gets.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_MAIL_INFO_RESP;

import wansview.p2pwificam.client.R;

/**
 * 报警图片的邮件设置: SMTP服务器, 端口, SSL, 用户, 密码, 发件人, 收件人, 主题
 */
public class SettingMailActivity extends BaseActivity implements CallbackService.IMsg {
	private static final int WHAT_GET_MAIL = 1;
	private static final int WHAT_SET_RESULT = 2;

	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private EditText mail_server, mail_port, mail_user, mail_pwd, mail_sender, mail_subject;
	/**
	 * Exactly four receiver fields, filled and read by index 0 to 3 in the same order as the
	 * camera's answer.
	 */
	private EditText[] mail_receiver = new EditText[4];
	private Spinner mail_ssl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_setting);
		findView();
		// Registering before the request is sent means its answer can't come before a listener
		// exists.
		CallbackService.regIMsg(this);
		if (m_curCamObj != null) {
			m_curCamObj.getMailInfo();
		}
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		// Indexes below 100 are positions in ms_arrCamObjs, and 100 and above are base stations at
		// index minus 100, so 100 is the first base station.
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
	}

	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.mail_title);
		mail_server = (EditText) findViewById(R.id.mail_server);
		mail_port = (EditText) findViewById(R.id.mail_port);
		mail_user = (EditText) findViewById(R.id.mail_user);
		mail_pwd = (EditText) findViewById(R.id.mail_pwd);
		mail_sender = (EditText) findViewById(R.id.mail_sender);
		mail_receiver[0] = (EditText) findViewById(R.id.mail_receiver1);
		mail_receiver[1] = (EditText) findViewById(R.id.mail_receiver2);
		mail_receiver[2] = (EditText) findViewById(R.id.mail_receiver3);
		mail_receiver[3] = (EditText) findViewById(R.id.mail_receiver4);
		mail_subject = (EditText) findViewById(R.id.mail_subject);
		mail_ssl = (Spinner) findViewById(R.id.mail_ssl);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.mail_ssl_items,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mail_ssl.setAdapter(adapter);

		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.mail_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMail();
			}
		});
	}

	private void setMail() {
		String strPort = mail_port.getText().toString().trim();
		// An empty port field means port 25; any other text is read as a decimal number.
		int nPort = strPort.equals("") ? 25 : Integer.parseInt(strPort);
		// The SSL value sent is the spinner position, the same number the handler selects on load.
		// Server, sender and receivers are trimmed, but user, password and subject are sent as
		// typed.
		if (m_curCamObj == null || m_curCamObj.setMailInfo(mail_server.getText().toString().trim(), nPort,
				mail_ssl.getSelectedItemPosition(), mail_user.getText().toString(), mail_pwd.getText().toString(),
				mail_sender.getText().toString().trim(), mail_receiver[0].getText().toString().trim(),
				mail_receiver[1].getText().toString().trim(), mail_receiver[2].getText().toString().trim(),
				mail_receiver[3].getText().toString().trim(), mail_subject.getText().toString()) < 0) {
			showToast(R.string.mail_set_fail);
		}
	}

	@Override
	public void onMsg(String did, int msgType, byte[] param, int len, int extra) {
		if (did == null || m_curCamObj == null || !did.equals(m_curCamObj.getDid())) {
			return;
		}
		// Message 315 carries the settings and 317 the result of a save; answers for other cameras
		// were dropped above.
		if (msgType == 315) {
			mHandler.obtainMessage(WHAT_GET_MAIL, new MSG_GET_MAIL_INFO_RESP(param)).sendToTarget();
		} else if (msgType == 317) {
			// The first byte is the result code, and the handler treats 0 as success.
			mHandler.obtainMessage(WHAT_SET_RESULT, param[0], 0).sendToTarget();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_MAIL:
				MSG_GET_MAIL_INFO_RESP resp = (MSG_GET_MAIL_INFO_RESP) msg.obj;
				mail_server.setText(resp.getSMTPSvr());
				mail_port.setText(String.valueOf(resp.getnPort()));
				// The camera's SSL value picks the spinner row directly, so it must match the
				// order of mail_ssl_items.
				mail_ssl.setSelection(resp.getnSSL());
				mail_user.setText(resp.getUser());
				mail_pwd.setText(resp.getPwd());
				mail_sender.setText(resp.getSender());
				// Always four receivers, matching the four fields.
				for (int i = 0; i < 4; i++) {
					mail_receiver[i].setText(resp.getReceiver(i));
				}
				mail_subject.setText(resp.getSubject());
				break;
			case WHAT_SET_RESULT:
				if (msg.arg1 == 0) {
					showToast(R.string.mail_set_success);
					finish();
				} else {
					showToast(R.string.mail_set_fail);
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistering before super stops later camera answers from reaching a finished screen.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}
}
