/*
 * Keeps the LAN search results as maps keyed camera_name, cameraid and device_type; AddCamera
 * fills the list and ClearAll empties it. Every access locks the adapter itself, so AddCamera and
 * ClearAll can run on one thread while getCount and getItemContent run on another. The list view
 * still redraws only after notifyDataSetChanged, which Android requires on the main thread.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// The cameras a LAN search found (name and DID per row); filled from the search callback.
public class SearchListAdapter extends BaseAdapter {

	private LayoutInflater listContainer = null;
	/**
	 * The mac passed to AddCamera is not stored.
	 */
	private ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return listItems.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return getItemContent(position);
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
		Map<String, Object> item = getItemContent(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) item.get("camera_name"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText((String) item.get("cameraid"));
		return convertView;
	}

	public Map<String, Object> getItemContent(int position) {
		synchronized (this) {
			// Out-of-range positions give null, including every position on an empty list.
			if (position < 0 || position >= listItems.size()) {
				return null;
			}
			return listItems.get(position);
		}
	}

	// false when that DID is already listed
	public boolean AddCamera(String mac, String name, String did, int type) {
		synchronized (this) {
			for (Map<String, Object> item : listItems) {
				// Duplicates are judged by DID alone, so the same camera reported again under
				// another name is skipped and keeps its first name.
				if (did.equals(item.get("cameraid"))) {
					return false;
				}
			}
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("camera_name", name);
			item.put("cameraid", did);
			// Stored as a boxed Integer, so readers must cast it to Integer, not String.
			item.put("device_type", type);
			listItems.add(item);
			return true;
		}
	}

	public void ClearAll() {
		synchronized (this) {
			listItems.clear();
		}
	}
}
