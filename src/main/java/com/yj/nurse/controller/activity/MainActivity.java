/*
 * Hosts five fragments in a pager under a radio group of tabs and keeps the two in step. A tab
 * check maps to a page index. onPageSelected switches the pager, and once the pager is on that
 * page it checks the matching tab and tells a PagerFragment it was shown. The start page depends
 * on the logged-in user's type, and every activity result is passed on to the order page.
 */
package com.yj.nurse.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.fragment.HomeFragment;
import com.yj.nurse.controller.fragment.NurseFragment;
import com.yj.nurse.controller.fragment.OrderPagerFragment;
import com.yj.nurse.controller.fragment.PagerFragment;
import com.yj.nurse.controller.fragment.ProjectStandardFragment;
import com.yj.nurse.controller.fragment.UserFragment;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.FragmentPagerAdapter;
import com.yj.nurse.ui.view.FragmentViewPager;

/**
 * 主界面: 0 用户首页, 1 护士首页, 2 订单, 3 我的, 4 项目列表
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Indexed by page position; pages 0 and 1 both check tab_home, so the home tab stands for
     * whichever home page home() picks.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_home, R.id.tab_order, R.id.tab_user, R.id.tab_project};

    private FragmentViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private RadioGroup tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        tabs = findViewById(R.id.tabs);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                HomeFragment.class,
                NurseFragment.class,
                OrderPagerFragment.class,
                UserFragment.class,
                ProjectStandardFragment.class);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabs.setOnCheckedChangeListener(this);
        // 首页的 Fragment 加入之后再选中
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(home());
            }
        });
    }

    /** 首页: 护士为 1, 其他为 0 */
    private int home() {
        User user = App.me().getLoginUser();
        return user != null && user.getType() == 2 ? 1 : 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // For example, tab_order gives 2, while tab_home gives home(), which is 0 or 1.
        int position = checkedId == R.id.tab_order ? 2 : checkedId == R.id.tab_user ? 3
                : checkedId == R.id.tab_project ? 4 : home();
        // check() 也为取消选中的按钮回调, 只跟随选中的
        if (position != viewPager.getCurrentItem() && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
            onPageSelected(position);
        }
    }

    /** 切换到第 position 页 */
    @Override
    public void onPageSelected(int position) {
        // When the pager is on another page, this only switches it and returns. The pager's
        // page-change callback then calls this method again with the current item equal to
        // position, which runs the tab check and the fragment notice.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
            return;
        }
        // Checking the tab calls onCheckedChanged, which stops because the position now matches
        // the current item, so the two listeners don't loop.
        tabs.check(TABS[position]);
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof PagerFragment) {
            ((PagerFragment) fragment).onPageSelected();
        }
    }

    /**
     * 订单页以本界面启动的界面 (取消、评价、再次预约、订单详情、银联支付) 的结果交给订单页;
     * Fragment 启动的 (如登录) 去掉高位的 Fragment 序号后也交给它
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Masking keeps the low 16 bits, so a code of (3 << 16) | 467 arrives as 467. Page 2
        // receives every result, whatever started it.
        pagerAdapter.getItem(2).onActivityResult(requestCode & 0xffff, resultCode, data);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
