/*
 * Runs the phone-number step of registration, as customer sign-up (type 1) or the first step of
 * nurse sign-up (type 2). onCreate picks the flow from the launching intent and builds four
 * HttpUtil subclasses, one per server call. Each subclass answers in its own onSuccess, which
 * reads and writes this activity's views and calls next(). A customer is registered and logged in
 * here and the screen finishes. A nurse's phone code is checked here, then the collected fields go
 * on to RegNurseActivity, whose OK result closes this screen with the phone number.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.User;
import com.yj.nurse.util.Base;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegPhoneActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for callers starting this screen for a result; on nurse success the result
     * intent carries the phone under RESULT_PHONE.
     */
    public static final int REQUEST_CODE = 0x16f;
    public static final String RESULT_PHONE = "phone";

    /**
     * Intent extra choosing the flow; onCreate reads it with a default of 1, so a caller that
     * omits it gets customer registration.
     */
    public static final String REQUEST_TYPE = "type";

    private TextView headerTitle;
    private EditText phone, code, code1, name, invite_code, password, password1;
    private Button getCode, next;
    private TextView sex, agreement;
    private CheckBox check;
    private ImageView back, imgcode;
    /**
     * Flow selector read once in onCreate; any value other than 1 or 2 leaves the header unchanged
     * and makes the next button send no request.
     */
    private int type;
    private RadioGroup navBar;

    /**
     * One HttpUtil helper per endpoint, each created in onCreate before any click can reach it.
     */
    private GetCodeApi getCodeApi;
    private VerifyCodeApi verifyCodeApi;
    private NurseCodeApi nurseCodeApi;
    private NurseVerificationCodeApi nurseVerificationCodeApi;

    private void assignViews() {
        back = findViewById(R.id.back);
        headerTitle = findViewById(R.id.headerTitle);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        code1 = findViewById(R.id.code1);
        name = findViewById(R.id.name);
        invite_code = findViewById(R.id.Invite_Code);
        password = findViewById(R.id.password);
        password1 = findViewById(R.id.password1);
        getCode = findViewById(R.id.getCode);
        sex = findViewById(R.id.sex);
        check = findViewById(R.id.check);
        agreement = findViewById(R.id.agreement);
        next = findViewById(R.id.next);
        navBar = findViewById(R.id.navBar);
        imgcode = findViewById(R.id.imgcode);
    }

    /**
     * Wires the click listeners and the agreement checkbox, then sets the header and the caption
     * of the next button for the chosen flow: submit for customers, next for nurses.
     */
    private void initViews(int type) {

        View[] views = new View[]{back, getCode, agreement, next, sex, imgcode};
        for (View view : views) {
            view.setOnClickListener(this);
        }
        check.setOnCheckedChangeListener(this);

        switch (type) {
            case 1:
                headerTitle.setText("用户注册");
                this.next.setText(R.string.lab_reg_submit);
                break;
            case 2:
                headerTitle.setText("护士注册");
                this.next.setText(R.string.lab_next);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the helpers and the layout, because initViews and every later branch depend
        // on it.
        type = getIntent().getIntExtra(REQUEST_TYPE, 1);
        getCodeApi = new GetCodeApi(this);
        verifyCodeApi = new VerifyCodeApi(this);
        nurseCodeApi = new NurseCodeApi(this);
        nurseVerificationCodeApi = new NurseVerificationCodeApi(this);
        // Requests the image code as soon as the screen opens; tapping imgcode requests a new one.
        nurseVerificationCodeApi.getVerifyImage();
        setContentView(R.layout.activity_reg_phone);
        assignViews();
        initViews(type);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from RegNurseActivity closes this screen, passing the entered phone
        // back to our caller; a cancelled nurse step leaves the form open for editing.
        if (requestCode == RegNurseActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_PHONE, phone.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getCode:
                getCode();
                break;
            case R.id.agreement:
                agreement();
                break;
            case R.id.next:
                verifyCode();
                break;
            case R.id.imgcode:
                nurseVerificationCodeApi.getVerifyImage();
                break;
        }
    }

    private void agreement() {
        Intent intent = new Intent(this, RegAgreementActivity.class);
        startActivity(intent);
    }

    /**
     * Checks the phone and the image-code field in that order, stopping at the first failure with
     * a toast and focus. It then starts a 60-second lockout on the button and asks the server to
     * text a code.
     */
    private void getCode() {
        String phoneText = this.phone.getText().toString();
        if (!StringUtil.matchesPhone(phoneText)) {
            App.me().toast("手机号码格式不正确");
            this.phone.requestFocus();
            return;
        } else {
            String codeText1 = this.code1.getText().toString();
            // Kept so the typed image code is stored on the activity as well as passed to the
            // request.
            this.codeText1 = codeText1;
            if (codeText1.equals("")) {
                App.me().toast("动态验证码不能为空");
                this.code1.requestFocus();
                return;
            }
            //开启定时器
            getCode.setEnabled(false);
            if (codeText1.equals("")) {
                getCode.setEnabled(false);
            } else
                getCode.post(new Runnable() {
                    private int count = 60;

                    @Override
                    public void run() {
                        if (count > 0) {
                            getCode.setText("等待" + (count--) + "秒");
                            getCode.postDelayed(this, 1000);
                        } else {
                            getCode.setText("获取验证码");
                            getCode.setEnabled(true);
                        }
                    }
                });

            getCodeApi.getCode(phoneText, codeText1);
        }
    }

    private String codeText1;

    /**
     * Validates in a fixed order: name, password, confirmation, their match, phone, then SMS code.
     * The first failure toasts, focuses that field and returns, so only a fully valid form reaches
     * the server.
     */
    private void verifyCode() {
        phone.clearFocus();

        String nameText = this.name.getText().toString();
        if (nameText.length() == 0) {
            App.me().toast("请输入姓名");
            this.name.requestFocus();
            return;
        }

        String passwordText = this.password.getText().toString();
        if (!StringUtil.matchesPassword(passwordText)) {
            App.me().toast("请输入6-20位字母，数字组合");
            this.password.requestFocus();
            return;
        }

        String password1Text = this.password1.getText().toString();
        if (!StringUtil.matchesPassword(password1Text)) {
            App.me().toast("请输入6-20位字母，数字组合");
            this.password1.requestFocus();
            return;
        }

        if (!passwordText.equals(password1Text)) {
            App.me().toast("两次密码输入不一致");
            this.password1.requestFocus();
            return;
        }

        String phoneText = this.phone.getText().toString();
        if (!StringUtil.matchesPhone(phoneText)) {
            App.me().toast("手机号码格式不正确");
            this.phone.requestFocus();
            return;
        }


        String codeText = this.code.getText().toString();
        if (!StringUtil.matchesCode(codeText)) {
            App.me().toast("验证码格式不正确");
            this.code.requestFocus();
            return;
        }

        String invite_codeText = this.invite_code.getText().toString();

        // The checked radio button's position among navBar's children becomes the sex code. If
        // nothing is checked, the lookup yields no child and the index is -1.
        int checkedRadioButtonId = navBar.getCheckedRadioButtonId();
        View rb = navBar.findViewById(checkedRadioButtonId);
        int sexCode = navBar.indexOfChild(rb);

        sexCode = toSexCode(sexCode);

        // Customers submit the whole registration in one call, while nurses only verify the code
        // here and send the rest on from next().
        if (type == 1)
            verifyCodeApi.verifyCode(nameText, passwordText, invite_codeText, phoneText, codeText, sexCode);
        else if (type == 2)
            nurseCodeApi.nurseCode(nameText, passwordText, phoneText, codeText, sexCode);

    }

    /**
     * Maps a child index to the server's sex code. Index 1, the second button, becomes 2, and
     * every other index, including 0 and -1, becomes 1.
     */
    private int toSexCode(int sex) {
        switch (sex) {
            case 1:
                sex = 2;
                break;
            default:
                sex = 1;
        }
        return sex;
    }

    /**
     * Called from the success handlers: type 1 passes the server's result info, and type 2 passes
     * null because that branch never reads it.
     */
    private void next(String resultInfo) {
        if (type == 1) {
            User user = JSON.parseObject(resultInfo, User.class);
            try {
                // Read through a second parse; if it throws, patient_size falls back to 0, and the
                // finished-order count starts at "0" either way.
                int patientSize = JSON.parseObject(resultInfo).getIntValue("patient_size");
                App.me().setPatient_size(patientSize);
                App.me().setFinished_order("" + 0);
            } catch (Exception e) {
                App.me().setPatient_size(0);
                App.me().setFinished_order("" + 0);
            }
            // The stored user gets type 1 and the MD5 of the typed password before App stores it
            // and binds push.
            user.setType(1);
            user.setPassword(StringUtil.md5(password.getText().toString()));
            App.me().setUser(user);
            App.me().bindPushService();
            setResult(RESULT_OK);
            finish();
        } else if (type == 2) {
            // Reuses the launching intent, so its extras, including the type, go on to
            // RegNurseActivity together with the form fields. The password goes as typed, not
            // hashed.
            Intent intent = getIntent();
            intent.setClass(this, RegNurseActivity.class);
            intent.putExtra("phone", phone.getText().toString());
            intent.putExtra("code", code.getText().toString());
            intent.putExtra("name", name.getText().toString());
            int checkedRadioButtonId = navBar.getCheckedRadioButtonId();
            View rb = navBar.findViewById(checkedRadioButtonId);
            int sexCode = navBar.indexOfChild(rb);
            sexCode = toSexCode(sexCode);
            intent.putExtra("sex", sexCode);
            intent.putExtra("invitation_code", invite_code.getText().toString());
            intent.putExtra("password", password.getText().toString());
            startActivityForResult(intent, RegNurseActivity.REQUEST_CODE);
        }
    }

    /**
     * The next button is enabled exactly when the agreement box is checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        next.setEnabled(isChecked);
    }

    //护士校验验证码
    private class NurseCodeApi extends HttpUtil {
        private NurseCodeApi(Context context) {
            super(context);
        }

        /**
         * Only the phone and the code are posted; the name, password and sex reach the server
         * later through RegNurseActivity.
         */
        private void nurseCode(String name, String password, String phone, String code, int sex) {
            if (!StringUtil.matchesMd5(password))
                StringUtil.md5(password);

            send(HttpRequest.HttpMethod.POST, "phonelogin/checkVerifyCode.xhtml",
                    "phone", phone,
                    "verify_code", code
            );
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // On failure the code field is cleared so the user must type a new code before
            // retrying.
            if (apiMsg.isSuccess()) {
                next(null);
            } else {
                code.setText(null);
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    //注册验证码
    private class VerifyCodeApi extends HttpUtil {
        private VerifyCodeApi(Context context) {
            super(context);
        }

        private void verifyCode(String name, String password, String invite_code, String phone, String code, int sex) {

            // Hashes the password unless it already matches the MD5 pattern, so it is not hashed
            // twice.
            String md5 = password;
            if (!StringUtil.matchesMd5(password))
                md5 = StringUtil.md5(password);
            // The invitation_code field is posted only when the user typed one; otherwise the
            // request has the same fields without it.
            if (invite_code.length() > 0)
                send(HttpRequest.HttpMethod.POST, "custom/customersave.xhtml",
                        "phone", phone,
                        "verify_code", code,
                        "password", md5,
                        "sex", sex,
                        "invitation_code", invite_code,
                        "name", name,
                        "push_device_type", 2
                );
            else
                send(HttpRequest.HttpMethod.POST, "custom/customersave.xhtml",
                        "phone", phone,
                        "verify_code", code,
                        "password", md5,
                        "sex", sex,
                        "name", name,
                        "push_device_type", 2
                );
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // On success the server's result info goes to next(), which builds and stores the
            // logged-in user.
            if (apiMsg.isSuccess()) {
                App.me().toast(apiMsg.getMessage());
                next(apiMsg.getResultInfo());
            } else {
                code.setText(null);
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    //获取验证码
    private class GetCodeApi extends HttpUtil {
        private GetCodeApi(Context context) {
            super(context);
        }

        /**
         * 获取验证码
         *
         * @param phone
         * @param verify_code
         */
        private void getCode(String phone, String verify_code) {
            // Posts the phone and the image code typed by the user along with a fixed type field;
            // any reply, success or failure, is only shown as a toast.
            send(HttpRequest.HttpMethod.POST, "phonelogin/sendMessage.xhtml",
                    "phone", phone,
                    "type", 0,
                    "verify_code", verify_code
            );
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            App.me().toast(apiMsg.getMessage());
        }
    }

//验证码
    private class NurseVerificationCodeApi extends HttpUtil {
        private NurseVerificationCodeApi(Context context) {
            super(context);
        }

        /**
         * 获取验证码
         */
        private void getVerifyImage() {
            send(HttpRequest.HttpMethod.POST, "verifyCode/getVerifyImage.xhtml");
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // The image arrives as the "data" string inside the result info JSON; Base.decode
            // turns it into bytes for bytes2Bimap. A malformed JSON reply is only logged, and the
            // old image stays.
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                try {
                    String data = new JSONObject(resultInfo).getString("data");
                    byte[] decode = Base.decode(data);
                    bytes2Bimap(decode);
                } catch (JSONException e) {
                    Log.e("reg", "err", e);
                }
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    /**
     * Decodes the bytes, shows the image in imgcode and returns the bitmap; an empty array sets
     * nothing and returns null.
     */
    public Bitmap bytes2Bimap(byte[] b) {
        Bitmap bitmap;
        if (b.length != 0) {
            imgcode.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
            bitmap=BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

}
