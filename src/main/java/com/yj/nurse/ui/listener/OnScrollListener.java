/*
 * Adapts list scrolling to OnScrollLastItemListener. The callback fires when scrolling comes to
 * rest with the last item visible. onScroll is ignored, so nothing fires while the list is only
 * displayed and never scrolled.
 */
package com.yj.nurse.ui.listener;

import android.widget.AbsListView;

/**
 * 列表滚动到最后一项时通知 (加载下一页)
 */
public class OnScrollListener implements AbsListView.OnScrollListener {

    private final OnScrollLastItemListener listener;

    public OnScrollListener(OnScrollLastItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count check matters for an empty list: the last visible position is then -1, which
        // equals count - 1 = -1, and without the check the callback would fire.
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            listener.onScrollLastItem(view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
