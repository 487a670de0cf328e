/*
 * Shows the logged-in nurse's profile, loaded from the server, and lets the nurse change three
 * fields: nursing expertise, spoken languages and working years. onCreate lets only user type 2
 * stay, wires the views, then starts NurseInfoApi, whose onSuccess parses a NurseInfo and passes
 * it to initNurseInfo. Most views keep a display label as their text and the raw value (an id, a
 * code or a year count) as their tag. The picker results and submit read and write those tags.
 * LogoutApi and SaveNurseInfoApi post to the server and close the screen when their response
 * arrives.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.edmodo.cropper.CropImageActivity;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.NurseInfo;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NurseInfoActivity extends Activity implements View.OnClickListener {

    public static final int REQUEST_CODE = 985;

    private ImageView back;

    private EditText name;

    private TextView sex;

    private TextView phone;

    private TextView homeAddress;

    private ImageView photo;

    private EditText workName;

    private TextView job;

    private ImageView cer;

    private ImageView cer1;

    private ImageView cer2;

    private EditText id;

    private TextView workAddress;

    private RatingBar star;

    private LinearLayout cerFrame;
    private EditText work_time;
    private TextView nurse_expertise_name;

    private TextView speek;

    private Button submit;

    private Button changePassword;
    /**
     * Working years as last loaded from the server; also copied into the tag of work_time.
     */
    private int time;

    private ArrayList<NurseInfo> nurseInfos;

    /**
     * Profile most recently parsed from the nurseInfo response.
     */
    private NurseInfo nurseInfo;

    private LogoutApi logoutApi;//登出
    private TextView logout;
    private TextView department;
    private SaveNurseInfoApi saveNurseInfoApi;//保存

    private ImageView imageView;

    /**
     * Must run after setContentView, because every id is looked up in activity_nurse_info.
     */
    private void assignViews() {
        back = findViewById(R.id.back);
        name = findViewById(R.id.name);
        sex = findViewById(R.id.sex);
        phone = findViewById(R.id.phone);
        homeAddress = findViewById(R.id.homeAddress);
        photo = findViewById(R.id.photo);
        workName = findViewById(R.id.workName);
        job = findViewById(R.id.job);
        cer = findViewById(R.id.cer);
        cer1 = findViewById(R.id.cer1);
        cer2 = findViewById(R.id.cer2);
        id = findViewById(R.id.id);
        workAddress = findViewById(R.id.workAddress);
        star = findViewById(R.id.star);
        nurse_expertise_name = findViewById(R.id.nurse_expertise_name);
        cerFrame = findViewById(R.id.cerFrame);
        work_time = findViewById(R.id.work_time);
        speek = findViewById(R.id.speek);
        submit = findViewById(R.id.submit);
        changePassword = findViewById(R.id.changePassword);
        logout = findViewById(R.id.logout);
        department= findViewById(R.id.department);
    }

    /**
     * Only these six views get this activity as click listener, and a view missing from the layout
     * is skipped.
     */
    private void initViews(Bundle savedInstanceState) {
        View[] views = {back, changePassword, logout, nurse_expertise_name, submit, speek};
        for (View view : views) {
            if (view != null)
                view.setOnClickListener(this);
        }
    }

    /**
     * Checks for the digits 1, 2 and 3 anywhere in the code string and joins the matching labels
     * with "+" in that fixed order, whatever the input order. For example "3,1" gives the label
     * for 1, then "+", then the label for 3. An empty string gives an empty label, and language
     * must not be null.
     */
    private String getLanguageText(String language ) {
        StringBuffer sb = new StringBuffer();
        if (language.indexOf("1") != -1) {
            sb.append("普通话");
        }
        if (language.indexOf("2") != -1) {
            if (sb.length()>0) {
                sb.append("+粤语");
            }else {
                sb.append("粤语");
            }
        }
        if (language.indexOf("3") != -1) {
            if (sb.length()>0) {
                sb.append("+英语");
            }else {
                sb.append("英语");
            }
        }
        return sb.toString();
    }
    /**
     * Maps a year count to a range label by checking the upper bounds in turn. For example 7 fails
     * "<=6" and passes "<=9", so it gives "6-9年". 3 stops at the first range, 0 or a negative
     * value also gives "1-3年", and 21 gives "21年".
     */
    private String getWorkingYearsText(int time){
       return time<=3?"1-3年":
                time<=6?"3-6年":
                        time<=9?"6-9年":
                                time<=12?"9-12年":
                                        time<=15?"12-15年":
                                                time<=18?"15-18年":
                                                        time<=20?"18-20年":time+"年";
    }
    /**
     * Copies the profile into the views, setting each view's text to the readable label and its
     * tag to the raw value that submit or the pickers read back.
     */
    private void initNurseInfo(NurseInfo info) {

        nurse_expertise_name.setText(info.getNurse_expertise_name());
        nurse_expertise_name.setTag(info.getNurse_expertise_id());
        name.setText(info.getName());
        sex.setText(info.getSexText());
        sex.setTag(info.getSex());
        phone.setText(info.getPhone());
        homeAddress.setText(info.getHomePlace());
        // The tag keeps the coordinates next to the address text.
        homeAddress.setTag(new LatLng(info.getHomePlaceLat(),info.getHomePlaceLon()));
        time = info.getWorking_years();
        work_time.setText(getWorkingYearsText(time));
        work_time.setTag(time);
        // On the first press, while the field still shows a range label containing 年, the field
        // swaps in the raw year count from its tag and limits input to two characters. The nurse
        // then edits a plain number. Returning false lets the EditText still take focus and handle
        // the touch.
        work_time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (work_time.getText().toString().indexOf("年") != -1) {
                            work_time.setText(work_time.getTag().toString());
                            work_time.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                        }
                        break;
                }
                return false;
            }
        });
        String language=info.getLanguage();
        speek.setTag(info.getLanguage());
        speek.setText(getLanguageText(language));
        String photoUrl = HttpUtil.getImageUrl(info.getPhoto());
        // Setting the tag after the first load stops a later call from loading the photo again.
        if (photoUrl != null&& photo.getTag() == null) {
            Picasso.with(this).load(photoUrl).into(photo);
            photo.setTag(photoUrl);
        }
        workName.setText(info.getCompany());
        workAddress.setText(info.getWorkPlace());
        workAddress.setTag(new LatLng(info.getWorkPlaceLat(),info.getWorkPlaceLon()));
        HttpUtil.getImageUrl(info.getCertificate());
        // The certificate value is parsed as a JSON array of objects with certificate_url. Each
        // URL goes into the first of cer, cer1 and cer2 whose tag is still empty, so at most three
        // are shown and any more are dropped. A parse error, or a missing key, ends the loop, and
        // the remaining fields below are still filled.
        try {
            JSONArray jsonArray=new JSONArray(info.getCertificate());
            for (int i=0;i<jsonArray.length();i++){
                String s=jsonArray.getJSONObject(i).getString("certificate_url");
                if(s!=null) {
                    if (cer.getTag() == null) {
                        Picasso.with(this).load(s).into(cer);
                        cer.setTag(s);
                    } else if (cer1.getTag() == null) {
                        Picasso.with(this).load(s).into(cer1);
                        cer1.setTag(s);
                    } else if (cer2.getTag() == null) {
                        Picasso.with(this).load(s).into(cer2);
                        cer2.setTag(s);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        id.setText(info.getIdcard());
        job.setText(info.getJobText());
        job.setTag(info.getJobLevel());
        // Both null and empty office values show the placeholder text.
        if (info.getOffice()!=null && !info.getOffice().equals("")) {
            department.setText(info.getOffice());
        }else {
            department.setText("暂无填写");
        }
        star.setRating(info.getMark());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing user or any type other than 2 closes the screen before a layout is set.
        User user = App.me().getLoginUser();
        if (user == null || user.getType() != 2) {//这里是护士
            finish();
        } else {
            NurseInfoApi nurseInfoApi = new NurseInfoApi(this, user.getUuid());
            logoutApi = new LogoutApi(this);
            saveNurseInfoApi = new SaveNurseInfoApi(this);
            // The layout and views must be ready before the request starts, because its onSuccess
            // writes straight into them.
            setContentView(R.layout.activity_nurse_info);
            assignViews();
            initViews(savedInstanceState);
            nurseInfoApi.nurseInfo();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picker returns a display string and a raw value. The raw value goes into the tag,
        // which submit later sends. Results with other request codes, or that are not OK, change
        // nothing.
        if (requestCode == REQUEST_PRO_SKILL && resultCode == RESULT_OK) {
            nurse_expertise_name.setText(data.getStringExtra("pro_skillstr"));
            nurse_expertise_name.setTag(data.getStringExtra("pro_skill"));
        }else if (requestCode == REQUEST_SPEEK && resultCode == RESULT_OK) {
            speek.setText(data.getStringExtra("speekstr"));
            speek.setTag(data.getStringExtra("speek"));
        }
        Intent cropIntent=new Intent(this, CropImageActivity.class);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.changePassword:
                changePassword();
                break;
            case R.id.logout:
                logout(App.me().getLoginUser());
                break;
            case R.id.nurse_expertise_name:
                pro_skill();
                break;
            case R.id.speek:
                speek();
                break;

            case R.id.submit:
                submit();
                break;
        }
    }

    /**
     * Checks, in order, that expertise and language tags are set and that working years is not
     * empty. For working years, if the field still shows a range label, it sends the tag. For
     * example a loaded 7 shows "6-9年" and sends "7" if untouched. Otherwise it sends the typed
     * text.
     */
    private void submit() {
        if (nurse_expertise_name.getTag()==null){
            App.me().toast("请选择您护理专长");
        }else if (speek.getTag()==null){
            App.me().toast("请选择您擅长的语言");
        }else {
            String work_timeText;
            if (work_time.getText().toString().indexOf("年") != -1)
                work_timeText= work_time.getTag().toString();
            else
                work_timeText=work_time.getText().toString();
            if (work_timeText.length()==0){
                App.me().toast("请输入工作年限");
                work_time.requestFocus();
            }else {
                // Only the uuid, expertise, working years and language are sent. The other fields
                // shown are display-only here.
                saveNurseInfoApi.save(App.me().getLoginUser().getUuid(),nurse_expertise_name.getTag().toString(),work_timeText,speek.getTag().toString());
            }
        }
    }

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private static final int REQUEST_PRO_SKILL = 661;
    private static final int REQUEST_SPEEK = 536;
    /**
     * Passes the current expertise tag as the "json" extra, so the picker can start from the
     * current choice.
     */
    private void pro_skill() {

        Intent intent=new Intent(this, RegProselActivity.class);
        intent.putExtra("json", (String) nurse_expertise_name.getTag());
        startActivityForResult(intent, REQUEST_PRO_SKILL);
    }
    private void speek() {

        Intent intent=new Intent(this, RegselActivity.class);
        intent.putExtra("json", (String) speek.getTag());
        startActivityForResult(intent, REQUEST_SPEEK);
    }

    /**
     * With a user, the logout goes through the server and LogoutApi.onSuccess finishes it. Without
     * one, the local state is cleared here in the same steps. Both paths return RESULT_OK to the
     * caller.
     */
    private void logout(User user) {
        if (user != null)
            logoutApi.logout(user.getUuid());
        else {
            App.me().setUser(null);
            App.me().bindPushService();//绑定推送
            setResult(RESULT_OK);
            finish();
        }
    }
    private class LogoutApi extends HttpUtil {

        private LogoutApi(Context context) {
            super(context);
        }

        private void logout(String uuid) {
            send(HttpRequest.HttpMethod.POST, "phonelogin/loginOut.xhtml",
                    "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            App.me().setUser(null);//清空用户信息
            App.me().bindPushService();//绑定推送
            App.me().toast(apiMsg.getMessage());
            setResult(RESULT_OK);
            finish();
        }
    }
    private void changePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private class SaveNurseInfoApi extends HttpUtil {
        private SaveNurseInfoApi(Context context) {
            super(context);
        }

        private void save(String uuid, String expertise, String working_years, String language) {
            send(HttpRequest.HttpMethod.POST, "nurse/updateNurseExpertise.xhtml",
                    "uuid", uuid, "expertise", expertise, "working_years", working_years, "language", language);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if(apiMsg.isSuccess()){
                hideDialog();
                finish();
            }
            App.me().toast(apiMsg.getMessage());

        }
    }
    private class NurseInfoApi extends HttpUtil {
        private final String uuid;

        private NurseInfoApi(Context context, String uuid) {
            super(context);
            this.uuid = uuid;
        }

        private void nurseInfo() {
            send(HttpRequest.HttpMethod.POST, "nurse/nurseInfo.xhtml",
                    "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                nurseInfo=JSON.parseObject(resultInfo,NurseInfo.class);
                initNurseInfo(nurseInfo);
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
}
