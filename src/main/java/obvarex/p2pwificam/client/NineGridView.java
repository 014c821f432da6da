/*
 * GridView that measures to the height of all its rows instead of limiting itself to the parent's
 * height.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NineGridView extends GridView {

	public NineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NineGridView(Context context) {
		super(context);
	}

	// Measure with an effectively unbounded height so all rows are shown
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 536870911 is Integer.MAX_VALUE >> 2, the largest size MeasureSpec can pack beside its
		// two mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				536870911, MeasureSpec.AT_MOST));
	}
}
