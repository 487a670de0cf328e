/*
 * Shows one institution order to a logged-in nurse and moves that order through accepting, the
 * service steps and commenting. onCreate reads the order id, builds four HttpUtil helpers and
 * requests the order details. A successful reply is parsed into an Instituion and passed to
 * initOrderInfo. That method rebuilds the list from sub-layouts chosen by the numeric status,
 * re-binds the views and sets which buttons show. The field order holds the last fetched order and
 * is read by every click handler. Accept calls go straight to the server. Service steps first
 * confirm, then take one location fix and post it. Every successful accept or step call requests
 * the details again, so the screen follows the server state.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Instituion;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as its own click listener and location listener: onClick dispatches on view id, and
 * onReceiveLocation handles the single fix that location() starts.
 */
public class InstitutionOrderActivity extends Activity implements View.OnClickListener, BDLocationListener {

    /**
     * 订单id
     */
    public static final String REQUEST_ORDER_ID = "orderId";

    /**
     * 是否刷新
     */
    public static final String REQUEST_REFRESH = "refresh";

    /**
     * 请求的code
     */
    public static final int REQUEST_CODE = 1110;

    /**
     * Fetches the order details; the record and accept helpers also call it after a successful
     * post to refresh the screen.
     */
    private InstituionApi instituionapi;
    private RecordApi recordApi;
    private AcceptBillApi acceptBillApi;
    private AcceptgetBillApi acceptgetBillApi;
    /**
     * Created only when the order can be shown. location() starts it, and it is stopped after each
     * fix and in onDestroy.
     */
    private LocationClient locationClient;
    private String orderId;
    /**
     * Null until the first successful fetch; reply, cancel, complain and institution_name check it
     * before use.
     */
    private Instituion order;
    private ImageView back;

    /**
     * Cleared and refilled from sub-layouts on every fetch, so the views declared below it are
     * looked up again each time.
     */
    private LinearLayout list;
    private TextView institution_number;        //订单号
    private TextView institution_name;          //机构名称
    private TextView institution_time;          //上门时间
    private TextView institution_address;       //服务地址
    private TextView institution_status;        //订单状态
    private TextView institution_project;       //订单项目
    private TextView institution_cost;          //上门费
    private TextView institution_content;       //备注
    private FrameLayout replyFrame;                     //点评
    private Button button_pay;                  //接单/服务
    private Button cancel;

    //投诉
    private TextView complain;

