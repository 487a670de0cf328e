/*
 * Feeds a `ViewPager` with `Banner` items, building one full-size `ImageView` per page in
 * `instantiateItem` and loading its picture through `BitmapUtils`. Callers fill the list with
 * `add`, `addAll` and `clear`; none of these notify the pager, so a caller must do that after a
 * change. A page click goes to `onClick`, which hands the banner to the registered listener, or
 * else opens `PhotoActivity` when photo mode is on.
 */
package com.yj.nurse.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.yj.nurse.controller.activity.PhotoActivity;
import com.yj.nurse.model.Banner;
import com.yj.nurse.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collection;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private final Context context;
    private final ArrayList<Banner> items;
    private BitmapUtils bitmapUtils;
    private boolean photo;
    private onBannerClickListener listener;

    public BannerPagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        // Memory and disk caching are turned off, so each page that is built again fetches its
        // image again.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configMemoryCacheEnabled(false);
        bitmapUtils.configDiskCacheEnabled(false);
        // Limits the size of decoded bitmaps to 720 by 480.
        bitmapUtils.configDefaultBitmapMaxSize(720, 480);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built for every page and is not reused; `destroyItem` detaches it again.
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Banner item = items.get(position);
        String imageUrl = HttpUtil.getImageUrl(item.getUrl());
        // When the URL resolves to null, no image is loaded, but the blank view is still added and
        // can still be clicked.
        if (imageUrl != null) {
            bitmapUtils.display(img, imageUrl);
        }
        // The tag carries the `Banner` so that `onClick` can tell which item was tapped.
        img.setTag(item);
        img.setOnClickListener(this);
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because `instantiateItem` returns the view itself as the page key, which
        // is also why `isViewFromObject` can compare by identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Banner item = items.get(position);
        return item.getTitle();
    }

    public boolean add(Banner item) {
        return items.add(item);
    }

    public void clear() {
        items.clear();
    }

    /**
     * The parameter hides the field, so `this.items` is needed to reach the adapter's list.
     */
    public boolean addAll(Collection<? extends Banner> items) {
        return this.items.addAll(items);
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    /**
     * 点击图片:有监听器时交给监听器,否则在大图模式下打开大图
     */
    @Override
    public void onClick(View v) {
        // A registered listener takes precedence, and photo mode is ignored while one is set.
        if (listener != null) {
            listener.onBannerClick(v, items, (Banner) v.getTag());
        } else if (photo) {
            // Sends the whole list as JSON together with the tapped index; `indexOf` uses
            // `equals`, so with duplicate banners the first match's index is sent.
            PhotoActivity.open(context, "url", JSON.toJSONString(items), items.indexOf(v.getTag()));
        }
    }

    public void setOnBannerClickListener(onBannerClickListener listener) {
        this.listener = listener;
    }

    public static interface onBannerClickListener {
        void onBannerClick(View v, ArrayList<Banner> items, Banner item);
    }
}
