/*
 * Runs API calls. send form-encodes the key/value pairs on the calling thread, then does the HTTP
 * request and the JSON parse into ApiMsg on a shared cached thread pool. It posts back to the main
 * looper, where the dialog is closed, onSuccess or onFailure runs, and onFinished follows. Each
 * instance numbers its calls in sent, so an answer older than the instance's latest send is
 * dropped along with all its callbacks. getDomain, getUrl and getImageUrl build addresses that
 * system properties can redirect.
 */
package com.yj.nurse.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接口请求: 参数以键值对传入 send, 在后台线程请求服务器, 结果在主线程回调 onSuccess / onFailure, 最后 onFinished。
 * 以 Context 构造时显示进度框, 直到应答或 hideDialog()。同一对象再次 send 时, 只回调最新的一次。
 * 服务器地址为 Constant.DOMAIN, 可由系统属性 "nurse.domain" 改写。
 */
public abstract class HttpUtil {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Context mContext;
    private ProgressDialog mDialog;
    // 已发出的请求数, 应答时不是最新的则丢弃
    private int sent;

    public HttpUtil() {
    }

    public HttpUtil(Context context) {
        mContext = context;
    }

    public static String getDomain() {
        String domain = System.getProperty("nurse.domain", Constant.DOMAIN);
        // Adds a trailing slash when missing, so "x" becomes "x/" and paths given to send and
        // getImageUrl join without one.
        return domain.endsWith("/") ? domain : domain + "/";
    }

    /** 代码中的固定地址, 可由系统属性 property 改写 (测试时指向本机) */
    public static String getUrl(String property, String url) {
        return System.getProperty(property, url);
    }

    /** 服务器上的相对路径转为完整地址 */
    public static String getImageUrl(String path) {
        // Empty input and the literal text "null" both give null.
        if (path == null || path.length() == 0 || path.equals("null")) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A leading slash is dropped because getDomain already ends with one: "/img/a.png" becomes
        // the domain followed by "img/a.png".
        return getDomain() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * @param params 依次为 key1, value1, key2, value2 ...
     */
    public void send(final HttpRequest.HttpMethod method, final String path, Object... params) {
        final StringBuilder form = new StringBuilder();
        try {
            // The test i + 1 < length drops a trailing key that has no value. Keys go through
            // String.valueOf and null values become empty. For example, ("name", "张三", "n", 2)
            // gives name=%E5%BC%A0%E4%B8%89&n=2.
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(String.valueOf(params[i]), "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        // The dialog needs a live Activity window, so a plain Context or a finishing Activity gets
        // none. Hiding first keeps one dialog for this instance when sends overlap.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            hideDialog();
            mDialog = ProgressDialog.show(mContext, null, "请稍候...", true, true);
        }
        // call fixes this request's number. The main-thread check below compares it with sent,
        // which any later send on this instance has raised.
        final int call = ++sent;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                ApiMsg msg = null;
                Exception error = null;
                try {
                    // Network errors, non-200 codes and unparsable JSON all land in error, so each
                    // of them reaches onFailure with the network message.
                    msg = JSON.parseObject(request(method, getDomain() + path, form.toString()), ApiMsg.class);
                } catch (Exception e) {
                    error = e;
                }
                final ApiMsg result = msg;
                final Exception failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer send is pending, so this answer is ignored, and the newer
                        // answer's hideDialog closes the dialog.
                        if (call != sent) {
                            return;
                        }
                        hideDialog();
                        try {
                            if (failure != null) {
                                onFailure(failure, "网络连接失败,请重试");
                            } else {
                                onSuccess(result);
                            }
                        } catch (Exception e) {
                            // An exception thrown from onSuccess, such as a JSONException while
                            // reading the answer, is reported as a parse failure, and onFinished
                            // still runs after it.
                            onFailure(e, "数据解析失败");
                        }
                        onFinished();
                    }
                });
            }
        });
    }

    private static String request(HttpRequest.HttpMethod method, String url, String form) throws Exception {
        boolean get = method == HttpRequest.HttpMethod.GET;
        // GET carries the form in the query string, appended only when it is non-empty. Any other
        // method is sent as POST with the form as the body.
        HttpURLConnection conn = (HttpURLConnection) new URL(get && form.length() > 0 ? url + "?" + form : url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(get ? "GET" : "POST");
        if (!get) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // Any status other than 200 is thrown and becomes a failure without the body being read.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The whole body, read to the end of the stream, is decoded as UTF-8.
        return bytes.toString("UTF-8");
    }

    public void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when already dismissed, so a later hideDialog does nothing.
        mDialog = null;
    }

    public abstract void onSuccess(ApiMsg apiMsg) throws JSONException;

    /** 默认提示失败原因 */
    public void onFailure(Exception e, String message) {
        // Shows the message as a toast through App.me().
        App.me().toast(message);
    }

    /** 成功或失败之后调用 */
    public void onFinished() {
    }
}
