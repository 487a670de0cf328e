/*
 * Auto-advances a ViewPager. setPlaying(true) posts a runnable that moves to the next page every
 * INTERVAL milliseconds and reposts itself while playing stays true. setPlaying(false) or
 * detaching from the window removes the pending post.
 */
package com.yj.nurse.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager, 可自动轮播 (横幅)
 */
public class FragmentViewPager extends ViewPager {

    private static final long INTERVAL = 4000;

    private boolean playing;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (playing && getAdapter() != null && getAdapter().getCount() > 1) {
                // Wraps from the last page to the first: with 3 pages, item 2 goes to 0. With
                // fewer than 2 pages nothing moves, but the runnable keeps reposting while
                // playing.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            if (playing) {
                postDelayed(this, INTERVAL);
            }
        }
    };

    public FragmentViewPager(Context context) {
        super(context);
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Removing first keeps a single pending post, so repeated setPlaying(true) calls don't
        // speed up the rotation.
        removeCallbacks(next);
        if (playing) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
