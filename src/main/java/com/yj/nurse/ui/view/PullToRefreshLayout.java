/*
 * Pull-to-refresh container built on the classic frame layout of the cube ptr library, with
 * autoRefresh() fixed to autoRefresh(true).
 */
package com.yj.nurse.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 下拉刷新; autoRefresh() 立即开始刷新
 */
public class PullToRefreshLayout extends PtrClassicFrameLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void autoRefresh() {
        autoRefresh(true);
    }

    /** 下拉和回弹的滚动每帧走一步 (PtrFrameLayout 的滚动在 post 中循环) */
    @Override
    public boolean post(Runnable action) {
        // Every action posted to this view runs on the next animation frame rather than through
        // the plain message queue, and true is returned regardless.
        postOnAnimation(action);
        return true;
    }
}
