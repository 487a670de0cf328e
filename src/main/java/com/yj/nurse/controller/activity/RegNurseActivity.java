/*
 * Collects a nurse's registration details and sends them to the server. Name, password, sex,
 * phone, SMS code and invitation code arrive as Intent extras; the rest comes from this screen,
 * child pickers and image uploads. Views keep picked values in their tags, which submit() later
 * reads: server image paths, LatLng coordinates, and codes for job, language and skill. Photos are
 * downscaled, JPEG-encoded and Base64-uploaded through UploadPhotoApi. A successful registration
 * goes through next() to store the user in App and finish with RESULT_OK. A partial form survives
 * recreation as NurseInfo JSON in the saved-state Bundle.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.edmodo.cropper.CropImageActivity;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.NurseInfo;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.LogUtil;
import com.yj.nurse.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 注册界面
 */
public class RegNurseActivity extends Activity implements View.OnClickListener {
    /**
     * Public request code for callers that start this screen; onActivityResult here routes on the
     * private codes below.
     */
    public static final int REQUEST_CODE = 370;
    //入参的姓名
    public static final String REQUEST_NAME = "name";
    //入参的密码
    public static final String REQUEST_PASSWORD = "password";
    /**
     * Keys of the Intent extras that submit() reads; callers must supply them when starting this
     * activity.
     */
    public static final String REQUEST_SEX = "sex";
    public static final String REQUEST_PHONE = "phone";
    public static final String REQUEST_SMS_CODE = "code";
    public static final String REQUEST_INVITATION_CODE = "invitation_code";
    /**
     * Shared upload helper; its remembered target view decides where each returned image path
     * lands.
     */
    private UploadPhotoApi uploadPhotoApi;
    private RegApi regApi;
    private ImageView back;
    private ImageView photo;
    private EditText workUnit;
    private TextView workName;
    private TextView job;
    private AlertDialog jobDialog;
    private EditText id;
    private TextView speek;
    private TextView pro_skill;
    private Button submit;
    private EditText work_time;
    private TextView homeName;
    /**
     * Distinct request codes route results in onActivityResult; REQUEST_PHOTO + 118 (436) is also
     * used for the crop step.
     */
    private static final int REQUEST_PHOTO = 318;
    private static final int REQUEST_SPEEK = 536;
    private static final int REQUEST_CER = 319;
    private static final int REQUEST_PRO_SKILL = 661;
    private static final int PHOTO_CAMERA_STATE = 100;
    /**
     * Filled from the Intent in submit() and read again in next(), so next() depends on submit()
     * having run first.
     */
    private String password;
    /**
     * Each text field has its own geocoder, so the listener knows which view's tag to fill with
     * the resolved LatLng.
     */
    private GeoCoder workGeoCoder, homeGeoCoder;
    private int addressflag = 0;
    /**
     * These keys are both the extras sent to AddressMapActivity and the keys read from its result.
     */
    public static final String REQUEST_ADDRESS = "address";
    public static final String REQUEST_LON = "lon";
    public static final String REQUEST_LAT = "lat";
    public static final String FLAG = "flag";
    /**
     * Set just before opening the map picker and read when its result returns, to choose workName
     * or homeName.
     */
    private boolean pickingWorkAddress;
    private LinearLayout pro_skill_lay;
    private ImageView cer;
    private static final int CER_CAMERA_STATE = 101;
    private static final int CER1_CAMERA_STATE = 102;
    private static final int CER2_CAMERA_STATE = 103;
    private ImageView cer1;
    private ImageView cer2;
    /**
     * Target view for the next certificate upload; null tells UploadPhotoApi to fill the first
     * empty certificate slot.
     */
    private ImageView cer_back;
    private TextView nurse_required, nurse_license;
    private Button cerFrame;
    private TextView nurse_Samplepicture;
    private TextView practice_number;
    private TextView department;
    private TextView bank_card;
    private TextView account_address;
    private GoogleApiClient client;

