/*
 * Part of a small working replacement for com.baoyz.swipemenulistview (no registry serves it), written from
 * the project's callers: fills the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
