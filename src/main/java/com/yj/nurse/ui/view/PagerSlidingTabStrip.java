/*
 * Builds one equal-width text tab per page of a ViewPager's adapter and keeps the current page's
 * tab highlighted. setViewPager registers the strip as the pager's page listener. Page changes,
 * whether from swipes or from tab clicks calling setCurrentItem, come back through onPageSelected
 * to recolor the tabs. All three page events are then handed on to the listener given with
 * setOnPageChangeListener, which may be null.
 */
package com.yj.nurse.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yj.nurse.R;

/**
 * 分页标签: 每页一个标签 (标题取自适配器的 getPageTitle), 点击标签切换到该页, 当前页的标签高亮;
 * 翻页事件转交给 setOnPageChangeListener 设置的监听
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** 按分页当前的适配器建立标签 */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing before adding keeps one registration when setViewPager is called again for the
        // same pager.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Tabs reflect the adapter at this moment. With no adapter the strip stays empty, and a
        // later change to the page count needs another setViewPager call.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip's width evenly: 4 tabs each take a quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Only the tab at position gets the selected state and the booking color. A position
            // outside the tab range leaves every tab black.
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.booking : R.color.Black));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
