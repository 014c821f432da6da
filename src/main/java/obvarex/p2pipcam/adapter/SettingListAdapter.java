package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// A list of setting names, one text row each.
public class SettingListAdapter extends ArrayAdapter<String> {

	public SettingListAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
