/*
 * Drives the app's home screen: a pull-to-refresh page with a banner carousel, a city label and
 * shortcut tiles that open booking, news, nurse-map, grading and call screens. Creating the view
 * wires the views and posts an automatic refresh, and each refresh reloads the logged-in user's
 * state, fetches the banner image URLs and starts a one-shot location fix. The location callback
 * stores converted coordinates in the "sys_city" preferences, copies them into the lat/lng fields
 * that the nurse-map screen receives, and maps the located city name to a code through the local
 * area database. Screens opened for a result report back through onActivityResult, where the
 * request code decides whether to open an order, switch city, store a default patient or retry
 * grading. Three inner HttpUtil subclasses carry the network calls, and their callbacks update the
 * same views.
 */
package com.yj.nurse.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.CirclePageIndicator;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.BookInfoselActivity;
import com.yj.nurse.controller.activity.BookingActivity;
import com.yj.nurse.controller.activity.BookorderActivity;
import com.yj.nurse.controller.activity.CustomOrderActivity;
import com.yj.nurse.controller.activity.GradeActivity;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.activity.NewsActivity;
import com.yj.nurse.controller.activity.NewsListActivity;
import com.yj.nurse.controller.activity.NurseMapActivity;
import com.yj.nurse.controller.activity.ServeProselActivity;
import com.yj.nurse.controller.activity.SwitchCityActivity;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Banner;
import com.yj.nurse.model.CustomOrder;
import com.yj.nurse.model.News;
import com.yj.nurse.model.Patient;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.BannerPagerAdapter;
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

/**
 * Acts as its own click, location, pull-to-refresh and banner-click listener, so every callback
 * below runs on this one instance and shares its fields.
 */
