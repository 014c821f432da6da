/*
 * Part of a small working replacement for com.baoyz.swipemenulistview (no registry serves it), written from
 * the project's callers: one button of a swipe menu (background, width, icon).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	Context m_context;
	Drawable m_background = null;
	int m_nWidth = 0;
	int m_nIcon = 0;

	public SwipeMenuItem(Context context) {
		m_context = context;
	}

	public void setBackground(Drawable background) {
		m_background = background;
	}

	public void setWidth(int width) {
		m_nWidth = width;
	}

	public void setIcon(int resId) {
		m_nIcon = resId;
	}
}
