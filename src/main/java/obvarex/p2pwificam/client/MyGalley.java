package obvarex.p2pwificam.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

// The picture gallery at the head of the camera list.
@SuppressWarnings("deprecation")
public class MyGalley extends Gallery {

	public MyGalley(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