public class HomeFragment extends PagerFragment implements View.OnClickListener,
        BDLocationListener, PtrHandler,
        BannerPagerAdapter.onBannerClickListener {

    private TextView city;
    private PullToRefreshLayout pull;
    private LinearLayout order;
    private RelativeLayout news;
    private RelativeLayout serve;
    private RelativeLayout notice;
    private ImageView redball;
    private ImageButton phone;
    private LinearLayout hlpj;
    private FragmentViewPager bannerPager;
    private CirclePageIndicator indicator;
    private BannerPagerAdapter bannerPagerAdapter;
    /**
     * Created lazily by location() or eagerly in onViewCreated; stopped after every fix, so each
     * start() yields one callback.
     */
    private LocationClient locationClient;
    // 定位到的经纬度
    private float lat;
    private float lng;
    private String order_id;

    /**
     * Both API helpers are built in onViewCreated before any refresh or city selection can call
     * them.
     */
    private FindCityStatusApi findCityStatusApi;
    private BannerApi bannerApi;

    private void assignViews(View root) {
        city = root.findViewById(R.id.city);
        pull = root.findViewById(R.id.pull);
        bannerPager = root.findViewById(R.id.bannerPager);
        order = root.findViewById(R.id.order);
        news = root.findViewById(R.id.news);
        serve = root.findViewById(R.id.serve);
        notice = root.findViewById(R.id.notice);
        redball = root.findViewById(R.id.redball);
        phone = root.findViewById(R.id.phone);
        hlpj = root.findViewById(R.id.hlpj);
        indicator = root.findViewById(R.id.indicator);
        // The fee tile is not kept in a field; only its click listener is needed.
        root.findViewById(R.id.fee).setOnClickListener(this);
    }


    private void initViews() {
        // Every view in this array must exist in the layout, because a missing id would throw on
        // setOnClickListener.
        View[] views = new View[]{city, order, news, serve, notice, phone, hlpj};
        for (View view : views) {
            view.setOnClickListener(this);
        }
        pull.setPtrHandler(this);
        // Posting defers autoRefresh until the layout has been attached and measured, and the
        // refresh then fires onRefreshBegin.
        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });
    }

    private void initBanners(List<String> urls) {
        // Reuses one adapter across refreshes: the first load creates it and registers the click
        // callback, later loads empty it so banners are not duplicated.
        if (bannerPagerAdapter == null) {
            bannerPagerAdapter = new BannerPagerAdapter(getActivity());
            bannerPagerAdapter.setOnBannerClickListener(this);
        } else {
            bannerPagerAdapter.clear();
        }
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // Null entries are skipped but still use up an index, so titles follow the position in
            // the server list, not the count of banners kept.
            if (url != null) {
                Banner banner = new Banner();
                // Takes the digits of the image file name as the banner id, e.g. "a/b/457.png?x=1"
                // gives "457"; a URL that does not match keeps the whole URL as its id.
                // onBannerClick passes this id on as the news id.
                banner.setId(url.replaceAll("^.*/(\\d+)\\.(jpg|png|gif|jpeg).*$", "$1"));
                banner.setTitle("图片" + (i + 1));
                banner.setUrl(url);
                banner.setType(0);//图片类型
                bannerPagerAdapter.add(banner);
            }
        }
        bannerPager.setAdapter(bannerPagerAdapter);
        indicator.setViewPager(bannerPager);
        bannerPager.setPlaying(true);
    }

    private void initLocation() {
        locationClient = new LocationClient(App.me());
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setIsNeedAddress(true);//可选，是否需要地址信息，默认为不需要，即参数为false
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        locationClient.setLocOption(option);

    }

    /**
     * Booking is enabled when nobody is logged in or the user has type 1; any other user type sees
     * the order tile disabled.
     */
    private void initUserInfo(User user) {
        if (order != null) {
            order.setEnabled(user == null || user.getType() == 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Order matters: the API helpers and views must exist before initViews posts the auto-refresh,
     * whose handler calls bannerApi and location().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findCityStatusApi = new FindCityStatusApi();
        bannerApi = new BannerApi();
        assignViews(view);
        initLocation();
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the order tile follows login and logout done on other screens.
        initUserInfo(App.me().getLoginUser());
    }

    /**
     * Meant to be called from outside; the null check covers calls made before the view exists.
     */
    public void showRedball() {
        if (redball != null) {
            redball.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("requestCodeCheck",""+requestCode);
        // 预约
        if (requestCode == 1622 && resultCode == Activity.RESULT_OK) {
            User user = App.me().getLoginUser();
            if (user != null && user.getType() == 2) {
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onPageSelected(1);
                }
            } else {
                if (data != null) {
                    String order_id = data.getStringExtra("order_id");//订单id
                    boolean flag = data.getBooleanExtra("orderFlag", false);//订单类型
                    Intent intent = new Intent(getActivity(), CustomOrderActivity.class);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("orderFlag", flag);
                    startActivity(intent);
                }
            }
        } else if (requestCode == LoginActivity.REQUEST_CODE) {
            initUserInfo(App.me().getLoginUser());
            location();
        } else if (requestCode == 441 && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            int code = data.getIntExtra("code", 440400);
            selectCity(name, code);
        } else if (requestCode == ServeProselActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            User user = App.me().getLoginUser();
            if (user != null && user.getType() == 2) {
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onPageSelected(1);
                }
            } else {
                if (data != null) {
                    String order_id = data.getStringExtra("order_id");//订单id
                    boolean flag = data.getBooleanExtra("orderFlag", false);//订单类型
                    Intent intent = new Intent(getActivity(), CustomOrderActivity.class);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("orderFlag", flag);
                    startActivity(intent);
                }
            }
        } else if (requestCode == BookInfoselActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            User user = App.me().getLoginUser();
            if (user != null && user.getType() == 1) {
                if (data != null) {
                    String order_id = data.getStringExtra("order_id");//订单id
                    boolean flag = data.getBooleanExtra("orderFlag", false);//订单类型
                    Intent intent = new Intent(getActivity(), CustomOrderActivity.class);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("orderFlag", flag);
                    startActivity(intent);
                }
            }
        } else if (requestCode == BookorderActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String patient_name = data.getStringExtra("name");
                String patient_id = data.getStringExtra("id");
                Patient patient = new Patient();
                patient.setId(patient_id);
                patient.setName(patient_name);
                App.me().setDePat(patient);
            }
        }else if (requestCode == 101 && resultCode == Activity.RESULT_OK){
            hlpj();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city:
                city();
                break;
            case R.id.order:
                order();
                break;
            case R.id.news:
                news();
                break;
            case R.id.serve:
                serve();
                break;
            case R.id.notice:
                notice();
                break;
            case R.id.hlpj:
                hlpj();
                break;
            case R.id.phone:
                App.me().call(getActivity());
                break;
            case R.id.fee:
                startActivityForResult(new Intent(getActivity(), ServeProselActivity.class), ServeProselActivity.REQUEST_CODE);
                break;
        }
    }


    /**
     * Opens the grading page in a web screen. Without a login it asks for one first; with a login
     * lacking phone or password it opens the grade login page; otherwise it builds a URL carrying
     * the user's phone, password and uuid as query parameters. The base URL comes from
     * HttpUtil.getUrl with a fallback.
     */
    private void hlpj() {
        User user = App.me().getLoginUser();
        if (user != null) {
            if (user.getPhone() == null || user.getPassword() == null) {
                Intent hlpj = new Intent(getActivity(), GradeActivity.class);
                hlpj.putExtra("url", HttpUtil.getUrl("nurse.grade", "http://203.0.113.10:802/") + "ap/Login/LoginView");
                startActivity(hlpj);
            } else {
                Intent hlpj = new Intent(getActivity(), GradeActivity.class);
                hlpj.putExtra("url", HttpUtil.getUrl("nurse.grade", "http://203.0.113.10:802/") + "ap/Login/checkIdentity?phone=" + user.getCustomPhone() + "&password=" + user.getPassword() + "&uuid=" + user.getUuid());
                startActivity(hlpj);
            }
        } else {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 101);
        }
    }


    @Override
    protected void onPageSelected(boolean firstTime) {
        super.onPageSelected(firstTime);
        location();
    }

    /**
     * Starts the client only when it is stopped, so repeated calls during one pending fix do not
     * start it twice.
     */
    private void location() {
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
        } else {
            initLocation();
            locationClient.start();
        }
    }

    /**
     * Logged-in users without a default patient must create one first; logged-out users go
     * straight to the booking detail screen with a fixed expertise id and name.
     */
    private void notice() {
        User user = App.me().getLoginUser();
        if (user != null) {
            if (App.me().getDePat() == null) {
                neworder();
            } else {
                //传参
                Intent intent = new Intent(getActivity(), BookInfoselActivity.class);
                intent.putExtra("expId", "4028816a53e5a5c50153ea5ebf720012");
                intent.putExtra("expertisename", "善终关怀");
                startActivityForResult(intent, BookInfoselActivity.REQUEST_CODE);
            }
        } else {
            Intent intent = new Intent(getActivity(), BookInfoselActivity.class);
            intent.putExtra("expId", "4028816a53e5a5c50153ea5ebf720012");
            intent.putExtra("expertisename", "善终关怀");
            startActivityForResult(intent, BookInfoselActivity.REQUEST_CODE);
        }
    }

    private void serve() {
        // Sends the last stored coordinates, or the preference defaults if no fix has been saved
        // yet.
        Intent intent = new Intent(getActivity(), NurseMapActivity.class);
        intent.putExtra("address_lat", lat);
        intent.putExtra("address_lon", lng);
        startActivity(intent);
    }

    private void city() {
        Intent intent = new Intent(getActivity(), SwitchCityActivity.class);
        startActivityForResult(intent, 441);
    }

    /**
     * Only logged-out users or type 1 users may switch city. The toast and the saved "sys_city"
     * name depend on setCityCode returning true, but the city status request is sent even when
     * that returns false.
     */
    private void selectCity(String cityName, int cityCode) {
        User user = App.me().getLoginUser();
        if ((user != null && user.getType() == 1) || user == null) {
            if (App.me().setCityCode(cityCode)) {
                App.me().toast("切换到" + cityName);
                if (city != null) {
                    city.setText(cityName);
                    SharedPreferences sharedPreferences = App.me().getSharedPreferences("sys_city", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("city", cityName);
                    editor.commit();
                }
            }
            if (findCityStatusApi != null) {
                findCityStatusApi.findCityStatus(cityCode);
            }
        }
    }


    /**
     * Same gating as notice(): a logged-in user with no default patient goes to patient creation,
     * others open BookingActivity with request code 1622.
     */
    private void order() {
        User user = App.me().getLoginUser();
        if (user != null) {
            if (App.me().getDePat() == null) {
                neworder();
            } else {
                Intent intent = new Intent(getActivity(), BookingActivity.class);
                startActivityForResult(intent, 1622);
            }
        } else {
            Intent intent = new Intent(getActivity(), BookingActivity.class);
            startActivityForResult(intent, 1622);
        }
    }

    /**
     * Passes 0 as the order cid and expects the chosen patient back under
     * BookorderActivity.REQUEST_CODE.
     */
    private void neworder() {
        Intent intent = new Intent(getActivity(), BookorderActivity.class);
        intent.putExtra("book_order_cid", 0);
        startActivityForResult(intent, BookorderActivity.REQUEST_CODE);
    }

    private void news() {
        // Opening the news list clears the unread marker that showRedball() sets.
        redball.setVisibility(View.GONE);
        startActivity(new Intent(getActivity(), NewsListActivity.class));
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The GPS, cache, offline and network location types count as a fix; any other type is
        // logged and App.initGPS is asked to handle it.
        switch (bdLocation.getLocType()) {
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeCacheLocation:
            case BDLocation.TypeOffLineLocation:
            case BDLocation.TypeNetWorkLocation:
                try {
                    //把定位到的经纬度记下来
                    String cityName = bdLocation.getCity();
                    // Only positive coordinates are saved, so a fix at 0,0 or in negative
                    // hemispheres leaves the stored values unchanged.
                    if (bdLocation != null && bdLocation.getLatitude() > 0 && bdLocation.getLongitude() > 0) {
                        SharedPreferences sharedPreferences = App.me().getSharedPreferences("sys_city", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        float mlat = (float) bdLocation.getLatitude();
                        float mlng = (float) bdLocation.getLongitude();
                        List<Float> list = new ArrayList<Float>();
                        list.add(mlat);
                        list.add(mlng);

                        // The converted pair comes back as latitude at index 0 and longitude at
                        // index 1, matching the keys written below.
                        List<Float> listdata = mars2Baidu(list);
                        editor.putFloat("lat", listdata.get(0));
                        editor.putFloat("lng", listdata.get(1));
                        editor.commit();
                    }
                    // Reads the preferences back so the fields hold the new fix or, failing that,
                    // the last stored or default values.
                    SharedPreferences sharedPreferences = App.me().getSharedPreferences("sys_city", Context.MODE_PRIVATE);
                    lat = sharedPreferences.getFloat("lat", 22.270317f);
                    lng = sharedPreferences.getFloat("lng", 113.56381f);

                    // 按城市名查找城市代码
                    areaDb area = new areaDb(getActivity());
                    area.open();
                    Cursor cu = area.getall();
                    while (cu.moveToNext()) {
                        if (cu.getString(3) != null && cu.getString(3).equals(cityName)) {
                            selectCity(cityName, cu.getInt(2));
                        }
                    }
                    cu.close();
                    area.close();
                } catch (Exception e) {
                    LogUtil.e(HomeFragment.class, e.getMessage(), e);
                }
                break;
            default:
                LogUtil.d(HomeFragment.class, "定位失败：" + bdLocation.getLocType());
                if (getActivity() != null) {
                    App.me().initGPS(getActivity());
                }
                break;
        }
        // Stopping after each callback makes location fixes one-shot; location() must be called
        // again for a new fix.
        locationClient.stop();
    }

    /**
     * Expects latitude at index 0 and longitude at index 1. It converts the point to polar form,
     * nudges the radius by at most 0.00002 and the angle by at most 0.000003 radians using
     * 3000-times-scaled sine and cosine terms, then shifts the result by 0.0065 in longitude and
     * 0.006 in latitude. The output keeps the same latitude-then-longitude order, and the
     * arithmetic is done in float.
     */
    public static List<Float> mars2Baidu(List<Float> list) {
        List<Float> converted = new ArrayList();
        float x = list.get(1), y = list.get(0);
        float z = (float) (Math.sqrt(x * x + y * y) + 0.00002D * Math.sin(y * Math.PI * 3000D / 180D));
        float theta = (float) (Math.atan2(y, x) + 0.000003D * Math.cos(x * Math.PI * 3000D / 180D));
        float longitude = (float) (z * Math.cos(theta) + 0.0065D);
        float latitude = (float) (z * Math.sin(theta) + 0.006D);
        converted.add(latitude);
        converted.add(longitude);
        return converted;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // A refresh reloads three things together; the spinner stops only when the banner request
        // finishes in BannerApi.onFinished.
        initUserInfo(App.me().getLoginUser());
        bannerApi.getBannerPic();
        location();
    }

    @Override
    public void onBannerClick(View v, ArrayList<Banner> items, Banner current) {
        // The banner id taken from the image file name is sent as the news id, serialized to JSON
        // under the "json" extra.
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        News news = new News();
        news.setNewsId(current.getId());
        intent.putExtra("json", JSON.toJSONString(news));
        startActivity(intent);
    }

    /**
     * Posts the user's uuid to the order endpoint; on success opens the returned order with a
     * refresh flag, on state "0001" asks for login, and in every case toasts the server message.
     */
    private class OrderApi extends HttpUtil {

        private final String uuid;

        private OrderApi(Context context, String uuid) {
            super(context);
            this.uuid = uuid;
        }

        private void book() {
            send(HttpRequest.HttpMethod.POST, "custom/orderBill.xhtml",
                    "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                CustomOrder customOrder = JSON.parseObject(resultInfo,
                        CustomOrder.class);
                if (customOrder != null) {
                    Intent intent = new Intent(getActivity(), CustomOrderActivity.class);
                    intent.putExtra("order_id", customOrder.getOrder_id());
                    intent.putExtra("refresh", true);
                    startActivityForResult(intent, 0x24d);
                }
            } else if ("0001".equals(apiMsg.getState())) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), LoginActivity.REQUEST_CODE);
            } else if ("0019".endsWith(apiMsg.getState())) {
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onPageSelected(1);
                }
            }
            App.me().toast(apiMsg.getMessage());
        }
    }

    /**
     * Fetches the banner URLs as a JSON string array and rebuilds the carousel from them; a failed
     * request shows the server message.
     */
    private class BannerApi extends HttpUtil {

        private void getBannerPic() {
            send(HttpRequest.HttpMethod.POST, "newsContent/getBannerPic.xhtml");
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                List<String> urls = JSON.parseArray(resultInfo, String.class);
                // A null parse result leaves the current banners in place.
                if (urls != null) {
                    initBanners(urls);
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
     * Reports the status of the chosen city code; its only effect is a toast with the server
     * message.
     */
    private class FindCityStatusApi extends HttpUtil {

        private void findCityStatus(int cityCode) {
            send(HttpRequest.HttpMethod.POST, "city/findCityStatus.xhtml",
                    "city_code", cityCode);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            App.me().toast(apiMsg.getMessage());
        }
    }

}
