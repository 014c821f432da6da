package obvarex.p2pwificam.client;

import android.content.Context;
import android.util.AttributeSet;

// A grid as tall as its content (inside a ScrollView): NineGridView does exactly that.
public class MyGridView extends NineGridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
