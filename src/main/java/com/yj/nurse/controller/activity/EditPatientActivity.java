/*
 * Loads one patient record for a logged-in user of type 1 and shows it in editable fields.
 * onCreate leaves at once for anyone else; otherwise it inflates the layout, binds the views and
 * posts the user's uuid through PatientListApi. The reply's resultInfo is parsed by fastjson into
 * a Patient, and initPatient copies it into the fields. A rejected reply or a failed request
 * closes the screen, and only the back button has a listener.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Patient;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

/**
 * 编辑患者信息
 */
public class EditPatientActivity extends Activity implements View.OnClickListener {

    private ImageView back;//返回
    private EditText patientName;//患者名字
    private EditText patientAge;//年龄
    private TextView patientSex;//修改性别
    private EditText patientDesc;//患者病情描述

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.me().getLoginUser();
        // The check runs before setContentView, so a missing login or another user type closes the
        // screen without inflating anything, and the return keeps the rest of onCreate from using
        // a null user.
        if (user == null|| user.getType() != 1){
            finish();
            return;
        }
        PatientListApi patientListApi = new PatientListApi(this, user.getUuid());

        setContentView(R.layout.activity_edit_patient);

        assignViews();
        initViews();

        // The request goes out only after assignViews, so the fields that initPatient fills are
        // already bound when the reply is handled.
        patientListApi.patientList();
    }

    private void assignViews(){
        back = findViewById(R.id.back);
        patientName = findViewById(R.id.patientName);
        patientAge = findViewById(R.id.patientAge);
        patientSex = findViewById(R.id.patientSex);
        patientDesc = findViewById(R.id.patientDesc);
    }

    private void initViews() {
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    private void initPatient(Patient patient){
        patientName.setText(patient.getName());
        patientAge.setText(String.valueOf(patient.getAge()));
        // The raw sex value is kept as the view's tag while the readable label is displayed, so
        // the value can be read back from patientSex without parsing its text.
        patientSex.setTag(patient.getSex());
        patientSex.setText(patient.getSexText());
        patientDesc.setText(patient.getDescription());
    }

    @SuppressWarnings("WeakerAccess")
    private class PatientListApi extends HttpUtil {
        private final String uuid;

        public PatientListApi(Context context, String uuid) {
            super(context);
            this.uuid = uuid;
        }

        private void patientList() {
            send(HttpRequest.HttpMethod.POST, "custom/patientList.xhtml", "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                Patient patient = JSON.parseObject(resultInfo, Patient.class);
                // A null parse result leaves the fields as the layout inflated them.
                if (patient != null) initPatient(patient);
            } else {
                App.me().toast(apiMsg.getMessage());
                // The server's message is shown before closing, since there is nothing to edit.
                finish();
            }
        }

        @Override
        public void onFailure(Exception e, String message) {
            // The base handling runs first, then the screen closes because no record was loaded.
            super.onFailure(e, message);
            finish();
        }
    }
}
