/*
 * Shows one nurse photo in a full-screen DragImageView and lets the user close the screen or
 * delete that photo from the order. The photo comes from the record held by ActionDatas.getNr().
 * Once the window is laid out, the screen measures the status bar and passes the remaining screen
 * size to the view. Delete posts the photo URL and the order id from the launching intent. A
 * success reply returns RESULT_OK with the URL under "img" and finishes; a failure reply shows the
 * server message and stays open.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.util.ActionDatas;
import com.yj.nurse.util.DragImageView;
import com.yj.nurse.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;

public class NursePictureImgActivity extends Activity implements View.OnClickListener {
    public static final int REQUEST_CODE = 956;
    /**
     * Intent extra key under which the caller passes the order id that is sent with the delete
     * request.
     */
    public static final String REQUEST_ORDER_ID = "orderId";


    private DragImageView dragImageView;
    private Button record_cancel;
    private Button record_delete;

    private int window_width, window_height;// 窗口宽度和高度
    private int state_height;// 状态栏的高度

    private ViewTreeObserver viewTreeObserver;
    private String orderId;
    private DelPhotoApi delphoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform refuses window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  /*去除标题栏*/
        setContentView(R.layout.activity_nurse_picture_img);
        Intent intent=getIntent();

        orderId=intent.getStringExtra(REQUEST_ORDER_ID);
        dragImageView = findViewById(R.id.div_main);
        record_cancel=findViewById(R.id.record_cancel);
        record_delete=findViewById(R.id.record_delete);
        initViews();
        delphoto = new DelPhotoApi(this);

        /**
         * 获取窗口宽度和高度
         */
        WindowManager manager = getWindowManager();
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();


        // The bitmap shown here and the URL sent on delete both come from the same ActionDatas
        // record, so that record must be set before this screen starts.
        dragImageView.setImageBitmap(ActionDatas.getNr().getBm());
        dragImageView.setmActivity(this);

        viewTreeObserver = dragImageView.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The visible display frame is only known after layout, which is why this
                        // runs in a layout callback. The listener fires on every layout pass, and
                        // the zero check makes the sizing happen once; if frame.top is 0 it runs
                        // again on later passes.
                        if (state_height == 0) {
                            // 获取状况栏高度
                            Rect frame = new Rect();
                            getWindow().getDecorView()
                                    .getWindowVisibleDisplayFrame(frame);
                            state_height = frame.top;
                            // For example, a 1920 px window with a 72 px status bar gives the view
                            // a height of 1848.
                            dragImageView.setScreen_H(window_height
                                    - state_height);
                            dragImageView.setScreen_W(window_width);
                        }
                    }
                });
    }
    private void initViews() {
        for (View view : new View[]{
                record_cancel,record_delete
        }) {
            view.setOnClickListener(this);
        }
    }


    /**
     * Decodes a raw resource as RGB_565, two bytes per pixel with no alpha. Returns null when the
     * stream cannot be decoded or closing it throws.
     */
    public static Bitmap ReadBitmapById(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        try (InputStream is = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(is,null,opt);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_cancel:
                finish();
                break;
            case R.id.record_delete:
                delphoto.deletePhoto(ActionDatas.getNr().getUrl(), orderId);
                break;
        }

    }


    /**
     * 删除护理照片
     */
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
            // Only a success reply reports back; the cancel button finishes with the default
            // canceled result and no data.
            if (apiMsg.isSuccess()) {
                Intent intent = new Intent();
                intent.putExtra("img",ActionDatas.getNr().getUrl());
                setResult(RESULT_OK,intent);
                finish();
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
}
