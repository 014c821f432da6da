/*
 * Lets the user add a device found on the network the phone is on. The search button starts a LAN
 * search, and onLANSearch drops any hit already in either shared camera list and posts the rest to
 * the handler. The handler fills an empty form with the first hit, and SEARCH_END stops the search
 * after three seconds. done checks the form, picks the list by device type, stores the entry in
 * the database, connects it and moves to the next screen. Search results come through
 * CallbackService, so the activity registers before each search and clears the registration in
 * onDestroy.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.SEARCH_RESP;

import obvarex.p2pipcam.db.DataBaseHelper;

import wansview.p2pwificam.client.R;

// Adding the battery device through its own hotspot: the phone joins the hotspot, a LAN search on that
// network finds the device's DID, and it is added like on the other ways.
public class APAddBatteryCameraActivity extends BaseActivity implements CallbackService.ILANSearch {
	/**
	 * Length of the search window in milliseconds; SEARCH_END is posted this long after each press
	 * of the search button.
	 */
	public static final int SEARCH_USE_TIME = 3 * 1000;
	public static final int SEARCH_HIT = 1;
	public static final int SEARCH_END = 2;
	private EditText devNameEdit, didEdit, userEdit, pwdEdit;
	/**
	 * Type that done uses to choose the list. 3 routes the new entry to the battery list, and any
	 * other value routes it to the camera list.
	 */
	private int nDeviceType = 3;
	private String strHitDID; // the search hit whose type nDeviceType is

	/**
	 * onLANSearch posts its results here, which moves them onto the thread that created the
	 * activity, where the views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the first hit after the DID field is cleared is taken; once the field holds a
			// DID, later hits are ignored, so the type and DID come from the same device.
			if (msg.what == SEARCH_HIT && didEdit.getText().length() == 0) {
				String did = (String) msg.obj;
				nDeviceType = msg.arg1;
				strHitDID = did;
				didEdit.setText(did);
				// Example: a type-3 hit is named BS_ followed by
				// AddCameraActivity.getNumbers(did); any other type gets the Cam_ prefix instead.
				devNameEdit.setText((nDeviceType == 3 ? "BS_" : "Cam_") + AddCameraActivity.getNumbers(did));
				userEdit.setText("admin");
			} else if (msg.what == SEARCH_END) {
				// Ends the search when the window runs out, and tells the user nothing was found
				// if no hit filled the field.
				CamObj.stopSearchInLAN();
				if (didEdit.getText().length() == 0) {
					showToast(R.string.ap_add_not_found);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ap_add_battery_camera);
		devNameEdit = (EditText) findViewById(R.id.editDevName1);
		didEdit = (EditText) findViewById(R.id.editDID1);
		userEdit = (EditText) findViewById(R.id.editUser1);
		pwdEdit = (EditText) findViewById(R.id.editPwd1);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button search = (Button) findViewById(R.id.btn_searchCamera);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field turns the first-hit rule in the handler back on. Removing a
				// pending SEARCH_END stops an earlier press from ending this new search early.
				didEdit.setText("");
				handler.removeMessages(SEARCH_END);
				// Registers before starting, so responses to this search reach onLANSearch.
				CallbackService.setLANSearchInterface(APAddBatteryCameraActivity.this);
				CamObj.startSearchInLAN();
				handler.sendEmptyMessageDelayed(SEARCH_END, SEARCH_USE_TIME);
			}
		});
		Button done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops the pending end message, stops the search and unregisters, so no callback or
		// message reaches the activity after it is destroyed.
		handler.removeMessages(SEARCH_END);
		CamObj.stopSearchInLAN();
		CallbackService.setLANSearchInterface(null);
		super.onDestroy();
	}

	// a device already in the lists is not offered again
	@Override
	public void onLANSearch(byte[] data, int len) {
		SEARCH_RESP resp = new SEARCH_RESP(data);
		// The DID is trimmed so it compares equal to the DIDs that done stores, which are trimmed
		// too.
		String did = resp.getDID().trim();
		// A DID found in either shared list returns early. Any other DID is posted with the device
		// type in arg1 and the DID as obj.
		for (CamObj cam : IpcamClientActivity.ms_arrCamObjs) {
			if (did.equals(cam.getDid()))
				return;
		}
		for (CamObj cam : IpcamClientActivity.ms_batteryCamObjs) {
			if (did.equals(cam.getDid()))
				return;
		}
		handler.obtainMessage(SEARCH_HIT, resp.getnDeviceType(), 0, did).sendToTarget();
	}

	private void done() {
		String name = devNameEdit.getText().toString();
		// Only the DID is trimmed. The name, user and password are kept as typed, and an empty
		// password is accepted.
		String did = didEdit.getText().toString().trim();
		String user = userEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		if (name.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		}
		if (name.contains("&") || name.contains("'")) {
			showToast(getResources().getString(R.string.input_limit) + ": '   & ");
			return;
		}
		if (did.length() == 0) {
			showToast(R.string.input_camera_id);
			return;
		}
		if (user.length() == 0) {
			showToast(R.string.input_camera_user);
			return;
		}
		// strHitDID stays null until a hit arrives, so without any search this test also fails and
		// the type is reset.
		if (!did.equals(strHitDID))
			nDeviceType = 3; // a typed DID is a base station
		CamObj cam;
		if (nDeviceType == 3) {
			cam = IpcamClientActivity.batteryCameraListAdapter.AddCamera(-1, name, did, user, pwd, nDeviceType, 1, "0", 0, 1, 0xFF, 0, "1");
		} else {
			cam = IpcamClientActivity.listAdapter.AddCamera(-1, name, did, user, pwd, nDeviceType, 1, "0", 0, 1, 0xFF, 0, "1");
		}
		// A null result from AddCamera ends the add with the double_did_show message before
		// anything is written to the database.
		if (cam == null) {
			showToast(R.string.double_did_show);
			return;
		}
		if (IpcamClientActivity.SELF != null) {
			// The main list activity, when it exists, is registered as the listener before the
			// device is connected.
			cam.regAVListener(IpcamClientActivity.SELF);
		}
		// The database row is created after the in-memory entry, and its id is set on that entry
		// before connecting.
		long id = DataBaseHelper.getInstance(this).createCamera(name, did, user, pwd, nDeviceType, 1, "0", 1, 0xFF, 0, "1");
		cam.setDBId(id);
		cam.connectDev();
		// The user name is also stored in the share_admin preferences, under a key made of the DID
		// followed by adminName.
		SharedPreferences.Editor editor = getSharedPreferences("share_admin", Context.MODE_PRIVATE).edit();
		editor.putString(did + "adminName", user);
		editor.commit();
		showToast(R.string.add_success);
		// Type 3 resizes and refreshes the battery list and goes on to AddBSAfterPairActivity. Any
		// other type refreshes the camera list, and the message page's list when that page exists,
		// then returns to MainActivity.
		if (nDeviceType == 3) {
			IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter, IpcamClientActivity.batteryCameraListView);
			IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
			startActivity(new Intent(this, AddBSAfterPairActivity.class));
		} else {
			IpcamClientActivity.listAdapter.notifyDataSetChanged();
			if (AlarmActivity.listAdapter != null)
				AlarmActivity.listAdapter.notifyDataSetChanged();
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
