/*
 * Checks paying an unpaid order from its row in the orders list with each of the three payment
 * methods, and paying by WeChat while booking an unfinished order again. The payment libraries are
 * driven by test-only static switches: PayTask.setTestStatus, PayActivity.setTestResult and
 * WXAPIFactory's installed and error-code setters. Each test clicks the pay button, picks a method
 * in the dialog, and then waits for the resulting toast. For UnionPay and WeChat, `started` first
 * catches the payment screen's intent so the test can run that screen itself.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.CustomMakeActivity;
import com.yj.nurse.ui.view.PagerSlidingTabStrip;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** C8: paying an unpaid order from its row with UnionPay, Alipay and WeChat; unpaid unless a test pays. */
public class PayTest extends OrdersCase {

    /**
     * The toast text that every successful payment ends with. Each test compares against it to
     * tell success from cancellation or failure.
     */
    static final String PAID = "付款成功，正在为您安排护士上门，请耐心等待";

    /**
     * WXAPIFactory's installed flag is static and outlives a test. `weChat` and
     * `weChatWhenBookingAgain` set it to true, so it is reset after each test so that the next one
     * starts without WeChat.
     */
    @After
    public void noWeChat() {
        WXAPIFactory.setTestWXAppInstalled(false);
    }

    /** Pays with the dialog's item: 0 UnionPay, 1 Alipay, 2 WeChat. */
    static void pay(View row, int which) {
        // Opens the payment-method dialog, which `pick` then answers with the chosen item.
        row.findViewById(R.id.button_pay).performClick();
        pick(which);
    }

    static void toast(String text) {
        // Payment results arrive after the click, so this waits until the latest toast shows the
        // text rather than checking it only once.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen the payment started, once it has. */
    static Intent started(Activity from, Class<?> type) {
        // peekNextStartedActivity leaves the intent queued, so the wait can check it repeatedly.
        // The final getNextStartedActivity then removes it, so the next call in a loop sees only
        // the next payment's screen.
        await(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void alipayResultCodes() {
        // With no status set, PayTask answers 6001, which the app shows as cancelled. A set status
        // lasts for one payment only, so each later payment sets it again. The same row is reused
        // because the order stays unpaid until the last payment.
        order("0012", 0, day(2));
        orders(1);
        View row = item(list(0), 0);
        pay(row, 1);
        toast("支付取消");
        PayTask.setTestStatus("8000");
        pay(row, 1);
        toast("支付失败");
        PayTask.setTestStatus("9000");
        pay(row, 1);
        toast(PAID);
    }

    @Test
    public void unionPay() {
        JSONObject order = order("0012", 0, day(2));
        orders(1);
        View row = item(list(0), 0);
        // The first pass leaves the result unset, which the app reports as cancelled. The second
        // pass sets "success", which pays the order.
        for (String result : new String[]{null, "success"}) {
            if (result != null) {
                PayActivity.setTestResult(result);
            }
            pay(row, 0);
            Intent intent = started(main, PayActivity.class);
            // UnionPay receives the order's trade number as "TN" followed by the order_number.
            assertEquals("TN" + order.getString("order_number"), intent.getStringExtra("tn"));
            back(main, Robolectric.buildActivity(PayActivity.class, intent).setup().get());
            toast(result == null ? "支付取消" : PAID);
        }
    }

    @Test
    public void weChat() {
        order("0012", 0, day(2));
        orders(1);
        View row = item(list(0), 0);
        // Until the installed flag is set, choosing WeChat (item 2) shows only a "not installed"
        // toast and starts no screen.
        pay(row, 2);
        toast("没有安装微信，请下载安装");
        WXAPIFactory.setTestWXAppInstalled(true);
        // A null error code leaves the library's default, which the app shows as cancelled. Code 0
        // pays the order.
        for (Integer errCode : new Integer[]{null, 0}) {
            if (errCode != null) {
                WXAPIFactory.setTestPayErrCode(errCode);
            }
            pay(row, 2);
            start(WXPayEntryActivity.class, started(main, WXPayEntryActivity.class));
            toast(errCode == null ? "已取消支付" : PAID);
        }
    }

    @Test
    public void weChatWhenBookingAgain() {
        // The order is unpaid and its day has passed, so it is listed on the second sub-tab, where
        // its button books it again.
        JSONObject order = order("0012", 0, day(-2));
        orders(0);
        ((PagerSlidingTabStrip) ordersView().findViewById(R.id.tabs)).getChildAt(1).performClick();
        await(() -> count(1) == 1);
        item(list(1), 0).findViewById(R.id.cancel).performClick();
        CustomMakeActivity make = open(main, CustomMakeActivity.class);
        WXAPIFactory.setTestWXAppInstalled(true);
        WXAPIFactory.setTestPayErrCode(0);
        make.findViewById(R.id.order_WeChat_Payment).performClick();
        // Item 1 is picked here because this dialog belongs to CustomMakeActivity, not the row
        // dialog that `pay` answers.
        pick(1);
        start(WXPayEntryActivity.class, started(make, WXPayEntryActivity.class));
        await(make::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(make).getResultCode());
        assertEquals(order.getString("order_id"), shadowOf(make).getResultIntent().getStringExtra("order_id"));
        // paid: the orders tab's pages are rebuilt on their first sub-tab, the one a later visit reloads
        PullToRefreshLayout first = (PullToRefreshLayout) list(0).getParent();
        // The wait lets the page's first load finish first. Otherwise the isRefreshing check below
        // could pass without any reload.
        await(() -> !first.isRefreshing());
        // Leaving the orders page for page 3 and then returning to page 2 is the later visit that
        // should start the reload.
        main.onPageSelected(3);
        main.onPageSelected(2);
        assertTrue(first.isRefreshing());
    }
}
