/*
 * Runs the first step of recovering an account by phone. The user enters a phone number and a
 * picture code, requests an SMS code and submits it; phone and code are then passed on to
 * FindPasswordActivity. Three HttpUtil subclasses post to the server: one fetches the picture-code
 * image, which is decoded by Base.decode and shown in imgcode; one sends the SMS request; one
 * checks the SMS code and calls next() on success. When FindPasswordActivity comes back with
 * RESULT_OK, this screen returns the phone under RESULT_PHONE and closes as well.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.util.Base;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPhoneActivity extends Activity implements View.OnClickListener {

    public static final int REQUEST_CODE = 466;
    /**
     * Key under which onActivityResult hands the typed phone back to whoever started this screen
     * for a result.
     */
    public static final String RESULT_PHONE = "phone";
    private ImageView back;
    private EditText phone;
    private EditText code;
    private EditText code1;
    private Button getCode;
    private Button next;
    private ImageView imgcode;
    private GetCodeApi getCodeApi;
    private VerifyCodeApi verifyCodeApi;
    /**
     * Picture code read by getCode just before the SMS request is sent.
     */
    private String codeText1;
    private NurseVerificationCodeApi nurseVerificationCodeApi;

    private void assignViews() {
        back = findViewById(R.id.back);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        getCode = findViewById(R.id.getCode);
        next = findViewById(R.id.next);
        code1=findViewById(R.id.code1);
        imgcode= findViewById(R.id.imgcode);
    }

    private void initViews() {
        View[] views = {back, getCode, next,imgcode};
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getCodeApi = new GetCodeApi(this);
        verifyCodeApi = new VerifyCodeApi(this);
        nurseVerificationCodeApi = new NurseVerificationCodeApi(this);
        // A fresh picture code is requested as soon as the screen is created, and again each time
        // imgcode is tapped.
        nurseVerificationCodeApi.getVerifyImage();
        setContentView(R.layout.activity_find_phone);

        assignViews();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from FindPasswordActivity is handled; the phone typed here goes
        // back under RESULT_PHONE and this screen also finishes, so both steps close together.
        if (requestCode == FindPasswordActivity.REQUEST_CODE && resultCode == RESULT_OK) {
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
            case R.id.getCode://获取验证码
                getCode();
                break;
            case R.id.next:
                // The next button only starts the check; moving on to the next screen happens in
                // VerifyCodeApi.onSuccess.
                verifyCode();
                break;
            case R.id.imgcode:
                nurseVerificationCodeApi.getVerifyImage();
                break;
        }
    }

    /**
     * Validates the phone with StringUtil.matchesPhone and requires a non-empty picture code,
     * focusing the field that fails; then it disables the button, starts a countdown on it and
     * sends both values.
     */
    private void getCode() {
        String phoneText = phone.getText().toString();
        if (!StringUtil.matchesPhone(phoneText)) {
            App.me().toast("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
            phone.requestFocus();
            return;
        }
        codeText1 = code1.getText().toString();
        if (codeText1.equals("")) {
            App.me().toast("\u52a8\u6001\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            code1.requestFocus();
            return;
        }
        getCode.setEnabled(false);
        if (codeText1.equals("")) {
            getCode.setEnabled(false);
        } else {
            // The Runnable reposts itself every 1000 ms on the button; count shows 60, 59, down to
            // 1 across 60 label updates, and on the run after that, with count at 0, the label is
            // reset and the button is enabled again.
            getCode.post(new Runnable() {
                private int count = 60;

                @Override
                public void run() {
                    if (count > 0) {
                        getCode.setText("\u7b49\u5f85" + (count--) + "\u79d2");
                        getCode.postDelayed(this, 1000);
                    } else {
                        getCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                        getCode.setEnabled(true);
                    }
                }
            });
        }
        // The SMS request is sent after the countdown starts, so the button stays disabled for the
        // full countdown whatever the server answers.
        getCodeApi.getCode(phoneText, codeText1);
    }

    private void verifyCode() {
        String phoneText = phone.getText().toString();
        if (!StringUtil.matchesPhone(phoneText)) {
            App.me().toast("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
            phone.requestFocus();
            return;
        }
        String codeText = code.getText().toString();
        // Both checks must pass before the SMS code is sent for checking; a failing field gets the
        // focus.
        if (!StringUtil.matchesCode(codeText)) {
            App.me().toast("\u9a8c\u8bc1\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
            code.requestFocus();
            return;
        }
        verifyCodeApi.verifyCode(phoneText, codeText);
    }

    private void next() {
        // Reuses the launching Intent, so any extras it carried go on to FindPasswordActivity
        // along with phone and code; the result comes back through onActivityResult.
        Intent intent = getIntent();
        intent.setClass(this, FindPasswordActivity.class);
        intent.putExtra("phone", phone.getText().toString());
        intent.putExtra("code", code.getText().toString());
        startActivityForResult(intent, FindPasswordActivity.REQUEST_CODE);
    }

    @SuppressWarnings("WeakerAccess")
    private class GetCodeApi extends HttpUtil {
        private GetCodeApi(Context context) {
            super(context);
        }
        private void getCode(String phone, String verifyCode) {
            // The picture code travels as verify_code next to the phone, and onSuccess shows the
            // server's message whether or not the request succeeded.
            send(HttpRequest.HttpMethod.POST, "phonelogin/sendMessage.xhtml", "phone", phone, "verify_code",verifyCode, "type", 1);
        }
        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // 提示
            App.me().toast(apiMsg.getMessage());
        }
    }


    @SuppressWarnings("WeakerAccess")
    private class VerifyCodeApi extends HttpUtil {
        private VerifyCodeApi(Context context) {
            super(context);
        }

        private void verifyCode(String phone, String code) {
            send(HttpRequest.HttpMethod.POST, "phonelogin/checkVerifyCode.xhtml", "phone", phone, "verify_code", code);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                next();
            } else {
                // A rejected code clears the field so a new one can be typed, and the server's
                // message is shown.
                code.setText(null);
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
    private class NurseVerificationCodeApi extends HttpUtil {
        private NurseVerificationCodeApi(Context context) {
            super(context);
        }
        private void getVerifyImage() {
            send(HttpRequest.HttpMethod.POST, "verifyCode/getVerifyImage.xhtml");
        }
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                JSONObject json = null;
                try {
                    // resultInfo must be a JSON object whose data field holds the encoded image;
                    // bad JSON or a missing field is only logged, which leaves the current image
                    // in place.
                    json = new JSONObject(resultInfo);
                    String data = json.getString("data");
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
     * Shows the decoded bytes in imgcode and also returns them as a Bitmap; an empty array leaves
     * imgcode unchanged and returns null.
     */
    public Bitmap bytes2Bimap(byte[] b) {
        Bitmap bitmap = null;
        if (b.length != 0) {
            imgcode.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        }

        return bitmap;
    }

}
