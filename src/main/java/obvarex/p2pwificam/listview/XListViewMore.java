package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

// XListView with a refresh header row (its progress shows while refreshing): rows start at position 1.
public class XListViewMore extends XListView {

	public XListViewMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		m_refreshView = new ProgressBar(context);
		m_refreshView.setVisibility(View.GONE);
		header.addView(m_refreshView);
		addHeaderView(header, null, false);
	}
}
