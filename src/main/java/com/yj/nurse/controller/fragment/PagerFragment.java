/*
 * Base class for pager pages. The host calls onPageSelected() each time the page becomes current,
 * and it forwards true only on the first call, because selected stays true afterwards. Subclasses
 * override the protected hooks. onSetStr hands the banner to the overridable variant with the flag
 * set to true.
 */
package com.yj.nurse.controller.fragment;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 分页中的一页: 被选中时由宿主调用 onPageSelected()
 */
public class PagerFragment extends Fragment {

    /**
     * Set by FragmentPagerAdapter when it creates or reattaches the page.
     */
    private int position;
    private boolean selected;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void onPageSelected() {
        // First call: selected is false, so true is passed; every later call passes false.
        onPageSelected(!selected);
        selected = true;
    }

    /**
     * @param firstTime 第一次被选中
     */
    protected void onPageSelected(boolean firstTime) {
    }

    /** 交给本页父分页的横幅 (待服务订单提示) */
    void onSetStr(RelativeLayout banner, TextView bannerText) {
        onSetStr(true, banner, bannerText);
    }

    protected void onSetStr(boolean ib, RelativeLayout banner, TextView bannerText) {
    }
}
