/*
 * Detects pulls from raw touch positions rather than from scrolling: a press stores its height,
 * and the release compares the vertical distance with 60 dp. A drag down at a top the list cannot
 * scroll above calls onRefresh, and a drag up at a bottom it cannot scroll below calls onLoadMore.
 * Subclasses supply the optional progress views that these calls show and the stop methods hide.
 */
package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

// A ListView that asks its listener to refresh when pulled down at its top, and to load more when pulled
// up at its bottom. stopRefresh/stopLoadMore end the wait (and hide the progress of the subclasses).
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int PULL_DP = 60;
	protected IXListViewListener m_listener = null;
	/**
	 * When false, a pull down at the top does nothing, but a pull up at the bottom still loads
	 * more.
	 */
	protected boolean m_bPullRefresh = true;
	protected View m_refreshView = null;
	protected View m_loadMoreView = null;
	private float m_fDownY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener listener) {
		m_listener = listener;
	}

	public void stopRefresh() {
		if (m_refreshView != null) {
			m_refreshView.setVisibility(View.GONE);
		}
	}

	/**
	 * INVISIBLE, unlike GONE in stopRefresh, keeps the footer's height while the progress is
	 * hidden.
	 */
	public void stopLoadMore() {
		if (m_loadMoreView != null) {
			m_loadMoreView.setVisibility(View.INVISIBLE);
		}
	}

	protected void startLoadMore() {
		if (m_listener != null) {
			if (m_loadMoreView != null) {
				m_loadMoreView.setVisibility(View.VISIBLE);
			}
			m_listener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			m_fDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && m_listener != null) {
			float dy = ev.getY() - m_fDownY;
			// For example, at density 2 the threshold is 120 px, so releasing 130 px below the
			// press at the top refreshes, and releasing 100 px below it does nothing.
			float pull = PULL_DP * getResources().getDisplayMetrics().density;
			if (dy > pull && m_bPullRefresh && !canScrollVertically(-1)) {
				if (m_refreshView != null) {
					m_refreshView.setVisibility(View.VISIBLE);
				}
				m_listener.onRefresh();
			} else if (dy < -pull && !canScrollVertically(1)) {
				startLoadMore();
			}
		}
		// Every event still reaches the ListView, so a pull also scrolls and clicks as usual.
		return super.dispatchTouchEvent(ev);
	}
}
