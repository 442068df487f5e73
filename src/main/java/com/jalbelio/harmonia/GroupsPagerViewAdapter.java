/*
 * Supplies the two group tabs to a pager: position 0 is the active-groups fragment and 1 the
 * inactive one, each created new when the pager asks.
 */
package com.jalbelio.harmonia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class GroupsPagerViewAdapter extends FragmentPagerAdapter {

    GroupsPagerViewAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Any other position yields null; getCount keeps the pager to 0 and 1.
        Fragment fragment = null;
        switch (position)
        {
            case 0: fragment = new GroupsActiveFragment();
                break;
            case 1: fragment = new GroupsInactiveFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        return 2;
    }
}
