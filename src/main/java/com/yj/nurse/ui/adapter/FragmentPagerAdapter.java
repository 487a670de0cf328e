/*
 * A pager adapter that holds one Fragment class per page and creates each page lazily by
 * reflection. The fragments array caches one instance per position. getItem fills an empty slot,
 * and instantiateItem overwrites the slot with the fragment the base class actually attached,
 * which can be one the FragmentManager restored rather than one getItem made. That keeps the array
 * pointing at the live instance. Both paths give PagerFragment pages their position, and the page
 * count equals the number of classes.
 */
package com.yj.nurse.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.yj.nurse.controller.fragment.PagerFragment;

/**
 * 每页一个 Fragment 类; getItem 返回该页正在使用的实例, PagerFragment 得知自己的位置
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private final Class<? extends Fragment>[] classes;
    private final Fragment[] fragments;
    private String[] titles;

    @SafeVarargs
    public FragmentPagerAdapter(FragmentManager fm, Class<? extends Fragment>... classes) {
        super(fm);
        this.classes = classes;
        // One slot per class, all null until a page is first created or attached.
        this.fragments = new Fragment[classes.length];
    }

    public void setTitles(String... titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            try {
                // newInstance needs a public no-argument constructor; any failure is rethrown as
                // IllegalStateException, so getItem never returns null.
                fragments[position] = classes[position].newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (fragments[position] instanceof PagerFragment) {
                ((PagerFragment) fragments[position]).setPosition(position);
            }
        }
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Replaces whatever getItem cached with the instance the manager returned, which may be a
        // restored one.
        fragments[position] = fragment;
        if (fragment instanceof PagerFragment) {
            ((PagerFragment) fragment).setPosition(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return classes.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every page title is null; once titles are set they need an entry for each
        // page index.
        return titles == null ? null : titles[position];
    }
}
