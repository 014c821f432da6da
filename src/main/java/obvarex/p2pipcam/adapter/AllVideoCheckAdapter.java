/*
 * Reads the recordings straight from CamObj's list on every call, so rows follow whatever that
 * list holds at the next redraw. The marked row is kept only as an index, set by setSelectItem and
 * painted light grey in getView. delsdcardvideo removes a file from that shared list by its path.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.bean.RecFileInfo;

import java.util.ArrayList;

// The recordings on a camera's SD card (the pages CamObj fetched): file and length per row; the file being
// played is marked.
public class AllVideoCheckAdapter extends BaseAdapter {
	private LayoutInflater listContainer = null;
	private CamObj camObj = null;
	/**
	 * -1 marks no row, since no position equals it.
	 */
	private int selectItem = -1;

	public AllVideoCheckAdapter(Context context, CamObj camObj) {
		this.camObj = camObj;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return camObj.getRecFileInfoList().size();
	}

	@Override
	public Object getItem(int position) {
		return camObj.getRecFileInfoList().get(position);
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
		RecFileInfo info = camObj.getRecFileInfoList().get(position);
		// Only the part after the last '/' is shown; a path without '/' gives lastIndexOf -1, so
		// the whole string is shown.
		String path = info.getChFilePath();
		// Shown as mm:ss, e.g. 125 becomes 02:05; minutes go past 59 rather than rolling into
		// hours.
		int sec = info.getnTimeLen_sec();
		((TextView) convertView.findViewById(android.R.id.text1)).setText(path.substring(path.lastIndexOf('/') + 1));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(String.format("%02d:%02d", sec / 60, sec % 60));
		// Set on every row because convertView may be recycled from the marked row.
		convertView.setBackgroundColor(position == selectItem ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}

	public void setSelectItem(int position) {
		selectItem = position;
	}

	public void delsdcardvideo(String path) {
		ArrayList<RecFileInfo> list = camObj.getRecFileInfoList();
		for (int i = 0; i < list.size(); i++) {
			// Removes only the first entry with that path; the list view shows the change only
			// after notifyDataSetChanged.
			if (list.get(i).getChFilePath().equals(path)) {
				list.remove(i);
				return;
			}
		}
	}
}
