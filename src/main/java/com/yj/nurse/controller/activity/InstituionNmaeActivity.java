/*
 * Shows how an institution rated the nurse on one order. onCreate needs a login and the orderId
 * extra, then InstituionApi posts uuid and order_id to the institution bill info endpoint. A
 * successful reply is parsed into an Instituion model, and initInfo fills the name, comment, star
 * rating and three score texts. Without a comment the score block is hidden.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Instituion;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

/**
 * 机构点评详情: 机构对本订单的评价
 */
public class InstituionNmaeActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key that must carry the order id; without it the screen closes at once.
     */
    public static final String REQUEST_ORDER_ID = "orderId";

    private ImageView back;
    private TextView institution_name;
    private TextView comment;
    private LinearLayout score;
    private RatingBar star_opposite;
    private TextView nurse_ontime;
    private TextView nurse_expertise_sorce;
    private TextView nurse_service_attitude;

    private void assignViews() {
        back = findViewById(R.id.back);
        institution_name = findViewById(R.id.institution_name);
        comment = findViewById(R.id.comment);
        score = findViewById(R.id.score);
        star_opposite = findViewById(R.id.star_opposite);
        nurse_ontime = findViewById(R.id.nurse_ontime);
        nurse_expertise_sorce = findViewById(R.id.nurse_expertise_sorce);
        nurse_service_attitude = findViewById(R.id.nurse_service_attitude);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderId = getIntent().getStringExtra(REQUEST_ORDER_ID);
        User user = App.me().getLoginUser();
        // Both checks run before setContentView, so a missing user or order id closes the screen
        // with no layout and no request.
        if (user == null || orderId == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_institution_name);
        assignViews();
        back.setOnClickListener(this);
        new InstituionApi(this, user.getUuid(), orderId).billInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void initInfo(Instituion info) {
        institution_name.setText(info.getInstitution_name());
        // TextUtils.isEmpty treats null and "" alike, so either one shows "机构未点评" and hides the
        // whole score block.
        if (TextUtils.isEmpty(info.getInstitution_comment())) {
            comment.setText("机构未点评");
            score.setVisibility(View.GONE);
        } else {
            comment.setText(info.getInstitution_comment());
            star_opposite.setRating(info.getInstitution_star());
            nurse_ontime.setText(info.on_time());
            nurse_expertise_sorce.setText(info.service_process());
            nurse_service_attitude.setText(info.service_attitude());
            // Visibility is set on both branches, so the block shows only when a comment exists,
            // whatever the layout's default.
            score.setVisibility(View.VISIBLE);
        }
    }

    private class InstituionApi extends HttpUtil {
        /**
         * Fixed at construction, so billInfo needs no arguments and every call sends the same
         * order.
         */
        private final String uuid;
        private final String orderId;

        private InstituionApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void billInfo() {
            send(HttpRequest.HttpMethod.POST, "nurse/institutionBillInfo.xhtml", "uuid", uuid, "order_id", orderId);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                Instituion instituion = JSON.parseObject(apiMsg.getResultInfo(), Instituion.class);
                // A null parse result leaves the views as the layout drew them, with no toast.
                if (instituion != null) {
                    initInfo(instituion);
                }
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
}
