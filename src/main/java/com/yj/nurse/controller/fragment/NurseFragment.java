/*
 * Drives the nurse home screen: a server-fed banner carousel, a city label set from a one-shot
 * location fix or a picker screen, and an order list with three tabs, pull-to-refresh and paging.
 * The tab is held in state, where null selects the grab list and "0000" or "0002" select the
 * nurse's own bills. booking_btnset sets the tab, home_refresh triggers a pull refresh, and
 * onRefreshBegin then asks NurseOrderApi for page one. The three order APIs exist only while a
 * nurse (user type 2) is logged in; initUserInfo builds them with that user's uuid. refreshFlag is
 * set when a refresh begins and cleared refreshDelay milliseconds after a list or banner reply
 * finishes, and tab taps are ignored while it is set.
 */
package com.yj.nurse.controller.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.CirclePageIndicator;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.InstitutionOrderActivity;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.activity.NewsActivity;
import com.yj.nurse.controller.activity.NurseOrderActivity;
import com.yj.nurse.controller.activity.Nurse_AppraiseActivity;
import com.yj.nurse.controller.activity.SwitchCityActivity;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Banner;
import com.yj.nurse.model.News;
import com.yj.nurse.model.NurseOrder;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.BannerPagerAdapter;
import com.yj.nurse.ui.adapter.NurseOrderListAdapter;
import com.yj.nurse.ui.listener.OnScrollLastItemListener;
import com.yj.nurse.ui.listener.OnScrollListener;
import com.yj.nurse.ui.view.FragmentViewPager;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.LogUtil;
import com.yj.nurse.util.areaDb;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 护士首页
 */
