package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;

// The base-station list inside the camera list's footer; its caller sets its height to its rows.
public class XBatteryListView extends XListView {

	public XBatteryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
