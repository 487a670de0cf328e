/*
 * Lists the nurse photos of one order in a grid and lets the nurse add or remove them. The
 * comma-separated URL string from the launching intent is split, each photo is downloaded on a
 * background thread, and the results go into data_list on the UI thread; data_list is the single
 * list the adapter reads. Tapping a photo stores it in ActionDatas and opens
 * NurseRecordImgActivity, whose RESULT_OK removes that entry at poi. Adding runs from the picker,
 * through a local downscale and JPEG/Base64 encoding, to UploadPhotoApi. PhotoApi then attaches
 * the returned URL to the order, and a download appends the photo. Leaving through back returns
 * the remaining URLs under "img".
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.NurseRecord;
import com.yj.nurse.model.User;
import com.yj.nurse.util.ActionDatas;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 护理记录
 */
public class NurseRecordActivity extends Activity implements View.OnClickListener {
    public static final int REQUEST_CODE = 1132;
    public static final String REQUEST_ORDER_PHOTO = "order_photo";//照片url
    public static final String REQUEST_ORDER_ID = "orderId";//订单id
    public static final String REQUEST_ORDER_STATUS = "status";//订单状态
    /**
     * Read as an int extra with default 0; a value of 4 together with status "0004" enables
     * uploading.
     */
    public static final String REQUEST_ORDER_ACCOUNTSTATUS = "accountStatus";//订单账号状态

