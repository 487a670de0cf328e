/*
 * Submits a rating for an order, passed as the "orderId" extra, with a star count, free text and
 * three multiple-choice answers. onCreate finishes without a login or order id; otherwise
 * initItems picks the question set by user type before the layout is built. initViews then creates
 * one radio button per option in the three groups, tagging each with the code that will be sent.
 * commit validates the text, collects the tags of the checked buttons and hands them to
 * CommentApi, which posts them to path under the matching keys.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

/**
 * 评价订单: 用户评价护士 (准时、服务过程、服务态度), 护士评价用户 (居家环境、操作配合、家属态度), 都带星级和评论
 */
public class CommentActivity extends Activity implements View.OnClickListener {
    public static final String REQUEST_ORDER_ID = "orderId";

    //用户评价护士
    private static final String[] CUSTOM_KEYS = {"on_time", "expertise_sorce", "service_attitude"};
    private static final String[][] CUSTOM_ITEMS = {{"准时到达", "迟到"}, {"服务过程顺利", "服务过程不顺利"}, {"服务态度很好", "服务态度好", "服务态度一般", "服务态度恶劣"}};
    /**
     * Codes pair with CUSTOM_ITEMS by position and run from best to worst, so "迟到" sends "0" and
     * "服务态度很好" sends "3".
     */
    private static final String[][] CUSTOM_CODES = {{"1", "0"}, {"1", "0"}, {"3", "2", "1", "0"}};
    //护士评价用户
    private static final String[] NURSE_KEYS = {"home_environment", "custom_cooperate", "custom_attitude"};
    private static final String[][] NURSE_ITEMS = {{"居家环境安全", "居家环境危险"}, {"操作很配合", "操作配合", "操作不配合"}, {"家属态度很好", "家属态度好", "家属态度一般", "家属态度恶劣"}};
    /**
     * Same positional pairing as the customer codes; the three cooperation answers map to 2, 1 and
     * 0.
     */
    private static final String[][] NURSE_CODES = {{"1", "0"}, {"2", "1", "0"}, {"3", "2", "1", "0"}};

    private ImageView back;
    private RatingBar star;
    private RadioGroup[] groups;
    private EditText comment;
    private Button commit;
    private CommentApi commentApi;

    /**
     * These are protected so a subclass can post elsewhere or override initItems, and the arrays
     * must be set before initViews reads them.
     */
    protected String path = "orderbill/orderComment.xhtml";
    protected String[] keys;
    protected String[][] items;
    protected String[][] codes;

    private void assignViews() {
        back = findViewById(R.id.back);
        star = findViewById(R.id.star);
        groups = new RadioGroup[]{findViewById(R.id.item1), findViewById(R.id.item2), findViewById(R.id.item3)};
        comment = findViewById(R.id.comment);
        commit = findViewById(R.id.commit);
    }

    private void initViews() {
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
        for (int i = 0; i < groups.length; i++) {
            for (int j = 0; j < items[i].length; j++) {
                RadioButton button = new RadioButton(this);
                button.setId(View.generateViewId());
                button.setText(items[i][j]);
                // The tag carries the code, so commit reads the answer without mapping the label
                // text back.
                button.setTag(codes[i][j]);
                groups[i].addView(button);
                // Checking the first option of each group means every group has a checked button
                // when commit runs.
                if (j == 0) {
                    groups[i].check(button.getId());
                }
            }
        }
    }

    /** 评价的项目: 护士评价用户, 其他评价护士 */
    protected void initItems(User user) {
        // Only type 2 gets the nurse's questions; any other type rates the nurse.
        boolean nurse = user.getType() == 2;
        keys = nurse ? NURSE_KEYS : CUSTOM_KEYS;
        items = nurse ? NURSE_ITEMS : CUSTOM_ITEMS;
        codes = nurse ? NURSE_CODES : CUSTOM_CODES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderId = getIntent().getStringExtra(REQUEST_ORDER_ID);
        User user = App.me().getLoginUser();
        if (user == null || orderId == null) {
            finish();
            return;
        }
        commentApi = new CommentApi(this, user.getUuid(), orderId);
        // Must run before initViews, which loops over items and codes.
        initItems(user);
        setContentView(R.layout.activity_comment);
        assignViews();
        initViews();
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
        String text = comment.getText().toString().trim();
        if (text.length() == 0) {
            App.me().toast("请输入评价内容");
            comment.requestFocus();
            return;
        }
        String[] checked = new String[groups.length];
        for (int i = 0; i < groups.length; i++) {
            // String.valueOf turns the tag object back into the code string stored in initViews.
            checked[i] = String.valueOf(findViewById(groups[i].getCheckedRadioButtonId()).getTag());
        }
        // The rating is cast to int, which drops half stars: 3.5 becomes 3.
        commentApi.comment((int) star.getRating(), text, checked);
    }

    private class CommentApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private CommentApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void comment(int star, String comment, String[] checked) {
            // Parameters go as alternating name and value pairs, and the three answers are sent
            // under keys in group order.
            send(HttpRequest.HttpMethod.POST, path, "uuid", uuid, "order_id", orderId, "star", star, "comment", comment,
                    keys[0], checked[0], keys[1], checked[1], keys[2], checked[2]);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // RESULT_OK tells the caller to reload, and HttpUtil's dialog is hidden before the
            // activity finishes.
            if (apiMsg.isSuccess()) {
                setResult(RESULT_OK);
                hideDialog();
                finish();
            }
            // The message is toasted in both cases; on failure the screen stays open for another
            // try.
            App.me().toast(apiMsg.getMessage());
        }
    }
}
