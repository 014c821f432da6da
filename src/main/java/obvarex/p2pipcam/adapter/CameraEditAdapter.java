/*
 * Shows the camera names from IpcamClientActivity.ms_arrCamObjs as plain TextView rows, reading
 * the list live on each call. modifyCamera and modifyBatteryCamera both use modify, each on its
 * own list. modify finds the first camera whose DID equals oldDid and overwrites its DID, name,
 * user and password in place.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.ArrayList;

// The cameras whose name, DID, user and password are edited.
public class CameraEditAdapter extends BaseAdapter {
	private Context context = null;

	public CameraEditAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return IpcamClientActivity.ms_arrCamObjs.size();
	}

	@Override
	public Object getItem(int position) {
		return IpcamClientActivity.ms_arrCamObjs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are built in code, so any recycled view is one of this adapter's TextViews.
		TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
		view.setText(IpcamClientActivity.ms_arrCamObjs.get(position).getName());
		return view;
	}

	public boolean modifyCamera(String oldDid, String did, String name, String user, String pwd) {
		return modify(IpcamClientActivity.ms_arrCamObjs, oldDid, did, name, user, pwd);
	}

	public boolean modifyBatteryCamera(String oldDid, String did, String name, String user, String pwd) {
		return modify(IpcamClientActivity.ms_batteryCamObjs, oldDid, did, name, user, pwd);
	}

	private boolean modify(ArrayList<CamObj> list, String oldDid, String did, String name, String user, String pwd) {
		for (CamObj camObj : list) {
			// Stops at the first match and returns true. false means no camera had oldDid and
			// nothing changed. Passing the same DID as oldDid and did changes only the other
			// fields.
			if (camObj.getDid().equals(oldDid)) {
				camObj.setDid(did);
				camObj.setName(name);
				camObj.setUser(user);
				camObj.setPwd(pwd);
				return true;
			}
		}
		return false;
	}
}
