/*
 * Edits one entry of the battery list, chosen by camobj_index. Saving writes nothing here: the
 * form values go out as a package-local broadcast, together with the DID before editing and the
 * option passed in. Delete removes the database row first, and only if that succeeds does it
 * disconnect the device and remove it from the list adapter. The paired-camera list is rebuilt on
 * every resume, so pairs made on other screens appear, and each row opens
 * BatteryCameraEditActivity for its channel.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import wansview.p2pwificam.client.R;

// The base station's name, DID, user and password (saved through IpcamClientActivity's receiver), delete,
// its settings and the settings of each paired battery camera.
public class BaseStationEditActivity extends BaseActivity {
	/**
	 * Encoded position: 100 plus the index into ms_batteryCamObjs, or -1 when the intent carries
	 * none. Example: 102 selects ms_batteryCamObjs.get(2).
	 */
	private int m_curIndex = -1;
	/**
	 * Passed unchanged to the receiver as camera_option; defaults to 2.
	 */
	private int option = 2;
	private CamObj m_curCamObj = null;
	private EditText devNameEdit, didEdit, userEdit, pwdEdit;
	private ArrayAdapter<String> m_cameraAdapter = null;
	/**
	 * Channel for each adapter row, kept in step with m_cameraAdapter so that a row position maps
	 * to its pair slot.
	 */
	private List<Integer> m_channels = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		option = getIntent().getIntExtra("camera_option", 2);
		// An index below 100 or past the end of the list leaves m_curCamObj null. The form then
		// starts empty, the paired list stays empty and delete does nothing.
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > m_curIndex - 100) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
		setContentView(R.layout.base_station_edit);
		devNameEdit = (EditText) findViewById(R.id.editDevName1);
		didEdit = (EditText) findViewById(R.id.editDID1);
		userEdit = (EditText) findViewById(R.id.editUser1);
		pwdEdit = (EditText) findViewById(R.id.editPwd1);
		if (m_curCamObj != null) {
			devNameEdit.setText(m_curCamObj.getName());
			didEdit.setText(m_curCamObj.getDid());
			userEdit.setText(m_curCamObj.getUser());
			pwdEdit.setText(m_curCamObj.getPwd());
		}
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		Button delete = (Button) findViewById(R.id.delcamera);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelSureDialog();
			}
		});
		Button settings = (Button) findViewById(R.id.bs_settings_btn);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseStationEditActivity.this, BatterySettingActivity.class);
				// The encoded index is passed on unchanged, not the decoded list position.
				intent.putExtra("camobj_index", m_curIndex);
				startActivity(intent);
			}
		});
		ListView cameraList = (ListView) findViewById(R.id.paired_camera_list);
		m_cameraAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		cameraList.setAdapter(m_cameraAdapter);
		cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BaseStationEditActivity.this, BatteryCameraEditActivity.class);
				intent.putExtra("camobj_index", m_curIndex);
				intent.putExtra("battery_channel", (int) m_channels.get(position));
				startActivity(intent);
			}
		});
	}

	// the paired cameras, one row per channel (pair slot)
	@Override
	protected void onResume() {
		super.onResume();
		// Both lists are cleared together so their positions stay aligned.
		m_cameraAdapter.clear();
		m_channels.clear();
		if (m_curCamObj == null)
			return;
		// Walks the first getnBatteryCameraPairNum entries of getArrPairIndex; each entry is a
		// channel into m_batteryCameraObj, and channels with no object are skipped. Example: pair
		// number 2 with indexes {0, 3} lists channels 0 and 3, and one without an alias is shown
		// as 4 followed by the channel string.
		for (int i = 0; i < m_curCamObj.getnBatteryCameraPairNum(); i++) {
			int ch = m_curCamObj.getArrPairIndex()[i];
			CamObj sub = m_curCamObj.m_batteryCameraObj[ch];
			if (sub == null)
				continue;
			String alias = sub.getBatteryAliasName();
			m_cameraAdapter.add(alias != null && alias.length() > 0 ? alias
					: (ch + 1) + getResources().getString(R.string.channel));
			m_channels.add(ch);
		}
	}

	private void done() {
		String strDevName = devNameEdit.getText().toString();
		String strDID = didEdit.getText().toString();
		String strUser = userEdit.getText().toString();
		String strPwd = pwdEdit.getText().toString();
		// Checks run in this order: name, forbidden characters, DID, user. The first failure shows
		// its message and nothing is sent, and the password may be empty.
		if (strDevName.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		}
		if (strDevName.contains("&") || strDevName.contains("'")) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.input_limit) + ": '  " + " & ", Toast.LENGTH_LONG).show();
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
		// setPackage limits delivery to this app. camera_old_id carries the DID from before
		// editing, or the typed DID when no device was loaded.
		Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
		intent.setPackage(getPackageName());
		intent.putExtra("camera_option", option);
		intent.putExtra("camera_old_id", m_curCamObj != null ? m_curCamObj.getDid() : strDID);
		intent.putExtra("camobj_index", m_curIndex);
		intent.putExtra("camera_name", strDevName);
		intent.putExtra("cameraid", strDID);
		intent.putExtra("camera_user", strUser);
		intent.putExtra("camera_pwd", strPwd);
		sendBroadcast(intent);
		finish();
	}

	public void showDelSureDialog() {
		NewOrderDialog.show(this, getResources().getString(R.string.delete),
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
						NewOrderDialog.dismiss();
						if (m_curCamObj == null)
							return;
						String did = m_curCamObj.getDid();
						// Disconnecting and removing from the adapter happen only if the database
						// delete succeeds, but the screen closes either way.
						if (DataBaseHelper.getInstance(BaseStationEditActivity.this).deleteCamera(did)) {
							m_curCamObj.disconnectDev();
							IpcamClientActivity.batteryCameraListAdapter.delCamera(did);
							IpcamClientActivity.batteryCameraListAdapter.delipcCamera(did);
							IpcamClientActivity.batteryCameraListAdapter.delpushCamera(did);
							// The list height is recomputed before notifying, because the list
							// view uses a fixed height.
							IpcamClientActivity.setListViewHeightBasedOnChildren(
									IpcamClientActivity.batteryCameraListAdapter, IpcamClientActivity.batteryCameraListView);
							IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
						}
						finish();
					}
				});
	}
}
