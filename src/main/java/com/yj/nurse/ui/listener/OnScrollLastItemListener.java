/*
 * Single-method callback receiving the AbsListView that reached its last item.
 */
package com.yj.nurse.ui.listener;

import android.widget.AbsListView;

public interface OnScrollLastItemListener {
	void onScrollLastItem(AbsListView view);
}
