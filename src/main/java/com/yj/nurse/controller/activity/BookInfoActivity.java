/*
 * Loads one service by the id passed under the "expId" extra and sets the name, introduction,
 * notice, attention and item views from the response. onCreate binds the views and then starts a
 * POST through the inner InfoApi. Its onSuccess writes to this activity's views once the server
 * answers.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.BookInfoChild;
import com.yj.nurse.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务详情: 服务 (expId) 的介绍、须知、注意事项和服务项目
 */
public class BookInfoActivity extends Activity implements View.OnClickListener {

    public static final String EXPID = "expId";

    private ImageView back;
    private TextView name;
    private TextView introduce;
    private TextView notice;
    private TextView attention;
    private TextView items;

    private void assignViews() {
        back = findViewById(R.id.back);
        name = findViewById(R.id.name);
        introduce = findViewById(R.id.introduce);
        notice = findViewById(R.id.notice);
        attention = findViewById(R.id.attention);
        items = findViewById(R.id.items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        assignViews();
        back.setOnClickListener(this);
        // Views are assigned before the request because onSuccess sets text on them.
        new InfoApi(this).info(getIntent().getStringExtra(EXPID));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private class InfoApi extends HttpUtil {

        private InfoApi(Context context) {
            super(context);
        }

        private void info(String expertise_id) {
            send(HttpRequest.HttpMethod.POST, "custom/toExpertiseInfo.xhtml", "expertise_id", expertise_id);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) throws JSONException {
            if (apiMsg.isSuccess()) {
                // getString and getJSONArray throw JSONException when a key is missing, and the
                // exception propagates out of onSuccess.
                JSONObject object = new JSONObject(apiMsg.getResultInfo());
                name.setText(object.getString("expertise_name"));
                introduce.setText(object.getString("expertise_introduce"));
                notice.setText(object.getString("expertise_notice"));
                attention.setText(object.getString("expertise_attention"));
                JSONArray array = object.getJSONArray("child_list");
                StringBuilder sb = new StringBuilder();
                // Each child becomes one line, "name  price元"; a newline goes only before the
                // second and later lines, so there is no trailing break, and an empty child_list
                // leaves the text empty.
                for (int i = 0; i < array.length(); i++) {
                    BookInfoChild child = JSON.parseObject(array.getString(i), BookInfoChild.class);
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(child.getChild_expertise_name()).append("  ").append(child.getChild_expertise_price()).append("元");
                }
                items.setText(sb.toString());
            } else {
                // On failure the server message is shown, and the views keep their layout
                // defaults.
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
}
