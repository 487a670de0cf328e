/*
 * Collects the account holder's name, sex, home address with map coordinates and a password,
 * checks them in order, and forwards everything to the nurse or patient registration screen chosen
 * by the "type" extra. The sex picker and the map screen store their choices as view tags (an
 * Integer and a LatLng), which next() reads back when it builds the forwarded intent. The
 * activity's own launch intent is reused for that, so any extras it arrived with travel on. When
 * the next screen reports success, this one passes RESULT_OK back to its own caller and closes.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.util.StringUtil;

/**
 * 输入信息
 * 
 */
public class RegInfoActivity extends Activity implements
		View.OnClickListener {
	public static final int REQUEST_CODE = 368;
	/**
	 * Extra keys shared with the registration screens; RegPatientActivity reads the phone, SMS
	 * code, name, sex and password back through these constants.
	 */
	public static final String REQUEST_PHONE = "phone";// 手机号
	public static final String REQUEST_SMS_CODE = "code"; // 验证码
	public static final String REQUEST_INVITATION_CODE = "invitation_code";// 邀请码
	public static final String REQUEST_NAME = "name";// 姓名
	public static final String REQUEST_SEX = "sex";// 性别
	public static final String REQUEST_PASSWORD = "password";// 密码

	private ImageView back;
	private EditText name;
	/**
	 * Its tag holds 1 for 男 or 2 for 女 once a choice is made; the label text and the tag are
	 * always set together.
	 */
	private TextView sex;
	private LinearLayout addressFrame;
	/**
	 * Shows the chosen address; its tag holds the LatLng returned by the map screen and stays null
	 * until a location is picked.
	 */
	private TextView address;
	private EditText password;
	private EditText password2;
	private Button next;
	private TextView msg;
	/**
	 * Built on the first tap and reused for every later tap.
	 */
	private AlertDialog sexDialog;

	private void assignViews() {
		back = findViewById(R.id.back);
		name = findViewById(R.id.name);
		sex = findViewById(R.id.sex);
		addressFrame = findViewById(R.id.addressFrame);
		address = findViewById(R.id.address);
		password = findViewById(R.id.password);
		password2 = findViewById(R.id.password2);
		next = findViewById(R.id.next);
		msg = findViewById(R.id.msg);
	}

	private void initViews() {
		View[] views = { back, sex, addressFrame, next };
		for (View view : views) {
			view.setOnClickListener(this);
		}
		// The type defaults to 1 when the extra is absent; any other value hides the msg view.
		int type = getIntent().getIntExtra("type",1);
		if(type != 1){
			msg.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reg_info);
		assignViews();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注册成功
		if (requestCode == RegPatientActivity.REQUEST_CODE || requestCode == RegNurseActivity.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if (requestCode == AddressMapActivity.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// The map screen returns the address text plus lat and lon; missing coordinates
				// default to 0.
				address.setText(data.getStringExtra("address"));
				address.setTag(new LatLng(data.getDoubleExtra("lat", 0d), data.getDoubleExtra(
						"lon", 0d)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.sex:
				sex();
				break;

			case R.id.addressFrame:
				address();
				break;

			case R.id.next:
				next();
				break;
		}
	}

	private void sex() {
		if (sexDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择性别");
			final String[] items = { "男", "女" };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					sex.setText(items[which]);
					// The index is stored plus one, so the first item becomes 1 and the second 2;
					// next() forwards this Integer as the sex extra.
					sex.setTag(which + 1);
				}
			});
			builder.setNegativeButton("返回", null);
			sexDialog = builder.create();
		}
		sexDialog.show();
	}

	private void address() {
		Intent intent = new Intent(this, AddressMapActivity.class);
		// Passes the current text and, once a location has been picked, its coordinates, under the
		// same keys the map screen sends back.
		intent.putExtra("address", address.getText().toString());
		LatLng latLng = (LatLng) address.getTag();
		if (latLng != null) {
			intent.putExtra("lon", latLng.longitude);
			intent.putExtra("lat", latLng.latitude);
		}
		startActivityForResult(intent, AddressMapActivity.REQUEST_CODE);
	}

	/**
	 * Validates fields in screen order and stops at the first failure with a toast, focusing the
	 * field where it can take input; the password must pass StringUtil.matchesPassword, and the
	 * confirmation must equal it exactly.
	 */
	private void next() {
		String name = this.name.getText().toString();
		if (name.length() == 0) {
			App.me().toast("请输入姓名");
			this.name.requestFocus();
			return;
		}

		String sex = this.sex.getText().toString();
		if (sex.length() == 0) {
			App.me().toast("请选择性别");
			return;
		}

		String address = this.address.getText().toString();
		if (address.length() == 0) {
			App.me().toast("请输入家庭地址");
			this.address.requestFocus();
			return;
		}

		String password = this.password.getText().toString();
		if (!StringUtil.matchesPassword(password)) {
			App.me().toast("密码格式不正确");
			this.password.requestFocus();
			return;
		}

		String password2 = this.password2.getText().toString();
		if (!password2.equals(password)) {
			App.me().toast("两次输入密码不一致");
			this.password2.requestFocus();
			return;
		}

		// Reusing the launch intent keeps the extras it came with, such as the phone and SMS code
		// keys that RegPatientActivity reads.
		Intent intent = getIntent();
		int type = intent.getIntExtra("type",1);
		LatLng latLng = (LatLng) this.address.getTag();
		// Only type 2 goes to the nurse form; 1, the default, or any other value goes to the
		// patient form. Both branches send the same extras and differ only in the target and the
		// request code.
		if(type == 2){
			intent.setClass(this, RegNurseActivity.class);
			intent.putExtra(REQUEST_NAME, name);
			intent.putExtra(REQUEST_SEX, (Integer) this.sex.getTag());
			intent.putExtra("address", address);
			intent.putExtra("lat", latLng.latitude);
			intent.putExtra("lon", latLng.longitude);
			intent.putExtra(REQUEST_PASSWORD, password);
			startActivityForResult(intent, RegNurseActivity.REQUEST_CODE);
		}else{
			intent.setClass(this, RegPatientActivity.class);
			intent.putExtra(REQUEST_NAME, name);
			intent.putExtra(REQUEST_SEX, (Integer) this.sex.getTag());
			intent.putExtra("address", address);
			intent.putExtra("lat", latLng.latitude);
			intent.putExtra("lon", latLng.longitude);
			intent.putExtra(REQUEST_PASSWORD, password);
			startActivityForResult(intent, RegPatientActivity.REQUEST_CODE);
		}

	}

}
