package obvarex.p2pipcam.adapter;

import android.content.Context;

import java.util.List;

// The device-information and maintenance rows of the settings screen: text rows like SettingListAdapter.
public class DeviceInfoAdapter extends SettingListAdapter {

	public DeviceInfoAdapter(Context context, List<String> items) {
		super(context, items);
	}
}
