/*
 * An immutable pair of a photo's url and its bitmap, both fixed in the constructor with no
 * setters.
 */
package com.yj.nurse.model;

import android.graphics.Bitmap;

/**
 * 一张护理照片: 地址和已下载的图片
 */
public class NurseRecord {
    private String url;
    private Bitmap bm;

    public NurseRecord(String url, Bitmap bm) {
        this.url = url;
        this.bm = bm;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBm() {
        return bm;
    }
}
