/*
 * Runs the login screen. It restores the last phone number and account type from the "login"
 * preferences, checks the typed phone and password, and posts them, with the password MD5-hashed,
 * through the LoginApi subclass of HttpUtil. When the server reports success, it stores the user
 * and default-patient data in App, saves the phone and type, and finishes with RESULT_OK.
 * Registration and password recovery are started for a result. A successful registration also
 * closes this screen with RESULT_OK, while recovery only fills in the returned phone.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Patient;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.StringUtil;

public class LoginActivity extends Activity implements View.OnClickListener {
    private LoginApi     loginApi;
    private TextView back;
    private EditText phone;
    private EditText password;
    private LinearLayout typeFrame;
    private SwitchCompat type;
    private Button login;
    private Button reg;
    private TextView findPassword;
    private Button     regNurse;
    public static final int REQUEST_CODE = 537;
    private void assignViews() {
        back = findViewById( R.id.back );
        phone = findViewById( R.id.phone );
        password = findViewById( R.id.password );
        typeFrame = findViewById( R.id.typeFrame );
        type = findViewById( R.id.type );
        login = findViewById( R.id.login );
        reg = findViewById( R.id.reg );
        findPassword = findViewById( R.id.findPassword );
        regNurse = findViewById( R.id.regNurse );
    }

    /**
     * Account type is encoded as 1 or 2; 2 checks the switch. LoginApi.login reads the same
     * encoding back from the switch.
     */
    private void initViews( String phone, int type ) {
        View[] views = { back, typeFrame, login, reg, findPassword, regNurse };
        for (View view : views)
            view.setOnClickListener( this );
        this.phone.setText( phone );
        this.type.setChecked( type == 2 );
        // When a phone number was remembered, the cursor skips straight to the password field.
        if (!TextUtils.isEmpty( phone ))
            password.requestFocus();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        loginApi = new LoginApi( this );
        // The preferences are read before the views exist, but initViews runs only after
        // assignViews, because it dereferences the assigned view fields.
        SharedPreferences sharedPreferences = getSharedPreferences( "login", Context.MODE_PRIVATE );
        String phone = sharedPreferences.getString( "phone", null );
        // Defaults to 1, so on first launch the switch starts unchecked.
        int type = sharedPreferences.getInt( "type", 1 );
        setContentView( R.layout.activity_login );
        assignViews();
        initViews( phone, type );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only RESULT_OK is handled, so a cancelled child screen leaves this one unchanged. The
        // recovery branch expects a "phone" extra in the returned intent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RegPhoneActivity.REQUEST_CODE:
                    setResult( RESULT_OK );
                    finish();
                    break;
                case FindPhoneActivity.REQUEST_CODE:
                    phone.setText( data.getStringExtra( "phone" ) );
                    break;
            }
        }
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.typeFrame:
                // Tapping anywhere in the surrounding frame flips the switch, not just the switch
                // itself.
                type.setChecked( !type.isChecked() );
                break;
            case R.id.login:
                login();
                break;
            case R.id.reg:
                reg( 1 );
                break;
            case R.id.findPassword:
                findPassword();
                break;
            case R.id.regNurse:
                reg( 2 );
                break;
        }
    }

    private void findPassword() {
        Intent intent = new Intent( this, FindPhoneActivity.class );
        startActivityForResult( intent, FindPhoneActivity.REQUEST_CODE );
    }

    /**
     * Ordinary registration passes 1 and nurse registration passes 2 as the "type" extra.
     */
    private void reg( int type ) {
        Intent intent = new Intent( this, RegPhoneActivity.class );
        intent.putExtra( "type", type );
        startActivityForResult( intent, RegPhoneActivity.REQUEST_CODE );
    }

    /**
     * The phone is checked before the password. The first failure shows a toast, focuses the bad
     * field and returns without sending any request.
     */
    private void login() {
        String phoneText = phone.getText().toString();
        if (!StringUtil.matchesPhone( phoneText )) {
            App.me().toast( "手机号码格式不正确" );
            phone.requestFocus();
            return;
        }
        String passwordText = password.getText().toString();
        if (!StringUtil.matchesPassword( passwordText )) {
            App.me().toast( "密码格式不正确" );
            password.requestFocus();
            return;
        }
        loginApi.login( phoneText, passwordText );
    }

    /**
     * Holds the phone, the hashed password and the type from the last request in fields, so that
     * onSuccess can save them when the response arrives later.
     */
    private class LoginApi extends HttpUtil {
        private String phone;
        private String        password;
        private int           type;

        private LoginApi( Context context ) {
            super( context );
        }

        public void login( String phone, String password ) {
            // Hash the password unless it already is an MD5 digest
            if (!StringUtil.matchesMd5( password ))
                password = StringUtil.md5( password );
            // The type is taken from the switch at send time, not from the stored preference.
            type = LoginActivity.this.type.isChecked() ? 2 : 1;
            // The assignments inside the argument list record what was actually sent; the push
            // device type is always 2.
            send( HttpRequest.HttpMethod.POST, "phonelogin/login.xhtml", "phone", this.phone = phone, "password",
                    this.password = password, "push_device_type", 2 );
        }

        @Override public void onSuccess( ApiMsg apiMsg ) {
            if (apiMsg.isSuccess()) {
                String resultInfo =apiMsg.getResultInfo();
                User user = JSON.parseObject(resultInfo,User.class);
                // The user gets the hashed password that was sent, not the raw typed text.
                user.setPassword( password );
                SharedPreferences sharedPreferences = LoginActivity.this.getSharedPreferences( "login", Context.MODE_PRIVATE );
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString( "phone", phone );
                edit.putInt( "type", type );
                // commit writes synchronously, so the phone and type are saved before the screen
                // closes.
                edit.commit();
                App.me().setUser( user );
                App.me().bindPushService();
                // The same resultInfo is parsed a second time as a plain object to read the extra
                // fields. If any step throws, finished_order becomes "0", but values already set
                // on App before the failure stay.
                try{
                        JSONObject jo = JSON.parseObject(resultInfo);
                    // fastjson's getIntValue yields 0 when the key is absent.
                    int patientSize = jo.getIntValue("patient_size");
                    String finishedOrder = jo.getString("finished_order");
                    String patient_id = jo.getString("default_patient_id");
                    String patient_name = jo.getString("default_patient_name");
                    Patient patient = new Patient();
                    patient.setId(patient_id);
                    patient.setName(patient_name);
                    App.me().setDePat(patient);
                    App.me().setPatient_size(patientSize);
                    App.me().setFinished_order(finishedOrder);
                }catch(Exception e){
                    App.me().setFinished_order("0");
                }
                // The result is set before finish so that the calling screen receives RESULT_OK.
                LoginActivity.this.setResult( RESULT_OK );
                hideDialog();
                LoginActivity.this.finish();
                App.me().toast( "登录成功" );
            }
            else
                App.me().toast( apiMsg.getMessage() );
        }
    }
}
