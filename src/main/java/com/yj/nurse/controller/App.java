/*
 * Holds the process-wide application object that other classes reach through the static me(), and
 * keeps login state and small preferences in the private SharedPreferences file "app". The
 * logged-in user is read once from stored JSON in onCreate and then cached in a field. The default
 * patient, patient count, city code, finished-order marker and prompt flags are read from and
 * written to the preferences on every call. The WeChat-pay flag and coupon list live only in
 * memory and are lost when the process ends, and setUser(null) also clears the stored default
 * patient.
 */
package com.yj.nurse.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.yj.nurse.model.Coupon;
import com.yj.nurse.model.Patient;
import com.yj.nurse.model.User;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 应用: 登录用户、默认就诊人、城市和各种提示标记，保存在 SharedPreferences "app" 中
 */
public class App extends Application {

    /** 客服电话 */
    public static final String HOTLINE = "4000000000";

    /**
     * Set in onCreate, so me() returns null before the application object has been created.
     */
    private static App me;
    private SharedPreferences sp;
    private User user;
    private boolean wxpay_flag;
    private List<Coupon> couponList = new ArrayList<>();

    public static App me() {
        return me;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        me = this;
        sp = getSharedPreferences("app", Context.MODE_PRIVATE);
        // A missing "user" entry means nobody is logged in, so the cached user stays null.
        String json = sp.getString("user", null);
        user = json == null ? null : JSON.parseObject(json, User.class);
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posting through the given handler lets code on another thread have the toast shown on the
     * handler's thread.
     */
    public void toast(final String text, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast(text);
            }
        });
    }

    public User getLoginUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // The field is updated first, so getLoginUser sees the change at once while apply() writes
        // in the background; putting null removes the key, so the next start reads no user.
        sp.edit().putString("user", user == null ? null : JSON.toJSONString(user)).apply();
        // Logging out also drops the default patient, so the next user does not inherit it.
        if (user == null) {
            setDePat(null);
        }
    }

    /** 推送: 没有推送服务, 登录状态改变时无事可做 */
    public void bindPushService() {
    }

    /** 默认就诊人 */
    public Patient getDePat() {
        // Parsed afresh from JSON on each call, so changes to the returned Patient are not kept
        // until it is passed to setDePat.
        String json = sp.getString("dePat", null);
        return json == null ? null : JSON.parseObject(json, Patient.class);
    }

    public void setDePat(Patient patient) {
        sp.edit().putString("dePat", patient == null ? null : JSON.toJSONString(patient)).apply();
    }

    public int getPatient_size() {
        return sp.getInt("patient_size", 0);
    }

    public void setPatient_size(int size) {
        sp.edit().putInt("patient_size", size).apply();
    }

    /** 就诊人列表为空 */
    public void clearPatients() {
        setDePat(null);
        setPatient_size(0);
    }

    public String getFinished_order() {
        return sp.getString("finished_order", null);
    }

    public void setFinished_order(String finished_order) {
        sp.edit().putString("finished_order", finished_order).apply();
    }

    public boolean isWxpay_flag() {
        return wxpay_flag;
    }

    public void setWxpay_flag(boolean wxpay_flag) {
        this.wxpay_flag = wxpay_flag;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(JSONArray array) {
        // Replaces the whole list by serializing the org.json array to text and parsing it with
        // fastjson into Coupon objects.
        couponList = JSON.parseArray(array.toString(), Coupon.class);
    }

    public int getCityCode() {
        return sp.getInt("city_code", 0);
    }

    /** @return 城市是否改变 */
    public boolean setCityCode(int cityCode) {
        // Returning false when the code is unchanged lets callers skip reloading; with nothing
        // stored the code reads 0, so setting 0 on a fresh install returns false.
        if (cityCode == getCityCode()) {
            return false;
        }
        sp.edit().putInt("city_code", cityCode).apply();
        return true;
    }

    public boolean isFirst(String key) {
        // Stored as "first_" plus the key and defaulting to true, so each key reports first use
        // until setFirst is called once for it.
        return sp.getBoolean("first_" + key, true);
    }

    public void setFirst(String key) {
        sp.edit().putBoolean("first_" + key, false).apply();
    }

    public int getNoPrompt() {
        return sp.getInt("noPrompt", 0);
    }

    public void setNoPrompt(int noPrompt) {
        sp.edit().putInt("noPrompt", noPrompt).apply();
    }

    public int getNoPrompt1() {
        return sp.getInt("noPrompt1", 0);
    }

    public void setNoPrompt1(int noPrompt1) {
        sp.edit().putInt("noPrompt1", noPrompt1).apply();
    }

    /** 退出登录时重新显示提示 */
    public void resetNoPrompt() {
        setNoPrompt(0);
        setNoPrompt1(0);
    }

    /** 拨打客服电话 */
    public void call(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HOTLINE)));
    }

    /** 定位失败时, GPS 未打开则提示去设置 */
    public void initGPS(final Activity activity) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // No dialog when GPS is already on or when the activity is finishing, so nothing is
        // attached to a screen that is going away.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage("请打开GPS定位")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 服务开始前的倒计时
     * @param dateTime "预约日期 时间", 如 "2026-12-20 09:30"
     * @return 已过时返回 null
     */
    public String getFormatedDateTime(String dateTime) throws Exception {
        // The input must match the pattern down to minutes; otherwise parse throws a
        // ParseException, which is passed to the caller.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(dateTime);
        // Whole minutes from now to the appointment, truncated by integer division: a start 150
        // minutes and 40 seconds ahead gives 150.
        long minutes = (date.getTime() - System.currentTimeMillis()) / 60000;
        if (minutes < 0) {
            return null;
        }
        // For 150 minutes this gives 2 hours and 30 minutes, "距服务开始2小时30分".
        return String.format(Locale.CHINA, "距服务开始%d小时%d分", minutes / 60, minutes % 60);
    }
}
