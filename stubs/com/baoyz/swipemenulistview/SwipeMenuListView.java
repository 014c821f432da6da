/*
 * Part of a small working replacement for com.baoyz.swipemenulistview (no registry serves it), written from
 * the project's callers: a ListView whose rows show their swipe menu when swiped to the left (a swipe to the
 * right closes it); a tap on a menu button calls onMenuItemClick(row, menu, button index).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int SWIPE_DP = 30;
	private SwipeMenuCreator m_creator = null;
	private OnMenuItemClickListener m_listener = null;
	private int m_nOpenPosition = -1;
	private float m_fDownX, m_fDownY;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		m_creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		m_listener = listener;
	}

	// Each row becomes the adapter's row followed by its menu, shown only on the open row.
	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			// The library keeps each row in a swipe layout that slides with the finger and reuses
			// recycled rows, but this stub builds a new row on each call and ignores convertView.
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(getContext());
				row.addView(adapter.getView(position, null, parent), new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				if (m_creator != null && position == m_nOpenPosition) {
					row.addView(createMenuView(position), new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				return row;
			}

			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}

	private View createMenuView(final int position) {
		final SwipeMenu menu = new SwipeMenu(getContext());
		m_creator.create(menu);
		LinearLayout menuView = new LinearLayout(getContext());
		for (int i = 0; i < menu.m_items.size(); i++) {
			SwipeMenuItem item = menu.m_items.get(i);
			ImageView button = new ImageView(getContext());
			button.setBackground(item.m_background);
			if (item.m_nIcon != 0) {
				button.setImageResource(item.m_nIcon);
			}
			button.setScaleType(ImageView.ScaleType.CENTER);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openMenu(-1);
					if (m_listener != null) {
						m_listener.onMenuItemClick(position, menu, index);
					}
				}
			});
			menuView.addView(button, new LinearLayout.LayoutParams(item.m_nWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return menuView;
	}

	private void openMenu(int position) {
		m_nOpenPosition = position;
		invalidateViews();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			m_fDownX = ev.getX();
			m_fDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - m_fDownX;
			if (Math.abs(dx) > SWIPE_DP * getResources().getDisplayMetrics().density
					&& Math.abs(dx) > Math.abs(ev.getY() - m_fDownY)) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// The menu appears only once the finger lifts and has no slide animation, unlike
				// the library.
				openMenu(dx < 0 ? pointToPosition((int) m_fDownX, (int) m_fDownY) : -1);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
