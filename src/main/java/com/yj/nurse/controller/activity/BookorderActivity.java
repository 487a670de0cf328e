/*
 * Shows a form for a patient to be served, fills it, lets the user edit parts of it, and saves it
 * to the server. onCreate looks up the views and sets click listeners. When open_type is 0 it
 * fills the form from Intent extras through readExtras; otherwise UserInfoApi loads the patient by
 * id and fills the same views. The cid field decides which inputs stay editable. View tags carry
 * structured values: roder_address holds a LatLng and pro_skill holds the care-need ids. submit
 * checks the inputs and calls BookInfoApi.savePatient, whose onSuccess returns the new id and name
 * through setResult and then finishes.
 */
package com.yj.nurse.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Patient;
import com.yj.nurse.model.PatientInform;
import com.yj.nurse.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookorderActivity extends Activity implements View.OnClickListener {
    public static final int REQUEST_CODE = 967;
    public static final int REFRESH_WEB_PAGE = 101;

    /**
     * Extra keys under which a caller passes a stored patient's values. readExtras reads most of
     * them. onCreate reads "open_type" and "patience_id" as literal strings, which have the same
     * values as REQUEST_OPEN_TYPE and PATIENCE_ID.
     */
    public static final String BOOK_NAME = "book_name";
    public static final String BOOK_ORDER_NAME = "book_order_name";
    public static final String BOOK_ORDER_PATIENT = "patient_id";
    public static final String BOOK_ORDER_SEX = "book_order_sex";
    public static final String BOOK_ORDER_AGE = "book_order_age";
    public static final String BOOK_ORDER_ADDRESS = "book_order_address";
    public static final String BOOK_ORDER_LATLON = "book_order_latlon";
    public static final String BOOK_ORDER_INFO = "book_order_info";
    public static final String BOOK_ORDER_PHONE = "book_order_phone";
    public static final String BOOK_ID_CARE = "id_card";
    public static final String BOOK_HEDICAL_INSURANCE_NAME = "hedical_insurance_name";
    public static final String BOOK_ORDER_DEFAULE = "is_default";
    public static final String BOOK_ORDER_CID = "book_order_cid";
    public static final String BOOK_ORDER_NEEDS = "nursing_needs";
    public static final String BOOK_ORDER_NEEDIDS = "nursing_needids";
    public static final String FLAG = "flag";
    public static final String PATIENCE_ID = "patience_id";
    public static final String REQUEST_OPEN_TYPE = "open_type";

    /**
     * 返回按钮
     */
    private ImageView back;
    /**
     * Entry that opens WebViewActivity for patienceId. readExtras hides it, so it stays visible
     * only when the patient was loaded from the server.
     */
    private LinearLayout judge_history;
    /**
     * 注册界面中用户的手机号码
     */
    private EditText roder_contact_phone;
    /**
     * 注册界面中用户的姓名
     */
    private EditText roder_name;
    /**
     * 注册界面中用户的年龄
     */
    private EditText roder_age;
    /**
     * Mode flag. 0 leaves name, phone, age and insurance editable. Any non-zero value locks them
     * and shows the doctor-advice entry. 2 also locks the explanation, address and insurance
     * pickers and hides the confirm button. It comes from the BOOK_ORDER_CID extra, or is set to 1
     * when the server returns the patient.
     */
    private int cid = 0;
    /**
     * 注册界面中用户的地址
     */
    private TextView roder_address;
    /**
     * 注册界面中用户的详细说明
     */
    private EditText roder_explain;
    /**
     * Its text, not its tag, is what submit sends as hedical_insurance_name. readExtras shows "自费"
     * when a locked patient has no insurance name.
     */
    private TextView roder_insurance_name;

    /**
     * Assigned by submit right before savePatient. savePatient checks it to decide whether the
     * insurance parameter goes into the request.
     */
    private String roder_insurance_nameText;

    // 注册界面中用户的性别
    private RadioGroup navBar;
    // 注册界面中是否为默认的看护人
    private RadioButton cd_no, cd_yes;
    // 注册界面中是否为默认病人的RadioGroup
    private RadioGroup roder_depat;
    // 注册界面中性别为男的对象
    private RadioButton boy;
    // 注册界面中性别为女的对象
    private RadioButton girl;
    // 注册按钮
    private Button roder_comfirm;
    /**
     * Opens BookInheritActivity with a copy of every extra this screen was started with. A
     * RESULT_OK from there closes this screen as well.
     */
    private LinearLayout roder_btn;
    private LinearLayout book_nursingprogram;
    private LinearLayout pro_skill_la;
    /**
     * Its text shows the chosen care needs. Its tag holds the ids string, which submit requires,
     * RegProselActivity receives as "json", and the server receives as nursing_needs.
     */
    private TextView pro_skill;
    /**
     * Built on the first click of the insurance field and reused after that, so the item list and
     * listener are created only once.
     */
    private AlertDialog insuranceDialog;
    /**
     * Names of the user's existing patients, used to reject a duplicate name when the name field
     * loses focus. It stays null when the patient is loaded from the server, which turns that
     * check off.
     */
    private ArrayList<String> names;
    /**
     * Request code for the care-need picker, matched in onActivityResult.
     */
    private static final int REQUEST_PRO_SKILL = 661;
    private BookInfoApi bookInfoApi;
    private UserInfoApi userInfoApi;
    /**
     * patient_id read from the save response. It is put into the result intent, and is still null
     * if the response could not be parsed on the first save.
     */
    private String id;
    /**
     * Id passed to DoctorAdviceActivity. In server mode it is the same value as patienceId.
     */
    private String patient_id;
    private EditText roder_card;
    /**
     * Only set when the patient is loaded by id. judge_history forwards it, so in Intent mode
     * WebViewActivity receives null.
     */
    private String patienceId;
    private ImageView img;
    private View view1;

    //判断是预约挂号，还是报错病人信息
    int open_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_roder);

        // Created in both modes because submit always saves through it.
        bookInfoApi = new BookInfoApi(this);

        Intent in = getIntent();
        // A missing extra gives 0, which selects the Intent-driven path below.
        open_type = in.getIntExtra("open_type", 0);
        // Views must be looked up before initViews attaches click listeners and before readExtras or
        // UserInfoApi fill them.
        assignViews();
        initViews();
        if (open_type == 0)// 病人信息由Intent传入
        {
            patient_id = in.getStringExtra(BOOK_ORDER_PATIENT);
            // Read before readExtras, which only re-reads the list when it is already non-null.
            names = in.getStringArrayListExtra(BOOK_NAME);
            readExtras();
        } else {
            // 根据病人id从服务器获取数据
            patienceId = in.getStringExtra("patience_id");
            // Mirrors patienceId so the doctor-advice screen gets an id in this mode too.
            patient_id = patienceId;
            userInfoApi = new UserInfoApi(this);
            // Asynchronous: until UserInfoApi.onSuccess runs, cid is still 0 and the form is empty
            // and fully editable.
            userInfoApi.getUserInfo(patienceId);
        }
    }

    private void assignViews() {
        pro_skill = findViewById(R.id.pro_skill);
        pro_skill_la = findViewById(R.id.pro_skill_la);
        roder_contact_phone = findViewById(R.id.roder_contact_phone);
        roder_name = findViewById(R.id.roder_name);
        roder_name.addTextChangedListener(new EditChangedListener());
        // Runs when focus leaves the name field. It compares the typed name with each entry of
        // names, using exact, case-sensitive equals. On the first match it toasts and clears the
        // field. For example, with names ["Wang"], typing "Wang" and moving on empties the field,
        // while "wang" is kept.
        roder_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && null != names) {
                    for (int i = 0; i < names.size(); i++) {
                        if (roder_name.getText().toString().equals(names.get(i))) {
                            Log.d("reg", "roder_name:" + roder_name.getText().toString());
                            Log.d("reg", "n.get(i):" + names.get(i));
                            App.me().toast("被服务人名字已存在");
                            roder_name.setText(null);
                            return;
                        }

                    }
                }
            }
        });
        roder_age = findViewById(R.id.roder_age);
        roder_address = findViewById(R.id.roder_address);
        roder_explain = findViewById(R.id.roder_explain);
        roder_card = findViewById(R.id.roder_card);
        roder_insurance_name = findViewById(R.id.roder_insurance_name);
        roder_btn = findViewById(R.id.roder_btn);
        book_nursingprogram = findViewById(R.id.book_nursingprogram);

        roder_comfirm = findViewById(R.id.roder_comfirm);
        back = findViewById(R.id.back);
        navBar = findViewById(R.id.navBar);
        roder_depat = findViewById(R.id.roder_depat);
        boy = findViewById(R.id.reg_boy);
        girl = findViewById(R.id.reg_girl);
        cd_no = findViewById(R.id.cd_no);
        cd_yes = findViewById(R.id.cd_yes);
        view1 = findViewById(R.id.view1);
        img = findViewById(R.id.img);
        judge_history = findViewById(R.id.book_nursing_judge);
    }

    // 病人界面重绘
    private void readExtras() {
        Intent in = getIntent();
        if (names != null) {
            names = in.getStringArrayListExtra(BOOK_NAME);
        }
        // Each extra may be null. A view is only set when its value is present, so absent values
        // leave the layout defaults.
        String name = in.getStringExtra(BOOK_ORDER_NAME);
        String phone = in.getStringExtra(BOOK_ORDER_PHONE);
        String sex = in.getStringExtra(BOOK_ORDER_SEX);
        String age = in.getStringExtra(BOOK_ORDER_AGE);
        String address = in.getStringExtra(BOOK_ORDER_ADDRESS);
        String latlon = in.getStringExtra(BOOK_ORDER_LATLON);
        String info = in.getStringExtra(BOOK_ORDER_INFO);
        String is_default = in.getStringExtra(BOOK_ORDER_DEFAULE);
        String hedical_insurance_name = in
                .getStringExtra(BOOK_HEDICAL_INSURANCE_NAME);
        String id_card = in.getStringExtra(BOOK_ID_CARE);

        // nursing_needs is the display text and nursing_needids the ids string, as the care-need
        // picker returns them.
        String nursing_needs = in.getStringExtra(BOOK_ORDER_NEEDS);
        String nursing_needids = in.getStringExtra(BOOK_ORDER_NEEDIDS);
        // The ids go into the tag, which submit() sends, and the display text into the view. Either
        // may be absent.
        if (nursing_needids != null) {
            pro_skill.setTag(nursing_needids);
        }
        if (nursing_needs != null) {
            pro_skill.setText(nursing_needs);
        }

        // Defaults to 0 when absent, giving the fully editable new-patient form.
        cid = in.getIntExtra(BOOK_ORDER_CID, 0);// cid标识
        if (name != null) {
            roder_name.setText(name);
        }
        // 若身份证号为空 可编辑 否则不可编辑
        if (id_card == null || id_card.equals("")) {
            roder_card.setEnabled(true);
        } else {
            roder_card.setText(id_card);
            roder_card.setEnabled(false);
        }
        if (phone != null) {
            roder_contact_phone.setText(phone);
        }
        // Always hidden when the patient arrives through extras.
        judge_history.setVisibility(View.GONE);
        // "1" checks the boy radio; any other non-null value checks the girl radio. With cid
        // non-zero, the unchecked radio is hidden so the sex cannot be changed.
        if (sex != null) {
            if (sex.equals("1")) {
                boy.setChecked(true);
                girl.setChecked(false);
                if (cid != 0) {
                    boy.setVisibility(View.VISIBLE);
                    girl.setVisibility(View.GONE);
                }
            } else {
                boy.setChecked(false);
                girl.setChecked(true);
                if (cid != 0) {
                    boy.setVisibility(View.GONE);
                    girl.setVisibility(View.VISIBLE);
                }
            }
        }

        // The default-patient radios stay editable only when cid is 0 or 1 and is_default is "0"
        // or absent. For example, cid 1 with is_default "1" locks both radios, so a patient that
        // is already the default cannot be unset here.
        if (cid < 2
                && ((is_default != null && is_default.equals("0")) || is_default == null)) {
            cd_no.setEnabled(true);
            cd_yes.setEnabled(true);
        } else {
            cd_no.setEnabled(false);
            cd_yes.setEnabled(false);
        }
        // Any non-null value other than "0" checks "yes".
        if (is_default != null) {
            if (is_default.equals("0")) {
                cd_no.setChecked(true);
                cd_yes.setChecked(false);
            } else {
                cd_no.setChecked(false);
                cd_yes.setChecked(true);
            }
        }
        if (age != null) {
            roder_age.setText(age);
        }

        // Address and coordinates are applied only as a pair, with latlon in "lat,lon" form.
        if (address != null && latlon != null) {
            try {
                roder_address.setText(address);
                // The limit of -1 keeps a trailing empty part. Each half is parsed on its own and
                // falls back to 0. For example, "30.5," gives lat 30.5 and lon 0 because parsing
                // "" throws. "30.5" with no comma also gives lon 0, because s[1] throws inside the
                // inner try.
                String[] s = latlon.split(",", -1);
                double lat = 0;
                try {
                    lat = Double.parseDouble(s[0]);
                } catch (Exception e) {
                }
                double lon = 0;
                try {
                    lon = Double.parseDouble(s[1]);
                } catch (Exception e) {
                }
                roder_address.setTag(new LatLng(lat, lon));
            } catch (Exception e) {
                // Clears both text and tag, so address() opens the map without a position and
                // submit reports an empty address.
                roder_address.setText("");
                roder_address.setTag(null);
            }
        }

        if (info != null) {
            roder_explain.setText(info);
        }

        // cid 0 is the new-patient form: identity fields editable, doctor-advice entry and view1
        // hidden, img shown. Any other cid reverses all of these.
        if (cid == 0) {
            roder_contact_phone.setEnabled(true);
            roder_insurance_name.setEnabled(true);
            roder_name.setEnabled(true);
            roder_age.setEnabled(true);
            book_nursingprogram.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
        } else {
            roder_contact_phone.setEnabled(false);
            roder_insurance_name.setEnabled(false);
            roder_name.setEnabled(false);
            roder_age.setEnabled(false);
            book_nursingprogram.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            // An empty or absent insurance name is shown as "自费", so submit sends that text.
            if (hedical_insurance_name == null
                    || hedical_insurance_name.equals("")) {
                roder_insurance_name.setText("自费");
            } else {
                roder_insurance_name.setText(hedical_insurance_name);
            }

        }

        // Only cid 2 makes the screen read-only for the explanation and removes the confirm
        // button.
        if (cid != 2) {
            roder_explain.setEnabled(true);
            roder_comfirm.setVisibility(View.VISIBLE);
        } else {
            roder_explain.setEnabled(false);
            roder_comfirm.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // Every view here reports to onClick, which dispatches on the view id. The views must
        // already have been looked up by assignViews.
        View[] views = {roder_address, pro_skill_la, roder_comfirm,
                roder_btn, back, roder_depat, book_nursingprogram,
                roder_insurance_name, judge_history};
        for (View view : views) {
            view.setOnClickListener(this);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.roder_address:// 地址选择
                // From API 23 on, all five permissions are checked. If any is missing, all five
                // are requested and onRequestPermissionsResult calls address() once enough are
                // granted. Older versions go straight to the map.
                if (Build.VERSION.SDK_INT >= 23) {
                    // 定位及存储权限
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_GPS_PERMISSIONS);
                    } else {
                        address();
                    }
                } else {
                    address();
                }
                break;
            case R.id.roder_comfirm:// 预约
                submit();
                break;
            case R.id.back:// 返回
                finish();
                break;
            case R.id.pro_skill_la:// 点击展开该界面选择技能
                pro_skill();
                break;
            case R.id.roder_insurance_name:// 点击展开该界面选择医保
                roder_insurance();
                break;
            case R.id.book_nursingprogram:// 医嘱
                book_nursingprogram();
                break;
            case R.id.roder_btn:// 预约支付
                Intent pay = new Intent(BookorderActivity.this, BookInheritActivity.class);
                // Copies every extra of this screen's Intent, including the patient fields, into
                // the payment screen's Intent.
                pay.putExtras(getIntent());
                startActivityForResult(pay, BookInheritActivity.REQUEST_CODE);
                break;
            case R.id.book_nursing_judge:
                Intent intent = new Intent(BookorderActivity.this, WebViewActivity.class);
                // Only set in server mode. In Intent mode this entry is hidden by readExtras.
                intent.putExtra("patience_id", patienceId);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    private void pro_skill() {
        Intent intent = new Intent(BookorderActivity.this, RegProselActivity.class);
        // Null when nothing is picked yet, so the picker then receives a null "json" extra. "in"
        // is always 1 from this screen.
        String pro_skillText = (String) pro_skill.getTag();
        intent.putExtra("json", pro_skillText);
        intent.putExtra("in", 1);
        // The picker's answer arrives in onActivityResult and replaces both the text and the tag
        // of pro_skill.
        startActivityForResult(intent, REQUEST_PRO_SKILL);

    }

    private void customEptGuidance() {
        Intent intent = new Intent(BookorderActivity.this, CustomEptGuidanceActivity.class);
        intent.putExtra("patient_id", patient_id);
        startActivity(intent);
    }

    private void book_nursingprogram() {
        // patient_id is the id from the Intent extra or from the server lookup, depending on
        // open_type.
        Intent intent = new Intent(BookorderActivity.this, DoctorAdviceActivity.class);
        intent.putExtra("patient_id", patient_id);
        startActivity(intent);
    }

    private void address() {
        // Does nothing for a read-only patient (cid 2). Otherwise the map opens at the current
        // address, and at its coordinates only when a LatLng tag is set.
        if (cid != 2) {
            Intent intent = new Intent(BookorderActivity.this, AddressMapActivity.class);
            intent.putExtra("address", roder_address.getText().toString());
            LatLng latLng = (LatLng) roder_address.getTag();
            if (latLng != null) {
                intent.putExtra("lon", latLng.longitude);
                intent.putExtra("lat", latLng.latitude);
            }
            startActivityForResult(intent, AddressMapActivity.REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed payment step closes this screen too, handing RESULT_OK with an empty intent
        // to its caller.
        if (requestCode == BookInheritActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == AddressMapActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            roder_address.setText(data.getStringExtra("address"));
            // Missing coordinates in the map result become 0.
            roder_address.setTag(new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0)));
        } else if (requestCode == REQUEST_PRO_SKILL && resultCode == RESULT_OK) {
            // Non-OK results and other request codes are ignored and leave the form unchanged.
            pro_skill.setText(data.getStringExtra("pro_skillstr"));
            pro_skill.setTag(data.getStringExtra("pro_skill"));
        }
    }

    private static final int REQUEST_GPS_PERMISSIONS = 234;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_GPS_PERMISSIONS:
                // The result array follows the request order: phone state, coarse location, fine
                // location, read storage, write storage. The map opens only when at least four
                // results came back and entries 0, 1 and 3 are granted. Otherwise the user sees a
                // toast.
                if (grantResults.length > 3 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    address();
                } else {
                    App.me().toast("未获取到定位权限，定位功能将不可用");
                    return;
                }

                break;
            default:
                break;
        }
    }

    /**
     * 将性别选项的位置转换为提交的性别值
     */

    private int toSexValue(int editText) {
        // Maps the checked radio's position in navBar to the submitted sex value: position 1 gives
        // 2, and every other position gives 1. This includes -1, which indexOfChild returns when
        // no radio is checked.
        switch (editText) {
            case 1:
                editText = 2;
                break;
            default:
                editText = 1;
                break;
        }
        return editText;
    }

    /**
     * 将默认病人选项的位置转换为提交的is_default值
     */

    private int toDefaultValue(int editText) {
        // Maps the checked radio's position in roder_depat to is_default: position 1 gives 1, and
        // anything else, including -1 for no selection, gives 0.
        switch (editText) {
            case 1:
                editText = 1;
                break;
            default:
                editText = 0;
                break;
        }
        return editText;
    }

    /**
     * 校验输入并提交病人信息
     */

    private void submit() {
        // Checks run in this order: name, phone, age, address, explanation, care needs, id card.
        // The first empty one shows a toast, takes focus where it is a field, and stops the save.
        String homeNameText = roder_name.getText().toString();
        if (homeNameText.length() == 0) {
            App.me().toast("请输入姓名");
            roder_name.requestFocus();
            return;
        }
        String phoneText = roder_contact_phone.getText().toString();
        if (phoneText.length() == 0) {
            App.me().toast("请输入电话号码");
            roder_contact_phone.requestFocus();
            return;
        }
        String ageText = roder_age.getText().toString();
        if (ageText.length() == 0) {
            App.me().toast("请输入年龄");
            roder_age.requestFocus();
            return;
        }
        String addressText = roder_address.getText().toString();
        if (addressText.length() == 0) {
            App.me().toast("请输入地址");
            roder_address.requestFocus();
            return;
        }

        if (roder_depat.getTag() != null) {
            roder_depat.getTag().toString();
        }
        String explainText = roder_explain.getText().toString();
        if (explainText.length() == 0) {
            App.me().toast("请输入情况说明");
            roder_explain.requestFocus();
            return;
        }
        // The tag, not the visible text, shows whether needs were chosen. After a server load only
        // the text is set, so this check still fails until the picker is used.
        if (pro_skill.getTag() == null) {
            App.me().toast("请选择您护理需求");
            return;
        }
        String pro_skillText = String.valueOf(pro_skill.getTag());
        String roder_cardText = roder_card.getText().toString();
        // The id card is only required for a new patient (cid 0). Locked patients may have it
        // already filled and disabled.
        if (roder_cardText.length() == 0 && cid == 0) {
            App.me().toast("请输入身份证号码");
            roder_card.requestFocus();
            return;
        }
        roder_insurance_nameText = roder_insurance_name.getText().toString();

        // Set by readExtras, by the map result, or by the server load. A non-empty address text
        // normally comes with it, since each of those paths sets both.
        LatLng address = (LatLng) roder_address.getTag();
        // If no radio is checked the index is neither 0 nor 1, and toSexValue and toDefaultValue map any
        // such index to their fallback value.
        int sexIndex = navBar.indexOfChild(navBar
                .findViewById(navBar.getCheckedRadioButtonId()));
        int roder_default = roder_depat.indexOfChild(roder_depat
                .findViewById(roder_depat.getCheckedRadioButtonId()));
        // uuid is the logged-in user's id from App. The reply is handled in BookInfoApi.onSuccess.
        bookInfoApi.savePatient(App.me().getLoginUser().getUuid(), homeNameText,
                phoneText, ageText, toSexValue(sexIndex), addressText, address.latitude, address.longitude,
                explainText, toDefaultValue(roder_default),
                roder_insurance_nameText, roder_cardText, pro_skillText);
    }

    private void roder_insurance() {
        if (cid != 2) {
            // The dialog is built once with an items listener that reads the final items array.
            if (insuranceDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请选择医保");
                final String items[] = {"自费", "新农合", "商业保险", "职工医保", "居民医保"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only "自费" is accepted. The other items show a toast and leave the
                        // current value. The tag stores which + 1, but submit() sends the text.
                        if (items[which].equals("自费")) {
                            roder_insurance_name.setText(items[which]);
                            // For "自费", which is item 0, the tag becomes 1.
                            roder_insurance_name.setTag(which + 1);
                        } else {
                            App.me().toast("该医保类型暂未开通");
                        }
                    }
                });
                builder.setNegativeButton("返回", null);
                insuranceDialog = builder.create();
            }
            insuranceDialog.show();
        }
    }


    /**
     * HttpUtil subclass for the save request. send issues the request, and the response comes back
     * through onSuccess, which finishes this activity.
     */
    private class BookInfoApi extends HttpUtil {
        /**
         * Copy of the is_default value sent, kept so onSuccess can decide whether the saved
         * patient becomes the default.
         */
        private int defaultFlag;

        private BookInfoApi(Context context) {
            super(context);
        }

        private void savePatient(String uuid, String patient_name,
                              String patient_phone, String patient_age, int patient_sex,
                              String patient_address, double address_lat, double address_lon, String patient_description,
                              int is_default, String hedical_insurance_name, String id_card,
                              String pro_skillText) {
            defaultFlag = is_default;

            // submit assigns roder_insurance_nameText from TextView text just before calling this, so
            // coming from submit this branch is taken and hedical_insurance_name is sent.
            if (roder_insurance_nameText != null) {
                send(HttpRequest.HttpMethod.POST, "custom/patientSave.xhtml",
                        "uuid", uuid,
                        "patient_name", patient_name,
                        "patient_phone", patient_phone,
                        "patient_age", patient_age,
                        "patient_sex", patient_sex,
                        "patient_address", patient_address,
                        "address_lat", address_lat,
                        "address_lon", address_lon,
                        "patient_description", patient_description,
                        "is_default", is_default,
                        "hedical_insurance_name", hedical_insurance_name,
                        "id_card", id_card,
                        "nursing_needs", pro_skillText);
            } else {
                send(HttpRequest.HttpMethod.POST, "custom/patientSave.xhtml",
                        "uuid", uuid,
                        "patient_name", patient_name,
                        "patient_phone", patient_phone,
                        "patient_age", patient_age,
                        "patient_sex", patient_sex,
                        "patient_address", patient_address,
                        "address_lat", address_lat,
                        "address_lon", address_lon,
                        "patient_description", patient_description,
                        "is_default", is_default,
                        "id_card", id_card,
                        "nursing_needs", pro_skillText);
            }
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                try {
                    // resultInfo is expected to be a JSON object holding patient_id.
                    JSONObject object = new JSONObject(resultInfo);
                    // The saved patient becomes the app's default only when it was saved as
                    // default or no default exists yet. Its id goes into the result intent.
                    id = object.getString("patient_id");
                    // Example: saved with "yes" checked gives defaultFlag 1, so this patient
                    // replaces App's default. Saved with "no" only becomes the default when App
                    // has none yet.
                    if (defaultFlag == 1 || App.me().getDePat() == null) {
                        Patient patient = new Patient();
                        patient.setId(id);
                        patient.setName(roder_name.getText().toString());
                        App.me().setDePat(patient);
                    }
                } catch (JSONException e) {

                }
                int size = App.me().getPatient_size();
                // App's patient count goes up by one on every successful save from this screen.
                App.me().setPatient_size(size + 1);
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("name", roder_name.getText().toString());
                // The caller receives the new id and the name as typed in the form.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // A rejected save keeps the screen open with its inputs so the user can correct
                // and resend.
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private class UserInfoApi extends HttpUtil {
        private int defaultFlag;

        private UserInfoApi(Context context) {
            super(context);
        }

        /**
         * POSTs the single patient_id parameter. The patient data comes back in onSuccess.
         */
        private void getUserInfo(String id) {
            send(HttpRequest.HttpMethod.POST, "custom/getPatientById.xhtml", "patient_id", id);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) throws JSONException {
            // "0000" marks success here. cid is set to 1 before the views are filled, so the
            // branches below treat the loaded patient as a stored one with locked identity fields.
            if (apiMsg.getState().equals("0000")) {
                cid = 1;
                // resultInfo is mapped onto PatientInform by fastjson. Every value, coordinates
                // included, is read as a string.
                PatientInform patientInform = JSON.parseObject(apiMsg.getResultInfo(), PatientInform.class);
                roder_name.setText(patientInform.getPatient_name());
                roder_contact_phone.setText(patientInform.getPatient_phone());
                roder_age.setText(patientInform.getPatient_age());

                if (patientInform.getPatient_sex() != null) {
                    // Same rule as in readExtras: "1" checks boy, any other non-null value checks
                    // girl, and the unchecked option is hidden because cid is non-zero.
                    if (patientInform.getPatient_sex().equals("1")) {
                        boy.setChecked(true);
                        girl.setChecked(false);
                        if (cid != 0) {
                            boy.setVisibility(View.VISIBLE);
                            girl.setVisibility(View.GONE);
                        }
                    } else {
                        boy.setChecked(false);
                        girl.setChecked(true);
                        if (cid != 0) {
                            boy.setVisibility(View.GONE);
                            girl.setVisibility(View.VISIBLE);
                        }
                    }
                }

                roder_address.setText(patientInform.getPatient_address());
                // The coordinate strings are parsed into the LatLng tag that address() and submit
                // read.
                roder_address.setTag(new LatLng(Double.parseDouble(patientInform.getAddress_lat()), Double.parseDouble(patientInform.getAddress_lon())));
                roder_explain.setText(patientInform.getPatient_description());
                // Unlike readExtras, an empty insurance name is shown as it comes and not replaced
                // by "自费".
                roder_insurance_name.setText(patientInform.getHedical_insurance_name());
                // Only the text is filled here, not the tag. submit requires pro_skill's tag, so the
                // care needs must be picked again before saving.
                pro_skill.setText(patientInform.getNursing_needs());
                roder_card.setText(patientInform.getId_card());


                // With cid just set to 1, this takes the locking branch: name, phone, age and
                // insurance are disabled and the doctor-advice entry is shown. The check below
                // keeps the explanation editable and the confirm button visible.
                if (cid == 0) {
                    roder_contact_phone.setEnabled(true);
                    roder_insurance_name.setEnabled(true);
                    roder_name.setEnabled(true);
                    roder_age.setEnabled(true);
                    book_nursingprogram.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    img.setVisibility(View.VISIBLE);
                } else {
                    roder_contact_phone.setEnabled(false);
                    roder_insurance_name.setEnabled(false);
                    roder_name.setEnabled(false);
                    roder_age.setEnabled(false);
                    book_nursingprogram.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    img.setVisibility(View.GONE);
                }

                if (cid != 2) {
                    roder_explain.setEnabled(true);
                    roder_comfirm.setVisibility(View.VISIBLE);
                } else {
                    roder_explain.setEnabled(false);
                    roder_comfirm.setVisibility(View.GONE);
                }
            } else {
                // On any other state the server's message is shown and the form stays as it was.
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
}
