/*
 * Builds the camera list rows from the static list IpcamClientActivity.ms_arrCamObjs rather than
 * from a list of its own. Each row shows a camera's snapshot or a loading spinner, its picture
 * count, its connection status text, its ID and its name. The mode field picks which of these
 * views a row shows. Because the data is shared static state, changes to that list appear only
 * after the list view is refreshed.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.ArrayList;

import wansview.p2pwificam.client.R;

public class VideoActivityAdapter extends BaseAdapter{
	
	private Context context = null;

	private LayoutInflater inflater = null;

	/**
	 * Reassigned on every getView call; it refers to the row currently being bound.
	 */
	public ViewHolder holder = null;

	/**
	 * Once true, every row hides its spinner, even a row that has no snapshot yet.
	 */
	private boolean isOver = false;
	/**
	 * Must be PHONE or REMOTE; any other value leaves the count, frame, status and arrow as the
	 * recycled row had them.
	 */
	public int mode = 1;
	public final int PHONE = 1;
	public final int REMOTE = 2;

	private class ViewHolder{
		TextView name;
		TextView id;
		TextView status;
		TextView number;
		TextView isIpcorNvr;
		ImageView pic;
		ImageView arrowFlag;
		ImageView videoFlag;
		ProgressBar pBar;
		View frame;
	}

	/**
	 * The list passed in is not stored; the count, the items and the rows all come from
	 * IpcamClientActivity.ms_arrCamObjs.
	 */
	public VideoActivityAdapter(Context context, ArrayList<CamObj> arrayList){
		this.context = context;
		inflater = LayoutInflater.from(context);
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

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.video_only_listitem, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.id = (TextView) convertView.findViewById(R.id.tv_did);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.number=(TextView) convertView.findViewById(R.id.tv_pic_num);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.videoFlag = (ImageView) convertView.findViewById(R.id.video_flag);
			holder.pBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.frame = convertView.findViewById(R.id.frame);
			holder.arrowFlag = (ImageView)convertView.findViewById(R.id.arrow);
			holder.isIpcorNvr = (TextView)convertView.findViewById(R.id.isIpcorNvr);

			convertView.setTag(holder);

		}else{
			holder = (ViewHolder)convertView.getTag();	
		}
		holder.videoFlag.setVisibility(View.VISIBLE);

		CamObj camobj = IpcamClientActivity.ms_arrCamObjs.get(position);
		Bitmap bitmap = camobj.getBmp();
		int nSum = camobj.getnSum();

		// The snapshot is set as the background and the image is cleared so that the background
		// shows; without a snapshot the spinner and the default picture on black are shown
		// instead.
		if(bitmap != null){
			holder.pBar.setVisibility(View.GONE);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			holder.pic.setImageBitmap(null);
			holder.pic.setBackgroundDrawable(drawable);
			holder.videoFlag.setVisibility(View.VISIBLE);
		}else{
			holder.videoFlag.setVisibility(View.GONE);
			holder.pBar.setVisibility(View.VISIBLE);
			holder.pic.setImageResource(R.drawable.video_default);
			holder.pic.setBackgroundColor(Color.BLACK);
		}

		if(isOver){
			holder.pBar.setVisibility(View.GONE);
		}
		holder.number.setText("(" + nSum + ")");

		/*
		 * 获取状态
		 */
		String did = camobj.getDid();
		String name = camobj.getName();
		int stateInteger = camobj.getStatus();
		int deviceType = camobj.getM_nDeviceType();
		// 未列出的状态显示为“连接中”
		int stateString = R.string.pppp_status_connecting;

		// Maps the status number to a string resource; for example 11 shows the online text, while
		// 1, 9 and any unlisted value fall to the default and keep the connecting text.
		switch (stateInteger) {
		case 0: {

			stateString = R.string.pppp_status_connecting;
			break;
		}
		case 2: {
			stateString = R.string.pppp_status_connecting;
			break;
		}
		case 3: {

			stateString = R.string.pppp_status_connect_failed;
			break;
		}
		case 4: {
			stateString = R.string.pppp_status_disconnect;
			break;
		}
		case 5: {
			stateString = R.string.pppp_status_invalid_id;
			break;
		}
		case 11: {
			stateString = R.string.pppp_status_online;
			break;
		}
		case 0x00ffffff:{
			stateString = R.string.pppp_status_unknown;
			break;
		}
		case 7:
			stateString = R.string.pppp_status_connect_timeout;
			break;
		case 6:
			stateString = R.string.device_not_on_line;
			break;
		case 8:
			stateString = R.string.pppp_status_connect_log_errer;
			break;
		case 10:
			stateString = R.string.pppp_status_exceedmaxuser;
		break;
		default:
			
			break;
		}

		holder.status.setText(context.getResources().getString(stateString));
		holder.id.setText(did);
		holder.name.setText(name);
		// Device type 1 is labelled NVR and loses its arrow; other types get an empty label.
		if(deviceType == 1) //nvr 
		{
			holder.isIpcorNvr.setText("NVR");
			holder.arrowFlag.setVisibility(View.GONE);
		}
		else//ipc
		{
			holder.isIpcorNvr.setText("");
		}

		// This runs after the device type check, so in PHONE mode the arrow is shown even for NVR
		// rows.
		switch (mode) {
		case PHONE:
			holder.number.setVisibility(View.VISIBLE);
			holder.frame.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);
			holder.arrowFlag.setVisibility(View.VISIBLE);
			break;

		case REMOTE:
			holder.frame.setVisibility(View.GONE);
			holder.number.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			// In REMOTE mode the arrow appears only for non-NVR devices whose series string is
			// "X1" or "M2".
			if(camobj.getProductSeriesStr().equals("X1")||camobj.getProductSeriesStr().equals("M2")){
				if(deviceType == 1) //nvr 
				{	
					holder.arrowFlag.setVisibility(View.GONE);
				}
				else{
					holder.arrowFlag.setVisibility(View.VISIBLE);
				}

			}else
			{
				holder.arrowFlag.setVisibility(View.GONE);
			
			}
			break;

		}
		return convertView;
	}
	/**
	 * Only redrawn rows pick up the new value, so the list needs a refresh for it to take effect.
	 */
	public void setOver(boolean over){
		this.isOver = over;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
