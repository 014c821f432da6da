/*
 * Part of a small working replacement for com.baoyz.swipemenulistview (no registry serves it), written from
 * the project's callers: the menu items a SwipeMenuCreator puts behind one row.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	Context m_context;
	List<SwipeMenuItem> m_items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		m_context = context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		m_items.add(item);
	}
}
