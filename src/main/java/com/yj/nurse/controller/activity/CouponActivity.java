/*
 * Lets the user pick one unused coupon from a list and sends its amount and id back to the caller.
 * onCreate reads the chosen id from the intent, builds the list and posts an automatic
 * pull-to-refresh, then sends a POST for the user's coupons. Each refresh, and each server reply,
 * copies App's cached coupon list into items through rush(), and the adapter draws rows from
 * items. The id field is shared: the click handler toggles it, and the adapter marks the row whose
 * id matches it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Coupon;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponActivity extends Activity implements PtrHandler {

    /**
     * Intent extra key the caller uses to pass the id of the coupon already chosen; it is stored
     * in id and used to mark that row.
     */
    public static final String REQUEST_ID = "id";

    /**
     * When this extra is true, onCreate sets RESULT_OK at once, so even leaving with the back
     * button reports OK, with no data.
     */
    public static final String REQUEST_REFRESH = "refresh";
    public static final int REQUEST_CODE = 660;
    /**
     * Null or empty means no coupon is chosen; the adapter compares each row's id against this
     * value.
     */
    private String id;//优惠条目id

    private CouponApi couponApi;

    private ImageView back;//返回
    /**
     * Local copy of the cached coupon list. The adapter reads it directly, and rush() refills it.
     */
    private ArrayList<Coupon> items;
    private PullToRefreshLayout pull;//下拉刷新
    private ListView list;//展示
    private CouponAdaper couponadaper;//适配器

    private TextView text_No;
    /**
     * Created with the activity, so its delayed tasks run on the main thread; it ends the refresh
     * animation one second after data is shown.
     */
    private Handler handler = new Handler();

    private void initViews() {
        back = this.findViewById(R.id.back);
        list = this.findViewById(R.id.list);
        pull = this.findViewById(R.id.pull);
        text_No = findViewById(R.id.text_No);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        items = new ArrayList<>();
        list.setDivider(null);
        pull.setPtrHandler(this);
        list.setAdapter(couponadaper = new CouponAdaper());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // No header view is added to this list, so the click position indexes items
                // directly.
                Coupon coupon = items.get(position);
                // Only coupons whose is_used is "0" react to a tap; rows with any other value
                // ignore clicks.
                if (coupon.getIs_used().equals("0")) {
                    String amount = "";
                    // Tapping a coupon other than the chosen one selects it and returns its
                    // amount. Tapping the chosen one clears the choice. For example, with id "5",
                    // tapping the row with id "5" returns amount "" and id "".
                    if (!coupon.getId().equals(CouponActivity.this.id)) {
                        couponadaper.notifyDataSetChanged();
                        amount = coupon.getAmount();
                        CouponActivity.this.id = coupon.getId();
                    } else {
                        CouponActivity.this.id = "";
                    }
                    // The result is always RESULT_OK with "amount" and "id" extras, and the screen
                    // closes right away, so the caller receives the new choice at once.
                    Intent intent = new Intent();
                    intent.putExtra("amount", amount);
                    intent.putExtra("id", CouponActivity.this.id);
                    CouponActivity.this.setResult(RESULT_OK, intent);
                    CouponActivity.this.finish();
                }
            }
        });
        // Posting defers autoRefresh until the current setup has finished; it then calls
        // onRefreshBegin, which shows the cached coupons.
        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(REQUEST_REFRESH, false)) {
            setResult(RESULT_OK);
        }
        id = intent.getStringExtra(REQUEST_ID);
        initViews();
        couponApi = new CouponApi(this);
        User user = App.me().getLoginUser();
        // The network fetch starts only when a user with a uuid is present; without one the list
        // shows only what the cache already holds.
        if (user != null && user.getUuid() != null) {
            couponApi.getCouponapi(App.me().getLoginUser().getUuid());
        }
        App.me().setFirst("Coupon");
    }


    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
        // A pull starts a refresh only when the list is scrolled to its top, as the library's
        // default check decides.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull does not hit the network; it only reloads the cached list, and the header closes
        // after a fixed 1000 ms.
        rush();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull.refreshComplete();
            }
        }, 1000);
    }

    private void rush() {
        // items is cleared and refilled before the count check, because the adapter's count is
        // read straight from items.
        items.clear();
        items.addAll(App.me().getCouponList());
        if (couponadaper.getCount() == 0) {
            text_No.setVisibility(View.VISIBLE);
            text_No.setText("暂无优惠券");
        } else {
            text_No.setVisibility(View.GONE);
        }
        couponadaper.notifyDataSetChanged();
    }

    private class CouponApi extends HttpUtil {
        private CouponApi(final Context me) {
            super(me);
        }

        /**
         * POSTs the uuid to the coupon list endpoint; the reply is handled in onSuccess.
         */
        private void getCouponapi(String uuid) {
            send(HttpRequest.HttpMethod.POST, "custom/coupouList.xhtml",
                    "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // The result info is parsed as a JSON array and cached in App. A parse failure is only
            // printed, and the list is then refilled from whatever the cache already held.
            // isSuccess is not checked, so the server message is always toasted.
            String resultInfo = apiMsg.getResultInfo();
            try {
                JSONArray array = new JSONArray(resultInfo);
                App.me().setCouponList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            rush();
            // Closes the refresh header one second later, the same way onRefreshBegin does.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pull.refreshComplete();
                }
            }, 1000);

            App.me().toast(apiMsg.getMessage());
        }
    }

    class CouponAdaper extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            holder viewHolder;
            // Rows are recycled. A new row is inflated and its child views are cached in a holder
            // stored as the view's tag; a recycled row reuses that holder.
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.activity_book_coupon, null);

                viewHolder = new holder();

                viewHolder.img = convertView.findViewById(R.id.book_itme_checkbox);
                viewHolder.rmb = convertView.findViewById(R.id.bookpay_item_amount);
                viewHolder.code = convertView.findViewById(R.id.book_itme_number);
                viewHolder.day = convertView.findViewById(R.id.book_itme_day);
                viewHolder.book_itme_background = convertView.findViewById(R.id.book_itme_background);
                viewHolder.book_tiem_date = convertView.findViewById(R.id.book_tiem_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (holder) convertView.getTag();
            }
            Coupon coupon = items.get(position);

            viewHolder.rmb.setText(coupon.getAmount());
            viewHolder.code.setText("NO:" + coupon.getNumber());
            viewHolder.day.setText(coupon.getDay());


            // The check mark shows only on the row whose id equals the chosen id. Because rows are
            // recycled, the else branch must hide it on every other row.
            if (id != null && coupon.getId().equals(id)) {
                viewHolder.img.setVisibility(viewHolder.img.VISIBLE);
            } else {
                viewHolder.img.setVisibility(viewHolder.img.GONE);
            }
            User user = App.me().getLoginUser();
            if (user != null || !coupon.getIs_used().equals("") || coupon.getIs_used() == null) {
                // is_used "1" and "2" share one pair of backgrounds (bg, bq1), and "0" uses
                // another (bg_01, bg02). Any other value leaves the backgrounds a recycled row
                // already had.
                if (coupon.getIs_used().equals("1") || coupon.getIs_used().equals("2")) {
                    viewHolder.book_itme_background.setBackgroundResource(R.drawable.bg);
                    viewHolder.book_tiem_date.setBackgroundResource(R.drawable.bq1);
                } else if (coupon.getIs_used().equals("0")) {
                    viewHolder.book_itme_background.setBackgroundResource(R.drawable.bg_01);
                    viewHolder.book_tiem_date.setBackgroundResource(R.drawable.bg02);
                }
            }
            return convertView;
        }

        /**
         * Child views of one row, looked up once for each inflated row.
         */
        class holder {
            private TextView rmb;
            private TextView code;
            private ImageView img;
            private TextView day;
            private RelativeLayout book_itme_background;
            private RelativeLayout book_tiem_date;
        }
    }
}
