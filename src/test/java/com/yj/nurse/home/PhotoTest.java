/*
 * Builds a banner adapter by hand in a bare activity, with three banners, switches it to photo
 * mode and clicks the page made for position 1. The intent that click starts is replayed into the
 * photo screen. That screen must page through all three images, start at the tapped one, and keep
 * a one-based "n/total" counter in step with the pager.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.controller.activity.PhotoActivity;
import com.yj.nurse.model.Banner;
import com.yj.nurse.ui.adapter.BannerPagerAdapter;
import com.yj.nurse.ui.view.FragmentViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** E1's photos: a banner in photo mode opens all the banners full screen at the tapped one. */
public class PhotoTest extends HomeCase {

    @Test
    public void bannerInPhotoModeOpensThePhotosAtItsOwn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BannerPagerAdapter adapter = new BannerPagerAdapter(host);
        for (int i = 1; i <= 3; i++) {
            Banner banner = new Banner();
            banner.setUrl("upload/news/300" + i + ".png");
            adapter.add(banner);
        }
        adapter.setPhoto(true);
        FrameLayout pages = new FrameLayout(host);
        // The page for position 1 is added to the empty frame, so it is child 0 for the click
        // below.
        adapter.instantiateItem(pages, 1);
        pages.getChildAt(0).performClick();

        Intent intent = shadowOf(host).getNextStartedActivity();
        PhotoActivity photos = start(PhotoActivity.class, intent);
        FragmentViewPager pager = photos.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Item 1 shows as "2/3" because the counter is one-based; setting item 2 gives "3/3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) photos.findViewById(R.id.index)).getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) photos.findViewById(R.id.index)).getText().toString());
    }
}
