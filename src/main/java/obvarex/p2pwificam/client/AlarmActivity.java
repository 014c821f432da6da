/*
 * Builds two lists from the shared collections in IpcamClientActivity, one over ms_arrCamObjs and
 * one over ms_batteryCamObjs. Tapping an entry opens AlarmLogActivity with that entry's DID and
 * name. The adapters and list views are kept in static fields so other screens can refresh them,
 * and they stay null until this activity is created. The adapters read the shared list on every
 * call, so after the list changes a notifyDataSetChanged is enough, plus a height recalculation.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import java.util.ArrayList;

import wansview.p2pwificam.client.R;

/**
 * 消息页(MainActivity的第二个标签): 所有摄像机和基站, 点击查看其报警记录
 */
public class AlarmActivity extends BaseActivity {
	/**
	 * Other screens, such as the battery add screen, check this for null before notifying it.
	 */
	public static CameraAdapter listAdapter = null;
	public static ListView listView = null;
	public static CameraAdapter batterycameralistAdapter = null;
	public static ListView battery_camera_list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm);
		listView = (ListView) findViewById(R.id.alarm_camera_list);
		battery_camera_list = (ListView) findViewById(R.id.alarm_battery_camera_list);
		listAdapter = new CameraAdapter(this, false);
		batterycameralistAdapter = new CameraAdapter(this, true);
		listView.setAdapter(listAdapter);
		battery_camera_list.setAdapter(batterycameralistAdapter);
		setListViewHeightBasedOnChildren(listAdapter, listView);
		setListViewHeightBasedOnChildren(batterycameralistAdapter, battery_camera_list);
		// The item is fetched through the parent's own adapter, so one listener serves both lists.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CamObj camObj = (CamObj) parent.getAdapter().getItem(position);
				Intent intent = new Intent(AlarmActivity.this, AlarmLogActivity.class);
				intent.putExtra("cameraid", camObj.getDid());
				intent.putExtra("camera_name", camObj.getName());
				startActivity(intent);
			}
		};
		listView.setOnItemClickListener(listener);
		battery_camera_list.setOnItemClickListener(listener);
	}

	/**
	 * 两个列表放在同一个ScrollView中, 列表高度设为其所有行的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListAdapter adapter, ListView list) {
		// Each row is built with no recycled view and measured without limits. The sum of the row
		// heights plus one divider between each pair of rows becomes the fixed height. Example:
		// three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, list);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// Math.max keeps an empty adapter from subtracting a divider, so an empty list gets height
		// 0.
		params.height = totalHeight + list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		list.setLayoutParams(params);
	}

	/**
	 * 摄像机列表(battery为true时是基站列表), 行: 名称和DID
	 */
	public static class CameraAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private boolean isBattery = false;

		public CameraAdapter(Context context, boolean battery) {
			inflater = LayoutInflater.from(context);
			isBattery = battery;
		}

		/**
		 * The list is looked up on every call instead of being held, so the adapter always sees
		 * the current contents of the shared collection.
		 */
		private ArrayList<CamObj> getList() {
			return isBattery ? IpcamClientActivity.ms_batteryCamObjs : IpcamClientActivity.ms_arrCamObjs;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return getList() == null ? 0 : getList().size();
		}

		@Override
		public Object getItem(int position) {
			return getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			CamObj camObj = getList().get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(camObj.getName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(camObj.getDid());
			return convertView;
		}
	}
}
