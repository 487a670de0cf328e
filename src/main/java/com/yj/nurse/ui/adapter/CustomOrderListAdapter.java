/*
 * Binds custom nursing orders to list rows and drives each row's actions: cancelling, reviewing,
 * rebooking and paying. getView parses a row's order status string to a number (for example "0031"
 * becomes 31) and uses it to pick the buttons a row shows and what they open. Pay opens one shared
 * choice dialog; the pick becomes a DES-encrypted request sent by CustomApi, whose reply is
 * checked against the stored request string con and then passed to the bank, Alipay or WeChat SDK,
 * with Alipay results returning through mHandler. Rebooking goes through OrderApi, whose reply
 * fills the coupon and price fields before a booking screen starts.
 */
package com.yj.nurse.ui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.BookMakeActivity;
import com.yj.nurse.controller.activity.CommentActivity;
import com.yj.nurse.controller.activity.CustomBackOrderActivity;
import com.yj.nurse.controller.activity.CustomMakeActivity;
import com.yj.nurse.controller.activity.CustomOrderActivity;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.fragment.OrderListFragment;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.CustomOrder;
import com.yj.nurse.util.Alipay;
import com.yj.nurse.util.DesUtil;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.PayResult;
import com.yj.nurse.util.PayUtil_Bank;
import com.yj.nurse.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制订单列表
 */

