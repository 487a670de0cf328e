/*
 * Shows the doctor's advice for a served person, or for a single order, as one block of text.
 * onCreate checks the login, builds the screen and posts the user's uuid with the patient_id and
 * orderId extras to path(). onSuccess turns the returned array into the text. title() and path()
 * are protected, so a subclass can reuse the same screen with another heading and endpoint.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医嘱: 被服务人 ("patient_id") 的各订单或一个订单 ("orderId") 的医嘱
 */
public class DoctorAdviceActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private TextView text;

    /** 标题及服务器路径, 专科指导案 (CustomEptGuidanceActivity) 与此相同 */
    protected String title() {
        return "医嘱";
    }

    protected String path() {
        return "custom/doctorAdvice.xhtml";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.me().getLoginUser();
        // Without a logged-in user the screen closes before any layout is set, so the view fields
        // stay null.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_doctor_advice);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        text = findViewById(R.id.text);
        back.setOnClickListener(this);
        title.setText(title());
        // Either extra may be absent, and is then passed on as null.
        new AdviceApi(this).advice(user.getUuid(), getIntent().getStringExtra("patient_id"), getIntent().getStringExtra("orderId"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private class AdviceApi extends HttpUtil {

        private AdviceApi(Context context) {
            super(context);
        }

        private void advice(String uuid, String patient_id, String order_id) {
            send(HttpRequest.HttpMethod.POST, path(), "uuid", uuid, "patient_id", patient_id, "order_id", order_id);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) throws JSONException {
            if (apiMsg.isSuccess()) {
                // Each entry becomes "book_date expertise_name", a newline and its content, with a
                // blank line between entries; two entries give "d1 e1\nc1\n\nd2 e2\nc2". A missing
                // key makes getString throw JSONException out of onSuccess.
                JSONArray array = new JSONArray(apiMsg.getResultInfo());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    if (sb.length() > 0) {
                        sb.append("\n\n");
                    }
                    sb.append(o.getString("book_date")).append(" ").append(o.getString("expertise_name")).append("\n")
                            .append(o.getString("content"));
                }
                // An empty array leaves the builder empty, so the text reads "暂无" plus the title,
                // for example "暂无医嘱".
                text.setText(sb.length() > 0 ? sb.toString() : "暂无" + title());
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
}
