/*
 * Shows four fixed rows, one per channel, for the single camera held by MoreChannelViewActivity.
 * Every row shows the same status, read from that one camera; the titles differ only by the
 * 1-based channel number. The activity's camObj is read on each getView, so it must be set before
 * the list is drawn.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.MoreChannelViewActivity;

import wansview.p2pwificam.client.R;

// The four channels of the NVR that MoreChannelViewActivity shows: channel and status per row.
public class CameraMoreChannelAdapter extends BaseAdapter {
	/**
	 * Fixed row count; titles number the channels 1 to 4.
	 */
	private static final int CHANNELS = 4;
	private Context context = null;
	private MoreChannelViewActivity activity = null;
	private LayoutInflater listContainer = null;

	public CameraMoreChannelAdapter(Context context, MoreChannelViewActivity activity) {
		this.context = context;
		this.activity = activity;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return CHANNELS;
	}

	@Override
	public Object getItem(int position) {
		// The item is just the channel index, 0 to 3, boxed.
		return position;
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
		// A title is the name, a space, the channel string, then position + 1 with no space before
		// it, so row 0 ends in 1.
		CamObj camObj = activity.camObj;
		((TextView) convertView.findViewById(android.R.id.text1)).setText(camObj.getName() + " "
				+ context.getResources().getString(R.string.channel) + (position + 1));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(CameraListAdapter.statusText(context, camObj));
		return convertView;
	}
}
