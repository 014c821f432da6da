/*
 * Lists IpcamClientActivity.ms_ipcarrCamObjs for MoreWindowActivity, reading the list live on
 * every call. Each row shows the name and the status text built by CameraListAdapter.statusText.
 * UpdataCameraStatus sets the status on the matching camera; the change shows only when the list
 * redraws.
 */
package obvarex.p2pipcam.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreWindowActivity;

// The cameras (not NVRs) offered in the four-pane view: name and status per row.
public class CameraMoreAdapter extends BaseAdapter {
	private MoreWindowActivity context = null;
	private LayoutInflater listContainer = null;

	public CameraMoreAdapter(MoreWindowActivity context) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return IpcamClientActivity.ms_ipcarrCamObjs.size();
	}

	@Override
	public Object getItem(int position) {
		return getOnItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		CamObj camObj = getOnItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(camObj.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(CameraListAdapter.statusText(context, camObj));
		return convertView;
	}

	public CamObj getOnItem(int position) {
		// Both bounds are checked, so -1 or an index past the end of a shrunk list gives null.
		if (position >= 0 && position < IpcamClientActivity.ms_ipcarrCamObjs.size()) {
			return IpcamClientActivity.ms_ipcarrCamObjs.get(position);
		}
		return null;
	}

	public boolean UpdataCameraStatus(String did, int status) {
		// Updates only the first camera with the DID. true means a match was found; false means
		// the DID is not among these cameras.
		for (CamObj camObj : IpcamClientActivity.ms_ipcarrCamObjs) {
			if (camObj.getDid().equals(did)) {
				camObj.setStatus(status);
				return true;
			}
		}
		return false;
	}
}
