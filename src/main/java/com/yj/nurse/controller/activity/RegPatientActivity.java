/*
 * Second registration step for a client: collects the patient's name, age, sex and condition,
 * combines them with the account data forwarded in the launch intent, and posts everything to the
 * server through RegApi. The sex picker stores 1 or 2 in the view's tag, which submit() sends as
 * patient_sex. On a successful reply RegApi sets RESULT_OK and finishes, and RegInfoActivity's
 * onActivityResult picks this up under REQUEST_CODE. The server's message is toasted whether the
 * call succeeded or not.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.StringUtil;

/**
 * 客户注册界面
 * 
 */
public class RegPatientActivity extends Activity implements
		View.OnClickListener {
	/**
	 * RegInfoActivity starts this screen with this code and matches it in its onActivityResult.
	 */
	public static final int REQUEST_CODE = 369;
	public static final String REQUEST_NAME = "name";
	public static final String REQUEST_SEX = "sex";
	public static final String REQUEST_ADDRESS = "address";
	public static final String REQUEST_LAT = "lat";
	public static final String REQUEST_LON = "lon";
	public static final String REQUEST_PASSWORD = "password";
	private ImageView back;
	
	private EditText patientName;

	private EditText patientAge;
	private TextView patientSex;
	private AlertDialog patientSexDialog;
	
	private EditText patientDesc;
	private Button submit;
	/**
	 * Created in onCreate before the views, with this activity as its context.
	 */
	private RegApi regApi;

	private void assignViews() {
		back = findViewById(R.id.back);
		patientName = findViewById(R.id.patientName);
		patientAge = findViewById(R.id.patientAge);
		patientSex = findViewById(R.id.patientSex);
		patientDesc = findViewById(R.id.patientDesc);
		submit = findViewById(R.id.submit);
	}

	private void initViews() {
		View[] views = { back, patientSex, submit };
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		regApi = new RegApi(this);
		
		setContentView(R.layout.activity_reg_patient);
		assignViews();
		initViews();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.patientSex:
				patientSex();
				break;
			case R.id.submit:
				submit();
				break;
		}
	}
	
	/**
	 * Built once on the first tap and reused; the chosen index plus one (男 → 1, 女 → 2) goes into
	 * the view's tag.
	 */
	private void patientSex() {
		if (patientSexDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择客户性别");
			final String[] items = { "男", "女" };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					patientSex.setText(items[which]);
					patientSex.setTag(which + 1);
				}
			});
			builder.setNegativeButton("返回", null);
			patientSexDialog = builder.create();
		}
		patientSexDialog.show();
	}


	/**
	 * Checks name, age, sex and condition in that order and stops with a toast at the first empty
	 * one; the sex check reads the label, which is set only together with the tag.
	 */
	private void submit() {
		String patientName = this.patientName.getText().toString();
		if (patientName.length() == 0) {
			App.me().toast("请输入客户姓名");
			this.patientName.requestFocus();
			return;
		}
		String patientAge = this.patientAge.getText().toString();
		if (patientAge.length() == 0) {
			App.me().toast("请输入客户年龄");
			this.patientAge.requestFocus();
			return;
		}
		String patientSex = this.patientSex.getText().toString();
		if (patientSex.length() == 0) {
			App.me().toast("请选择客户性别");
			return;
		}
		String patientDesc = this.patientDesc.getText().toString();
		if (patientDesc.length() == 0) {
			App.me().toast("请输入客户情况");
			this.patientDesc.requestFocus();
			return;
		}


		Intent intent = getIntent();
		String phone = intent.getStringExtra(RegInfoActivity.REQUEST_PHONE);
		String code = intent.getStringExtra(RegInfoActivity.REQUEST_SMS_CODE);
		String name = intent.getStringExtra(RegInfoActivity.REQUEST_NAME);
		// Sex defaults to 1 and the coordinates to 0 when the extras are absent.
		int sex = intent.getIntExtra(RegInfoActivity.REQUEST_SEX, 1);
		String address = intent.getStringExtra("address");
		double lat = intent.getDoubleExtra("lat", 0d);
		double lon = intent.getDoubleExtra("lon", 0d);
		String password = intent.getStringExtra(RegInfoActivity.REQUEST_PASSWORD);
		// The age text is converted with Integer.valueOf, and the patient sex is the Integer tag
		// from the picker.
		regApi.submit(phone,password,name,code,sex,address,lon,lat,patientName,Integer.valueOf(patientAge),(Integer)this.patientSex.getTag(),patientDesc);
	}


	/**
	 * HttpUtil subclass that sends the registration request and handles the reply on behalf of
	 * this activity.
	 */
	private class RegApi extends HttpUtil {

		public RegApi(Context context) {
			super(context);
		}

		private void submit(String phone, String password, String name, String verify_code,
							int sex, String address, double customPlaceLon, double customPlaceLat,
							String patient_name, int patient_age, int patient_sex, String patient_condition) {
			// The password is hashed with StringUtil.md5 unless it already matches the MD5
			// pattern, so a value that is already hashed goes out unchanged.
			if (!StringUtil.matchesMd5(password))
				password = StringUtil.md5(password);

			// The arguments after the path alternate field name and value; the home location is
			// sent as customPlaceLon and customPlaceLat.
			send(HttpRequest.HttpMethod.POST, "custom/customersave.xhtml", "phone", phone, "password",
					password, "name", name, "verify_code", verify_code, "sex", sex, "address", address, "customPlaceLon", customPlaceLon,
					"customPlaceLat", customPlaceLat, "patient_name", patient_name, "patient_age", patient_age, "patient_sex", patient_sex,
					"patient_condition", patient_condition);
		}

		@Override
		public void onSuccess(ApiMsg result) {
			// Only a successful result reports RESULT_OK and closes the screen; a failure leaves
			// the form open with the server message shown.
			if(result.isSuccess()){
				RegPatientActivity.this.setResult(RESULT_OK);
				hideDialog();
				RegPatientActivity.this.finish();
			}
			App.me().toast(result.getMessage());
		}

	}
}
