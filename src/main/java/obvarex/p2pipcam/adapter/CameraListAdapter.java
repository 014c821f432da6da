/*
 * Serves the rows of the IP camera list straight from the static
 * IpcamClientActivity.ms_arrCamObjs. It overrides the camera operations of
 * BatteryCameraListAdapter so that they add, find, change and remove entries of this list. getView
 * builds each row from a CamObj: name, DID, the status from statusText, a play icon and a
 * snapshot. Taps call back into IpcamClientActivity with the row position. AddCamera's list add,
 * delCamera, UpdateCamera, UpdateCameraImage and getOnItem lock on this adapter. getView,
 * getCount, getItemCamera and sendCameraStatus read the list without the lock.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.IpcamClientActivity;

import wansview.p2pwificam.client.R;

// The camera list (IpcamClientActivity.ms_arrCamObjs): the twin of BatteryCameraListAdapter, whose rows, the
// DID check and the removal from the IPC and push lists it shares.
public class CameraListAdapter extends BatteryCameraListAdapter {
	private Context context = null;
	private IpcamClientActivity ipcamClientActivity = null;
	private LayoutInflater listContainer = null;

	public CameraListAdapter(Context context, IpcamClientActivity ipcamClientActivity) {
		super(context, ipcamClientActivity);
		this.context = context;
		this.ipcamClientActivity = ipcamClientActivity;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return IpcamClientActivity.ms_arrCamObjs.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The battery_camera_num view is hidden only when the row is first inflated. Every other
		// field is set again on each call, because a recycled row may have shown another camera.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.battery_camera_list_item, null);
			convertView.findViewById(R.id.battery_camera_num).setVisibility(View.GONE);
		}
		CamObj camObj = IpcamClientActivity.ms_arrCamObjs.get(position);
		ImageView imgSnapShot = (ImageView) convertView.findViewById(R.id.imgSnapshot);
		((TextView) convertView.findViewById(R.id.cameraDevName)).setText(camObj.getName());
		((TextView) convertView.findViewById(R.id.cameraDevID)).setText(camObj.getDid());
		((TextView) convertView.findViewById(R.id.textPPPPStatus)).setText(statusText(context, camObj));
		// The play icon shows only for status 11, the status that statusText maps to the online
		// string.
		convertView.findViewById(R.id.video_play_pause_img).setVisibility(
				camObj.getStatus() == 11 ? View.VISIBLE : View.GONE);
		// Device type 1 shows an NVR picture for its channel count instead of a snapshot. With no
		// snapshot, bs_skipimg is set so a recycled row does not keep another camera's picture.
		if (camObj.getM_nDeviceType() == 1) {
			showNVRBmp(imgSnapShot, camObj.getNVRMaxChannelNum());
		} else if (camObj.getBmp() != null) {
			imgSnapShot.setBackgroundDrawable(new BitmapDrawable(camObj.getBmp()));
		} else {
			imgSnapShot.setBackgroundResource(R.drawable.bs_skipimg);
		}
		convertView.setBackgroundResource(R.drawable.listitem_pressed_selector);
		// position is captured final, so a click acts on the index this row had when it was bound.
		// Both listeners are replaced on every bind.
		View.OnClickListener setting = new View.OnClickListener() {
			public void onClick(View v) {
				ipcamClientActivity.showSetting(position);
			}
		};
		convertView.findViewById(R.id.editcamera_linearlayout).setOnClickListener(setting);
		convertView.findViewById(R.id.imgBtnPPPPSetting).setOnClickListener(setting);
		imgSnapShot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ipcamClientActivity.showVideo(position);
			}
		});
		return convertView;
	}

	// The status line of a camera, as the camera lists show it.
	public static String statusText(Context context, CamObj camObj) {
		int res;
		// Statuses without a case fall through to the connecting text. One example is the 16777215
		// that AddCamera and UpdateCamera set.
		switch (camObj.getStatus()) {
		case 3: res = R.string.pppp_status_connect_failed; break;
		case 4: res = R.string.pppp_status_disconnect; break;
		case 5: res = R.string.pppp_status_invalid_id; break;
		case 6: res = R.string.device_not_on_line; break;
		case 7: res = R.string.pppp_status_connect_timeout; break;
		case 8: res = R.string.pppp_status_connect_log_errer; break;
		case 10: res = R.string.pppp_status_exceedmaxuser; break;
		case 11: res = R.string.pppp_status_online; break;
		default: res = R.string.pppp_status_connecting; break;
		}
		// Later checks override earlier ones. Mode 1 replaces the connection text with update
		// progress: 3 shows download failed, 6 shows success and any other value shows updating.
		// isBrand false overrides both.
		if (camObj.getnModeOfDevice() == 1) {
			int update_status = camObj.getUpdate_status();
			res = update_status == 3 ? R.string.download_fail
					: update_status == 6 ? R.string.update_success : R.string.is_updating;
		}
		if (!camObj.isBrand()) {
			res = R.string.pppp_status_cannot_connect;
		}
		return context.getResources().getString(res);
	}

	// Tells every camera's status, as IpcamClientActivity does when one changes.
	@Override
	public void sendCameraStatus() {
		// Sends one broadcast per index, 0 to size-1, each with action camera_status_change. An
		// empty list sends none.
		for (int i = 0; i < IpcamClientActivity.ms_arrCamObjs.size(); i++) {
			Intent intent = new Intent("camera_status_change");
			intent.putExtra("camobj_index", i);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public CamObj getItemCamera(int position) {
		// Unlike getOnItem there is no bounds check, so an index outside the list throws
		// IndexOutOfBoundsException.
		return IpcamClientActivity.ms_arrCamObjs.get(position);
	}

	@Override
	public CamObj getOnItem(int position) {
		synchronized (this) {
			// Any position out of range, negative ones included, returns null.
			if (position >= 0 && position < IpcamClientActivity.ms_arrCamObjs.size()) {
				return IpcamClientActivity.ms_arrCamObjs.get(position);
			}
		}
		return null;
	}

	// null when a camera with that DID is already known
	@Override
	public CamObj AddCamera(long id, String strName, String strDid, String strUser,
			String strPwd, int nDeviceType, int nMaxChannel, String push_fuction,
			int bPushSelected, int brand, int videoReso, int test,
			String alarmFlag) {
		if (!CheckCameraInfo(strDid)) {
			return null;
		}
		CamObj bean = new CamObj(context);
		bean.setDBId(id);
		bean.setName(strName);
		bean.setDid(strDid);
		bean.setUser(strUser);
		bean.setPwd(strPwd);
		bean.setM_nDeviceType(nDeviceType);
		bean.setnMaxChannel(nMaxChannel);
		// A new entry starts with mode -1 and status 16777215, which statusText shows as
		// connecting.
		bean.setMode(-1);
		bean.setStatus(16777215);
		// push_fuction and alarmFlag must be decimal integer strings. Otherwise Integer.parseInt
		// throws NumberFormatException and nothing is added to the list.
		bean.setImnPushFuction(Integer.parseInt(push_fuction));
		bean.setbPushSelected(bPushSelected != 0);
		bean.setBrand(brand);
		bean.setVideoReso_userSet(videoReso);
		bean.setnReceiveAlarm(Integer.parseInt(alarmFlag));
		synchronized (this) {
			IpcamClientActivity.ms_arrCamObjs.add(bean);
		}
		return bean;
	}

	@Override
	public boolean delCamera(String did) {
		synchronized (this) {
			for (int i = 0; i < IpcamClientActivity.ms_arrCamObjs.size(); i++) {
				// Both sides are trimmed, so " ABC " matches "ABC". Only the first match is
				// removed, and the method returns right after it.
				if (IpcamClientActivity.ms_arrCamObjs.get(i).getDid().trim().equals(did.trim())) {
					IpcamClientActivity.ms_arrCamObjs.remove(i);
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public boolean UpdateCamera(String did, String strName, String strDid, String strUser, String strPwd) {
		synchronized (this) {
			for (CamObj bean : IpcamClientActivity.ms_arrCamObjs) {
				// Unlike delCamera, the DID is matched exactly, without trimming. The status is
				// reset as in AddCamera, so the row shows connecting again.
				if (did.equals(bean.getDid())) {
					bean.setName(strName);
					bean.setDid(strDid);
					bean.setUser(strUser);
					bean.setPwd(strPwd);
					bean.setStatus(16777215);
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public boolean UpdateCameraImage(String did, Bitmap mBmp) {
		synchronized (this) {
			for (CamObj bean : IpcamClientActivity.ms_arrCamObjs) {
				// Only the first camera with an equal DID gets the picture.
				if (bean.getDid().equals(did)) {
					bean.setBmp(mBmp);
					return true;
				}
			}
			return false;
		}
	}
}