public class CustomOrderListAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, building dialogs and starting activities; several click paths cast
     * it to MainActivity, so it must be one.
     */
    private final Context context;
    /**
     * Backing rows, owned by the adapter and changed only through clear, addAll and add.
     */
    private final List<CustomOrder> list;
    /**
     * Host fragment whose activity starts the details screen and receives SDK payment callbacks.
     */
    private OrderListFragment fragment;
    private OrderApi orderApi;
    private CustomApi customApi;
    /**
     * Built once on the first dialog call and reused for every row afterwards.
     */
    private AlertDialog Dialog;
    // 支付对话框当前对应的列表位置
    private int dialogPosition;
    /**
     * Set on each getView call, so it holds the most recently bound row rather than a fixed one.
     */
    private CustomOrder item;
    /**
     * Encrypted pay request last sent; CustomApi accepts a reply only if the reply's content field
     * equals this exact string.
     */
    private String con;
    /**
     * Filled by OrderApi: moneyid joins child ids with commas, moneystr is the readable price sum.
     */
    private String moneyid, moneystr;
    private double total_money;
    /**
     * Coupon data from the rebooking reply, falling back to an empty id and 0 when the reply lacks
     * it.
     */
    private String couponid;
    private double couponmon;
    /**
     * Expertise type of the last child in the rebooking reply; it decides whether the base visit
     * fee is added to moneystr.
     */
    private String type;
    private String orderId;
    private String child_expertise_name;
    private String parent_expertise_name;

    /**
     * Starts with an empty list; rows appear only after add or addAll.
     */
    public CustomOrderListAdapter(final Context context, OrderListFragment fragment) {
        super();

        this.context = context;
        // No rows are shown until add or addAll is called; the list is created empty here.
        list = new ArrayList<CustomOrder>();
        customApi = new CustomApi(context);
        this.fragment = fragment;
        orderApi = new OrderApi(context);
    }

    /**
     * Row count is the backing list size, so callers need notifyDataSetChanged after changing the
     * list for the view to redraw.
     */
    public int getCount() {
        return list.size();
    }

    public CustomOrder getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position doubles as its id, so ids are not stable across list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = View.inflate(context, R.layout.list_custom_order_item, null);
        }
        item = getItem(position);
        TextView orderNumber = view.findViewById(R.id.orderNumber);
        TextView startTime = view.findViewById(R.id.startTime);
        TextView orderStatus = view.findViewById(R.id.orderStatus);
        TextView patientName = view.findViewById(R.id.patientName);
        TextView bookTime = view.findViewById(R.id.bookTime);
        TextView selectTime = view.findViewById(R.id.selectTime);
        LinearLayout yout_cancel = view.findViewById(R.id.yout_cancel);
        TextView selectnur = view.findViewById(R.id.selectnur);
        RelativeLayout layout = view.findViewById(R.id.relayout);
        RelativeLayout relayout_cancel = view.findViewById(R.id.relayout_cancel);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView button_pay = view.findViewById(R.id.button_pay);
        TextView details = view.findViewById(R.id.details);
        // Listeners are reattached on every bind so each captures this call's position.
        button_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment method chooser for this row.
                dialog(position);
            }
        });
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomOrder item = getItem(position);
                Intent intent = new Intent(fragment.getActivity(), CustomOrderActivity.class);
                intent.putExtra("order_id", item.getOrder_id());
                // Request code 589 lets the host activity recognise the return from the order
                // details screen.
                fragment.getActivity().startActivityForResult(intent, 589);
            }
        });
        orderNumber.setText(item.getOrderNumber());
        orderStatus.setText(item.getOrderStatusText());
        patientName.setText(item.getPatient_name());
        // Reset here because a recycled row may hold state from another order.
        details.setVisibility(View.VISIBLE);
        // Restores the default black 14sp look, since state 3 rows switch this view to red at
        // 18sp.
        selectTime.setTextColor(context.getResources().getColor(R.color.Black));
        selectTime.setTextSize(14);
        // Statuses are zero-padded numeric strings, so "0012" parses to 12; a non-numeric status
        // would throw NumberFormatException here.
        int state = Integer.parseInt(getItem(position).getOrderStatus());
        int accountStatus = Integer.parseInt(getItem(position).getAccountStatus());
        // States 4 and 21 hide the whole cancel area; every other state shows it.
        if (state == 4 || state == 21) {
            relayout_cancel.setVisibility(View.GONE);
        } else {
            relayout_cancel.setVisibility(View.VISIBLE);
        }
        // Ends with the pay button visible only for state 12 and hidden for every other state.
        if (state != 0 || state != 7 || state != 21 || state != 31) {
            if (state == 12) {
                button_pay.setVisibility(View.VISIBLE);
            } else {
                button_pay.setVisibility(View.GONE);
            }
        }
        // Cancellable states are 1, 2, 3, 11, 12, and 4 when the account status is 0 or 1; state 4
        // with account status 2, for example, falls through to the last branch and hides the
        // button.
        if (state == 1 || state == 2 || state == 3 || state == 11 || state == 12
                || (state == 4 && (accountStatus == 0 || accountStatus == 1))) {
            cancel.setText("取消订单");
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // The back-order screen receives both the order id and its raw status
                        // string.
                        Intent intent = new Intent(context, CustomBackOrderActivity.class);
                        intent.putExtra("orderId", getItem(position).getOrder_id());
                        intent.putExtra("status", getItem(position).getOrderStatus());
                        ((MainActivity) context).startActivityForResult(intent, CustomBackOrderActivity.REQUEST_CODE);
                    }
                }
            });
        } else if (state == 31) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText("再次预约");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebooking first fetches the bill details; OrderApi.onSuccess then opens the
                    // booking screen, so nothing opens if that request fails.
                    orderApi.billInfo(App.me().getLoginUser().getUuid(), getItem(position).getOrder_id());
                }
            });
        } else if ((state >= 5 || state == 0 || state == 7 || state == 21) && !(state == 11 || state == 12 || state == 31)) {
            if (state == 7 || state == 21) {
                cancel.setVisibility(View.GONE);
            } else {
                // A review button appears only when getUserComment returns 1; otherwise both the
                // button and its surrounding layout are hidden.
                if (item.getUserComment() == 1) {
                    cancel.setText("去评价");
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item != null) {
                                if (item.getBack_bill_description() == null && !item.getOrderStatus().equals("0021")) {
                                    if (item.getOrderStatus().equals("0007")) {

                                    }
                                }
                                Intent intent = new Intent(context, CommentActivity.class);
                                intent.putExtra("orderId", getItem(position).getOrder_id());
                                ((MainActivity) context).startActivityForResult(intent, 755);
                            }
                        }
                    });
                } else {
                    cancel.setVisibility(View.GONE);
                    yout_cancel.setVisibility(View.GONE);
                }
            }
        } else {
            cancel.setVisibility(View.GONE);
        }
        // Shows date, time text and order time when an order time exists, or only date and time
        // text otherwise.
        if (item.getOrder_time() != null) {
            try {
                bookTime.setText(String.format("%s %s %s", item.getBook_date(), item.getBookTimeText(), item.getOrder_time()));
                if (state == 3) {
                    // Only state 3 orders try to show a formatted date and time in red at 18sp,
                    // along with the yout_cancel and selectnur views; a null result hides those
                    // two views again.
                    String date = App.me().getFormatedDateTime(String.format("%s %s", item.getBook_date(), item.getOrder_time()));
                    if (date != null) {
                        selectTime.setText(date);
                        selectTime.setTextColor(context.getResources().getColor(R.color.reg));
                        selectTime.setTextSize(18);
                        yout_cancel.setVisibility(View.VISIBLE);
                        selectnur.setVisibility(View.VISIBLE);
                    } else {
                        yout_cancel.setVisibility(View.GONE);
                        selectnur.setVisibility(View.GONE);
                    }
                } else {
                    yout_cancel.setVisibility(View.GONE);
                    selectnur.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                bookTime.setText(String.format("%s %s %s",
                        item.getBook_date(), item.getBookTimeText(), item.getOrder_time()));
                yout_cancel.setVisibility(View.GONE);
                selectnur.setVisibility(View.GONE);
            }
        } else {
            bookTime.setText(String.format("%s %s",
                    item.getBook_date(), item.getBookTimeText()));
            yout_cancel.setVisibility(View.GONE);
            selectnur.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Records the position before showing the dialog, because the cached dialog's listener was
     * built for an earlier row and reads dialogPosition, not its captured argument.
     */
    private void dialog(final int position) {
        dialogPosition = position;
        if (Dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final String items[] = {"银联支付", "支付宝", "微信支付"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Choosing WeChat, index 2, without the app installed only shows a toast and
                    // sends nothing.
                    if (!WXPayEntryActivity.isWXAppInstalled(App.me()) && which == 2) {
                        App.me().toast("没有安装微信，请下载安装");
                    } else {
                        // An unsupported WeChat version shows a toast, and the request below is
                        // still built and sent.
                        if (!WXPayEntryActivity.isWXAppSupported(App.me()) && which == 2) {
                            App.me().toast("当前版本不支持支付功能");
                        }
                        String key = "YOUR_DES_KEY";
                        JSONObject json = new JSONObject();

                        try {
                            json.put("uuid", App.me().getLoginUser().getUuid());
                            json.put("order_id", getItem(dialogPosition).getOrder_id());
                            // The chooser index 0 to 2 becomes pay type 1 to 3, so UnionPay is 1,
                            // Alipay 2 and WeChat 3; CustomApi branches on the same numbers.
                            json.put("type", which + 1);

                            try {
                                // The encrypted string is kept in con so the reply can be matched
                                // against this exact request.
                                con = DesUtil.encryptDES(json.toString(), key);

                                customApi.payInfo(con, which + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The decline button has no listener, so it only closes the dialog.
            builder.setNegativeButton("暂不支付", null);
            Dialog = builder.create();
        }
        Dialog.show();
    }

    /**
     * Like add and addAll, this changes only the backing list; the view updates after
     * notifyDataSetChanged.
     */
    public void clear() {
        list.clear();
    }

    public boolean addAll(Collection<? extends CustomOrder> collection) {
        return list.addAll(collection);
    }

    public boolean add(CustomOrder object) {
        return list.add(object);
    }

    /**
     * Sends pay requests and turns the reply into a call to the payment SDK matching the chosen
     * type.
     */
    private class CustomApi extends HttpUtil {
        /**
         * Pay type of the last request, 1 to 3, read by onSuccess to choose the SDK branch.
         */
        private int type;

        private CustomApi(Context context) {
            super(context);
        }

        private void payInfo(String content, int type) {
            this.type = type;
            // Posts the encrypted JSON as the single content parameter.
            send(HttpRequest.HttpMethod.POST, "orderbill/payOrderBillInfoNew.xhtml",
                    "content",
                    content);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();

                try {
                    String key = "YOUR_DES_KEY";
                    JSONObject jsonObect = new JSONObject(resultInfo);

                    try {
                        String content = jsonObect.getString("content");
                        // The decrypted order id goes to the bank and Alipay flows so they can tie
                        // the result to this order.
                        String orderId = DesUtil.decryptDES(jsonObect.getString("order_id"), key);

                        // The reply must echo the request's encrypted content; a missing or
                        // different value shows a payment failure toast and starts nothing.
                        if (con != null && con.equals(content)) {
                            if (type == 1) {
                                // The decrypted tn_number is given to PayUtil_Bank together with
                                // the plain handler and the host activity.
                                String tn = DesUtil.decryptDES(jsonObect.getString("tn_number"), key);

                                PayUtil_Bank pay = new PayUtil_Bank(handler, fragment.getActivity());

                                pay.setPay(tn);
                                pay.broadcastResult(null, fragment.getActivity(), orderId);
                            } else if (type == 2) {
                                // Body and subject are used as received, while the other Alipay
                                // fields are decrypted first.
                                String body = jsonObect.getString("body");
                                String subject = jsonObect.getString("subject");
                                String total_fee = DesUtil.decryptDES(jsonObect.getString("total_fee"), key);
                                String notify_url = DesUtil.decryptDES(jsonObect.getString("notify_url"), key);
                                String partner = DesUtil.decryptDES(jsonObect.getString("partner"), key);
                                String seller_id = DesUtil.decryptDES(jsonObect.getString("seller_id"), key);
                                String out_trade_no = DesUtil.decryptDES(jsonObect.getString("out_trade_no"), key);
                                String sign = DesUtil.decryptDES(jsonObect.getString("sign"), key);
                                String public_key = DesUtil.decryptDES(jsonObect.getString("public_key"), key);
                                // Alipay reports its result to mHandler, handled below under
                                // SDK_PAY_FLAG.
                                Alipay alipay = new Alipay(fragment.getActivity(), orderId, mHandler);

                                alipay.pay(body, subject, total_fee,
                                        partner, seller_id,
                                        out_trade_no, sign, public_key,
                                        notify_url);
                            } else if (type == 3) {
                                // Sets the app-wide WeChat pay flag before the request is sent.
                                App.me().setWxpay_flag(true);
                                App.me().toast("获取订单中...", handler);

                                IWXAPI api = WXAPIFactory.createWXAPI(fragment.getActivity(), "YOUR_WECHAT_APP_ID");

                                api.registerApp("YOUR_WECHAT_APP_ID");

                                PayReq req = new PayReq();

                                req.appId = "YOUR_WECHAT_APP_ID";
                                req.partnerId = DesUtil.decryptDES(jsonObect.getString("partnerid"), key);
                                req.prepayId = DesUtil.decryptDES(jsonObect.getString("prepayid"), key);
                                req.nonceStr = DesUtil.decryptDES(jsonObect.getString("noncestr"), key);
                                req.timeStamp = DesUtil.decryptDES(jsonObect.getString("timestamp"), key);
                                // The WeChat SDK app payment expects this fixed package value,
                                // while the other request fields come decrypted from the reply.
                                req.packageValue = "Sign=WXPay";

                                req.sign = DesUtil.decryptDES(jsonObect.getString("sign"), key);
                                api.sendReq(req);
                            }
                        } else {
                            App.me().toast("支付失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.e("reg", "err", e);
                }
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    /**
     * Plain handler passed to PayUtil_Bank and the WeChat toast; it has no message handling of its
     * own.
     */
    private Handler handler = new Handler();
    /**
     * Message code for Alipay results; other codes are ignored by mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // resultStatus 为“9000”表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        App.me().toast("付款成功，正在为您安排护士上门，请耐心等待");
                        // On success the host switches to page 2 when the fragment sits in
                        // MainActivity.
                        if (fragment.getActivity() instanceof MainActivity) {
                            ((MainActivity) fragment.getActivity()).onPageSelected(2);
                        }
                    } else {
                        // Status "8000" shows a failure toast; any other non-success status is
                        // reported as cancelled.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            App.me().toast("支付失败");
                        } else {
                            App.me().toast("支付取消");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fetches bill details for a finished order and opens a prefilled booking screen from them.
     */
    private class OrderApi extends HttpUtil {
        private OrderApi(Context context) {
            super(context);
        }

        private void billInfo(String uuid, String orderId) {
            // Posts the user's uuid and the order id.
            send(HttpRequest.HttpMethod.POST, "custom/billInfo.xhtml", "uuid", uuid, "order_id", orderId);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                try {
                    JSONObject jsonObect = new JSONObject(resultInfo);
                    // A missing or bad coupon falls back to an empty id and zero amount, so coupon
                    // data is optional.
                    try {
                        couponid = jsonObect.getString("coupon_id");
                        couponmon = jsonObect.getDouble("coupon_money");
                    } catch (Exception e) {
                        couponid = "";
                        couponmon = 0;
                    }
                    JSONArray child_list = jsonObect.getJSONArray("child_list");
                    StringBuffer buffer = new StringBuffer();
                    StringBuffer mstr = new StringBuffer();
                    StringBuffer mid = new StringBuffer();
                    // Builds three strings from child_list: names joined with "+", ids joined with
                    // ",", and prices joined with "+".
                    for (int i = 0; i < child_list.length(); i++) {
                        JSONObject object = child_list.getJSONObject(i);
                        if (buffer.length() > 0) {
                            buffer.append("+" + object.getString("child_expertise_name"));
                        } else {
                            buffer.append(object.getString("child_expertise_name"));
                        }
                        if (mid.length() > 0) {
                            mid.append("," + object.getString("child_expertise_id"));
                        } else {
                            mid.append(object.getString("child_expertise_id"));
                        }
                        double mon = object.getDouble("child_expertise_price");
                        // Overwritten on each pass, so only the last child's type counts below.
                        type = object.getString("child_expertise_type");
                        if (mstr.length() > 0) {
                            mstr.append("+" + mon);
                        } else {
                            mstr.append("" + mon);
                        }
                    }
                    child_expertise_name = buffer.toString();
                    moneyid = mid.toString();
                    parent_expertise_name = jsonObect.getString("parent_expertise_name");
                    try {
                        // A missing total_money becomes 0 instead of stopping the booking.
                        total_money = jsonObect.getDouble("total_money");
                    } catch (Exception e) {
                        total_money = 0;
                    }
                    // Example: prices 100.0 and 80.0 with a total of 230.0 give "100.0+80.0=230.0"
                    // for types "1" and "3", and "100.0+80.0+50(基本上门费)=230.0" for other types; an
                    // empty child_list leaves moneystr empty.
                    if (mstr.length() > 0) {
                        if (type.equals("1") || type.equals("3")) {
                            mstr.append("=" + total_money);
                        } else {
                            mstr.append("+50(基本上门费)");
                            mstr.append("=" + total_money);
                        }
                    }
                    moneystr = mstr.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The same reply is parsed again as a CustomOrder to read the status, patient and
                // order id.
                CustomOrder customOrder = JSON.parseObject(resultInfo, CustomOrder.class);

                // Status "0031" opens CustomMakeActivity with the order id included; any other
                // status opens BookMakeActivity with request code 841 and the same price and
                // coupon extras.
                if (customOrder.getOrderStatus().equals("0031")) {
                    Intent intent = new Intent(context, CustomMakeActivity.class);
                    intent.putExtra("expertisename", parent_expertise_name);
                    intent.putExtra("name", customOrder.getPatient_name());
                    intent.putExtra("patient_id", customOrder.getPatient_id());
                    intent.putExtra("coupon_money", couponmon);
                    intent.putExtra("coupon_id", couponid);
                    intent.putExtra("money", total_money);
                    intent.putExtra("order_id", customOrder.getOrder_id());
                    intent.putExtra("moneystr", moneystr);
                    intent.putExtra("moneyid", moneyid);
                    intent.putExtra("pro_skillstr", child_expertise_name);
                    intent.putExtra("accountStatus", "0");
                    ((MainActivity) context).startActivityForResult(intent, CustomMakeActivity.REQUEST_CODE);
                } else {
                    Intent intent = new Intent(context, BookMakeActivity.class);
                    intent.putExtra("expertisename", parent_expertise_name);
                    intent.putExtra("name", customOrder.getPatient_name());
                    intent.putExtra("patient_id", customOrder.getPatient_id());
                    intent.putExtra("coupon_money", couponmon);
                    intent.putExtra("coupon_id", couponid);
                    intent.putExtra("money", total_money);
                    intent.putExtra("moneystr", moneystr);
                    intent.putExtra("moneyid", moneyid);
                    intent.putExtra("pro_skillstr", child_expertise_name);
                    intent.putExtra("accountStatus", "0");
                    ((MainActivity) context).startActivityForResult(intent, 841);
                }
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
}
