/*
 * Stand-in for xUtils 2's image loader (com.lidroid.xutils.BitmapUtils), which no registry serves:
 * the members BannerPagerAdapter calls. display() loads the image URL into the ImageView off the
 * main thread with the served Picasso, honouring the cache switches and the largest size.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BitmapUtils {

    private final Context context;
    private boolean memoryCache = true, diskCache = true;
    private int maxWidth, maxHeight;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCache = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCache = enabled;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public void display(ImageView view, String url) {
        RequestCreator request = Picasso.with(context).load(url);
        if (!memoryCache) request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        if (!diskCache) request.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        if (maxWidth > 0 && maxHeight > 0) request.resize(maxWidth, maxHeight).centerInside().onlyScaleDown();
        request.into(view);
    }
}
