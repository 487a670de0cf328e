/*
 * Loads one care order for the logged-in nurse and drives its workflow from this screen. onCreate
 * binds one HttpUtil subclass per server endpoint to the user's uuid and the order id, then calls
 * billInfo. BillInfoApi's handler stores the expertise names, total money, patient id and Lack
 * record in fields, rebuilds the layout through initOrderInfo, and then asks PatientApi for
 * patient details. The accept, grab and location-record requests reload through billInfo when they
 * succeed, and the finish request reloads in every case, so the screen is rebuilt from the server.
 * Several paths set RESULT_OK so the calling screen refreshes.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.yj.nurse.model.Lack;
import com.yj.nurse.model.NurseName;
import com.yj.nurse.model.NurseOrder;
import com.yj.nurse.model.User;
import com.yj.nurse.util.DesUtil;
import com.yj.nurse.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NurseOrderActivity extends Activity implements View.OnClickListener, BDLocationListener {
    /**
     * Intent extra keys read in onCreate: without an order id the activity finishes at once, and a
     * true refresh flag marks the result OK before anything loads.
     */
    public static final String REQUEST_ORDER_ID = "orderId";
    public static final String REQUEST_REFRESH = "refresh";
    public static final int REQUEST_CODE = 0x24e;

    private ImageView back;
    private TextView complain;
    private LinearLayout list;
    private LinearLayout expertguidance;
    private LinearLayout score;

    private LinearLayout lack_price;

    private LinearLayout nurse_estimate;
    private LinearLayout nurse_myappraise;

    private TextView patientName;
    private TextView picture_record;
    private TextView nurse_ontime;
    private TextView nurse_expertise_sorce;
    private TextView nurse_service_attitude;
    private TextView nurse_myappraise_ontime;
    private TextView nurse_myappraise_sorce;
    private TextView nurse_myappraise_attitude;
    private TextView lack_price__money;
    private LinearLayout patientPhoneFrame;
    private TextView patientPhone;
    private LinearLayout order_picture;
    private TextView patientSex;
    private TextView patientAge;
    private TextView patientAddress;
    private TextView bookTime;
    private Button record;
    private Button nurse_pricedifferences;
    private TextView exp_project;
    private TextView exp_plans;
    private TextView exp_money;
    private TextView selectTime;
    private LinearLayout selectnur;
    private LinearLayout custom_evaluate;
    private LinearLayout nurse_nursingrecord;
    private LinearLayout comment_layout;
    private LinearLayout overall_money;
    private TextView condition;
    private TextView insurance;
    private LinearLayout adviceFrame;
    private LinearLayout line_patient_name;
    private TextView advice;
    private LinearLayout logListFrame;
    private EditText log;
    private TextView logLength;
    private EditText evaluate;
    private TextView evaluateLength;
    private FrameLayout replyFrame;
    private FrameLayout check_estimate;
    private TextView reply;
    private RatingBar star;
    private RatingBar star_opposite;
    private TextView comment;
    private Button accept;
    private Button complete;
    private Button cancel;
    private LinearLayout unrse_recorde;
    private FrameLayout add_appraise;

    /**
     * Order id from the intent; each request helper built in onCreate keeps its own copy of it.
     */
    private String orderId;
    private PatientApi patientapi;
    private BillInfoApi billInfoApi;
    private OverbillApi overbillApi;
    private AcceptBillApi acceptBillApi;
    private AcceptgetBillApi acceptgetBillApi;
    private RecordApi recordApi;
    /**
     * Set only by initOrderInfo, so it stays null until the first billInfo response parses;
     * handlers such as record, cancel and log check it before use.
     */
    private NurseOrder order;
    /**
     * Lack record parsed from the pay_lp_info part of the bill info; nurse_pricedifferences falls
     * back to it when no values have come back from the price-difference screen.
     */
    private Lack la;
    /**
     * Filled from the bill info response just before it is passed to PatientApi.patientInfo, so it
     * is null during onCreate.
     */
    private String patient_id;
    private String json;
    private String total_money;
    private String parent_expertise_name;
    private String child_expertise_name;
    /**
     * Patient details from the last PatientApi response; nurse_pricedifferences reads the patient
     * name, phone, sex, age and address from it.
     */
    private NurseName namelist;
    private String lack_price_id;
    /**
     * These seven strings hold what NursePriceDifferencesActivity returned under request 0x440.
     * While one is non-empty it overrides the matching Lack value the next time that screen opens.
     */
    private String moneyText1;
    private String specific_itemText1;
    private String date1;
    private String lack_price_id1;
    private String moneyText;
    private String specific_itemText;

    /**
     * Configured in initLocation but started only after the nurse confirms a record step, and
     * stopped again after the first location callback.
     */
    private LocationClient locationClient;

    /**
     * Resolves every view field by id. It runs once after setContentView and again after
     * initOrderInfo inflates the section layouts into list, so any id that exists only in those
     * sections stays null until the second call.
     */
    private void assignViews() {
        back = findViewById(R.id.back);
        complain = findViewById(R.id.complain);
        list = findViewById(R.id.list);
        expertguidance = findViewById(R.id.expertguidance);

        score = findViewById(R.id.score);

        lack_price = findViewById(R.id.lack_price);

        nurse_estimate = findViewById(R.id.nurse_estimate);
        nurse_myappraise = findViewById(R.id.nurse_myappraise);

        patientName = findViewById(R.id.patientName);
        picture_record = findViewById(R.id.picture_record);
        nurse_ontime = findViewById(R.id.nurse_ontime);
        nurse_expertise_sorce = findViewById(R.id.nurse_expertise_sorce);
        nurse_service_attitude = findViewById(R.id.nurse_service_attitude);
        nurse_myappraise_ontime = findViewById(R.id.nurse_myappraise_ontime);
        nurse_myappraise_sorce = findViewById(R.id.nurse_myappraise_sorce);
        nurse_myappraise_attitude = findViewById(R.id.nurse_myappraise_attitude);
        lack_price__money = findViewById(R.id.lack_price__money);
        patientPhoneFrame = findViewById(R.id.patientPhoneFrame);
        patientPhone = findViewById(R.id.patientPhone);
        patientSex = findViewById(R.id.patientSex);
        patientAge = findViewById(R.id.patientAge);
        patientAddress = findViewById(R.id.patientAddress);
        bookTime = findViewById(R.id.bookTime);
        record = findViewById(R.id.record);
        nurse_pricedifferences = findViewById(R.id.nurse_pricedifferences);
        exp_project = findViewById(R.id.exp_project);
        exp_plans = findViewById(R.id.exp_plans);
        exp_money = findViewById(R.id.exp_money);
        selectTime = findViewById(R.id.selectTime);
        selectnur = findViewById(R.id.selectnur);
        custom_evaluate = findViewById(R.id.custom_evaluate);
        nurse_nursingrecord = findViewById(R.id.nurse_nursingrecord);
        order_picture = findViewById(R.id.order_picture);
        comment_layout = findViewById(R.id.comment_layout);
        overall_money = findViewById(R.id.overall_money);
        condition = findViewById(R.id.condition);
        insurance = findViewById(R.id.insurance);
        adviceFrame = findViewById(R.id.adviceFrame);
        line_patient_name = findViewById(R.id.line_patient_name);
        advice = findViewById(R.id.advice);
        logListFrame = findViewById(R.id.logListFrame);
        log = findViewById(R.id.log);
        logLength = findViewById(R.id.logLength);
        evaluate = findViewById(R.id.evaluate);
        evaluateLength = findViewById(R.id.evaluateLength);
        replyFrame = findViewById(R.id.replyFrame);
        check_estimate = findViewById(R.id.check_estimate);
        reply = findViewById(R.id.reply);
        star = findViewById(R.id.star);
        star_opposite = findViewById(R.id.star_opposite);
        comment = findViewById(R.id.comment);
        accept = findViewById(R.id.accept);
        complete = findViewById(R.id.complete);
        cancel = findViewById(R.id.cancel);
        unrse_recorde = findViewById(R.id.unrse_recorde);
        add_appraise = findViewById(R.id.add_appraise);
    }

    /**
     * Nulls are skipped because on the first call the section layouts are not inflated yet; the
     * second call binds the freshly inflated views to the same onClick.
     */
    private void initViews() {
        View[] views = {back, complain, patientPhoneFrame, record, adviceFrame, logListFrame, add_appraise, replyFrame, check_estimate, accept, expertguidance, complete, cancel, line_patient_name, unrse_recorde, order_picture, nurse_pricedifferences};
        // Setting the listener on a view that already has one just replaces it, so repeated calls
        // after each reload do no harm.
        for (View view : views) {
            if (view != null) view.setOnClickListener(this);
        }
    }

    /**
     * Only builds and configures the client with high-accuracy mode and GPS on; location() starts
     * it, and onReceiveLocation handles the result.
     */
    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        locationClient.setLocOption(option);
    }

    /**
     * Fetches the order details and is the single entry point that repopulates the screen; every
     * other request that reloads the order ends by calling billInfo on this instance.
     */
    private class BillInfoApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private BillInfoApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        /**
         * Posts the uuid and order id bound at construction, so the same instance can be called
         * again for each reload.
         */
        private void billInfo() {
            send(HttpRequest.HttpMethod.POST, "nurse/billInfo.xhtml",
                    "uuid", uuid, "order_id", orderId);
        }

        /**
         * Runs two parses of the same resultInfo: org.json for the fields this activity keeps, and
         * fastjson for the NurseOrder that drives the layout. A JSONException in the first parse
         * is only printed, and the NurseOrder parse still runs.
         */
        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                try {
                    JSONObject jsonObect = new JSONObject(resultInfo);
                    // The null default means a response without pay_lp_info gives a null string,
                    // which is passed straight to the Lack parse below.
                    String lack_price_info = jsonObect.optString("pay_lp_info", null);
                    JSONArray child_list = jsonObect.optJSONArray("child_list");

                    StringBuffer buffer = new StringBuffer();
                    // Joins the child expertise names with "+", for example A, B and C give
                    // "A+B+C". A missing or empty child_list gives an empty string.
                    for (int i = 0; child_list != null && i < child_list.length(); i++) {
                        JSONObject object = child_list.getJSONObject(i);
                        if (buffer.length() > 0) {
                            buffer.append("+" + object.getString("child_expertise_name"));
                        } else {
                            buffer.append(object.getString("child_expertise_name"));
                        }
                    }
                    child_expertise_name = buffer.toString();
                    // getString throws when a key is missing. The catch then skips the remaining
                    // assignments, so parent name, total money, patient id and la keep their
                    // values from the previous load.
                    parent_expertise_name = jsonObect.getString("parent_expertise_name");
                    total_money = jsonObect.getString("total_money");
                    patient_id = jsonObect.getString("patient_id");
                    //添加lack_price表
                    la = JSON.parseObject(lack_price_info, Lack.class);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null parse result leaves the screen as it was, with no layout rebuild and no
                // patient request.
                NurseOrder nurseOrder = JSON.parseObject(resultInfo, NurseOrder.class);
                if (nurseOrder != null) {
                    // initOrderInfo runs first so the views that PatientApi writes into (sex, age,
                    // insurance, condition) are assigned before its response can arrive.
                    initOrderInfo(nurseOrder);
                    patientapi.patientInfo(patient_id);

                    //自动打开评价界面
                    String order_status = nurseOrder.getOrder_status();
                    // Opens the comment screen automatically when the nurse has not commented yet
                    // and the status string is 0005, 0006 or 0021; reply() can still decline for
                    // some 0021 orders.
                    if (TextUtils.isEmpty(nurseOrder.getNurse_comment()) && ("0005".equals(order_status) || "0006".equals(order_status) || "0021".equals(order_status))) {
                        reply();
                    }
                }
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    /**
     * Submits the nurse log and evaluation that finish the order; complete() validates both texts
     * before calling it.
     */
    private class OverbillApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private OverbillApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void overbill(String nurse_log, String evaluate) {
            send(HttpRequest.HttpMethod.POST, "nurse/overbill.xhtml",
                    "uuid", uuid, "order_id", orderId, "nurse_log", nurse_log, "evaluate", evaluate);
        }

        /**
         * This handler does not check isSuccess: it marks the result OK, reloads the order and
         * shows the server message in every case.
         */
        @Override
        public void onSuccess(ApiMsg apiMsg) {
            setResult(RESULT_OK);
            billInfoApi.billInfo();
            App.me().toast(apiMsg.getMessage());
        }
    }


    /**
     * Accepts an order assigned to this nurse; accept() uses it when the order status parses to 2.
     */
    private class AcceptBillApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private AcceptBillApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void accept() {
            send(HttpRequest.HttpMethod.POST, "nurse/acceptBill.xhtml",
                    "uuid", uuid, "order_id", orderId);
        }

        /**
         * On success it hides the request dialog, marks the result for the caller and reloads the
         * order; the server message is shown either way.
         */
        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                setResult(RESULT_OK);
                hideDialog();
                billInfoApi.billInfo();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }

    /**
     * Grabs an open order through the grabOrderBill endpoint; accept() uses it when the status
     * parses to 1. Success handling matches AcceptBillApi.
     */
    private class AcceptgetBillApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private AcceptgetBillApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void accept() {
            send(HttpRequest.HttpMethod.POST, "nurse/grabOrderBill.xhtml",
                    "uuid", uuid, "order_id", orderId);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                setResult(RESULT_OK);
                hideDialog();
                billInfoApi.billInfo();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }

    /**
     * Loads the patient's profile. The id is supplied on each call because it is known only after
     * bill info has parsed.
     */
    private class PatientApi extends HttpUtil {
        private final String patient_id;

        //patient_id用户ID
        private PatientApi(Context context, String patient_id) {
            super(context);
            this.patient_id = patient_id;
        }

        /**
         * Sends the id it is given; BillInfoApi passes the patient_id it has just parsed.
         */
        private void patientInfo(String patient_id) {
            send(HttpRequest.HttpMethod.POST, "custom/patientInfo.xhtml",
                    "patient_id", patient_id);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                namelist = JSON.parseObject(apiMsg.getResultInfo(), NurseName.class);
                // Sex code "1" shows 男, and any other value shows 女.
                patientSex.setText(namelist.getSex().equals("1") ? "男" : "女");
                patientAge.setText(namelist.getAge() + "岁");
                String hedical_insurance_name = namelist.getHedical_insurance_name();
                // A null or empty insurance name shows 暂无 instead of a blank field.
                if (hedical_insurance_name == null || hedical_insurance_name.equals("")) {
                    insurance.setText("暂无");
                } else {
                    insurance.setText(hedical_insurance_name);
                }
                condition.setText(namelist.getEscription());
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    /**
     * Uploads the current coordinates for a service step; type is the order's accountStatus at the
     * time of the fix (0 to 3), so the server records which step was reached.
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
         * Longitude is sent before latitude, matching the argument order used in
         * onReceiveLocation.
         */
        private void begin(double lon, double lat, int type) {
            send(HttpRequest.HttpMethod.POST, "count/getBegainTime.xhtml",
                    "uuid", uuid, "order_id", orderId, "begain_lon", lon, "begain_lat", lat, "type", type);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                hideDialog();
                billInfoApi.billInfo();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }


    /**
     * Sets up the screen only for a logged-in user whose type is 2 and an intent that carries an
     * order id; otherwise it finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Setting the result before any load means the caller refreshes even if the user leaves
        // straight away.
        if (intent.getBooleanExtra(REQUEST_REFRESH, false)) {
            setResult(RESULT_OK);//刷新上一页面
        }
        orderId = intent.getStringExtra(REQUEST_ORDER_ID);
        User user = App.me().getLoginUser();
        if (orderId != null && user != null && user.getType() == 2) {
            billInfoApi = new BillInfoApi(this, user.getUuid(), orderId);
            overbillApi = new OverbillApi(this, user.getUuid(), orderId);
            acceptBillApi = new AcceptBillApi(this, user.getUuid(), orderId);
            acceptgetBillApi = new AcceptgetBillApi(this, user.getUuid(), orderId);
            recordApi = new RecordApi(this, user.getUuid(), orderId);
            // patient_id is still null here; the real id is passed later as an argument to
            // patientInfo.
            patientapi = new PatientApi(this, patient_id);   //用户信息
            // The content view and views are assigned before billInfo is sent, so its response has
            // views to fill.
            setContentView(R.layout.activity_nurse_order);
            assignViews();
            initViews();
            initLocation();

            billInfoApi.billInfo();
        } else {
            finish();
        }
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled child screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code used by reply() for CommentActivity; after a comment the order is
                // reloaded and the caller is told to refresh.
                case 0x2f3:
                    //重新加载数据，刷新上一页
                    setResult(RESULT_OK);
                    if (billInfoApi != null) billInfoApi.billInfo();
                    break;
                // Request code used by cancel() for NurseBackOrderActivity; handled the same way
                // as a submitted comment.
                case 0x191://取消反馈
                    setResult(RESULT_OK);
                    if (billInfoApi != null) billInfoApi.billInfo();
                    break;
                // Returned from check_estimate; only the cached order's photo is updated, with no
                // server reload.
                case NurseRecordActivity.REQUEST_CODE:
                    // 修改订单照片成功
                    if (data != null) {
                        String img = data.getStringExtra("img");
                        order.setOrder_photo(img);
                    }
                    break;
                // Returned from nurse_pricedifferences; the values are kept so that the next
                // opening of that screen starts from them instead of the server's Lack record.
                case 0x440: // 高值耗材
                    if (data != null) {
                        lack_price_id1 = data.getStringExtra("lack_price_id1");
                        moneyText1 = data.getStringExtra("moneyText1");
                        specific_itemText = data.getStringExtra("specific_itemText");
                        moneyText = data.getStringExtra("moneyText");
                        specific_itemText1 = data.getStringExtra("specific_itemText1");
                        date1 = data.getStringExtra("date");
                        lack_price_id = data.getStringExtra("lack_price_id");
                    }
                    break;
            }
        }

    }

    /**
     * Stops the location client so that no callback arrives after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null) locationClient.stop();
        super.onDestroy();
    }

    /**
     * Routes clicks from the views that initViews registered; each id that is not listed is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.complain://投诉
                complain();
                break;
            case R.id.check_estimate://查看订单评估
                check_estimate();
                break;
            case R.id.patientPhoneFrame://电话
                // ACTION_VIEW on a tel: URI opens the dialer with the displayed patient number
                // rather than placing the call directly.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + patientPhone.getText().toString()));
                startActivity(intent);
                break;
            case R.id.record://出发、开始、结束服务或到家
                record();
                break;
            case R.id.add_appraise://添加追评
                add_appraise();
                break;
            case R.id.adviceFrame://医嘱查看
                advice();
                break;
            case R.id.unrse_recorde://护士评估记录查看
                unrserecord();
                break;
            case R.id.logListFrame://护士日志
                log();
                break;
            case R.id.accept://抢单or接收订单
                accept();
                break;
            case R.id.complete://完成订单
                complete();
                break;
            case R.id.cancel://订单反馈
                cancel();
                break;
            case R.id.replyFrame://评论
                reply();
                break;
            case R.id.order_picture: // 查看病例照片
                order_picture();
                break;
            case R.id.nurse_pricedifferences: // 高值耗材明细
                // Any exception while building the intent, for instance before the patient details
                // have arrived, is printed and the screen stays as it is.
                try {
                    nurse_pricedifferences();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.expertguidance://专科指导案
                expertguidance();
                break;
        }
    }

    /**
     * Builds the intent for the price-difference screen from the order, the patient details, the
     * logged-in nurse and the fields parsed from bill info. Each lack-price extra prefers the
     * value last returned under request 0x440 and otherwise falls back to the Lack record. On the
     * fallback path, moneyText, lack_price_id1, specific_itemText1 and date are passed through
     * DesUtil.encryptDES with a fixed key, while moneyText1, lack_price_id and specific_itemText
     * are sent as they are.
     */
    private void nurse_pricedifferences() throws Exception {
        Intent intent = new Intent(this, NursePriceDifferencesActivity.class);
        // 订单ID
        intent.putExtra("orderId", order.getOrder_id());
        // 患者姓名
        intent.putExtra("patient_name", namelist.getName());
        // 患者 电话
        intent.putExtra("patient_phone", namelist.getPhone());
        // 患者 性别
        intent.putExtra("patient_sex", namelist.getSex());
        // 患者 年龄
        intent.putExtra("patient_age", namelist.getAge());
        // 患者住址
        intent.putExtra("patient_adress", namelist.getAddress());
        // 订单时间
        intent.putExtra("patient_date", order.getBook_date());
        // 大时间
        intent.putExtra("patient_time_text", order.getBookTimeText());
        // 小时间
        intent.putExtra("patient_time", order.getOrder_time());
        // 护士姓名
        intent.putExtra("nurser_name", App.me().getLoginUser().getNurseName());
        // 护士 电话
        intent.putExtra("nurser_phone", App.me().getLoginUser().getNursePhone());
        // 总费用
        intent.putExtra("nurser_total_money", total_money);
        // 父级项目
        intent.putExtra("nurser_expertise_name", parent_expertise_name);
        // 子集项目
        intent.putExtra("child_expertise_name", child_expertise_name);
        //金额
        if (moneyText1 != null && !moneyText1.equals("")) {
            // Example: on first opening moneyText1 is null and the Lack total is "120", so
            // moneyText1 gets "120" and moneyText gets the encrypted "120". If the screen later
            // returns moneyText1 "150", that value is sent instead.
            intent.putExtra("moneyText1", moneyText1);
        } else if (la.getPay_lp_total_money() != null) {
            intent.putExtra("moneyText1", la.getPay_lp_total_money());
        }
        //修改原因ID
        if (lack_price_id != null && !lack_price_id.equals("")) {
            intent.putExtra("lack_price_id", lack_price_id);
        } else if (la.getPay_lp_id() != null) {
            intent.putExtra("lack_price_id", la.getPay_lp_id());
        }
        //传金额（请求）
        if (moneyText != null && !moneyText.equals("")) {
            intent.putExtra("moneyText", moneyText);
        } else if (la.getPay_lp_total_money() != null) {
            // The encrypted fallback is used only when no moneyText came back from the child
            // screen; a returned value is passed through unchanged.
            intent.putExtra("moneyText", DesUtil.encryptDES(la.getPay_lp_total_money(), "20120401"));
        }
        //修改金额ID
        if (lack_price_id1 != null && !lack_price_id1.equals("")) {
            intent.putExtra("lack_price_id1", lack_price_id1);
        } else if (la.getPay_lp_id() != null) {
            intent.putExtra("lack_price_id1", DesUtil.encryptDES(la.getPay_lp_id(), "20120401"));
        }
        //备注
        if (specific_itemText != null && !specific_itemText.equals("")) {
            intent.putExtra("specific_itemText", specific_itemText);
        } else if (la.getPay_lp_remark() != null) {
            intent.putExtra("specific_itemText", la.getPay_lp_remark());
        }
        //加密的备注
        if (specific_itemText1 != null && !specific_itemText1.equals("")) {
            intent.putExtra("specific_itemText1", specific_itemText1);
        } else if (la.getPay_lp_remark() != null) {
            intent.putExtra("specific_itemText1", DesUtil.encryptDES(la.getPay_lp_remark(), "20120401"));
        }
        //高值时间日期
        if (date1 != null && !date1.equals("")) {
            intent.putExtra("date", date1);
        } else if (la.getPay_lp_order_date() != null) {
            intent.putExtra("date", DesUtil.encryptDES(la.getPay_lp_order_date(), "20120401"));
        }


        // The result comes back through onActivityResult case 0x440.
        startActivityForResult(intent, 0x440);
    }

    //查看病例照片
    private void order_picture() {
        // Shows the patient's case photos for this order, passing the image URL from the cached
        // order.
        Intent intent = new Intent(this, NurseRrderPictureActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("order_photo", order.getPatient_img_url());
        startActivityForResult(intent, 0x40c);
    }

    //添加追评
    private void add_appraise() {
        // Opens the follow-up comments for the current order; nothing happens before the order has
        // loaded.
        if (order != null) {
            Intent intent = new Intent(this, CustomAppendListActivity.class);
            intent.putExtra("orderId", order.getOrder_id());
            startActivity(intent);
        }
    }

    //专科指导案查看
    private void expertguidance() {
        Intent intent = new Intent(this, CustomEptGuidanceActivity.class);
        intent.putExtra("orderId", order.getOrder_id());
        startActivity(intent);
    }

    //护士评估记录查看
    private void unrserecord() {
        if (order != null) {
            Intent intent = new Intent(this, NurseEstimateActivity.class);
            intent.putExtra("orderId", order.getOrder_id());
            startActivity(intent);

        }
    }

    //查看订单评估
    private void check_estimate() {
        // Passes the status and accountStatus so the record screen knows the order's stage; a
        // returned photo updates the cached order in onActivityResult.
        Intent intent = new Intent(this, NurseRecordActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("order_photo", order.getOrder_photo());
        intent.putExtra("status", order.getOrder_status());
        intent.putExtra("accountStatus", order.getAccountStatus());
        startActivityForResult(intent, NurseRecordActivity.REQUEST_CODE);
    }

    /**
     * Re-requests patient details with the id parsed from the last bill info.
     */
    private void patient() {
        patientapi.patientInfo(patient_id);
    }

    //出发、开始、结束服务或到家
    private void record() {
        // Asks the nurse to confirm the next service step, chosen by accountStatus 0 to 3; any
        // other value returns without a dialog. Confirming only starts location, and the upload
        // happens in onReceiveLocation.
        if (order != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            switch (order.getAccountStatus()) {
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
            // The positive button starts a location fix; the negative button just closes the
            // dialog.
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
     * Starting only when not already started keeps a second confirmation from restarting a fix
     * that is in progress.
     */
    private void location() {
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.start();
        }
    }

    //订单反馈
    private void cancel() {
        // Opens the feedback screen; a successful return reloads the order through case 0x191.
        if (order != null) {
            Intent intent = new Intent(this, NurseBackOrderActivity.class);
            intent.putExtra("orderId", order.getOrder_id());
            startActivityForResult(intent, 0x191);
        }
    }

    //完成订单
    private void complete() {
        // Both texts are trimmed and required, and focus moves to the first empty one. The sent
        // values carry the 【护理日志】 and 【护理评估】 prefixes.
        String logText = log.getText().toString().trim();
        if (logText.length() == 0) {
            App.me().toast("请输入护理日志内容");
            log.requestFocus();
            return;
        }
        String evaluateText = evaluate.getText().toString().trim();
        if (evaluateText.length() == 0) {
            App.me().toast("请输入护理评估内容");
            evaluate.requestFocus();
            return;
        }
        if (overbillApi != null) overbillApi.overbill("【护理日志】" + logText, "【护理评估】" + evaluateText);
    }

    //护士日志
    private void log() {
        if (order != null) {
            Intent intent = new Intent(this, NurseLogListActivity.class);
            intent.putExtra("status", order.getOrder_status());
            intent.putExtra("orderId", order.getOrder_id());
            intent.putExtra("phone", order.getPatient_phone());
            intent.putExtra("name", order.getPatient_name());
            startActivity(intent);
        }
    }

    /**
     * Opens CommentActivity only when the order has no back-bill description or its status is
     * neither 0021 nor 0007; otherwise nothing is opened.
     */
    private void reply() {
        if (order != null) {
            //判断是否能回复对方的评论：驳回或投诉的订单不可回复
            if (order.getBack_bill_description() != null && (order.getOrder_status().equals("0021") || order.getOrder_status().equals("0007"))) {
                if (order.getBack_bill_person().equals("1") && order.getOrder_status().equals("0021")) {
                    return;
                }
            } else {
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("orderId", order.getOrder_id());
                startActivityForResult(intent, 0x2f3);
            }
        }
    }

    //接受订单
    private void accept() {
        // The status string is parsed as a number, so "0002" accepts the assigned order and "0001"
        // grabs it; other statuses do nothing. A null order or a non-numeric status ends in the
        // toast.
        try {
            int status = Integer.valueOf(order.getOrder_status());
            if (status == 2) {
                if (acceptBillApi != null) acceptBillApi.accept();
            } else if (status == 1) {
                if (acceptgetBillApi != null) acceptgetBillApi.accept();
            }
        } catch (Exception e) {
            App.me().toast("订单状态获取失败");
        }
    }

    //医嘱查看
    private void advice() {
        if (order != null) {
            Intent intent = new Intent(this, DoctorAdviceActivity.class);
            intent.putExtra("orderId", order.getOrder_id());
            startActivity(intent);
        }
    }


    //投诉
    private void complain() {
        if (order != null) {
            Intent intent = new Intent(this, NurseComplainActivity.class);
            intent.putExtra("orderId", order.getOrder_id());
            startActivity(intent);
        }
    }

    /**
     * A back press sets RESULT_OK so the caller reloads. The repeat-count check stops a held key
     * from acting more than once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each confirmed step is handled by a single fix. The four fix types listed upload the
     * coordinates with the step number taken from accountStatus, and any other type shows its
     * numeric code and calls App.initGPS.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        switch (bdLocation.getLocType()) {
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeCacheLocation:
            case BDLocation.TypeOffLineLocation:
            case BDLocation.TypeNetWorkLocation:
                //上传位置
                if (order != null && recordApi != null) {
                    // accountStatus values other than 0 to 3 upload nothing, for example 4 after
                    // the nurse is back home.
                    switch (order.getAccountStatus()) {
                        case 0://出发
                            recordApi.begin(bdLocation.getLongitude(), bdLocation.getLatitude(), 0);
                            break;
                        case 1://开始
                            recordApi.begin(bdLocation.getLongitude(), bdLocation.getLatitude(), 1);
                            break;
                        case 2://结束
                            recordApi.begin(bdLocation.getLongitude(), bdLocation.getLatitude(), 2);
                            break;
                        case 3: //到家
                            recordApi.begin(bdLocation.getLongitude(), bdLocation.getLatitude(), 3);
                            break;
                    }
                }
                break;
            default:
                App.me().toast("定位失败：" + bdLocation.getLocType());
                App.me().initGPS(this);
        }
        // Stopping after every callback, good or bad, means the next confirmation in record()
        // starts a fresh fix.
        if (locationClient != null) locationClient.stop();
    }

    /**
     * Rebuilds the order view from scratch for the numeric status, for example "0004" becomes 4,
     * and the service step in accountStatus. It chooses which section layouts to inflate and then
     * sets their visibility, labels and enabled state. A non-numeric status shows an error and
     * finishes the activity.
     */
    private void initOrderInfo(NurseOrder order) {
        this.order = order;
        try {
            int status = Integer.valueOf(order.getOrder_status());
            int accountStatus = order.getAccountStatus();

            // Clearing first keeps a reload from stacking a second copy of every section, which
            // would leave findViewById returning the old views.
            list.removeAllViews();
            View.inflate(this, R.layout.layout_custom_order_expertise, list);//专科
            View.inflate(this, R.layout.layout_nurse_order_patient, list);//患者基本资料
            View.inflate(this, R.layout.layout_nurse_order_patient_condition, list);//患者病情
            View.inflate(this, R.layout.layout_nurse_order_details, list);//订单详情
            // Status 7 and 21 already satisfy status >= 4, so this section appears for status 0
            // and for every status of 4 or more.
            if (status >= 4 || status == 0 || status == 7 || status == 21) {
                //护理评估
                View.inflate(this, R.layout.layout_nurse_order_comment_estimate, list);
            }
            // In effect this covers status 0 and statuses of 5 or more, except 7 and 21. For
            // example status 5 gets the comment sections and status 21 does not.
            if ((status >= 5 || status == 0 || status == 7 || status == 21) && status != 7 && status != 21) {
                //护士评价
                View.inflate(this, R.layout.layout_nurse_order_comment, list);
                if (TextUtils.isEmpty(order.getNurse_comment())) {
                    //订单评论  不存在评论信息时  评论输入框
                    View.inflate(this, R.layout.layout_nurse_order_submit_reply, list);
                } else {
                    View.inflate(this, R.layout.layout_nurse_order_reply, list);//订单评论
                }

            }

            // Status 1 or 2 gets the accept footer; every other status gets the finish footer with
            // the complete and cancel buttons.
            if (status == 2 || status == 1) {
                //接受订单
                View.inflate(this, R.layout.layout_nurse_order_accept, list);
            } else {
                //完成订单
                View.inflate(this, R.layout.layout_nurse_order_footer, list);
            }
            // Required after inflating: the section views are new objects, so fields and click
            // listeners must be bound to them again.
            assignViews();
            initViews();
            // 专科   套餐等于父级  详情等于子级
            exp_project.setText(parent_expertise_name);
            exp_plans.setText(child_expertise_name);
            exp_money.setText(total_money + "元");

            //差价费用
            if (order.getLack_price_total_money() != null) {
                // The lack-price row is shown only when the order carries a lack-price total,
                // formatted as the amount plus 元.
                lack_price.setVisibility(View.VISIBLE);
                lack_price__money.setText(order.getLack_price_total_money() + "元");
            } else {
                lack_price.setVisibility(View.GONE);
            }
            //高值耗材费用按钮显示
            if ((status == 2) || status == 1) {
            } else if (status == 4 && order.getAccountStatus() > 0) {
                //订单费用
                if (order.getLack_price_total_money() == null) {
                    nurse_pricedifferences.setVisibility(View.GONE);
                } else {
                    nurse_pricedifferences.setVisibility(View.GONE);
                }
            }
            // The overall-money row is hidden for every status.
            overall_money.setVisibility(View.GONE);

            order.getBack_bill_person();
            order.getBack_bill_note();
            String back_bill_description = order.getBack_bill_description();
            order.getBack_bill_time();

            // Complaints are offered for status 0 and any status above 2.
            if (status == 0 || status > 2) {
                complain.setVisibility(View.VISIBLE);//投诉
            } else {
                complain.setVisibility(View.GONE);//投诉
            }
            if (status == 1) {
                accept.setText("抢单");
            } else if (status == 2) {
                accept.setText("接受订单");
            }
            patientName.setText(order.getPatient_name());
            // The patient phone is hidden for status 0, 1, 2 and 7; other statuses show it and
            // make it dialable.
            if (status == 0 || status == 1 || status == 2 || status == 7) {
                patientPhoneFrame.setVisibility(View.GONE);
            } else {
                patientPhoneFrame.setVisibility(View.VISIBLE);
                patientPhone.setText(order.getPatient_phone());
            }
            patientAddress.setText(order.getPatient_adress());


            // Only an empty-string URL hides the photo entry; a null URL leaves it visible.
            if ((order.getPatient_img_url() != null && order.getPatient_img_url().equals(""))) {
                order_picture.setVisibility(View.GONE);
            } else {
                order_picture.setVisibility(View.VISIBLE);
            }
            bookTime.setTextColor(getResources().getColor(R.color.Black));
            bookTime.setTextSize(14);
            String date;
            // With an order time, bookTime shows date, time label and order time. Only status 3
            // also fills selectTime with the formatted date-time, and only when
            // App.getFormatedDateTime returns non-null.
            if (order.getOrder_time() != null) {
                try {
                    int orderStatus = Integer.parseInt(order.getOrder_status());
                    //将预约改为预约实际 时间
                    bookTime.setText(String.format("%s %s %s", order.getBook_date(), order.getBookTimeText(), order.getOrder_time()));

                    if (orderStatus == 3) {
                        date = App.me().getFormatedDateTime(String.format("%s %s", order.getBook_date(), order.getOrder_time()));
                        if (date != null) {
                            selectTime.setText(date);
                            selectTime.setTextColor(getResources().getColor(R.color.reg));
                            selectTime.setTextSize(18);
                            selectnur.setVisibility(View.VISIBLE);
                        } else {
                            selectnur.setVisibility(View.GONE);
                        }
                    } else {
                        selectnur.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    //将预约改为预约实际 时间
                    bookTime.setText(String.format("%s %s %s", order.getBook_date(), order.getBookTimeText(), order.getOrder_time()));
                    // A status that does not parse still shows the booking text, with the
                    // selected-time row hidden.
                    selectnur.setVisibility(View.GONE);
                }
            } else {
                bookTime.setText(String.format("%s %s", order.getBook_date(), order.getBookTimeText()));
                selectnur.setVisibility(View.GONE);
            }
            // During service (status 4) and before the nurse is back home (accountStatus below 4),
            // the record button is labelled for the next step, for example accountStatus 1 shows
            // 开始服务.
            if (status == 4 && accountStatus < 4) {
                //未安全到家
                record.setVisibility(View.VISIBLE);
                if (order.getAccountStatus() == 0) {
                    record.setText("出发上门");
                } else if (order.getAccountStatus() == 1) {
                    record.setText("开始服务");
                } else if (order.getAccountStatus() == 2) {
                    record.setText("结束服务");
                } else if (order.getAccountStatus() == 3) {
                    record.setText("安全到家");
                }
            }

            if (status >= 4 || status == 0 || status == 7 || status == 21) {
                //只有进行中且已安全到家时才可编辑
                log.setEnabled(status == 4 && accountStatus == 4);
                // Log and evaluation are editable only in status 4 once accountStatus reaches 4;
                // every other status shows them read-only with the counters hidden.
                evaluate.setEnabled(status == 4 && accountStatus == 4);
                if (status == 4 && accountStatus == 4) {
                    picture_record.setText("上传护理照片");

                    // The counter shows the current length against 1000, so 37 characters show
                    // "37/1000".
                    log.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            logLength.setText(s.length() + "/1000");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    evaluate.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            evaluateLength.setText(s.length() + "/1000");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } else {
                    logLength.setVisibility(View.GONE);
                    evaluateLength.setVisibility(View.GONE);
                    picture_record.setText("查看护理照片");

                }

            }

            // Finished, rejected and status-0 orders show the saved log and evaluation. The
            // customer's comment and the nurse's own comment are shown for these statuses except
            // 21 and 7.
            if (status >= 5 || status == 0 || status == 21 || status == 7) {
                log.setText(order.getNurselog_content());
                evaluate.setText(order.getEvaluate());
                //护士收到的驳回单不显示评价
                if (status != 21 && status != 7) {
                    // With no customer comment the placeholder text is shown and the score panel
                    // is hidden; otherwise the score panel shows the rating and three sub-scores.
                    if (TextUtils.isEmpty(order.getCustomer_comment())) {
                        comment_layout.setVisibility(View.VISIBLE);
                        comment.setText("对方未评价");
                        score.setVisibility(View.GONE);
                        nurse_estimate.setVisibility(View.GONE);
                    } else {
                        comment.setText(order.getCustomer_comment());
                        star_opposite.setRating(order.getCustom_mark());
                        nurse_ontime.setText(order.on_time());
                        nurse_expertise_sorce.setText(order.expertise_sorce());
                        nurse_service_attitude.setText(order.service_attitude());
                        comment_layout.setVisibility(View.GONE);
                        score.setVisibility(View.VISIBLE);
                        nurse_estimate.setVisibility(View.GONE);
                    }
                    // The nurse's own comment, rating and sub-scores fill in only when a comment
                    // exists; otherwise the reply views keep their layout defaults.
                    if (!TextUtils.isEmpty(order.getNurse_comment())) {
                        reply.setText(order.getNurse_comment());
                        star.setRating(order.getMark());
                        nurse_myappraise_ontime.setText(order.home_environment());
                        nurse_myappraise_sorce.setText(order.custom_cooperate());
                        nurse_myappraise_attitude.setText(order.custom_attitude());

                    }
                }
            }
            // Statuses 1 and 2 stop here because they inflated the accept footer instead of the
            // finish footer.
            if (status == 2 || status == 1) {
                return;
            }

            // Completing is possible only during service after the nurse is back home (status 4,
            // accountStatus 4).
            if (status == 4 && accountStatus == 4) {
                complete.setVisibility(View.VISIBLE);//完成按钮
                complete.setEnabled(true);
            } else {
                complete.setVisibility(View.GONE);//完成按钮
                complete.setEnabled(false);
            }

            // Feedback or cancel is offered for status 3, and for status 4 before service starts
            // (accountStatus 0 or 1).
            if (status == 3 || (status == 4 && accountStatus == 0) || (status == 4 && accountStatus == 1)) {
                cancel.setVisibility(View.VISIBLE);//取消按钮
                cancel.setEnabled(true);
            } else {
                cancel.setVisibility(View.GONE);//取消按钮
                cancel.setEnabled(false);
            }
        } catch (NumberFormatException e) {
            // Only a status that does not parse is caught here; the order is shown as invalid and
            // the screen closes.
            Log.e("reg", "订单err：", e);
            App.me().toast("订单状态错误");
            finish();
        }
    }

    /**
     * Builds the same booking text that initOrderInfo writes into bookTime and returns it. Only
     * status 3 uses the formatted date-time, and any failure or null result falls back to the
     * plain concatenation.
     */
    private String getdate(NurseOrder order) {
        String date;
        if (order.getOrder_time() != null) {
            try {
                int status = Integer.parseInt(order.getOrder_status());
                // The two bounds together match only status 3.
                if (status <= 3 && status >= 3) {
                    //只有被护士接受的订单，才需要将预约时间修改为服务开始的时间
                    date = App.me().getFormatedDateTime(String.format("%s %s", order.getBook_date(), order.getOrder_time()));
                    if (date == null) {
                        //将预约改为预约实际 时间
                        date = String.format("%s %s %s", order.getBook_date(), order.getBookTimeText(), order.getOrder_time());
                    }
                } else {
                    //将预约改为预约实际 时间
                    date = String.format("%s %s %s", order.getBook_date(), order.getBookTimeText(), order.getOrder_time());
                }
            } catch (Exception e) {
                //将预约改为预约实际 时间
                date = String.format("%s %s %s", order.getBook_date(), order.getBookTimeText(), order.getOrder_time());
            }
        } else {
            date = String.format("%s %s", order.getBook_date(), order.getBookTimeText());
        }
        return date;
    }
}
