package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

// XListView without a header whose footer asks for the next page when tapped (or pulled up at the bottom);
// its progress shows until stopLoadMore.
public class XPageListView extends XListView {

	public interface IXPageListViewListener extends IXListViewListener {
	}

	public XPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		m_loadMoreView = new ProgressBar(context);
		m_loadMoreView.setVisibility(View.INVISIBLE);
		footer.addView(m_loadMoreView);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXPageListViewListener(IXPageListViewListener listener, boolean pullRefresh) {
		m_bPullRefresh = pullRefresh;
		setXListViewListener(listener);
	}
}
