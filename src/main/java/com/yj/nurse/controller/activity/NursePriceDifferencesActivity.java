/*
 * Lets a nurse enter or edit the price difference for high-value consumables on an order. onCreate
 * closes unless there is both a logged-in user and an "orderId" extra. It then fills read-only
 * order and patient fields from intent extras and pre-fills any earlier amount, detail text,
 * record id and date. On commit, amount and detail are DES-encrypted with KEY and posted with the
 * record id and date. The saved record from the reply goes back to the caller in plain and
 * encrypted forms under separate extra names, and the screen closes.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Lack;
import com.yj.nurse.model.User;
import com.yj.nurse.util.DesUtil;
import com.yj.nurse.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 高值耗材差价: 订单和患者资料, 填写差价金额和耗材明细; 金额、明细、记录ID和日期以 DES 加密提交, 结果 (明文和密文) 交回订单页
 */
public class NursePriceDifferencesActivity extends Activity implements View.OnClickListener {
    /**
     * One key for every encryptDES call here, on request fields and result extras alike.
     */
    private static final String KEY = "20120401";

    private ImageView back;
    private EditText moneyText;
    private EditText specific_item;
    private Button commit;

    /**
     * Sent to the server unchanged as lack_price_id; it comes from the "lack_price_id1" extra,
     * which is the encrypted id this screen returns.
     */
    private String lack_price_id1;
    /**
     * Order date that is already encrypted, from the "date" extra; null when no earlier record
     * exists.
     */
    private String date;
    private LackPriceApi lackPriceApi;

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String orderId = intent.getStringExtra("orderId");
        User user = App.me().getLoginUser();
        if (user == null || orderId == null) {
            finish();
            return;
        }
        lackPriceApi = new LackPriceApi(this, user.getUuid(), orderId);
        setContentView(R.layout.activity_nurse_price_differences);
        back = findViewById(R.id.back);
        moneyText = findViewById(R.id.moneyText);
        specific_item = findViewById(R.id.specific_item);
        commit = findViewById(R.id.commit);
        back.setOnClickListener(this);
        commit.setOnClickListener(this);

        setText(R.id.patient_name, intent.getStringExtra("patient_name"));
        setText(R.id.patient_phone, intent.getStringExtra("patient_phone"));
        // Sex code "1" shows 男; any other value, null included, shows 女.
        setText(R.id.patient_sex, "1".equals(intent.getStringExtra("patient_sex")) ? "男" : "女");
        setText(R.id.patient_age, intent.getStringExtra("patient_age") + "岁");
        setText(R.id.patient_adress, intent.getStringExtra("patient_adress"));
        // Joins date, time label and time with single spaces.
        setText(R.id.patient_date, intent.getStringExtra("patient_date") + " " + intent.getStringExtra("patient_time_text")
                + " " + intent.getStringExtra("patient_time"));
        setText(R.id.nurser_name, intent.getStringExtra("nurser_name"));
        setText(R.id.nurser_phone, intent.getStringExtra("nurser_phone"));
        setText(R.id.nurser_expertise_name, intent.getStringExtra("nurser_expertise_name"));
        setText(R.id.child_expertise_name, intent.getStringExtra("child_expertise_name"));
        setText(R.id.nurser_total_money, intent.getStringExtra("nurser_total_money") + "元");
        //已有的差价
        moneyText.setText(intent.getStringExtra("moneyText1"));
        specific_item.setText(intent.getStringExtra("specific_itemText"));
        // Stored for commit; these are not shown on screen.
        lack_price_id1 = intent.getStringExtra("lack_price_id1");
        date = intent.getStringExtra("date");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.commit:
                commit();
                break;
        }
    }

    private void commit() {
        // Both inputs are trimmed, so text of only spaces counts as empty.
        String money = moneyText.getText().toString().trim();
        String specific = specific_item.getText().toString().trim();
        if (money.length() == 0) {
            App.me().toast("请输入差价金额");
            moneyText.requestFocus();
        } else if (specific.length() == 0) {
            App.me().toast("请输入耗材明细");
            specific_item.requestFocus();
        } else {
            try {
                // An existing date is already encrypted and is sent as given; only when it is
                // absent is the current time, formatted yyyy-MM-dd HH:mm, encrypted.
                String orderDate = date != null ? date
                        : DesUtil.encryptDES(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), KEY);
                lackPriceApi.save(lack_price_id1, DesUtil.encryptDES(money, KEY), DesUtil.encryptDES(specific, KEY), orderDate);
            } catch (Exception e) {
                App.me().toast("数据加密失败");
            }
        }
    }

    private class LackPriceApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private LackPriceApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void save(String lack_price_id, String total_money, String remark, String order_date) {
            send(HttpRequest.HttpMethod.POST, "nurse/saveLackPrice.xhtml", "uuid", uuid, "order_id", orderId,
                    "lack_price_id", lack_price_id, "total_money", total_money, "remark", remark, "order_date", order_date);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                // Maps the result body onto a Lack record.
                Lack la = JSON.parseObject(apiMsg.getResultInfo(), Lack.class);
                try {
                    Intent data = new Intent();
                    // Extras "lack_price_id", "moneyText1" and "specific_itemText" hold plain
                    // values, while "lack_price_id1", "moneyText", "specific_itemText1" and "date"
                    // hold encrypted ones.
                    data.putExtra("lack_price_id", la.getPay_lp_id());
                    // This encrypted id is what onCreate reads back as lack_price_id1 when the
                    // screen is opened again with these extras.
                    data.putExtra("lack_price_id1", DesUtil.encryptDES(la.getPay_lp_id(), KEY));
                    data.putExtra("moneyText1", la.getPay_lp_total_money());
                    data.putExtra("moneyText", DesUtil.encryptDES(la.getPay_lp_total_money(), KEY));
                    data.putExtra("specific_itemText", la.getPay_lp_remark());
                    data.putExtra("specific_itemText1", DesUtil.encryptDES(la.getPay_lp_remark(), KEY));
                    data.putExtra("date", DesUtil.encryptDES(la.getPay_lp_order_date(), KEY));
                    setResult(RESULT_OK, data);
                    hideDialog();
                    finish();
                } catch (Exception e) {
                    App.me().toast("数据加密失败");
                    return;
                }
            }
            // Runs on failure, and on success after finish(), so the server message is shown in
            // both cases.
            App.me().toast(apiMsg.getMessage());
        }
    }
}
