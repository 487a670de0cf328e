/*
 * Builds the account page: it shows or hides the login control and menu rows by login state and
 * user type, and routes each tap to an activity or to the login screen. onResume redraws from
 * App.me().getLoginUser(). After a successful login, onActivityResult branches by type: type 2
 * users have their service times fetched by NurseTimeApi, and type 1 users are sent to page 0 and
 * then on to booking. LogoutApi clears the stored user and returns the page to its logged-out
 * state. The BookorderActivity result saves a default patient that the next type 1 login uses.
 */
package com.yj.nurse.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.AboutActivity;
import com.yj.nurse.controller.activity.BookNameListActivity;
import com.yj.nurse.controller.activity.BookingActivity;
import com.yj.nurse.controller.activity.BookorderActivity;
import com.yj.nurse.controller.activity.CouponActivity;
import com.yj.nurse.controller.activity.CustomInfoActivity;
import com.yj.nurse.controller.activity.FeedbackActivity;
import com.yj.nurse.controller.activity.GeneraLincomeActivity;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.activity.NurseInfoActivity;
import com.yj.nurse.controller.activity.NurseShareActivity;
import com.yj.nurse.controller.activity.RegAgreementActivity;
import com.yj.nurse.controller.activity.RegHelpExplainActivity;
import com.yj.nurse.controller.activity.ShareActivity;
import com.yj.nurse.controller.activity.TimeListActivity;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Patient;
import com.yj.nurse.model.Time;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

import java.util.List;

public class UserFragment extends PagerFragment implements View.OnClickListener {

    /**
     * Visible only while logged out, labelled as a login button; when a user is logged in it is
     * hidden.
     */
    private TextView logout;
    private LinearLayout infoFrame;
    private LinearLayout serveFrame;
    private LinearLayout patientFrame;
    private LinearLayout help_explain;
    private LinearLayout CouponFrame;
    private LinearLayout opinionFrame;
    private LinearLayout agreementFrame;
    private LinearLayout aboutFrame;
    private LinearLayout share;
    private ImageButton phone;
    /**
     * user_news and share_news are badges for the coupon and share rows; they are display-only and
     * get no click listener.
     */
    private ImageView user_news;
    private ImageView share_news;
    /**
     * Both API helpers are created in onViewCreated, so onActivityResult checks nurseTimeApi for
     * null in case a result arrives before the view exists.
     */
    private NurseTimeApi nurseTimeApi;
    private LogoutApi logoutApi;
    private Handler handler = new Handler();

    private void assignViews(View root) {
        logout = root.findViewById(R.id.logout);
        infoFrame = root.findViewById(R.id.infoFrame);
        serveFrame = root.findViewById(R.id.serveFrame);
        help_explain = root.findViewById(R.id.help_explain);
        patientFrame = root.findViewById(R.id.patientFrame);
        CouponFrame = root.findViewById(R.id.CouponFrame);
        opinionFrame = root.findViewById(R.id.opinionFrame);
        agreementFrame = root.findViewById(R.id.agreementFrame);
        aboutFrame = root.findViewById(R.id.aboutFrame);
        share = root.findViewById(R.id.share);
        phone = root.findViewById(R.id.phone);
        user_news = root.findViewById(R.id.user_news);
        share_news = root.findViewById(R.id.share_news);
    }

    private void initViews() {
        // Each view in this array must have been found by assignViews, because setOnClickListener
        // is called on each one without a null check.
        for (View view : new View[]{logout, infoFrame, serveFrame, phone
                , help_explain, CouponFrame, share, patientFrame, opinionFrame
                , agreementFrame, aboutFrame}) {
            view.setOnClickListener(this);
        }
    }

