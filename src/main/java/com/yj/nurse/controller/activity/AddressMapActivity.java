/*
 * Lets the user pick an address on a map and returns its text and coordinates to the caller. The
 * map first centres on the coordinates passed in the intent, or on city coordinates saved in
 * preferences; with no usable coordinates, the first device location fix fills the address. Each
 * pan or zoom reverse-geocodes the map centre into the text field, and a search geocodes the typed
 * text within the saved city and moves the map there. The text is kept in addressText and its
 * coordinates in the address field's tag, and ok returns that pair with RESULT_OK. The isupdate
 * flag makes the reverse geocode that follows a search skip once, so the typed text is not
 * overwritten.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;

public class AddressMapActivity extends Activity implements View.OnClickListener, BDLocationListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {
	public final static String FLAG = "flag";
	/**
	 * The request and result keys use the same strings, so a caller reads the result under the
	 * names it sent.
	 */
	public final static String REQUEST_ADDRESS = "address";
	public final static String REQUEST_LAT = "lat";
	public final static String REQUEST_LON = "lon";
	public final static String RESULT_ADDRESS = "address";
	public final static String RESULT_LAT = "lat";
	public final static String RESULT_LON = "lon";
	public static final int REQUEST_CODE = 742;

	private ImageView back;
	private TextView ok;
	private MapView mapView;
	private EditText address;
	private Button search;
	private ImageButton location;

	private BaiduMap baiduMap;
	private LocationClient locationClient;
	/**
	 * Last accepted fix, kept so the location button can apply it at once instead of waiting for
	 * the next one.
	 */
	private BDLocation bdLocation;
	/**
	 * Reverse geocoding of the map centre; its results go to this activity's own callbacks, while
	 * searchGeoCoder has a separate listener.
	 */
	private GeoCoder geoCoder;
	private GeoCoder searchGeoCoder;
	/**
	 * isUpdateBdLocation decides whether the next location fix overwrites the address field;
	 * onReceiveLocation clears it after every callback.
	 */
	private boolean isUpdateBdLocation, flag;
	/**
	 * The address ok returns, set from a location fix, a reverse geocode result or trimmed search
	 * text.
	 */
	private String addressText;
	/**
	 * When false, the next reverse-geocode result is dropped once and the flag turns true again.
	 */
	private boolean isupdate = true;

	private void assignViews() {
		back = findViewById(R.id.back);
		ok = findViewById(R.id.ok);
		mapView = findViewById(R.id.mapView);
		address = findViewById(R.id.address);
		search = findViewById(R.id.search);
		location = findViewById(R.id.location);

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cleared before searching because moving the map to the found place causes a
				// reverse geocode that would replace the typed text.
				isupdate = false;
				GeoCodeOption op = new GeoCodeOption();
				// The city comes from the "sys_city" preferences, falling back to the default name
				// when none is saved.
				SharedPreferences sp = getSharedPreferences("sys_city", Context.MODE_PRIVATE);
				op.city(sp.getString("city", "珠海"));
				op.address(address.getText().toString());
				searchGeoCoder.geocode(op);
			}
		});

		address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					isupdate = false;
					GeoCodeOption op = new GeoCodeOption();
					SharedPreferences sp = getSharedPreferences("sys_city", Context.MODE_PRIVATE);
					op.city(sp.getString("city", "珠海"));
					op.address(address.getText().toString());
					searchGeoCoder.geocode(op);
					break;
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}

	private void initViews() {
		View[] views = { back, ok, location };
		for (View view : views) {
			view.setOnClickListener(this);
		}

		// 隐藏指南针、放缩控件
		mapView.removeViewAt(1);
		mapView.removeViewAt(2);
		mapView.showZoomControls(false);

		baiduMap = mapView.getMap();
		baiduMap.setOnMapStatusChangeListener(this);
		// Turns on the my-location layer that onReceiveLocation feeds through setMyLocationData.
		baiduMap.setMyLocationEnabled(true);
	}

	private void initLocation() {
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(this);

		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		locationClientOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		// With a 5000 ms span the client keeps delivering fixes to onReceiveLocation while it
		// runs.
		locationClientOption.setScanSpan(5000);// 设置发起定位请求的间隔，单位ms
		locationClientOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		locationClientOption.setAddrType("all");// 返回的定位结果含地址信息
		locationClientOption.setOpenGps(true);// 设置是否打开GPS
		locationClient.setLocOption(locationClientOption);

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	private boolean initAddress(String addressStr, double lon, double lat) {
		// Coordinates count only when both are non-zero; for example lat 22.27 with lon 0 falls
		// back to the saved city point or its default values. The return value tells onCreate
		// whether the intent's coordinates were used.
		boolean result = lon != 0 && lat != 0;
		LatLng latLng;
		if (result) {
			latLng = new LatLng(lat, lon);
		} else {
			SharedPreferences sp = getSharedPreferences("sys_city", Context.MODE_PRIVATE);
			latLng = new LatLng(sp.getFloat("lat", 23.155014F), sp.getFloat("lng", 113.264050F));
		}

		address.setText(addressStr);
		addressText = addressStr;
		address.setSelection(address.length());
		address.setTag(latLng);
		// Jumps to zoom level 17 without animation, unlike the later moves.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 17));
		return result;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_map);

		assignViews();
		initViews();
		initSearchGeoCoder();
		initLocation();

		Intent intent = getIntent();
		String addressStr = intent.getStringExtra(REQUEST_ADDRESS);
		double lon = intent.getDoubleExtra(REQUEST_LON, 0),lat = intent.getDoubleExtra(REQUEST_LAT, 0);

		// Location is always started, but a fix overwrites the address only when the intent gave
		// no usable coordinates.
		location(!initAddress(addressStr, lon, lat));
	}

	private void location(boolean isUpdateBdLocation) {
		this.isUpdateBdLocation = isUpdateBdLocation;

		// The client starts only once; a stored fix is applied at once, otherwise the next
		// onReceiveLocation applies it because the flag is set.
		if (!locationClient.isStarted()) locationClient.start();
		if (isUpdateBdLocation && bdLocation != null) updateLocationData(bdLocation);
	}

	// 根据关键字地址查询坐标
	public void initSearchGeoCoder() {
		searchGeoCoder = GeoCoder.newInstance();
		searchGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// A result counts as found only when both coordinates are above zero; the map then
				// animates there and addressText takes the trimmed typed text.
				if (result.getLocation() != null && result.getLocation().latitude > 0 && result.getLocation().longitude > 0) {
					LatLng latLng = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
					addressText = address.getText().toString().trim();
					address.setSelection(address.length());
					address.setTag(latLng);
					moveTo(latLng);
				} else {
					// 地图没有移动, 下次拖动照常填地址
					isupdate = true;
				}
			}
		});
	}

	private void moveTo(LatLng latLng) {
		// Skips null and the (0, 0) point so the map does not jump to that spot.
		if (latLng != null && (latLng.latitude != 0 || latLng.longitude != 0)) {
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		}
	}

	private void updateLocationData(BDLocation bdLocation) {
		LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
		// Text, addressText and tag are set together so ok returns a matching pair.
		address.setText(bdLocation.getAddrStr());
		addressText = bdLocation.getAddrStr();
		address.setSelection(address.length());
		address.setTag(latLng);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			ok();
			break;
		case R.id.location:
			location(true);
			break;
		}
	}

	private void ok() {
		// An empty address blocks the result with a hint, and a missing tag returns without a
		// result.
		if (addressText == null || addressText.length() == 0) {
			App.me().toast("请拖动地图中心点选择地址");
			address.requestFocus();
			return;
		}

		LatLng latLng = (LatLng) address.getTag();
		if (latLng == null) return;

		Intent intent = new Intent();
		intent.putExtra(RESULT_ADDRESS, addressText);
		intent.putExtra(RESULT_LON, latLng.longitude);
		intent.putExtra(RESULT_LAT, latLng.latitude);
		// The result always carries FLAG as false.
		intent.putExtra(FLAG, false);
		flag = intent.getBooleanExtra(FLAG, false);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void onReceiveLocation(BDLocation bdLocation) {
		// The four listed fix types are accepted; any other type shows its code in a toast and
		// calls initGPS.
		switch (bdLocation.getLocType()) {
		case BDLocation.TypeGpsLocation: // 定位SDK内部生成的一种状态，表示“GPS定位结果”，通常出现在手机在平地行走时
		case BDLocation.TypeCacheLocation:// 定位缓存的结果
		case BDLocation.TypeOffLineLocation: // 离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果
		case BDLocation.TypeNetWorkLocation: // 表示“网络定位结果”，网络定位成功时通常都是这个返回参数
			this.bdLocation = bdLocation;

			MyLocationData locationData = new MyLocationData.Builder().accuracy(bdLocation.getRadius())
					.direction(bdLocation.getDirection()).latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
			baiduMap.setMyLocationData(locationData);
			if (isUpdateBdLocation) updateLocationData(bdLocation);
			break;
		default:
			App.me().toast("定位失败：" + bdLocation.getLocType());
			App.me().initGPS(this);
			break;
		}
		// Cleared after every callback, failures included, so only one fix after location(true)
		// fills the address; later periodic fixes only move the position marker.
		isUpdateBdLocation = false;
	}

	public void onMapStatusChangeStart(MapStatus mapStatus) {
	}

	public void onMapStatusChange(MapStatus mapStatus) {
	}

	/**
	 * Each pan or zoom ends with a reverse geocode of the map centre, answered in
	 * onGetReverseGeoCodeResult.
	 */
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		reverseGeoCodeOption.location(mapStatus.target);
		geoCoder.reverseGeoCode(reverseGeoCodeOption);
	}

	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		// Only one result is skipped after a search, because this branch sets isupdate back to
		// true.
		if (isupdate) {
			// 获取点击的坐标地址
			address.setText(reverseGeoCodeResult.getAddress());
			addressText = reverseGeoCodeResult.getAddress();
			address.setSelection(address.length());
			// The tag takes the location carried in the reverse-geocode result.
			address.setTag(reverseGeoCodeResult.getLocation());
		} else {
			isupdate = true;
		}
	}

	protected void onDestroy() {
		// Stops location updates and releases both geocoders and the location layer before the map
		// view is destroyed and super runs.
		locationClient.stop();
		locationClient.unRegisterLocationListener(this);
		geoCoder.destroy();
		searchGeoCoder.destroy();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		super.onDestroy();
	}
}