    private ImageView image, back;
    private GridView gview;
    private DelPhotoApi delphoto;
    private PhotoApi savePhotoApi;
    private String order_photo, photoUrls;
    private proadapter adaper;
    private String orderId, status;
    private UploadPhotoApi uploadPhotoApi;
    private ArrayList<NurseRecord> data_list;
    /**
     * poi holds the grid position last tapped and stays -1 until the first tap. Both delete
     * results remove data_list at this index.
     */
    private int accountStatus,poi = -1;
    /**
     * Created on the UI thread during construction, so runnables posted to it from the download
     * threads run on the UI thread, where data_list and the adapter may be touched.
     */
    Handler handler = new Handler();
    private TextView text_No;
    private static final int REQUEST_CER = 0x000277;
    private static final int PHOTO_CAMERA_STATE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse_record);

        Intent intent = getIntent();
        order_photo = intent.getStringExtra(REQUEST_ORDER_PHOTO);//照片url
        orderId = intent.getStringExtra(REQUEST_ORDER_ID);//订单id
        status = intent.getStringExtra(REQUEST_ORDER_STATUS);//订单状态
        accountStatus = intent.getIntExtra(REQUEST_ORDER_ACCOUNTSTATUS, 0);//订单账号状态
        // assignViews reads status and accountStatus to decide whether the upload icon shows, so
        // those extras must be read first.
        assignViews();
        initViews();

        uploadPhotoApi = new UploadPhotoApi(this);
        savePhotoApi = new PhotoApi(this);

        delphoto = new DelPhotoApi(this);

        //护理记录照片数组
        data_list = new ArrayList<NurseRecord>();
        // Picasso's get() blocks and refuses to run on the main thread, so the existing photos are
        // downloaded here into their own list. data_list, which the grid reads, takes them on the
        // UI thread through the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    final List<NurseRecord> records = new ArrayList<NurseRecord>();
                    // setImg downloads one photo after another on this thread, blocking until each
                    // one finishes or fails.
                    setImg(order_photo, records);

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            data_list.addAll(records);
                            if (adaper != null) {
                                adaper.notifyDataSetChanged();
                            }
                            //显示暂无提示框
                            setTip();

                        }
                    });
                } catch (Exception e) {
                    Log.e("reg", "err", e);
                }
            }
        }.start();


        // The grid starts empty, and the posted runnable fills it once all downloads have
        // finished.
        adaper = new proadapter();
        gview.setAdapter(adaper);

        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Remembered so that onActivityResult can remove this same entry once the detail
                // screen reports a deletion.
                poi = position;
                // The detail screen reads the bitmap and URL of the tapped record from this shared
                // slot.
                ActionDatas.setNr(data_list.get(position));
                Intent intent = new Intent(NurseRecordActivity.this, NurseRecordImgActivity.class);
                intent.putExtra(NurseRecordImgActivity.REQUEST_ORDER_ID, orderId);
                startActivityForResult(intent, NurseRecordImgActivity.REQUEST_CODE);
            }

        });


    }

    /**
     * 图片数据
     */
    private void setPhotoResult() {
        // Joins the photo URLs with commas, for example "a" and "b" give "a,b". With an empty
        // list, photoUrls keeps whatever it last held, null at first.
        StringBuffer sb = new StringBuffer();
        if (data_list.size() > 0) {
            for (int i = 0; i < data_list.size(); i++) {
                NurseRecord recored = data_list.get(i);
                String img = recored.getUrl();
                if (sb.length() > 0) {
                    sb.append("," + img);
                } else {
                    sb.append("" + img);
                }
                photoUrls = sb.toString();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("img", photoUrls);
        // This intent replaces the plain RESULT_OK set just before each call, so the caller
        // receives the URLs under "img".
        setResult(RESULT_OK, intent);


    }

    //该方法显示暂无提示
    private void setTip() {
        // With no logged-in user, the tip is left untouched.
        User user = App.me().getLoginUser();
        if (user != null) {
            if (data_list.size() == 0) {//当列表数组size为0时显示暂无提示框
                text_No.setVisibility(View.VISIBLE);
                // The upload hint shows only when uploading is enabled and the user type is not 1.
                // For example, status "0004", accountStatus 4 and type 2 show the hint, while type
                // 1 sees the no-records text.
                if (status.equals("0004") && accountStatus == 4 && user.getType() != 1) {
                    text_No.setText("请点击右上角图标上传护理照片");
                } else {
                    text_No.setText("暂无护理记录");
                }
            } else {
                text_No.setVisibility(View.GONE);
            }
        }
    }

    private void del(final NurseRecord nr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("您是否删除图片？");
        LayoutInflater inflater = getLayoutInflater();
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_nurse_record_item, null);
        ImageView im = view.findViewById(R.id.image);

        im.setImageBitmap(nr.getBm());
        builder.setView(view);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delphoto.deletePhoto(nr.getUrl(), orderId);

            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }


    class proadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data_list.size();
        }

        @Override
        public Object getItem(int position) {
            return data_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder holder = null;
            // Rows are reused. A new row inflates the layout and stores its ImageView in the tag,
            // and a recycled row fetches it back. Every call sets the bitmap for the current
            // position, which is null when that download failed.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_nurse_itme, null);
                holder = new holder();
                holder.image = convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (holder) convertView.getTag();
            }

            holder.image.setImageBitmap(data_list.get(position).getBm());
            return convertView;
        }

        class holder {

            ImageView image;
        }

    }

    /**
     * Only the non-empty pieces of the comma-separated string become records, in order. For
     * example, "a,,b," splits with limit -1 into "a", "", "b", "" and yields records for a and b.
     * Null or empty input adds nothing.
     */
    private void setImg(String url, List<NurseRecord> records) throws Exception {
        if (url != null) {
            if (url.length() > 0) {
                String[] order_urls = url.split(",", -1);
                for (String photoUrl : order_urls) {
                    if (photoUrl.length() > 0) {
                        records.add(new NurseRecord(photoUrl, download(photoUrl)));
                    }
                }
            }
        }
    }

    /** A photo that fails to download keeps its record, without a picture (null). */
    private Bitmap download(String url) {
        try {
            // get() is Picasso's blocking call, so download may only run off the main thread, as
            // both callers do.
            return Picasso.with(this).load(url).get();
        } catch (Exception e) {
            Log.e("reg", "err", e);
            return null;
        }
    }

    private void assignViews() {
        image = findViewById(R.id.menu);
        back = findViewById(R.id.back);
        gview = findViewById(R.id.gview);
        text_No = findViewById(R.id.text_no);
        //仅在订单状态为0004且账号状态为4时显示上传按钮
        if (status.equals("0004") && accountStatus == 4) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        for (View view : new View[]{
                image, back
        }) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled. Returning true keeps the default
        // back handling from also running, since finish is called here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setResult(RESULT_OK);
            setPhotoResult();
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_OK);
                setPhotoResult();
                this.finish();
                break;
            case R.id.menu:
                menu();
                break;


        }

    }


    private void menu() {
        // The limit counts the photos already in the grid; with 9 the picker still opens, so the
        // list can reach 10.
        if (data_list.size() < 10) {
            Intent intent = new Intent(NurseRecordActivity.this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
            // 最大图片选择数量
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
            // 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者 多选/MultiImageSelectorActivity.MODE_MULTI)
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
            startActivityForResult(intent, REQUEST_CER);
        } else {
            App.me().toast("只能上传10张");
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a detail screen that returns RESULT_OK with an intent causes a removal. Its cancel
        // button finishes without data, so the list stays as it is.
        if (requestCode == NurseRecordImgActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data_list.remove(poi);
                adaper.notifyDataSetChanged();
                setTip();
            }
        } else if (requestCode == REQUEST_CER && resultCode == Activity.RESULT_OK) {
            // 获取返回的图片列表
            List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            final int MAX_SIZE = 512;
            if (path != null && path.size() == 1) {
                String uri = path.get(0);
                //将图片解析成Bitmap对象
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; //只获取图片的大小信息
                // The first decode reads only the bounds, with no pixels, to pick a sample size. A
                // 2000 by 1500 image gives 2000 / 512 = 3 by integer division, and a 600 by 400
                // image gives 1. An image of at most 512 on both sides keeps the default.
                BitmapFactory.decodeFile(uri, options);
                if (options.outWidth > MAX_SIZE || options.outHeight > MAX_SIZE) {
                    options.inSampleSize = Math.max(options.outWidth, options.outHeight) / MAX_SIZE;
                }
                // RGB_565 keeps two bytes per pixel and drops alpha, which JPEG does not store
                // anyway.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = false; //计算好压缩比例后，这次可以去加载原图了
                Bitmap bm = BitmapFactory.decodeFile(uri, options);
                if (bm == null) {
                    App.me().toast("图片无法读取");
                    return;
                }

                //压缩图片
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 90, bs);
                // The quality 90 JPEG bytes now live in bs, so the bitmap's pixel memory can be
                // released before the upload.
                bm.recycle();

                //上传（异步）

                uploadPhotoApi.uploadPhoto(image, Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT));
                try {
                    bs.close();
                } catch (IOException e) {
                    LogUtil.e(NurseRecordActivity.class, e.getMessage(), e);
                }
            }
        }
    }

    private class DelPhotoApi extends HttpUtil {

        public DelPhotoApi(Context context) {
            super(context);
        }

        private void deletePhoto(String order_photo, String order_id) {
            send(HttpRequest.HttpMethod.POST, "orderbill/deleteOrderPhoto.xhtml",
                    "order_photo", order_photo,
                    "order_id", order_id);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                // Removes the entry at poi, the last tapped grid position, once the server
                // confirms the deletion.
                data_list.remove(poi);
                adaper.notifyDataSetChanged();
                setTip();
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }


    private class PhotoApi extends HttpUtil {
        /**
         * Keeps the URL across the asynchronous request so that onSuccess can download it. A
         * second save sent before the first reply arrives replaces it.
         */
        private String url;

        public PhotoApi(Context context) {
            super(context);
        }

        private void save(String uuid, String order_id, String order_photo) {
            this.url = order_photo;
            send(HttpRequest.HttpMethod.POST,
                    "nurse/saveOrderImg.xhtml",
                    "uuid", uuid,
                    "order_id", order_id,
                    "order_photo", order_photo);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                //将保存后的图片显示
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            final NurseRecord record = new NurseRecord(url, download(url));
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    data_list.add(record);
                                    adaper.notifyDataSetChanged();
                                    //显示暂无提示
                                    setTip();
                                }
                            });
                        } catch (Exception e) {
                            Log.e("reg", "err", e);
                        }
                    }
                }.start();


            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    private class UploadPhotoApi extends HttpUtil {
        private ImageView imageView;

        private UploadPhotoApi(Context context) {
            super(context);
        }

        private void uploadPhoto(ImageView image, String order_photo) {
            this.imageView = image;
            send(HttpRequest.HttpMethod.POST,
                    "nurse/uploadPhoto.xhtml",
                    "order_photo", order_photo);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String url = null;
                String msg = apiMsg.getResultInfo();
                if (msg != null) {
                    // The regex "\\\\" matches a single backslash, so a reply path like
                    // img\2\a.jpg becomes img/2/a.jpg before getImageUrl runs.
                    url = msg.replaceAll("\\\\", "/");
                    //拼接图片完整路径
                    url = HttpUtil.getImageUrl(url);
                    // Only a non-null full URL triggers the save; otherwise the upload ends with
                    // no message and no change to the list.
                    if (url != null) {
                        // getLoginUser() must be non-null at this point.
                        savePhotoApi.save(App.me().getLoginUser().getUuid(), orderId, url);
                    }
                }
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

}