public class NurseFragment extends PagerFragment implements View.OnClickListener, BDLocationListener,
        PtrHandler, BannerPagerAdapter.onBannerClickListener, AdapterView.OnItemClickListener, NurseOrderListAdapter.OnAcceptClickListener, OnScrollLastItemListener
{
    /**
     * Built by initLocation but not started there; location() starts it and onReceiveLocation
     * stops it after every result, so each start yields a single fix.
     */
    private LocationClient locationClient;

    private TextView city;

    public static final int REQUEST_CODE = 745;

    /**
     * The three tab containers whose backgrounds booking_btnset swaps between the highlighted and
     * plain drawables.
     */
    private RelativeLayout home_Grab, home_incomplete, home_completed;

    private LinearLayout nurse_accept, nurse_appraise;

    private PullToRefreshLayout pull;

    private ListView list;

    /**
     * Null while no nurse is logged in; onRefreshBegin and onScrollLastItem check it before use.
     */
    private NurseOrderApi nurseOrderApi;

    /**
     * Replaced in initUserInfo on each nurse login so the accept listener gets attached. It is set
     * to null when no user is logged in, which onItemClick checks.
     */
    private NurseOrderListAdapter nurseOrderListAdapter;

    private AcceptBillApi acceptBillApi;

    private AcceptgetBillApi acceptgetBillApi;

    private ImageButton phone;

    private FragmentViewPager bannerPager;

    private CirclePageIndicator indicator;

    private BannerPagerAdapter bannerPagerAdapter;

    private BannerApi bannerApi;

    private TextView home_text_cangrab, home_text_beaccepted, home_text_incomplete;

    /**
     * Used only to post the delayed clearing of refreshFlag.
     */
    private Handler handler = new Handler();

    /**
     * Selected list tab: null means the grab list, while "0000" and "0002" are sent as the state
     * of nurse/pageNurseBillList. It starts as "0002", the third tab's value, and both the request
     * and the reply parser read it.
     */
    private String state = "0002";

    private FindCityStatusApi findCityStatusApi;

    private int status = 0;

    /**
     * True from onRefreshBegin until refreshDelay ms after a list or banner reply. While it is
     * true, booking_btnset ignores taps, so state cannot change under a pending refresh.
     */
    private boolean refreshFlag = false;

    /**
     * In milliseconds, so 1800 keeps tab taps blocked for 1.8 s after each refresh finishes.
     */
    private int refreshDelay = 1800;

    /**
     * Must run before initViews and initUserInfo, which use these fields. The adapter installed
     * here has no accept listener until initUserInfo replaces it.
     */
    private void assignViews(View parent)
    {
        city = parent.findViewById(R.id.city);
        home_Grab = parent.findViewById(R.id.home_Grab);
        home_incomplete = parent.findViewById(R.id.home_incomplete);
        home_completed = parent.findViewById(R.id.home_completed);
        nurse_accept = parent.findViewById(R.id.nurse_accept);
        nurse_appraise = parent.findViewById(R.id.nurse_appraise);
        pull = parent.findViewById(R.id.pull);
        bannerPager = parent.findViewById(R.id.bannerPager);
        indicator = parent.findViewById(R.id.indicator);
        list = parent.findViewById(R.id.list);
        list.setDivider(null);
        pull.setPtrHandler(this);
        list.setAdapter(nurseOrderListAdapter = new NurseOrderListAdapter(getActivity()));
        phone = parent.findViewById(R.id.phone);
        home_text_cangrab = parent.findViewById(R.id.home_text_cangrab);
        home_text_beaccepted = parent.findViewById(R.id.home_text_beaccepted);
        home_text_incomplete = parent.findViewById(R.id.home_text_incomplete);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_nurse_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        findCityStatusApi = new FindCityStatusApi();
        bannerApi = new BannerApi();
        // The banner request goes out on each view creation; its reply fills the carousel through
        // initBanners.
        bannerApi.getBannerPic();
        assignViews(view);

        // On Android 6.0 and later the listed permissions are checked at run time. The client is
        // only built here and is started later by location(), for example from onPageSelected.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED &&
               ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED &&
               ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED &&
               ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)==PackageManager.PERMISSION_GRANTED)
            {
                /** 定位城市 */
                initLocation();
            }

            else
            {
                // The user's answer arrives in onRequestPermissionsResult under
                // BAIDU_READ_PHONE_STATE.
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_SETTINGS},BAIDU_READ_PHONE_STATE);
            }
        }

        else
        {
            /** 定位城市 */
            initLocation();
        }

        // Runs after assignViews because both calls use the bound views.
        initViews();
        initUserInfo(App.me().getLoginUser());
    }

    private final static int BAIDU_READ_PHONE_STATE = 100;


    /**
     * Only the first grant result decides. It belongs to ACCESS_COARSE_LOCATION, the first
     * permission requested, so the others may still be refused when initLocation runs.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode)
        {
            case BAIDU_READ_PHONE_STATE:
            {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)//选择了“同意”
                {
                    /** 定位城市 */
                    initLocation();
                }

                else//选择了“拒绝”
                {
                    Toast.makeText(getActivity(),"获取位置权限失败，请手动开启",Toast.LENGTH_SHORT).show();
                }

            }

            default:

                break;
        }

    }

    /**
     * Rebuilds the per-user APIs and the list adapter. A null user drops all of them and empties
     * the list. A nurse (type 2) gets new APIs bound to the uuid, a fresh adapter with the accept
     * listener, and a first-page load. Any other user type leaves the current objects as they are.
     * Nothing happens before the list view is bound.
     */
    private void initUserInfo(final User user)
    {

        if(list!=null)
        {
            if(user==null)
            {
                nurseOrderApi = null;
                nurseOrderListAdapter = null;
                acceptBillApi = null;
                acceptgetBillApi = null;
                list.setAdapter(null);
            }

            else if(user.getType() == 2)//护士才登录
            {
                nurseOrderApi = new NurseOrderApi(user.getUuid());
                acceptBillApi = new AcceptBillApi(getActivity(), user.getUuid());
                acceptgetBillApi = new AcceptgetBillApi(getActivity(), user.getUuid());
                list.setAdapter(nurseOrderListAdapter = new NurseOrderListAdapter(getActivity()));
                nurseOrderListAdapter.setOnAcceptClickListener(this);
                nurseOrderApi.refresh();
            }

            // Cleared here so tab taps work again even when no list request was sent.
            refreshFlag = false;
        }
    }


    private void initViews()
    {
        // One listener serves all seven views, and onClick dispatches them by id.
        View[] views = {city, home_Grab, home_incomplete, nurse_accept, nurse_appraise,home_completed,phone};

        for(View v : views)
        {
            v.setOnClickListener(this);
        }

        pull.setPtrHandler(this);
        list.setOnItemClickListener(this);
        // The wrapper is given this fragment as its OnScrollLastItemListener, which is how
        // onScrollLastItem is reached.
        list.setOnScrollListener(new OnScrollListener(this));
    }


    /**
     * 初始化定位
     */
    private void initLocation()
    {
        locationClient = new LocationClient(App.me());
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        // Address data is requested so that location.getCity(), read in onReceiveLocation, can
        // supply the city name matched against the area table.
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);
        locationClient.setLocOption(option);
    }

    /**
     * Fills the carousel from image URLs, reusing the adapter after clearing it. Null entries are
     * skipped, but titles still count them: for [a, null, c] the titles are 图片1 and 图片3.
     */
    private void initBanners(List<String> urls)
    {
        if(bannerPagerAdapter == null)
        {
            bannerPagerAdapter = new BannerPagerAdapter(getActivity());
            bannerPagerAdapter.setOnBannerClickListener(this);
        }

        else
        {
            bannerPagerAdapter.clear();
        }

        for(int i = 0; i < urls.size(); i++)
        {
            String url = urls.get(i);

            if(url != null)
            {
                Banner banner = new Banner();
                // The id is the digits just before an image extension in the URL, and
                // onBannerClick later uses it as the news id: ".../img/42.png?v=1" gives "42".
                // With no match, replaceAll returns the URL unchanged, so the id is the whole URL.
                banner.setId(url.replaceAll("^.*/(\\d+)\\.(jpg|png|gif|jpeg).*$", "$1"));
                banner.setTitle("图片" + (i + 1));
                banner.setUrl(url);
                banner.setType(0);
                bannerPagerAdapter.add(banner);
            }

        }

        // Runs even when the adapter is reused, so the indicator is rebound and autoplay restarts
        // after every banner reply.
        bannerPager.setAdapter(bannerPagerAdapter);
        indicator.setViewPager(bannerPager);
        bannerPager.setPlaying(true);
    }

    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.city:
                city();
                break;

            // The three tabs map to booking_btnset 0, 1 and 2; the phone button is handed to
            // App.call with the activity.
            case R.id.home_Grab:
                booking_btnset(0);

                break;

            case R.id.home_incomplete:
                booking_btnset(1);

                break;

            case R.id.home_completed:
                booking_btnset(2);

                break;

            case R.id.nurse_accept:
                nurse_accept();

                break;

            case R.id.nurse_appraise:
                nurse_appraise();

                break;

            case R.id.phone:
                App.me().call(getActivity());

                break;
        }

    }

    /**
     * 打开我的评价
     */
    private void nurse_appraise()
    {
        Intent intent = new Intent(getActivity(), Nurse_AppraiseActivity.class);
        startActivity(intent);
    }

    /** 我的接单**/
    private void nurse_accept()
    {
        /** 换到接单页面**/
        FragmentActivity act = getActivity();

        // The page switch happens only when the host is MainActivity; in any other host the tap
        // does nothing.
        if(act instanceof MainActivity)
        {
            ((MainActivity) act).onPageSelected(2);
        }

    }

    /**
     * Highlights the chosen tab, greys the other two and reloads the list for that tab's state. It
     * does nothing while refreshFlag is set.
     */
    private void booking_btnset(int stat)
    {
        if(!refreshFlag)
        {
            switch(stat)
            {
                case 0:

                    home_Grab.setBackgroundResource(R.drawable.tab01_hover);
                    home_incomplete.setBackgroundResource(R.drawable.tab02);
                    home_completed.setBackgroundResource(R.drawable.tab02);
                    home_text_cangrab.setTextColor(0xffffffff);
                    home_text_beaccepted.setTextColor(0xff333333);
                    home_text_incomplete.setTextColor(0xff333333);

                    // A null state makes NurseOrderApi use the grab-list endpoint and parse the
                    // two-array reply format.
                    home_refresh(null);

                    break;

                case 1:
                    home_Grab.setBackgroundResource(R.drawable.tab02);
                    home_incomplete.setBackgroundResource(R.drawable.tab01_hover);
                    home_completed.setBackgroundResource(R.drawable.tab02);
                    home_text_beaccepted.setTextColor(0xffffffff);
                    home_text_cangrab.setTextColor(0xff333333);
                    home_text_incomplete.setTextColor(0xff333333);

                    // "0000" and "0002" are sent to the server as the state of the nurse's own
                    // bills.
                    home_refresh("0000");

                    break;

                case 2:

                    home_Grab.setBackgroundResource(R.drawable.tab02);
                    home_incomplete.setBackgroundResource(R.drawable.tab02);
                    home_completed.setBackgroundResource(R.drawable.tab01_hover);
                    home_text_incomplete.setTextColor(0xffffffff);
                    home_text_cangrab.setTextColor(0xff333333);
                    home_text_beaccepted.setTextColor(0xff333333);

                    home_refresh("0002");

                    break;
            }

        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case NurseOrderActivity.REQUEST_CODE:
            // These are the request codes used by onItemClick. The list reloads only if the
            // order screen returned RESULT_OK.
            case InstitutionOrderActivity.REQUEST_CODE://护士接单

                if(resultCode == Activity.RESULT_OK)
                {
                    /** 返回后刷新列表**/
                    pull.autoRefresh();
                }

                break;
        }

        // 441 is the request code city() uses. If the picker returns no code extra, 440400 is
        // passed on instead.
        if(requestCode == 441 && resultCode == Activity.RESULT_OK)
        {
            /** 接收地址**/
            String name = data.getStringExtra("name");
            int code = data.getIntExtra("code", 440400);
            selectCity(name, code);
        }

        else if(requestCode == LoginActivity.REQUEST_CODE)
        {
            // Runs on return from login whatever the result code, so the APIs and list follow
            // whoever is now logged in; then a location fix is started.
            initUserInfo(App.me().getLoginUser());
            location();
        }

    }

    /**
     * Starts a one-shot fix, first building the client if initLocation never ran, for example
     * after a refused permission. A client that is already started is left alone.
     */
    private void location()
    {
        if(locationClient != null)
        {
            if(!locationClient.isStarted())
            {
                locationClient.start();
            }

        }

        else
        {
            initLocation();
            locationClient.start();
        }

    }

    private void home_refresh(String state)
    {

        // Must be set before autoRefresh, since onRefreshBegin sends the request with whatever
        // state holds at that moment.
        this.state = state;
        pull.autoRefresh();
    }

    @Override
    protected void onPageSelected(boolean firstTime)
    {
        // Each time PagerFragment reports this page selected, the list reloads and a new location
        // fix starts; pull is null until the view exists.
        super.onPageSelected(firstTime);
        //初始化数据
        if(pull!=null)
        {
            pull.autoRefresh();
        }

        location();
    }

    private void city()
    {
        Intent intent = new Intent(getActivity(), SwitchCityActivity.class);
        // The picker's answer comes back through onActivityResult under request code 441.
        startActivityForResult(intent, 441);
    }

    /** 存城市**/
    private void selectCity(String cityName, int cityCode)
    {

        // Only a nurse's city is stored; for other users, or with nobody logged in, the call does
        // nothing.
        final User user = App.me().getLoginUser();

        if(user != null && user.getType() == 2)
        {

            // The label and the stored name change only when App accepts the code. The city status
            // request below is sent either way.
            if(App.me().setCityCode(cityCode))
            {
                App.me().toast("切换到" + cityName);

                if(city != null)
                {
                    city.setText(cityName);
                    SharedPreferences sysCity = App.me().getSharedPreferences("sys_city", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = sysCity.edit();
                    e.putString("city", cityName);
                    e.commit();
                }

            }

            if(findCityStatusApi != null)
            {
                findCityStatusApi.findCityStatus(cityCode);
            }

        }

    }

    /** 定位结果回调**/
    public void onReceiveLocation(BDLocation location)
    {
        switch(location.getLocType())
        {
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeNetWorkLocation:
            case BDLocation.TypeCacheLocation:
            case BDLocation.TypeOffLineLocation:
                // For any result type other than these four, the default branch treats the fix as
                // failed.
                try
                {
                    final String cityName = location.getCity();

                    // Coordinates are stored only when both are positive, so such a fix leaves the
                    // previously saved pair in sys_city.
                    if(location != null && location.getLatitude() > 0 && location.getLongitude() > 0)
                    {
                        SharedPreferences sysCity = App.me().getSharedPreferences("sys_city", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = sysCity.edit();
                        e.putFloat("lat", (float) location.getLatitude());
                        e.putFloat("lng", (float) location.getLongitude());
                        e.commit();
                    }

                    // Scans every area row, comparing column 3 with the located city name and
                    // passing column 2 on as the code. Each matching row calls selectCity, so
                    // duplicate names cause repeated toasts and status requests.
                    areaDb area = new areaDb(getActivity());
                    area.open();
                    Cursor cursor = area.getall();

                    while(cursor.moveToNext())
                    {
                        if(cursor.getString(3)!=null && cursor.getString(3).equals(cityName))
                        {
                            selectCity(cityName, cursor.getInt(2));
                        }
                    }

                    cursor.close();
                    area.close();

                }

                catch(Exception e)
                {
                    // A failure in storing or in the area lookup is only logged, and the client is
                    // still stopped below.
                    LogUtil.e(HomeFragment.class, e.getMessage(), e);
                }

                break;

            default:

                LogUtil.d(HomeFragment.class, "定位失败：" + location.getLocType());
                // A failed fix hands the activity to App.initGPS.
                App.me().initGPS(getActivity());

        }

        // Stopped after every result, success or not, so no further fixes arrive until location()
        // starts it again.
        if(locationClient != null)
        {
            locationClient.stop();
        }

    }



    /** 刷新触发事件**/
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1)
    {
        // A refresh may start only when the content can be pulled down, by the library's default
        // rule.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
    }

    /** 执行刷新事件**/
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout)
    {
        // Blocks tab switches until a reply handler clears the flag after refreshDelay.
        refreshFlag = true;

        if(nurseOrderApi != null)
        {
            nurseOrderApi.refresh();
        }

        else
        {
            // A nurse may have logged in since the view was made, so the user is read again. For a
            // nurse, initUserInfo sends the first-page request itself.
            initUserInfo(App.me().getLoginUser());

            // Without a nurse no list is asked for, so no answer would close the refresh.
            if(nurseOrderApi == null)
            {
                pull.refreshComplete();
            }
        }

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(nurseOrderListAdapter != null)
        {

            NurseOrder item = nurseOrderListAdapter.getItem(position);

            // Order type "2" opens the institution order screen whichever tab is shown.
            if(item.getOrder_type() != null && item.getOrder_type().equals("2"))
            {

                Intent intent = new Intent(getActivity(), InstitutionOrderActivity.class);
                intent.putExtra("orderId", item.getOrder_id());
                startActivityForResult(intent, InstitutionOrderActivity.REQUEST_CODE);

            }

            else if(state!=null || state == null && item.getOrder_status().equals("0001"))
            {
                // Reached on either own-bills tab, or on the grab tab only for status "0001";
                // other grab-list items open nothing.
                Intent intent = new Intent(getActivity(), NurseOrderActivity.class);
                intent.putExtra("orderId", item.getOrder_id());
                startActivityForResult(intent, NurseOrderActivity.REQUEST_CODE);

            }

        }

    }

    /** 护士接单**/
    private class AcceptBillApi extends HttpUtil
    {
        private final String uuid;

        private AcceptBillApi(Context context, String uuid)
        {
            super(context);
            this.uuid = uuid;
        }

        /**
         * Used by onAcceptClick for every order status other than "0001".
         */
        private void accept(String id)
        {
            send(HttpRequest.HttpMethod.POST, "nurse/acceptBill.xhtml", "uuid", uuid, "order_id", id);
        }

        public void onSuccess(ApiMsg apiMsg)
        {
            // Reloads the list through a pull refresh, then shows the server's message.
            pull.autoRefresh();
            App.me().toast(apiMsg.getMessage());
        }

    }

    /** 护士抢单**/
    private class AcceptgetBillApi extends HttpUtil
    {
        private final String uuid;

        private AcceptgetBillApi(Context context, String uuid)
        {
            super(context);
            this.uuid = uuid;
        }

        /**
         * Used by onAcceptClick for orders with status "0001".
         */
        private void accept(String id)
        {
            send(HttpRequest.HttpMethod.POST, "nurse/grabOrderBill.xhtml", "uuid", uuid, "order_id", id);
        }

        public void onSuccess(ApiMsg apiMsg)
        {
            pull.autoRefresh();
            App.me().toast(apiMsg.getMessage());
        }

    }

    /**
     * Status "0001" goes to the grab endpoint and every other status to the accept endpoint. Both
     * APIs are built only for a logged-in nurse.
     */
    public void onAcceptClick(View v, NurseOrder nurseOrder)
    {
        if(nurseOrder.getOrder_status().equals("0001"))
        {
            acceptgetBillApi.accept(nurseOrder.getOrder_id());

        }

        else
        {
            acceptBillApi.accept(nurseOrder.getOrder_id());
        }

    }

    /**
     * Has no constructor of its own, so HttpUtil's no-argument one is used.
     */
    private class BannerApi extends HttpUtil
    {
        private void getBannerPic()
        {
            send(HttpRequest.HttpMethod.POST, "newsContent/getBannerPic.xhtml");
        }

        public void onSuccess(ApiMsg apiMsg)
        {
            if(apiMsg.isSuccess())
            {
                // resultInfo is parsed as a JSON array of URL strings; a null result leaves the
                // carousel unchanged.
                List<String> urls = JSON.parseArray(apiMsg.getResultInfo(), String.class);

                if(urls != null)
                {
                    initBanners(urls);
                }

            }

            else
            {
                App.me().toast(apiMsg.getMessage());
            }

        }

        @Override
        public void onFinished()
        {

            // Also ends any pull refresh and schedules the refreshFlag reset, so a banner reply
            // can release the tab lock before the list reply arrives.
            pull.refreshComplete();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    refreshFlag = false;
                }

            }, refreshDelay);
        }

    }

    /**
     * Opens the news screen with a News carrying only the id taken from the banner URL, passed as
     * JSON.
     */
    public void onBannerClick(View v, ArrayList<Banner> items, Banner current)
    {
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        News news = new News();
        news.setNewsId(current.getId());
        intent.putExtra("json", JSON.toJSONString(news));
        startActivity(intent);
    }

    /** 订单列表**/
    private class NurseOrderApi extends HttpUtil
    {
        private final String uuid;

        /**
         * True when the last parsed page held at least 10 orders; refresh resets it, so next()
         * sends nothing until page one is back.
         */
        private boolean hasMore;

        /**
         * Next page to request: 1 after refresh, then incremented after each parsed reply.
         */
        private int page;

        private NurseOrderApi(String uuid)
        {
            this.uuid = uuid;
        }

        /** 刷新第一页**/
        private void refresh()
        {
            page = 1;
            hasMore = false;// 重置加载标志

            if(state == null)
            {
                // page is sent both as page and as pageNum.
                send(HttpRequest.HttpMethod.POST, "nurse/pageGrabList.xhtml", "uuid", uuid, "page", page, "pageNum", page);
            }

            else
            {
                send(HttpRequest.HttpMethod.POST, "nurse/pageNurseBillList.xhtml", "uuid", uuid, "state", state, "page", page, "pageNum", page);
            }

        }

        /** 加载下一页**/
        private void next()
        {

            // The grab list has no paging: nothing is sent while state is null, or after a page
            // with fewer than 10 items.
            if(hasMore && state != null)
            {
                send(HttpRequest.HttpMethod.POST, "nurse/pageNurseBillList.xhtml", "uuid", uuid, "state", state, "page", page, "pageNum", page);
            }

        }

        public void onSuccess(ApiMsg apiMsg)
        {
            if(apiMsg.isSuccess())
            {
                String resultInfo = apiMsg.getResultInfo();

                try
                {

                    List<NurseOrder> nurseOrders;

                    // state is read when the reply arrives, not when the request was sent;
                    // refreshFlag keeps it stable during pull refreshes.
                    if(state == null)
                    {
                        JSONObject jsonObect = new JSONObject(resultInfo);
                        nurseOrders = new ArrayList<NurseOrder>();
                        JSONArray other = jsonObect.getJSONArray("other_grab_list");
                        JSONArray my = jsonObect.getJSONArray("my_grab_list");

                        // Entries from my_grab_list are listed before those from other_grab_list.
                        for(int i = 0; i < my.length(); i++)
                        {
                            nurseOrders.add(JSON.parseObject(my.getString(i), NurseOrder.class));
                        }

                        for(int i = 0; i < other.length(); i++)
                        {
                            nurseOrders.add(JSON.parseObject(other.getString(i), NurseOrder.class));
                        }

                    }

                    else
                    {
                        JSONArray orderArray = new JSONArray(resultInfo);
                        nurseOrders = new ArrayList<NurseOrder>();

                        for(int i = 0; i < orderArray.length(); i++)
                        {
                            nurseOrders.add(JSON.parseObject(orderArray.getString(i), NurseOrder.class));
                        }

                    }

                    if(nurseOrders != null)
                    {

                        // Page 1 replaces the list, while later pages are appended.
                        if(page == 1)
                        {
                            nurseOrderListAdapter.clear();
                        }

                        nurseOrderListAdapter.addAll(nurseOrders, state);
                        nurseOrderListAdapter.notifyDataSetChanged();
                        page++;
                        // Ten items count as a full page: 10 orders on page 1 leave page at 2 with
                        // hasMore true, so reaching the list end asks for page 2. If 7 orders come
                        // back there, they are appended and hasMore turns false.
                        hasMore = nurseOrders.size() >= 10;//判断是否加载（加载标志）
                    }

                }

                catch(JSONException e)
                {
                    // A malformed reply is only logged, so the list keeps its items and page does
                    // not advance.
                    Log.e("reg", "err:", e);
                }

            }

            else
            {
                App.me().toast(apiMsg.getMessage());
            }

            // Both this and onFinished end the refresh and post the flag reset, so the reset may
            // be posted twice.
            pull.refreshComplete();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    refreshFlag = false;
                }

            }, refreshDelay);

        }

        @Override
        public void onFinished()
        {
            pull.refreshComplete();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    refreshFlag = false;
                }

            }, refreshDelay);
        }

    }

    /**
     * Called at the end of the list; NurseOrderApi.next decides whether a page is requested.
     */
    public void onScrollLastItem(AbsListView view)
    {

        if(nurseOrderApi != null)
        {
            nurseOrderApi.next();
        }

    }

    private class FindCityStatusApi extends HttpUtil
    {

        private void findCityStatus(int cityCode)
        {
            // Sends the chosen city code; the reply's message is toasted whether or not it reports
            // success.
            send(HttpRequest.HttpMethod.POST, "city/findCityStatus.xhtml", "city_code", cityCode);
        }

        public void onSuccess(ApiMsg apiMsg)
        {
            App.me().toast(apiMsg.getMessage());
        }

    }

}
