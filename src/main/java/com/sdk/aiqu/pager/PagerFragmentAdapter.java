/*
 * Serves a caller-supplied list of Fragment objects as the pages of a FragmentPagerAdapter,
 * logging each requested position.
 */
package com.sdk.aiqu.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sdk.aiqu.util.Logger;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The list is kept by reference, so getCount reflects later changes to the caller's list.
     */
    private List fragments;
    /**
     * The pages are the given fragments, added to the given manager.
     */
    protected PagerFragmentAdapter(FragmentManager fm, List fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        Logger.msg("-------------"+i);
        // Every element must be a Fragment, or this cast throws ClassCastException.
        return (Fragment) fragments.get(i);
    }

    @Override
    public int getItemPosition(Object object) {
        // The base behaviour reports every page as unchanged, so notifyDataSetChanged does not
        // replace pages that already exist.
        return super.getItemPosition(object);
    }
}
