/*
 * Shows one tab's order list and keeps it in step with the logged-in user. initUserInfo picks a
 * status code from the user type and tab position, then builds one of two paged request classes
 * and its matching adapter. Pull-to-refresh and tab selection call refresh, and scrolling to the
 * last row calls next. Each reply fills the adapter and, once the parent has passed banner views
 * through onSetStr, updates a waiting-order count. For type 2 users, a row's accept button posts
 * to one of two endpoints and then reloads the list.
 */
package com.yj.nurse.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.CustomBackOrderActivity;
import com.yj.nurse.controller.activity.CustomOrderActivity;
import com.yj.nurse.controller.activity.InstitutionOrderActivity;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.controller.activity.NurseOrderActivity;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.CustomOrder;
import com.yj.nurse.model.NurseOrder;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.CustomOrderListAdapter;
import com.yj.nurse.ui.adapter.NurseOrderListAdapter;
import com.yj.nurse.ui.listener.OnScrollLastItemListener;
import com.yj.nurse.ui.listener.OnScrollListener;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderListFragment extends PagerFragment implements PtrHandler, AdapterView.OnItemClickListener, OnScrollLastItemListener, NurseOrderListAdapter.OnAcceptClickListener {
    /**
     * Stays null until onViewCreated. That is why onPageSelected and onActivityResult check it
     * before calling autoRefresh, since either can run before the view exists.
     */
    private PullToRefreshLayout pull;
    private ListView list;

    /**
     * initUserInfo keeps at most one of the two request objects and one of the two adapters
     * non-null, nulling the other pair in each branch. onItemClick and onScrollLastItem choose
     * their branch by whichever one is set.
     */
    private CustomOrderApi customOrderApi;
    private NurseOrderApi nurseOrderApi;
    private CustomOrderListAdapter customOrderListAdapter;
    private NurseOrderListAdapter nurseOrderListAdapter;
    /**
     * Status code sent with list requests and picked from the tab position. It is null until first
     * set and keeps its earlier value when the position matches no case. For type 2 users, null
     * selects the grab list.
     */
    private String state;
    /**
     * Banner views belong to the parent pager and are handed in by onSetStr. Both stay null until
     * then, and the reply handlers skip every banner update while either is null.
     */
    private TextView text_wait_serve;
    private RelativeLayout selectnur;
    private NurseOrder nurse;
    private CustomOrder order;
    //接单用
    private AcceptBillApi acceptBillApi;
    //抢单用
    private AcceptgetBillApi acceptgetBillApi;

    private void assignViews(View view) {
        pull = view.findViewById(R.id.pull);
        list = view.findViewById(R.id.list);
    }

    /**
     * OnScrollListener is given this fragment so it can call onScrollLastItem when the last row
     * comes into view.
     */
    private void initViews() {
        pull.setPtrHandler(this);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(new OnScrollListener(this));
    }

    /**
     * autoRefresh on the layout ends in onRefreshBegin, which reloads page 1 or first builds the
     * request objects. Before the view exists, pull is null and onViewCreated does the first load
     * instead.
     */
    @Override
    protected void onPageSelected(boolean autoRefresh) {
        super.onPageSelected(autoRefresh);
        if (pull != null) {
            pull.autoRefresh();
        }
    }

    @Override
    protected void onSetStr(boolean ib, RelativeLayout banner, TextView bannerText) {
        super.onSetStr(ib, banner, bannerText);
        text_wait_serve = bannerText;
        selectnur = banner;
    }

    /**
     * Rebuilds the request object and adapter for the user and fetches page 1 at once. Type 1 maps
     * positions 0, 1 and 2 to 0001, 0002 and 0000; type 2 maps 0 and 1 to 0002 and 0000, so a type
     * 2 user's second tab requests 0000. A null user clears everything and empties the list, while
     * any other type leaves the current setup unchanged.
     */
    private void initUserInfo(User user) {
        // Does nothing until onViewCreated has found the list, since the new adapter must be set
        // on it.
        if (list == null) {
            return;
        }
        if (user != null) {
            String str = user.getUuid();
            if (user.getType() == 1) {  //个人
                nurseOrderApi = null;
                acceptBillApi = null;
                acceptgetBillApi = null;
                switch (getPosition()) {
                    case 0:
                        state = "0001";
                        break;
                    case 1:
                        state = "0002";
                        break;
                    case 2:
                        state = "0000";
                        break;
                }
                customOrderApi = new CustomOrderApi(str, state);
                nurseOrderListAdapter = null;
                customOrderListAdapter = new CustomOrderListAdapter(getActivity(), this);
                list.setAdapter(customOrderListAdapter);
                customOrderApi.refresh();
            } else if (user.getType() == 2) {
                switch (getPosition()) {
                    case 0:
                        state = "0002";
                        break;
                    case 1:
                        state = "0000";
                        break;
                }
                customOrderApi = null;
                nurseOrderApi = new NurseOrderApi(str, state);
                // Both accept request objects carry the user's uuid, so they are made again here
                // whenever the user is re-read.
                acceptBillApi = new AcceptBillApi(getActivity(), user.getUuid());
                acceptgetBillApi = new AcceptgetBillApi(getActivity(), user.getUuid());
                customOrderListAdapter = null;
                nurseOrderListAdapter = new NurseOrderListAdapter(getActivity());
                list.setAdapter(nurseOrderListAdapter);
                nurseOrderListAdapter.setOnAcceptClickListener(this);
                nurseOrderApi.refresh();
            }
        } else {
            customOrderApi = null;
            nurseOrderApi = null;
            customOrderListAdapter = null;
            nurseOrderListAdapter = null;
            acceptBillApi = null;
            acceptgetBillApi = null;
            list.setAdapter(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    /**
     * The views must be found first, because initUserInfo returns early while the list is still
     * null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        assignViews(view);
        initViews();
        initUserInfo(App.me().getLoginUser());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 537 comes back from login, so the user is re-read. 589, 590 and 1110 come back from the
        // order detail screens, 667 and 755 from cancelling and rating, and the list reloads only on
        // RESULT_OK; a page whose view is not made yet loads when it is.
        switch (requestCode) {
            case LoginActivity.REQUEST_CODE:
                initUserInfo(App.me().getLoginUser());
                break;
            case CustomBackOrderActivity.REQUEST_CODE:
            case 755:
            case 589:
            case 590:
            case InstitutionOrderActivity.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && pull != null) {
                    pull.autoRefresh();
                }
                break;
        }
    }

    /**
     * Lets a pull start only when the list is scrolled to its top, using the library's default
     * check.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * Runs for a manual pull and for each autoRefresh. If the user's request object already
     * exists, only page 1 is fetched again. If it is missing, as after the user type changed,
     * initUserInfo builds it and fetches.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        User user = App.me().getLoginUser();
        if (user != null) {
            if (user.getType() == 1) {
                if (customOrderApi == null) {
                    initUserInfo(user);
                    return;
                }
                customOrderApi.refresh();
            } else if (user.getType() == 2) {
                if (nurseOrderApi == null) {
                    initUserInfo(user);
                    return;
                }
                nurseOrderApi.refresh();
            } else {
                initUserInfo(user);
            }
        } else {
            // With no user there is no request whose onFinished would stop the animation. It is
            // therefore stopped by hand after 1000 ms, and then the login screen opens for a
            // result handled in onActivityResult.
            pull.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pull.refreshComplete();
                    App.me().toast("请登录后重试");
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), LoginActivity.REQUEST_CODE);
                }
            }, 1000);
        }
    }

    /**
     * Opens the tapped row's detail screen under request codes that both this fragment and the
     * parent pager handle on return. For type 2, order type "2" opens the institution screen.
     * Other rows open the nurse screen on a status tab, but on the grab list (state null) only
     * when the row's status is 0001, so other grab rows do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (customOrderListAdapter != null) {
            CustomOrder order = customOrderListAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), CustomOrderActivity.class);
            intent.putExtra("order_id", order.getOrder_id());
            startActivityForResult(intent, 589);
        } else if (nurseOrderListAdapter != null) {
            NurseOrder order = nurseOrderListAdapter.getItem(position);
            if (order.getOrder_type() != null && order.getOrder_type().equals("2")) {
                Intent intent = new Intent(getActivity(), InstitutionOrderActivity.class);
                intent.putExtra("orderId", order.getOrder_id());
                startActivityForResult(intent, InstitutionOrderActivity.REQUEST_CODE);
            } else if (state != null || (state == null && order.getOrder_status().equals("0001"))) {
                Intent intent = new Intent(getActivity(), NurseOrderActivity.class);
                intent.putExtra("orderId", order.getOrder_id());
                startActivityForResult(intent, 590);
            }
        }
    }

    /**
     * Asks the active list for its next page; next sends nothing while hasMore is false.
     */
    @Override
    public void onScrollLastItem(AbsListView view) {
        if (customOrderApi != null) {
            customOrderApi.next();
        } else if (nurseOrderApi != null) {
            nurseOrderApi.next();
        }
    }

    /**
     * Rows with status 0001 go to the grab request and all others to the accept request. Both
     * objects exist only for type 2 users, the only case in which this listener is set on an
     * adapter.
     */
    @Override
    public void onAcceptClick(View v, NurseOrder nurseOrder) {
        if (nurseOrder.getOrder_status().equals("0001")) {
            acceptgetBillApi.accept(nurseOrder.getOrder_id());
        } else {
            acceptBillApi.accept(nurseOrder.getOrder_id());
        }
    }

    /**
     * Pages through a type 1 user's orders for one status. refresh sets page to 1, and each
     * non-null reply adds one to it; a reply of 10 or more rows sets hasMore. For example, page 1
     * returns 10 rows, so page becomes 2 and hasMore is true. Scrolling to the end then sends page
     * 2, and if that returns 4 rows, hasMore turns false and later next calls send nothing.
     */
    private class CustomOrderApi extends HttpUtil {

        private int page;
        private final String uuid;
        /**
         * Shadows the fragment's state, so each request object keeps the status it was made with
         * even after initUserInfo changes the outer field.
         */
        private final String state;
        private boolean hasMore;

        private CustomOrderApi(String uuid, String state) {
            this.uuid = uuid;
            this.state = state;
        }

        private void refresh() {
            page = 1;
            hasMore = false;
            // The same page value is sent under both page and pageNum.
            send(HttpRequest.HttpMethod.POST, "custom/pageCustomBillList.xhtml", "uuid", uuid, "page", page, "pageNum", page, "order_status", state);
        }

        private void next() {
            if (!hasMore) {
                return;
            }
            send(HttpRequest.HttpMethod.POST, "custom/pageCustomBillList.xhtml", "uuid", uuid, "page", page, "pageNum", page, "order_status", state);
        }

        /**
         * Page 1 clears the adapter first, so a refresh replaces the rows and later pages append
         * to them. A failed reply only shows the server's message and leaves page and hasMore
         * unchanged.
         */
        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String result = apiMsg.getResultInfo();
                List<CustomOrder> customOrders = JSON.parseArray(result, CustomOrder.class);
                int ner = 0;
                if (page == 1) {
                    customOrderListAdapter.clear();
                }

                if (customOrders != null) {
                    if (text_wait_serve != null && selectnur != null) {
                        User user = App.me().getLoginUser();
                        if (user != null && user.getType() == 1) {
                            // The banner shows only on tabs whose status is not 0000. The count
                            // runs over rows already in the adapter plus this reply: if earlier
                            // pages held 4 rows with status 0001, 0002 or 0003 and this page adds
                            // 2 more, the banner reads 6. On page 1 the adapter was just cleared,
                            // so only the reply counts.
                            if (state != null && !state.equals("0000")) {
                                // The count covers the rows already shown and this response.
                                List<CustomOrder> shown = new ArrayList<CustomOrder>();
                                for (int i = 0; i < customOrderListAdapter.getCount(); i++) {
                                    shown.add(customOrderListAdapter.getItem(i));
                                }
                                shown.addAll(customOrders);
                                for (int i = 0; i < shown.size(); i++) {
                                    order = shown.get(i);
                                    if (order.getOrderStatus().equals("0001") || order.getOrderStatus().equals("0002") || order.getOrderStatus().equals("0003")) {
                                        ner++;
                                    }
                                }
                                text_wait_serve.setText("您有" + ner + "张订单等待服务");
                                selectnur.setVisibility(View.VISIBLE);
                            } else {
                                selectnur.setVisibility(View.GONE);
                            }
                        } else {
                            selectnur.setVisibility(View.GONE);
                        }
                    }
                    // The rows are added after the count, so the adapter scan above never sees
                    // them and none is counted twice.
                    customOrderListAdapter.addAll(customOrders);
                    page++;
                    hasMore = customOrders.size() >= 10;
                } else {
                    if (text_wait_serve != null && selectnur != null) {
                        selectnur.setVisibility(View.GONE);
                    }
                }
                customOrderListAdapter.notifyDataSetChanged();
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }

        /**
         * Stops the pull-to-refresh animation once this request is done.
         */
        @Override
        public void onFinished() {
            pull.refreshComplete();
        }
    }

    /**
     * Pages through a type 2 user's orders. With a state it posts to the paged bill list; with a
     * null state it posts to the grab list, which only refresh loads, since next sends nothing
     * without a state. Paging otherwise follows the same page and hasMore rules as the custom
     * list, with the same 10-row threshold.
     */
    private class NurseOrderApi extends HttpUtil {

        private final String uuid;
        private final String state;
        private int page;
        private boolean hasMore;

        private NurseOrderApi(String uuid, String state) {
            this.uuid = uuid;
            this.state = state;
        }

        private void refresh() {
            page = 1;
            hasMore = false;
            if (state == null) {
                send(HttpRequest.HttpMethod.POST, "nurse/pageGrabList.xhtml", "uuid", uuid, "page", page, "pageNum", page);
            } else {
                send(HttpRequest.HttpMethod.POST, "nurse/pageNurseBillList.xhtml", "uuid", uuid, "state", state, "page", page, "pageNum", page);
            }
        }

        private void next() {
            if (!hasMore) {
                return;
            }
            if (state != null) {
                send(HttpRequest.HttpMethod.POST, "nurse/pageNurseBillList.xhtml", "uuid", uuid, "state", state, "page", page, "pageNum", page);
            }
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String result = apiMsg.getResultInfo();
                try {
                    List<NurseOrder> nurseOrders;
                    // The grab reply is an object holding two arrays. Rows from my_grab_list go
                    // first and then those from other_grab_list, so the user's own grabs lead the
                    // list. A missing key throws JSONException, which is logged before the adapter
                    // is cleared, so the shown rows stay as they were.
                    if (state == null) {
                        JSONObject jsonObect = new JSONObject(result);
                        nurseOrders = new ArrayList<>();

                        JSONArray otherGrabs = jsonObect.getJSONArray("other_grab_list");
                        JSONArray myGrabs = jsonObect.getJSONArray("my_grab_list");
                        for (int i = 0; i < myGrabs.length(); i++) {
                            String o = myGrabs.getString(i);
                            nurseOrders.add(JSON.parseObject(o, NurseOrder.class));
                        }
                        for (int i = 0; i < otherGrabs.length(); i++) {
                            String o = otherGrabs.getString(i);
                            nurseOrders.add(JSON.parseObject(o, NurseOrder.class));
                        }
                    } else {
                        // Status lists come back as a plain array; each element is read as a
                        // string and parsed into a NurseOrder.
                        JSONArray ja = new JSONArray(result);
                        nurseOrders = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            String o = ja.getString(i);
                            nurseOrders.add(JSON.parseObject(o, NurseOrder.class));
                        }
                    }
                    if (page == 1) {
                        nurseOrderListAdapter.clear();
                    }
                    if (nurseOrders != null) {
                        if (text_wait_serve != null && selectnur != null) {
                            User user = App.me().getLoginUser();
                            if (user != null && user.getType() == 2) {
                                // Unlike the custom list, this count covers only the current reply
                                // and not rows from earlier pages. The banner shows only on the
                                // 0002 tab.
                                if (state != null && state.equals("0002")) {
                                    int ne = 0;
                                    for (int i = 0; i < nurseOrders.size(); i++) {
                                        nurse = nurseOrders.get(i);
                                        if (nurse.getOrder_status().equals("0001") || nurse.getOrder_status().equals("0002") || nurse.getOrder_status().equals("0003")) {
                                            ne++;
                                        }
                                    }
                                    text_wait_serve.setText("您有" + ne + "张订单等待服务");
                                    selectnur.setVisibility(View.VISIBLE);
                                } else {
                                    selectnur.setVisibility(View.GONE);
                                }
                            } else {
                                selectnur.setVisibility(View.GONE);
                            }
                        }
                        // The adapter also receives the status, which is null on the grab list.
                        nurseOrderListAdapter.addAll(nurseOrders, state);
                        page++;
                        hasMore = nurseOrders.size() >= 10;
                    } else {
                        if (text_wait_serve != null && selectnur != null) {
                            selectnur.setVisibility(View.GONE);
                        }
                    }
                    nurseOrderListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e("reg", "err:", e);
                }
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }

        @Override
        public void onFinished() {
            pull.refreshComplete();
        }
    }

    /**
     * Posts an accept for one order on the user's behalf. Any reply, successful or not, reloads
     * the list through autoRefresh and shows the server's message.
     */
    private class AcceptBillApi extends HttpUtil {

        private final String uuid;

        private AcceptBillApi(Context context, String uuid) {
            super(context);
            this.uuid = uuid;
        }

        private void accept(String order_id) {
            send(HttpRequest.HttpMethod.POST, "nurse/acceptBill.xhtml", "uuid", uuid, "order_id", order_id);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            pull.autoRefresh();
            App.me().toast(apiMsg.getMessage());
        }
    }

    /**
     * Works like the accept request but posts to the grab endpoint; onAcceptClick sends rows with
     * status 0001 here.
     */
    private class AcceptgetBillApi extends HttpUtil {

        private final String uuid;

        private AcceptgetBillApi(Context context, String uuid) {
            super(context);
            this.uuid = uuid;
        }

        private void accept(String order_id) {
            send(HttpRequest.HttpMethod.POST, "nurse/grabOrderBill.xhtml", "uuid", uuid, "order_id", order_id);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            pull.autoRefresh();
            App.me().toast(apiMsg.getMessage());
        }
    }


}
