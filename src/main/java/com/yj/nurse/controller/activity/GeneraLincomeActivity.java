/*
 * Shows the logged-in user's income: a total amount, a count of red envelopes that can be
 * exchanged, a grid of red envelopes and a list of coupons. Two tab buttons switch which of the
 * two collections is visible. On creation, GeneraLincomeApi posts the user's uuid, and its
 * onSuccess parses the reply into the two shared ArrayLists and then notifies both adapters, which
 * read those same lists on every redraw. Tapping an item whose status is "0" opens a confirm
 * dialog. Confirming sends a cash-exchange request through ConvertInfoApi, whose success handler
 * reloads the income so the changed statuses appear.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Preferential;
import com.yj.nurse.model.Redenvelope;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button, the two tab buttons and the complaint link,
 * and as a pull-to-refresh handler whose refresh reloads the income data.
 */
public class GeneraLincomeActivity extends Activity implements View.OnClickListener,PtrHandler {
    private ImageView back;
    private TextView total_money;
    private TextView conversion;
    private TextView complain;
    private ListView list;
    private GridView gview;
    private LinearLayout projectList;
    private LinearLayout fastbooking;
    public Preferential coupon;
    public Redenvelope redenvelope;
    private GeneraLincomeApi generaLincomeApi;
    private ConvertInfoApi convertInfoApi;
    /**
     * Backing data for the coupon ListView; each successful load clears it and refills it in
     * place.
     */
    private ArrayList<Preferential> couponItems;
    /**
     * Backing data for the red envelope GridView; it is cleared and refilled the same way as
     * couponItems.
     */
    private ArrayList<Redenvelope> redEnvelopeItems;
    private CouponAdaper couponadaper;
    private RedenvelopeAdaper redenvelopeAdaper;
    /**
     * Row index whose check image CouponAdaper shows; while it is -1, no row shows the check
     * image.
     */
    private int checkedPosition=-1;
    /**
     * Selected tab as set by booking_btnset: 0 shows the red envelope grid and 1 shows the coupon
     * list.
     */
    private int status = 0;
    /**
     * Index of the last tapped item with status "0", recorded just before its confirm dialog
     * opens.
     */
    private int clickedPosition=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generalincome);
        // Both lists must exist before assignViews attaches the adapters, because getCount reads
        // their size as soon as the views lay out.
        redEnvelopeItems = new ArrayList<>();
        couponItems = new ArrayList<>();
        assignViews();
        initViews();
        generaLincomeApi=new GeneraLincomeApi(this);
        // Starts the first load; the reply arrives later in GeneraLincomeApi.onSuccess.
        generaLincomeApi.loadIncome(App.me().getLoginUser().getUuid()); //送呼to执行类
        // Used only from the confirm dialogs, which can open only after a user tap.
        convertInfoApi=new ConvertInfoApi(this);
    }


    private void assignViews() {
        back = findViewById(R.id.back);
        //金钱显示
        total_money=findViewById(R.id.total_money);
        //判断是否有可以兑换红包
        conversion=findViewById(R.id.conversion);
        //个人奖励说明投诉
        complain=findViewById(R.id.complain);

        list=findViewById(R.id.list);
        list.setDivider(null);//去除分割线
        projectList = findViewById(R.id.booking_btn1);
        fastbooking = findViewById(R.id.booking_btn2);
        gview=findViewById(R.id.gview);

        //为ListView和GridView绑定适配器
        list.setAdapter(couponadaper=new CouponAdaper());
        gview.setAdapter(redenvelopeAdaper=new RedenvelopeAdaper());

        // Only red envelopes with status "0", shown as "可申请兑换" by the adapter, open the confirm
        // dialog; taps on any other status do nothing.
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Redenvelope re = redEnvelopeItems.get(i);
                if(re.getRed_envelope_status().equals("0")){
                    clickedPosition = i;
                    confirmRedenvelope(re);
                }
            }
        });

        // Coupons follow the same rule as red envelopes: only status "0" leads to a confirm
        // dialog.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Preferential pr = couponItems.get(i);
                if(pr.getCoupon_status().equals("0")){
                    clickedPosition=i;
                    confirmCoupon(pr);
                }
            }
        });
    }


    /**
     * Asks the user to confirm exchanging the tapped coupon. "是" posts the coupon id with the
     * user's uuid, and "否" only closes the dialog. The list itself is not changed here; it updates
     * when ConvertInfoApi's reply triggers a reload.
     */
    private void confirmCoupon(final Preferential pr){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提现优惠卷");
        builder.setMessage("是否提现金额为（"+pr.getCoupon_money()+"元）的优惠卷");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                convertInfoApi.applyCoupon(App.me().getLoginUser().getUuid(),pr.getCoupon_id());
            }
        });
        builder.setNegativeButton("否", null);
        builder.show();
    }

    /**
     * Same confirm flow as confirmCoupon, but it posts a red envelope id.
     */
    private void confirmRedenvelope(final Redenvelope re){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提现红包");
        builder.setMessage("是否提现金额为（"+re.getRed_envelope_money()+"元）的红包");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                convertInfoApi.applyRedEnvelope(App.me().getLoginUser().getUuid(),re.getRed_envelope_id());
            }
        });
        builder.setNegativeButton("否", null);
        builder.show();
    }


    /**
     * Runs after assignViews so that all four views are already looked up; each click is routed to
     * onClick below.
     */
    private void initViews() {
        View views[] = {back,projectList,fastbooking,complain};
        for (View view : views){
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; each tab button passes its tab index to booking_btnset.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.booking_btn1:
                booking_btnset(0);
                break;

            case R.id.booking_btn2:
                booking_btnset(1);
                break;
            case R.id.complain:
                complain();
                break;
        }
    }

    private void complain(){
        Intent intent=new Intent(this,DetailListActivity.class);
        startActivity(intent);
    }

    /**
     * Stores the tab index and swaps the button backgrounds. 0 highlights the first button and
     * shows the red envelope grid; 1 highlights the second button and shows the coupon list. Any
     * other value is stored but leaves the views unchanged.
     */
    private void booking_btnset(int stat) {
        status = stat;
        switch (status) {
            case 0:
                projectList.setBackgroundResource(R.drawable.press_down1);
                fastbooking.setBackgroundResource(R.drawable.corners_bg);
                list.setVisibility(View.GONE);
               gview.setVisibility(View.VISIBLE);
                break;

            case 1:
                projectList.setBackgroundResource(R.drawable.corners_bg1);
                fastbooking.setBackgroundResource(R.drawable.press_down);

                gview.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                break;

        }


    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
        // Lets a pull-to-refresh start only when the library's default check says the content can
        // be pulled down, that is, when it is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout,view,view1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // When nobody is logged in, loadIncome is still called, with an empty uuid.
        User user = App.me().getLoginUser();
        if (user!=null){
            generaLincomeApi.loadIncome(App.me().getLoginUser().getUuid()); //送呼to执行类
        } else {
            generaLincomeApi.loadIncome("");
        }
    }

    /**
     * Both adapters read the shared lists directly, so this notify is what makes a reload appear
     * on screen.
     */
    private void refreshLists()
    {
        couponadaper.notifyDataSetChanged();
        redenvelopeAdaper.notifyDataSetChanged();
    }


    /**
     * Loads the income summary. onSuccess expects resultInfo to be a JSON object with total_money,
     * exchange_quantity, red_envelope_list and coupon_list.
     */
    private class GeneraLincomeApi extends HttpUtil {

        private GeneraLincomeApi(Context context) {
            super(context);
        }

        /**
         * Posts the uuid to the red envelope list endpoint; the reply is handled by onSuccess
         * below.
         */
        private void loadIncome(String uuid) {
            send(HttpRequest.HttpMethod.POST, "nurse/redEnvelopeList.xhtml",
                    "uuid", uuid);

        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                JSONObject jsonObect ;
                JSONArray redEnvelopeArray;
                JSONArray couponArray;

                try {
                    jsonObect= new JSONObject(resultInfo);
                    // org.json's getString throws JSONException when a key is absent, which jumps
                    // to the catch and skips the rest of the parse.
                    String exchange_quantity = jsonObect.getString("exchange_quantity");
                    String money = jsonObect.getString("total_money");
                    if (money != null) {
                        total_money.setText(" ¥ " + money);
                    } else {
                        total_money.setText(" ¥ 0");
                    }


                    if (exchange_quantity != null){
                        conversion.setText("还有" + exchange_quantity + "个红包可以兑换");
                    } else {
                        conversion.setText("还有0个红包可以兑换");
                    }
                    // Clearing in place keeps the same list objects the adapters hold, so neither
                    // adapter needs a new reference.
                    if (redEnvelopeItems == null){
                        redEnvelopeItems = new ArrayList<>();
                    } else {
                        redEnvelopeItems.clear();
                    }
                    if(couponItems == null){
                        couponItems = new ArrayList<>();
                    } else {
                        couponItems.clear();
                    }
                    //红包列表
                    redEnvelopeArray = jsonObect.getJSONArray("red_envelope_list");
                    // Each element is turned back into a JSON string and parsed by fastjson into a
                    // Redenvelope. For example, a three-element array gives three grid cells in
                    // server order.
                    for (int i = 0; i < redEnvelopeArray.length(); i++) {
                        redEnvelopeItems.add(JSON.parseObject(redEnvelopeArray.getString(i),Redenvelope.class));
                    }
                    //优惠卷列表
                    couponArray = jsonObect.getJSONArray("coupon_list");
                    // Coupons are parsed the same way, into Preferential objects, in server order.
                    for (int i = 0; i < couponArray.length(); i++) {
                        couponItems.add(JSON.parseObject(couponArray.getString(i),Preferential.class));
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the lists keep any items that were added
                    // before the failure.
                    Log.e("reg", "err", e);
                }

                // Runs even after a parse error, so the views match whatever the lists now hold.
                refreshLists();

            }else {
                // On failure the server message is shown, and the lists and views keep their
                // previous contents.
                App.me().toast(apiMsg.getMessage());
            }
        }
    }



    /**
     * 优惠卷主页面的适配器
     */
    class CouponAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            return couponItems.size();
        }

        @Override
        public Object getItem(int i) {
            return couponItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        /**
         * Reuses a recycled row when one is given, finding its child views through the holder kept
         * in its tag, so findViewById runs only once per inflated row.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            holder viewHolder = null;
            if (view == null) {
                getLayoutInflater();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_book_coupon, null);
                viewHolder = new holder();

                viewHolder.img = view.findViewById(R.id.book_itme_checkbox);
                viewHolder.rmb = view.findViewById(R.id.bookpay_item_amount);
                viewHolder.code = view.findViewById(R.id.book_itme_number);
                viewHolder.day = view.findViewById(R.id.book_itme_day);
                viewHolder.book_itme_article = view.findViewById(R.id.book_itme_article);
                viewHolder.book_itme_background=view.findViewById(R.id.book_itme_background);
                viewHolder.book_tiem_date=view.findViewById(R.id.book_tiem_date);
                view.setTag(viewHolder);
            } else {
                viewHolder = (holder) view.getTag();
            }
            // Every field is rebound on each call, because a recycled row still shows the previous
            // item's values.
            Preferential	 preferential=couponItems.get(i);
            viewHolder.rmb.setText(preferential.getCoupon_money());
            viewHolder.code.setText("NO:"+preferential.getCoupon_name());
            viewHolder.day.setText(preferential.getCoupon_end_date());
            //优惠卷的状态
            if(preferential.getCoupon_status().equals("0")){
                viewHolder.book_itme_article.setText("可申请兑换");
            }else if(preferential.getCoupon_status().equals("1")){
                viewHolder.book_itme_article.setText("已申请兑换");
            }else if(preferential.getCoupon_status().equals("2")){
                viewHolder.book_itme_article.setText("已兑换成功");
            }else if(preferential.getCoupon_status().equals("3")){
                viewHolder.book_itme_article.setText("后台拒绝兑换");
            }else if(preferential.getCoupon_status().equals("4")){
                viewHolder.book_itme_article.setText("优惠卷已过期");
            }


            // Statuses "0" and "1" (exchangeable or already applied) get one pair of backgrounds;
            // every other status, including unknown codes, gets the other pair.
            if (preferential.getCoupon_status().equals("0")||preferential.getCoupon_status().equals("1")){
                viewHolder.book_itme_background.setBackgroundResource(R.drawable.bg_01);
                viewHolder.book_tiem_date.setBackgroundResource(R.drawable.bg02);
            }else {
                viewHolder.book_itme_background.setBackgroundResource(R.drawable.bg);
                viewHolder.book_tiem_date.setBackgroundResource(R.drawable.bq);

            }
            // Only the row at checkedPosition shows the check image; all other rows hide it.
            if (checkedPosition == i) {
                viewHolder.img.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img.setVisibility(View.GONE);
            }
            return view;
        }


        /**
         * Cached child views of one coupon row, stored in that row's tag.
         */
        class holder {
            private TextView rmb;
            private TextView code;
            private TextView day;
            private ImageView img;
            private TextView book_itme_article;
            private RelativeLayout book_itme_background;
            private RelativeLayout book_tiem_date;
        }

    }

    /**
     * 红包主页面的适配器
     */
    class RedenvelopeAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            return redEnvelopeItems.size();
        }

        @Override
        public Object getItem(int i) {
            return redEnvelopeItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Uses the same recycle-and-holder pattern as CouponAdaper.getView, with the red envelope
         * layout.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            holder viewHolder = null;
            if (view == null) {
                getLayoutInflater();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_book_list_genera, null);
                viewHolder = new holder();

                viewHolder.gener_data = view.findViewById(R.id.gener_data);
                viewHolder.gener_money = view.findViewById(R.id.gener_money);
                viewHolder.book_deposit = view.findViewById(R.id.book_deposit);
                viewHolder.book_redenvelope = view.findViewById(R.id.book_redenvelope);
                viewHolder.book_item_redenvelope = view.findViewById(R.id.book_item_redenvelope);
                viewHolder.book_data_background=view.findViewById(R.id.book_data_background);
                view.setTag(viewHolder);
            } else {
                viewHolder = (holder) view.getTag();
            }
            Redenvelope	 redenvelope=redEnvelopeItems.get(i);
            viewHolder.gener_money.setText(redenvelope.getRed_envelope_money());
            viewHolder.gener_data.setText(redenvelope.getRed_envelope_end_date());
            // Chooses backgrounds with the same split as the coupon rows: "0" and "1" versus every
            // other status.
            if (redenvelope.getRed_envelope_status().equals("0")||redenvelope.getRed_envelope_status().equals("1")) {
                viewHolder.book_redenvelope.setBackgroundResource(R.drawable.hongbao_bg);
                viewHolder.book_item_redenvelope.setBackgroundResource(R.drawable.hongbao);
                viewHolder.book_data_background.setBackgroundResource(R.drawable.bg_bottom);
            }else{
                viewHolder.book_redenvelope.setBackgroundResource(R.drawable.hongbao_errbg1);
                viewHolder.book_item_redenvelope.setBackgroundResource(R.drawable.hongbao1);
                viewHolder.book_data_background.setBackgroundResource(R.drawable.bg_bottom_h);
            }

            //红包的状态
            if(redenvelope.getRed_envelope_status().equals("0")){
                viewHolder.book_deposit.setText("可申请兑换");
            }else if (redenvelope.getRed_envelope_status().equals("1")){
                viewHolder.book_deposit.setText("已申请兑换");
            }else if (redenvelope.getRed_envelope_status().equals("2")){
                viewHolder.book_deposit.setText("已兑换成功");
            }else if (redenvelope.getRed_envelope_status().equals("3")){
                viewHolder.book_deposit.setText("后台拒绝兑换");
            }else if (redenvelope.getRed_envelope_status().equals("4")){
                viewHolder.book_deposit.setText("优惠卷已过期");
            }

            return view;
        }


        /**
         * Cached child views of one red envelope cell, stored in that cell's tag.
         */
        class holder {				//适配器所需
           private TextView gener_money;
           private TextView gener_data;
          private   TextView book_deposit;
          private   LinearLayout book_redenvelope;
          private   ImageView book_item_redenvelope;
            private RelativeLayout book_data_background;

        }

    }



    /**
     * Sends the exchange request for a single red envelope or coupon. Both methods post to the
     * same endpoint and differ only in which id parameter they send.
     */
    private class ConvertInfoApi extends HttpUtil {
        private ConvertInfoApi(Context context) {
            super(context);
        }

        private void applyRedEnvelope(String uuid,String red_envelope_id) {
            send(HttpRequest.HttpMethod.POST, "nurse/applyChangeCash.xhtml",
                    "uuid", uuid,"red_envelope_id",red_envelope_id);
        }
        private void applyCoupon(String uuid,String coupon_id) {
            send(HttpRequest.HttpMethod.POST, "nurse/applyChangeCash.xhtml",
                    "uuid", uuid,"coupon_id",coupon_id);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {

            // After a successful exchange, the income is reloaded, so the item's new status and
            // the totals come from the server rather than being changed locally.
            if (apiMsg.isSuccess()) {
                apiMsg.getResultInfo();
                generaLincomeApi.loadIncome(App.me().getLoginUser().getUuid()); //送呼to执行类

            }
            // The server message is toasted on success and failure alike.
            App.me().toast(apiMsg.getMessage());
        }
    }

}
