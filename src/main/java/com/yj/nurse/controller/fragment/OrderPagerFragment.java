/*
 * Hosts the order lists as tabs in a ViewPager of OrderListFragment pages: two for a type 2 user
 * and three for anyone else, including no user. Selecting a tab tells that page it was selected
 * and hands it the shared banner views, so its list replies can fill in the waiting count. Login,
 * a successful payment (from the broadcast or a pay_result extra), and returns from the serve and
 * booking screens rebuild the pages and go back to the first tab. Order detail results are passed
 * down to each page.
 */
package com.yj.nurse.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.BookingActivity;
import com.yj.nurse.controller.activity.BookorderActivity;
import com.yj.nurse.controller.activity.CustomBackOrderActivity;
import com.yj.nurse.controller.activity.CustomMakeActivity;
import com.yj.nurse.controller.activity.CustomOrderActivity;
import com.yj.nurse.controller.activity.InstitutionOrderActivity;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.controller.activity.ServeProselActivity;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.FragmentPagerAdapter;
import com.yj.nurse.ui.view.FragmentViewPager;
import com.yj.nurse.ui.view.PagerSlidingTabStrip;
import com.yj.nurse.util.MyBroad;

/**
 * 订单
 * 列表切换
 */
public class OrderPagerFragment extends PagerFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final int REQUEST_CODE = 1067;

    /**
     * Index of the selected tab. It is reset to 0 after each rebuild, because the new pager starts
     * on its first page.
     */
    private int position = 0;
    private PagerSlidingTabStrip tabs;
    private FragmentViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private ImageButton phone;
    private TextView text_wait_serve;
    private RelativeLayout selectnur;
    // 微信支付结果 ("PAY_RECALL")
    private MyBroad mBroadcastReceiver;

    private void assignViews(View view) {
        tabs = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewPager);
        phone = view.findViewById(R.id.phone);
        text_wait_serve = view.findViewById(R.id.text_wait_serve);
        selectnur = view.findViewById(R.id.selectnur);
    }

    /**
     * The tab strip takes the page-change listener, so both swipes and tab taps reach
     * onPageSelected(int).
     */
    private void initViews() {
        tabs.setOnPageChangeListener(this);
        for (View v : new View[]{phone, selectnur}) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Builds a new adapter of fresh page instances with titles to match the page count. Each page
     * then works out its own status code from its position. Nothing happens until the views are
     * found.
     */
    private void initUserInfo(User user) {
        if (viewPager == null || tabs == null) {
            return;
        }
        if (user != null && user.getType() == 2) {
            pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), OrderListFragment.class, OrderListFragment.class);
            pagerAdapter.setTitles("未完成订单", "已完成订单");
            viewPager.setAdapter(pagerAdapter);
            tabs.setVisibility(View.VISIBLE);
        } else {
            pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), OrderListFragment.class, OrderListFragment.class, OrderListFragment.class);
            pagerAdapter.setTitles("待接受订单", "未完成订单", "已完成订单");
            viewPager.setAdapter(pagerAdapter);
            tabs.setVisibility(View.VISIBLE);
        }
        tabs.setViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        assignViews(view);
        initViews();
        initUserInfo(App.me().getLoginUser());
        mBroadcastReceiver = new MyBroad(getActivity()) {
            @Override
            protected void recall(String errCode) {
                // A successful payment rebuilds the pages, as for UnionPay below.
                if ("0".equals(errCode)) {
                    initUserInfo(App.me().getLoginUser());
                    position = 0;
                    onPageSelected(position);
                }
            }
        };
    }

    /**
     * Unregisters the receiver made in onViewCreated before the view goes.
     */
    @Override
    public void onDestroyView() {
        mBroadcastReceiver.unregister();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 441:
                if (data != null) {
                    data.getStringExtra("name");
                    data.getStringExtra("code");
                }
                break;
            case LoginActivity.REQUEST_CODE: {
                User user = App.me().getLoginUser();
                // The rebuild happens only when a user is logged in, so a cancelled login leaves
                // the pages as they were.
                if (tabs != null && user != null) {
                    initUserInfo(App.me().getLoginUser());
                    position = 0;
                    onPageSelected(position);
                }
                break;
            }
            case CustomBackOrderActivity.REQUEST_CODE:
            case 755:
            case CustomMakeActivity.REQUEST_CODE:
            case 589:
            case 590:
            case InstitutionOrderActivity.REQUEST_CODE:
                // Without data, the result (cancel, rate or detail screen) is forwarded to every child
                // page so each can reload. With an order_id (booked again), that order's detail screen
                // is opened instead.
                if (data == null) {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        Fragment fragment = pagerAdapter.getItem(i);
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                } else {
                    String order_id = data.getStringExtra("order_id");
                    if (order_id != null) {
                        Intent intent = new Intent(App.me(), CustomOrderActivity.class);
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                    }
                }
                break;
            case 841:
                break;
            case BookorderActivity.REQUEST_CODE:
                if (data != null) {
                    data.getStringExtra("id");
                    data.getStringExtra("name");
                }
                break;
            // Same rebuild as after login: the pages are recreated and the first tab is selected.
            case ServeProselActivity.REQUEST_CODE: {
                User user = App.me().getLoginUser();
                if (tabs != null && user != null) {
                    initUserInfo(App.me().getLoginUser());
                    position = 0;
                    onPageSelected(position);
                }
                break;
            }
            case BookingActivity.REQUEST_CODE: {
                User user = App.me().getLoginUser();
                if (tabs != null && user != null) {
                    initUserInfo(App.me().getLoginUser());
                    position = 0;
                    onPageSelected(position);
                }
                break;
            }
            default: {
                // 支付结果
                if (data == null) {
                    return;
                }
                // The payment screen's pay_result is matched as success, fail or cancel, ignoring
                // case. A missing extra or the text "null" is ignored.
                String str = data.getStringExtra("pay_result");
                Log.i("tag", "data.getextras==" + str);
                if (str != null && !str.equals("null")) {
                    if (str.equalsIgnoreCase("success")) {
                        App.me().toast("付款成功，正在为您安排护士上门，请耐心等待");
                        // A successful payment rebuilds the pages, so the lists are fetched again,
                        // and the first tab, which the rebuilt pager shows, is selected.
                        initUserInfo(App.me().getLoginUser());
                        position = 0;
                        onPageSelected(position);
                    } else if (str.equalsIgnoreCase("fail")) {
                        App.me().toast("支付失败");
                    } else if (str.equalsIgnoreCase("cancel")) {
                        App.me().toast("支付取消");
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Also called directly after a rebuild and from onPageSelected(boolean). Without an adapter,
     * nothing is stored and position keeps its last value. Otherwise the chosen page is told it
     * was selected and receives the banner views through onSetStr, so its list replies can write
     * the waiting count.
     */
    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter != null) {
            this.position = position;
            Fragment fragment = pagerAdapter.getItem(position);
            if (fragment instanceof PagerFragment) {
                ((PagerFragment) fragment).onPageSelected();
                ((PagerFragment) fragment).onSetStr(selectnur, text_wait_serve);
            }
        }
    }

    /**
     * Called when this fragment is itself selected as a page of its parent. Re-selecting the
     * stored tab passes that selection on to the current list page.
     */
    @Override
    protected void onPageSelected(boolean autoRefresh) {
        super.onPageSelected(autoRefresh);
        onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The phone button places a call through App. Tapping the banner only hides it until a page's
     * next list reply makes it visible again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone:
                App.me().call(getActivity());
                break;
            case R.id.selectnur:
                selectnur.setVisibility(View.GONE);
                break;
        }
    }
}
