/*
 * Shows a list of coupons taken from App's stored coupon list and lets the user mark one for the
 * payment flow this class inherits from BookPayActivity. onCreate builds the list and posts an
 * automatic refresh. onRefreshBegin copies App.me().getCouponList() into items through rush and
 * ends the refresh indicator one second later. A row tap records selectedPosition, sets the
 * inherited coupon field and redraws, and the adapter shows the check image only on that row.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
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

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.Coupon;
import com.yj.nurse.ui.view.PullToRefreshLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class BookInheritActivity extends BookPayActivity implements PtrHandler {

    public static final int REQUEST_CODE = 948;
    private PullToRefreshLayout pull;
    private ListView list;
    private ArrayList<Coupon> items;
    /**
     * -1 matches no row index, so no check image shows until the user taps a row.
     */
    private int selectedPosition =-1;
    private CouponAdaper couponadaper;
    /**
     * Created while the activity is being constructed; it is used only to delay refreshComplete.
     */
    private Handler handler = new Handler();

    @Override
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        // Hands the transaction number and mode to the UnionPay SDK, which opens the PayActivity
        // class bundled with it; the two null arguments are passed through unchanged.
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews(){
        list = findViewById(R.id.list);
        pull  = findViewById(R.id.pull);
        items = new ArrayList<>();
        list.setDivider(null);
        pull.setPtrHandler(this);
        // items is created just above, before the adapter is set, because getCount reads
        // items.size().
        list.setAdapter(couponadaper=new CouponAdaper());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition=position;
                // coupon is not declared in this class, so it is the field inherited from
                // BookPayActivity. For example, tapping row 2 sets selectedPosition to 2 and
                // coupon to items.get(2).
                coupon = items.get(selectedPosition);
                couponadaper.notifyDataSetChanged();
            }
        });
        // Posting defers autoRefresh until the view's message queue runs it after onCreate;
        // autoRefresh leads to onRefreshBegin and so to the first load.
        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });
    }

    @Override
    public void run() {


    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Returning false means a pull gesture never starts a refresh; loading happens only
        // through the autoRefresh posted in initViews.
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // rush finishes synchronously; the one-second delay only keeps the refresh header visible
        // before it closes.
        rush();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull.refreshComplete();
            }
        },1000);
    }
    private void rush(){
        // selectedPosition is not reset here, so after a reload the mark stays on the same row index.
        items.clear();
        // The list is cleared first and then refilled, so repeated refreshes replace the rows
        // instead of appending duplicates.
        items.addAll(App.me().getCouponList());
        couponadaper.notifyDataSetChanged();
    }

    class CouponAdaper extends BaseAdapter{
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
        public View getView(int position, View convertView, ViewGroup parent) {
            holder viewHolder = null;
            if(convertView ==null){
                getLayoutInflater();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_book_coupon, null);
                viewHolder = new holder();
                viewHolder.img = convertView.findViewById(R.id.book_itme_checkbox);
                viewHolder.rmb = convertView.findViewById(R.id.bookpay_item_amount);
                viewHolder.code = convertView.findViewById(R.id.book_itme_number);
                viewHolder.day = convertView.findViewById(R.id.book_itme_day);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (holder) convertView.getTag();
            }
          Coupon coupon = items.get(position);
            viewHolder.rmb.setText(coupon.getAmount());
            viewHolder.code.setText("NO:"+coupon.getNumber());
            viewHolder.day.setText(coupon.getDay());
            // Both branches set visibility because rows are recycled, and a reused view could
            // otherwise keep the check from an earlier row.
            if(selectedPosition==position){
                viewHolder.img.setVisibility(viewHolder.img.VISIBLE);
            }else{
                viewHolder.img.setVisibility(viewHolder.img.GONE);
            }
            return convertView;
        }


        class holder{
            private ImageView img;
            private TextView rmb;
            private TextView code;
            private TextView day;

        }
    }
}
