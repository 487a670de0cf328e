/*
 * Starts an Alipay payment. pay joins the order fields into quoted key="value" pairs and appends
 * the URL-encoded server signature and the sign type. It then calls PayTask on a new thread,
 * because that call blocks until the payment screen returns. The raw result string goes back
 * through the Handler given to the constructor, whose Looper decides which thread sees it.
 */
package com.yj.nurse.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;

/**
 * 支付宝支付: 用服务器给的商户信息生成订单信息, 附上服务器以商户私钥所签的签名 (RSA), 在后台线程调起支付宝 SDK;
 * 支付结果 (resultStatus={..};memo={..};result={..}) 以 what=1 发给 handler, 由 PayResult 解析
 */
public class Alipay {

    public static final int SDK_PAY_FLAG = 1;

    private final Activity activity;
    private final Handler handler;

    /**
     * @param orderId 订单 id (支付宝的商户订单号是服务器给的 out_trade_no)
     */
    public Alipay(Activity activity, String orderId, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void pay(String body, String subject, String total_fee, String partner, String seller_id,
                    String out_trade_no, String sign, String public_key, String notify_url) {
        String orderInfo = "partner=\"" + partner + "\"&seller_id=\"" + seller_id + "\"&out_trade_no=\"" + out_trade_no
                + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + total_fee
                + "\"&notify_url=\"" + notify_url + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        try {
            // The signature is URL-encoded in UTF-8 before being quoted. If encoding throws, the
            // order is sent with an empty sign.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            sign = "";
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                // obj carries the raw result string for PayResult to parse.
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
