/*
 * Supplies the checklist pager's two pages: position 0 builds a CheckListsActiveFragment and
 * position 1 a CheckListsInactiveFragment. getCount returns 2, so the pager only asks for these
 * two positions and the null default is never returned.
 */
package com.jalbelio.harmonia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class CheckListsPagerViewAdapter extends FragmentPagerAdapter {

    CheckListsPagerViewAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new CheckListsActiveFragment();
                break;
            case 1:
                fragment = new CheckListsInactiveFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