    //点评
    private LinearLayout score;                 //界面
    private TextView comment;                   //点评
    private TextView nurse_ontime;              //准时性
    private TextView service_attitude;          //服务态度
    private TextView nurse_expertise_sorce;     //专业度
    //我的点评
    private LinearLayout nurse_estimate;        //界面
    private TextView reply;                     //点评
    private RatingBar star_opposite;            //机构回评
    //我的评价
    private RatingBar star;                     //我的评价
    private TextView nurse_myappraise_attitude;         //沟通
    private TextView nurse_myappraise_sorce;            //订单量
    private TextView nurse_myappraise_ontime;           //环境

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_order);
        Intent intent = getIntent();
        //是否要刷新
        if (intent.getBooleanExtra(REQUEST_REFRESH, false)) {
            setResult(RESULT_OK);
        }
        orderId = intent.getStringExtra(REQUEST_ORDER_ID);
        User user = App.me().getLoginUser();
        // Only a logged-in user of type 2 with an order id may continue; in every other case the
        // activity closes.
        if (orderId != null && user != null && user.getType() == 2) {
            instituionapi = new InstituionApi(this, user.getUuid(), orderId);
            initLocation();
            instituionapi.billInfo();
            recordApi = new RecordApi(this, user.getUuid(), orderId);
            acceptBillApi = new AcceptBillApi(this, user.getUuid(), orderId);
            acceptgetBillApi = new AcceptgetBillApi(this, user.getUuid(), orderId);
            // At this point only the base layout exists, so controls from the sub-layouts come
            // back null; initOrderInfo binds them again after inflating.
            assignViews();
            initViews();
        } else {
            finish();
        }
    }

    /**
     * 绑定控件
     */
    private void assignViews() {
        back = findViewById(R.id.back);
        list = findViewById(R.id.list);
        institution_number = findViewById(R.id.institution_number);
        institution_name = findViewById(R.id.institution_name);
        institution_time = findViewById(R.id.institution_time);
        institution_address = findViewById(R.id.institution_address);
        institution_status = findViewById(R.id.institution_status);
        institution_project = findViewById(R.id.institution_project);
        institution_cost = findViewById(R.id.institution_cost);
        institution_content = findViewById(R.id.institution_content);
        replyFrame = findViewById(R.id.replyFrame);
        button_pay = findViewById(R.id.button_pay);
        cancel = findViewById(R.id.cancel);

        complain = findViewById(R.id.complain);

        comment = findViewById(R.id.comment);
        nurse_ontime = findViewById(R.id.nurse_ontime);
        service_attitude = findViewById(R.id.nurse_service_attitude);
        nurse_expertise_sorce = findViewById(R.id.nurse_expertise_sorce);

        reply = findViewById(R.id.reply);
        nurse_myappraise_attitude = findViewById(R.id.nurse_myappraise_attitude);
        nurse_myappraise_sorce = findViewById(R.id.nurse_myappraise_sorce);
        nurse_myappraise_ontime = findViewById(R.id.nurse_myappraise_ontime);

        star_opposite = findViewById(R.id.star_opposite);
        star = findViewById(R.id.star);

        score = findViewById(R.id.score);
        nurse_estimate = findViewById(R.id.nurse_estimate);
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        // findViewById returns null for views not in the current hierarchy, and those are skipped
        // here. Running this again after each inflate attaches listeners to the new controls.
        View[] views = {back, replyFrame, button_pay, complain, cancel, institution_name};
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        locationClient.registerLocationListener(this);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        // Fixes are reported in this coordinate type and passed unchanged to RecordApi.begin.
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        option.setOpenGps(true);
        // Configured but not started; location() starts it only after the user confirms a service
        // step.
        locationClient.setLocOption(option);
    }

    /**
     * 初始化数据
     */
    private void initOrderInfo(Instituion info) {
        order = info;
        int accountStatus = info.getAccount_status();
        // Clears old sections so repeated fetches do not stack duplicate layouts.
        list.removeAllViews();
        try {
            // A status such as "0004" parses to 4. A non-numeric status throws
            // NumberFormatException, which is caught at the end: toast, then finish.
            int state = Integer.valueOf(info.getOrder_nurse_status());
            View.inflate(this, R.layout.layout_institution_order_details, list);
            // Example: state 5 gives details, comment, then either the submit-reply layout (no
            // nurse comment yet) or the reply layout. States 7 and 21 get only details and footer,
            // and so does state 3.
            if (state >= 5 || state == 0 || state == 7 || state == 21) {//完成状态或者取消状态
                if (state != 7 && state != 21) {
                    View.inflate(this, R.layout.layout_institution_order_comment, list);
                    if (TextUtils.isEmpty(info.getNurse_comment())) {
                        View.inflate(this, R.layout.layout_instituion_order_submit_reply, list);
                    } else {
                        View.inflate(this, R.layout.layout_institution_order_reply, list);

                    }
                }
            }
            View.inflate(this, R.layout.layout_institution_order_footer, list);
            // The controls in the freshly inflated layouts exist only now, so the views are bound
            // again and their listeners attached again.
            assignViews();
            initViews();
            // State 2 shows the accept and cancel buttons. Other states hide both here, and the
            // blocks below may show them again.
            if (state == 2) {
                button_pay.setVisibility(View.VISIBLE);
                button_pay.setText("接受订单");
                cancel.setVisibility(View.VISIBLE);
            } else {
                cancel.setVisibility(View.GONE);
                button_pay.setVisibility(View.GONE);
            }
            // The complaint link shows for state 0 and any state of 4 or more; e.g. state 3 hides
            // it.
            if (state == 0 || state >= 4) {
                complain.setVisibility(View.VISIBLE);
            } else {
                complain.setVisibility(View.GONE);
            }
            institution_number.setText(info.getOrder_number());
            institution_name.setText(info.getInstitution_name());
            // Joins begin date, begin time, the range marker, end date and end time, separated by
            // spaces.
            institution_time.setText(info.getBegin_book_date() + " " + info.getBegin_order_time() + " 至 " + info.getEnd_book_date() + " "
                    + info.getEnd_order_time());
            institution_address.setText(info.getService_adress());
            institution_status.setText(info.getOrderStatusText());
            institution_project.setText(info.order_type());
            institution_cost.setText(info.getUnit_price());
            institution_content.setText(info.getService_mark());

            /**
             * 如果订单状态是已接单,并且服务流程还没有结束
             */
            if ((state == 4) && (accountStatus < 4)) {
                button_pay.setVisibility(View.VISIBLE);
                if (info.getAccount_status() == 0) {
                    button_pay.setText("出发上门");
                } else if (info.getAccount_status() == 1) {
                    button_pay.setText("开始服务");
                } else if (info.getAccount_status() == 2) {                          //结束服务
                    // The end-service step is allowed only after the booked end time. For example,
                    // with an end time of 10:30 the button is grey and disabled at 10:29, and
                    // enabled from 10:30 on.
                    long time = System.currentTimeMillis();
                    String dateTime = info.getEnd_book_date() + " " + info.getEnd_order_time();
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        // The end date and time must match yyyy-MM-dd HH:mm. If parsing fails, the
                        // calendar keeps the moment it was created, which is not before time.
                        calendar.setTime(sdf.parse(dateTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long order_time = calendar.getTimeInMillis();
                    if (order_time <= time) {
                        button_pay.setEnabled(true);
                        button_pay.setText("结束服务");
                        button_pay.setBackgroundResource(R.drawable.list_custom_background);
                    } else {
                        button_pay.setText("结束服务");
                        button_pay.setEnabled(false);
                        button_pay.setBackgroundResource(R.drawable.list_custom_background_hui);
                    }
                } else if (info.getAccount_status() == 3) {
                    button_pay.setText("安全到家");
                }
            }

            // For any state other than 2, cancel shows only for state 3, or for state 4 with
            // account status 0 or 1; e.g. state 4 with account status 2 hides it.
            if (state != 2) {
                if ((state == 3) || ((state == 4) && (accountStatus == 0)) || ((state == 4) && (accountStatus == 1))) {
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setEnabled(true);
                } else {
                    cancel.setVisibility(View.GONE);
                    cancel.setEnabled(false);
                }
            }

            if ((state >= 5 || state == 0 || state == 21 || state == 7)) {
                // The evaluation panels are filled in unless the state is 21 or 7, whose comment
                // layouts are not inflated (see above).
                if (state != 21 && state != 7) {
                    // When the institution has commented, its text, star rating and three
                    // sub-scores are filled in and both panels are shown. Otherwise only the
                    // placeholder text is set and the panels are hidden.
                    if (!TextUtils.isEmpty(info.getInstitution_comment())) {
                        comment.setText(info.getInstitution_comment());
                        star_opposite.setRating(info.getInstitution_star());
                        nurse_ontime.setText(info.on_time());
                        nurse_expertise_sorce.setText(info.service_process());
                        service_attitude.setText(info.service_attitude());
                        score.setVisibility(View.VISIBLE);
                        nurse_estimate.setVisibility(View.VISIBLE);
                    } else {
                        comment.setText("对方未评价");
                        score.setVisibility(View.GONE);
                        nurse_estimate.setVisibility(View.GONE);
                    }
                    // The nurse's own evaluation is filled in only when it exists; without it the
                    // submit-reply layout was inflated instead of the reply layout.
                    if (!TextUtils.isEmpty(info.getNurse_comment())) {
                        reply.setText(info.getNurse_comment());
                        star.setRating(info.getNurse_star());
                        nurse_myappraise_ontime.setText(info.institution_environment());
                        nurse_myappraise_sorce.setText(info.workload());
                        nurse_myappraise_attitude.setText(info.service_content());
                    }
                }
            }
        } catch (NumberFormatException e) {
            Log.e("reg", "订单err：", e);
            App.me().toast("订单状态错误");
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. 401 comes from cancel() and 1226 from reply().
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After a cancellation the order is gone, so the caller is told to refresh and
                // this screen closes.
                case 401://取消订单
                    setResult(RESULT_OK);
                    finish();
                    break;
                // After a comment the details are fetched again so the new evaluation appears
                // here, and the caller is told to refresh.
                case 1226://点评
                    setResult(RESULT_OK);
                    if (instituionapi != null) {
                        instituionapi.billInfo();
                    }
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the location client so no fix arrives after the activity is gone.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Views that were null when initViews ran never got this listener, so only present
        // controls reach here.
        switch (v.getId()) {
            case R.id.back://返回
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.replyFrame://回复
                reply();
                break;
            case R.id.cancel://取消订单
                cancel();
                break;
            case R.id.button_pay://接单/服务
                serve();
                break;
            case R.id.complain:
                complain();
                break;
            case R.id.institution_name://机构点评详情
                institution_name();
                break;
        }
    }

    /**
     * 机构点评详情
     */
    private void institution_name(){
        // Uses the order id from the fetched order, not from the intent, so nothing opens before
        // details load.
        if (order != null) {
            Intent intent = new Intent(this, InstituionNmaeActivity.class);
            intent.putExtra("orderId", order.getOrder_id());
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back-key press acts like the back button and reports RESULT_OK; repeated key
        // events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 服务
     */
    private void serve() {

        // Only the exact string "0004" goes to the service steps. Any other status goes to
        // accept(), which parses it as a number.
        if ((order.getOrder_nurse_status()).equals("0004")) {//出发上门/开始服务/结束服务/安全到家
            record();
        } else {//接单
            accept();
        }
    }

    /**
     * 接单
     */
    private void accept() {
        // Example: "0002" parses to 2 and uses acceptBillApi; "0001" parses to 1 and uses
        // acceptgetBillApi. Other states send nothing.
        try {
            int state = Integer.valueOf(order.getOrder_nurse_status());
            if (state == 2) {
                if (acceptBillApi != null) {
                    acceptBillApi.accept();
                }
            } else if (state == 1) {
                if (acceptgetBillApi != null) {
                    acceptgetBillApi.accept();
                }
            }
        } catch (Exception e) {
            App.me().toast("订单状态获取失败");
        }
    }

    /**
     * 取消订单
     */
    private void cancel() {
        if (order != null) {
            // The result comes back through onActivityResult with request code 401.
            Intent intent = new Intent(this, NurseBackOrderActivity.class);
            intent.putExtra("orderId", order.getOrder_id());
            startActivityForResult(intent, 401);
        }
    }

    /**
     * 服务
     */
    private void record() {
        if (order != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The prompt follows the account status, 0 to 3; for any other value no dialog is
            // shown.
            switch (order.getAccount_status()) {
                case 0:
                    builder.setMessage("是否出发上门");
                    break;
                case 1:
                    builder.setMessage("是否开始服务");
                    break;
                case 2:
                    builder.setMessage("是否结束服务");
                    break;
                case 3:
                    builder.setMessage("是否安全到家");
                    break;
                default:
                    return;
            }
            // Confirming only starts a location fix. The server call happens in onReceiveLocation,
            // once a fix arrives.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    location();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    /**
     * 开始定位
     */
    private void location() {
        // A client that is already running is not started again, so a second confirmation before
        // the fix does not restart it.
        if (locationClient != null && (!locationClient.isStarted())) {
            locationClient.start();
        }
    }

    /**
     * 点评
     */
    private void reply() {
        // An order with a back-bill description and status "0021" or "0007" does not open the
        // comment screen. Every other loaded order opens it with request code 1226.
        if (order != null) {
            // 已退单的订单不能点评
            if ((order.getBack_bill_description() != null) && (order.getOrder_nurse_status().equals("0021") || order
                    .getOrder_nurse_status().equals("0007"))) {
                if (order.getBack_bill_person().equals("1") && order.getOrder_nurse_status().equals("0021")) {
                }
            } else {
                Intent intent = new Intent(this, InstitutionCommentactivity.class);
                intent.putExtra("orderId", order.getOrder_id());
                startActivityForResult(intent, 1226);
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // GPS, offline, network and cached fixes count as success. Any other type shows its code
        // in a toast and calls App.initGPS.
        switch (bdLocation.getLocType()) {
            case BDLocation.TypeGpsLocation: // gps定位结果
            case BDLocation.TypeOffLineLocation: // 离线定位结果
            case BDLocation.TypeNetWorkLocation: // 网络定位结果
            case BDLocation.TypeCacheLocation: // 缓存定位
                if (order != null) {
                    if (recordApi != null) {
                        // The account status is read from order when the fix arrives and is sent
                        // unchanged as the step type. Values outside 0 to 3 send nothing.
                        switch (order.getAccount_status()) {
                            case 0:
                                recordApi.begin(bdLocation.getLongitude(), bdLocation.getLatitude(), 0);
                                break;
                            case 1:
                                recordApi.begin(bdLocation.getLongitude(), bdLocation.getLatitude(), 1);
                                break;
                            case 2:
                                recordApi.begin(bdLocation.getLongitude(), bdLocation.getLatitude(), 2);
                                break;
                            case 3:
                                recordApi.begin(bdLocation.getLongitude(), bdLocation.getLatitude(), 3);
                                break;
                        }
                    }
                }
                break;
            default:
                App.me().toast("定位失败：" + bdLocation.getLocType());
                App.me().initGPS(this);
                break;
        }
        // The client is stopped after every callback, success or not, so each confirmation gives
        // at most one report.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * 投诉
     */
    private void complain() {
        if (order != null) {
            Intent intent = new Intent(this, NurseComplainActivity.class);
            intent.putExtra("orderId", order.getOrder_id());
            startActivity(intent);
        }
    }

    /**
     * 机构详情
     */
    private class InstituionApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private InstituionApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        /**
         * Posts the user uuid and order_id. On success the resultInfo JSON becomes an Instituion
         * and the screen is rebuilt; a null parse result leaves the screen as it is.
         */
        private void billInfo() {
            send(HttpRequest.HttpMethod.POST, "nurse/institutionBillInfo.xhtml", "uuid", uuid, "order_id", orderId);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                Instituion instituion = JSON.parseObject(resultInfo, Instituion.class);
                if (instituion != null) {
                    initOrderInfo(instituion);
                }
            } else {
                // On failure the screen keeps its last contents, and only the server message is
                // shown.
                App.me().toast(apiMsg.getMessage());
            }
        }
    }


    /**
     * 记录
     */
    private class RecordApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private RecordApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        /**
         * Sends the fix as begain_lon and begain_lat, with the step type taken from the account
         * status.
         */
        private void begin(double lon, double lat, int type) {
            send(HttpRequest.HttpMethod.POST, "count/getBegainTime.xhtml", "uuid", uuid, "order_id", orderId,
                    "begain_lon", lon, "begain_lat", lat, "type", type);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // On success hideDialog is called and the details are fetched again, so the button
            // shows the next step label. The server message is shown in both cases.
            if (apiMsg.isSuccess()) {
                hideDialog();
                instituionapi.billInfo();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }

    /**
     * 接单
     */
    private class AcceptBillApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private AcceptBillApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        /**
         * Used when the status parses to 2. Posts the user uuid and order_id to the accept
         * endpoint.
         */
        private void accept() {
            send(HttpRequest.HttpMethod.POST, "nurse/acceptBill.xhtml", "uuid", uuid, "order_id", orderId);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                // RESULT_OK is set before the refresh, so the caller refreshes even if the new
                // details fail to load.
                InstitutionOrderActivity.this.setResult(RESULT_OK);
                hideDialog();
                instituionapi.billInfo();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }

    /**
     * 抢单
     */
    private class AcceptgetBillApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private AcceptgetBillApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        /**
         * Used when the status parses to 1. Posts to the grab endpoint with the same parameters as
         * AcceptBillApi.
         */
        private void accept() {
            send(HttpRequest.HttpMethod.POST, "nurse/grabOrderBill.xhtml", "uuid", uuid, "order_id", orderId);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // Success marks the result for the caller and reloads the details; the server message
            // is shown whether or not the call succeeded.
            if (apiMsg.isSuccess()) {
                InstitutionOrderActivity.this.setResult(RESULT_OK);
                hideDialog();
                instituionapi.billInfo();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }
}
