/*
 * Shows an image that first fits its screen area and can then be dragged with one finger or
 * pinch-zoomed with two. fit computes a scale-and-center matrix whenever the image, the screen
 * size or the activity changes. onTouchEvent keeps changing that same matrix with each move, so
 * any of those setter calls throws away the user's pan and zoom.
 */
package com.yj.nurse.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片: 图片先按屏幕 (setScreen_W / setScreen_H, 未设置时取 Activity 的窗口) 居中显示
 */
public class DragImageView extends ImageView {
    private Activity mActivity;
    private int screen_W, screen_H;
    private final Matrix matrix = new Matrix();
    private float lastX, lastY, lastDistance;
    private boolean zoom;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
        fit();
    }

    public void setScreen_W(int screen_W) {
        this.screen_W = screen_W;
        fit();
    }

    public void setScreen_H(int screen_H) {
        this.screen_H = screen_H;
        fit();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    /** 整张图片缩放到屏幕内并居中 */
    private void fit() {
        Drawable d = getDrawable();
        // Explicit screen sizes win. Only when either one is 0 does the activity's display size
        // fill in both.
        int w = screen_W, h = screen_H;
        if ((w == 0 || h == 0) && mActivity != null) {
            w = mActivity.getWindowManager().getDefaultDisplay().getWidth();
            h = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        }
        // Without an image, a screen size, or a positive intrinsic size there is nothing to fit,
        // and the matrix is left as it is.
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio makes the whole image fit. A 540x540 image on 1080x1920 gets scale 2,
        // becomes 1080x1080, and is shifted down by (1920 - 1080) / 2 = 420.
        float scale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - d.getIntrinsicWidth() * scale) / 2, (h - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zoom = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                // Fingers closer than 10 px don't start a zoom, which keeps the later division by
                // lastDistance away from values near zero.
                zoom = lastDistance > 10f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoom && event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float scale = distance / lastDistance;
                    // Scales by the change in finger distance since the last move, around the
                    // midpoint of the two fingers: going from 200 px to 220 px gives 1.1.
                    matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastDistance = distance;
                } else if (!zoom) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
                zoom = false;
                break;
        }
        // Returning true claims the whole gesture, so the later MOVE and UP events arrive here.
        return true;
    }
}
