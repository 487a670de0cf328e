/*
 * Lists the items returned by a GET to nurse/expertiseList.xhtml in a pull-to-refresh list, each
 * row showing a name, a brief text and a logo loaded with Picasso. The items list is shared: the
 * adapter reads it and ProselApi replaces its contents on each reply. Tapping a row opens
 * BookInfoselActivity for a result with the row's id and name. onActivityResult passes the
 * returned order id and flag back to this screen's caller, or, for a logged-in user of type 2,
 * returns RESULT_OK with no extras.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Prosel;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 收费参考专业列表
 */
public class ServeProselActivity extends Activity implements View.OnClickListener, PtrHandler {
    /**
     * Assigned in onCreate after initViews; this works only because autoRefresh is posted and
     * reaches onRefreshBegin after onCreate returns.
     */
    private ProselApi proselApi;
    public static final String REQUEST_JSON = "json";

    private ImageView back;
    private PullToRefreshLayout pull;
    private ListView list;

    /**
     * Created during construction on the main thread, so the delayed refreshComplete runs on the
     * UI thread.
     */
    private Handler handler = new Handler();
    private proadapter adapter;
    /**
     * Created in initViews before the adapter is set, so getCount never sees null.
     */
    private ArrayList<Prosel> items;
    private TextView headerTitle;
    private String json;
    private String order_id;
    /**
     * Request code for callers that start this screen for a result.
     */
    public static final int REQUEST_CODE = 1210;

    private void assignViews() {
        back = findViewById(R.id.back);
        headerTitle = findViewById(R.id.headerTitle);
        pull = findViewById(R.id.pull);
        list = findViewById(R.id.list);
        headerTitle.setText("收费参考");
    }

    private void initViews() {
        back.setOnClickListener(this);
        items = new ArrayList<Prosel>();
        pull.setPtrHandler(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes items directly, and the row's id and name go to
                // BookInfoselActivity with comeFrom "serve" and flag true.
                Prosel prosel = items.get(position);
                Intent intent = new Intent(ServeProselActivity.this, BookInfoselActivity.class);
                intent.putExtra("expId", prosel.getExpertise_id());
                intent.putExtra("expertisename", prosel.getExpertise_name());
                intent.putExtra("comeFrom", "serve");
                intent.putExtra("flag", true);
                startActivityForResult(intent, BookInfoselActivity.REQUEST_CODE);
                adapter.notifyDataSetChanged();
            }

        });
        list.setAdapter(adapter = new proadapter());

        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        json = getIntent().getStringExtra(REQUEST_JSON);
        setContentView(R.layout.activity_reference_prosel);

        assignViews();
        initViews();
        // A Context-taking HttpUtil constructor is used here, unlike the other screens.
        proselApi = new ProselApi(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This branch is checked first, so for a type 2 user any returning activity, even a
        // cancelled one, closes this screen with RESULT_OK and no extras.
        User user = App.me().getLoginUser();
        if (user != null && user.getType() == 2) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);

            finish();
        } else if (data != null && requestCode == BookInfoselActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            String order_id = data.getStringExtra("order_id");
            boolean flag = data.getBooleanExtra("orderFlag", false);
            Intent intent = new Intent();
            intent.putExtra("order_id", order_id);
            intent.putExtra("orderFlag", flag);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

        proselApi.getproselapi();
    }

    private class ProselApi extends HttpUtil {

        private ProselApi(Context context) {
            super(context);
        }

        private void getproselapi() {
            // GET with no parameters; the whole list comes back in one reply.
            send(HttpRequest.HttpMethod.GET, "nurse/expertiseList.xhtml");
        }

        @Override
        public void onSuccess(ApiMsg msg) {
            // resultInfo must be a JSON array; each element is read back as a string and parsed by
            // fastjson into a Prosel.
            String result = msg.getResultInfo();
            try {
                JSONArray array = new JSONArray(result);
                // Filling a temporary list first means items changes only after the whole array
                // parsed, so a parse error keeps the previous rows.
                ArrayList<Prosel> itemsback = new ArrayList<Prosel>();
                for (int i = 0; i < array.length(); i++) {
                    String jsonstr = array.getString(i);
                    Prosel child = JSON.parseObject(jsonstr, Prosel.class);
                    itemsback.add(child);
                }
                items.clear();
                items.addAll(itemsback);
                adapter.notifyDataSetChanged();
                // The refresh header closes 1000 ms after the new rows are shown.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pull.refreshComplete();
                    }
                }, 1000);

            } catch (JSONException e) {
                e.printStackTrace();
                App.me().toast("数据解析失败");
                // On a parse error the header closes at once instead of after the delay.
                pull.refreshComplete();
            }
        }
    }

    /**
     * Adapter over the items list; rows reuse convertView and keep their views in a holder tag.
     */
    class proadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            holder holder = null;
            if (convertView == null) {
                getLayoutInflater();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_reg_reference_itme, null);
                holder = new holder();
                holder.protext = view.findViewById(R.id.book_item_protext);
                holder.book_itme_detailed = view.findViewById(R.id.book_itme_detailed);
                holder.book_item_picture = view.findViewById(R.id.book_item_picture);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (holder) convertView.getTag();
            }
            Prosel prosel = items.get(position);
            holder.protext.setText(prosel.getExpertise_name());
            holder.book_itme_detailed.setText(prosel.getExpertise_brief());
            // A null URL from getImageUrl means no logo, and the row then shows the launcher icon.
            String url = HttpUtil.getImageUrl(prosel.getExpertise_logo());
            if (url != null) {
                // fit() sizes the image to the ImageView, and the launcher icon shows until it
                // loads.
                Picasso.with(App.me()).load(url).fit().placeholder(R.drawable.ic_launcher).into(holder.book_item_picture);
            } else {
                // Cancels any pending load on the recycled view so an earlier row's logo cannot
                // arrive later and replace the launcher icon.
                Picasso.with(App.me()).cancelRequest(holder.book_item_picture);
                holder.book_item_picture.setImageResource(R.drawable.ic_launcher);
            }
            return view;
        }

        /**
         * Caches a row's views so a recycled row skips findViewById.
         */
        class holder {
            TextView protext;
            TextView book_itme_detailed;
            ImageView book_item_picture;
        }
    }

}
