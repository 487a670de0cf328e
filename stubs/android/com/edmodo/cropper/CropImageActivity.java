/*
 * Stand-in for the cropping screen com.edmodo.cropper.CropImageActivity, which the served cropper
 * library (only CropImageView) lacks. Built on the served CropImageView: it shows the picture of
 * the extra "path"; 确定 writes the part inside the crop window to a JPEG file in the app's cache
 * and returns that file's "path" (RESULT_OK); 取消, back, or a picture that can't be read returns
 * RESULT_CANCELED. Large pictures are shown (and cropped) scaled down to at most 1280 px a side.
 */
package com.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.yj.nurse.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final int MAX_SIDE = 1280;

    private CropImageView cropImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_crop_image);
        cropImage = findViewById(R.id.stub_crop_image);
        findViewById(R.id.stub_crop_ok).setOnClickListener(this);
        findViewById(R.id.stub_crop_cancel).setOnClickListener(this);

        Bitmap bitmap = decode(getIntent().getStringExtra("path"));
        if (bitmap == null) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImage.setImageBitmap(bitmap);
    }

    private static Bitmap decode(String path) {
        if (path == null || !new File(path).isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stub_crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropImage.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        finish();
    }
}
