/*
 * Serves a fixed list of fragments to a pager by position, with getFragment as a public name for
 * getItem.
 */
package com.melsanor.qbank.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager manager, List<Fragment> frags) {
        super(manager);

        // A null list becomes an empty list, so getCount returns 0 instead of failing.
        if (frags == null) {
           this.fragments = new ArrayList<>();
        }
        else{
            // The caller's list is kept, not copied.
            this.fragments = frags;
        }
    }
    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public Fragment getFragment(int position) {
        return getItem(position);
    }


}