    /**
     * 初始化所有的view
     */
    private void assignViews() {

        // Only looks up views and attaches focus listeners; onCreate must create workGeoCoder and
        // homeGeoCoder before this runs.
        back = findViewById(R.id.back);
        photo = findViewById(R.id.photo);
        workUnit = findViewById(R.id.work_unit);
        workName = findViewById(R.id.workName);
        // Runs on both gaining and losing focus, since hasFocus is ignored, and geocodes the typed
        // address in the city saved in "sys_city". The async result overwrites workName's LatLng
        // tag.
        workName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                GeoCodeOption op = new GeoCodeOption();
                // Falls back to the default city when no city has been saved.
                String city = getSharedPreferences("sys_city", Context.MODE_PRIVATE).getString("city", "珠海");
                op.city(city);
                op.address(workName.getText().toString());
                addressflag = 1;
                workGeoCoder.geocode(op);
            }
        });
        job = findViewById(R.id.job);
        practice_number = findViewById(R.id.practice_number);
        department = findViewById(R.id.department);
        account_address = findViewById(R.id.account_address);
        nurse_Samplepicture = findViewById(R.id.nurse_Samplepicture);
        speek = findViewById(R.id.speek);
        pro_skill = findViewById(R.id.pro_skill);
        bank_card = findViewById(R.id.bank_card);
        pro_skill_lay = findViewById(R.id.pro_skill_lay);
        cer = findViewById(R.id.cer);
        cer1 = findViewById(R.id.cer1);
        cer2 = findViewById(R.id.cer2);
        cerFrame = findViewById(R.id.cerFrame);
        id = findViewById(R.id.id);
        submit = findViewById(R.id.submit);
        work_time = findViewById(R.id.work_time);
        homeName = findViewById(R.id.homeName);
        // Same as the work address listener, but its result goes into homeName's tag through
        // homeGeoCoder.
        homeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                GeoCodeOption op = new GeoCodeOption();
                String city = getSharedPreferences("sys_city", Context.MODE_PRIVATE).getString("city", "珠海");
                op.city(city);
                op.address(homeName.getText().toString());
                addressflag = 2;
                homeGeoCoder.geocode(op);
            }
        });

        nurse_required = findViewById(R.id.nurse_required);
        SpannableStringBuilder builder = new SpannableStringBuilder(nurse_required.getText().toString());

        // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(
                R.color.reg));
        // Colours characters at indices 12 and 13 of the layout text, with the end index excluded;
        // the text must be at least 14 characters long or setSpan throws.
        builder.setSpan(redSpan, 12, 14,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nurse_required.setText(builder);
        nurse_license = findViewById(R.id.nurse_license);
        SpannableStringBuilder builder1 = new SpannableStringBuilder(nurse_license.getText().toString());
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(getResources().getColor(
                R.color.reg));
        // Colours the characters at indices 9 and 10; the text needs at least 11 characters.
        builder1.setSpan(redSpan1, 9, 11,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nurse_license.setText(builder1);
    }

    /**
     * 为所有的按钮设置点击监听器
     */
    private void initViews() {
        // workName and homeName are also clickable, so tapping an address field opens the map
        // picker as well as changing focus.
        View views[] = new View[]{back, photo, job, submit, speek, pro_skill_lay, cer, cer1, cer2, cerFrame, workName, homeName
        , nurse_Samplepicture};
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Upload helper for both the portrait and the certificates. It remembers one target view at a
     * time, so a reply is applied to the view from the most recent request.
     */
    private class UploadPhotoApi extends HttpUtil {
        private ImageView imageView;

        private UploadPhotoApi(Context context) {
            super(context);
        }

        /**
         * Sends the Base64 JPEG under "nursePhoto"; the reply goes to onSuccess with photoView as
         * the target.
         */
        private void uploadPhoto(ImageView photoView, String photo) {
            imageView = photoView;
            send(HttpRequest.HttpMethod.POST, "nurse/uploadPhoto.xhtml", "nursePhoto", photo);
        }

        /**
         * Same endpoint with the "certificate_id" field. A null cer makes onSuccess place the
         * result in the first free certificate slot.
         */
        private void uploadCer(ImageView cer, String photo) {
            imageView = cer;
            send(HttpRequest.HttpMethod.POST, "nurse/uploadPhoto.xhtml", "certificate_id", photo);
        }

        /**
         * On success the server returns an image path: backslashes become slashes, the image is
         * loaded into the target, and the path is stored as the view's tag for submit(). The
         * server message is toasted afterwards in every case but one.
         */
        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                /**
                 *拿到返回的图片地址,赋值给异步加载
                 */
                String photoUrl = apiMsg.getResultInfo();
                if (photoUrl != null) {
                    // Converts a path like "upload\nurse\a.jpg" into "upload/nurse/a.jpg"; the
                    // regex "\\\\" matches one backslash.
                    photoUrl = photoUrl.replaceAll("\\\\", "/");
                }
                if (imageView != null) {
                    // The tag is set even when no URL can be built, so submit() still sees the
                    // image as uploaded.
                    String url = getImageUrl(photoUrl);
                    if (url != null) {
                        Picasso.with(RegNurseActivity.this).load(url).into(imageView);
                    }
                    imageView.setTag(photoUrl);
                } else {
                    // No target given: fills cer, then cer1, then cer2, whichever has no tag
                    // first. If all three are taken, it toasts the limit and returns without the
                    // server message.
                    String url = getImageUrl(photoUrl);
                    if (url != null) {
                        if (cer.getTag() == null) {
                            Picasso.with(RegNurseActivity.this).load(url).into(cer);
                            cer.setTag(photoUrl);
                        } else if (cer1.getTag() == null) {
                            Picasso.with(RegNurseActivity.this).load(url).into(cer1);
                            cer1.setTag(photoUrl);
                        } else if (cer2.getTag() == null) {
                            Picasso.with(RegNurseActivity.this).load(url).into(cer2);
                            cer2.setTag(photoUrl);
                        } else {
                            App.me().toast("执业照只能上传三张");
                            return;
                        }
                    }
                }
            }
            App.me().toast(apiMsg.getMessage());
        }
    }

    /**
     * Sends the full registration form; onSuccess hands the server's result JSON to next().
     */
    private class RegApi extends HttpUtil {

        public RegApi(Context context) {
            super(context);
        }

        private void submit(String name, String code, String password, int nurseSex, String phone, String id, String photo, String unit, String unitAddress, double unit_lon, double unit_lat, String expertise, String certificateId, String homePlace, double lon, double lat, String jobLevel, String workingYears, String language, String certificate_number, String office, String bank_card_num, String invitation_code, String bank_info) {
            // Hashes the password unless it already looks like an MD5 digest, so an already-hashed
            // value is not hashed twice.
            if (!StringUtil.matchesMd5(password)) {
                password = StringUtil.md5(password);
            }
            
            // The invitation code is sent only when non-empty; otherwise the two requests carry
            // the same fields. A null invitation_code fails on length().
            if(invitation_code.length()>0){
            	send(HttpRequest.HttpMethod.POST, "nurse/saveNurse.xhtml", REQUEST_NAME, name, "verify_code", code, REQUEST_PASSWORD, password, "nurseSex", nurseSex, "phone", phone, "idCard", id, "portrait", photo, "expertise", expertise, "unit", unit, "unit_address", unitAddress, "unit_lon", unit_lon, "unit_lat", unit_lat, "certificate", certificateId, "homePlace", homePlace, "lon", lon, "lat", lat, "jobLevel", jobLevel, "working_years", workingYears, REQUEST_INVITATION_CODE, invitation_code, "language", language, "certificate_number", certificate_number, "office", office, "bank_card_num", bank_card_num, "bank_info", bank_info);
            }else{
            	send(HttpRequest.HttpMethod.POST, "nurse/saveNurse.xhtml", REQUEST_NAME, name, "verify_code", code, REQUEST_PASSWORD, password, "nurseSex", nurseSex, "phone", phone, "idCard", id, "portrait", photo, "unit", unit, "unit_address", unitAddress, "unit_lon", unit_lon, "unit_lat", unit_lat, "expertise", expertise, "certificate", certificateId, "homePlace", homePlace, "lon", lon, "lat", lat, "jobLevel", jobLevel, "working_years", workingYears, "language", language, "certificate_number", certificate_number, "office", office, "bank_card_num", bank_card_num, "bank_info", bank_info);
            }
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // next() runs before the toast, so the message still shows while the activity
            // finishes.
            if (apiMsg.isSuccess()) {
                RegNurseActivity.this.next(apiMsg.getResultInfo());
            }
            App.me().toast(apiMsg.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers and geocoders are created before assignViews(), because the focus listeners and
        // restoring state use them.
        uploadPhotoApi = new UploadPhotoApi(this);
        regApi = new RegApi(this);
        setContentView(R.layout.activity_reg_nurse);
        initWorkGeoCoder();
        initHomeGeoCoder();
        assignViews();
        initViews();

        // Restores the form after recreation from the JSON that onSaveInstanceState stored under
        // "state".
        if (savedInstanceState != null) {
            /**
             * onSaveInstanceState,获取目前已经填写好的状态并保存起来,如果界面被销毁了,就在初始化的时候保存已输入的东西,同时保存完了之后缓存销毁
             */
            if (savedInstanceState.containsKey("state")) {
                String val = savedInstanceState.getString("state");
                NurseInfo nurseInfo = JSON.parseObject(val, NurseInfo.class);
                if (nurseInfo != null) {
                    initNurseInfo(nurseInfo);
                }
                // Clears the Bundle after restoring, so the same state is not applied twice.
                savedInstanceState.clear();
            }
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * 恢复之前已填好的数据
     * @param nurseInfo 保存的填写状态
     */

    private void initNurseInfo(NurseInfo nurseInfo) {
        // Keeps an existing portrait tag, so a fresh upload is not replaced by the saved one.
        if (photo.getTag() == null) {
            String imageUrl = HttpUtil.getImageUrl(nurseInfo.getPhoto());
            photo.setTag(nurseInfo.getPhoto());
            if (imageUrl != null) {
                Picasso.with(RegNurseActivity.this).load(imageUrl).into(photo);
            }

        }

        workName.setText(nurseInfo.getCompany());
        // Restores the work LatLng tag from the saved lat/lon, so submit() has coordinates without
        // geocoding again.
        workName.setTag(new LatLng(nurseInfo.getWorkPlaceLat(), nurseInfo.getWorkPlaceLon()));

        // Only the first certificate slot is saved and restored; cer1 and cer2 stay empty after
        // recreation.
        if (cer.getTag() == null) {
            String imageUrl = HttpUtil.getImageUrl(nurseInfo.getCertificate());
            cer.setTag(nurseInfo.getCertificate());
            if (imageUrl != null) {
                Picasso.with(RegNurseActivity.this).load(imageUrl).into(cer);
            }
        }
        id.setText(nurseInfo.getIdcard());
        // onSaveInstanceState stores an empty job level, so the restored job tag is "".
        job.setText(nurseInfo.getJobText());
        job.setTag(nurseInfo.getJobLevel());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Portrait flow, step 1: send the single picked image to CropImageActivity under request
        // code 436.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            List<String> photos = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (photos != null && photos.size() == 1) {
                /**
                 *裁剪选中的图片
                 */
                Intent intent = new Intent(RegNurseActivity.this, CropImageActivity.class);
                // The crop screen takes the source path in "path" and returns the cropped file
                // path under the same key.
                intent.putExtra("path", photos.get(0));
                startActivityForResult(intent, REQUEST_PHOTO + 118);
            }
        }
        else if (requestCode == REQUEST_PHOTO + 118 && resultCode == RESULT_OK) {
            /**
             *把裁剪好的图片进行压缩并通过uploadPhotoApi发送到服务器取得返回的图片地址
             *放进photo
             */
            String path = data.getStringExtra("path");
            // Step 2: reads only the dimensions first, to choose a subsampling factor without
            // decoding the full image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The decoder downsamples by the largest dimension over 320, with integer division.
            // Example: 1280x960 gives 1280/320 = 4, about 320x240. An image of 320x320 or smaller
            // keeps the default factor.
            if (options.outWidth > 320 || options.outHeight > 320) {
                options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 320;
            }

            // RGB_565 uses 2 bytes per pixel instead of 4, and JPEG has no alpha channel anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, options);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // JPEG at quality 90 is Base64-encoded next; the bitmap is recycled once its bytes are
            // in the stream.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
            bmp.recycle();
            uploadPhotoApi.uploadPhoto(photo, Base64.encodeToString(os.toByteArray(), Base64.DEFAULT));
            // Closing a ByteArrayOutputStream releases nothing; the catch only logs.
            try {
                os.close();
            } catch (IOException e) {
                LogUtil.e(RegNurseActivity.class, e.getMessage(), e);
            }
        } else if (requestCode == REQUEST_CER && resultCode == RESULT_OK) {
            List<String> photos = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (photos != null && photos.size() == 1) {
                /**
                 *把选中的执照图片进行压缩并通过uploadPhotoApi发送到服务器取得返回的图片地址
                 *放进cer_back
                 */
                String srcPath = photos.get(0);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(srcPath, options);
                if (options.outWidth > 720 || options.outHeight > 720) {
                    options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 720;
                }

                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeFile(srcPath, options);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
                bmp.recycle();
                uploadPhotoApi.uploadCer(cer_back, Base64.encodeToString(os.toByteArray(), Base64.DEFAULT));
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtil.e(RegNurseActivity.class, e.getMessage(), e);
                }
            }
        } else if (requestCode == AddressMapActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // pickingWorkAddress was set in onClick before the map opened. Missing coordinates
            // fall back to 0, so a result without them gives the point (0, 0).
            if (pickingWorkAddress) {
                workName.setText(data.getStringExtra(REQUEST_ADDRESS));
                workName.setTag(new LatLng(data.getDoubleExtra(REQUEST_LAT, 0), data.getDoubleExtra(REQUEST_LON, 0)));
            } else {
                homeName.setText(data.getStringExtra(REQUEST_ADDRESS));
                homeName.setTag(new LatLng(data.getDoubleExtra(REQUEST_LAT, 0), data.getDoubleExtra(REQUEST_LON, 0)));
            }
        } else if (requestCode == REQUEST_SPEEK && resultCode == RESULT_OK) {
            // The language picker returns a display string and a value stored as the tag for
            // submit(). The skill picker below works the same way.
            speek.setText(data.getStringExtra("speekstr"));
            speek.setTag(data.getStringExtra("speek"));
        } else if (requestCode == REQUEST_PRO_SKILL && resultCode == RESULT_OK) {
            pro_skill.setText(data.getStringExtra("pro_skillstr"));
            pro_skill.setTag(data.getStringExtra("pro_skill"));
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing focus fires the address fields' focus listeners, which geocode their current
        // text before any click is handled.
        workName.clearFocus();
        homeName.clearFocus();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // 选择工作单位地址和家庭地址
            case R.id.workName:
            // Passes the current text and any known LatLng so the map can open at the existing
            // point; the tag must be a LatLng or the cast fails.
            case R.id.homeName:
                Intent mapIntent = new Intent(RegNurseActivity.this, AddressMapActivity.class);
                LatLng latLng;
                if (v.getId() == R.id.workName) {
                    pickingWorkAddress = true;
                    mapIntent.putExtra(REQUEST_ADDRESS, workName.getText().toString());
                    latLng = (LatLng) workName.getTag();
                } else {
                    pickingWorkAddress = false;
                    mapIntent.putExtra(REQUEST_ADDRESS, homeName.getText().toString());
                    latLng = (LatLng) homeName.getTag();
                }
                if (latLng != null) {
                    mapIntent.putExtra(REQUEST_LON, latLng.longitude);
                    mapIntent.putExtra(REQUEST_LAT, latLng.latitude);
                }
                startActivityForResult(mapIntent, AddressMapActivity.REQUEST_CODE);
                break;
            /**
             *执业证书照片,用于审核
             */
            case R.id.cerFrame:
                cer();
                break;
            case R.id.cer:
                cer_back(cer);
                break;
            case R.id.cer1:
                cer_back(cer1);
                break;
            case R.id.cer2:
                cer_back(cer2);
                break;
            case R.id.nurse_Samplepicture://样照
                startActivity(new Intent(RegNurseActivity.this, RegSamplepictureActivity.class));
                break;

            case R.id.photo:
                photo();
                break;
            case R.id.job:
                job();
                break;
            case R.id.pro_skill_lay:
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
     * 弹出职称选择对话框
     */
    private void job() {
        // The dialog is built once and reused. jobs and items are parallel arrays: choosing item 1
        // shows the second title and tags "0002", the code sent on submit.
        if (jobDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择职称");
            final String[] jobs = new String[]{"0001", "0002", "0003", "0004", "0005"};
            final String[] items = new String[]{"主任护师", "副主任护师", "主管护师", "护师", "普通护士"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    job.setText(items[which]);
                    job.setTag(jobs[which]);
                }
            });
            builder.setNegativeButton("返回", null);
            jobDialog = builder.create();
        }
        jobDialog.show();
    }

    /**
     * 跳转语言选择页面
     */
    private void speek() {
        Intent intent = new Intent(RegNurseActivity.this, RegselActivity.class);
        // A null tag is concatenated as the text "null"; the language page receives that text on
        // first open.
        intent.putExtra("json", speek.getTag() + "");
        startActivityForResult(intent, REQUEST_SPEEK);
    }

    /**
     * 跳转护理专长选择页面
     */
    private void pro_skill() {
        Intent intent = new Intent(RegNurseActivity.this, RegProselActivity.class);
        // Unlike speek(), a missing tag is passed as a null extra rather than "null".
        intent.putExtra("json", (String) pro_skill.getTag());
        startActivityForResult(intent, REQUEST_PRO_SKILL);
    }

    /**
     *选择照片
     */
    private void photo() {
        Intent intent = new Intent(RegNurseActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);//选择照片时是否显示拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);//选择照片最大张数
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);//手机相册选择模式,现在是单选
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     *选择执照-审核执照照片
     */
    private void cer() {
        // A null target makes the upload reply go to the first certificate slot without a tag.
        cer_back=null;
        Intent intent = new Intent(RegNurseActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);//选择照片最大张数
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, REQUEST_CER);
    }

    /**
     *选择执照-审核执照照片
     */
    private void cer_back(ImageView cer_back1) {
    	// The upload reply replaces this view's image and tag, even if it already holds one.
    	cer_back = cer_back1;
        Intent intent = new Intent(RegNurseActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);//选择照片最大张数
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, REQUEST_CER);
    }

    private void submit() {
        // Checks run in form order; the first failure toasts, often focuses the field, and returns
        // without sending.
        String portrait = String.valueOf(photo.getTag());
        if (photo.getTag() == null) {
            App.me().toast("请上传一寸证件照");
            return;
        } else if (cer.getTag() == null && cer1.getTag() == null && cer2.getTag() == null) {
            App.me().toast("请上传护士执业证图片");
            cer.requestFocus();
            cer1.requestFocus();
            cer2.requestFocus();
            return;
        }
        String unit = workUnit.getText().toString();
        if (unit.length() == 0) {
            App.me().toast("请输入工作单位");
            workUnit.requestFocus();
            return;
        }
        String unitAddress = workName.getText().toString();
        if (unitAddress.length() == 0) {
            App.me().toast("请输入工作地址");
            workName.requestFocus();
            return;
        }
        if (unit.length() == 0) {
            App.me().toast("请输入工作单位");
            workUnit.requestFocus();
            return;
        }
        // Checks the job title's displayed text, but the value sent is job's tag.
        String jobLevel = job.getText().toString();
        if (jobLevel.length() == 0) {
            App.me().toast("请选择职称");
            return;

        }
        // Language and skill are checked by their tags, set only when their pickers return.
        if (speek.getTag() == null) {
            App.me().toast("请选择您擅长的语言");
            return;
        }

        if (pro_skill.getTag() == null) {
            App.me().toast("请选择您护理专长");
            return;
        }

        String certificate_number = practice_number.getText().toString();
        if (certificate_number.length() == 0) {
            App.me().toast("请输入执业证编号");
            practice_number.requestFocus();
            return;
        }
        String homePlace = homeName.getText().toString();
        if (homePlace.length() == 0) {
            App.me().toast("请输入家庭地址");
            homeName.requestFocus();
            return;
        }
        String workingYears = work_time.getText().toString();
        if (workingYears.length() == 0) {
            App.me().toast("请输入工作年限");
            work_time.requestFocus();
            return;
        }
        String office = department.getText().toString();
        if (office.length() == 0) {
            App.me().toast("请输入写科室");
            department.requestFocus();
            return;
        }
        String idStr = id.getText().toString();
        if (idStr.length() == 0) {
            App.me().toast("请输入身份证号码");
            id.requestFocus();
            return;
        }
        // StringUtil.matchesIdCard decides which ID card formats pass.
        if (!StringUtil.matchesIdCard(idStr)) {
            App.me().toast("身份证号码格式不正确");
            id.requestFocus();
            return;
        }
        // Bank account address and card number are optional and sent as typed, even when empty.
        String bank_info = account_address.getText().toString();
        String bank_card_num = bank_card.getText().toString();

        Intent intent = getIntent();
        String name = intent.getStringExtra(REQUEST_NAME);
        password = intent.getStringExtra(REQUEST_PASSWORD);
        // Sex defaults to 1 when the caller gives no extra.
        int sex = intent.getIntExtra(REQUEST_SEX, 1);
        String phone = intent.getStringExtra(REQUEST_PHONE);
        String smsCode = intent.getStringExtra(REQUEST_SMS_CODE);
        
        String invitation_code=intent.getStringExtra(REQUEST_INVITATION_CODE);
        String language = speek.getTag() + "";//语言
        String expertise = pro_skill.getTag() + "";
        String photo = portrait;
        // Joins the uploaded certificate paths with commas and skips empty slots. Example: cer
        // empty, cer1 "a/1.jpg", cer2 "b/2.jpg" gives "a/1.jpg,b/2.jpg".
        StringBuffer sb = new StringBuffer();
        if (cer.getTag() != null) {
            sb.append(String.valueOf(cer.getTag()));
        }
        if (cer1.getTag() != null) {
            if (sb.length() > 0) {
                sb.append("," + cer1.getTag());
            } else {
                sb.append(String.valueOf(cer1.getTag()));
            }
        }
        if (cer2.getTag() != null) {
            if (sb.length() > 0) {
                sb.append("," + cer2.getTag());
            } else {
                sb.append(String.valueOf(cer2.getTag()));
            }
        }
        String certificate = sb.toString();
        // The coordinates come from the geocoder or map-picker tags; if an address was typed but
        // never resolved, the tag is null and reading its fields throws.
        LatLng companyAddress = (LatLng) workName.getTag();
        LatLng homePlaceAddress = (LatLng) homeName.getTag();
        regApi.submit(name, smsCode, password, sex, phone, idStr, photo, unit, unitAddress, companyAddress.longitude, companyAddress.latitude, expertise, certificate, homePlace, homePlaceAddress.longitude, homePlaceAddress.latitude, this.job.getTag() + "", workingYears, language, certificate_number, office, bank_card_num, invitation_code, bank_info);
    }

    private void next(String resultInfo) {
        // The result JSON is parsed twice: once as a User, and once as a raw object for the
        // counters that User does not hold.
        User user = JSON.parseObject(resultInfo, User.class);
        try {
            JSONObject jo = JSON.parseObject(resultInfo);
            // If either counter cannot be read, both reset to patient_size 0 and finished_order
            // "0".
            int patientSize = jo.getIntValue("patient_size");
            String finishedOrder = jo.getString("finished_order");
            App.me().setPatient_size(patientSize);
            App.me().setFinished_order(finishedOrder);
        } catch (Exception e) {
            App.me().setPatient_size(0);
            App.me().setFinished_order("0");
        }
        // Type 2 marks the user as a nurse. The stored password is MD5 of the raw value from the
        // Intent, not the value RegApi sent.
        user.setType(2);
        user.setPassword(StringUtil.md5(password));
        App.me().setUser(user);
        App.me().bindPushService();
        // RESULT_OK tells the caller registration succeeded before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only part of the form: portrait path, work address text and coordinates, first
        // certificate, ID number and an empty job level. Other fields are not part of this JSON.
        NurseInfo nurseInfo = new NurseInfo();
        if (photo.getTag() != null) {
            nurseInfo.setPhoto(String.valueOf(photo.getTag()));
        }
        nurseInfo.setCompany(workName.getText().toString());
        nurseInfo.setJobLevel("");
        if (cer.getTag() != null) {
            cer.setVisibility(View.VISIBLE);
            nurseInfo.setCertificate(String.valueOf(cer.getTag()));
        }
        nurseInfo.setIdcard(id.getText().toString());
        // Coordinates are written only when the tag is really a LatLng, so a missing tag leaves
        // NurseInfo's defaults.
        if (workName.getTag() instanceof LatLng) {
            LatLng latLang = (LatLng) workName.getTag();
            nurseInfo.setWorkPlace(workName.getText().toString());
            nurseInfo.setWorkPlaceLat(latLang.latitude);
            nurseInfo.setWorkPlaceLon(latLang.longitude);
        }

        String val = JSON.toJSONString(nurseInfo);
        // onCreate reads this JSON back under the same "state" key.
        outState.putString("state", val);
        super.onSaveInstanceState(outState);
    }

    /**
     * The listener only writes workName's LatLng tag when the search returns a location. A failed
     * search leaves the previous tag unchanged.
     */
    public void initWorkGeoCoder() {
        // 实例化编码查询实例
        workGeoCoder = GeoCoder.newInstance();

        //设置地理编码检索监听者
        workGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // 返回编码地址经纬度
                if (geoCodeResult.getLocation() != null) {
                    // Geocoding and map-picker results both write this tag, so whichever arrives
                    // last decides the coordinates sent.
                    workName.setTag(new LatLng(geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude));
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
    }

    /**
     * Mirrors initWorkGeoCoder for the home address, writing homeName's LatLng tag.
     */
    public void initHomeGeoCoder() {

        // 实例化编码查询实例
        homeGeoCoder = GeoCoder.newInstance();

        //设置地理编码检索监听者
        homeGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // 返回编码地址经纬度
                if (geoCodeResult.getLocation() != null) {
                    homeName.setTag(new LatLng(geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude));
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Both geocoders are released before super.onDestroy(); they are created in onCreate, so
        // they are never null here.
        workGeoCoder.destroy();
        homeGeoCoder.destroy();
        super.onDestroy();
    }
}