    private void initUserInfo(User user) {
        // A null user gives the logged-out layout; callers pass null on purpose to force that
        // layout even while a user is still stored.
        boolean isLogin = (user != null);
        if (logout != null) {
            if (isLogin) {
                logout.setVisibility(View.GONE);
                phone.setVisibility(View.VISIBLE);
            } else {
                logout.setVisibility(View.VISIBLE);
                logout.setText("登录");
                phone.setVisibility(View.GONE);
            }
        }

        // Each badge is shown while isFirst returns true for its key.
        if (App.me().isFirst("Coupon")) {
            user_news.setVisibility(View.VISIBLE);
        } else {
            user_news.setVisibility(View.GONE);
        }

        if (App.me().isFirst("Share")) {
            share_news.setVisibility(View.VISIBLE);
        } else {
            share_news.setVisibility(View.GONE);
        }

        if (serveFrame != null && patientFrame != null) {
            // Only type 2 gets the service-time row; type 1, any other type and logged-out users
            // get the patient row. Example: a logged-in type 1 user sees patientFrame and no
            // serveFrame.
            if (isLogin && user.getType() == 2) {
                serveFrame.setVisibility(View.VISIBLE);
                patientFrame.setVisibility(View.GONE);
            } else {
                serveFrame.setVisibility(View.GONE);
                patientFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nurseTimeApi = new NurseTimeApi(getActivity());
        logoutApi = new LogoutApi(getActivity());
        assignViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state can change in other activities while this page is hidden, so it is re-read
        // on each resume instead of only once.
        initUserInfo(App.me().getLoginUser());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from LoginActivity counts as a login; a cancelled login leaves the page
        // as it is.
        if (requestCode == LoginActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            User user = App.me().getLoginUser();
            if (user != null && user.getType() == 2 && nurseTimeApi != null) {
                nurseTimeApi.list(user.getUuid());
            } else if (user != null && user.getType() == 1) {
                Activity activity = getActivity();
                // The page switch runs only when the host activity is a MainActivity; otherwise
                // the booking flow below still starts.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onPageSelected(0);
                }
                // With a default patient already stored, booking opens directly; otherwise
                // neworder lets the user pick a patient first, and its result is handled in the
                // last branch.
                if (App.me().getDePat() != null) {
                    Intent intent = new Intent(App.me(), BookingActivity.class);
                    this.startActivityForResult(intent, BookingActivity.REQUEST_CODE);
                } else {
                    neworder();
                }
            }
        } else if (requestCode == CustomInfoActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // A successful profile edit is followed by a fresh login: the page is drawn logged out
            // and LoginActivity is opened.
            initUserInfo(null);
            login();
        } else if (requestCode == NurseInfoActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            initUserInfo(null);
            login();
        } else if (requestCode == BookorderActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK && data != null) {
            // Both extras are copied into a new Patient even if one of them is missing; the stored
            // patient lets the next type 1 login skip straight to BookingActivity.
            String patient_name = data.getStringExtra("name");
            String patient_id = data.getStringExtra("id");
            Patient dePat = new Patient();
            dePat.setId(patient_id);
            dePat.setName(patient_name);
            App.me().setDePat(dePat);
        }
    }

    @Override
    public void onClick(View v) {
        User user = App.me().getLoginUser();
        // Logged out, rows that need an account (info, service, patient, coupon, opinion) open
        // login, while phone, help, agreement, about and share still work; share itself falls back
        // to login when no user is stored.
        if (user == null) {
            switch (v.getId()) {
                case R.id.logout:
                    login();
                    break;
                case R.id.infoFrame:
                case R.id.serveFrame:
                case R.id.patientFrame:
                case R.id.CouponFrame:
                case R.id.opinionFrame:
                    login();
                    break;
                case R.id.phone:
                    App.me().call(getActivity());
                    break;
                case R.id.help_explain:
                    help_explain();
                    break;
                case R.id.agreementFrame:
                    agreement();
                    break;
                case R.id.aboutFrame:
                    about();
                    break;
                case R.id.share:
                    share();
                    break;
            }
        } else {
            // Logged in, each row opens its own screen; logout is reachable here only while the
            // logout view is visible.
            switch (v.getId()) {
                case R.id.logout:
                    logout(user);
                    break;
                case R.id.infoFrame:
                    info(user);
                    break;
                case R.id.serveFrame:
                    serve();
                    break;
                case R.id.patientFrame:
                    patient();
                    break;
                case R.id.CouponFrame:
                    coupon();
                    break;
                case R.id.opinionFrame:
                    opinion();
                    break;
                case R.id.phone:
                    App.me().call(getActivity());
                    break;
                case R.id.help_explain:
                    help_explain();
                    break;
                case R.id.agreementFrame:
                    agreement();
                    break;
                case R.id.aboutFrame:
                    about();
                    break;
                case R.id.share:
                    share();
                    break;
            }
        }
    }

    private void share() {
        // The user is read again here instead of being passed in, because share is also reached
        // from the logged-out branch.
        User user = App.me().getLoginUser();
        if (user != null) {
            if (user.getType() == 1) {
                startActivity(new Intent(getActivity(), ShareActivity.class));
            } else {
                startActivity(new Intent(getActivity(), NurseShareActivity.class));
            }
        } else {
            startActivityForResult(new Intent(App.me()
                    .getApplicationContext(), LoginActivity.class)
                    , LoginActivity.REQUEST_CODE);
        }
    }

    private void neworder() {
        Intent intent = new Intent(getActivity(), BookorderActivity.class);
        // book_order_cid is sent as 0 when a booking order is started from this page.
        intent.putExtra("book_order_cid", 0);
        startActivityForResult(intent, BookorderActivity.REQUEST_CODE);
    }

    private void help_explain() {
        startActivity(new Intent(getActivity(), RegHelpExplainActivity.class));
    }

    private void agreement() {
        startActivity(new Intent(getActivity(), RegAgreementActivity.class));
    }

    private void about() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    private void opinion() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    private void coupon() {
        // getLoginUser is not null-checked here; coupon is reached only from the logged-in branch
        // of onClick. Type 2 opens GeneraLincomeActivity and every other type opens
        // CouponActivity.
        startActivity(new Intent(App.me().getApplicationContext(), App.me().getLoginUser().getType() == 2 ? GeneraLincomeActivity.class : CouponActivity.class));

    }

    private void patient() {
        Intent intent = new Intent(App.me().getApplicationContext(), BookNameListActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void serve() {
        startActivity(new Intent(getActivity(), TimeListActivity.class));
    }

    private void info(User user) {
        // Types other than 1 and 2 open nothing.
        switch (user.getType()) {
            case 1:

                startActivityForResult(new Intent(getActivity(), CustomInfoActivity.class)
                        , CustomInfoActivity.REQUEST_CODE);
                break;
            case 2:
                startActivityForResult(new Intent(getActivity(), NurseInfoActivity.class)
                        , NurseInfoActivity.REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    private void logout(User user) {
        logoutApi.logout(user.getUuid());
    }

    private void login() {
        startActivityForResult(new Intent(getActivity(), LoginActivity.class)
                , LoginActivity.REQUEST_CODE);
    }

    private class LogoutApi extends HttpUtil {
        private LogoutApi(Context context) {
            super(context);
        }

        private void logout(String uuid) {
            send(HttpRequest.HttpMethod.POST, "phonelogin/loginOut.xhtml", "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // Order matters: the user is cleared before the push service is rebound and the page
            // redrawn, so each step sees the logged-out state before login is reopened and the
            // server message shown.
            App.me().setUser(null);
            App.me().bindPushService();
            App.me().resetNoPrompt();
            initUserInfo(null);
            login();
            App.me().toast(apiMsg.getMessage());
        }
    }

    private class NurseTimeApi extends HttpUtil {
        private NurseTimeApi(Context context) {
            super(context);
        }

        private void list(String uuid) {
            send(HttpRequest.HttpMethod.POST, "nurse/nurseTimeList.xhtml", "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // Nothing happens when the request fails or the result parses to null, so the user
            // stays on the current page.
            if (apiMsg.isSuccess()) {
                String json = apiMsg.getResultInfo();
                List<Time> times = JSON.parseArray(json, Time.class);
                if (times != null) {
                    // a service time counts as set once it has an address
                    boolean setting = false;
                    for (Time t : times) {
                        // A service time counts as set only when its address is neither null nor
                        // the literal string "null".
                        if (t != null && t.getAddress() != null && !t.getAddress().equals("null")) {
                            setting = true;
                            break;
                        }
                    }
                    if (!setting) {
                        // The response arrives later, so the fragment's view may already be gone;
                        // in that case the prompt is skipped entirely.
                        final View view = getView();
                        if (view != null) {
                            // After 2000 ms the user is asked to set service times and
                            // TimeListActivity is opened.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    App.me().toast("请设置服务时间");
                                    serve();
                                }
                            }, 2000);
                        }
                        return;
                    }
                    // At least one time with an address sends a type 2 user to page 1 of
                    // MainActivity, if that is the host.
                    final View view = getView();
                    if (view != null) {
                        Activity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).onPageSelected(1);
                        }
                    }
                }
            }
        }
    }
}
